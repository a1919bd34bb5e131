/*
 * Edits a TimePreference in a dialog that holds a single time picker. It is seeded from the
 * preference's stored hour and minute and honours the device's 12/24-hour setting. On a positive
 * close, the picked hour and minute are written back as a timestamp through
 * TimePreference.setValue.
 */
package quanovex.biz.vmsoftlib.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.Calendar;
import java.util.TimeZone;

public class TimePreferenceDialogFragment extends PreferenceDialogFragmentCompat
{
	/**
	 * This matches the argument key PreferenceDialogFragmentCompat uses to look up its preference,
	 * so getPreference() can resolve it.
	 */
	private static final String ARGUMENTS_BUNDLE_PREFERENCE_KEY = "key";

	private View m_timePickerView;

	public static TimePreferenceDialogFragment newInstance(@NonNull Preference preference)
	{
		TimePreferenceDialogFragment fragment = new TimePreferenceDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString(ARGUMENTS_BUNDLE_PREFERENCE_KEY, preference.getKey());
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected View onCreateDialogView(Context context)
	{
		// The base view is discarded, and only the picker becomes the dialog's content.
		super.onCreateDialogView(context);
		TimePreference preference = (TimePreference) getPreference();
		long msTime = preference.getValue();
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(msTime);

		boolean is24HView = DateFormat.is24HourFormat(context);
		try
		{
			m_timePickerView = new android.widget.TimePicker(context);
		}
		catch (Exception e)
		{
			// If building the framework picker throws, SyleVelTimePicker is used instead. Both
			// later methods branch on which type was created.
			m_timePickerView = new SyleVelTimePicker(context);
		}

		if (m_timePickerView instanceof SyleVelTimePicker)
		{
			SyleVelTimePicker timePicker = (SyleVelTimePicker)m_timePickerView;
			timePicker.setIs24HourView(is24HView);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		}
		else
		{
			android.widget.TimePicker timePicker = (android.widget.TimePicker)m_timePickerView;
			timePicker.setIs24HourView(is24HView);
			timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setMinute(calendar.get(Calendar.MINUTE));
		}
		return m_timePickerView;
	}

	@Override
	public void onDialogClosed(boolean positiveResult)
	{
		if (!positiveResult)
		{
			return;
		}
		// Starting from now means the date, seconds and milliseconds come from the moment of
		// closing. For example, picking 08:15 at 14:02:37 stores today at 08:15:37.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		if (m_timePickerView instanceof SyleVelTimePicker)
		{
			SyleVelTimePicker timePicker = (SyleVelTimePicker)m_timePickerView;
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour().intValue());
			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute().intValue());
		}
		else
		{
			android.widget.TimePicker timePicker = (android.widget.TimePicker) m_timePickerView;
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
			calendar.set(Calendar.MINUTE, timePicker.getMinute());
		}
		TimePreference preference = (TimePreference) getPreference();
		// setValue updates the summary and persists the value if the change listener allows it.
		preference.setValue(calendar.getTimeInMillis());
	}
}
