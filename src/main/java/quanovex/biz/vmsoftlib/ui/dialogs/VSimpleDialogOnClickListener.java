/*
 * A click listener that ignores every press, for dialog buttons that only need the dialog to
 * close.
 */
package quanovex.biz.vmsoftlib.ui.dialogs;

import android.content.DialogInterface;

public class VSimpleDialogOnClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
