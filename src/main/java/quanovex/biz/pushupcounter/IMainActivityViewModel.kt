/*
 * Defines the contract between the main screen and its view model. The screen reports user actions
 * and face-detection events through the on* methods, and observes LiveData streams for push-up
 * hits, detection errors and state, workout state, completion, count and duration. Streams wrapped
 * in Event carry one-shot signals, while count and duration carry plain current values.
 */
package quanovex.biz.pushupcounter

import androidx.lifecycle.LiveData
import com.google.mediapipe.tasks.vision.facedetector.FaceDetectorResult
import quanovex.biz.pushupcounter.face.detect.FaceDetectionState
import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod
import quanovex.biz.vmsoftlib.viewmodel.Event

interface IMainActivityViewModel {
    fun onTrackingMethodSelected()

    fun onFaceDetectionInitializationFailed(errorCode: Int, errorMessage: String?)

    fun onFaceDetected(result: FaceDetectorResult, imageWidth: Int, imageHeight: Int)

    fun onFaceDetectionStateChanged(state: FaceDetectionState)

    fun onStartWorkout()

    fun onStopWorkout()

    fun onPauseWorkout()

    fun onResumeWorkout()

    fun onDoPushUp()

    fun onSaveInstanceState()

    fun getOnDidPushUpLiveData(): LiveData<Event<Boolean>>

    fun getFaceDetectionInitializationErrorLiveData(): LiveData<Event<Boolean>>

    fun getFaceDetectionStateLiveData(): LiveData<Event<FaceDetectionState>>

    fun getWorkoutStateLiveData(): LiveData<Event<WorkoutState>>

    /**
     * In MainActivityViewModel this carries the id of the saved log record, or -1 when the insert
     * fails.
     */
    fun getWorkoutCompleteLiveData(): LiveData<Event<Long>>

    fun getWorkoutPushUpsCountLiveData(): LiveData<Int>

    fun getWorkoutDurationSecondsLiveData(): LiveData<Long>

    fun getOnShowTrackingMethodPickerLiveData(): LiveData<Event<Boolean>>

    fun isWorkoutInProgress(): Boolean

    fun getCurrentTrackingMethod(): TrackingMethod

    fun setCurrentTrackingMethod(trackingMethod: TrackingMethod)

    fun getCurrentWorkoutPushUpsCount(): Int

    /**
     * INIT until the first start, STARTED while push-ups are counted, and STOPPED after
     * onStopWorkout.
     */
    enum class WorkoutState {
        INIT, STARTED, STOPPED
    }
}
