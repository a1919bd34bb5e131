/*
 * Contract for removing a single logged workout by its id.
 */
package quanovex.biz.pushupcounter.workout.domain.usecase.delete

interface IDeleteWorkoutUseCase {
    fun execute(workoutId: Long)
}
