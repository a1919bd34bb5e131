/*
 * Runs one push-up workout session and exposes it to the screen through LiveData. onStartWorkout
 * resets the count and moves to STARTED. Push-ups then come from throttled manual taps or from
 * face frames judged by the recognizer, and onStopWorkout writes a log record and launches a goal
 * update. A coroutine on viewModelScope adds one second per tick to workoutDurationSeconds: for
 * face detection it starts on a READY state, otherwise on start and resume. State, duration and
 * count are read from SavedStateHandle at construction and written back only in
 * onSaveInstanceState.
 */
package quanovex.biz.pushupcounter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.mediapipe.tasks.vision.facedetector.FaceDetectorResult
import java.sql.Timestamp
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import quanovex.biz.pushupcounter.IMainActivityViewModel.WorkoutState
import quanovex.biz.pushupcounter.base.IAppProvider
import quanovex.biz.pushupcounter.db.LogTable
import quanovex.biz.pushupcounter.db.types.LogRecord
import quanovex.biz.pushupcounter.face.detect.FaceDetectionState
import quanovex.biz.pushupcounter.face.detect.FaceDetectorPushUpRecognizer
import quanovex.biz.pushupcounter.goals.domain.usecase.IUpdateGoalsCurrentValuesUseCase
import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod
import quanovex.biz.vmsoftlib.db.BaseTable
import quanovex.biz.vmsoftlib.viewmodel.Event

class MainActivityViewModel (
    private val appProvider: IAppProvider,
    private val updateGoalsCurrentValuesUseCase: IUpdateGoalsCurrentValuesUseCase,
    private val savedStateHandle: SavedStateHandle,
): ViewModel(), IMainActivityViewModel {

    companion object {
        private const val TIMER_TICK_DURATION_MILLIS = 1000L
        private const val PUSH_UPS_DELAY_MILLIS = 300L // 300 milliseconds delay between push-ups

    private const val SAVED_STATE_KEY_WORKOUT_STATE = "saved_state_workout_state"
    private const val SAVED_STATE_KEY_WORKOUT_DURATION = "saved_state_workout_duration"
        private const val SAVED_STATE_KEY_WORKOUT_PUSHUPS = "saved_state_workout_pushups"
    }

    private var _faceDetectionStateLiveData = MutableLiveData<Event<FaceDetectionState>>()
    private var _faceDetectionInitializationErrorLiveData = MutableLiveData<Event<Boolean>>()
    private var _workoutStateLiveData = MutableLiveData<Event<WorkoutState>>()
    private var _workoutDurationSecondsLiveData = MutableLiveData<Long>()
    private var _workoutPushUpsCountLiveData = MutableLiveData<Int>()
    private val _workoutCompleteLiveData = MutableLiveData<Event<Long>>()
    private val _onDidPushUpLiveData = MutableLiveData<Event<Boolean>>()
    private val _onShowTrackingMethodPickerLiveData = MutableLiveData<Event<Boolean>>()
    private var timerJob: Job? = null

    private val pushUpRecognizer = FaceDetectorPushUpRecognizer()
    /**
     * Restored values fall back to INIT, zero seconds and zero push-ups when nothing was saved.
     */
    private var workoutState = savedStateHandle.get<WorkoutState>(SAVED_STATE_KEY_WORKOUT_STATE) ?: WorkoutState.INIT
    private var workoutDurationSeconds = savedStateHandle.get<Long>(SAVED_STATE_KEY_WORKOUT_DURATION) ?: 0L
    private var pushUpCount = savedStateHandle.get<Int>(SAVED_STATE_KEY_WORKOUT_PUSHUPS) ?: 0
    /**
     * Starts at construction time, so a manual tap within 300 ms of creating the view model is
     * ignored.
     */
    private var lastPushUpTimeStampMillis = System.currentTimeMillis()

    private var _delegate: Int = 1

    val currentDelegate: Int
        get() = _delegate

    /**
     * Republishes the restored values; a restored STARTED workout resumes ticking from the
     * restored duration, because startTimer does not reset it.
     */
    init {
        _workoutStateLiveData.value = Event(workoutState)
        _workoutDurationSecondsLiveData.value = workoutDurationSeconds
        _workoutPushUpsCountLiveData.value = pushUpCount

        if (workoutState == WorkoutState.STARTED) {
            startTimer()
        }
    }

    fun setDelegate(delegate: Int) {
        _delegate = delegate
    }

    /**
     * Cancels any ticking job, then sets the duration back to zero and posts it.
     */
    private fun clearTimer() {
        stopTimer()
        initTimer()
    }

    private fun doPushUp() {
        // Pre-increment, so observers get the new count, e.g. 4 becomes 5. setValue requires the
        // main thread.
        _workoutPushUpsCountLiveData.value = ++pushUpCount
        _onDidPushUpLiveData.value = Event(true)
    }

    private fun initTimer() {
        workoutDurationSeconds = 0L
        // postValue lets this run off the main thread; observers see the zero on a later
        // main-thread pass.
        _workoutDurationSecondsLiveData.postValue(workoutDurationSeconds)
    }

    private fun setupTimer() {
        clearTimer()
        startTimer()
    }

    /**
     * Cancels any earlier job first, so at most one ticker runs. Counting continues from the
     * current duration, and the first increment comes after a full second, e.g. 12 becomes 13 one
     * second after the start.
     */
    private fun startTimer() {
        stopTimer()
        timerJob = viewModelScope.launch {
            if (isActive) {
                delay(TIMER_TICK_DURATION_MILLIS)
                while (true) {
                    workoutDurationSeconds += 1L
                    _workoutDurationSecondsLiveData.postValue(workoutDurationSeconds)
                    // Stops after the current tick has been posted once the job is cancelled;
                    // delay also throws on cancellation.
                    if (!isActive) {
                        break
                    }
                    delay(TIMER_TICK_DURATION_MILLIS)
                }
            }
        }
    }

    private fun stopTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    override fun getCurrentTrackingMethod(): TrackingMethod {
        return appProvider.provideSettingsRepository().trackingMethod
    }

    override fun setCurrentTrackingMethod(trackingMethod: TrackingMethod) {
        appProvider.provideSettingsRepository().trackingMethod = trackingMethod
    }

    override fun getCurrentWorkoutPushUpsCount(): Int {
        return pushUpCount
    }

    override fun getFaceDetectionInitializationErrorLiveData(): LiveData<Event<Boolean>> {
        return _faceDetectionInitializationErrorLiveData
    }

    override fun getFaceDetectionStateLiveData(): LiveData<Event<FaceDetectionState>> {
        return _faceDetectionStateLiveData
    }

    override fun getOnDidPushUpLiveData(): LiveData<Event<Boolean>> {
        return _onDidPushUpLiveData
    }

    override fun getOnShowTrackingMethodPickerLiveData(): LiveData<Event<Boolean>> {
        return _onShowTrackingMethodPickerLiveData
    }

    override fun getWorkoutCompleteLiveData(): LiveData<Event<Long>> {
        return _workoutCompleteLiveData
    }

    override fun getWorkoutDurationSecondsLiveData(): LiveData<Long> {
        return _workoutDurationSecondsLiveData
    }

    override fun getWorkoutPushUpsCountLiveData(): LiveData<Int> {
        return _workoutPushUpsCountLiveData
    }

    override fun getWorkoutStateLiveData(): LiveData<Event<WorkoutState>> {
        return _workoutStateLiveData
    }

    override fun isWorkoutInProgress(): Boolean {
        return workoutState == WorkoutState.STARTED
    }

    override fun onDoPushUp() {
        if (workoutState == WorkoutState.STARTED) {
            // Only taps at least 300 ms after the last counted one count: last at 1000 ms, a tap
            // at 1250 is dropped, one at 1300 counts. Dropped taps do not move the timestamp.
            if (System.currentTimeMillis() - lastPushUpTimeStampMillis < PUSH_UPS_DELAY_MILLIS) {
                return
            }
            doPushUp()
            lastPushUpTimeStampMillis = System.currentTimeMillis()
        }
    }

    override fun onFaceDetected(
        result: FaceDetectorResult,
        imageWidth: Int,
        imageHeight: Int
    ) {
        // Face-driven push-ups skip the 300 ms throttle; the recognizer decides, using only the
        // result and the image height.
        if (workoutState == WorkoutState.STARTED) {
            val shouldDoPushUp = pushUpRecognizer.shouldCountPushUp(result, imageHeight)
            if (shouldDoPushUp) {
                doPushUp()
            }
        }
    }

    /**
     * The error code and message are not used; only a true flag is posted.
     */
    override fun onFaceDetectionInitializationFailed(errorCode: Int, errorMessage: String?) {
        _faceDetectionInitializationErrorLiveData.postValue(Event(true))
    }

    override fun onFaceDetectionStateChanged(state: FaceDetectionState) {
        // The state is posted in every workout state, even when the timer is left alone.
        _faceDetectionStateLiveData.postValue(Event(state))

        // Outside a workout the timer stays still, as frames do not count then either.
        if (workoutState != WorkoutState.STARTED) {
            return
        }

        // The first READY of a workout, with duration still zero, resets and starts the timer; a
        // later READY restarts it from the current duration. No state here stops the timer.
        if (workoutDurationSeconds == 0L && state == FaceDetectionState.READY) {
            setupTimer()
        } else if (state == FaceDetectionState.READY) {
            startTimer()
        }
    }

    override fun onPauseWorkout() {
        // Only the timer stops; workoutState stays STARTED.
        stopTimer()
    }

    override fun onResumeWorkout() {
        // In face-detection mode the timer restarts on the next READY state instead.
        if (getCurrentTrackingMethod() != TrackingMethod.FACE_DETECTION && workoutState == WorkoutState.STARTED) {
            startTimer()
        }
    }

    override fun onSaveInstanceState() {
        savedStateHandle[SAVED_STATE_KEY_WORKOUT_STATE] = workoutState
        savedStateHandle[SAVED_STATE_KEY_WORKOUT_DURATION] = workoutDurationSeconds
        savedStateHandle[SAVED_STATE_KEY_WORKOUT_PUSHUPS] = pushUpCount
    }

    override fun onStartWorkout() {
        // Without a selected tracking method, only the picker is requested and the workout does
        // not start.
        if (!appProvider.provideSettingsRepository().isTrackingMethodSelected()) {
            _onShowTrackingMethodPickerLiveData.postValue(Event(true))
        } else {
            pushUpCount = 0
            _workoutPushUpsCountLiveData.value = pushUpCount

            // For face detection the timer waits for READY; the duration is already zero after the
            // previous stop.
            if (getCurrentTrackingMethod() != TrackingMethod.FACE_DETECTION) {
                setupTimer()
            }

            workoutState = WorkoutState.STARTED
            _workoutStateLiveData.postValue(Event(workoutState))
        }
    }

    override fun onTrackingMethodSelected() {
        appProvider.provideSettingsRepository().setTrackingMethodSelected(true)
    }

    override fun onStopWorkout() {
        workoutState = WorkoutState.STOPPED
        _workoutStateLiveData.postValue(Event(workoutState))
        stopTimer()

        // With no push-ups, nothing is logged and no completion event is sent; only the duration
        // is cleared.
        if (pushUpCount <= 0) {
            workoutDurationSeconds = 0L
            return
        }

        // The insert runs on the calling thread.
        val logTable: BaseTable<LogRecord> = LogTable(appProvider.database)
        val record = LogRecord()
        val calendar = Calendar.getInstance()

        record.dateTime = Timestamp(calendar.timeInMillis)
        record.pushUpsCount = pushUpCount
        record.durationSeconds = workoutDurationSeconds
        // Milliliters of water per second of workout
        record.hydrationMilliliters = workoutDurationSeconds * LogRecord.HYDRATION_PER_SECOND

        val recordId = logTable.insertRecord(record)
        // A positive id means the row was stored; the goal update then runs asynchronously with
        // this workout's count.
        if (recordId > 0) {
            viewModelScope.launch {
                updateGoalsCurrentValuesUseCase.execute(pushUpCount.toLong())
            }

            _workoutCompleteLiveData.postValue(Event(recordId))
        } else {
            _workoutCompleteLiveData.value = Event(-1L)
        }

        // Clearing the duration sends the next face-detection workout through setupTimer on its
        // first READY. The count is only reset by the next start.
        workoutDurationSeconds = 0L
    }
}
