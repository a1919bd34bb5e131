/*
 * Contract for resetting goals whose period has passed, returning a Boolean Result.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase.reset

interface IResetGoalsUseCase {
    suspend fun execute(): Result<Boolean>
}
