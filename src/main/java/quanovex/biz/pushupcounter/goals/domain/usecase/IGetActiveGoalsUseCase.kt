/*
 * Contract for loading the active goals as a Result-wrapped list.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase

import quanovex.biz.pushupcounter.db.types.GoalRecord

interface IGetActiveGoalsUseCase {
    suspend fun execute(): Result<List<GoalRecord>>
}
