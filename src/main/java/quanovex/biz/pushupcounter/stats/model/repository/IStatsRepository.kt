/*
 * Declares stats queries for a date range: nullable totals, and a list of chart data items per
 * period.
 */
package quanovex.biz.pushupcounter.stats.model.repository

import quanovex.biz.pushupcounter.base.DateRangeFilter
import quanovex.biz.pushupcounter.db.types.LogRecord

interface IStatsRepository {
    fun getTotalsForDateRange(dateRangeFilter: DateRangeFilter): LogRecord.Stats?
    fun getChartDataForDateRange(dateRangeFilter: DateRangeFilter): List<LogRecord.ChartDataItem>
}
