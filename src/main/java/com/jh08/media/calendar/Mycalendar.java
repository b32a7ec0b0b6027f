/*
 * Subclass of the platform CalendarView that passes each of its three constructors straight to the
 * superclass and adds no behavior of its own.
 */
package com.jh08.media.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

public class Mycalendar extends CalendarView {

	public Mycalendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Mycalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Mycalendar(Context context) {
		super(context);
	}

	private void OnDateChangeListener() {

	}

}
