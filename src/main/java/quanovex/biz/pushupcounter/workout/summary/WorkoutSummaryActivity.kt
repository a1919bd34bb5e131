/*
 * Shows one saved workout, loaded by id from the log table: its number, date and time, push-up
 * count, duration and an embedded goals fragment, with share and delete in the menu. The `start`
 * method puts the id into the intent, and `onCreate` reads it back, ends the screen for a missing
 * or non-positive id, and loads the record before the layout is set. The menu handlers read
 * `workoutRecord` later, so they depend on `onCreate` having filled it. System back, the toolbar
 * up arrow, the Close button and a finished delete all go through the back dispatcher, whose
 * callback finishes the activity.
 */
package quanovex.biz.pushupcounter.workout.summary

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.appbar.MaterialToolbar
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.base.BaseActivity
import quanovex.biz.pushupcounter.db.LogTable
import quanovex.biz.pushupcounter.db.types.LogRecord
import quanovex.biz.pushupcounter.goals.presentation.view.GoalsViewFragment
import quanovex.biz.pushupcounter.utils.AppUtils
import quanovex.biz.vmsoftlib.utils.Utils

class WorkoutSummaryActivity : BaseActivity() {
    companion object {
        /**
         * Key for the workout id extra; `onCreate` reads it with a default of -1.
         */
        private const val EXTRA_WORKOUT_ID = "extra_workout_id"

        @JvmStatic
        fun start(context: Context, workoutId: Long) {
            val intent = Intent(context, WorkoutSummaryActivity::class.java)
            intent.putExtra(EXTRA_WORKOUT_ID, workoutId)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in `onCreate` only after the id check passes; the share and delete handlers read
     * it.
     */
    private lateinit var workoutRecord: LogRecord

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val workoutId = intent.getLongExtra(EXTRA_WORKOUT_ID, -1)
        // A missing extra yields -1, so this check also rejects launches without an id.
        if (workoutId <= 0L) {
            finish()
            return
        }

        val db: SQLiteDatabase = AppProvider.getInstance().database
        val logDb = LogTable(db)
        // The Long id is narrowed with `toInt`, which keeps only its low 32 bits.
        workoutRecord = logDb.loadRecordById(workoutId.toInt())

        setContentView(R.layout.activity_workout_summary)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolBar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The callback is always enabled, so every back path ends here and finishes the activity.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }
            })

        var tv: TextView = findViewById(R.id.textViewWorkoutNumber)
        // Shows the id passed in the intent, not the loaded record's `id` field.
        tv.text = getString(R.string.workout_summary_activity_workout_number, workoutId)

        tv = findViewById(R.id.textViewWorkoutDateTime)
        tv.text = Utils.dateTimeToLocaleStringEx(workoutRecord.dateTime, this)

        tv = findViewById(R.id.textViewPushUpsCount)
        tv.text = workoutRecord.pushUpsCount.toString()

        tv = findViewById(R.id.textViewDuration)
        tv.text = AppUtils.formatDurationHHMMSS(workoutRecord.durationSeconds)

        // On recreation the fragment manager restores the goals fragment itself, so adding it
        // again here would replace that restored instance.
        if (savedInstanceState == null) {
            val txn = supportFragmentManager.beginTransaction()
            val goalsFragment = GoalsViewFragment.newInstance()
            txn.replace(R.id.frameLayoutGoals, goalsFragment)
            txn.commit()
        }

        val buttonClose = findViewById<Button>(R.id.buttonClose)
        buttonClose.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Applies only on Android 15 and newer, where apps targeting that level are drawn edge to
        // edge; the button is pushed above the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val bottomMargin = (buttonClose.layoutParams as LinearLayout.LayoutParams).bottomMargin
            buttonClose.setOnApplyWindowInsetsListener { v: View?, insets: WindowInsets? ->
                val systemBars = WindowInsetsCompat.toWindowInsetsCompat(insets!!)
                    .getInsets(WindowInsetsCompat.Type.systemBars())
                val mlp = buttonClose.layoutParams as LinearLayout.LayoutParams
                // The bottom system-bar inset is added to the margin the button had from its
                // layout, so insets dispatched again do not add up.
                mlp.bottomMargin = bottomMargin + systemBars.bottom
                buttonClose.layoutParams = mlp
                // Returning the insets unconsumed lets other views still receive them.
                return@setOnApplyWindowInsetsListener insets
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.workout_summary_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        // The toolbar up arrow reuses the back path, so it simply finishes the screen.
        if (itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        } else if (itemId == R.id.action_share) {
            val pushUpsCount = workoutRecord.pushUpsCount
            val durationSeconds = workoutRecord.durationSeconds
            // Only the count and duration are shared; the date and workout number are not.
            AppUtils.shareResult(this, pushUpsCount, durationSeconds)
            return true
        } else if (itemId == R.id.action_delete) {
            val formattedDate = Utils.dateTimeToLocaleStringEx(workoutRecord.dateTime, this)
            AlertDialog.Builder(this)
                .setTitle(R.string.log_activity_action_delete)
                .setMessage(getString(R.string.log_activity_delete_workout_message, formattedDate))
                .setPositiveButton(R.string.log_activity_action_delete) { di, i ->
                    val idwuc = AppProvider.getInstance().buildDeleteWorkoutUseCase()
                    // Deletes by the loaded record's own id, then leaves the screen through the
                    // back path.
                    idwuc.execute(workoutRecord.id.toLong())
                    this.onBackPressedDispatcher.onBackPressed()
                }
                .setNegativeButton(R.string.cancel, null)
                .create().show()
            // The item counts as handled at once; the deletion itself happens only if the user
            // confirms.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
