/*
 * In-progress result with an optional message of generic type.
 */
package quanovex.biz.vmsoftlib.core

class Loading<LoadingData>(val message: LoadingData? = null) :
    OperationResult<Nothing, Nothing, LoadingData?>()
