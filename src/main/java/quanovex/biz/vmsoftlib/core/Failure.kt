/*
 * Failed result carrying an optional reason of any type.
 */
package quanovex.biz.vmsoftlib.core

class Failure<FailureData>(val reason: FailureData? = null) :
    OperationResult<Nothing, FailureData, Nothing>()
