/*
 * Walks the add-camera screens of com.jh08.test under Robolectric, with Phone faking the phone's
 * Wi-Fi. The first test goes from the start screen through the normal way, the Wi-Fi form, the LAN
 * search, binding and the zone choice to the main screen. It then checks the bound camera in the
 * main screen lists and in the cloud's login reply. The second test checks the start screen's
 * countdown on the failed-setup button, the no-Wi-Fi dialog that leads to the main screen, and the
 * router QR code shown on Wi-Fi. setUp gives each test its own copy of the camera data file, and
 * both setUp and tearDown reset the main screen lists.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jh08.oem_11.activity.Phone.started;
import static com.jh08.oem_11.activity.Phone.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.test.AddCameraStartActivity;
import com.jh08.test.CameraLightStateActivity;
import com.jh08.test.ChooseQRCodeOrNormalActivity;
import com.jh08.test.FindCameraActivity;
import com.jh08.test.GetWifiActivity;
import com.jh08.test.ShowQRCodeActicity;
import com.jh08.utils.HttpConnectUtilV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The flow of com.jh08.test: the camera's light, the router's Wi-Fi sent to the LAN, the cameras found there, binding. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraLightFlowTest {

	/**
	 * The camera the LAN search must list; the test binds it, then looks for it in the main screen
	 * list and the cloud reply.
	 */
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
		// The phone must be on the router before the Wi-Fi screen opens, since that screen
		// prefills the network name checked below.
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
		// The found-cameras view turns visible once the search ends; the test allows it up to
		// 10000 ms.
		assertTrue(Host.waitFor(() -> find.findViewById(R.id.find_camera_show).getVisibility() == View.VISIBLE, 10000));
		ListView list = (ListView) find.findViewById(R.id.camListView);
		// Scans every row for the UID instead of assuming a position; row stays -1 when it is
		// absent, which fails the next assert.
		int row = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (UID.equals(list.getItemAtPosition(i))) {
				row = i;
			}
		}
		assertTrue("camera not listed", row >= 0);
		// Picking the camera finishes the search screen and starts binding.
		list.performItemClick(null, row, row);
		assertTrue(find.isFinishing());
		// The finished screen is destroyed explicitly; the wait below then checks that no thread
		// whose class name ends in ThreadProgressIncrease survives.
		Phone.destroy(find);
		assertTrue("the paused countdown ends with the screen", Host.waitFor(() -> Thread.getAllStackTraces().keySet()
				.stream().noneMatch(t -> t.getClass().getName().endsWith("ThreadProgressIncrease")), 3000));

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
		// Exactly one camera is listed after binding; it must be online and also appear in the
		// cloud login reply for the account.
		assertEquals(1, FragmentMainActivity.CameraList.size());
		assertEquals(UID, FragmentMainActivity.CameraList.get(0).getUID());
		assertEquals(kids, FragmentMainActivity.CameraList.get(0).getName());
		assertNotEquals("no password stored: a fresh one, not a built-in one", "66666666", FragmentMainActivity.CameraList.get(0).getPassword());
		assertTrue(FragmentMainActivity.DeviceList.get(0).Online);
		assertTrue(HttpConnectUtilV2.login(email, Host.PASSWORD).contains(UID));
	}

	@Test
	public void theWifiScreenNeedsWifiAndShowsTheRoutersQRCode() throws Exception {
		Activity start = Host.start(new Intent(RuntimeEnvironment.getApplication(), AddCameraStartActivity.class));
		// Lets the start screen run briefly, so the button shows its label followed by a
		// parenthesised count beginning with 1.
		Host.idle(100);
		Button failed = (Button) start.findViewById(R.id.buttonErrorConfig);
		assertFalse("the failed-setup way waits out its countdown", failed.isClickable());
		assertTrue(failed.getText().toString().startsWith(text(R.string.txtCameraErrorConfig) + "(1"));

		// Mobile data with no joined Wi-Fi makes the Wi-Fi screen open with its no-Wi-Fi dialog.
		Phone.onMobile();
		Activity light = Host.start(new Intent(RuntimeEnvironment.getApplication(), CameraLightStateActivity.class));
		light.findViewById(R.id.buttonBlueLightOn).performClick();
		Activity wifi = Host.next();
		assertEquals(GetWifiActivity.class, wifi.getClass());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.txtNoConnectWiFi), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		wifi.findViewById(R.id.buttonNext).performClick();
		// Next starts nothing while off Wi-Fi; started() takes each intent off the list, so every
		// call sees only new starts.
		assertNull(started());
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(FragmentMainActivity.class.getName(), started().getComponent().getClassName());

		Phone.onWifi(Phone.HOME);
		light = Host.start(new Intent(RuntimeEnvironment.getApplication(), CameraLightStateActivity.class));
		light.findViewById(R.id.buttonBlueLightOn).performClick();
		wifi = Host.next();
		wifi.findViewById(R.id.buttonNext).performClick();
		Activity qr = Host.next();
		assertEquals(ShowQRCodeActicity.class, qr.getClass());
		// The code holds the standard Wi-Fi payload with the router's name and an empty password,
		// since no password was typed in this run.
		assertEquals("WIFI:T:WPA;S:" + Phone.HOME + ";P:;;", AddCameraQRFlowTest.readQR((ImageView) qr.findViewById(R.id.showQRcode)));
		qr.findViewById(R.id.heardConnecting).performClick();
		assertEquals(FindCameraActivity.class.getName(), started().getComponent().getClassName());
	}
}
