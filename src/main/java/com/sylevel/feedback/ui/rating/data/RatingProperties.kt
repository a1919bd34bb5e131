/*
 * Carries an app's identity and rating-dialog settings as a Parcelable so they can travel between
 * Android components. fromApplicationInfo builds an instance from an ApplicationInfo plus a
 * package-manager lookup for version data. The Parcel constructor and writeToParcel must read and
 * write the same fields in the same order and types, or every later field is misread.
 */
package com.sylevel.feedback.ui.rating.data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.pm.PackageInfoCompat

data class RatingProperties(
    val appToken: String?,
    val appPackageName: String?,
    val appIcon: Int,
    val appName: String?,
    val appVersionName: String?,
    val appVersionCode: Long,
    val initialRating: Float,
    val thresholdRating: Float,
    val showOnlyCancelButton: Boolean
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<RatingProperties> {
        override fun createFromParcel(parcel: Parcel): RatingProperties {
            return RatingProperties(parcel)
        }

        override fun newArray(size: Int): Array<RatingProperties?> {
            return arrayOfNulls(size)
        }

        fun fromApplicationInfo(
            context: Context,
            appToken: String?,
            applicationInfo: ApplicationInfo,
            initialRating: Float,
            thresholdRating: Float,
            showOnlyCancelButton: Boolean
        ): RatingProperties {
            // A labelRes of 0 means no string resource label, so appName stays null and the
            // non-localized label is never consulted.
            val appName = if (applicationInfo.labelRes == 0) {
                null
            } else {
                context.getString(applicationInfo.labelRes)
            }

            // getPackageInfo throws NameNotFoundException when the package is not installed; the
            // exception reaches the caller uncaught.
            val packageInfo = context.packageManager.getPackageInfo(applicationInfo.packageName, 0)
            return RatingProperties(
                appToken = appToken,
                appPackageName = applicationInfo.packageName,
                appIcon = applicationInfo.icon,
                appName = appName,
                appVersionName = packageInfo.versionName,
                appVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo),
                initialRating = initialRating,
                thresholdRating = thresholdRating,
                showOnlyCancelButton = showOnlyCancelButton
            )
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side breaks
     * round-tripping.
     */
    constructor(parcel: Parcel) : this(
        appToken = parcel.readString(),
        appPackageName = parcel.readString(),
        appIcon = parcel.readInt(),
        appName = parcel.readString(),
        appVersionName = parcel.readString(),
        appVersionCode = parcel.readLong(),
        initialRating = parcel.readFloat(),
        thresholdRating = parcel.readFloat(),
        showOnlyCancelButton = parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appToken)
        parcel.writeString(appPackageName)
        parcel.writeInt(appIcon)
        parcel.writeString(appName)
        parcel.writeString(appVersionName)
        parcel.writeLong(appVersionCode)
        parcel.writeFloat(initialRating)
        parcel.writeFloat(thresholdRating)
        // Booleans travel as one byte, 1 or 0; the reader treats any nonzero byte as true.
        parcel.writeByte(if (showOnlyCancelButton) 1 else 0)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }
}
