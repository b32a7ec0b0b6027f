/*
 * Robolectric tests for two camera detail screens reached from the settings hub: the camera
 * password and the camera information. Each test signs in an account with one camera, opens the
 * hub, then the details screen and the screen under test. The password flow needs the agreement
 * box ticked and then the account password typed into a dialog; confirm drives that dialog and
 * reports the toast it raises. The information test reads the fields the camera filled in, first
 * for a card camera and then for a pole camera.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jh08.oem_11.activity.SettingsScreens.text;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Camera details: the camera password shown after the account password, and the camera information. */
@RunWith(RobolectricTestRunner.class)
public class CameraPasswordInfoTest {

	/** Cameras of settings2-cameras.json: IH008 1.4.7 with a 7600 MB card, and an IH009 pole (platform 108). */
	private static final String UID = "JHSTW00000000000003C";
	private static final String UID_POLE = "JHSTW00000000000005E";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void reset() {
		SettingsScreens.reset();
	}

	/** Types into the account password dialog, presses OK and returns the toast it gives (or null). */
	private static String confirm(Dialog dialog, String password) {
		// Clearing toasts first lets a null result mean this press showed no toast at all.
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		dialog.findViewById(R.id.ok).performClick();
		// Idling the main looper runs whatever the OK click posted, so the toast and dialog
		// changes are in place before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void cameraPasswordIsShownAfterTheAgreementAndTheAccountPassword() {
		SettingsScreens.login("campwd", UID);
		Activity details = SettingsScreens.click(SettingsScreens.openHub(), R.id.cameraDetailsLin);
		Activity screen = SettingsScreens.click(details, R.id.getPwdLin);
		Button show = (Button) screen.findViewById(R.id.configer);
		// The show button stays disabled until the agreement box is ticked.
		assertFalse(show.isEnabled());
		screen.findViewById(R.id.agreeTips).performClick();
		assertTrue(show.isEnabled());
		show.performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		// Empty input gets a prompt. A wrong account password gets an error and leaves the dialog
		// open for another try.
		assertEquals(app.getString(R.string.txtPleaseEnterUserPass), confirm(input, ""));
		assertEquals(app.getString(R.string.register_error_password_error), confirm(input, "88888888"));
		assertTrue(input.isShowing());
		// The right account password raises no toast, closes the input dialog and opens a second
		// dialog carrying the camera password.
		assertEquals(null, confirm(input, Host.PASSWORD));
		assertFalse(input.isShowing());
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("88888888", ((TextView) shown.findViewById(R.id.dialog_message)).getText().toString());
		shown.findViewById(R.id.ok).performClick();
		assertFalse(shown.isShowing());

		// the agreement is kept for the camera
		Activity again = Host.start(new Intent(app, CameraGetPasswordActivity.class));
		assertTrue(((CheckBox) again.findViewById(R.id.agreeTips)).isChecked());
		assertTrue(again.findViewById(R.id.configer).isEnabled());
	}

	@Test
	public void cameraInformationShowsWhatTheCameraReported() {
		SettingsScreens.login("caminfo", UID);
		Activity details = SettingsScreens.click(SettingsScreens.openHub(), R.id.cameraDetailsLin);
		Activity info = SettingsScreens.click(details, R.id.cameraInformationRel);
		assertEquals("IH008", text(info, R.id.txtCamModel));
		assertEquals("1.4.7", text(info, R.id.txtCamVersion));
		assertEquals("JH08", text(info, R.id.txtCamVendor));
		assertEquals("7600", text(info, R.id.txtCamTotalSize));
		assertEquals("5120", text(info, R.id.txtCamFreeSize));
		assertEquals("192.168.1.33", text(info, R.id.txtCamIPAddress));
		// The card camera shows its IP address row, unlike the pole camera below.
		assertEquals(View.VISIBLE, info.findViewById(R.id.camIPAddress).getVisibility());
		assertEquals(UID, text(info, R.id.txtUID));
		info.findViewById(R.id.goBack).performClick();
		assertTrue(info.isFinishing());

		// a pole camera (platform 108) has no card and shows no IP or MAC address
		SettingsScreens.reset();
		SettingsScreens.login("caminfopole", UID_POLE);
		info = SettingsScreens.click(SettingsScreens.click(SettingsScreens.openHub(), R.id.cameraDetailsLin),
				R.id.cameraInformationRel);
		assertEquals("2.0.1", text(info, R.id.txtCamVersion));
		assertEquals("0", text(info, R.id.txtCamTotalSize));
		assertEquals(View.GONE, info.findViewById(R.id.camIPAddress).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.camMACAddress).getVisibility());
	}
}
