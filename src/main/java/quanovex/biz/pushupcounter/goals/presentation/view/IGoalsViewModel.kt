/*
 * Contract for the goals screen: an observable active-goals list and a resume hook.
 */
package quanovex.biz.pushupcounter.goals.presentation.view

import kotlinx.coroutines.flow.StateFlow
import quanovex.biz.pushupcounter.db.types.GoalRecord

interface IGoalsViewModel {
    val activeGoalsFlow: StateFlow<List<GoalRecord>>

    fun onResume()

}
