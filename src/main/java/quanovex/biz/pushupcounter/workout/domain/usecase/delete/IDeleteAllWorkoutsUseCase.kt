/*
 * Contract for removing all logged workouts in a single call.
 */
package quanovex.biz.pushupcounter.workout.domain.usecase.delete

interface IDeleteAllWorkoutsUseCase {
    fun execute()
}
