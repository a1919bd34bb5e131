/*
 * Fetches the repository's active goals and wraps them in a successful Result; repository
 * exceptions propagate rather than becoming failures.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase

import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository

class GetActiveGoalsUseCase(private val goalsRepository: IGoalsRepository) : IGetActiveGoalsUseCase {
    override suspend fun execute(): Result<List<GoalRecord>> =
        Result.success(goalsRepository.getActiveGoals())
}
