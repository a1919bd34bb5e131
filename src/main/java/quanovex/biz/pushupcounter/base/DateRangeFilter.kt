/*
 * Describes a time span as a Type plus start and end timestamps in epoch milliseconds, and can be
 * passed between Android components as a Parcelable. Apart from parcel decoding, instances come
 * only from the companion's factory methods. Each factory takes a Calendar in the default time
 * zone and locale, moves it to the span's start by zeroing the time of day and picking the first
 * day, reads the start, then moves the calendar on to the end. The ends differ: today and day end
 * at the next midnight, while week, month and year end at 23:59:59.000 of their last day.
 * getDaysBetweenTwoDates is a separate helper that lists each midnight in a range.
 */
package quanovex.biz.pushupcounter.base

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

class DateRangeFilter : Parcelable {
    /**
     * Parcels store the ordinal, so reordering or inserting constants changes how existing parcels
     * decode. ALL carries no range and leaves both timestamps at 0.
     */
    enum class Type {
        ALL, TODAY, THIS_WEEK, THIS_MONTH, 
        DAY, WEEK, MONTH, YEAR, LAST_30
    }

    var type: Type = Type.ALL
        private set
    var dateTimeMillisFrom = 0L
        private set
    var dateTimeMillisTo = 0L
        private set

    /**
     * Private, so a filter always gets its type and both timestamps from a factory or a parcel,
     * never separately.
     */
    private constructor()

    /**
     * Reads the fields in the same order writeToParcel writes them: ordinal, then from, then to.
     * An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
     */
    constructor(parcel: Parcel) {
        type = Type.values()[parcel.readInt()]
        dateTimeMillisFrom = parcel.readLong()
        dateTimeMillisTo = parcel.readLong()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.ordinal)
        parcel.writeLong(dateTimeMillisFrom)
        parcel.writeLong(dateTimeMillisTo)
    }

    companion object CREATOR : Parcelable.Creator<DateRangeFilter> {

        override fun createFromParcel(parcel: Parcel): DateRangeFilter {
            return DateRangeFilter(parcel)
        }

        override fun newArray(size: Int): Array<DateRangeFilter?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun all(): DateRangeFilter {
            val f = DateRangeFilter()
            f.type = Type.ALL
            return f
        }

        @JvmStatic
        fun today(): DateRangeFilter {
            val cal = Calendar.getInstance()
            // Zeroing all four fields gives local midnight, and adding one day then gives the end.
            // For example, any moment of a day yields that day at 00:00:00.000 to the next day at
            // 00:00:00.000.
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            val dateTimeMillisFrom = cal.timeInMillis
            cal.add(Calendar.DAY_OF_MONTH, 1)
            val dateTimeMillisTo = cal.timeInMillis
            val f = DateRangeFilter()
            f.type = Type.TODAY
            f.dateTimeMillisFrom = dateTimeMillisFrom
            f.dateTimeMillisTo = dateTimeMillisTo
            return f
        }

        @JvmStatic
        fun thisWeek(): DateRangeFilter {
            val cal = Calendar.getInstance()
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            // Moves to the first day of the calendar's current week, which depends on the locale.
            // With Monday first, a Thursday yields Monday 00:00:00.000 to Sunday 23:59:59.000.
            cal[Calendar.DAY_OF_WEEK] = cal.firstDayOfWeek
            val dateTimeMillisFrom = cal.timeInMillis
            cal.add(Calendar.DAY_OF_MONTH, 6)
            // Milliseconds stay 0 from the start step, so the end is 23:59:59.000 on the sixth day
            // after the start.
            cal[Calendar.HOUR_OF_DAY] = 23
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            val dateTimeMillisTo = cal.timeInMillis
            val f = DateRangeFilter()
            f.type = Type.THIS_WEEK
            f.dateTimeMillisFrom = dateTimeMillisFrom
            f.dateTimeMillisTo = dateTimeMillisTo
            return f
        }

        @JvmStatic
        fun thisMonth(): DateRangeFilter {
            val cal = Calendar.getInstance()
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            // getActualMaximum is read after moving to day 1 of the same month, so it gives that
            // month's length, from 28 to 31.
            cal[Calendar.DAY_OF_MONTH] = 1
            val dateTimeMillisFrom = cal.timeInMillis
            cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            cal[Calendar.HOUR_OF_DAY] = 23
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            val dateTimeMillisTo = cal.timeInMillis
            val f = DateRangeFilter()
            f.type = Type.THIS_MONTH
            f.dateTimeMillisFrom = dateTimeMillisFrom
            f.dateTimeMillisTo = dateTimeMillisTo
            return f
        }

        @JvmStatic
        fun last30Days(dateTimeMillis: Long): DateRangeFilter {
            val cal = Calendar.getInstance()
            cal.timeInMillis = dateTimeMillis
            // Starts from the day before the given moment, so the given day itself is never inside
            // the range.
            cal.add(Calendar.DAY_OF_MONTH, -1)
            cal[Calendar.HOUR_OF_DAY] = 23
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            cal[Calendar.MILLISECOND] = 0
            val dateTimeMillisTo = cal.timeInMillis
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            // The time fields are zeroed before stepping back 29 more days. For day D this gives
            // D-30 at 00:00:00.000 up to D-1 at 23:59:59.000, thirty whole days.
            cal.add(Calendar.DAY_OF_MONTH, -29)
            val dateTimeMillisFrom = cal.timeInMillis
            val f = DateRangeFilter()
            f.type = Type.LAST_30
            f.dateTimeMillisFrom = dateTimeMillisFrom
            f.dateTimeMillisTo = dateTimeMillisTo
            return f
        }

        @JvmStatic
        fun day(dateTimeMillis: Long): DateRangeFilter {
            // Same shape as today, but anchored at the given moment instead of now.
            val cal = Calendar.getInstance()
            cal.timeInMillis = dateTimeMillis
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            val dateTimeMillisFrom = cal.timeInMillis
            cal.add(Calendar.DAY_OF_MONTH, 1)
            val dateTimeMillisTo = cal.timeInMillis
            val f = DateRangeFilter()
            f.type = Type.DAY
            f.dateTimeMillisFrom = dateTimeMillisFrom
            f.dateTimeMillisTo = dateTimeMillisTo
            return f
        }

        @JvmStatic
        fun week(dateTimeMillis: Long): DateRangeFilter {
            // Same steps as thisWeek, applied to the week that contains the given moment.
            val cal = Calendar.getInstance()
            cal.timeInMillis = dateTimeMillis
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            cal[Calendar.DAY_OF_WEEK] = cal.firstDayOfWeek
            val dateTimeMillisFrom = cal.timeInMillis
            cal.add(Calendar.DAY_OF_MONTH, 6)
            cal[Calendar.HOUR_OF_DAY] = 23
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            val dateTimeMillisTo = cal.timeInMillis
            val f = DateRangeFilter()
            f.type = Type.WEEK
            f.dateTimeMillisFrom = dateTimeMillisFrom
            f.dateTimeMillisTo = dateTimeMillisTo
            return f
        }

        @JvmStatic
        fun month(dateTimeMillis: Long): DateRangeFilter {
            val cal = Calendar.getInstance()
            cal.timeInMillis = dateTimeMillis
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            cal[Calendar.DAY_OF_MONTH] = 1
            val dateTimeMillisFrom = cal.timeInMillis
            // Same as thisMonth, so the length follows the given moment's month, for example 29
            // for a February in a leap year.
            cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            cal[Calendar.HOUR_OF_DAY] = 23
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            val dateTimeMillisTo = cal.timeInMillis
            val f = DateRangeFilter()
            f.type = Type.MONTH
            f.dateTimeMillisFrom = dateTimeMillisFrom
            f.dateTimeMillisTo = dateTimeMillisTo
            return f
        }

        @JvmStatic
        fun year(dateTimeMillis: Long): DateRangeFilter {
            val cal = Calendar.getInstance()
            cal.timeInMillis = dateTimeMillis
            // Day 1 and January give 1 January at 00:00:00.000 of the given moment's year; the end
            // below is 31 December at 23:59:59.000 of that year.
            cal[Calendar.DAY_OF_MONTH] = 1
            cal[Calendar.MONTH] = Calendar.JANUARY
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            val dateTimeMillisFrom = cal.timeInMillis
            cal[Calendar.MONTH] = Calendar.DECEMBER
            cal[Calendar.DAY_OF_MONTH] = 31
            cal[Calendar.HOUR_OF_DAY] = 23
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            val dateTimeMillisTo = cal.timeInMillis
            val f = DateRangeFilter()
            f.type = Type.YEAR
            f.dateTimeMillisFrom = dateTimeMillisFrom
            f.dateTimeMillisTo = dateTimeMillisTo
            return f
        }

        @JvmStatic
        fun getDaysBetweenTwoDates(startDateTimeMillis: Long, endDateTimeMillis: Long): List<Long> {
            // Both ends are cut back to local midnight, so times of day are ignored and the end
            // day is included.
            val calFrom = Calendar.getInstance()
            calFrom.timeInMillis = startDateTimeMillis
            calFrom[Calendar.HOUR_OF_DAY] = 0
            calFrom[Calendar.MINUTE] = 0
            calFrom[Calendar.SECOND] = 0
            calFrom[Calendar.MILLISECOND] = 0
            val calTo = Calendar.getInstance()
            calTo.timeInMillis = endDateTimeMillis
            calTo[Calendar.HOUR_OF_DAY] = 0
            calTo[Calendar.MINUTE] = 0
            calTo[Calendar.SECOND] = 0
            calTo[Calendar.MILLISECOND] = 0
            val days: MutableList<Long> = ArrayList()
            var currentDateTimeMillisFrom = calFrom.timeInMillis
            // Walks one calendar day at a time. A start at 15:00 on one day and an end at 08:00
            // two days later yield three midnights, and a start after the end gives an empty list.
            while (currentDateTimeMillisFrom <= calTo.timeInMillis) {
                days.add(currentDateTimeMillisFrom)
                // Calendar.add with DATE steps by a calendar day rather than by a fixed number of
                // milliseconds.
                calFrom.add(Calendar.DATE, 1)
                currentDateTimeMillisFrom = calFrom.timeInMillis
            }
            return days
        }
    }
}
