/*
 * One Robolectric test of the rating screen. Utils.showRatingDialog starts RatingActivity from a
 * host activity, and the captured intent opens a fresh screen for each of four buttons, each of
 * which must finish it. Rate must open the market page and set rating_is_rated, and Remind me
 * later must reset rating_show_counter. Needs work must start a chooser around a SENDTO mail, and
 * No must start nothing.
 */
package quanovex.biz.vmsoftlib.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quanovex.biz.pushupcounter.TestSupport
import quanovex.biz.vmsoftandrolibrary.R
import quanovex.biz.vmsoftlib.utils.Utils

@RunWith(RobolectricTestRunner::class)
class RatingActivityTest {
    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun showRatingDialogOpensTheScreenAndEveryButtonDoesItsPartAndCloses() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Utils.showRatingDialog(host, "Push-Ups Counter")
        val intent = shadowOf(host).nextStartedActivity
        val prefs = host.getSharedPreferences(host.packageName, Context.MODE_PRIVATE)
        // The counter starts at 5 in the prefs named after the package, so the reset to 0 by
        // Remind me later is visible. commit writes the value before any screen opens.
        prefs.edit().putInt("rating_show_counter", 5).commit()
        fun press(button: Int): RatingActivity {
            // A new screen is built for each press, because each press finishes the screen it
            // clicked.
            val screen = Robolectric.buildActivity(RatingActivity::class.java, intent).setup().get()
            screen.findViewById<android.view.View>(button).performClick()
            assertTrue(screen.isFinishing)
            return screen
        }

        val rate = press(R.id.buttonRate)
        assertEquals("Rate Push-Ups Counter", rate.title)
        assertTrue(rate.findViewById<TextView>(R.id.textViewDialogMessage).text.contains("Push-Ups Counter"))
        assertEquals("market://details?id=${host.packageName}", shadowOf(rate).nextStartedActivity.dataString)
        assertTrue(prefs.getBoolean("rating_is_rated", false))

        press(R.id.buttonRemindMeLater)
        assertEquals(0, prefs.getInt("rating_show_counter", -1))

        val mail = shadowOf(press(R.id.buttonNeedsWork)).nextStartedActivity
        val sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, sendTo.action)
        assertEquals("Push-Ups Counter support", sendTo.getStringExtra(Intent.EXTRA_SUBJECT))

        assertNull(shadowOf(press(R.id.buttonNo)).nextStartedActivity)
    }
}
