/*
 * Activity-level state for the manual workout screen: a modified flag plus one-shot saved and
 * discarded events that the activity observes.
 */
package quanovex.biz.pushupcounter.workout.manual

import androidx.lifecycle.LiveData
import quanovex.biz.vmsoftlib.viewmodel.Event

interface IManualWorkoutActivityViewModel {
    val isWorkoutModified: Boolean

    fun onWorkoutSaved()

    fun onWorkoutDiscarded()

    fun onWorkoutModified(workoutModified: Boolean)

    val workoutSavedLiveData: LiveData<Event<Boolean>>
    val workoutDiscardedLiveData: LiveData<Event<Boolean>>
}
