/*
 * Returns the list from the repository's getAllGoals inside a successful Result; exceptions thrown
 * there are not caught.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase

import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository

class GetGoalsUseCase(private val goalsRepository: IGoalsRepository) : IGetGoalsUseCase {
    override suspend fun execute(): Result<List<GoalRecord>> =
        Result.success(goalsRepository.getAllGoals())
}
