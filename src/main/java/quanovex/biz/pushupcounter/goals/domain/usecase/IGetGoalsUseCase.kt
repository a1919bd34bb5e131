/*
 * Contract for loading all goals as a Result-wrapped list.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase

import quanovex.biz.pushupcounter.db.types.GoalRecord

interface IGetGoalsUseCase {
    suspend fun execute(): Result<List<GoalRecord>>
}
