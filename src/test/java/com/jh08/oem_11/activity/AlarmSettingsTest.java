/*
 * Changes alarm settings from the settings hub opened by SettingsScreens, then saves, reopens and
 * checks that they persisted. FragmentMainActivity.list is read as the check state of whichever
 * list screen was opened last, so each read must follow the matching click. turn drives the hour
 * and minute wheels of the time pickers with synthetic touch drags, and SettingsScreens.done runs
 * after every test.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jh08.oem_11.activity.SettingsScreens.text;

import android.app.Activity;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jh08.wheel.widget.WheelView;
import com.jh08.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alert types and the alarm schedule from the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

	@After
	public void tearDown() {
		SettingsScreens.done();
	}

	/** Drags the wheel of the picker (0 hours, 2 minutes) until it shows the value. */
	private static void turn(TimePicker picker, int child, int value) {
		WheelView wheel = (WheelView) picker.getChildAt(child);
		// Rows is the signed distance to the target: from 0 to 18 the finger moves up 18 row
		// heights plus a quarter row, and a negative value moves it down.
		int rows = value - wheel.getCurrentValue();
		// One wheel row is taken as twice WheelView.TEXT_SIZE converted from sp to pixels.
		float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, WheelView.TEXT_SIZE,
				wheel.getResources().getDisplayMetrics());
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 500 - rows * row - row / 4, 0));
		// The finger lifts 5 s after going down at the same point the move ended.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 10, 500 - rows * row - row / 4, 0));
	}

	private static void setTime(Activity entry, int rowId, int pickerId, int hour, int minute) {
		entry.findViewById(rowId).performClick();
		TimePicker picker = (TimePicker) entry.findViewById(pickerId);
		turn(picker, 0, hour);
		turn(picker, 2, minute);
	}

	@Test
	public void alertTypesAndWeekdayScheduleAreSaved() {
		CameraMainSettingsActivity hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		// The alert switch is clicked only when the settings row is hidden, so the test works from
		// either starting state.
		if (hub.findViewById(R.id.alertSettingsLin).getVisibility() != View.VISIBLE) {
			hub.findViewById(R.id.alertSwitch).performClick();
		}
		Activity alerts = SettingsScreens.click(hub, R.id.alertSettingsLin);
		boolean sound = FragmentMainActivity.list.get(1).isCheck();
		SettingsScreens.tapRow(alerts, R.id.listView, 1);
		SettingsScreens.back(alerts, R.id.goBack);

		Activity entry = SettingsScreens.click(hub, R.id.alertScheduleLin);
		Activity week = SettingsScreens.click(entry, R.id.repeatEveryLin);
		for (int day = 0; day < 7; day++) {
			// Days 1 to 5 must end checked and days 0 and 6 unchecked; because a tap toggles a
			// day, only the days that differ are tapped, which the entry screen then shows as
			// txtWeekDay.
			if (FragmentMainActivity.list.get(day).isCheck() != (day >= 1 && day <= 5)) {
				SettingsScreens.tapRow(week, R.id.listView, day);
			}
		}
		SettingsScreens.back(week, R.id.back);
		// The turn-off time is set to 08:00 and the turn-on time to 18:30, and both are checked as
		// text after the reopen.
		setTime(entry, R.id.turnOffAt, R.id.timePicker_turnoff, 8, 0);
		setTime(entry, R.id.turnOnAt, R.id.timePicker_turnon, 18, 30);
		SettingsScreens.back(entry, R.id.OK);
		SettingsScreens.save(hub);

		hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.alertSettingsLin).getVisibility());
		SettingsScreens.back(SettingsScreens.click(hub, R.id.alertSettingsLin), R.id.goBack);
		assertEquals(!sound, FragmentMainActivity.list.get(1).isCheck());
		entry = SettingsScreens.click(hub, R.id.alertScheduleLin);
		assertEquals(hub.getString(R.string.txtWeekDay), text(entry, R.id.weekDay));
		assertEquals("08:00", text(entry, R.id.turnOffTime));
		assertEquals("18:30", text(entry, R.id.turnOnTime));
	}

	@Test
	public void cameraScheduleOpensTheEntryScreenOnlyWhenSwitchedOn() {
		Activity schedule = SettingsScreens.click(SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD), R.id.cameraScheduleLin);
		// The add button stays GONE until the schedule switch is turned on.
		assertEquals(View.GONE, schedule.findViewById(R.id.addScheduleTime).getVisibility());
		schedule.findViewById(R.id.scheduleSwitch).performClick();
		schedule.findViewById(R.id.addScheduleTime).performClick();
		assertEquals(AddEntryActivity.class.getName(),
				shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
		assertTrue(schedule.isFinishing());
	}
}
