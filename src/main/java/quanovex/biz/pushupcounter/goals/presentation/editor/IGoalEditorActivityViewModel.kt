/*
 * Defines what the goal editor screen reads from its view model (the goal list, a single updated
 * goal and an optional error event) and the two handlers fed by the editor adapter's callbacks.
 */
package quanovex.biz.pushupcounter.goals.presentation.editor

import kotlinx.coroutines.flow.StateFlow
import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.vmsoftlib.viewmodel.Event
import xyz.jalbetix.astring.AString

interface IGoalEditorActivityViewModel {

    val goalsFlow: StateFlow<List<GoalRecord>>
    val updatedGoalFlow: StateFlow<GoalRecord?>
    val errorFlow: StateFlow<Event<AString>?>

    fun onGoalEnabled(goalRecord: GoalRecord, isEnabled: Boolean)
    fun onGoalTargetUpdated(goalRecord: GoalRecord, target: Long)
}
