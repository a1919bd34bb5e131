/*
 * Screen for editing goals. It builds its view model from use cases supplied by the app provider
 * and lists the goals in a RecyclerView. The user's target changes and enable toggles go to the
 * view model, and the list is redrawn only from what the view model's flows emit. A banner ad is
 * loaded unless a stored preference marks ad removal as purchased, and the ad is paused, resumed
 * and destroyed with the activity. Errors from the view model are shown in an alert dialog.
 */
package quanovex.biz.pushupcounter.goals.presentation.editor

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.MaterialToolbar
import com.sylevel.ads.SyleVelAds
import com.sylevel.billing.ui.ProductsRecyclerItemDecoration

import kotlinx.coroutines.launch

import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.base.BaseActivity
import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.vmsoftlib.viewmodel.ViewModelFactory

import xyz.jalbetix.astring.AString

class GoalEditorActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Starts the screen with no extras, since it loads all its data itself.
            context.startActivity(Intent(context, GoalEditorActivity::class.java))
        }
    }

    /**
     * Assigned at the start of onCreate, before any listener or collector that reads it is
     * registered.
     */
    lateinit var viewModel: GoalEditorActivityViewModel
    /**
     * Stays null when ads are off, so the lifecycle calls in onPause, onResume and onDestroy do
     * nothing then.
     */
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appProvider = AppProvider.getInstance()

        val getGoalByTypeUseCase = appProvider.buildGetGoalByTypeUseCase()
        val getGoalsUseCase = appProvider.buildGetGoalsUseCase()
        val enableGoalUseCase = appProvider.buildEnableGoalUseCase()
        val updateGoalTargetUseCase = appProvider.buildUpdateGoalTargetValueUseCase()

        // The savedStateHandle is ignored. ViewModelProvider calls this factory only when no view
        // model is stored for this activity, so the same instance survives configuration changes.
        val viewModelFactory = ViewModelFactory(this) { savedStateHandle ->
            GoalEditorActivityViewModel(
                getGoalsUseCase,
                getGoalByTypeUseCase,
                enableGoalUseCase,
                updateGoalTargetUseCase
            )
        }

        viewModel = ViewModelProvider(this, viewModelFactory)[GoalEditorActivityViewModel::class.java]

        setContentView(R.layout.activity_goals_editor)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // The key is read with a default of false, so a missing preference means ads are shown.
        if (!sharedPreferences.getBoolean("pref_no_ads_purchased", false)) {
            SyleVelAds.setupAdContainer(this, R.id.adViewContainer)

            adView = SyleVelAds.loadAdaptiveBanner(
                this,
                findViewById<FrameLayout>(R.id.adViewContainer),
                getString(R.string.admob_banner_id)
            )
        } else {
            // Hides the empty container so it takes no space when no ad is loaded.
            findViewById<View>(R.id.adViewContainer).visibility = View.GONE
        }

        val recyclerContainer = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerContainer.layoutManager = LinearLayoutManager(this)
        recyclerContainer.addItemDecoration(
            ProductsRecyclerItemDecoration(
                resources.getDimensionPixelSize(
                    R.dimen.goal_editor_card_padding
                )
            )
        )

        val recyclerAdapter = GoalEditorRecyclerAdapter(this)
        // The callbacks only forward edits to the view model. The adapter is updated later, when
        // the view model emits on updatedGoalFlow or goalsFlow.
        recyclerAdapter.onGoalActionListener = object : GoalEditorRecyclerAdapter.OnGoalActionListener {
            override fun onGoalTargetChanged(
                goal: GoalRecord,
                target: Long
            ) {
                viewModel.onGoalTargetUpdated(goal, target)
            }

            override fun onGoalEnabled(
                goal: GoalRecord,
                isEnabled: Boolean
            ) {
                viewModel.onGoalEnabled(
                    goal,
                    isEnabled
                )
            }

        }

        recyclerContainer.adapter = recyclerAdapter

        // On API 35 and later, the note text gets enough bottom padding to stay clear of the
        // system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val textView = findViewById<TextView>(R.id.textViewNote)
            textView.setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
                override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
                    WindowInsetsCompat.toWindowInsetsCompat(insets).let {
                        val systemBarsPadding = it.getInsets(WindowInsetsCompat.Type.systemBars())
                        // Keeps the larger of the current padding and the bar inset. For example,
                        // 16 px padding with a 48 px inset gives 48, and a 0 px inset leaves 16.
                        // Because it takes the maximum, repeated inset passes never add up.
                        val paddingBottom = textView.paddingBottom.coerceAtLeast(systemBarsPadding.bottom)
                        textView.setPadding(
                            textView.paddingLeft,
                            textView.paddingTop,
                            textView.paddingRight,
                            paddingBottom
                        )
                    }

                    // The insets are returned unchanged, so other views still receive them.
                    return insets
                }
            })
        }

        // Each collector runs only while the activity is resumed. It is cancelled on pause and
        // started again on resume.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.updatedGoalFlow.collect {
                    // Null emissions are skipped, and each non-null goal replaces a single item in
                    // the list.
                    if (null != it) {
                        recyclerAdapter.updateItem(it)
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.goalsFlow.collect {
                    // Each emission replaces the whole list.
                    recyclerAdapter.setData(it)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.errorFlow.collect {
                    // Each emitted wrapper is unwrapped through
                    // getContentIfNotHandledOrReturnNull, and only a non-null result opens the
                    // dialog.
                    it?.getContentIfNotHandledOrReturnNull()?.let { showErrorMessage(it) }
                }
            }
        }
    }

    override fun onDestroy() {
        // The ad is released before the superclass tears the activity down.
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The ad resumes after super.onResume, mirroring onPause, where it pauses before
        // super.onPause.
        adView?.resume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow, enabled in onCreate, simply finishes this screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    }

    fun showErrorMessage(errorMessage: AString?) {
        // A null message returns without showing a dialog.
        errorMessage ?: return

        AlertDialog.Builder(this).apply {
            setTitle(R.string.error_title)
            // The AString is resolved against this activity's context to get the text.
            setMessage(errorMessage(this@GoalEditorActivity))
            // The OK button has no listener, so it only dismisses the dialog.
            setPositiveButton(R.string.OK, null)
        }.create()
            .show()
    }
}
