/*
 * Checks a new goal target and writes it through the goals repository. A non-positive target
 * disables the goal instead and always ends in a failure. The failure's message depends on whether
 * disabling worked, and the stored target is left as it was.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase.update

import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository
import quanovex.biz.pushupcounter.goals.domain.usecase.update.data.UpdateGoalTargetThrowable
import xyz.jalbetix.astring.AStringFactory

class UpdateGoalTargetValueUseCase(
    private val goalsRepository: IGoalsRepository,
) : IUpdateGoalTargetValueUseCase {

    override suspend fun execute(
        goalType: GoalRecord.Type,
        targetValue: Long,
    ): Result<Boolean> {
        // A non-positive target disables the goal and is reported as an error
        if (targetValue <= 0) {
            return if (goalsRepository.enableGoal(goalType, false)) {
                Result.failure(
                    UpdateGoalTargetThrowable(
                        AStringFactory.createFromStringResource(R.string.error_zero_goal),
                    ),
                )
            } else {
                // Disabling failed, so the zero-goal message gives way to the generic one.
                val errorMsg = AStringFactory.createFromStringResource(
                    R.string.something_went_wrong_message,
                )
                Result.failure(UpdateGoalTargetThrowable(errorMsg))
            }
        }
        // The repository's Boolean is passed through unchanged, so a false write still arrives as
        // Result.success(false). For example, target 50 reaches here, but target 0 never does.
        return Result.success(goalsRepository.updateGoalTarget(goalType, targetValue))
    }
}
