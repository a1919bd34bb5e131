/*
 * Builds the workout delete use cases from a SQLiteDatabase and an IGoalsRepository supplied by
 * the caller. Each builder returns a new object typed by its interface, so callers depend only on
 * that interface.
 */
package quanovex.biz.pushupcounter.workout.application

import android.database.sqlite.SQLiteDatabase
import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository
import quanovex.biz.pushupcounter.workout.domain.usecase.delete.DeleteAllWorkoutsUseCase
import quanovex.biz.pushupcounter.workout.domain.usecase.delete.DeleteWorkoutUseCase
import quanovex.biz.pushupcounter.workout.domain.usecase.delete.IDeleteAllWorkoutsUseCase
import quanovex.biz.pushupcounter.workout.domain.usecase.delete.IDeleteWorkoutUseCase

object WorkoutUseCaseFactory {

    @JvmStatic fun buildDeleteAllWorkoutsUseCase(
        sqLiteDatabase: SQLiteDatabase,
        goalsRepository: IGoalsRepository
    ): IDeleteAllWorkoutsUseCase = DeleteAllWorkoutsUseCase(
        sqLiteDatabase,
        goalsRepository
    )

    /**
     * Takes the same two dependencies, in the same order, as buildDeleteAllWorkoutsUseCase.
     */
    @JvmStatic fun buildDeleteWorkoutUseCase(
        sqLiteDatabase: SQLiteDatabase,
        goalsRepository: IGoalsRepository
    ): IDeleteWorkoutUseCase = DeleteWorkoutUseCase(
        sqLiteDatabase,
        goalsRepository
    )
}
