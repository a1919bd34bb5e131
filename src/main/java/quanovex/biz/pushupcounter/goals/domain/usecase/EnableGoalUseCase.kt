/*
 * Forwards a goal type and its on/off flag to the goals repository and wraps the repository's
 * Boolean reply in a successful Result.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase

import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository

class EnableGoalUseCase(private val goalsRepository: IGoalsRepository) : IEnableGoalUseCase {
    override suspend fun execute(goalType: GoalRecord.Type, isEnabled: Boolean): Result<Boolean> =
        Result.success(goalsRepository.enableGoal(goalType, isEnabled))
}
