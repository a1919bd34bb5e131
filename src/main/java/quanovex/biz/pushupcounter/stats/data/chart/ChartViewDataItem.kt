/*
 * Holds the figures behind one chart bar: a date value, duration in seconds, workouts count and
 * push-up count.
 */
package quanovex.biz.pushupcounter.stats.data.chart

import quanovex.biz.pushupcounter.stats.data.IStatsItemViewData

data class ChartViewDataItem(
    override val itemType: IStatsItemViewData.ItemType = IStatsItemViewData.ItemType.CHART,
    val dateValue: Int,
    val durationSecond: Long,
    val workoutsCount: Long,
    val pushupsCount: Long
) : IStatsItemViewData
