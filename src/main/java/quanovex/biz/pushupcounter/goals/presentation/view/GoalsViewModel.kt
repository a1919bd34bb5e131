/*
 * Keeps the list of active goals for the goals screen in a StateFlow. Creation runs
 * initialization, reset and then load in one coroutine, and each onResume repeats reset and load.
 */
package quanovex.biz.pushupcounter.goals.presentation.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.pushupcounter.goals.domain.usecase.IGetActiveGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.init.IInitGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.reset.IResetGoalsUseCase

class GoalsViewModel(
    private val getActiveGoalsUseCase: IGetActiveGoalsUseCase,
    private val resetGoalsUseCase: IResetGoalsUseCase,
    private val initGoalsUseCase: IInitGoalsUseCase
) : ViewModel(), IGoalsViewModel {
    /**
     * Starts empty, so collectors see an empty list until the first load succeeds.
     */
    private val _activeGoalsFlow = MutableStateFlow<List<GoalRecord>>(listOf())

    init {
        viewModelScope.launch {
            initGoalsUseCase.execute()
            resetGoalsIfNeeded()
            loadGoals()

        }
    }

    /**
     * A failed result is ignored, so the previous list stays in place.
     */
    private suspend fun loadGoals() {
        val result = getActiveGoalsUseCase.execute()
        if (result.isSuccess) {
            _activeGoalsFlow.value = result.getOrThrow()
        }
    }

    private suspend fun resetGoalsIfNeeded() {
        resetGoalsUseCase.execute()
    }

    override val activeGoalsFlow: StateFlow<List<GoalRecord>>
        get() = _activeGoalsFlow

    /**
     * Reset runs before load so that the published list reflects whatever the reset changed.
     */
    override fun onResume() {
        viewModelScope.launch {
            resetGoalsIfNeeded()
            loadGoals()
        }
    }
}
