/*
 * Suspending contract for setting a goal type's target, wrapped in a Result.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase.update

import quanovex.biz.pushupcounter.db.types.GoalRecord

interface IUpdateGoalTargetValueUseCase {

    suspend fun execute(goalType: GoalRecord.Type, targetValue: Long): Result<Boolean>
}
