/*
 * Holds the totals for one shared statistics period (push-ups, duration in seconds, workouts) with
 * its start and end timestamps, and turns that period into display text whose form depends on the
 * share type. It is Parcelable: the parcel constructor must read the fields in exactly the order
 * writeToParcel writes them, with the type carried as its enum ordinal.
 */
package quanovex.biz.pushupcounter.stats.share.data

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils
import quanovex.biz.pushupcounter.utils.AppUtils

@kotlin.Suppress("unused")
data class ShareViewData(val type: ShareType, val startDateTime: Long, val endDateTime: Long,
                         val pushUpsCount: Long, val durationSeconds: Long, val workoutsCount: Long) :
    Parcelable {

    fun getDateTimeFormatted(context: Context): String {
        return when (type) {
            // Only these two types show a start-to-end range; month, year and day format
            // startDateTime alone and ignore endDateTime.
            ShareType.LAST_30, ShareType.WEEK ->
                DateUtils.formatDateRange(context, startDateTime, endDateTime,
                    DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR).toString()
            ShareType.MONTH -> AppUtils.formatMonthYear(startDateTime)
            ShareType.YEAR -> AppUtils.formatYear(startDateTime)
            ShareType.DAY -> DateUtils.formatDateTime(context, startDateTime,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
        }
    }

    constructor(parcel: Parcel) : this(
        type = ShareType.values()[parcel.readInt()],
        startDateTime = parcel.readLong(),
        endDateTime = parcel.readLong(),
        pushUpsCount = parcel.readLong(),
        durationSeconds = parcel.readLong(),
        workoutsCount = parcel.readLong())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.ordinal)
        parcel.writeLong(startDateTime)
        parcel.writeLong(endDateTime)
        parcel.writeLong(pushUpsCount)
        parcel.writeLong(durationSeconds)
        parcel.writeLong(workoutsCount)
    }

    override fun describeContents(): Int {
        return 0; }

    companion object CREATOR : Parcelable.Creator<ShareViewData> {
        override fun createFromParcel(parcel: Parcel): ShareViewData {
            return ShareViewData(parcel)
        }

        override fun newArray(size: Int): Array<ShareViewData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Declaration order sets the ordinals sent through parcels, so inserting or reordering entries
     * changes what a stored ordinal means.
     */
    enum class ShareType {
        DAY, WEEK, MONTH, YEAR, LAST_30 }
}
