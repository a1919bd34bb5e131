/*
 * Holds the manual workout screen's modified flag and turns save and discard requests into
 * one-shot events for the activity to observe.
 */
package quanovex.biz.pushupcounter.workout.manual

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import quanovex.biz.vmsoftlib.viewmodel.Event

class ManualWorkoutActivityViewModel : ViewModel(), IManualWorkoutActivityViewModel {
    private val _workoutSavedLiveData = MutableLiveData<Event<Boolean>>()
    override val workoutSavedLiveData: LiveData<Event<Boolean>> = _workoutSavedLiveData
    private val _workoutDiscardedLiveData = MutableLiveData<Event<Boolean>>()
    override val workoutDiscardedLiveData: LiveData<Event<Boolean>> = _workoutDiscardedLiveData
    /**
     * Writable only through onWorkoutModified; the activity reads it to decide whether discarding
     * needs a confirmation.
     */
    override var isWorkoutModified: Boolean = false
        private set

    /**
     * postValue hands the value over to the main thread, so these methods can be called from any
     * thread.
     */
    override fun onWorkoutSaved() {
        _workoutSavedLiveData.postValue(Event(true))
    }

    override fun onWorkoutDiscarded() {
        _workoutDiscardedLiveData.postValue(Event(true))
    }

    override fun onWorkoutModified(workoutModified: Boolean) {
        isWorkoutModified = workoutModified
    }
}
