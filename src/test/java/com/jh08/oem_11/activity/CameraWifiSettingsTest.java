/*
 * Tests the camera's Wi-Fi screen opened from the settings hub. It joins a listed network, after
 * which the camera reconnects and that network is no longer tappable, and it checks the password
 * rules applied by the screen and by the camera. open waits until the list has rows beyond its
 * headers. tap looks for a JH08Camera row with the given SSID and clicks it, and join types a
 * password and presses OK.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh08.bean.JH08Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's Wi-Fi from the settings hub: the networks it sees, joining one, reconnecting and checking. */
@RunWith(RobolectricTestRunner.class)
public class CameraWifiSettingsTest {

	@After
	public void tearDown() {
		SettingsScreens.done();
	}

	/** Opens the Wi-Fi screen and waits for the camera's network list. */
	private static Activity open() {
		Activity wifi = SettingsScreens.click(SettingsScreens.open(SettingsScreens.UID, SettingsScreens.PASSWORD), R.id.wifiLin);
		// The adapter count includes header views, so networks are present only once the count
		// exceeds the header count.
		assertTrue(Host.waitFor(() -> list(wifi).getAdapter().getCount() > list(wifi).getHeaderViewsCount(), 5000));
		return wifi;
	}

	private static ListView list(Activity wifi) {
		// The pull-to-refresh wrapper holds the ListView that owns the adapter and header rows.
		return ((PullToRefreshListView) wifi.findViewById(R.id.listView)).getRefreshableView();
	}

	/** Taps the network's row if it is listed; false where it is not (it is the one joined). */
	private static boolean tap(Activity wifi, String ssid) {
		ListView list = list(wifi);
		// Starts after the headers and compares only JH08Camera rows, so any other row is skipped.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof JH08Camera && ssid.equals(((JH08Camera) row).getSSID())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				return true;
			}
		}
		return false;
	}

	private static void join(Activity wifi, String password) {
		((EditText) wifi.findViewById(R.id.inputPwd)).setText(password);
		wifi.findViewById(R.id.OK).performClick();
	}

	@Test
	public void joinsAListedNetworkAndChecksItAfterReconnecting() {
		Activity wifi = open();
		// Tries Neighbour first; if it is not listed, the camera is already on it and HomeNet is
		// joined instead, so the test runs whichever network an earlier run left.
		String ssid = tap(wifi, "Neighbour") ? "Neighbour" : "HomeNet";
		if (ssid.equals("HomeNet")) {
			assertTrue(tap(wifi, ssid));
		}
		join(wifi, ssid.equals("HomeNet") ? "homenet-pass" : "neighbour-pass");
		// the camera leaves for the new network; the main screen connects it again
		assertTrue(SettingsScreens.runUntil(wifi::isFinishing, AdvancedSettingSetWiFiActivity.class, 15000));
		assertEquals(wifi.getString(R.string.set_wifi_success), SettingsScreens.toast());
		SettingsScreens.close(wifi);

		wifi = open();
		// Once reopened, the joined network is no longer a tappable row.
		assertTrue(!tap(wifi, ssid));
	}

	@Test
	public void passwordIsCheckedBeforeAndByTheCamera() {
		Activity wifi = open();
		PullToRefreshListView networks = (PullToRefreshListView) wifi.findViewById(R.id.listView);
		Phone.pull(networks);
		// The pull starts a refresh at once, and the wait checks that it ends within 5000 ms.
		assertTrue(networks.isRefreshing());
		assertTrue(Host.waitFor(() -> !networks.isRefreshing(), 5000));
		assertTrue(tap(wifi, "Office"));
		join(wifi, "");
		// The screen itself rejects an empty password and then one that is too short, toasting at
		// once.
		assertEquals(wifi.getString(R.string.ERROR_SET_WIFI_PASSWD_NULL), SettingsScreens.toast());
		join(wifi, "short");
		assertEquals(wifi.getString(R.string.ERROR_SET_WIFI_PASSWD_LENGTH_NOT_RIGHT), SettingsScreens.toast());
		join(wifi, "not-the-office-pass");
		// A wrong password of valid length goes to the camera, whose answer arrives later, hence
		// the wait of up to 5000 ms.
		assertTrue(Host.waitFor(() -> wifi.getString(R.string.AVIOTC_WIFI_PASSWD_WRONG_FORMAT).equals(SettingsScreens.toast()), 5000));
		SettingsScreens.close(wifi);
	}
}
