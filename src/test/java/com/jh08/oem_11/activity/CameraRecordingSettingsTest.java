package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;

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
		SettingsHub.done();
	}

	private static boolean checked(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		return ((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.icon)).getDrawable() != null;
	}

	@Test
	public void recordingAndNotificationModesAreSavedOnTheCamera() {
		CameraMainSettingsActivity hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		Activity recording = SettingsHub.click(hub, R.id.recordSettingsRel);
		SettingsHub.tapRow(recording, R.id.listView, 2);
		SettingsHub.back(recording, R.id.goBack);
		Activity notification = SettingsHub.click(hub, R.id.notificationRel);
		int mode = checked(notification, 1) ? 2 : 1;
		SettingsHub.tapRow(notification, R.id.listView, mode);
		SettingsHub.back(notification, R.id.goBack);
		SettingsHub.save(hub);

		hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		assertTrue(checked(SettingsHub.click(hub, R.id.recordSettingsRel), 2));
		assertTrue(checked(SettingsHub.click(hub, R.id.notificationRel), mode));
	}

	@Test
	public void formatNeedsACardAndRecordingOff() {
		CameraMainSettingsActivity hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		Activity recording = SettingsHub.click(hub, R.id.recordSettingsRel);
		SettingsHub.tapRow(recording, R.id.listView, 2);
		SettingsHub.back(recording, R.id.goBack);
		SettingsHub.save(hub);
		hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		hub.findViewById(R.id.formatSDCardLin).performClick();
		assertEquals(hub.getString(R.string.tips_close_record_format_sdcard), SettingsHub.toast());

		recording = SettingsHub.click(hub, R.id.recordSettingsRel);
		SettingsHub.tapRow(recording, R.id.listView, 0);
		SettingsHub.back(recording, R.id.goBack);
		SettingsHub.save(hub);
		CameraMainSettingsActivity off = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		off.findViewById(R.id.formatSDCardLin).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ok).performClick();
		assertTrue(Host.waitFor(() -> off.getString(R.string.tips_format_sdcard_success).equals(ShadowToast.getTextOfLatestToast()), 5000));

		CameraMainSettingsActivity noCard = SettingsHub.open("JHSET00000000000002B", "12345678");
		noCard.findViewById(R.id.recordSettingsRel).performClick();
		assertEquals(noCard.getString(R.string.txtNoTFCardTips), SettingsHub.toast());
	}
}
