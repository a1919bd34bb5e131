/*
 * Contract for the manual workout form: it exposes the entered date, start time, duration and
 * push-up count, takes picker and text input through the on-methods, and reports save-button
 * state, errors and save results through LiveData for the view to observe.
 */
package quanovex.biz.pushupcounter.workout.manual

import androidx.lifecycle.LiveData
import quanovex.biz.pushupcounter.workout.model.data.WorkoutDuration
import quanovex.biz.vmsoftlib.viewmodel.Event

interface IManualWorkoutViewModel {
    /* this is the UTC timestamp */
    val selectedDateUtc: Long

    /* Hour of the day */
    val startTimeHour: Int

    /* Minute of the hour starting from 0 to 59 */
    val startTimeMinute: Int
    val duration: WorkoutDuration
    /**
     * Held as text, matching what onPushUpsCountTextChanged receives.
     */
    fun getPushUpsCount(): String

    fun onSaveInstanceState()

    val selectedDateLiveData: LiveData<Long>
    val selectedTimeLiveData: LiveData<Long>
    val selectedDurationLiveData: LiveData<Long>
    val saveButtonEnabledLiveData: LiveData<Boolean>
    val errorLiveData: LiveData<Event<Int>>
    val workoutSavedLiveData: LiveData<Event<Long>>

    fun hasBeenModified(): Boolean

    fun onSaveButtonClick()

    fun onPushUpsCountTextChanged(pushUpsCountText: String?)

    fun onDateSet(dateMillis: Long)

    fun onTimeSet(hour: Int, minute: Int)

    fun onDurationSet(hour: Int, minute: Int, second: Int)
}
