/*
 * Checks a settings flag first, and if it is unset, sums this year's push-ups from the stats
 * repository, stores that total as the YEAR goal's initial value, and only then sets the flag so
 * later calls return early.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase.init

import quanovex.biz.pushupcounter.base.DateRangeFilter
import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository
import quanovex.biz.pushupcounter.settings.ISettingsRepository
import quanovex.biz.pushupcounter.stats.model.repository.IStatsRepository

/**
 *  Seeds the YEAR goal once with the push-ups already logged this year
 */
class InitGoalsUseCase(
    private val statsRepository: IStatsRepository,
    private val goalsRepository: IGoalsRepository,
    private val settingsRepository: ISettingsRepository
) : IInitGoalsUseCase {

    override fun execute() {
        val isGoalsInitialized = settingsRepository.areGoalsInitialized()

        if (isGoalsInitialized) {
            return
        }

        // The range is the year that contains the current time.
        val dateRange = DateRangeFilter.year(System.currentTimeMillis())
        val currentPushUpsCountSum = statsRepository.getTotalsForDateRange(dateRange)

        // If the stats lookup gives null, nothing is stored and the flag stays unset, so a later
        // execute call tries again.
        if (currentPushUpsCountSum != null) {
            val initialYearValue = currentPushUpsCountSum.mTotalPushUpsCount
            goalsRepository.setInitialGoalValue(GoalRecord.Type.YEAR, initialYearValue)
            settingsRepository.setGoalsInitialized(true)
        }
    }
}
