/*
 * Drives the workout log screen on a real database. Records and goal progress are written
 * directly, and then the test checks grouping by month and the share, edit, delete, add and clear
 * actions. It also checks that goal progress follows deletes and clears. The add and edit screens
 * are never run: the test changes the table itself and only delivers their result codes.
 */
package quanovex.biz.pushupcounter

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.db.LogTable
import quanovex.biz.pushupcounter.db.types.GoalRecord.Type
import quanovex.biz.pushupcounter.db.types.LogRecord
import quanovex.biz.pushupcounter.goals.data.repository.GoalsRepository
import quanovex.biz.pushupcounter.workout.manual.ManualWorkoutActivity

@RunWith(RobolectricTestRunner::class)
class LogActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each use reads the current application's database and not one cached
     * when the test object was built.
     */
    private val db get() = AppProvider.getInstance().database

    @After
    fun tearDown() = TestSupport.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Inserts a record with a fixed 60-second duration, so only the time and the count vary.
     */
    private fun log(millis: Long, count: Int) =
        LogTable(db).insertRecord(LogRecord().apply { dateTime = Timestamp(millis); pushUpsCount = count; durationSeconds = 60 })

    /**
     * Presses the positive button of the latest dialog and lets its action finish.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun logGroupsByMonthSharesDeletesAddsAndClears() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_no_ads_purchased", true).commit()
        val now = System.currentTimeMillis()
        // Goes back one calendar month, so the record lands in the previous month's group. Dates
        // at the end of a month still land there: 31 March minus one month gives the end of
        // February.
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.timeInMillis
        // Inserted out of order: 5 a second before now, then 20 last month, then 10 at now.
        log(now - 1000, 5)
        log(lastMonth, 20)
        log(now, 10)
        // Brings progress to 15, the sum of this month's 5 and 10. Deleting the 10 later therefore
        // leaves the day goal at 5.
        GoalsRepository(db).updateGoals(15)

        val activity = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<ExpandableListView>(R.id.expandableListView)
        // This is a function, so each check reads the list's current adapter after a reload.
        fun adapter() = list.expandableListAdapter
        // Groups run newest month first, and records within a month run newest first. The 10 at
        // now therefore comes before the 5.
        assertEquals(2, adapter().groupCount)
        assertEquals(listOf(10, 5), (0..1).map { (adapter().getChild(0, it) as LogRecord).pushUpsCount })
        assertEquals(20, (adapter().getChild(1, 0) as LogRecord).pushUpsCount)
        val title = adapter().getGroupView(0, true, null, list).findViewById<TextView>(R.id.textViewLogItemGroup)
        // LLLL is the standalone month name, formatted in the default locale like the title.
        assertEquals(SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(now), title.text.toString())

        val row = adapter().getChildView(0, 0, false, null, list)
        row.findViewById<View>(R.id.imageViewShare).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        row.findViewById<View>(R.id.layoutData).performClick()
        // The edit intent is kept, because the edited result is delivered through it further down.
        val edit = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(10, (edit.getSerializableExtra("extra-workout") as LogRecord).pushUpsCount)

        row.findViewById<View>(R.id.imageViewDelete).performClick()
        confirm()
        // The delete leaves the 5 and the 20 in the table.
        assertEquals(2, LogTable(db).count)
        assertEquals(5L, GoalsRepository(db).getGoalByType(Type.DAY)!!.current)

        shadowOf(activity).clickMenuItem(R.id.action_add_workout)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ManualWorkoutActivity::class.java.name, request.intent.component!!.className)
        // Inserted at now, the 7 becomes the newest record once the added result makes the screen
        // reload.
        log(now, 7)
        shadowOf(activity).receiveResult(request.intent, ManualWorkoutActivity.RESULT_ADDED, null)
        idle()
        assertEquals(app.getString(R.string.action_workout_added), ShadowToast.getTextOfLatestToast())
        assertEquals(7, (adapter().getChild(0, 0) as LogRecord).pushUpsCount)
        // The row is changed to 9 in the table, and only then is the edited result delivered.
        LogTable(db).updateRecord((adapter().getChild(0, 0) as LogRecord).apply { pushUpsCount = 9 })
        shadowOf(activity).receiveResult(edit, ManualWorkoutActivity.RESULT_EDITED, null)
        idle()
        assertEquals(app.getString(R.string.action_workout_edited), ShadowToast.getTextOfLatestToast())
        assertEquals(9, (adapter().getChild(0, 0) as LogRecord).pushUpsCount)

        shadowOf(activity).clickMenuItem(R.id.action_delete_log)
        confirm()
        assertEquals(0, LogTable(db).count)
        assertEquals(0, adapter().groupCount)
        // Clearing resets the progress of every goal type to 0. The list of four zeros only
        // matches while Type has four entries.
        assertEquals(listOf(0L, 0L, 0L, 0L), Type.entries.map { GoalsRepository(db).getGoalByType(it)!!.current })
    }
}
