/*
 * A TextWatcher whose three callbacks do nothing, so a listener overrides only the one it needs.
 */
package quanovex.biz.vmsoftlib.ui.text;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class TextChangedListener implements TextWatcher
{
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}
}
