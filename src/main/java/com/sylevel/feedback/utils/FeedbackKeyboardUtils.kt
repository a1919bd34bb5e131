/*
 * Shows or hides the soft keyboard for a view through InputMethodManager. Both methods do nothing
 * when the context or view is null or the service is unavailable.
 */
package com.sylevel.feedback.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

internal object FeedbackKeyboardUtils {
    fun hideKeyboard(context: Context?, target: View?) {
        if (context == null || target == null) {
            return
        }

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Uses the view's window token, so the call only takes effect while the view is attached
        // to a window.
        imm?.hideSoftInputFromWindow(target.windowToken, 0)

    }

    fun showKeyboard(context: Context?, target: View?) {
        if (context == null || target == null) {
            return
        }

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // SHOW_IMPLICIT marks this as an implicit request, which the system may decline.
        imm?.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
    }
}
