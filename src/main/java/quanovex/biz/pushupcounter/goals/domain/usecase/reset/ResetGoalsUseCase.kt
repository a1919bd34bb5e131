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
            // Only day-of-month numbers are compared, for example 3 against 4 resets, while equal
            // numbers keep the goal.
            val formatter = SimpleDateFormat("d", Locale.getDefault())
            val goalTimestampDay = formatter.format(it.currentValueTimestamp).toInt()
            val currentDay = formatter.format(timestamp).toInt()
            if (currentDay != goalTimestampDay) {
                goalsRepository.resetGoal(GoalRecord.Type.DAY)
            }
        }

        goalsRepository.getGoalByType(GoalRecord.Type.WEEK)?.let {
            // Week-of-year follows the default locale's calendar, so where a week starts depends
            // on the device locale.
            val formatter = SimpleDateFormat("w", Locale.getDefault())
            val goalTimestampWeek = formatter.format(it.currentValueTimestamp).toInt()
            val currentWeek = formatter.format(timestamp).toInt()
            if (currentWeek != goalTimestampWeek) {
                goalsRepository.resetGoal(GoalRecord.Type.WEEK)
            }
        }

        goalsRepository.getGoalByType(GoalRecord.Type.MONTH)?.let {
            // Month numbers 1 to 12 are compared without the year.
            val formatter = SimpleDateFormat("M", Locale.getDefault())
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
