/*
 * Contract for updating goals with a push-up count, either now or for a supplied dateTime.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase

interface IUpdateGoalsCurrentValuesUseCase {
    suspend fun execute(pushUpsCount: Long): Result<Boolean>
    suspend fun executeForDateTime(pushUpsCount: Long, dateTime: Long): Result<Boolean>
}
