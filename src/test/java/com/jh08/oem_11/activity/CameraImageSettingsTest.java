/*
 * Checks the camera settings hub's image screen under Robolectric. Video quality, flip,
 * microphone, rotate and night vision choices must be saved on the camera and read back when the
 * screens are opened again. Each check opens the hub, goes into the image screen, changes rows,
 * backs out and saves on the hub. It then reopens the screens to read the stored state, and
 * tearDown calls SettingsScreens.done after every test.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jh08.oem_11.activity.SettingsScreens.checked;

import android.app.Activity;
import android.widget.ImageView;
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
		SettingsScreens.done();
	}

	@Test
	public void qualityFlipAndMicrophoneAreSavedOnTheCamera() {
		CameraMainSettingsActivity hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		Activity image = SettingsScreens.click(hub, R.id.cameraSettingLin);
		Activity quality = SettingsScreens.click(image, R.id.videoQualityRel);
		// Row 0 of the quality list is the one read back as "Clear".
		SettingsScreens.tapRow(quality, R.id.listView, 0);
		SettingsScreens.back(quality, R.id.back);
		Activity flip = SettingsScreens.click(image, R.id.imageFlipRel);
		// Row 2 of the flip list is the one read back as "Mirror".
		SettingsScreens.tapRow(flip, R.id.listView, 2);
		SettingsScreens.back(flip, R.id.back);
		// Whether the volume bar is enabled stands for the microphone being on; after saving and
		// reopening, it must be the opposite.
		boolean micWasOpen = image.findViewById(R.id.seekBar).isEnabled();
		image.findViewById(R.id.cameraMicrophoneSwitch).performClick();
		SettingsScreens.back(image, R.id.goBack);
		SettingsScreens.save(hub);

		// A new hub reads the values back from the camera, not from the screens that set them.
		hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		image = SettingsScreens.click(hub, R.id.cameraSettingLin);
		assertEquals("Clear", ((TextView) image.findViewById(R.id.qualityState)).getText().toString());
		assertEquals("Mirror", ((TextView) image.findViewById(R.id.imageFlip)).getText().toString());
		assertEquals(!micWasOpen, image.findViewById(R.id.seekBar).isEnabled());

		// The rotate row: checked, it turns the picture upside down ("Flip"), and shows checked again.
		ImageView mark = (ImageView) image.findViewById(R.id.img);
		assertNull(mark.getDrawable());
		image.findViewById(R.id.rotateImageRel).performClick();
		SettingsScreens.back(image, R.id.goBack);
		SettingsScreens.save(hub);
		// Opens a fresh hub so the image screen reflects the saved rotate choice.
		image = SettingsScreens.click(SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD), R.id.cameraSettingLin);
		assertEquals("Flip", ((TextView) image.findViewById(R.id.imageFlip)).getText().toString());
		assertNotNull(((ImageView) image.findViewById(R.id.img)).getDrawable());
	}

	/** Saves the night vision mode picked (or none) through the camera settings screen, left by the view or key. */
	private static void nightVision(int position, int backId) {
		CameraMainSettingsActivity hub = SettingsScreens.open(NIGHT_VISION_UID, SettingsScreens.PASSWORD);
		Activity image = SettingsScreens.click(hub, R.id.cameraSettingLin);
		// A negative position skips the night vision screen, so the save leaves the stored mode as
		// it was.
		if (position >= 0) {
			Activity night = SettingsScreens.click(image, R.id.nightVisionRel);
			SettingsScreens.tapRow(night, R.id.listView, position);
			SettingsScreens.back(night, backId);
		}
		SettingsScreens.back(image, R.id.goBack);
		SettingsScreens.save(hub);
	}

	@Test
	public void nightVisionModeIsSavedAndKept() {
		// Picks mode 1, then saves once without visiting night vision, and mode 1 must still be
		// checked; mode 2, left with backId 0 instead of R.id.back, must be kept as well.
		nightVision(1, R.id.back);
		nightVision(-1, 0);
		Activity image = SettingsScreens.click(SettingsScreens.open(NIGHT_VISION_UID, SettingsScreens.PASSWORD), R.id.cameraSettingLin);
		assertTrue(checked(SettingsScreens.click(image, R.id.nightVisionRel), 1));
		nightVision(2, 0);
		image = SettingsScreens.click(SettingsScreens.open(NIGHT_VISION_UID, SettingsScreens.PASSWORD), R.id.cameraSettingLin);
		assertTrue(checked(SettingsScreens.click(image, R.id.nightVisionRel), 2));
	}
}
