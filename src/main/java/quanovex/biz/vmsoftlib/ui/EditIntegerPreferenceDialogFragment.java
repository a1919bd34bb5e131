package quanovex.biz.vmsoftlib.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.EditTextPreferenceDialogFragmentCompat;
import androidx.preference.Preference;

/**
 * EditPreferenceDialogFragmentCompat for handling integer input.
 */
public class EditIntegerPreferenceDialogFragment extends EditTextPreferenceDialogFragmentCompat
{
	public interface OnEditIntegerPreferenceDialogFragmentCallback
	{
		InputFilter onProvideInputFilter();
	}

	private static final String EXTRA_DEF_VALUE_EMPTY = "extra_def_value_empty";
	private static final String EXTRA_MAX_LENGTH = "extra_max_length";
	/**
	 * The key name matches the one the base class reads from its arguments.
	 */
	protected static final String EXTRA_PREFERENCE_KEY = "key";
	//----------------------------------------------------------------------------------------
	private int mMaxLength = -1;
	private String mDefaultValueIfEmpty;
	private OnEditIntegerPreferenceDialogFragmentCallback mCallback;

	/**
	 * Creates a new instance for preference
	 * 
	 * @param aPref
	 * @param aMaxLength -1 to disable
	 * @param aDefValueIfEmpty Default value if empty, to be populated when opened and no value is present
	 * @return the new fragment
	 */
	public static EditIntegerPreferenceDialogFragment newInstance( @NonNull final Preference aPref, int aMaxLength,
			@Nullable final String aDefValueIfEmpty )
	{
		final EditIntegerPreferenceDialogFragment fragment = new EditIntegerPreferenceDialogFragment();
		final Bundle bundle = new Bundle();
		bundle.putString( EXTRA_PREFERENCE_KEY, aPref.getKey() );
		bundle.putInt( EXTRA_MAX_LENGTH, aMaxLength );
		bundle.putString( EXTRA_DEF_VALUE_EMPTY, aDefValueIfEmpty );
		fragment.setArguments( bundle );
		return fragment;
	}

	@Override
	public void onAttach( @NonNull final Context context )
	{
		super.onAttach( context );

		// The host must implement the callback, or attaching fails at once.
		if ( !( context instanceof OnEditIntegerPreferenceDialogFragmentCallback ) )
		{
			throw new RuntimeException( "OnEditIntegerPreferenceDialogFragmentCallback not implemented!" );
		}

		mCallback = (OnEditIntegerPreferenceDialogFragmentCallback) context;
	}

	@Override
	protected void onBindDialogView( @NonNull View view )
	{
		super.onBindDialogView(view);

		EditText editText = view.findViewById( android.R.id.edit );
		String text = editText.getText().toString();

		// The default fills the box only when the field is empty and the default is not empty.
		if ( mDefaultValueIfEmpty != null && !mDefaultValueIfEmpty.isEmpty() && text.isEmpty() )
			editText.setText( mDefaultValueIfEmpty );

		// Signed numbers are allowed, so a leading minus sign can be entered.
		editText.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED );

		// Apply the filter, if any
		InputFilter filter = mCallback.onProvideInputFilter();
		// Without a filter from the callback, the max length is applied alone.
		if ( filter == null && mMaxLength != -1 )
		{
			editText.setFilters( new InputFilter[] { new InputFilter.LengthFilter( mMaxLength ) } );
		}
		else if ( filter != null )
		{
			// Apply the max length
			if ( mMaxLength != -1 )
			{
				editText.setFilters( new InputFilter[] { filter, new InputFilter.LengthFilter( mMaxLength ) } );
			}
			else
			{
				editText.setFilters( new InputFilter[] { filter } );
			}
		}

		// Automatically go to the end of the text when the dialog is shown
		editText.setSelection( editText.getText().toString().length() );
	}

	@Override
	public void onCreate( @Nullable final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		final Bundle bundle = getArguments();
		if ( bundle == null )
			throw new RuntimeException( "Expecting arguments!" );

		// If there is a saved instance available, then use it to keep the max length and default values for empty lines
		if ( savedInstanceState != null )
		{
			mMaxLength = savedInstanceState.getInt( EXTRA_MAX_LENGTH, -1 );
			mDefaultValueIfEmpty = savedInstanceState.getString( EXTRA_DEF_VALUE_EMPTY );
		}
		else
		{
			mMaxLength = bundle.getInt( EXTRA_MAX_LENGTH, -1 );
			mDefaultValueIfEmpty = bundle.getString( EXTRA_DEF_VALUE_EMPTY );
		}
	}

	@Override
	public void onSaveInstanceState( @NonNull final Bundle outState )
	{
		super.onSaveInstanceState( outState );

		outState.putInt( EXTRA_MAX_LENGTH, mMaxLength );
		outState.putString( EXTRA_DEF_VALUE_EMPTY, mDefaultValueIfEmpty );
	}
}
