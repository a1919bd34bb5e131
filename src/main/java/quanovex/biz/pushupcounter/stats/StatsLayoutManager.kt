/*
 * Lays the statistics list out on a two-column grid. It asks the adapter for each position's item
 * type: no-data and label rows span the full width, and every other row takes one column.
 */
package quanovex.biz.pushupcounter.stats

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import quanovex.biz.pushupcounter.stats.data.IStatsItemViewData

class StatsLayoutManager(context: Context, private val recyclerAdapter: StatsRecyclerAdapter) :
    GridLayoutManager(context, SPAN_COUNT) {

    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemType = recyclerAdapter.getItemViewType(position)
                // Compares against ordinals because the adapter reports its view types as ItemType
                // ordinals.
                return if (itemType == IStatsItemViewData.ItemType.NO_DATA.ordinal) {
                    SPAN_COUNT
                } else if (itemType == IStatsItemViewData.ItemType.LABEL.ordinal) {
                    SPAN_COUNT
                } else {
                    1
                }
            }
        }
    }

    companion object {
        private const val SPAN_COUNT = 2
    }

}
