/*
 * Shows one bar chart of push-up statistics for a date range passed in through the launching
 * intent. The start helper packs the range and the value type into the intent, and onCreate
 * unpacks them and hands them to the view model factory. The action bar titles and the axis label
 * count come from those same two values. The chart is built only when the view model's LiveData
 * emits, so the data arrives after the screen is already laid out.
 */
package quanovex.biz.pushupcounter.stats.charts

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.base.BaseActivity
import quanovex.biz.pushupcounter.base.DateRangeFilter
import quanovex.biz.pushupcounter.base.DateRangeFilter.Type
import quanovex.biz.pushupcounter.stats.StatsUtils
import quanovex.biz.pushupcounter.stats.data.chart.ChartViewData.ValueType
import quanovex.biz.pushupcounter.utils.AppUtils
import quanovex.biz.vmsoftlib.viewmodel.ViewModelFactory

class BarChartActivity: BaseActivity() {

    companion object {
        private const val EXTRA_DATE_RANGE_FILTER = "extra_date_range_filter"
        private const val EXTRA_CHART_TYPE = "extra_chart_type"

        /**
         * Sends the value type as its ordinal, and onCreate maps it back through
         * ValueType.entries, so both sides must keep the same enum order.
         */
        @JvmStatic
        fun start(context: Context, dateRangeFilter: DateRangeFilter, chartType: ValueType) {
            Intent(context, BarChartActivity::class.java).apply {
                putExtra(EXTRA_DATE_RANGE_FILTER, dateRangeFilter)
                putExtra(EXTRA_CHART_TYPE, chartType.ordinal)
            }.also { context.startActivity(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bar_chart)

        // If the range is missing, the activity finishes and returns at once, before the view
        // model or chart is set up; only the layout has been inflated by then.
        val dateRangeFilter = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra(EXTRA_DATE_RANGE_FILTER, DateRangeFilter::class.java)
        else intent.getParcelableExtra<DateRangeFilter>(EXTRA_DATE_RANGE_FILTER))
                ?: run { finish(); return }

        // If the extra is absent, this falls back to PUSH_UPS_COUNT; any stored int must be a
        // valid ordinal or the entries lookup throws.
        val valueType = ValueType.entries[intent.getIntExtra(EXTRA_CHART_TYPE, ValueType.PUSH_UPS_COUNT.ordinal)]
        val statsRepository = AppProvider.getInstance().provideStatsRepository()
        // The factory lambda runs only when the provider has no retained instance, so the
        // repository query is not repeated on rotation.
        val viewModel = ViewModelProvider(
                this,
                ViewModelFactory(this) { BarChartActivityViewModel(statsRepository, dateRangeFilter, valueType) }
        )[BarChartActivityViewModel::class.java]

        setSupportActionBar(findViewById(R.id.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The title is also passed to the data set as its label, so it is computed once and reused
        // in the observer.
        val sortTitle = when(valueType) {
            ValueType.DURATION -> getString(R.string.activity_stats_sort_by_duration)
            ValueType.WORKOUTS_COUNT -> getString(R.string.activity_stats_sort_by_workouts)
            ValueType.PUSH_UPS_COUNT -> getString(R.string.activity_stats_sort_by_push_ups)
        }

        supportActionBar?.title = sortTitle
        // Week and last-30 ranges show both ends of the range, while month and year show only the
        // start value; any other filter type leaves no subtitle.
        supportActionBar?.subtitle = when(dateRangeFilter.type) {
            Type.MONTH -> AppUtils.formatMonthYear(dateRangeFilter.dateTimeMillisFrom)
            Type.WEEK -> DateUtils.formatDateRange(this, dateRangeFilter.dateTimeMillisFrom, dateRangeFilter.dateTimeMillisTo, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
            Type.YEAR -> AppUtils.formatYear(dateRangeFilter.dateTimeMillisFrom)
            Type.LAST_30 -> DateUtils.formatDateRange(this, dateRangeFilter.dateTimeMillisFrom,  dateRangeFilter.dateTimeMillisTo, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
            else -> null
        }

        val chart = findViewById<BarChart>(R.id.barChart)

        // From this API level the chart's bottom margin must clear the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            chart.setOnApplyWindowInsetsListener { _, windowInsets ->
                val windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(windowInsets)
                val insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
                (chart.layoutParams as LinearLayout.LayoutParams).apply {
                    // Because the larger value is kept, the margin never shrinks. For example,
                    // margin 16 and inset 48 gives 48, and a later inset of 0 leaves it at 48.
                    bottomMargin = Integer.max(bottomMargin, insets.bottom)
                    chart.layoutParams = this
                }
                // The insets are returned unconsumed, so other views still receive them.
                windowInsets
            }
        }

        // Seven labels match the days of a week and twelve match the months of a year; other
        // ranges keep the chart's default label count.
        if (dateRangeFilter.type == Type.WEEK) {
            chart.xAxis.setLabelCount(7)
        } else if (dateRangeFilter.type == Type.YEAR) {
            chart.xAxis.setLabelCount(12)
        }
        StatsUtils.setupBarChart(this, chart, true, true)

        // Each emission replaces the whole data set rather than updating it.
        viewModel.chartViewDataLiveData.observe(this) {
            val (xAxisLabels, barEntries) = it.toBarChartData()

            val dataSet = BarDataSet(barEntries, sortTitle).apply {
                valueTextColor = StatsUtils.getColorFromAttr(this@BarChartActivity, R.attr.colorOnSurface )
                valueTextSize = 10f
                color = StatsUtils.getBarChartDataSetColor(this@BarChartActivity, it.valueType)
            }

            // One formatter instance serves both the bar value text and the x-axis labels, which
            // it looks up by bar index in xAxisLabels.
            val chartValueFormatter = ChartValueFormatter(it.valueType, xAxisLabels)
            val barData = BarData(dataSet).apply { setValueFormatter(chartValueFormatter) }

            chart.apply {
                xAxis.valueFormatter = chartValueFormatter
                data = barData
                // The chart has to be redrawn after its data is replaced.
                invalidate()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through the back dispatcher, so it behaves exactly like the
        // back button.
        if(item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
