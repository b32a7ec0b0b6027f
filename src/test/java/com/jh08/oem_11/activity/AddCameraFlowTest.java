package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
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

/** The main screen's add button: AddCameraActivity, the router's Wi-Fi, the LAN search, binding, time zone. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraFlowTest {

	private static final String UID = "JHCAM00000000000005E";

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
	static void pick(ListView list, String uid) {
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
		Phone.onWifi(Phone.HOME);
		Activity main = Host.login(email, Host.PASSWORD);
		main.findViewById(R.id.addCam).performClick();
		Activity add = Host.next();
		assertEquals(AddCameraActivity.class, add.getClass());
		add.findViewById(R.id.btnFindCamWifi).performClick();
		SharedPreferences account = RuntimeEnvironment.getApplication().getSharedPreferences("account", 0);
		String newPassword = account.getString("cameraPassword", "");
		assertEquals(8, newPassword.length());

		Activity setWifi = Host.next();
		assertEquals(AddCameraSetWiFiActivity.class, setWifi.getClass());
		EditText ssid = (EditText) setWifi.findViewById(R.id.wifiSSID);
		assertTrue(Host.waitFor(() -> ssid.getText().toString().equals(Phone.HOME), 10000));
		((EditText) setWifi.findViewById(R.id.wifiPassword)).setText(Phone.HOME_PASS);
		setWifi.findViewById(R.id.OK).performClick();

		Activity choose = Host.next();
		assertEquals(ChooseCameraActivity.class, choose.getClass());
		assertEquals(Phone.HOME, choose.getIntent().getStringExtra("wifissid"));
		assertEquals(3, choose.getIntent().getIntExtra("capabilities", 0));
		ListView list = (ListView) choose.findViewById(R.id.camListView);
		assertTrue(Host.waitFor(() -> list.getCount() > list.getHeaderViewsCount(), 12000));
		pick(list, UID);
		assertTrue(Host.waitFor(choose::isFinishing, 10000));

		Activity bind = Host.next();
		assertEquals(BindCameraActivity.class, bind.getClass());
		ListView rooms = (ListView) bind.findViewById(R.id.listView);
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
		assertTrue(HttpConnectUtilV2.getBindStatu(UID).startsWith("{\"ret\":300"));
	}
}
