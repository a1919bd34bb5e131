/*
 * Clears every workout log record and, only when the table reports a successful delete, resets the
 * day, week, month and year goals so their progress matches an empty log.
 */
package quanovex.biz.pushupcounter.workout.domain.usecase.delete

import android.database.sqlite.SQLiteDatabase
import quanovex.biz.pushupcounter.db.LogTable
import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository

class DeleteAllWorkoutsUseCase(
    private val sqLiteDatabase: SQLiteDatabase,
    private val goalsRepository: IGoalsRepository
) : IDeleteAllWorkoutsUseCase {

    override fun execute() {
        val deleteSuccessful = LogTable(sqLiteDatabase).deleteAllRecords()
        // If the delete fails, the goals are left as they were.
        if (deleteSuccessful) {
            goalsRepository.apply {
                resetGoal(GoalRecord.Type.DAY)
                resetGoal(GoalRecord.Type.WEEK)
                resetGoal(GoalRecord.Type.MONTH)
                resetGoal(GoalRecord.Type.YEAR)
            }
        }
    }
}
