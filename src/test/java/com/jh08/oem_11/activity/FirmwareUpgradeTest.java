package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.jh08.bean.MyCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** Firmware upgrade from the settings hub, against the cloud's firmware version file. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

	private static final String UID = "JHSET00000000000006F";

	@After
	public void tearDown() {
		Host.cloud().publishFirmware("ih008", null);
		SettingsHub.done();
	}

	private static boolean shows(Activity hub, int text) {
		return hub.getString(text).equals(((TextView) hub.findViewById(R.id.updateState)).getText().toString());
	}

	@Test
	public void cameraInstallsTheCloudsNewerFirmware() {
		MyCamera camera = SettingsHub.camera(UID, SettingsHub.PASSWORD);
		int v = camera.getFirmvareVersion();
		Host.cloud().publishFirmware("ih008",
				String.format(Locale.US, "%02d.%02d.%02d", v >> 16, ((v >> 8) & 0xff) + 1, 0));
		CameraMainSettingsActivity hub = SettingsHub.open(UID, SettingsHub.PASSWORD);
		assertTrue(Host.waitFor(() -> shows(hub, R.string.txtCanUpdate), 5000));
		Activity upgrade = SettingsHub.click(hub, R.id.firmwareUpdateRel);
		upgrade.findViewById(R.id.start).performClick();
		assertEquals(hub.getString(R.string.txtCameraStartUpdate), SettingsHub.toast());
		assertTrue(Host.waitFor(() -> ReflectionHelpers.<Boolean>getField(upgrade, "updateInfoReceice"), 5000));
		// The camera accepted it; the wheel would now take 40 s to fill: let it reach its end.
		ReflectionHelpers.setField(upgrade, "progress", 100);
		assertTrue(Host.waitFor(upgrade::isFinishing, 15000));
		assertEquals(hub.getString(R.string.txtCameraUpdateSuccessful), SettingsHub.toast());
		SettingsHub.back(upgrade, 0);
		assertTrue(shows(hub, R.string.txtNoUpdate));

		CameraMainSettingsActivity again = SettingsHub.open(UID, SettingsHub.PASSWORD);
		assertTrue(Host.waitFor(() -> shows(again, R.string.txtNoUpdate), 5000));
		assertTrue(camera.getFirmvareVersion() > v);
	}

	@Test
	public void noUpgradeIsOfferedWithoutANewerFile() {
		CameraMainSettingsActivity hub = SettingsHub.open(UID, SettingsHub.PASSWORD);
		assertTrue(Host.waitFor(() -> shows(hub, R.string.txtNoUpdate), 5000));
		hub.findViewById(R.id.firmwareUpdateRel).performClick();
		assertEquals(hub.getString(R.string.txtServerError), SettingsHub.toast());

		int v = FragmentMainActivity.CameraList.get(0).getFirmvareVersion();
		Host.cloud().publishFirmware("ih008",
				String.format(Locale.US, "%02d.%02d.%02d", v >> 16, (v >> 8) & 0xff, v & 0xff));
		CameraMainSettingsActivity same = SettingsHub.open(UID, SettingsHub.PASSWORD);
		assertTrue(Host.waitFor(() -> shows(same, R.string.txtNoUpdate), 5000));
		same.findViewById(R.id.firmwareUpdateRel).performClick();
		assertEquals(hub.getString(R.string.txtCameraNoUpdate), SettingsHub.toast());
	}
}
