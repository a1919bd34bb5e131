/*
 * Successful result holding the produced value, which is never absent.
 */
package quanovex.biz.vmsoftlib.core

class Success<SuccessData>(val value: SuccessData) :
    OperationResult<SuccessData, Nothing, Nothing>()
