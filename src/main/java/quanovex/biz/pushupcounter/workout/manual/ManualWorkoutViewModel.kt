/*
 * Backs a screen for entering a new push-up log entry by hand, or editing an existing one. The
 * start date and start time are kept as two separate millisecond values, each seeded first from
 * the SavedStateHandle, then from the record being edited, then from the moment of launch. Each
 * picker callback changes one value, republishes it through LiveData and recomputes whether saving
 * is allowed. onSaveButtonClick merges the date's calendar day with the time's clock fields and
 * writes a LogRecord through LogTable, updating when a record was passed in and inserting
 * otherwise, then refreshes goal progress in viewModelScope. onSaveInstanceState copies every
 * field into the handle so that init can restore them.
 */
package quanovex.biz.pushupcounter.workout.manual

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.sql.Timestamp
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.launch
import quanovex.biz.pushupcounter.base.IAppProvider
import quanovex.biz.pushupcounter.db.LogTable
import quanovex.biz.pushupcounter.db.types.LogRecord
import quanovex.biz.pushupcounter.goals.domain.usecase.IUpdateGoalsCurrentValuesUseCase
import quanovex.biz.pushupcounter.utils.AppUtils
import quanovex.biz.pushupcounter.workout.model.data.WorkoutDuration
import quanovex.biz.vmsoftlib.db.BaseTable
import quanovex.biz.vmsoftlib.viewmodel.Event

/**
 * A null workoutRecord means a new entry; a non-null one is edited in place and is also the
 * baseline for hasBeenModified.
 */
class ManualWorkoutViewModel(
    private val appProvider: IAppProvider,
    private val updateGoalsCurrentValuesUseCase: IUpdateGoalsCurrentValuesUseCase,
    private val workoutRecord: LogRecord?,
    private val savedStateHandle: SavedStateHandle
) : ViewModel(), IManualWorkoutViewModel {
    /**
     * Baselines for hasBeenModified on a new entry; they are restored from saved state so that a
     * recreated instance still compares against the original launch moment.
     */
    private val launchDateMillis: Long
    private val launchTimeMillis: Long

    private val _saveButtonEnabledLiveData = MutableLiveData<Boolean>()
    private val _workoutSavedLiveData = MutableLiveData<Event<Long>>()
    private val _errorLiveData = MutableLiveData<Event<Int>>()
    private val _selectedDateLiveData = MutableLiveData<Long>()
    private val _selectedTimeLiveData = MutableLiveData<Long>()
    private val _selectedDurationLiveData = MutableLiveData<Long>()

    /**
     * workoutStartDateMillis holds a local midnight; workoutStartTimeMillis holds a full
     * timestamp, but only its clock fields are used when saving.
     */
    private var workoutStartDateMillis: Long
    private var workoutStartTimeMillis: Long
    private var workoutDurationSeconds: Long
    private var pushUpsCount: Long

    init {
        // Each value takes the saved-state entry first and the launch default second; launchDate
        // and launchTime are getters with no backing field, so they work even though they are
        // declared below init.
        launchDateMillis = savedStateHandle[KEY_LAUNCH_DATE] ?: launchDate
        launchTimeMillis = savedStateHandle[KEY_LAUNCH_TIME] ?: launchTime

        // When editing, date and time are both seeded from the same stored timestamp.
        workoutStartDateMillis = savedStateHandle[KEY_WORKOUT_START_DATE] ?: workoutRecord?.dateTime?.time ?: launchDateMillis
        workoutStartTimeMillis = savedStateHandle[KEY_WORKOUT_START_TIME] ?: workoutRecord?.dateTime?.time ?: launchTimeMillis
        workoutDurationSeconds = savedStateHandle[KEY_WORKOUT_DURATION_SECONDS] ?: workoutRecord?.durationSeconds ?: 0L
        pushUpsCount = savedStateHandle[KEY_WORKOUT_PUSH_UPS_COUNT] ?: workoutRecord?.pushUpsCount?.toLong() ?: 0L

        _selectedDateLiveData.value = workoutStartDateMillis
        _selectedTimeLiveData.value = workoutStartTimeMillis
        _selectedDurationLiveData.value = workoutDurationSeconds
        // The save button stays disabled until a change has been made, unless a restored state
        // says otherwise.
        _saveButtonEnabledLiveData.value = savedStateHandle[KEY_SAVE_BUTTON_ENABLED] ?: false
    }

    /**
     * Local midnight of today, e.g. 14:37:22 on 5 March gives 5 March 00:00:00.000 in the device
     * time zone.
     */
    private val launchDate: Long
        get() {
            val now = Calendar.getInstance()
            now[Calendar.HOUR_OF_DAY] = 0
            now[Calendar.MINUTE] = 0
            now[Calendar.SECOND] = 0
            now[Calendar.MILLISECOND] = 0
            return now.timeInMillis
        }

    /**
     * Current time truncated to the minute, e.g. 14:37:22.481 gives 14:37:00.000, matching
     * onTimeSet, which also zeroes seconds.
     */
    private val launchTime: Long
        get() {
            val now = Calendar.getInstance()
            now[Calendar.SECOND] = 0
            now[Calendar.MILLISECOND] = 0
            return now.timeInMillis
        }

    /**
     * Uses postValue, so the new state is delivered later on the main thread rather than
     * immediately.
     */
    private fun setSaveButtonEnabled() {
        _saveButtonEnabledLiveData.postValue(hasBeenModified())
    }

    override val duration: WorkoutDuration get() = AppUtils.getHHMMSSFromDurationSeconds(workoutDurationSeconds)

    override val errorLiveData: LiveData<Event<Int>> get() = _errorLiveData

    /**
     * A zero count is returned as an empty string so that the input field shows blank rather than
     * "0".
     */
    override fun getPushUpsCount(): String = if (pushUpsCount > 0L) pushUpsCount.toString() else ""

    override val saveButtonEnabledLiveData: LiveData<Boolean> get() = _saveButtonEnabledLiveData

    override val selectedDateLiveData: LiveData<Long> get() = _selectedDateLiveData

    /**
     * Re-expresses the local calendar day as UTC midnight of the same year, month and day. For
     * example, local midnight on 5 March at UTC+2 is 4 March 22:00 UTC, but this returns 5 March
     * 00:00 UTC. onDateSet performs the reverse conversion.
     */
    override val selectedDateUtc: Long
        get() {
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = workoutStartDateMillis
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH]
            val day = calendar[Calendar.DAY_OF_MONTH]
            val dateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            dateCalendar[Calendar.YEAR] = year
            dateCalendar[Calendar.MONTH] = month
            dateCalendar[Calendar.DAY_OF_MONTH] = day
            dateCalendar[Calendar.HOUR_OF_DAY] = 0
            dateCalendar[Calendar.MINUTE] = 0
            dateCalendar[Calendar.SECOND] = 0
            dateCalendar[Calendar.MILLISECOND] = 0
            return dateCalendar.timeInMillis
        }

    override val selectedDurationLiveData: LiveData<Long> get() = _selectedDurationLiveData

    override val selectedTimeLiveData: LiveData<Long> get() = _selectedTimeLiveData

    /**
     * Hour and minute are read in the device time zone, the same zone onTimeSet writes in.
     */
    override val startTimeHour: Int
        get() {
            val startTime = Calendar.getInstance()
            startTime.timeInMillis = workoutStartTimeMillis
            return startTime[Calendar.HOUR_OF_DAY]
        }

    override val startTimeMinute: Int
        get() {
            val startTime = Calendar.getInstance()
            startTime.timeInMillis = workoutStartTimeMillis
            return startTime[Calendar.MINUTE]
        }

    override val workoutSavedLiveData: LiveData<Event<Long>> get() = _workoutSavedLiveData

    /**
     * For a new entry, any change from the launch baselines, or any non-zero duration or count,
     * counts as modified. For an edit, the current values are compared against the stored record's
     * fields.
     */
    override fun hasBeenModified(): Boolean {
        return if (workoutRecord === null) {
            workoutStartDateMillis != launchDateMillis
                    || workoutStartTimeMillis != launchTimeMillis
                    || workoutDurationSeconds > 0L
                    || pushUpsCount > 0L
        } else {
            workoutRecord.pushUpsCount != pushUpsCount.toInt()
                    || workoutRecord.durationSeconds != workoutDurationSeconds
                    || workoutRecord.dateTime.time != workoutStartDateMillis
                    || workoutRecord.dateTime.time != workoutStartTimeMillis
        }
    }

    /**
     * Reads year, month and day from the picker value in UTC, then rebuilds them as local
     * midnight, so the chosen day does not shift with the device offset.
     */
    override fun onDateSet(dateMillis: Long) {
        val calendarUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendarUtc.timeInMillis = dateMillis
        val year = calendarUtc[Calendar.YEAR]
        val month = calendarUtc[Calendar.MONTH]
        val day = calendarUtc[Calendar.DAY_OF_MONTH]
        val calendarDeviceTZ = Calendar.getInstance()
        calendarDeviceTZ[Calendar.YEAR] = year
        calendarDeviceTZ[Calendar.MONTH] = month
        calendarDeviceTZ[Calendar.DAY_OF_MONTH] = day
        calendarDeviceTZ[Calendar.HOUR_OF_DAY] = 0
        calendarDeviceTZ[Calendar.MINUTE] = 0
        calendarDeviceTZ[Calendar.SECOND] = 0
        calendarDeviceTZ[Calendar.MILLISECOND] = 0
        workoutStartDateMillis = calendarDeviceTZ.timeInMillis
        _selectedDateLiveData.value = workoutStartDateMillis
        setSaveButtonEnabled()
    }

    /**
     * Stores the total in seconds; e.g. 1 h 2 min 3 s gives 3723, assuming hmsToSeconds sums the
     * parts.
     */
    override fun onDurationSet(hour: Int, minute: Int, second: Int) {
        workoutDurationSeconds = AppUtils.hmsToSeconds(hour, minute, second)
        _selectedDurationLiveData.value = workoutDurationSeconds
        setSaveButtonEnabled()
    }

    /**
     * Null text gives 0, and text that does not parse as a Long (e.g. "" or "12a") also falls back
     * to 0, which save then rejects.
     */
    override fun onPushUpsCountTextChanged(pushUpsCountText: String?) {
        try {
            pushUpsCount = pushUpsCountText?.toLong() ?: 0L
            setSaveButtonEnabled()
        } catch (e: NumberFormatException) {
            pushUpsCount = 0L
            setSaveButtonEnabled()
        }
    }

    override fun onSaveButtonClick() {
        // A count of zero or less writes nothing and reports ERROR_NO_PUSH_UPS.
        if (pushUpsCount <= 0L) {
            _errorLiveData.value = Event(ERROR_NO_PUSH_UPS)
            return
        }
        // Takes the day from the date value and the clock fields from the time value. For example,
        // date 5 March 00:00 with time 4 March 14:37 gives 5 March 14:37.
        val datePart: Calendar = Calendar.getInstance()
        datePart.timeInMillis = workoutStartDateMillis
        val timePart = Calendar.getInstance()
        timePart.timeInMillis = workoutStartTimeMillis
        val dateTime = Calendar.getInstance()
        dateTime.timeInMillis = datePart.timeInMillis

        dateTime[Calendar.HOUR_OF_DAY] = timePart[Calendar.HOUR_OF_DAY]
        dateTime[Calendar.MINUTE] = timePart[Calendar.MINUTE]
        dateTime[Calendar.SECOND] = timePart[Calendar.SECOND]
        dateTime[Calendar.MILLISECOND] = timePart[Calendar.MILLISECOND]

        // A fresh table wrapper is built on every save, over the app database.
        val table: BaseTable<LogRecord> = LogTable(appProvider.database)
        if (workoutRecord != null) {
            // The stored count and date are kept, so the goals can take the old count off before
            // the new one is added.
            val previousPushUpsCount = workoutRecord.pushUpsCount.toLong()
            val previousDateTimeMillis = workoutRecord.dateTime.time
            workoutRecord.dateTime = Timestamp(dateTime.timeInMillis)
            // With no duration entered, two seconds per push-up is assumed: 30 push-ups give 60
            // seconds, and hydration becomes 60 × 0.108333334 ≈ 6.5.
            workoutRecord.durationSeconds = if (workoutDurationSeconds > 0L) workoutDurationSeconds else pushUpsCount * 2
            workoutRecord.hydrationMilliliters = workoutRecord.durationSeconds * LogRecord.HYDRATION_PER_SECOND
            workoutRecord.pushUpsCount = pushUpsCount.toInt()
            // A positive updateRecord result counts as success. The goal update is launched
            // asynchronously, and the saved event is emitted without waiting for it.
            if (table.updateRecord(workoutRecord) > 0) {
                viewModelScope.launch {
                    updateGoalsCurrentValuesUseCase.executeForDateTime(-previousPushUpsCount, previousDateTimeMillis)
                    updateGoalsCurrentValuesUseCase.executeForDateTime(pushUpsCount, datePart.timeInMillis)
                }
                // Reports the edited record's own id.
                _workoutSavedLiveData.value = Event(workoutRecord.id.toLong())
            } else {
                _errorLiveData.value = Event(ERROR_DB)
            }
        } else {
            // A new record is filled the same way as an edit, with the same duration fallback and
            // hydration factor.
            val logRecord = LogRecord()
            logRecord.dateTime = Timestamp(dateTime.timeInMillis)
            logRecord.durationSeconds = if (workoutDurationSeconds > 0L) workoutDurationSeconds else pushUpsCount * 2
            logRecord.hydrationMilliliters = logRecord.durationSeconds * LogRecord.HYDRATION_PER_SECOND
            logRecord.pushUpsCount = pushUpsCount.toInt()

            // The positive insert result doubles as the success flag and as the id emitted in the
            // saved event.
            val insertedRecordId = table.insertRecord(logRecord)
            if (insertedRecordId > 0) {
                viewModelScope.launch {
                    updateGoalsCurrentValuesUseCase.executeForDateTime(pushUpsCount, datePart.timeInMillis)
                }
                _workoutSavedLiveData.value = Event(insertedRecordId)
            } else {
                _errorLiveData.value = Event(ERROR_DB)
            }
        }
    }

    /**
     * Must be called before the state is lost; init only restores what was written here.
     */
    override fun onSaveInstanceState() {
        savedStateHandle[KEY_LAUNCH_DATE] = launchDateMillis
        savedStateHandle[KEY_LAUNCH_TIME] = launchTimeMillis

        savedStateHandle[KEY_WORKOUT_START_DATE] = workoutStartDateMillis
        savedStateHandle[KEY_WORKOUT_START_TIME] = workoutStartTimeMillis
        savedStateHandle[KEY_WORKOUT_DURATION_SECONDS] = workoutDurationSeconds
        savedStateHandle[KEY_WORKOUT_PUSH_UPS_COUNT] = pushUpsCount

        savedStateHandle[KEY_SAVE_BUTTON_ENABLED] = _saveButtonEnabledLiveData.value
    }

    /**
     * Keeps the date portion of the existing time value and replaces only the hour and minute,
     * zeroing seconds and milliseconds.
     */
    override fun onTimeSet(hour: Int, minute: Int) {
        val time = Calendar.getInstance()
        time.timeInMillis = workoutStartTimeMillis
        time[Calendar.HOUR_OF_DAY] = hour
        time[Calendar.MINUTE] = minute
        time[Calendar.SECOND] = 0
        time[Calendar.MILLISECOND] = 0
        workoutStartTimeMillis = time.timeInMillis
        _selectedTimeLiveData.value = workoutStartTimeMillis
        setSaveButtonEnabled()
    }

    companion object {
        /**
         * Negative codes delivered through errorLiveData, one per failure: a database write that
         * returned no positive result, or a missing push-up count.
         */
        const val ERROR_DB: Int = -1
        const val ERROR_NO_PUSH_UPS: Int = -2

        /**
         * SavedStateHandle keys; init reads the same keys that onSaveInstanceState writes, so they
         * must stay in step.
         */
        private const val KEY_LAUNCH_DATE = "saved_state_launch_date"
        private const val KEY_LAUNCH_TIME = "saved_state_launch_time"
        private const val KEY_WORKOUT_START_DATE = "saved_state_workout_start_date"
        private const val KEY_WORKOUT_START_TIME = "saved_state_workout_start_time"
        private const val KEY_WORKOUT_DURATION_SECONDS = "saved_state_workout_duration_seconds"
        private const val KEY_WORKOUT_PUSH_UPS_COUNT = "saved_state_workout_push_ups_count"
        private const val KEY_SAVE_BUTTON_ENABLED = "saved_state_save_button_enabled"
    }
}
