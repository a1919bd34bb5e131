/*
 * Hosts the manual workout form, either for adding a new workout or for editing one passed in the
 * intent, and returns RESULT_ADDED, RESULT_EDITED or a cancel to its caller. The form itself lives
 * in ManualWorkoutFragment. The activity reacts only to saved and discarded events on its own
 * ManualWorkoutActivityViewModel and to back or up navigation, and both of those lead to
 * discardWorkout, which asks for confirmation only when the modified flag is set. A banner ad is
 * loaded unless the no-ads preference is true, and the ad view's pause, resume and destroy follow
 * the activity lifecycle.
 */
package quanovex.biz.pushupcounter.workout.manual

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdView
import com.sylevel.ads.SyleVelAds
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.BaseActivity
import quanovex.biz.pushupcounter.db.types.LogRecord
import quanovex.biz.vmsoftlib.viewmodel.Event
import quanovex.biz.vmsoftlib.viewmodel.ViewModelFactory

class ManualWorkoutActivity : BaseActivity() {

    private var workoutRecord: LogRecord? = null
    private var adView: AdView? = null
    private lateinit var viewModel: ManualWorkoutActivityViewModel

    companion object {
        private const val EXTRA_WORKOUT_RECORD = "extra-workout"
        const val RESULT_ADDED = 2
        const val RESULT_EDITED = 3

        @JvmStatic
        fun createIntent(context: Context, workoutRecord: LogRecord? = null): Intent {
            val intent = Intent(context, ManualWorkoutActivity::class.java)
            intent.putExtra(
                EXTRA_WORKOUT_RECORD, workoutRecord
            )
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handled here so that system back never closes the screen directly, and unsaved changes
        // get the confirmation dialog.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                discardWorkout()
            }
        })

        // From API 33 the typed overload is used; older versions use the deprecated call with a
        // safe cast, so a missing extra or one of another type yields null.
        workoutRecord = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(
                EXTRA_WORKOUT_RECORD,
                LogRecord::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_WORKOUT_RECORD) as? LogRecord
        }
        // Scoped to this activity, so the same instance survives configuration changes and keeps
        // the modified flag.
        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(this) { ManualWorkoutActivityViewModel() }
        ).get(ManualWorkoutActivityViewModel::class.java)
        setContentView(R.layout.activity_manual_workout)
        setSupportActionBar(findViewById(R.id.toolBar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setTitle(if (workoutRecord == null) R.string.action_manual_workout else R.string.action_edit_workout)
        }
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            val fragmentManager = supportFragmentManager
            fragmentManager.beginTransaction()
                .replace(
                    R.id.contentContainer,
                    ManualWorkoutFragment.newInstance(workoutRecord),
                    ManualWorkoutFragment.TAG
                )
                .commit()
        }
        // Only content that is both non-null and true starts the save path.
        viewModel.workoutSavedLiveData.observe(this) { payload: Event<Boolean>? ->
            val contentIfNotHandledOrReturnNull = payload?.getContentIfNotHandledOrReturnNull()
            if (contentIfNotHandledOrReturnNull != null && contentIfNotHandledOrReturnNull) {
                saveWorkout()
            }
        }
        viewModel.workoutDiscardedLiveData.observe(this) { payload: Event<Boolean>? ->
            val contentIfNotHandledOrReturnNull = payload?.getContentIfNotHandledOrReturnNull()
            if (contentIfNotHandledOrReturnNull != null && contentIfNotHandledOrReturnNull) {
                discardWorkout()
            }
        }
        // The flag defaults to false, so ads are shown until the no-ads purchase is recorded.
        if (!PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_no_ads_purchased", false)
        ) {
            SyleVelAds.setupAdContainer(this, R.id.adViewContainer)
            val adContainer = findViewById<FrameLayout>(R.id.adViewContainer)
            adView = SyleVelAds.loadAdaptiveBanner(
                this,
                adContainer,
                getString(R.string.admob_banner_id)
            )
        } else {
            findViewById<View>(R.id.adViewContainer).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // Sends the up arrow through the same back callback, so both exits share
            // discardWorkout.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    fun discardWorkout() {
        // Confirming closes the screen; cancelling dismisses the dialog and leaves the form as it
        // is.
        if (viewModel.isWorkoutModified) {
            AlertDialog.Builder(this)
                .setTitle(R.string.fragment_manual_workout_discard_title)
                .setMessage(R.string.fragment_manual_workout_discard_message)
                .setPositiveButton(
                    R.string.fragment_manual_workout_discard
                ) { _: DialogInterface?, _: Int -> finish() }
                .setNegativeButton(R.string.action_cancel, null)
                .create()
                .show()
        } else {
            // Nothing changed, so the caller is told the workout was cancelled.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    fun saveWorkout() {
        // The caller tells an add from an edit by this result code, which depends on whether a
        // record came in the intent.
        setResult(if (workoutRecord == null) RESULT_ADDED else RESULT_EDITED)
        finish()
    }
}
