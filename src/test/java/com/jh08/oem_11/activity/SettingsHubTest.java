package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

	@After
	public void tearDown() {
		SettingsHub.done();
	}

	@Test
	public void ledAndAlarmSwitchesAreSavedOnTheCamera() {
		CameraMainSettingsActivity hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		View alertRows = hub.findViewById(R.id.alertSettingsLin);
		boolean alarmWas = alertRows.getVisibility() == View.VISIBLE;
		hub.findViewById(R.id.LEDSwitch).performClick();
		hub.findViewById(R.id.alertSwitch).performClick();
		hub.findViewById(R.id.OK).performClick();
		assertTrue(Host.waitFor(hub::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());

		CameraMainSettingsActivity again = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		assertEquals(!alarmWas, again.findViewById(R.id.alertSettingsLin).getVisibility() == View.VISIBLE);
	}
}
