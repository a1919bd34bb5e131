/*
 * Turns chart numbers into text, both for the x-axis labels and for the value shown above each
 * bar.
 */
package quanovex.biz.pushupcounter.stats.charts

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import quanovex.biz.pushupcounter.stats.data.chart.ChartViewData.ValueType
import quanovex.biz.pushupcounter.utils.AppUtils

class ChartValueFormatter(private val valueType: ValueType, private val xAxisLabels: List<Int>): ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        return try {
            // The axis value is truncated to an index, so 2.0 shows xAxisLabels[2]. A negative or
            // out-of-range index falls back to the default label.
            xAxisLabels[value.toInt()].toString()
        } catch (e: Exception) {
            super.getAxisLabel(value, axis)
        }
    }

    override fun getFormattedValue(value: Float): String {
        return when(valueType) {
            ValueType.WORKOUTS_COUNT, ValueType.PUSH_UPS_COUNT -> {
                // Zero or negative values print nothing, so empty bars carry no text. Fractions
                // are truncated, so 12.7 shows 12.
                if(value > 0) "${value.toInt()}" else ""
            }
            ValueType.DURATION -> {
                if(value > 0) AppUtils.formatDurationHHMMSS(value.toLong()) else ""
            }
        }
    }
}
