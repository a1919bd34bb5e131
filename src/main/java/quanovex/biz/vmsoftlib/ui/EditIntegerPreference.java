/*
 * Subclasses EditTextPreference with no behaviour of its own; each constructor passes its
 * arguments unchanged to the matching superclass constructor, so the type can be inflated from XML
 * with attributes or built in code.
 */
package quanovex.biz.vmsoftlib.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

/**
 * Custom preference for handling integer numbers only
 */
public class EditIntegerPreference extends EditTextPreference
{

	public EditIntegerPreference( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
	{
		super( context, attrs, defStyleAttr, defStyleRes );
	}

	public EditIntegerPreference( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
	}

	public EditIntegerPreference( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public EditIntegerPreference( Context context )
	{
		super( context );
	}

}
