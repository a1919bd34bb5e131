/*
 * In-progress result with an optional message of generic type.
 */
package quanovex.biz.vmsoftlib.core

class Loading<String>(val message: String? = null) :
    OperationResult<Nothing, Nothing, String?>()
