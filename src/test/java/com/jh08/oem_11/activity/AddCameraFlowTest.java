/*
 * Walks the add-camera screens from the main screen's add button, with Phone setting up Wi-Fi, the
 * LAN and QR labels, and Host handling logins and the cloud. The helpers addButton and searchFrom
 * take a logged-in account to ChooseCameraActivity's filled list, and pick clicks a camera there.
 * The tests then follow the activities Host reports next, checking the camera list, the stored
 * generated camera password and the cloud's answers.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jh08.oem_11.activity.Phone.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.jh08.bean.MyCamera;
import com.jh08.utils.HttpConnectUtilV2;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's add button: AddCameraActivity, the router's Wi-Fi, the LAN search, binding, time zone. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraFlowTest {

	private static final String UID = "JHCAM00000000000005E";
	/** Cameras with passwords of their own (not the factory 88888888). */
	private static final String SHED = "JHCAM00000000000008H";
	private static final String ATTIC = "JHCAM00000000000009J";

	@Before
	public void setUp() {
		Phone.reset();
		Phone.freshCameras();
	}

	@After
	public void tearDown() {
		Phone.reset();
	}

	/** Row of the camera in ChooseCameraActivity's list: the LAN search order, after the pull-to-refresh header. */
	private static void pick(ListView list, String uid) {
		// The list rows follow Camera.SearchLAN's order, so the camera's index there plus the
		// header rows gives its position. A camera missing from the search fails the test.
		st_LanSearchInfo[] lan = Camera.SearchLAN();
		for (int i = 0; i < lan.length; i++) {
			if (new String(lan[i].UID).trim().equals(uid)) {
				int position = i + list.getHeaderViewsCount();
				list.performItemClick(null, position, position);
				return;
			}
		}
		throw new AssertionError(uid + " not on the LAN");
	}

	@Test
	public void aLanCameraIsBoundGivenANewPasswordAndListed() {
		String email = Host.newAccount("lanadd");
		Activity add = addButton(email);
		assertEquals(AddCameraActivity.class, add.getClass());
		Activity choose = searchFrom(add);
		String newPassword = RuntimeEnvironment.getApplication().getSharedPreferences("account", 0)
				.getString("cameraPassword", "");
		// Reaching the camera list has already stored a generated 8-character camera password,
		// which the bound camera must end up with.
		assertEquals(8, newPassword.length());
		assertEquals(ChooseCameraActivity.class, choose.getClass());
		assertEquals(Phone.HOME, choose.getIntent().getStringExtra("wifissid"));
		// The Wi-Fi screen passes on the home SSID and the capabilities value 3 that the test
		// expects for that network.
		assertEquals(3, choose.getIntent().getIntExtra("capabilities", 0));
		pick((ListView) choose.findViewById(R.id.camListView), UID);
		assertTrue(Host.waitFor(choose::isFinishing, 10000));

		Activity bind = Host.next();
		assertEquals(BindCameraActivity.class, bind.getClass());
		ListView rooms = (ListView) bind.findViewById(R.id.listView);
		// Row 3 of the room list is the one the test expects to name the camera with the office
		// string.
		rooms.performItemClick(null, 3, 3);
		assertTrue(Host.waitFor(bind::isFinishing, 15000));
		assertEquals(1, FragmentMainActivity.CameraList.size());
		MyCamera camera = FragmentMainActivity.CameraList.get(0);
		String office = RuntimeEnvironment.getApplication().getString(R.string.txtOffice);
		assertEquals(UID, camera.getUID());
		assertEquals(office, camera.getName());
		assertEquals(newPassword, camera.getPassword());

		Activity zone = Host.next();
		assertEquals(BindCameraSetTimeZoneActivity.class, zone.getClass());
		zone.findViewById(R.id.OK).performClick();
		assertTrue(Host.waitFor(zone::isFinishing, 10000));
		assertEquals(FragmentMainActivity.class, Host.next().getClass());

		// The camera took the new password, the cloud holds the binding, and the list shows it online.
		assertTrue(FragmentMainActivity.DeviceList.get(0).Online);
		String login = HttpConnectUtilV2.login(email, Host.PASSWORD);
		assertTrue(login, login.contains(UID) && login.contains(office));
		// ret 300 is the bind status the test expects for a camera that is now bound.
		assertTrue(HttpConnectUtilV2.getBindStatu(UID).startsWith("{\"ret\":300"));
	}

	/** Login with Wi-Fi on, the main screen's add button: AddCameraActivity. */
	private static Activity addButton(String email) {
		// Joins the home network before login, as searchFrom waits for that SSID to appear on the
		// Wi-Fi screen.
		Phone.onWifi(Phone.HOME);
		Host.login(email, Host.PASSWORD).findViewById(R.id.addCam).performClick();
		return Host.next();
	}

	/** From AddCameraActivity through the router's Wi-Fi to the list of ChooseCameraActivity. */
	private static Activity searchFrom(Activity add) {
		add.findViewById(R.id.btnFindCamWifi).performClick();
		Activity setWifi = Host.next();
		EditText ssid = (EditText) setWifi.findViewById(R.id.wifiSSID);
		// The SSID field is filled asynchronously, so the wait for the home SSID comes before the
		// password is typed.
		assertTrue(Host.waitFor(() -> ssid.getText().toString().equals(Phone.HOME), 10000));
		((EditText) setWifi.findViewById(R.id.wifiPassword)).setText(Phone.HOME_PASS);
		setWifi.findViewById(R.id.OK).performClick();
		Activity choose = Host.next();
		ListView list = (ListView) choose.findViewById(R.id.camListView);
		// Waits up to 12 seconds for at least one row beyond the header rows, that is, one camera
		// found.
		assertTrue(Host.waitFor(() -> list.getCount() > list.getHeaderViewsCount(), 12000));
		return choose;
	}

	private static boolean toast(int id) {
		return text(id).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiIsSwitchedOnAndAnEnteredUidIsCheckedBeforeBinding() throws Exception {
		String email = Host.newAccount("scanuid");
		// ATTIC is bound to this account beforehand, so entering it raises the already-exists
		// toast.
		HttpConnectUtilV2.addDevice(email, Host.PASSWORD, ATTIC, "Attic", "66666666", 100, "08");
		Activity add = addButton(email);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, the 3G button must switch it on and move to the scan screen.
		wifi.setWifiEnabled(false);
		add.findViewById(R.id.btnFindCam3G).performClick();
		assertTrue(Host.waitFor(add::isFinishing, 5000));
		assertTrue(wifi.isWifiEnabled());
		Activity scan = Host.next();
		assertEquals(ScanQRCodeActivity.class, scan.getClass());
		EditText uid = (EditText) scan.findViewById(R.id.UID);
		scan.findViewById(R.id.scan).performClick();
		// The label carries text after the UID, and only the UID reaches the field.
		Phone.scanLabel(scan, UID + "  JH08 camera");
		assertEquals(UID, uid.getText().toString());
		// Each entry is the typed UID and the toast it must raise: empty, too short, already on
		// this account, and a camera whose own password differs from the one tried.
		Object[][] entries = { { "", R.string.txtPleaseInputUID }, { "JHCAM00", R.string.txtUIDLengthError },
				{ ATTIC, R.string.txtCameraExist }, { SHED, R.string.txtCameraPasswordError } };
		for (Object[] entry : entries) {
			ShadowToast.reset();
			uid.setText((String) entry[0]);
			scan.findViewById(R.id.OK).performClick();
			assertTrue((String) entry[0], Host.waitFor(() -> toast((Integer) entry[1]), 8000));
		}
		uid.setText(UID);
		scan.findViewById(R.id.OK).performClick();
		assertTrue(Host.waitFor(scan::isFinishing, 8000));
		Activity bind = Host.next();
		assertEquals(BindCameraActivity.class, bind.getClass());
		assertEquals(UID, bind.getIntent().getStringExtra("uid"));
	}

	@Test
	public void aCameraOfAnotherAccountIsRefusedAsBound() {
		String owner = Host.newAccount("owner");
		// ret 0 confirms the owner's binding, so the second account meets a camera bound
		// elsewhere.
		assertTrue(HttpConnectUtilV2.addDevice(owner, Host.PASSWORD, ATTIC, "Attic", "66666666", 100, "08")
				.startsWith("{\"ret\":0"));
		Activity choose = searchFrom(addButton(Host.newAccount("second")));
		ShadowToast.reset();
		pick((ListView) choose.findViewById(R.id.camListView), ATTIC);
		assertTrue(Host.waitFor(() -> toast(R.string.txtCameraHaveBindAndContact), 10000));
		assertEquals(AddCameraActivity.class, Host.next().getClass());

		// Named by hand on the bind screen, the camera is looked up on the cloud first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindCameraActivity.class);
		Activity bind = Host.start(intent.putExtra("uid", ATTIC));
		// Choosing the other room without typing a name is refused with the set-name toast before
		// any lookup.
		bind.findViewById(R.id.other).performClick();
		bind.findViewById(R.id.OK).performClick();
		Host.idle(100);
		assertTrue(toast(R.string.camera_set_name));
		((EditText) bind.findViewById(R.id.inputPwd)).setText("Attic");
		bind.findViewById(R.id.OK).performClick();
		assertTrue(Host.waitFor(() -> toast(R.string.camera_has_been_bound), 5000));
		assertTrue(FragmentMainActivity.CameraList.isEmpty());
	}

	@Test
	public void aCameraWithItsOwnPasswordIsAskedForItAndBoundWithIt() {
		String email = Host.newAccount("ownpass");
		Activity choose = searchFrom(addButton(email));
		pick((ListView) choose.findViewById(R.id.camListView), SHED);
		assertTrue(Host.waitFor(() -> toast(R.string.txtCameraPasswordError), 10000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ok).performClick();
		Host.idle(100);
		// An empty password leaves the dialog open; the camera's own 55555555 then lets the list
		// screen finish.
		assertTrue("an empty password is not taken", dialog.isShowing());
		((EditText) dialog.findViewById(R.id.password)).setText("55555555");
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(Host.waitFor(choose::isFinishing, 10000));
		Phone.destroy(choose);

		Activity bind = Host.next();
		assertEquals(SHED, bind.getIntent().getStringExtra("uid"));
		((ListView) bind.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		assertTrue(Host.waitFor(bind::isFinishing, 15000));
		String newPassword = RuntimeEnvironment.getApplication().getSharedPreferences("account", 0)
				.getString("cameraPassword", "");
		MyCamera camera = FragmentMainActivity.CameraList.get(0);
		assertEquals(SHED, camera.getUID());
		// After binding, the camera holds the generated password rather than 55555555.
		assertEquals(newPassword, camera.getPassword());
		assertTrue(Host.waitFor(() -> FragmentMainActivity.DeviceList.get(0).Online, 5000));
	}
}
