package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraImageSettingsTest {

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
}
