/*
 * Contract for switching one goal type on or off, reporting a Boolean outcome.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase

import quanovex.biz.pushupcounter.db.types.GoalRecord

interface IEnableGoalUseCase {
    suspend fun execute(goalType: GoalRecord.Type, isEnabled: Boolean): Result<Boolean>
}
