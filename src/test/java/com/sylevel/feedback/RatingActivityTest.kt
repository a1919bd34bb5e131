/*
 * Checks both branches of the rating screen. The screen is started for a result, then built twice
 * from that same intent. A low rating ends in stored feedback, and a high rating ends in the store
 * page. Each branch checks the result code the screen leaves for its caller.
 */
package com.sylevel.feedback

import android.app.Activity
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.sylevel.feedback.FeedbackTestSupport.idle
import com.sylevel.feedback.db.FeedbackTable
import com.sylevel.feedback.ui.rating.RatingActivity
import com.sylevel.feedbacklib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quanovex.biz.pushupcounter.TestSupport

@RunWith(RobolectricTestRunner::class)
class RatingActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = FeedbackTestSupport.quietWorkManager(app)

    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun lowRatingLeadsToFeedbackAndHighRatingToTheStorePage() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RatingActivity.startForResult(host, 7, "token-1", 1f, 3f, false)
        // The request code 7 passed above must come back on the recorded start.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        // Builds a new screen from the captured intent and can recreate it first. It checks that
        // the bar starts at 1 and then fires the listener as a user change.
        fun rate(stars: Float, recreated: Boolean = false): RatingActivity {
            val controller = Robolectric.buildActivity(RatingActivity::class.java, started.intent).setup()
            if (recreated) controller.recreate()
            val activity = controller.get()
            val bar = activity.findViewById<RatingBar>(R.id.ratingBar)
            assertEquals(1f, bar.rating)
            bar.onRatingBarChangeListener.onRatingChanged(bar, stars, true)
            idle()
            return activity
        }

        // Two stars is a low rating, so the feedback form is shown.
        val low = rate(2f)
        low.findViewById<EditText>(R.id.editTextEmail).setText("user@example.com")
        low.findViewById<EditText>(R.id.editTextFeedback).setText("Too hard to start")
        // Send goes through the toolbar menu. Feedback is stored only after the confirmation
        // dialog's positive button is pressed.
        low.findViewById<Toolbar>(R.id.toolBar).menu.performIdentifierAction(R.id.feedback_fragment_action_send, 0)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(RatingActivity.RESULT_FEEDBACK_SEND, shadowOf(low).resultCode)
        // The stored row keeps the rating given, 2 stars.
        assertEquals(listOf(2f), FeedbackTable.getPendingFeedbackRecords(app).map { it.feedbackRating })

        // The recreated run shows that the starting rating of 1 survives recreation. Five stars
        // then leads to the rate-now button.
        val high = rate(5f, recreated = true)
        high.findViewById<Button>(R.id.buttonRateNow).performClick()
        // The store page is a market URI built from this app's package. The screen then finishes
        // with its own result code.
        assertEquals("market://details?id=${app.packageName}", shadowOf(high).nextStartedActivity.dataString)
        assertEquals(RatingActivity.RESULT_STORE_LISTING_OPEN, shadowOf(high).resultCode)
        assertTrue(high.isFinishing)
    }
}
