/*
 * A failure carrying a displayable AString, whose toString also becomes the Throwable message.
 */
package quanovex.biz.pushupcounter.goals.domain.usecase.update.data

import xyz.jalbetix.astring.AString

data class UpdateGoalTargetThrowable(val errorMessage: AString): Throwable(errorMessage.toString())
