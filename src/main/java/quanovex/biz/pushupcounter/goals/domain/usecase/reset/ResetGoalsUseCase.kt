package quanovex.biz.pushupcounter.goals.domain.usecase.reset

import java.text.SimpleDateFormat
import java.util.Locale

import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository

class ResetGoalsUseCase(
    private val goalsRepository: IGoalsRepository
) : IResetGoalsUseCase {

    override suspend fun execute(): Result<Boolean> {
        // Read once so all four periods compare against the same instant.
        val timestamp = System.currentTimeMillis()

        goalsRepository.getGoalByType(GoalRecord.Type.DAY)?.let {
            // Whole dates are compared, for example 20240303 against 20240403 resets, while equal
            // dates keep the goal.
            val formatter = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            val goalTimestampDay = formatter.format(it.currentValueTimestamp).toInt()
            val currentDay = formatter.format(timestamp).toInt()
            if (currentDay != goalTimestampDay) {
                goalsRepository.resetGoal(GoalRecord.Type.DAY)
            }
        }

        goalsRepository.getGoalByType(GoalRecord.Type.WEEK)?.let {
            // Week-of-year follows the default locale's calendar, so where a week starts depends
            // on the device locale; it is paired with its week-based year, so the same week
            // number in another year differs.
            val formatter = SimpleDateFormat("YYYYww", Locale.getDefault())
            val goalTimestampWeek = formatter.format(it.currentValueTimestamp).toInt()
            val currentWeek = formatter.format(timestamp).toInt()
            if (currentWeek != goalTimestampWeek) {
                goalsRepository.resetGoal(GoalRecord.Type.WEEK)
            }
        }

        goalsRepository.getGoalByType(GoalRecord.Type.MONTH)?.let {
            // Month numbers are compared together with the year.
            val formatter = SimpleDateFormat("yyyyMM", Locale.getDefault())
            val goalTimestampMonth = formatter.format(it.currentValueTimestamp).toInt()
            val currentMonth = formatter.format(timestamp).toInt()
            if (currentMonth != goalTimestampMonth) {
                goalsRepository.resetGoal(GoalRecord.Type.MONTH)
            }
        }

        goalsRepository.getGoalByType(GoalRecord.Type.YEAR)?.let {
            // A stored year one below the current year differs, so the YEAR goal resets.
            val formatter = SimpleDateFormat("yyyy", Locale.getDefault())
            val goalTimestampYear = formatter.format(it.currentValueTimestamp).toInt()
            val currentYear = formatter.format(timestamp).toInt()
            if (currentYear != goalTimestampYear) {
                goalsRepository.resetGoal(GoalRecord.Type.YEAR)
            }
        }

        // Missing goals are skipped, so the result is always success.
        return Result.success(true)
    }
}
