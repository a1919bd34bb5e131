/*
 * Exercises the goal feature against the app's real database. It covers seeding the year goal from
 * the log, resetting goals whose period has passed, editing goals in the editor screen and
 * reporting a failed load. Helpers read a goal by type through GoalsRepository, overwrite its
 * current value, timestamp and enabled flag through GoalTable, and insert log rows through
 * LogTable. The row helper forces a measure and layout pass on a RecyclerView, so the view holders
 * exist before they are looked up.
 */
package quanovex.biz.pushupcounter.goals

import android.app.AlertDialog
import android.database.sqlite.SQLiteException
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import java.sql.Timestamp
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.TestSupport
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.db.GoalTable
import quanovex.biz.pushupcounter.db.LogTable
import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.pushupcounter.db.types.GoalRecord.Type
import quanovex.biz.pushupcounter.db.types.LogRecord
import quanovex.biz.pushupcounter.goals.data.repository.GoalsRepository
import quanovex.biz.pushupcounter.goals.domain.usecase.IGetGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.reset.ResetGoalsUseCase
import quanovex.biz.pushupcounter.goals.presentation.editor.GoalEditorActivity
import quanovex.biz.pushupcounter.goals.presentation.editor.GoalEditorActivityViewModel
import quanovex.biz.pushupcounter.goals.presentation.view.GoalsViewFragment

@RunWith(RobolectricTestRunner::class)
class GoalsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks AppProvider for the database again instead of holding one handle.
     */
    private val db get() = AppProvider.getInstance().database

    @After
    fun tearDown() = TestSupport.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The !! makes a missing goal row fail the test at once.
     */
    private fun goal(type: Type) = GoalsRepository(db).getGoalByType(type)!!
    private fun store(type: Type, current: Long, timestamp: Long, enabled: Boolean = true) =
        GoalTable(db).updateRecord(goal(type).apply {
            this.current = current; currentValueTimestamp = timestamp; isEnabled = enabled
        })

    private fun log(millis: Long, count: Int) =
        LogTable(db).insertRecord(LogRecord().apply { dateTime = Timestamp(millis); pushUpsCount = count })

    private fun row(list: RecyclerView, position: Int): View {
        // Width is fixed at 1080 px and height may grow up to 4000 px, so the rows the tests reach
        // get bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun goalsViewSeedsYearOnceResetsPeriodsAndShowsProgress() {
        val now = System.currentTimeMillis()
        log(now, 30)
        // A workout from a year ago, 100 push-ups, must stay out of this year's seed.
        log(Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.timeInMillis, 100)
        // A day goal last updated two days ago belongs to an earlier day, so opening the view
        // resets it to 0.
        store(Type.DAY, 7, now - 2 * 24 * 3600 * 1000L)
        // With the month goal disabled, the list shows three rows and the year goal is the third.
        store(Type.MONTH, 50, now, enabled = false)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = GoalsViewFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()

        // Only the 30 push-ups logged now count toward the year.
        assertEquals(30L, goal(Type.YEAR).current)
        assertEquals(0L, goal(Type.DAY).current)
        val list = fragment.requireView() as RecyclerView
        assertEquals(3, list.adapter!!.itemCount)
        val yearRow = row(list, 2)
        assertEquals(app.getString(R.string.goals_progress_year), yearRow.findViewById<TextView>(R.id.textViewGoalTitle).text)
        assertEquals("30/1000", yearRow.findViewById<TextView>(R.id.textViewGoalProgress).text.toString())
        val bar = yearRow.findViewById<ProgressBar>(R.id.progressBar)
        // The bar's max is the year target and its progress is the seeded count: 30 of 1000.
        assertEquals(1000 to 30, bar.max to bar.progress)

        // Seeding happens once per install: a later run keeps the value.
        log(now, 20)
        // Runs goal initialisation again after 20 more push-ups are logged; the year stays at 30.
        AppProvider.getInstance().buildInitGoalsUseCase().execute()
        assertEquals(30L, goal(Type.YEAR).current)
    }

    @Test
    fun resetComparesWholePeriodsIncludingTheYear() {
        val now = Calendar.getInstance()
        val yearAgo = (now.clone() as Calendar).apply { add(Calendar.YEAR, -1) }
        // Same week number a year earlier: a check on the week alone would see no change, so only
        // a comparison that includes the year resets this goal.
        val sameWeekYearAgo = (now.clone() as Calendar).apply {
            val week = get(Calendar.WEEK_OF_YEAR); add(Calendar.YEAR, -1); set(Calendar.WEEK_OF_YEAR, week)
        }
        store(Type.DAY, 9, yearAgo.timeInMillis)
        store(Type.WEEK, 9, sameWeekYearAgo.timeInMillis)
        store(Type.MONTH, 9, yearAgo.timeInMillis)
        // The year goal was updated now, so it is the one goal that keeps its value.
        store(Type.YEAR, 9, now.timeInMillis)

        runBlocking { ResetGoalsUseCase(GoalsRepository(db)).execute() }

        // Expected values follow Type.entries order, with the year goal last.
        assertEquals(listOf(0L, 0L, 0L, 9L), Type.entries.map { goal(it).current })
    }

    @Test
    fun goalEditorEnablesSavesTargetsAndReportsErrors() {
        // Stores the no-ads flag as true before the editor starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_no_ads_purchased", true).commit()
        val activity = Robolectric.buildActivity(GoalEditorActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)

        // Toggling the day row's switch disables the day goal and hides its target input.
        row(list, 0).findViewById<SwitchCompat>(R.id.switchEnabled).performClick()
        idle()
        assertFalse(goal(Type.DAY).isEnabled)
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.layoutGoalTarget).visibility)

        // Types a target into a row's field and commits it through a loss of focus, then drains
        // the main looper so the save runs.
        fun enterTarget(position: Int, text: String) {
            val edit = row(list, position).findViewById<EditText>(R.id.editTextPushUps)
            edit.requestFocus()
            edit.setText(text)
            row(list, position).performClick() // a tap on the row drops the focus
            idle()
        }

        enterTarget(1, "90")
        assertEquals(90L, goal(Type.WEEK).target)

        // A zero target is refused: the month goal is disabled, keeps its target of 300, and an
        // error dialog appears.
        enterTarget(2, "0")
        assertFalse(goal(Type.MONTH).isEnabled)
        assertEquals(300L, goal(Type.MONTH).target)
        assertEquals(app.getString(R.string.error_zero_goal), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Deleting the year row makes the next save fail, and that failure must surface the
        // generic error message.
        db.delete(GoalTable.TABLE_NAME, "type = ?", arrayOf(Type.YEAR.id.toString()))
        enterTarget(3, "5")
        assertEquals(app.getString(R.string.something_went_wrong_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun failedGoalsLoadShowsTheError() {
        // A stub use case that always fails with an SQLite error, to drive the error path.
        val failing = object : IGetGoalsUseCase {
            override suspend fun execute(): Result<List<GoalRecord>> = Result.failure(SQLiteException("disk I/O error"))
        }
        val provider = AppProvider.getInstance()
        val viewModel = GoalEditorActivityViewModel(failing, provider.buildGetGoalByTypeUseCase(),
            provider.buildEnableGoalUseCase(), provider.buildUpdateGoalTargetValueUseCase())
        // Drains the main looper so the view model's initial load has run before the flows are
        // read.
        idle()
        assertTrue(viewModel.goalsFlow.value.isEmpty())
        // The error is wrapped in a one-shot event, and its content resolves against a context
        // into the message text.
        assertEquals(app.getString(R.string.something_went_wrong_message),
            viewModel.errorFlow.value?.getContentIfNotHandledOrReturnNull()?.invoke(app)?.toString())
    }
}
