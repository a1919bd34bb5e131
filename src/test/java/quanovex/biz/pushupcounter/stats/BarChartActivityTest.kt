/*
 * Tests bar chart data in two cases. One is the full-screen chart for a year range opened with the
 * duration metric. The other is the per-day bar count of week, month and last-30-day ranges across
 * a daylight saving change. Dates are built at noon local time, and the default time zone is
 * restored after each test because one test changes it.
 */
package quanovex.biz.pushupcounter.stats

import android.content.Intent
import com.github.mikephil.charting.charts.BarChart
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.TestSupport
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.base.DateRangeFilter
import quanovex.biz.pushupcounter.stats.charts.BarChartActivity
import quanovex.biz.pushupcounter.stats.data.chart.ChartViewData

@RunWith(RobolectricTestRunner::class)
class BarChartActivityTest {
    private val defaultZone = TimeZone.getDefault()

    @After
    fun tearDown() {
        TimeZone.setDefault(defaultZone)
        TestSupport.reset()
    }

    /**
     * Clears the calendar first so no seconds or milliseconds from the current time remain; the
     * month is zero-based, as in Calendar.
     */
    private fun millis(year: Int, month: Int, day: Int): Long =
        Calendar.getInstance().apply { clear(); set(year, month, day, 12, 0) }.timeInMillis

    @Test
    fun fullScreenChartHasOneBarPerMonthOfYearTitledByMetric() {
        val app = RuntimeEnvironment.getApplication()
        // The last arguments of the two March workouts, 300 and 60, add up to 360, the expected
        // March bar.
        insertWorkout(app, millis(2025, Calendar.MARCH, 3), 10, 300)
        insertWorkout(app, millis(2025, Calendar.MARCH, 20), 10, 60)
        // A June date in 2025 selects that year's range, and the chart type is passed as the
        // DURATION ordinal.
        val intent = Intent(app, BarChartActivity::class.java)
            .putExtra("extra_date_range_filter", DateRangeFilter.year(millis(2025, Calendar.JUNE, 1)))
            .putExtra("extra_chart_type", ChartViewData.ValueType.DURATION.ordinal)

        val activity = Robolectric.buildActivity(BarChartActivity::class.java, intent).setup().get()
        val chart = activity.findViewById<BarChart>(R.id.barChart)
        awaitMain { chart.data != null }

        assertEquals("Duration", activity.supportActionBar!!.title)
        val bars = chart.data!!.dataSets[0].entries.map { it.y }
        assertEquals(12, bars.size)
        assertEquals(360f, bars[2])
        assertEquals(360f, bars.sum())
        // X value 2 is labelled as month 3, so the labels are one-based.
        assertEquals("3", chart.xAxis.valueFormatter.getAxisLabel(2f, chart.xAxis))
    }

    @Test
    fun weekAndMonthAcrossDaylightSavingChangeKeepOneBarPerDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        val repository = AppProvider.getInstance().provideStatsRepository()
        // Clocks go back on 27 October 2024 in Berlin
        val day = millis(2024, Calendar.OCTOBER, 27)
        // The range contains a 25-hour day and must still give 7 daily bars; the month and 30-day
        // ranges likewise get one bar per calendar day.
        assertEquals(7, repository.getChartDataForDateRange(DateRangeFilter.week(day)).size)
        assertEquals(31, repository.getChartDataForDateRange(DateRangeFilter.month(day)).size)
        assertEquals(30, repository.getChartDataForDateRange(DateRangeFilter.last30Days(millis(2024, Calendar.NOVEMBER, 5))).size)
    }
}
