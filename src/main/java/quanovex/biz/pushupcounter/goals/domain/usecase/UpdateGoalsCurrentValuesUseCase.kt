/*
 * Forwards push-up counts to the goals repository and wraps each Boolean reply in a successful
 * Result.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase

import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository

class UpdateGoalsCurrentValuesUseCase(
    private val goalsRepository: IGoalsRepository
) : IUpdateGoalsCurrentValuesUseCase {

    override suspend fun execute(pushUpsCount: Long): Result<Boolean> =
        Result.success(goalsRepository.updateGoals(pushUpsCount))

    /**
     * Works like execute, but hands the caller's dateTime to the repository so goals are updated
     * for that moment.
     */
    override suspend fun executeForDateTime(pushUpsCount: Long, dateTime: Long): Result<Boolean> =
        Result.success(goalsRepository.updateGoalsForDateTime(pushUpsCount, dateTime))
}
