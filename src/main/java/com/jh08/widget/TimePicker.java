package com.jh08.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TimePicker extends LinearLayout {

	public TimePicker(Context context) {
		super(context);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHourOfDay(int hour) {
	}

	public void setMinute(int minute) {
	}

	public void setOnChangeListener(OnChangeListener listener) {
	}

	public interface OnChangeListener {
		void onChange(int hour, int minute);
	}
}
