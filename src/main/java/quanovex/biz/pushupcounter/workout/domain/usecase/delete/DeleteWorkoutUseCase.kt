/*
 * Deletes one workout by id and, when that succeeds, takes its push-up count back off the goals,
 * but only if the workout falls in the current calendar year.
 */
package quanovex.biz.pushupcounter.workout.domain.usecase.delete

import android.database.sqlite.SQLiteDatabase
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale
import quanovex.biz.pushupcounter.db.LogTable
import quanovex.biz.pushupcounter.db.types.LogRecord
import quanovex.biz.pushupcounter.goals.data.repository.IGoalsRepository
import quanovex.biz.vmsoftlib.db.BaseTable

class DeleteWorkoutUseCase(
    private val sqLiteDatabase: SQLiteDatabase,
    private val goalsRepository: IGoalsRepository
) : IDeleteWorkoutUseCase {

    override fun execute(workoutId: Long) {
        val logTable: BaseTable<LogRecord> = LogTable(sqLiteDatabase)
        // The record is loaded first because its date and count are needed after the row is gone;
        // an unknown id ends the call with no change.
        val workoutToDelete = logTable.loadRecordById(workoutId.toInt())
        if (workoutToDelete != null) {
            val workoutDate = workoutToDelete.dateTime
            val pushupCount = workoutToDelete.pushUpsCount
            val deleteSuccessful = logTable.deleteRecord(workoutId)
            if (deleteSuccessful) {
                val yearFormat: Format = SimpleDateFormat(
                    "yyyy",
                    Locale.getDefault()
                )
                val workoutYear = yearFormat.format(workoutDate.time).toInt()
                val currentYear = yearFormat.format(System.currentTimeMillis()).toInt()
                // Both years are formatted with the default locale and time zone, so a workout
                // from an earlier year is removed without touching the goals.
                if (workoutYear == currentYear) {
                    goalsRepository.decrementGoals(pushupCount.toLong())
                }
            }
        }
    }
}
