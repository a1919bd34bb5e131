/*
 * Declares what callers get from the app-wide provider: new use cases for deleting workouts and
 * handling goals, and the goals, settings and stats repositories those use cases are built on. It
 * extends IDbProvider and restates its database property as a SQLiteDatabase.
 * AppProvider.getInstance returns this type, so callers depend on the interface rather than on the
 * concrete class.
 */
package quanovex.biz.pushupcounter.base

import android.database.sqlite.SQLiteDatabase
import quanovex.biz.pushupcounter.core.db.IDbProvider
import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository
import quanovex.biz.pushupcounter.goals.domain.usecase.IEnableGoalUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.IGetActiveGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.IGetGoalByTypeUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.IGetGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.IUpdateGoalsCurrentValuesUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.init.IInitGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.reset.IResetGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.update.IUpdateGoalTargetValueUseCase
import quanovex.biz.pushupcounter.settings.ISettingsRepository
import quanovex.biz.pushupcounter.stats.model.repository.IStatsRepository
import quanovex.biz.pushupcounter.workout.domain.usecase.delete.IDeleteAllWorkoutsUseCase
import quanovex.biz.pushupcounter.workout.domain.usecase.delete.IDeleteWorkoutUseCase

interface IAppProvider : IDbProvider {
    fun buildDeleteAllWorkoutsUseCase(): IDeleteAllWorkoutsUseCase
    fun buildDeleteWorkoutUseCase(): IDeleteWorkoutUseCase
    fun buildEnableGoalUseCase(): IEnableGoalUseCase
    fun buildGetActiveGoalsUseCase(): IGetActiveGoalsUseCase
    fun buildGetGoalByTypeUseCase(): IGetGoalByTypeUseCase
    fun buildGetGoalsUseCase(): IGetGoalsUseCase
    fun buildInitGoalsUseCase(): IInitGoalsUseCase
    fun buildResetGoalsUseCase(): IResetGoalsUseCase
    fun buildUpdateGoalTargetValueUseCase(): IUpdateGoalTargetValueUseCase
    fun buildUpdateGoalsCurrentValuesUseCase(): IUpdateGoalsCurrentValuesUseCase
    override val database: SQLiteDatabase
    /**
     * In AppProvider each provide method returns one cached instance, while each build method
     * above builds a new use case around those instances.
     */
    fun provideGoalsRepository(): IGoalsRepository
    fun provideSettingsRepository(): ISettingsRepository
    fun provideStatsRepository(): IStatsRepository
}
