/*
 * Serves as the single source of use cases and repositories for the whole process. Application
 * code must call init once, and after that getInstance returns the same provider to every caller.
 * Each build method makes a new use case from the matching factory and hands it repositories from
 * the provide methods. Those methods create each repository on first request and reuse it after
 * that, so all use cases share one instance of each repository. The database property asks
 * DbHelper for its writable database on every read.
 */
package quanovex.biz.pushupcounter.base

import android.database.sqlite.SQLiteDatabase
import quanovex.biz.pushupcounter.PushUpCounterApp
import quanovex.biz.pushupcounter.db.DbHelper
import quanovex.biz.pushupcounter.goals.application.GoalsUseCaseFactory
import quanovex.biz.pushupcounter.goals.data.repository.GoalsRepository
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
import quanovex.biz.pushupcounter.settings.SettingsRepository
import quanovex.biz.pushupcounter.stats.model.repository.IStatsRepository
import quanovex.biz.pushupcounter.stats.model.repository.StatsRepository
import quanovex.biz.pushupcounter.workout.application.WorkoutUseCaseFactory
import quanovex.biz.pushupcounter.workout.domain.usecase.delete.IDeleteAllWorkoutsUseCase
import quanovex.biz.pushupcounter.workout.domain.usecase.delete.IDeleteWorkoutUseCase

class AppProvider private constructor(private val application: PushUpCounterApp) :
    IAppProvider {
    /**
     * Lazily filled caches: each is null only until its provide method is first called, and no
     * code here resets it while this provider lives.
     */
    private var goalsRepository: IGoalsRepository? = null
    private var settingsRepository: ISettingsRepository? = null
    private var statsRepository: IStatsRepository? = null
    /**
     * Workout deletion gets both the database and the shared goals repository, so both use cases
     * built below work with the same goals repository object.
     */
    override fun buildDeleteAllWorkoutsUseCase(): IDeleteAllWorkoutsUseCase {
        return WorkoutUseCaseFactory.buildDeleteAllWorkoutsUseCase(
            database,
            provideGoalsRepository()
        )
    }

    override fun buildDeleteWorkoutUseCase(): IDeleteWorkoutUseCase {
        return WorkoutUseCaseFactory.buildDeleteWorkoutUseCase(database, provideGoalsRepository())
    }

    override fun buildEnableGoalUseCase(): IEnableGoalUseCase {
        return GoalsUseCaseFactory.buildEnableGoalsUseCase(provideGoalsRepository())
    }

    override fun buildGetActiveGoalsUseCase(): IGetActiveGoalsUseCase {
        return GoalsUseCaseFactory.buildGetActiveGoalsUseCase(provideGoalsRepository())
    }

    override fun buildGetGoalByTypeUseCase(): IGetGoalByTypeUseCase {
        return GoalsUseCaseFactory.buildGetGoalByTypeUseCase(provideGoalsRepository())
    }

    override fun buildGetGoalsUseCase(): IGetGoalsUseCase {
        return GoalsUseCaseFactory.buildGetGoalsUseCase(provideGoalsRepository())
    }

    /**
     * The only builder that needs all three repositories, so calling it first fills all three
     * caches at once.
     */
    override fun buildInitGoalsUseCase(): IInitGoalsUseCase {
        return GoalsUseCaseFactory.buildInitGoalsUseCase(
            provideStatsRepository(),
            provideGoalsRepository(),
            provideSettingsRepository()
        )
    }

    override fun buildResetGoalsUseCase(): IResetGoalsUseCase {
        return GoalsUseCaseFactory.buildResetGoalsUseCase(provideGoalsRepository())
    }

    override fun buildUpdateGoalTargetValueUseCase(): IUpdateGoalTargetValueUseCase {
        return GoalsUseCaseFactory.buildUpdateGoalTargetValueUseCase(provideGoalsRepository())
    }

    override fun buildUpdateGoalsCurrentValuesUseCase(): IUpdateGoalsCurrentValuesUseCase {
        return GoalsUseCaseFactory.buildUpdateGoalsCurrentValuesUseCase(provideGoalsRepository())
    }

    /**
     * A getter, not a stored value: each read goes back to DbHelper with the application, and
     * nothing is held in this class.
     */
    override val database: SQLiteDatabase
        get() = DbHelper.getInstance(application).writableDatabase

    override fun provideGoalsRepository(): IGoalsRepository {
        // Check, then assign: the first call builds the repository from the database as read at
        // that moment, and later calls return that same object, so the !! below cannot fail.
        if (goalsRepository == null) goalsRepository = GoalsRepository(database)
        return goalsRepository!!
    }

    override fun provideSettingsRepository(): ISettingsRepository {
        if (settingsRepository == null) settingsRepository = SettingsRepository(application)
        return settingsRepository!!
    }

    override fun provideStatsRepository(): IStatsRepository {
        // StatsRepository receives this provider itself rather than a database, and like the
        // others it is built only once.
        if (statsRepository == null) statsRepository = StatsRepository(this)
        return statsRepository!!
    }

    companion object {
        private var instance: AppProvider? = null
        @JvmStatic
        fun init(application: PushUpCounterApp) {
            // Each call replaces the singleton, so a second call drops the repositories cached by
            // the earlier instance.
            instance = AppProvider(application)
        }

        @JvmStatic
        fun getInstance(): IAppProvider {
            // Calling getInstance before init always fails with this exception rather than
            // returning null.
            if (instance == null) throw RuntimeException("First call 'init' function from onCreate() method in Application class!")
            return instance!!
        }
    }
}
