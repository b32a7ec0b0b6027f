/*
 * Robolectric tests that save recording and notification modes through the settings hub. They also
 * check that formatting the card depends on the recording mode and on the camera's card. Modes are
 * picked on sub-screens, the hub is saved and then reopened to read them back. Formatting is tried
 * from hubs opened after each save. tearDown runs SettingsScreens.done after every test, whatever
 * its outcome.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jh08.oem_11.activity.SettingsScreens.checked;

import android.app.Activity;
import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recording mode, notification mode and formatting the SD card from the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordingSettingsTest {

	@After
	public void tearDown() {
		SettingsScreens.done();
	}

	@Test
	public void recordingAndNotificationModesAreSavedOnTheCamera() {
		CameraMainSettingsActivity hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		Activity recording = SettingsScreens.click(hub, R.id.recordSettingsRel);
		SettingsScreens.tapRow(recording, R.id.listView, 2);
		SettingsScreens.back(recording, R.id.goBack);
		Activity notification = SettingsScreens.click(hub, R.id.notificationRel);
		// Picks whichever of rows 1 and 2 is not checked now, so the save always changes the mode
		// and the reopened check proves it was stored.
		int mode = checked(notification, 1) ? 2 : 1;
		SettingsScreens.tapRow(notification, R.id.listView, mode);
		SettingsScreens.back(notification, R.id.goBack);
		SettingsScreens.save(hub);

		hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		assertTrue(checked(SettingsScreens.click(hub, R.id.recordSettingsRel), 2));
		assertTrue(checked(SettingsScreens.click(hub, R.id.notificationRel), mode));
	}

	@Test
	public void formatNeedsACardAndRecordingOff() {
		CameraMainSettingsActivity hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		Activity recording = SettingsScreens.click(hub, R.id.recordSettingsRel);
		SettingsScreens.tapRow(recording, R.id.listView, 2);
		SettingsScreens.back(recording, R.id.goBack);
		SettingsScreens.save(hub);
		// The hub is reopened so formatting is judged against the saved recording mode, row 2,
		// which refuses to format with a toast.
		hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		hub.findViewById(R.id.formatSDCardLin).performClick();
		assertEquals(hub.getString(R.string.tips_close_record_format_sdcard), SettingsScreens.toast());

		recording = SettingsScreens.click(hub, R.id.recordSettingsRel);
		SettingsScreens.tapRow(recording, R.id.listView, 0);
		SettingsScreens.back(recording, R.id.goBack);
		SettingsScreens.save(hub);
		// A new variable rather than reassigning hub, because the lambda below needs an
		// effectively final reference.
		CameraMainSettingsActivity off = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		off.findViewById(R.id.formatSDCardLin).performClick();
		// With recording on row 0, formatting first asks for confirmation. The success toast comes
		// later, so the test waits up to five seconds for it.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ok).performClick();
		assertTrue(Host.waitFor(() -> off.getString(R.string.tips_format_sdcard_success).equals(ShadowToast.getTextOfLatestToast()), 5000));

		// A camera reporting no card refuses even the recording screen, with a toast and no new
		// screen.
		CameraMainSettingsActivity noCard = SettingsScreens.open("JHSET00000000000002B", "12345678");
		noCard.findViewById(R.id.recordSettingsRel).performClick();
		assertEquals(noCard.getString(R.string.txtNoTFCardTips), SettingsScreens.toast());

		// This camera's card is refused for formatting with the not-supported toast.
		CameraMainSettingsActivity smallCard = SettingsScreens.open("JHSET00000000000005E", SettingsScreens.PASSWORD);
		smallCard.findViewById(R.id.formatSDCardLin).performClick();
		assertEquals(smallCard.getString(R.string.txtNotSupportTFCard), SettingsScreens.toast());
	}
}
