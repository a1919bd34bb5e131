/*
 * Shows an error from plain strings as a toast or an OK dialog, chosen by the display mode.
 */
package quanovex.biz.vmsoftlib.core.message

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import quanovex.biz.vmsoftandrolibrary.R
import quanovex.biz.vmsoftlib.utils.Utils

data class ErrorMessageString(override var displayMode: DisplayMode,
                              override val title: String? = null,
                              override val message: String? = null) : ModelMessage<String>(Type.UNKNOWN,
  displayMode,
  title = title,
  message = message), ErrorMessage {

  override fun display(context: Context, listener: DialogInterface.OnClickListener?) {
    // Any mode other than TOAST, including NONE, shows the dialog.
    if (displayMode == DisplayMode.TOAST) {
      Utils.displayToast(context, message, true)
    } else {
      // Unlike the resource variant, the dialog is built even when title or message is null.
      AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.OK, listener)
        .create().show()
    }
  }
}
