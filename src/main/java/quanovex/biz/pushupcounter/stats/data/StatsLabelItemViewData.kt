/*
 * Builds a LABEL stats entry whose text is one Android string resource id.
 */
package quanovex.biz.pushupcounter.stats.data

import androidx.annotation.StringRes

data class StatsLabelItemViewData(
    override val itemType: IStatsItemViewData.ItemType = IStatsItemViewData.ItemType.LABEL,
    @StringRes val textResId: Int
) : IStatsItemViewData
