/*
 * Builds and shows a question AlertDialog from settings gathered through its constructors and
 * setters. The title, icon id, cancelable flag and parent activity come from fields inherited from
 * VBaseDialog. The setters only store values, so they must be called before show, which builds a
 * fresh AlertDialog each time it is called. All buttons share one VQuestionDialogOnClickListener,
 * which routes positive and negative presses to the supplied VQuestionDialogInterface; the
 * optional neutral button triggers neither callback.
 */
package quanovex.biz.vmsoftlib.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import quanovex.biz.vmsoftandrolibrary.R;

public class VQuestionDialog extends VBaseDialog{
	private String m_message = null;
	private boolean m_hasCancelButton;
	private boolean m_hasNegativeButton;
	private String m_positiveBtnText;
	private String m_negativeBtnText;
	private DialogInterface.OnKeyListener m_dlgKeyListener = null;
	private DialogInterface.OnCancelListener m_dlgCancelListener = null;
	VQuestionDialogInterface m_dialogInterface = null;
	
	public VQuestionDialog(Activity _activity, int _iconId, String _message, boolean _hasCancelButton, boolean _hasNegativeButton, VQuestionDialogInterface _dialogInterface){
		super(_activity, _iconId);
		m_message = _message;
		m_hasCancelButton = _hasCancelButton;
		m_hasNegativeButton = _hasNegativeButton;
		m_dialogInterface = _dialogInterface;
	}
	
	public VQuestionDialog(Activity _activity, int _iconId, int _messageId, boolean _hasCancelButton, VQuestionDialogInterface _dialogInterface, boolean _hasNegativeButton){
		super(_activity, _iconId);
		m_message = _activity.getString(_messageId);
		m_hasCancelButton = _hasCancelButton;
		m_hasNegativeButton = _hasNegativeButton;
		m_dialogInterface = _dialogInterface;
	}

	/**
	 * This constructor leaves m_message null, so show adds no message text.
	 */
	public VQuestionDialog(Activity _activity, int _iconId, boolean _hasCancelButton, VQuestionDialogInterface _dialogInterface, boolean _hasNegativeButton){
		super(_activity, _iconId);
		m_hasCancelButton = _hasCancelButton;
		m_hasNegativeButton = _hasNegativeButton;
		m_dialogInterface = _dialogInterface;
	}
	
	public void setCancelListener(DialogInterface.OnCancelListener _cancelListener){
		m_dlgCancelListener = _cancelListener;
	}

	public void setHasNegativeButton(boolean _hasNegativeButton ){
		m_hasNegativeButton  = _hasNegativeButton ; 
	}
	
	public void setKeyListener(DialogInterface.OnKeyListener _keyListener){
		m_dlgKeyListener = _keyListener;
	}
	
	/**
	 * The resource is resolved immediately through the parent activity rather than when the dialog
	 * is shown.
	 */
	public void setNegativeButtonText(int _resId){
		m_negativeBtnText = m_parentActivity.getString(_resId);
	}
	
	public void setNegativeButtonText(String _text){
		m_negativeBtnText = _text;
	}

	public void setPositiveButtonText(int _resId){
		m_positiveBtnText = m_parentActivity.getString(_resId);
	}
	
	public void setPositiveButtonText(String _text){
		m_positiveBtnText = _text;
	}
	
	@Override
	public void show(){
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(m_parentActivity);
		dlgBuilder.setTitle(m_title);
		// An icon id of 0 or below means the dialog has no icon.
		if(m_iconId > 0){
			dlgBuilder.setIcon(m_iconId);
		}
		dlgBuilder.setCancelable(m_cancelable);

		
		if(m_message != null && !m_message.isEmpty()){
			dlgBuilder.setMessage(m_message);
		}
		
		// Null or empty button texts fall back to the yes and no strings. The defaults are written
		// back into the fields, so later show calls keep them.
		if(m_positiveBtnText == null || m_positiveBtnText.isEmpty()){
			m_positiveBtnText =  m_parentActivity.getString(R.string.yes);
		}
		
		if(m_negativeBtnText == null || m_negativeBtnText.isEmpty()){
			m_negativeBtnText =  m_parentActivity.getString(R.string.no);
		}
		
		VQuestionDialogOnClickListener _onClickListener = new VQuestionDialogOnClickListener(m_dialogInterface);
		// Positive button
		
		dlgBuilder.setPositiveButton(m_positiveBtnText, _onClickListener);

		// Negative button
		if(m_hasNegativeButton){
			dlgBuilder.setNegativeButton(m_negativeBtnText, _onClickListener);
		}
		
	    // Neutral button
		if(m_hasCancelButton){
			 // The neutral label always comes from the cancel resource; no setter changes it.
			 dlgBuilder.setNeutralButton(R.string.cancel, _onClickListener);
		}
		
		// Key listener
		if(m_dlgKeyListener != null){
			dlgBuilder.setOnKeyListener(m_dlgKeyListener);
		}
		
		// Cancel Listener
		if(m_dlgCancelListener != null){
			dlgBuilder.setOnCancelListener(m_dlgCancelListener);
		}
		
		// Every call creates a separate AlertDialog instance from the current field values.
		dlgBuilder.create().show();
	}
}
