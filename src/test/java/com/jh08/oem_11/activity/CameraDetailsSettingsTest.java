package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
		SettingsHub.done();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void nameDescriptionAndTimeZoneAreSaved() {
		String email = SettingsHub.account("details", SettingsHub.UID);
		CameraMainSettingsActivity hub = SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		Activity details = SettingsHub.click(hub, R.id.cameraDetailsLin);
		String zone = text(details, R.id.selectTimeZone).equals("Asia/Tokyo") ? "Europe/Paris" : "Asia/Tokyo";
		String name = "Porch " + System.nanoTime() % 1000;
		((EditText) details.findViewById(R.id.cameraName)).setText(name);
		((EditText) details.findViewById(R.id.cameraDescription)).setText("By the door");
		Activity zones = SettingsHub.click(details, R.id.cameraTimeZoneLin);
		ListView list = (ListView) zones.findViewById(R.id.listView);
		int row = 0;
		while (!((TimeZone) list.getAdapter().getItem(row)).getName().equals(zone)) {
			row++;
		}
		SettingsHub.tapRow(zones, R.id.listView, row);
		SettingsHub.back(zones, R.id.back);
		SettingsHub.back(details, R.id.goBack);
		SettingsHub.save(hub);
		assertTrue(Host.waitFor(() -> HttpConnectUtilV2.login(email, SettingsHub.PASSWORD).contains(name), 5000));

		SettingsHub.save(SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD));
		details = SettingsHub.click(SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD), R.id.cameraDetailsLin);
		assertEquals(name, text(details, R.id.cameraName));
		assertEquals("By the door", text(details, R.id.cameraDescription));
		assertEquals(zone, text(details, R.id.selectTimeZone));
	}
}
