/*
 * Builds a non-cancelable AlertDialog whose body is the inflated progress layout showing a
 * message, with an optional title and positive and negative buttons. createDialog passes only the
 * message to createDialogEx, which adds each optional part only when its text is non-null.
 */
package quanovex.biz.pushupcounter.base

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import quanovex.biz.pushupcounter.R

object ProgressAlertDialog {
    @JvmStatic
    fun createDialog(context: Context, message: String): AlertDialog {
        return createDialogEx(context, null, message, null, null, null, null)
    }

    @JvmStatic
    fun createDialogEx(context: Context,
                       title: String? = null,
                       message: String? = null,
                       positiveButton: String? = null,
                       positiveButtonClickListener: DialogInterface.OnClickListener? = null,
                       negativeButton: String? = null,
                       negativeButtonClickListener: DialogInterface.OnClickListener? = null): AlertDialog {
        val v = View.inflate(context, R.layout.progress_alert_dialog, null)
        val textView = v.findViewById<TextView>(R.id.textViewProgressMessage)
        textView.text = message

        val builder = AlertDialog.Builder(context).apply {
            title?.let { this.setTitle(title) }
            positiveButton?.let { this.setPositiveButton(it, positiveButtonClickListener) }
            negativeButton?.let { this.setNegativeButton(it, negativeButtonClickListener) }
            // With cancel turned off, back presses and outside taps do not close the dialog, so
            // without a button the caller must dismiss it in code.
            setCancelable(false)
            setView(v)
        }

        return builder.create()
    }
}
