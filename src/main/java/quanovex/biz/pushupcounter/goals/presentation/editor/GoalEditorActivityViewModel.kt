/*
 * Backs the goal editor screen: it loads all goals once on creation and reacts to a goal being
 * toggled or its target changed. Each action runs a use case on viewModelScope, then re-reads the
 * one affected goal into updatedGoalFlow. Failures post an Event on errorFlow. The mutable flows
 * stay private and are exposed read-only through the interface properties.
 */
package quanovex.biz.pushupcounter.goals.presentation.editor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.pushupcounter.goals.domain.usecase.IEnableGoalUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.IGetGoalByTypeUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.IGetGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.update.IUpdateGoalTargetValueUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.update.data.UpdateGoalTargetThrowable
import quanovex.biz.vmsoftlib.viewmodel.Event
import xyz.jalbetix.astring.AString
import xyz.jalbetix.astring.AStringFactory

class GoalEditorActivityViewModel(
    private val getGoalsUseCase: IGetGoalsUseCase,
    private val getGoalByTypeUseCase: IGetGoalByTypeUseCase,
    private val enableGoalUseCase: IEnableGoalUseCase,
    private val updateGoalTargetValueUseCase: IUpdateGoalTargetValueUseCase,
) : ViewModel(), IGoalEditorActivityViewModel {

    private var _goalsFlow: MutableStateFlow<List<GoalRecord>> = MutableStateFlow(emptyList())
    /**
     * Null until a goal is edited, and set back to null whenever re-reading the goal fails,
     * because getOrNull is used.
     */
    private var _updatedGoalFlow: MutableStateFlow<GoalRecord?> = MutableStateFlow(null)
    /**
     * Null until the first error, and each error assigns a new Event.
     */
    private var _errorFlow: MutableStateFlow<Event<AString>?> = MutableStateFlow(null)

    init {
        // Loading starts in init, so goalsFlow fills without the screen asking for it.
        viewModelScope.launch {
            loadGoals()
        }
    }

    private suspend fun loadGoals() {
        // A failed load shows the generic error, and goalsFlow keeps its empty list.
        getGoalsUseCase.execute()
            .onSuccess { _goalsFlow.value = it }
            .onFailure { _errorFlow.value = Event(AStringFactory.createFromStringResource(R.string.something_went_wrong_message)) }
    }

    override val errorFlow: StateFlow<Event<AString>?>
        get() = _errorFlow

    override val goalsFlow: StateFlow<List<GoalRecord>>
        get() = _goalsFlow

    override val updatedGoalFlow: StateFlow<GoalRecord?>
        get() = _updatedGoalFlow

    /**
     * Only goalRecord.type is used, both for the use case and for the re-read.
     */
    override fun onGoalEnabled(goalRecord: GoalRecord, isEnabled: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            val enableGoalRes = enableGoalUseCase.execute(goalRecord.type, isEnabled)
            // A success wrapping false is treated like a failure and shows the generic error; the
            // goal is reloaded either way, so the switch shows the stored state.
            if (!(enableGoalRes.isSuccess && enableGoalRes.getOrThrow())) {
                _errorFlow.value = Event(AStringFactory.createFromStringResource(R.string.something_went_wrong_message))
            }
            _updatedGoalFlow.value = getGoalByTypeUseCase.execute(goalRecord.type).getOrNull()
        }
    }

    override fun onGoalTargetUpdated(goalRecord: GoalRecord, target: Long) {
        viewModelScope.launch(Dispatchers.Main) {
            val res = updateGoalTargetValueUseCase.execute(goalRecord.type, target)
            // Only Result.success(true) counts as saved. A success(false) falls to the else branch
            // and shows the generic message, because it carries no throwable.
            if (res.isSuccess && res.getOrThrow()) {
                _updatedGoalFlow.value = getGoalByTypeUseCase.execute(goalRecord.type).getOrNull()

            } else {
                // An UpdateGoalTargetThrowable supplies its own message, such as the zero-goal
                // error for target 0. Any other throwable falls back to the generic text.
                val error = (res.exceptionOrNull() as? UpdateGoalTargetThrowable)?.errorMessage
                    ?: AStringFactory.createFromStringResource(R.string.something_went_wrong_message)
                _errorFlow.value = Event(error)
                // The goal is re-read after an error too, so a goal disabled by a zero target
                // shows up as disabled.
                _updatedGoalFlow.value = getGoalByTypeUseCase.execute(goalRecord.type).getOrNull()
            }
        }
    }
}
