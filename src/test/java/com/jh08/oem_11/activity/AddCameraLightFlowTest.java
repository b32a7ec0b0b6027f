package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jh08.test.AddCameraStartActivity;
import com.jh08.test.ChooseQRCodeOrNormalActivity;
import com.jh08.test.FindCameraActivity;
import com.jh08.test.GetWifiActivity;
import com.jh08.utils.HttpConnectUtilV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The flow of com.jh08.test: the camera's light, the router's Wi-Fi sent to the LAN, the cameras found there, binding. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraLightFlowTest {

	private static final String UID = "JHCAM00000000000007G";

	@Before
	public void setUp() {
		Phone.reset();
		Phone.freshCameras();
	}

	@After
	public void tearDown() {
		Phone.reset();
	}

	@Test
	public void aCameraFoundOnTheLanIsBoundAndListed() {
		String email = Host.newAccount("lightadd");
		Phone.onWifi(Phone.HOME);
		Host.login(email, Host.PASSWORD);
		Activity start = Host.start(new Intent(RuntimeEnvironment.getApplication(), AddCameraStartActivity.class));
		start.findViewById(R.id.buttonRightConfig).performClick();
		Activity choose = Host.next();
		assertEquals(ChooseQRCodeOrNormalActivity.class, choose.getClass());
		choose.findViewById(R.id.normalWay).performClick();

		Activity wifi = Host.next();
		assertEquals(GetWifiActivity.class, wifi.getClass());
		assertEquals(Phone.HOME, ((EditText) wifi.findViewById(R.id.editWiFi)).getText().toString());
		((EditText) wifi.findViewById(R.id.editPassword)).setText(Phone.HOME_PASS);
		wifi.findViewById(R.id.buttonNext).performClick();

		Activity find = Host.next();
		assertEquals(FindCameraActivity.class, find.getClass());
		assertEquals(Phone.HOME_PASS, find.getIntent().getStringExtra("WiFiPassword"));
		assertTrue(Host.waitFor(() -> find.findViewById(R.id.find_camera_show).getVisibility() == View.VISIBLE, 10000));
		ListView list = (ListView) find.findViewById(R.id.camListView);
		int row = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (UID.equals(list.getItemAtPosition(i))) {
				row = i;
			}
		}
		assertTrue("camera not listed", row >= 0);
		list.performItemClick(null, row, row);
		assertTrue(find.isFinishing());
		Phone.destroy(find);

		Activity bind = Host.next();
		assertEquals(BindCameraActivity.class, bind.getClass());
		assertEquals(UID, bind.getIntent().getStringExtra("uid"));
		((ListView) bind.findViewById(R.id.listView)).performItemClick(null, 7, 7);
		assertTrue(Host.waitFor(bind::isFinishing, 15000));
		Activity zone = Host.next();
		zone.findViewById(R.id.OK).performClick();
		assertTrue(Host.waitFor(zone::isFinishing, 10000));
		assertEquals(FragmentMainActivity.class, Host.next().getClass());

		String kids = RuntimeEnvironment.getApplication().getString(R.string.txtKidsRoom);
		assertEquals(1, FragmentMainActivity.CameraList.size());
		assertEquals(UID, FragmentMainActivity.CameraList.get(0).getUID());
		assertEquals(kids, FragmentMainActivity.CameraList.get(0).getName());
		assertTrue(FragmentMainActivity.DeviceList.get(0).Online);
		assertTrue(HttpConnectUtilV2.login(email, Host.PASSWORD).contains(UID));
	}
}
