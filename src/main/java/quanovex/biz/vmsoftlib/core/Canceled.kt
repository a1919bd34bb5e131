/*
 * Singleton result marking an operation the user or caller cancelled.
 */
package quanovex.biz.vmsoftlib.core

object Canceled : OperationResult<Nothing, Nothing, Nothing>()
