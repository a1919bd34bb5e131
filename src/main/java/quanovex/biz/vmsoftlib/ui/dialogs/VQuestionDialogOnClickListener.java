/*
 * Routes AlertDialog button presses by their which code. Positive calls positiveClick, negative
 * calls negativeClick, and neutral or any other code does nothing.
 */
package quanovex.biz.vmsoftlib.ui.dialogs;

import android.content.DialogInterface;

public class VQuestionDialogOnClickListener implements DialogInterface.OnClickListener {
	private VQuestionDialogInterface m_dialogInterface;
	
	public VQuestionDialogOnClickListener(VQuestionDialogInterface _dialogInterface){	
		m_dialogInterface = _dialogInterface;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which){
        // The neutral button acts as cancel: the dialog closes without notifying the interface.
        case DialogInterface.BUTTON_NEUTRAL: // cancel
        	break;

        case DialogInterface.BUTTON_POSITIVE: //yes
        	m_dialogInterface.positiveClick();
            break;

        case DialogInterface.BUTTON_NEGATIVE: //no
        	m_dialogInterface.negativeClick();
        	break;
        }
	}
}
