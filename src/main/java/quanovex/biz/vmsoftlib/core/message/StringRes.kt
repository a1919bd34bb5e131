/*
 * Pairs a string resource id with format arguments for getString.
 */
package quanovex.biz.vmsoftlib.core.message

open class StringRes(@androidx.annotation.StringRes val messageResId: Int = 0, vararg params: Any) {
  /**
   * Mutable, so the arguments can be replaced after construction.
   */
  var params: Array<out Any> = params
}
