/*
 * Stores and changes goal records in SQLite through GoalTable, creating a new GoalTable over the
 * shared database for each operation. Reads filter by the enabled flag or by goal type with SQL
 * where-clauses. Single-goal writes report success only when GoalTable returns exactly 1. The bulk
 * methods load every goal, change it in memory and write each record back, adding or removing
 * push-ups and stamping the time of the change.
 */
package quanovex.biz.pushupcounter.goals.data.repository

import android.database.sqlite.SQLiteDatabase

import java.util.Calendar

import quanovex.biz.pushupcounter.db.GoalTable
import quanovex.biz.pushupcounter.db.types.GoalRecord

class GoalsRepository(
    private val db: SQLiteDatabase
) : IGoalsRepository {

    override fun getAllGoals(): ArrayList<GoalRecord> {
        return GoalTable(db).loadAll()
    }

    override fun getActiveGoals(): ArrayList<GoalRecord> {
        val where = "is_enabled == 1"
        return GoalTable(db).loadAllWhere(where)
    }

    override fun getGoalByType(goalType: GoalRecord.Type): GoalRecord? {
        // The type's numeric id is written straight into the clause; callers get null when
        // GoalTable finds no matching row.
        val where = "type == ${goalType.id}"
        return GoalTable(db).loadRecordWhere(where)
    }

    override fun updateGoalTarget(goalType: GoalRecord.Type, targetValue: Long): Boolean {
        // Any count other than 1 is returned as false.
        return GoalTable(db).setGoalTarget(goalType, targetValue) == 1
    }

    override fun enableGoal(goalType: GoalRecord.Type, isEnabled: Boolean): Boolean {
        return GoalTable(db).enableGoal(goalType, isEnabled) == 1
    }

    override fun resetGoal(goalType: GoalRecord.Type): Boolean {
        return GoalTable(db).resetGoal(goalType) == 1
    }

    override fun setInitialGoalValue(goalType: GoalRecord.Type, pushUpsCount: Long): Boolean {
        // Overwrites the current value rather than adding to it, and returns false when no goal of
        // this type exists.
        val goal = getGoalByType(goalType) ?: return false

        goal.current = pushUpsCount
        goal.currentValueTimestamp = System.currentTimeMillis()

        // Unlike the other single-goal writes, any non-negative result counts as success here.
        return GoalTable(db).updateRecord(goal) >= 0
    }

    override fun updateGoals(pushUpsCount: Long): Boolean {
        val goalTable = GoalTable(db)
        // Every goal, enabled or not, gets the count added. The method returns true whatever each
        // updateRecord returns.
        val goals = getAllGoals()

        for (goal in goals) {
            goal.current += pushUpsCount
            goal.currentValueTimestamp = System.currentTimeMillis()
            goalTable.updateRecord(goal)
        }

        return true
    }

    /**
     * Adds the count only to goals whose period contains dateTimeMillis, compared against the
     * current time on the device's calendar. For example, a time earlier this month but in last
     * week updates the MONTH and YEAR goals and leaves DAY and WEEK unchanged.
     */
    override fun updateGoalsForDateTime(pushUpsCount: Long, dateTimeMillis: Long): Boolean {
        val goalTable = GoalTable(db)
        val currentDateTime = Calendar.getInstance()
        val targetDateTime = Calendar.getInstance()
        targetDateTime.timeInMillis = dateTimeMillis

        val sameDay = currentDateTime.get(Calendar.YEAR) == targetDateTime.get(Calendar.YEAR)
                && currentDateTime.get(Calendar.DAY_OF_YEAR) == targetDateTime.get(Calendar.DAY_OF_YEAR)
        val sameWeek = currentDateTime.weekYear == targetDateTime.weekYear
                && currentDateTime.get(Calendar.WEEK_OF_YEAR) == targetDateTime.get(Calendar.WEEK_OF_YEAR)
        val sameMonth = currentDateTime.get(Calendar.YEAR) == targetDateTime.get(Calendar.YEAR)
                && currentDateTime.get(Calendar.MONTH) == targetDateTime.get(Calendar.MONTH)
        val sameYear = currentDateTime.get(Calendar.YEAR) == targetDateTime.get(Calendar.YEAR)

        val goals = getAllGoals()

        for (goal in goals) {
            // The when is used as a value and covers every Type, so a new goal type will not
            // compile until it is mapped to a period here.
            val updateGoal = when(goal.type) {
                GoalRecord.Type.DAY -> sameDay
                GoalRecord.Type.WEEK -> sameWeek
                GoalRecord.Type.MONTH -> sameMonth
                GoalRecord.Type.YEAR -> sameYear
            }

            if (updateGoal) {
                goal.current += pushUpsCount
                goal.currentValueTimestamp = System.currentTimeMillis()
                goalTable.updateRecord(goal)
            }
        }

        return true
    }

    override fun decrementGoals(pushUpsCount: Long): Boolean {
        val goalTable = GoalTable(db)
        val goals = getAllGoals()

        for (goal in goals) {
            // Clamped at zero, so current 5 minus 8 stores 0, not -3. The timestamp is left as it
            // was.
            var newProgress = goal.current - pushUpsCount

            if (newProgress <= 0) newProgress = 0

            goal.current = newProgress
            goalTable.updateRecord(goal)
        }

        return true
    }
}
