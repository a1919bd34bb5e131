/*
 * Checks that picking each theme in the theme list does three things: it stores the theme's
 * ordinal in default shared preferences, ThemeManager reads it back, and AppCompat's default night
 * mode is set. Before each test a reflective clear empties AppCompat's private collection of live
 * activity delegates. After each test the night mode returns to follow-system.
 */
package quanovex.biz.pushupcounter.settings.theme

import android.os.Looper
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.TestSupport

@RunWith(RobolectricTestRunner::class)
class ThemeActivityTest {
    /**
     * A night mode change recreates every live AppCompat activity, including ones earlier tests in
     * this JVM left behind with their own application gone; only this test's screen must react.
     */
    @Before
    fun forgetActivitiesOfEarlierTests() {
        // Reached by reflection; getDeclaredField throws NoSuchFieldException if AppCompatDelegate
        // has no field by this name.
        val field = AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
        field.isAccessible = true
        (field.get(null) as MutableCollection<*>).clear()
    }

    @After
    fun tearDown() {
        // The default night mode is static, so it is put back to follow-system for later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        TestSupport.reset()
    }

    @Test
    fun choosingAThemeStoresItsIntAndAppliesIt() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        val controller = Robolectric.buildActivity(ThemeActivity::class.java).setup()
        // Each theme is paired with the night mode it should produce; mapOf keeps insertion order,
        // so the loop picks Dark, Light, then System.
        val expected = mapOf(
            ThemeManager.Theme.Dark to AppCompatDelegate.MODE_NIGHT_YES,
            ThemeManager.Theme.Light to AppCompatDelegate.MODE_NIGHT_NO,
            ThemeManager.Theme.System to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        for ((theme, nightMode) in expected) {
            // A night mode change may recreate the screen, so its views are looked up each time.
            shadowOf(Looper.getMainLooper()).idle()
            val recyclerView = controller.get().findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            recyclerView.layout(0, 0, 1000, 2000)
            // The adapter position equals the theme's ordinal, and each row view is itself a
            // RadioButton.
            val button = recyclerView.findViewHolderForAdapterPosition(theme.ordinal)!!.itemView as RadioButton
            button.performClick()
            shadowOf(Looper.getMainLooper()).idle()

            // The fallback of -1 makes a missing key fail the check.
            assertEquals(theme.ordinal, prefs.getInt(app.getString(R.string.pref_key_theme), -1))
            assertEquals(theme, ThemeManager.getAppTheme(app))
            assertEquals(nightMode, AppCompatDelegate.getDefaultNightMode())
        }
    }
}
