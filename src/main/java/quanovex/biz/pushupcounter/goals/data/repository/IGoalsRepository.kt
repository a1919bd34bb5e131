/*
 * Defines the goal storage operations that the goal use cases receive, keyed by GoalRecord.Type.
 * Each write reports success as a Boolean, and getGoalByType returns null when no goal of that
 * type is found.
 */
package quanovex.biz.pushupcounter.goals.data.repository

import quanovex.biz.pushupcounter.db.types.GoalRecord

interface IGoalsRepository {

    fun getAllGoals(): ArrayList<GoalRecord>

    fun getActiveGoals(): ArrayList<GoalRecord>

    fun getGoalByType(goalType: GoalRecord.Type): GoalRecord?

    fun updateGoalTarget(goalType: GoalRecord.Type, targetValue: Long): Boolean

    fun enableGoal(goalType: GoalRecord.Type, isEnabled: Boolean): Boolean

    fun resetGoal(goalType: GoalRecord.Type): Boolean

    fun setInitialGoalValue(goalType: GoalRecord.Type, pushUpsCount: Long): Boolean

    fun updateGoals(pushUpsCount: Long): Boolean

    fun updateGoalsForDateTime(pushUpsCount: Long, dateTimeMillis: Long): Boolean

    fun decrementGoals(pushUpsCount: Long): Boolean
}
