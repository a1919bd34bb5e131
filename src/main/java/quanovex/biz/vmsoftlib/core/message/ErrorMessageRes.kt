/*
 * Shows an error built from string resources as a toast or an OK dialog, resolving each StringRes
 * through Context.getString with its format arguments.
 */
package quanovex.biz.vmsoftlib.core.message

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import quanovex.biz.vmsoftandrolibrary.R
import quanovex.biz.vmsoftlib.utils.Utils

data class ErrorMessageRes(
  override var displayMode: DisplayMode = DisplayMode.ALERT_DIALOG,
  override val title: StringRes? = null,
  override val message: StringRes? = null
) : ModelMessage<StringRes>(
  Type.UNKNOWN,
  displayMode,
  title = title,
  message = message
), ErrorMessage {

  override fun display(context: Context, listener: DialogInterface.OnClickListener?) {
    // Only TOAST takes this path; NONE and ALERT_DIALOG both fall through to the dialog branch.
    if (displayMode == DisplayMode.TOAST) {
      message?.let {
        Utils.displayToast(context, context.getString(it.messageResId, *it.params), true)
      }
    } else {
      // The dialog needs both title and message; if either is null, nothing is shown and the
      // listener never fires.
      title?.let { title ->
        message?.let { message ->
          AlertDialog.Builder(context)
            .setTitle(context.getString(title.messageResId, *title.params))
            .setMessage(context.getString(message.messageResId, *message.params))
            .setPositiveButton(R.string.OK, listener)
            .create()
            .show()
        }

      }
    }
  }
}
