/*
 * Tests the settings hub's LED and alarm switches through SettingsScreens: open() loads the hub
 * for the shared settings camera, and on() reads a switch's state from its drawable. Saving and
 * then reopening checks that the camera kept the change, and cancelling checks that it did not. In
 * the last test the camera is disconnected before saving, and the hub is then opened again with no
 * record. tearDown clears the camera.standin.data property after every test.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.jh08.bean.MyCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings hub's own switches (LED, alarm), saving and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

	@After
	public void tearDown() {
		SettingsScreens.done();
	}

	private static boolean on(Activity hub, int switchId) {
		// Anything other than the tooglebutton_on drawable counts as off.
		return shadowOf(((ImageView) hub.findViewById(switchId)).getDrawable())
				.getCreatedFromResId() == R.drawable.tooglebutton_on;
	}

	@Test
	public void ledAndAlarmSwitchesAreSavedOnTheCamera() {
		CameraMainSettingsActivity hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		// The starting states are read first because the camera keeps its settings between tests,
		// so the checks compare against the negated start instead of fixed values.
		boolean led = on(hub, R.id.LEDSwitch);
		boolean alarm = on(hub, R.id.alertSwitch);
		hub.findViewById(R.id.LEDSwitch).performClick();
		hub.findViewById(R.id.alertSwitch).performClick();
		SettingsScreens.save(hub);
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
		assertEquals(hub.getString(R.string.txtSetSuccess), SettingsScreens.toast());

		hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		assertEquals(!led, on(hub, R.id.LEDSwitch));
		assertEquals(!alarm, on(hub, R.id.alertSwitch));
		// The alarm settings row is visible exactly when the alarm is on.
		assertEquals(!alarm, hub.findViewById(R.id.alertSettingsLin).getVisibility() == View.VISIBLE);
	}

	@Test
	public void cancelLeavesTheCameraAsItWas() {
		CameraMainSettingsActivity hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		boolean led = on(hub, R.id.LEDSwitch);
		hub.findViewById(R.id.LEDSwitch).performClick();
		hub.findViewById(R.id.goBack).performClick();
		// Leaving with unsaved changes shows a dialog, and its OK confirms leaving without saving.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(hub.isFinishing());
		assertEquals(led, on(SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD), R.id.LEDSwitch));
	}

	@Test
	public void aCameraThatDoesNotAnswerTimesOut() {
		CameraMainSettingsActivity hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		MyCamera camera = FragmentMainActivity.CameraList.get(0);
		camera.disconnect();
		hub.findViewById(R.id.LEDSwitch).performClick();
		hub.findViewById(R.id.OK).performClick();
		// Lets 10 s of program time pass so the hub's wait for the disconnected camera's answer
		// runs out.
		Host.idle(10000);
		assertEquals(hub.getString(R.string.txtSetFailed), SettingsScreens.toast());

		// A copy of the hub's own intent with its class set again, so the second hub gets the same
		// extras.
		Intent again = new Intent(hub.getIntent()).setClass(hub, CameraMainSettingsActivity.class);
		Activity unanswered = Host.start(again);
		// 25 s of program time pass with no settings record, enough for the hub to give up with
		// txtGetInfoTimeOut and cancel.
		Host.idle(25000);
		assertEquals(hub.getString(R.string.txtGetInfoTimeOut), SettingsScreens.toast());
		assertTrue(unanswered.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unanswered).getResultCode());
	}
}
