// Stand-in for com.example.timepicker.TimePicker: a row of three number pickers (today /
// tomorrow / the day after, hour, minute) starting at the current time. Each change reports the
// chosen time to the TimePickerListener as a datetime.DateTime.
package com.example.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import datetime.DateTime;

public class TimePicker extends LinearLayout {
	public interface TimePickerListener {
		void onPick(DateTime time);
	}

	private static final String[] DAYS = { "今天", "明天", "后天" };

	private final NumberPicker day;
	private final NumberPicker hour;
	private final NumberPicker minute;
	private TimePickerListener listener;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		DateTime now = new DateTime();
		day = picker(context, 0, DAYS.length - 1, 0);
		day.setDisplayedValues(DAYS);
		hour = picker(context, 0, 23, now.getHour());
		minute = picker(context, 0, 59, now.getMinute());
	}

	private NumberPicker picker(Context context, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker p, int oldVal, int newVal) {
				if (listener != null) {
					listener.onPick(selected());
				}
			}
		});
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private DateTime selected() {
		DateTime time = new DateTime();
		time.addDay(day.getValue());
		time.setHour(hour.getValue());
		time.setMinute(minute.getValue());
		return time;
	}

	public void setTimePickerListener(TimePickerListener listener) {
		this.listener = listener;
	}
}
