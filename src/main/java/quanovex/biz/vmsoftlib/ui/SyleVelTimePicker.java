/*
 * A plain hour and minute picker built from two NumberPickers, used where the framework
 * TimePicker can't be built. Hours are kept 0-23; the 12-hour view only changes how they show.
 */
package quanovex.biz.vmsoftlib.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class SyleVelTimePicker extends LinearLayout
{
	private final NumberPicker m_hourPicker;
	private final NumberPicker m_minutePicker;

	public SyleVelTimePicker(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		m_hourPicker = new NumberPicker(context);
		m_hourPicker.setMinValue(0);
		m_hourPicker.setMaxValue(23);
		m_minutePicker = new NumberPicker(context);
		m_minutePicker.setMinValue(0);
		m_minutePicker.setMaxValue(59);
		m_minutePicker.setFormatter(value -> String.format("%02d", value));
		addView(m_hourPicker);
		addView(m_minutePicker);
	}

	public void setIs24HourView(boolean is24HourView)
	{
		m_hourPicker.setFormatter(is24HourView ? null : value -> (value % 12 == 0 ? 12 : value % 12) + (value < 12 ? " AM" : " PM"));
	}

	public void setCurrentHour(Integer hour)
	{
		m_hourPicker.setValue(hour);
	}

	public void setCurrentMinute(Integer minute)
	{
		m_minutePicker.setValue(minute);
	}

	public Integer getCurrentHour()
	{
		return m_hourPicker.getValue();
	}

	public Integer getCurrentMinute()
	{
		return m_minutePicker.getValue();
	}
}
