/*
 * Keeps an EditText's content numeric and within a range: each edit is accepted only when the
 * field's current text with the new characters appended parses as an int inside the bounds, and
 * otherwise the inserted text is swapped for the minimum.
 */
package quanovex.biz.vmsoftlib.ui;

import android.text.InputFilter;
import android.text.Spanned;

public class EditTextInputFilterMinMax implements InputFilter
{
	/**
	 * A sentinel for maxValue that disables the upper bound, so only the minimum is checked.
	 */
	public static final int INPUT_MAX_UNLIMITED = -99;

	private final int mMinValue;
	private final int mMaxValue;

	public EditTextInputFilterMinMax(int minValue, int maxValue)
	{
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	private boolean isInRange(int minVal, int maxVal, int testVal)
	{
		if (maxVal == INPUT_MAX_UNLIMITED)
		{
			return testVal >= minVal;
		}
		else if (maxVal > minVal)
		{
			return testVal >= minVal && testVal <= maxVal;
		}
		else
		{
			// Bounds given in reverse are still accepted. For example, min 10 and max 5 accept 5
			// through 10. Equal bounds land here too and accept only that one value.
			return testVal >= maxVal && testVal <= minVal;
		}
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// Remove the string out of destination that is to be replaced
		if (source.toString().isEmpty()) { return ""; }

		try
		{
			// Add the new string in
			int input = Integer.parseInt(dest.toString() + source);

			if (isInRange(mMinValue, mMaxValue, input))
			{
				// Null tells the framework to keep the inserted text unchanged.
				return null;
			}
		}
		catch (final NumberFormatException nfe)
		{
		}

		// Replace the input with the minimum value if it is invalid
		return String.valueOf(mMinValue);
	}

}
