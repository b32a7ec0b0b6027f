/*
 * Builds a horizontal row of an hour wheel, a colon label and a minute wheel, and turns a change
 * on either wheel into one callback that carries both current values. The setters move a wheel
 * directly and the getters read it back, so a caller usually sets the time first and registers the
 * listener afterwards.
 */
package com.jh08.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh08.oem_11.activity.R;
import com.jh08.wheel.widget.WheelView;

/**
 * A 24-hour time picker made of two wheels, hours (00-23) and minutes (00-59). The listener
 * hears every change the user makes while a wheel turns.
 */
public class TimePicker extends LinearLayout {
	private WheelView hours;
	private WheelView mins;
	private OnChangeListener onChangeListener;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		hours = new WheelView(context);
		hours.setRange(0, 23);
		hours.setCyclic(true);
		mins = new WheelView(context);
		mins.setRange(0, 59);
		mins.setCyclic(true);

		TextView colon = new TextView(context);
		colon.setText(":");
		colon.setTextColor(context.getResources().getColor(R.color.set_timepicker_current_text_color));
		colon.setGravity(Gravity.CENTER);

		// Zero width with weight 1 makes the two wheels split the width left after the colon
		// equally. The minute wheel gets its own params of the same shape.
		LayoutParams wheelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		addView(hours, wheelParams);
		addView(colon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mins, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		// One listener serves both wheels and ignores the old and new values it is given. It reads
		// both wheels afresh, so turning the minutes at 14:05 to 06 reports (14, 6). The null
		// check lets the wheels turn before any listener is set.
		WheelView.OnWheelChangedListener wheelListener = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (onChangeListener != null) {
					onChangeListener.onChange(getHourOfDay(), getMinute());
				}
			}
		};
		hours.setOnWheelChangedListener(wheelListener);
		mins.setOnWheelChangedListener(wheelListener);
	}

	/** Turns the hour wheel to 0-23; the listener is not told. */
	public void setHourOfDay(int hour) {
		hours.setCurrentValue(hour);
	}

	/** Turns the minute wheel to 0-59; the listener is not told. */
	public void setMinute(int minute) {
		mins.setCurrentValue(minute);
	}

	public int getHourOfDay() {
		return hours.getCurrentValue();
	}

	public int getMinute() {
		return mins.getCurrentValue();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}

	public interface OnChangeListener {
		void onChange(int hour, int minute);
	}
}
