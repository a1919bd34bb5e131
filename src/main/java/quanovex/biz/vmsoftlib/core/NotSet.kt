/*
 * Singleton result meaning no operation has produced a value yet.
 */
package quanovex.biz.vmsoftlib.core

object NotSet : OperationResult<Nothing, Nothing, Nothing>()
