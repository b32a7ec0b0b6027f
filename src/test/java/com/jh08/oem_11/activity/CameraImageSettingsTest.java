package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraImageSettingsTest {

	/** A camera whose firmware has night vision modes. */
	private static final String NIGHT_VISION_UID = "JHSET00000000000005E";

	@After
	public void tearDown() {
		SettingsHub.done();
	}

	@Test
	public void qualityFlipAndMicrophoneAreSavedOnTheCamera() {
		CameraMainSettingsActivity hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		Activity image = SettingsHub.click(hub, R.id.cameraSettingLin);
		Activity quality = SettingsHub.click(image, R.id.videoQualityRel);
		SettingsHub.tapRow(quality, R.id.listView, 0);
		SettingsHub.back(quality, R.id.back);
		Activity flip = SettingsHub.click(image, R.id.imageFlipRel);
		SettingsHub.tapRow(flip, R.id.listView, 2);
		SettingsHub.back(flip, R.id.back);
		boolean micWasOpen = image.findViewById(R.id.seekBar).isEnabled();
		image.findViewById(R.id.cameraMicrophoneSwitch).performClick();
		SettingsHub.back(image, R.id.goBack);
		SettingsHub.save(hub);

		hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		image = SettingsHub.click(hub, R.id.cameraSettingLin);
		assertEquals("Clear", ((TextView) image.findViewById(R.id.qualityState)).getText().toString());
		assertEquals("Mirror", ((TextView) image.findViewById(R.id.imageFlip)).getText().toString());
		assertEquals(!micWasOpen, image.findViewById(R.id.seekBar).isEnabled());
	}

	private static boolean checked(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		return ((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.icon)).getDrawable() != null;
	}

	/** Saves the night vision mode picked (or none) through the camera settings screen, left by the view or key. */
	private static void nightVision(int position, int backId) {
		CameraMainSettingsActivity hub = SettingsHub.open(NIGHT_VISION_UID, SettingsHub.PASSWORD);
		Activity image = SettingsHub.click(hub, R.id.cameraSettingLin);
		if (position >= 0) {
			Activity night = SettingsHub.click(image, R.id.nightVisionRel);
			SettingsHub.tapRow(night, R.id.listView, position);
			SettingsHub.back(night, backId);
		}
		SettingsHub.back(image, R.id.goBack);
		SettingsHub.save(hub);
	}

	@Test
	public void nightVisionModeIsSavedAndKept() {
		nightVision(1, R.id.back);
		nightVision(-1, 0);
		Activity image = SettingsHub.click(SettingsHub.open(NIGHT_VISION_UID, SettingsHub.PASSWORD), R.id.cameraSettingLin);
		assertTrue(checked(SettingsHub.click(image, R.id.nightVisionRel), 1));
		nightVision(2, 0);
		image = SettingsHub.click(SettingsHub.open(NIGHT_VISION_UID, SettingsHub.PASSWORD), R.id.cameraSettingLin);
		assertTrue(checked(SettingsHub.click(image, R.id.nightVisionRel), 2));
	}
}
