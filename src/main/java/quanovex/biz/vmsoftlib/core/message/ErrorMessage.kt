package quanovex.biz.vmsoftlib.core.message

import android.content.Context
import android.content.DialogInterface

/**
 * If you extend this interface, create appropriate [ModelMessage].
 */
interface ErrorMessage {
    /**
     * Shows the error to the user; listener, when given, runs on the dialog's OK button.
     */
    fun display(context: Context, listener: DialogInterface.OnClickListener? = null)
}
