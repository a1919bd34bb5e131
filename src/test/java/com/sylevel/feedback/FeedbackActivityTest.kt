/*
 * Tests the feedback screen and its view model. The first test walks through validation: an empty
 * email, an invalid email and an empty text each show an EditText error, and nothing is stored. A
 * valid send then stores one trimmed row, schedules unique work and shows a status dialog whose
 * positive button finishes the activity. The second test calls the view model directly without an
 * app token and expects the Error status with nothing stored.
 */
package com.sylevel.feedback

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.SavedStateHandle
import androidx.work.WorkManager
import com.sylevel.feedback.FeedbackTestSupport.idle
import com.sylevel.feedback.FeedbackTestSupport.sendFeedback
import com.sylevel.feedback.db.FeedbackTable
import com.sylevel.feedback.ui.feedback.FeedbackViewModel
import com.sylevel.feedback.ui.feedback.data.FeedbackProperties
import com.sylevel.feedback.ui.feedback.data.FeedbackStatusViewData
import com.sylevel.feedbacklib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quanovex.biz.pushupcounter.TestSupport

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun invalidInputShowsErrorsAndValidFeedbackIsStoredAndScheduled() {
        WorkManager.getInstance(app) // throws unless the app initialised WorkManager at start
        FeedbackTestSupport.quietWorkManager(app)
        // The empty-email error is read right after this call, so opening the screen with both
        // fields empty already ran validation.
        val activity = sendFeedback("", "")
        val email = activity.findViewById<EditText>(R.id.editTextEmail)
        val text = activity.findViewById<EditText>(R.id.editTextFeedback)
        // Sets the email, presses the send menu item, then idles so that validation and saving
        // reach the views.
        fun send(emailText: String) {
            email.setText(emailText)
            shadowOf(activity).clickMenuItem(quanovex.biz.pushupcounter.R.id.action_send)
            idle()
        }
        assertEquals(app.getString(R.string.feedback_fragment_email_empty_error), email.error?.toString())
        send("no-email")
        assertEquals(app.getString(R.string.feedback_fragment_email_invalid_error), email.error?.toString())
        send("user@example.com")
        // Only once the email is valid does the empty-text error appear.
        assertEquals(app.getString(R.string.feedback_fragment_feedback_empty_error), text.error?.toString())
        assertTrue(FeedbackTable.getPendingFeedbackRecords(app).isEmpty())

        // The surrounding spaces are expected to be trimmed in the stored row.
        text.setText("  Counts my push-ups well  ")
        send("user@example.com")
        val rows = FeedbackTable.getPendingFeedbackRecords(app)
        assertEquals(listOf("user@example.com" to "Counts my push-ups well"), rows.map { it.feedbackEmail to it.feedbackText })
        // One entry under the unique name, so this single send scheduled exactly one work request.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("FEEDBACK_LIB_WORKER").get().size)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.feedback_status_send), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the status dialog closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun feedbackWithoutAppTokenEndsWithTheErrorStatus() {
        val viewModel = FeedbackViewModel(app, SavedStateHandle())
        viewModel.onEmailTextChanged("user@example.com")
        viewModel.onFeedbackTextChanged("Counts my push-ups well")
        // No idle follows, so the failure is already settled when the call returns: progress is
        // false, the status is Error and no row is stored.
        viewModel.sendFeedback(FeedbackProperties.fromApplicationInfo(app, null, app.applicationInfo, 0f, null, null, false, 0, 0, 0, 0), null)
        assertEquals(false, viewModel.feedbackSendInProgress.value)
        assertEquals(FeedbackStatusViewData.Status.Error, viewModel.feedbackStatus.value?.status)
        assertTrue(FeedbackTable.getPendingFeedbackRecords(app).isEmpty())
    }
}
