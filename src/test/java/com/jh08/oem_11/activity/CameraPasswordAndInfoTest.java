package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The camera password (after the account password) and the camera information, from the details screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraPasswordAndInfoTest {

	@After
	public void tearDown() {
		SettingsHub.done();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Types into the password dialog, presses OK and returns the message shown. */
	private static String enter(Dialog dialog, String password) {
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		dialog.findViewById(R.id.ok).performClick();
		return SettingsHub.toast();
	}

	@Test
	public void cameraPasswordIsShownOnlyForTheAccountPassword() {
		SettingsHub.account("password", SettingsHub.UID);
		CameraMainSettingsActivity hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		Activity screen = SettingsHub.click(SettingsHub.click(hub, R.id.cameraDetailsLin), R.id.getPwdLin);
		((CheckBox) screen.findViewById(R.id.agreeTips)).setChecked(false);
		assertFalse(screen.findViewById(R.id.configer).isEnabled());
		((CheckBox) screen.findViewById(R.id.agreeTips)).setChecked(true);
		screen.findViewById(R.id.configer).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.txtPleaseEnterUserPass), enter(ask, ""));
		assertEquals(screen.getString(R.string.register_error_password_error), enter(ask, SettingsHub.PASSWORD));
		enter(ask, SettingsHub.ACCOUNT_PASSWORD);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals(SettingsHub.PASSWORD, ((TextView) shown.findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void informationShowsWhatTheCameraReports() {
		CameraMainSettingsActivity hub = SettingsHub.open("JHSET00000000000005E", SettingsHub.PASSWORD);
		Activity info = SettingsHub.click(SettingsHub.click(hub, R.id.cameraDetailsLin), R.id.cameraInformationRel);
		assertEquals("JHSET00000000000005E", text(info, R.id.txtUID));
		assertEquals("2.1.0", text(info, R.id.txtCamVersion));
		assertEquals("IH008", text(info, R.id.txtCamModel));
		assertEquals("1000", text(info, R.id.txtCamTotalSize));
		assertEquals("192.168.1.20", text(info, R.id.txtCamIPAddress));
	}
}
