/*
 * Contract for fetching one goal by type; the Result may hold null.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase

import quanovex.biz.pushupcounter.db.types.GoalRecord

interface IGetGoalByTypeUseCase {
    suspend fun execute(goalType: GoalRecord.Type): Result<GoalRecord?>
}
