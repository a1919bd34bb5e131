/*
 * Clicks the first three rows of the settings list and checks the effect of each. These are the
 * beep switch, the units choice, and the row that opens the tracking method screen. Effects are
 * read back from the default shared preferences, from a new SettingsRepository, or from the
 * recorded started activity.
 */
package quanovex.biz.pushupcounter

import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quanovex.biz.pushupcounter.settings.MeasurementUnits
import quanovex.biz.pushupcounter.settings.SettingsRepository
import quanovex.biz.pushupcounter.settings.tracking.TrackingMethodActivity

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun storesBeepAndUnitsAsReadAndOpensTrackingMethod() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The preference list is a RecyclerView, which makes no row views until it is measured and
        // laid out. It is therefore sized to 1000 by 2000 px by hand, which gives room for the
        // rows clicked here.
        val list = (activity.supportFragmentManager.findFragmentById(R.id.contentContainer)
                as PreferenceFragmentCompat).listView
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        // Positions follow the order of the preferences, so reordering them changes which row each
        // click hits.
        fun click(position: Int) {
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Beep: on by default, the switch turns it off under the key MainActivity reads.
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        click(0)
        assertFalse(prefs.getBoolean("pref_beep_on_push_up", true))

        // Units: metric by default; picking the second entry gives US units to the repository.
        assertEquals(MeasurementUnits.METRIC, SettingsRepository(app).measurementUnits)
        click(1)
        // The units row opens a list dialog. Clicking position 1, the second entry, selects US
        // units.
        val choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView as ListView
        choices.performItemClick(null, 1, 1L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MeasurementUnits.US, SettingsRepository(app).measurementUnits)

        // Tracking method: opens its screen.
        click(2)
        assertEquals(TrackingMethodActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
