/*
 * Dismisses the soft keyboard using the window token of whichever view in the activity holds
 * focus, and does nothing when the input service or a focused view is missing.
 */
package quanovex.biz.vmsoftlib.ui;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

public class VKeyboardHider
{
	public static void hideKeyboard(@NonNull Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm == null)
		{
			return;
		}
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = activity.getWindow().getCurrentFocus();
		//If no view currently has focus, there is nothing to hide
		if (view == null)
		{
			return;
		}
		// Flags 0 request an unconditional hide.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
