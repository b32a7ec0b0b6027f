package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dropbox upload mode and the hidden FTP upload rows of the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class UploadSettingsTest {

	@After
	public void tearDown() {
		SettingsHub.done();
	}

	private static boolean checked(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		return ((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.icon)).getDrawable() != null;
	}

	@Test
	public void dropboxUploadModeIsSavedOnTheCamera() {
		CameraMainSettingsActivity hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		Activity dropbox = SettingsHub.click(hub, R.id.dropboxStorageSetRel);
		int mode = checked(dropbox, 2) ? 1 : 2;
		SettingsHub.tapRow(dropbox, R.id.listView, mode);
		SettingsHub.back(dropbox, R.id.goBack);
		SettingsHub.save(hub);

		hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		assertTrue(checked(SettingsHub.click(hub, R.id.dropboxStorageSetRel), mode));
	}

	@Test
	public void tenTitleTapsShowTheFtpRowsWhoseModeIsSaved() {
		CameraMainSettingsActivity hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		for (int tap = 0; tap < 9; tap++) {
			hub.findViewById(R.id.titleRel).performClick();
		}
		assertEquals(View.GONE, hub.findViewById(R.id.FTPUpLoadSetRel).getVisibility());
		hub.findViewById(R.id.titleRel).performClick();
		Activity ftp = SettingsHub.click(hub, R.id.FTPUpLoadSetRel);
		int mode = checked(ftp, 1) ? 2 : 1;
		SettingsHub.tapRow(ftp, R.id.listView, mode);
		SettingsHub.back(ftp, R.id.goBack);
		SettingsHub.save(hub);

		hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.FTPUpLoadSetRel).getVisibility());
		assertTrue(checked(SettingsHub.click(hub, R.id.FTPUpLoadSetRel), mode));
	}
}
