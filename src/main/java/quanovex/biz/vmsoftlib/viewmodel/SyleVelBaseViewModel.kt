/*
 * Base ViewModel exposing loading state and errors as read-only LiveData, while subclasses post
 * values through the protected mutable backing fields.
 */
package quanovex.biz.vmsoftlib.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import quanovex.biz.vmsoftlib.core.message.ErrorMessage
import quanovex.biz.vmsoftlib.core.message.LoadingState

/**
 * ViewModel enabled with commonly use live data
 */
abstract class SyleVelBaseViewModel : ViewModel() {

    protected var _showProgressLiveData: MutableLiveData<LoadingState> = MutableLiveData()
    val showProgressLiveData: LiveData<LoadingState>
        get() = _showProgressLiveData

    /**
     * Each error is wrapped in Event so it is consumed once, not shown again when an observer
     * re-subscribes and receives the last value.
     */
    protected var _errorLiveData: MutableLiveData<Event<ErrorMessage>> = MutableLiveData()
    val errorLiveData: LiveData<Event<ErrorMessage>>
        get() = _errorLiveData
}
