/*
 * Keeps an EditText's content numeric and within a range: each edit is accepted only when the
 * field's text as the edit leaves it parses as an int inside the bounds (or is the lone minus sign
 * of a negative minimum). Otherwise an edit that replaces the whole field is swapped for the
 * minimum, and any other edit is refused.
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

		// The new string in place of the replaced range
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		try
		{
			int input = Integer.parseInt(result);

			if (isInRange(mMinValue, mMaxValue, input))
			{
				// Null tells the framework to keep the inserted text unchanged.
				return null;
			}
		}
		catch (final NumberFormatException nfe)
		{
			// A negative number starts with its sign alone
			if (result.equals("-") && mMinValue < 0) { return null; }
		}

		// Replace the input with the minimum value if it is invalid and nothing else stays in the field
		return (dstart == 0 && dend == dest.length()) ? String.valueOf(mMinValue) : "";
	}

}
