/*
 * Looks up one goal by type through the goals repository; a null lookup comes back as a successful
 * Result holding null.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase

import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository

class GetGoalByTypeUseCase(private val goalsRepository: IGoalsRepository) : IGetGoalByTypeUseCase {
    override suspend fun execute(goalType: GoalRecord.Type): Result<GoalRecord?> =
        Result.success(goalsRepository.getGoalByType(goalType))
}
