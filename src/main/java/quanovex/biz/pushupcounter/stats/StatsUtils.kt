/*
 * Styles MPAndroidChart bar charts for the stats screens and resolves their colors: a theme
 * attribute becomes a color, each chart value type maps to its own color resource, and
 * setupBarChart gives a chart one fixed look with theme-colored x-axis labels.
 */
package quanovex.biz.pushupcounter.stats

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.stats.data.chart.ChartViewData

object StatsUtils {

    @JvmStatic
    @ColorInt
    fun getColorFromAttr(context: Context, attr: Int): Int {
        // A one-element attribute array, so the resolved color sits at index 0 of the returned
        // TypedArray.
        val typedArray = context.obtainStyledAttributes(intArrayOf(attr))
        // If the theme does not define the attribute, the light-theme onSurface color is returned
        // instead.
        @ColorInt val color = typedArray.getColor(
            0,
            ResourcesCompat.getColor(context.resources, R.color.md_theme_light_onSurface, null)
        )
        // Must come after getColor, since the TypedArray is handed back to the framework here.
        typedArray.recycle()
        return color
    }

    @JvmStatic
    @ColorInt
    fun getBarChartDataSetColor(
        context: Context,
        dataSetType: ChartViewData.ValueType
    ): Int {
        // Every branch returns, so a new ValueType without a branch leaves the function with no
        // return and it no longer compiles.
        when (dataSetType) {
            ChartViewData.ValueType.PUSH_UPS_COUNT -> return ResourcesCompat.getColor(
                context.resources,
                R.color.color_pushups,
                null
            )

            ChartViewData.ValueType.DURATION -> return ResourcesCompat.getColor(
                context.resources,
                R.color.color_duration,
                null
            )

            ChartViewData.ValueType.WORKOUTS_COUNT -> return ResourcesCompat.getColor(
                context.resources,
                R.color.color_workouts,
                null
            )
        }
    }

    @JvmStatic
    fun setupBarChart(
        context: Context,
        barChart: BarChart,
        scaleEnabled: Boolean = false,
        touchEnabled: Boolean = false
    ) {
        barChart.setScaleEnabled(scaleEnabled)
        barChart.setTouchEnabled(touchEnabled)

        // Bars start from zero even though this axis is hidden on the next line.
        barChart.axisLeft.axisMinimum = 0f
        barChart.axisLeft.isEnabled = false
        barChart.axisRight.isEnabled = false

        barChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        barChart.xAxis.setDrawGridLines(false)
        barChart.xAxis.textSize = 10f
        barChart.xAxis.textColor = getColorFromAttr(
            context,
            R.attr.colorOnSurface
        )

        barChart.description.isEnabled = false
        barChart.legend.isEnabled = false

        barChart.setDrawBorders(false)
        barChart.setDrawGridBackground(false)

        // Removes the padding the chart keeps around its content area.
        barChart.minOffset = 0f
    }
}
