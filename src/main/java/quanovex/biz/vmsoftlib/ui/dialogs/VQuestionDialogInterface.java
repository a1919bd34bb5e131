/*
 * Callbacks for the positive and negative buttons of VQuestionDialog; the neutral cancel button
 * calls neither.
 */
package quanovex.biz.vmsoftlib.ui.dialogs;

public interface VQuestionDialogInterface {
	void positiveClick();
	void negativeClick();
}
