/*
 * Base of the library's AlertDialog wrappers: keeps the parent activity, icon, title and
 * cancelable flag that a subclass applies when it builds its dialog in show().
 */
package quanovex.biz.vmsoftlib.ui.dialogs;

import android.app.Activity;

public abstract class VBaseDialog {
	protected Activity m_parentActivity;
	protected int m_iconId;
	protected String m_title = null;
	protected boolean m_cancelable = true;

	public VBaseDialog(Activity _activity, int _iconId){
		m_parentActivity = _activity;
		m_iconId = _iconId;
	}

	public abstract void show();
}
