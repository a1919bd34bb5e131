/*
 * Turns a list of stats items into the two parallel lists a bar chart needs: the bar entries and
 * the date value of each bar. The valueType field picks which count becomes the bar height.
 */
package quanovex.biz.pushupcounter.stats.data.chart

import com.github.mikephil.charting.data.BarEntry
import quanovex.biz.pushupcounter.stats.data.IStatsItemViewData

data class ChartViewData(var valueType: ValueType, val values: List<IStatsItemViewData>) {
    enum class ValueType {
        DURATION,
        WORKOUTS_COUNT,
        PUSH_UPS_COUNT
    }

    val isEmpty get() = values.isEmpty()

    fun toBarChartData(): Pair<List<Int>, List<BarEntry>> {
        val result = mutableListOf<BarEntry>()
        val dates = mutableListOf<Int>()

        // Every item must be a ChartViewDataItem, or the casts throw. Bars sit at x = 0, 1, 2… by
        // list index, so dates[i] labels bar i.
        values.forEachIndexed { index, item ->
            val value: Long
            when (valueType) {
                ValueType.DURATION -> value = (item as ChartViewDataItem).durationSecond
                ValueType.WORKOUTS_COUNT -> value = (item as ChartViewDataItem).workoutsCount
                ValueType.PUSH_UPS_COUNT -> value = (item as ChartViewDataItem).pushupsCount

            }
            result.add(BarEntry(index.toFloat(), value.toFloat()))
            dates.add( (item as ChartViewDataItem).dateValue)
        }
        return Pair(dates,result)
    }
}
