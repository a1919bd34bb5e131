/*
 * Reads push-up log stats from the database for a date range. Totals pass straight through to
 * LogTable. For chart data, it fetches grouped rows and counts the periods in the range: months
 * for year ranges, days otherwise. It then steps a calendar from the range start, and for each
 * period copies the matching row or adds an empty item, so the result has one entry per period in
 * order.
 */
package quanovex.biz.pushupcounter.stats.model.repository

import java.util.Calendar
import java.util.GregorianCalendar
import quanovex.biz.pushupcounter.base.DateRangeFilter
import quanovex.biz.pushupcounter.core.db.IDbProvider
import quanovex.biz.pushupcounter.db.LogTable
import quanovex.biz.pushupcounter.db.types.LogRecord

class StatsRepository(private val dbProvider: IDbProvider) : IStatsRepository {

    override fun getChartDataForDateRange(dateRangeFilter: DateRangeFilter): List<LogRecord.ChartDataItem> {
        val chartType = when (dateRangeFilter.type) {
            DateRangeFilter.Type.YEAR -> LogRecord.ChartDataItem.Type.YEAR
            else -> LogRecord.ChartDataItem.Type.DEFAULT
        }
        val rawData = LogTable(dbProvider.database).getChartDataByDateForDateRange(dateRangeFilter.dateTimeMillisFrom,
            dateRangeFilter.dateTimeMillisTo,
            chartType)

        // Year charts have one bar per month, other ranges one bar per day
        val diff =
            if (chartType == LogRecord.ChartDataItem.Type.YEAR) {
                differenceInMonths(dateRangeFilter.dateTimeMillisFrom, dateRangeFilter.dateTimeMillisTo)
            } else {
                // Counted by calendar day, so a range across a daylight-saving change keeps its
                // day count.
                DateRangeFilter.getDaysBetweenTwoDates(dateRangeFilter.dateTimeMillisFrom, dateRangeFilter.dateTimeMillisTo).size
            }

        val result = mutableListOf<LogRecord.ChartDataItem>()
        // Uses the default time zone, the same one differenceInMonths reads months and years in.
        val calendar = GregorianCalendar.getInstance()
        calendar.timeInMillis = dateRangeFilter.dateTimeMillisFrom
        // Month counts start at 0 and day counts at 1, so both give one pass per period. For
        // example, January to December of one year gives a diff of 11, and 0..11 is 12 bars. A
        // 7-day list gives 1..7, which is 7 bars. An empty day list makes the loop run zero times.
        for (i in (if (chartType == LogRecord.ChartDataItem.Type.YEAR) 0 else 1)..diff) {
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val month = calendar.get(Calendar.MONTH)
            val year = calendar.get(Calendar.YEAR)
            val data = if (chartType == LogRecord.ChartDataItem.Type.YEAR) {
                // In year mode only month and year are compared, so the stepped calendar's day
                // does not matter.
                rawData.find { it.mMonth == month && it.mYear == year }
            } else {
                rawData.find { it.mDay == day && it.mMonth == month && it.mYear == year }
            }

            if (data != null) {
                result.add(
                    LogRecord.ChartDataItem().apply {
                        mDay = data.mDay
                        mMonth = data.mMonth
                        mYear = data.mYear
                        mWorkoutsCount = data.mWorkoutsCount
                        mPushUpsCount = data.mPushUpsCount
                        mDurationSeconds = data.mDurationSeconds
                    })
            } else {
                // A period with no matching row still gets an entry, so the chart keeps one bar
                // per period.
                result.add(LogRecord.ChartDataItem.empty(day, month, year))
            }

            // Adding a month from the 31st clamps the day to the end of the shorter month. This is
            // harmless here, because year mode ignores the day.
            calendar.add(
                if (chartType == LogRecord.ChartDataItem.Type.YEAR) Calendar.MONTH else Calendar.DAY_OF_MONTH,
                1
            )
        }
        return result
    }

    override fun getTotalsForDateRange(dateRangeFilter: DateRangeFilter): LogRecord.Stats? {
        return LogTable(dbProvider.database).getStatsForDateRange(dateRangeFilter.dateTimeMillisFrom, dateRangeFilter.dateTimeMillisTo)
    }

    /**
     * Counts month boundaries and ignores the days. For example, March of year Y to February of
     * Y+1 gives (12(Y+1)+1) − (12Y+2) = 11.
     */
    private fun differenceInMonths(beginningDate: Calendar, endingDate: Calendar): Int {
        val m1 = beginningDate.get(Calendar.YEAR) * 12 + beginningDate.get(Calendar.MONTH)
        val m2 = endingDate.get(Calendar.YEAR) * 12 + endingDate.get(Calendar.MONTH)
        return m2 - m1
    }

    private fun differenceInMonths(beginningDateTime: Long, endingDateTime: Long): Int {
        val calendar = GregorianCalendar()
        calendar.timeInMillis = beginningDateTime
        val calendarEnding = GregorianCalendar()
        calendarEnding.timeInMillis = endingDateTime
        return differenceInMonths(calendar, calendarEnding)
    }
}
