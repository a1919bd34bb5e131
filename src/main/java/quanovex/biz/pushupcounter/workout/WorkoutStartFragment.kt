/*
 * Shows the workout start screen and sends its buttons to the activity-scoped
 * MainActivityViewModel and to other activities. Start calls onStartWorkout. When the view model
 * emits a tracking-method picker event, the fragment opens TrackingMethodActivity. An OK result
 * records the selection and calls onStartWorkout again. The manual-workout button opens
 * ManualWorkoutActivity, and a toast appears if that screen reports RESULT_ADDED. The goals panel
 * is a child fragment.
 */
package quanovex.biz.pushupcounter.workout

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import quanovex.biz.pushupcounter.MainActivityViewModel
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.goals.presentation.view.GoalsViewFragment
import quanovex.biz.pushupcounter.settings.tracking.TrackingMethodActivity
import quanovex.biz.pushupcounter.workout.manual.ManualWorkoutActivity
import quanovex.biz.vmsoftlib.utils.Utils

/**
 * A simple [Fragment] subclass.
 * Use the [WorkoutStartFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WorkoutStartFragment : Fragment(R.layout.fragment_workout_start) {

    /**
     * activityViewModels gives the same instance that the host activity and its other fragments
     * use, so events emitted there reach this fragment.
     */
    private val viewModel: MainActivityViewModel by activityViewModels()

    /**
     * Both launchers are registered as property initializers, during construction, because the
     * Activity Result API must register before the fragment reaches STARTED.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Any result other than RESULT_OK, such as the user backing out, leaves the workout
            // unstarted.
            viewModel.onTrackingMethodSelected()
            viewModel.onStartWorkout()
        }
    }

    // Result code 2 is returned by the manual workout screen when a workout was added
    private val manualWorkoutActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == ManualWorkoutActivity.RESULT_ADDED) {
            Utils.displayToast(requireContext(), getString(R.string.action_workout_added), false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // on start workout
        view.findViewById<Button>(R.id.buttonStart).setOnClickListener {
            viewModel.onStartWorkout()
        }

        // Observing with viewLifecycleOwner drops this observer when the view is destroyed, so a
        // recreated view does not add a second one.
        viewModel.getOnShowTrackingMethodPickerLiveData().observe(viewLifecycleOwner) { showPicker ->
            if (showPicker.getContentIfNotHandledOrReturnNull() == true) {
                activityResultLauncher.launch(
                    TrackingMethodActivity.getIntent(
                        requireContext(),
                        true,
                        R.string.pref_tracking_method_description,
                    )
                )
            }
        }

        view.findViewById<Button>(R.id.buttonManualWorkout).setOnClickListener {
            manualWorkoutActivityResultLauncher.launch(ManualWorkoutActivity.createIntent(requireContext()))
        }

        // After recreation the child fragment manager restores GoalsViewFragment on its own, so
        // replacing only on first creation avoids swapping in a fresh instance.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.frameLayoutGoals, GoalsViewFragment.newInstance())
            }.commit()
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers use WorkoutStartFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(): WorkoutStartFragment = WorkoutStartFragment()
    }
}
