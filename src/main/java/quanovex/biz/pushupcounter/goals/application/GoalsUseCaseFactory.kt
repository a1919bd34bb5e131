/*
 * Builds the goal use cases, each returned as its interface so callers depend only on the
 * interface types. Every builder creates a fresh instance on each call and keeps nothing. The
 * caller therefore owns each instance's lifetime and must supply the repositories, typically one
 * shared IGoalsRepository. @JvmStatic on each builder lets Java code call them as static methods
 * without going through the object's INSTANCE.
 */
package quanovex.biz.pushupcounter.goals.application

import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository
import quanovex.biz.pushupcounter.goals.domain.usecase.EnableGoalUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.GetActiveGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.GetGoalByTypeUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.GetGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.IEnableGoalUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.IGetActiveGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.IGetGoalByTypeUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.IGetGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.IUpdateGoalsCurrentValuesUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.UpdateGoalsCurrentValuesUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.init.IInitGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.init.InitGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.reset.IResetGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.reset.ResetGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.update.IUpdateGoalTargetValueUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.update.UpdateGoalTargetValueUseCase
import quanovex.biz.pushupcounter.settings.ISettingsRepository
import quanovex.biz.pushupcounter.stats.model.repository.IStatsRepository

object GoalsUseCaseFactory {

    /**
     * Returned objects are not cached; two calls give two independent use cases over the same
     * repository.
     */
    @JvmStatic
    fun buildEnableGoalsUseCase(
        goalsRepository: IGoalsRepository
    ): IEnableGoalUseCase {
        return EnableGoalUseCase(goalsRepository)
    }

    @JvmStatic
    fun buildGetActiveGoalsUseCase(
        goalsRepository: IGoalsRepository
    ): IGetActiveGoalsUseCase {
        return GetActiveGoalsUseCase(goalsRepository)
    }

    @JvmStatic
    fun buildGetGoalByTypeUseCase(
        goalsRepository: IGoalsRepository
    ): IGetGoalByTypeUseCase {
        return GetGoalByTypeUseCase(goalsRepository)
    }

    @JvmStatic
    fun buildGetGoalsUseCase(
        goalsRepository: IGoalsRepository
    ): IGetGoalsUseCase {
        return GetGoalsUseCase(goalsRepository)
    }

    /**
     * The only builder that needs more than the goals repository: initialisation also takes the
     * stats and settings repositories, so all three must exist before it is called.
     */
    @JvmStatic
    fun buildInitGoalsUseCase(
        statsRepository: IStatsRepository,
        goalsRepository: IGoalsRepository,
        settingsRepository: ISettingsRepository
    ): IInitGoalsUseCase {
        return InitGoalsUseCase(statsRepository, goalsRepository, settingsRepository)
    }

    @JvmStatic
    fun buildResetGoalsUseCase(
        goalsRepository: IGoalsRepository
    ): IResetGoalsUseCase {
        return ResetGoalsUseCase(goalsRepository)
    }

    @JvmStatic
    fun buildUpdateGoalTargetValueUseCase(
        goalsRepository: IGoalsRepository
    ): IUpdateGoalTargetValueUseCase {
        return UpdateGoalTargetValueUseCase(goalsRepository)
    }

    @JvmStatic
    fun buildUpdateGoalsCurrentValuesUseCase(
        goalsRepository: IGoalsRepository
    ): IUpdateGoalsCurrentValuesUseCase {
        return UpdateGoalsCurrentValuesUseCase(goalsRepository)
    }
}
