/*
 * Contract for a synchronous goal setup step that returns nothing.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase.init

interface IInitGoalsUseCase {
    fun execute()
}
