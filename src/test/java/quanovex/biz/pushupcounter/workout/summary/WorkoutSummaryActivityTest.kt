/*
 * Robolectric tests for WorkoutSummaryActivity. Before each test, setUp writes one workout row
 * through LogTable (12 push-ups, 30 seconds, the current time), and open passes that row's id in
 * the "extra_workout_id" extra. The tests click the share menu item, the delete menu item and the
 * close button. They check that sharing offers a plain-text send intent, that the row stays until
 * the dialog's positive button is pressed, and that the screen finishes; tearDown calls
 * TestSupport.reset after each test.
 */
package quanovex.biz.pushupcounter.workout.summary

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import java.sql.Timestamp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.TestSupport
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.db.LogTable
import quanovex.biz.pushupcounter.db.types.LogRecord

@RunWith(RobolectricTestRunner::class)
class WorkoutSummaryActivityTest {
    private var id = 0L

    /**
     * A new LogTable is built on each call, over AppProvider's database, so setUp and the
     * assertions both go through that database.
     */
    private fun table() = LogTable(AppProvider.getInstance().database)

    @Before
    fun setUp() {
        id = table().insertRecord(LogRecord().apply {
            dateTime = Timestamp(System.currentTimeMillis())
            pushUpsCount = 12
            durationSeconds = 30
        })
    }

    @After
    fun tearDown() = TestSupport.reset()

    private fun open(): WorkoutSummaryActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WorkoutSummaryActivity::class.java).putExtra("extra_workout_id", id)
        // setup() takes the activity through create, start and resume, so its menu and views exist
        // before the tests click them.
        return Robolectric.buildActivity(WorkoutSummaryActivity::class.java, intent).setup().get()
    }

    @Test
    fun shareSendsTheWorkoutAsText() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.action_share)
        // The next started activity is the chooser, and the send intent it offers is held in its
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        // The count of 12 written in setUp must appear somewhere in the shared text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("12"))
    }

    @Test
    fun deleteRemovesTheWorkoutOnlyAfterConfirming() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.action_delete)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The menu click only shows the dialog, so the row is still there (loaded by its id
        // converted to Int) and the screen is not yet finishing.
        assertNotNull(table().loadRecordById(id.toInt()))
        assertFalse(activity.isFinishing)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs what the positive click posted, so the row and the finishing
        // state are checked after that work is done.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(table().loadRecordById(id.toInt()))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closeFinishes() {
        val activity = open()
        activity.findViewById<Button>(R.id.buttonClose).performClick()
        assertTrue(activity.isFinishing)
    }
}
