/*
 * Shows a running workout's elapsed time and push-up count, both read from the view model shared
 * with the activity. When the current tracking method is face detection, it also hosts a face
 * detection child fragment in a frame layout. onViewCreated binds the views and observers.
 * onResume applies the current tracking method and resumes the workout, and onPause pauses it.
 * Face detection state events switch between the workout layout and a progress bar until detection
 * reports READY.
 */
package quanovex.biz.pushupcounter.workout

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import quanovex.biz.pushupcounter.MainActivityViewModel
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.face.detect.FaceDetectionFragment
import quanovex.biz.pushupcounter.face.detect.FaceDetectionState
import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod
import quanovex.biz.pushupcounter.utils.AppUtils

class WorkoutFragment : Fragment(R.layout.fragment_workout) {

    /**
     * Scoped to the activity, so this fragment reads and drives the same workout state the
     * activity holds.
     */
    private val viewModel: MainActivityViewModel by activityViewModels()

    private lateinit var layoutWorkout: View
    private lateinit var progressBar: ProgressBar
    private lateinit var textViewHint: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutWorkout = view.findViewById(R.id.layoutWorkout)
        progressBar = view.findViewById(R.id.progressBar)
        val buttonStart = view.findViewById<Button>(R.id.buttonStart)
        // Despite the button's id, a click ends the workout through onStopWorkout.
        buttonStart.setOnClickListener {
            viewModel.onStopWorkout()
        }
        val textViewDuration = view.findViewById<TextView>(R.id.textViewDuration)
        val textViewPushUpData = view.findViewById<TextView>(R.id.textViewPushUpData)
        textViewHint = view.findViewById(R.id.textViewHint)

        viewModel.getWorkoutDurationSecondsLiveData().observe(viewLifecycleOwner, Observer {
            // The double-bang throws if a null duration is ever posted, so the view model must
            // always post a value.
            textViewDuration.text = AppUtils.formatDurationHHMMSS(it!!)
        })

        viewModel.getWorkoutPushUpsCountLiveData().observe(viewLifecycleOwner, Observer {
            textViewPushUpData.text = it.toString()
        })

        viewModel.getFaceDetectionStateLiveData().observe(viewLifecycleOwner, Observer { faceDetectionStateEvent ->
            val faceDetectionState = faceDetectionStateEvent.getContentIfNotHandledOrReturnNull() ?: return@Observer
            // Visibility follows detection state only under face detection. For other methods,
            // disableFaceDetection has already shown the workout layout.
            if (viewModel.getCurrentTrackingMethod() == TrackingMethod.FACE_DETECTION) {
                if (faceDetectionState == FaceDetectionState.READY) {
                    layoutWorkout.visibility = View.VISIBLE
                    progressBar.visibility = View.INVISIBLE
                }
                else {
                    layoutWorkout.visibility = View.INVISIBLE
                    progressBar.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Setup runs on every resume, so a tracking method changed while paused takes effect here.
        // It stops early if the fragment has no view.
        val frameLayoutFaceDetection = view?.findViewById<FrameLayout>(R.id.frameLayoutFaceDetection) ?: return
        setupTrackingMethod(viewModel.getCurrentTrackingMethod(), frameLayoutFaceDetection)
        // Tracking is set up before the workout resumes, so the view model resumes with the
        // display already matching the method.
        viewModel.onResumeWorkout()
    }

    override fun onPause() {
        super.onPause()

        // Pausing with the fragment keeps the workout from running while it is off screen.
        viewModel.onPauseWorkout()
    }

    private fun setupTrackingMethod(trackingMethod: TrackingMethod, frameLayoutFaceDetection: FrameLayout) {
        if (trackingMethod != TrackingMethod.FACE_DETECTION) {
            disableFaceDetection(frameLayoutFaceDetection)
        } else {
            enableFaceDetection(frameLayoutFaceDetection)
        }

        // Each tracking method carries its own string resource for the on-screen hint.
        textViewHint.setText(trackingMethod.onScreenDescriptionResId)
    }

    private fun disableFaceDetection(frameLayoutFaceDetection: FrameLayout) {
        // This pops the back stack entry added in setupFaceDetectionFragment, removing the face
        // detection fragment. With an empty stack it does nothing.
        childFragmentManager.popBackStackImmediate()
        frameLayoutFaceDetection.visibility = View.GONE

        progressBar.visibility = View.INVISIBLE
        layoutWorkout.visibility = View.VISIBLE
    }

    private fun enableFaceDetection(frameLayoutFaceDetection: FrameLayout) {
        // The tag check stops a second face detection fragment from being added on each resume.
        if (childFragmentManager.findFragmentByTag("FaceDetectionFragment") == null) {
            frameLayoutFaceDetection.visibility = View.VISIBLE
            setupFaceDetectionFragment()
        }
    }

    private fun setupFaceDetectionFragment() {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frameLayoutFaceDetection, FaceDetectionFragment.newInstance(), "FaceDetectionFragment")
        // The back stack entry exists so that disableFaceDetection can remove this fragment by
        // popping it.
        fragmentTransaction.addToBackStack("FaceDetectionFragment") // cam back to proper display after popBackStack
        fragmentTransaction.commit()
    }

    companion object {
        /**
         * This is the class name as a constant, for use as a tag.
         */
        const val TAG = "WorkoutFragment"

        @JvmStatic
        fun newInstance() =
            WorkoutFragment()
    }
}
