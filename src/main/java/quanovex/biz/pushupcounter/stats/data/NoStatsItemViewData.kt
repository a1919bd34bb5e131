/*
 * Builds a NO_DATA stats entry that carries the screen's view type and date range filter,
 * defaulting itemType.
 */
package quanovex.biz.pushupcounter.stats.data

import quanovex.biz.pushupcounter.base.DateRangeFilter

data class NoStatsItemViewData(
    override val itemType: IStatsItemViewData.ItemType = IStatsItemViewData.ItemType.NO_DATA,
    val viewType: StatsScreenViewData.ViewType,
    val dateRangeFilter: DateRangeFilter
) : IStatsItemViewData
