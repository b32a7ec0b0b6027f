/*
 * Edits the name, description and time zone from the camera details screen of the settings hub. It
 * saves through SettingsScreens, checks the cloud login reply and reopens the hub to read the
 * values back. The second test uses an account set up with a null camera and checks that a rename
 * the cloud refuses leaves the old name.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jh08.oem_11.activity.SettingsScreens.text;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.jh08.bean.TimeZone;
import com.jh08.utils.HttpConnectUtilV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Name, description and time zone from the camera details screen of the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class CameraDetailsSettingsTest {

	@After
	public void tearDown() {
		SettingsScreens.done();
	}

	@Test
	public void nameDescriptionAndTimeZoneAreSaved() {
		String email = SettingsScreens.account("details", SettingsScreens.UID);
		CameraMainSettingsActivity hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		Activity details = SettingsScreens.click(hub, R.id.cameraDetailsLin);
		// The target zone always differs from the current one, so a saved change can be seen.
		String zone = text(details, R.id.selectTimeZone).equals("Asia/Tokyo") ? "Europe/Paris" : "Asia/Tokyo";
		// The suffix is 0 to 999, so repeated runs usually pick a name different from the one
		// already stored.
		String name = "Porch " + System.nanoTime() % 1000;
		((EditText) details.findViewById(R.id.cameraName)).setText(name);
		((EditText) details.findViewById(R.id.cameraDescription)).setText("By the door");
		Activity zones = SettingsScreens.click(details, R.id.cameraTimeZoneLin);
		ListView list = (ListView) zones.findViewById(R.id.listView);
		int row = 0;
		// This is a linear search through the adapter; it runs past the end and throws if the zone
		// is not listed.
		while (!((TimeZone) list.getAdapter().getItem(row)).getName().equals(zone)) {
			row++;
		}
		SettingsScreens.tapRow(zones, R.id.listView, row);
		SettingsScreens.back(zones, R.id.back);
		SettingsScreens.back(details, R.id.goBack);
		SettingsScreens.save(hub);
		// The rename must reach the cloud, so the login reply is polled for 5 s.
		assertTrue(Host.waitFor(() -> HttpConnectUtilV2.login(email, Host.PASSWORD).contains(name), 5000));

		// An open-and-save with no changes comes first, so the values must survive a save that
		// changes nothing.
		SettingsScreens.save(SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD));
		details = SettingsScreens.click(SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD), R.id.cameraDetailsLin);
		assertEquals(name, text(details, R.id.cameraName));
		assertEquals("By the door", text(details, R.id.cameraDescription));
		assertEquals(zone, text(details, R.id.selectTimeZone));
	}

	@Test
	public void aNameTheCloudRefusesIsNotTaken() {
		// The account gets a null camera, and the cloud refuses the rename.
		SettingsScreens.account("notowner", null);
		CameraMainSettingsActivity hub = SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD);
		Activity details = SettingsScreens.click(hub, R.id.cameraDetailsLin);
		String name = text(details, R.id.cameraName);
		((EditText) details.findViewById(R.id.cameraName)).setText("Not mine");
		SettingsScreens.back(details, R.id.goBack);
		// The test waits for the details screen to close before saving the hub.
		assertTrue(Host.waitFor(() -> !SettingsScreens.runs(CameraDetailsActivity.class), 5000));
		SettingsScreens.save(hub);

		details = SettingsScreens.click(SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD), R.id.cameraDetailsLin);
		// After the refused rename, the name read before the edit is still shown.
		assertEquals(name, text(details, R.id.cameraName));
	}
}
