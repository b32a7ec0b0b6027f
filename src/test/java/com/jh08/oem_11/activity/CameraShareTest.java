/*
 * Tests the camera share screens under Robolectric: picking a camera from the share selection
 * list, sharing it with another account, and the message for each kind of address. The address
 * cases are empty, malformed, the owner's own, unregistered, valid and repeated. shareScreen opens
 * the share screen with the dev_uid extra. share types an address, presses OK and returns the
 * toast it waits for. Accounts come from SettingsScreens.account, called with the camera UID for
 * the owner and null for the other.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.utils.HttpConnectUtilV2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a camera with another account through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CameraShareTest {

	@After
	public void tearDown() {
		SettingsScreens.done();
		MainScreens.freshProcess(); // drops the renamed camera
	}

	/** Opens the share screen for the camera as live view does. */
	private static Activity shareScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraShareActivity.class);
		intent.putExtra("dev_uid", SettingsScreens.UID);
		return Host.start(intent);
	}

	/** Shares with the address and returns the message the screen shows. */
	private static String share(Activity screen, String email) {
		// Clears old toasts first, so the wait below ends only on the message from this press.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.share_email)).setText(email);
		screen.findViewById(R.id.OK).performClick();
		Host.waitFor(() -> SettingsScreens.toast() != null, 5000);
		return SettingsScreens.toast();
	}

	@Test
	public void theOtherAccountSeesTheCameraAsShared() throws Exception {
		String other = SettingsScreens.account("shared", null);
		SettingsScreens.account("owner", SettingsScreens.UID);
		SettingsScreens.camera(SettingsScreens.UID, SettingsScreens.PASSWORD);
		Activity select = Host.start(new Intent(RuntimeEnvironment.getApplication(), CameraShareSelectActivity.class));
		ListView cameras = (ListView) select.findViewById(R.id.camListView);
		// The first camera row comes right after the header rows, so its position equals the
		// header count.
		int row = cameras.getHeaderViewsCount();
		// Renamed after the screen opened: a pull on the list shows the new name.
		FragmentMainActivity.CameraList.get(0).setName("Porch");
		Phone.pull(cameras);
		assertTrue(Host.waitFor(() -> ((TextView) cameras.getChildAt(row).findViewById(R.id.UID)).getText().toString().equals("Porch"), 5000));
		// getView builds the row, so the click handler receives a row view as a real tap would
		// give it.
		cameras.performItemClick(cameras.getAdapter().getView(row, null, cameras), row, row);
		Activity screen = Host.next();
		assertEquals(screen.getString(R.string.share_camera_succeed), share(screen, other));
		assertTrue(screen.isFinishing());

		// The other account's login reply lists the camera in its arr array, with isShare "0" for
		// the receiving account.
		JSONArray seen = new JSONObject(HttpConnectUtilV2.login(other, Host.PASSWORD)).getJSONArray("arr");
		assertEquals(SettingsScreens.UID, seen.getJSONObject(0).getString("uid"));
		assertEquals("0", seen.getJSONObject(0).getString("isShare"));
	}

	@Test
	public void theAddressIsCheckedHereAndByTheCloud() {
		String other = SettingsScreens.account("again", null);
		String owner = SettingsScreens.account("owner", SettingsScreens.UID);
		Activity screen = shareScreen();
		assertEquals(screen.getString(R.string.share_email_null), share(screen, ""));
		assertEquals(screen.getString(R.string.register_email_invalid), share(screen, "no-at-sign"));
		// Sharing to the owner's own address is refused with its own message.
		assertEquals(screen.getString(R.string.txt_share_camera_to_myself), share(screen, owner));
		assertEquals(screen.getString(R.string.register_error_email_is_not_regist), share(screen, "nobody@mail.test"));
		assertEquals(screen.getString(R.string.share_camera_succeed), share(screen, other));
		// A new share screen is needed because a successful share finishes the first one; sharing
		// again to the same account gets the repeat message.
		assertEquals(screen.getString(R.string.camera_repeat_share), share(shareScreen(), other));
	}
}
