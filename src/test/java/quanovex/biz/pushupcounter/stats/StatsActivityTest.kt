/*
 * Walks the stats screen through its tabs with two workouts logged now and US measurement units
 * stored. It checks the ad banner, the totals text, chart bar counts and sums for each range, and
 * Prev, Next and Today navigation. It also checks the sort tab that charts duration and the
 * intents for the full-screen chart and the share screen. Text checks go through texts, which
 * collects the strings of every TextView in a view tree, depth first. A second test checks that
 * the banner container is empty and gone once ads are marked as bought.
 */
package quanovex.biz.pushupcounter.stats

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.TestSupport
import quanovex.biz.pushupcounter.stats.charts.BarChartActivity
import quanovex.biz.pushupcounter.stats.share.ShareStatsActivity
import quanovex.biz.pushupcounter.stats.share.data.ShareViewData

@RunWith(RobolectricTestRunner::class)
class StatsActivityTest {

    @After
    fun tearDown() = TestSupport.reset()

    /**
     * Recurses through ViewGroups; views that are neither a TextView nor a ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun statsScreenShowsTotalsInChosenUnitsChartAndEmptyState() {
        val app = RuntimeEnvironment.getApplication()
        // The units value 1 is the choice under which 500 ml shows as 16.90 fl oz below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.pref_key_measurement_units), "1").commit()
        val now = System.currentTimeMillis()
        // 25 plus 15 push-ups give the total of 40, and 90 plus 30 seconds give 120, shown as
        // 02:00.
        insertWorkout(app, now, 25, 90, 500f)
        insertWorkout(app, now, 15, 30)

        val activity = Robolectric.buildActivity(StatsActivity::class.java).setup().get()
        val totals = activity.findViewById<RecyclerView>(R.id.recyclerViewTotals)
        val card = activity.findViewById<View>(R.id.cardViewCharts)
        val next = activity.findViewById<Button>(R.id.buttonNext)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolBar)
        val ads = activity.findViewById<FrameLayout>(R.id.adViewContainer)

        // The banner shows while no-ads was not bought
        awaitMain { ads.childCount == 1 }
        assertTrue(ads.visibility == View.VISIBLE && ads.getChildAt(0) is AdView && ads.getChildAt(0).isShown)

        // Day: push-ups, duration, workouts and 500 ml in US fl oz; no chart for a day
        awaitMain { texts(totals).contains("40") }
        // 500 ml is about 16.907 US fluid ounces, shown rounded to two places.
        assertTrue(texts(totals).containsAll(listOf("40", "02:00", "2", "16.90 fl oz")))
        assertEquals(View.GONE, card.visibility)

        // Week: a Totals label and a chart card with one bar a day
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val chart = activity.findViewById<BarChart>(R.id.barChart)
        // The card becomes visible and the chart holds 7 daily bars once the week data has loaded.
        awaitMain { card.visibility == View.VISIBLE && chart.data?.dataSets?.get(0)?.entryCount == 7 }
        assertTrue(texts(totals).contains("Totals"))
        assertEquals(40f, chart.data!!.dataSets[0].entries.sumOf { it.y.toDouble() }.toFloat())

        // The full-screen button opens the chart of this range
        activity.findViewById<Button>(R.id.buttonViewChartFullScreen).performClick()
        assertEquals(BarChartActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)

        // Previous week is empty; Today brings the current week back and hides Next again
        activity.findViewById<Button>(R.id.buttonPrev).performClick()
        awaitMain { texts(totals).any { it.startsWith("No workouts for") } }
        assertEquals(View.VISIBLE, next.visibility)
        toolbar.menu.performIdentifierAction(R.id.action_today, 0)
        awaitMain { texts(totals).contains("40") }
        // Next is INVISIBLE rather than GONE while the current period is shown, so it keeps its
        // place in the layout.
        assertEquals(View.INVISIBLE, next.visibility)

        // Sorting by duration charts the seconds in the duration colour
        activity.findViewById<TabLayout>(R.id.tabLayoutChartsSort).getTabAt(1)!!.select()
        val sum = { chart.data!!.dataSets[0].entries.sumOf { it.y.toDouble() } }
        awaitMain { sum() == 120.0 }
        assertEquals(app.getColor(R.color.color_duration), chart.data!!.dataSets[0].color)

        // Last 30 days: 30 bars ending yesterday, no Prev/Next; Month: a bar a day; Year: a bar a month
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        val daysInMonth = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)
        // Pairs of tab index and expected bar count: last 30 days gives 30, month gives the
        // current month's day count, and year gives 12.
        for ((tab, bars) in listOf(4 to 30, 2 to daysInMonth, 3 to 12)) {
            tabs.getTabAt(tab)!!.select()
            // The 30-day range ends yesterday, so today's workouts fall outside it and its sum is
            // 0; the other ranges sum to 120 seconds because duration sorting is still on.
            awaitMain { chart.data!!.dataSets[0].entryCount == bars && sum() == if (tab == 4) 0.0 else 120.0 }
            if (tab == 4) assertTrue(next.visibility == View.GONE && activity.findViewById<Button>(R.id.buttonPrev).visibility == View.GONE)
        }
        // After the year tab, the subtitle is the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR).toString(), toolbar.subtitle)

        // Share opens the share screen with this range's totals
        assertTrue(toolbar.menu.findItem(R.id.action_share).isVisible)
        toolbar.menu.performIdentifierAction(R.id.action_share, 0)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(ShareStatsActivity::class.java.name, share.component!!.className)
        val data = share.getParcelableExtra("extra_share_data", ShareViewData::class.java)!!
        // The share data carries the year type with the totals of 40 push-ups, 120 s and 2
        // workouts.
        assertEquals(listOf(ShareViewData.ShareType.YEAR, 40L, 120L, 2L),
            listOf(data.type, data.pushUpsCount, data.durationSeconds, data.workoutsCount))
    }

    @Test
    fun bannerIsGoneOnceAdsWereRemoved() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_no_ads_purchased", true).commit()
        val activity = Robolectric.buildActivity(StatsActivity::class.java).setup().get()
        // Drains the main looper so the ad setup has run before the container is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val ads = activity.findViewById<FrameLayout>(R.id.adViewContainer)
        assertEquals(View.GONE, ads.visibility)
        assertEquals(0, ads.childCount)
    }
}
