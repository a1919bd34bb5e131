/*
 * A dialog-backed preference that stores a time of day as a long millisecond timestamp, held in a
 * calendar that drives the summary text. The initial value comes from the persisted long, falling
 * back to an "HH:mm" default or the current time. TimePreferenceDialogFragment reads getValue to
 * seed its picker and calls setValue with the chosen time.
 */
package quanovex.biz.vmsoftlib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class  TimePreference extends DialogPreference
{
	/**
	 * Holds a full timestamp, but only its hour and minute are shown, in the device's time format.
	 */
	private Calendar m_calendar;

	public TimePreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		m_calendar = new GregorianCalendar();
		setPositiveButtonText(quanovex.biz.vmsoftandrolibrary.R.string.OK);
		setNegativeButtonText(quanovex.biz.vmsoftandrolibrary.R.string.cancel);
	}

	public TimePreference(Context context, AttributeSet attrs)
	{
		// Falls back to the library's standard preference style attribute.
		this(context, attrs, R.attr.preferenceStyle);
	}

	@Override
	public CharSequence getSummary()
	{
		Date date = new Date(m_calendar.getTimeInMillis());
		final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(getContext());
		return timeFormat.format(date);
	}

	long getValue()
	{
		return m_calendar.getTimeInMillis();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// The XML default is kept as a raw string and parsed as "HH:mm" in onSetInitialValue.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(Object defaultValue)
	{
		super.onSetInitialValue(defaultValue);
		if (defaultValue == null)
		{
			// With no default, the persisted value wins, and the current time is used only when
			// nothing is stored.
			m_calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
		}
		else
		{
			try
			{
				Date date = (new SimpleDateFormat("HH:mm", Locale.getDefault())).parse((String) defaultValue);
				// The parsed default is used only when nothing has been persisted yet.
				m_calendar.setTimeInMillis(getPersistedLong(date.getTime()));
			}
			catch (ParseException ignored)
			{
				m_calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
			}
		}
	}

	/**
	 * The summary is refreshed first, while persisting and notifying happen only if the change
	 * listener accepts the value.
	 */
	void setValue(long value)
	{
		m_calendar.setTimeInMillis(value);
		setSummary(getSummary());
		if (callChangeListener(value))
		{
			persistLong(value);
			notifyChanged();
		}
	}
}
