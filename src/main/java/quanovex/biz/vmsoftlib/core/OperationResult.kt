/*
 * Sealed root of success, failure, loading, canceled and not-set results.
 */
package quanovex.biz.vmsoftlib.core

sealed class OperationResult<out Success, out Failure, out Loading>
