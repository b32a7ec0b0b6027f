/*
 * Drives the UID-first way of adding a camera under Robolectric. The main test enters a UID, sends
 * the router's Wi-Fi to the camera as a QR code and binds the camera. It then names the camera and
 * sets its time zone, checking the static FragmentMainActivity lists and the cloud login reply.
 * Other tests cover UID length checks, the back key, the Wi-Fi checks, the hotspot way and failed
 * binds. readQR decodes the QR code that is shown, and the light-flow test reuses it.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jh08.oem_11.activity.Phone.started;
import static com.jh08.oem_11.activity.Phone.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jh08.addcamera.AddCamera08ResetActivity;
import com.jh08.addcamera.AddCameraAPConnectActivity;
import com.jh08.addcamera.AddCameraBindFailActivity;
import com.jh08.addcamera.AddCameraBindFailSolutionActivity;
import com.jh08.addcamera.AddCameraBindSuccessActivity;
import com.jh08.addcamera.AddCameraBindingActivity;
import com.jh08.addcamera.AddCameraFeedBackActivity;
import com.jh08.addcamera.AddCameraQRNoteActivity;
import com.jh08.addcamera.AddCameraQRWaitScanActivity;
import com.jh08.addcamera.AddCameraSelectLocationActivity;
import com.jh08.addcamera.AddCameraSelectWifiActivity;
import com.jh08.addcamera.AddCameraSetTimeZoneActivity;
import com.jh08.addcamera.AddCameraStartActivity;
import com.jh08.addcamera.AddCamera_08_WaitConfigActivity;
import com.jh08.addcamera.AddCamera_09_WaitConfigActivity;
import com.jh08.bean.Flag;
import com.jh08.bean.MyCamera;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.zbar.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The UID-first flow of com.jh08.addcamera: UID, the router's Wi-Fi as a QR code the camera reads, binding, name, time zone. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraQRFlowTest {

	/**
	 * A 20-character UID, so the length test can trim it to 19 or extend it to 22 and 23.
	 */
	private static final String UID = "JHCAM00000000000006F";
	/** The camera's own hotspot: "JH08_" and the first six characters of its UID. */
	private static final String AP = "JH08_JHCAM0";
	/** A camera whose password is not the factory one. */
	private static final String SHED = "JHCAM00000000000008H";

	@Before
	public void setUp() {
		// Reset runs both before and after each test, and @After runs even when a test fails, so
		// Phone state never carries over.
		Phone.reset();
		Phone.freshCameras();
	}

	@After
	public void tearDown() {
		Phone.reset();
	}

	/** What the camera reads from the screen. */
	static String readQR(ImageView view) throws Exception {
		// The cast fails unless the view holds a BitmapDrawable. The pixels are copied row by row
		// with a stride equal to the width, binarized by ZXing's HybridBinarizer and decoded; the
		// decode throws if no QR code is found.
		Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void aCameraIsAddedByItsUidAndAQRCodeThenNamedAndListed() throws Exception {
		String email = Host.newAccount("qradd");
		Phone.onWifi(Phone.HOME);
		Host.login(email, Host.PASSWORD);
		Activity start = Host.start(new Intent(RuntimeEnvironment.getApplication(), AddCameraStartActivity.class));
		start.findViewById(R.id.bt_QR).performClick();
		// Phone.scanLabel stands in for the camera-label scan that bt_QR opens; the scanned UID
		// must land in et_uid.
		Phone.scanLabel(start, UID);
		assertEquals(UID, ((EditText) start.findViewById(R.id.et_uid)).getText().toString());
		start.findViewById(R.id.bt_next).performClick();

		Activity config = Host.next();
		assertEquals(AddCamera_09_WaitConfigActivity.class, config.getClass());
		// The green button leads to the Wi-Fi form, with the SSID prefilled from the phone's
		// current network.
		config.findViewById(R.id.bt_green).performClick();
		Activity wifi = Host.next();
		assertEquals(AddCameraSelectWifiActivity.class, wifi.getClass());
		assertEquals(Phone.HOME, ((EditText) wifi.findViewById(R.id.editWiFi)).getText().toString());
		((EditText) wifi.findViewById(R.id.editPassword)).setText(Phone.HOME_PASS);
		wifi.findViewById(R.id.bt_next).performClick();

		Activity note = Host.next();
		assertEquals(AddCameraQRNoteActivity.class, note.getClass());
		note.findViewById(R.id.bt_next).performClick();
		Activity scan = Host.next();
		assertEquals(AddCameraQRWaitScanActivity.class, scan.getClass());
		// The payload uses the Wi-Fi QR format "WIFI:T:<type>;S:<ssid>;P:<password>;;" with the
		// HOME network and the typed password.
		assertEquals("WIFI:T:WPA;S:" + Phone.HOME + ";P:" + Phone.HOME_PASS + ";;",
				readQR((ImageView) scan.findViewById(R.id.iv_QR)));
		// tv_light_on only starts the feedback screen, so it is read from started(); the flow then
		// continues on the same scan screen through bt_light_flicker.
		scan.findViewById(R.id.tv_light_on).performClick();
		assertEquals(AddCameraFeedBackActivity.class.getName(), started().getComponent().getClassName());
		scan.findViewById(R.id.bt_light_flicker).performClick();

		Activity binding = Host.next();
		assertEquals(AddCameraBindingActivity.class, binding.getClass());
		// Binding has up to 15 s to finish before the success screen is taken.
		assertTrue(Host.waitFor(binding::isFinishing, 15000));
		Activity success = Host.next();
		assertEquals(AddCameraBindSuccessActivity.class, success.getClass());
		assertEquals(1, FragmentMainActivity.CameraList.size());
		MyCamera camera = FragmentMainActivity.CameraList.get(0);
		assertEquals(UID, camera.getUID());
		// The device's Online flag can be set after the success screen appears, so it is polled
		// for 5 s.
		assertTrue(Host.waitFor(() -> FragmentMainActivity.DeviceList.get(0).Online, 5000));

		success.findViewById(R.id.bt_more_setting).performClick();
		Activity location = Host.next();
		assertEquals(AddCameraSelectLocationActivity.class, location.getClass());
		((ListView) location.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		String kitchen = RuntimeEnvironment.getApplication().getString(R.string.txtKitchen);
		Activity zone = Host.next();
		assertEquals(AddCameraSetTimeZoneActivity.class, zone.getClass());
		zone.findViewById(R.id.iv_right).performClick();
		Activity main = Host.next();
		assertEquals(FragmentMainActivity.class, main.getClass());
		assertEquals(kitchen, FragmentMainActivity.CameraList.get(0).getName());
		// The new name reaches the cloud asynchronously, so the login reply is polled for up to 5
		// s.
		assertTrue(Host.waitFor(() -> HttpConnectUtilV2.login(email, Host.PASSWORD).contains(kitchen), 5000));
		assertTrue(HttpConnectUtilV2.login(email, Host.PASSWORD).contains(UID));
	}

	@Test
	public void theUidMustHave20To22Characters() {
		Activity start = Host.start(new Intent(RuntimeEnvironment.getApplication(), AddCameraStartActivity.class));
		EditText uid = (EditText) start.findViewById(R.id.et_uid);
		// Each case pairs an input with its toast: empty gives the input prompt, and 19 characters
		// (UID minus its first) or 23 (UID plus "080") give the UID error. None of these may start
		// a screen.
		String[][] wrong = { { "", text(R.string.add_camera_input_uid) },
				{ UID.substring(1), text(R.string.add_camera_uid_error) },
				{ UID + "080", text(R.string.add_camera_uid_error) } };
		for (String[] entry : wrong) {
			uid.setText(entry[0]);
			start.findViewById(R.id.bt_next).performClick();
			assertEquals(entry[0], entry[1], ShadowToast.getTextOfLatestToast());
			assertNull(started());
		}
		// 22 characters pass, and the whole text, not a trimmed one, goes on as "dev_uid".
		uid.setText(UID + "08");
		start.findViewById(R.id.bt_next).performClick();
		Intent next = started();
		assertEquals(AddCamera_09_WaitConfigActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(UID + "08", next.getStringExtra("dev_uid"));
	}

	@Test
	public void backAsksBeforeLeavingTheFlow() {
		Activity start = Host.start(new Intent(RuntimeEnvironment.getApplication(), AddCameraStartActivity.class));
		// Both key down and key up are sent; the back key must show a dialog and leave the start
		// screen running.
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle(100);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(start.isFinishing());
	}

	@Test
	public void theRoutersWifiIsNeededAndAnOpenOneGivesAnOpenQRCode() throws Exception {
		Phone.onWifi(Phone.HOME);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCameraSelectWifiActivity.class);
		Activity wifi = Host.start(intent.putExtra("dev_uid", UID).putExtra("add_way", 1));
		// The network changes after the screen is created, so the Wi-Fi check must happen when
		// Next is clicked.
		Phone.onMobile();
		wifi.findViewById(R.id.bt_next).performClick();
		assertEquals(text(R.string.add_camera_no_wifi), ShadowToast.getTextOfLatestToast());
		// Being joined to the camera's own hotspot is refused with the select-Wi-Fi toast, just as
		// mobile data is refused.
		Phone.onWifi(AP);
		wifi.findViewById(R.id.bt_next).performClick();
		assertEquals(text(R.string.add_camera_select_wifi), ShadowToast.getTextOfLatestToast());
		assertNull(started());

		Phone.onWifi(Phone.HOME);
		((EditText) wifi.findViewById(R.id.editPassword)).setText("");
		// With an empty password the next screen gets "capabilities" 1 and the QR code is an open
		// "nopass" one without a password field.
		wifi.findViewById(R.id.bt_next).performClick();
		Activity note = Host.next();
		assertEquals(1, note.getIntent().getIntExtra("capabilities", 0));
		note.findViewById(R.id.bt_next).performClick();
		assertEquals("WIFI:T:nopass;S:" + Phone.HOME + ";;", readQR((ImageView) Host.next().findViewById(R.id.iv_QR)));
	}

	@Test
	public void aCameraIsAddedThroughItsHotspot() {
		String email = Host.newAccount("apadd");
		Phone.onWifi(Phone.HOME);
		Host.login(email, Host.PASSWORD);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCamera_08_WaitConfigActivity.class);
		// With Flag.AP_MODE_08 the config screen's bt_voice is labelled with the blue-light text.
		Activity config = Host.start(intent.putExtra("dev_uid", UID).putExtra("add_way", Flag.AP_MODE_08));
		assertEquals(text(R.string.add_camera_blue_light_on), ((Button) config.findViewById(R.id.bt_voice)).getText().toString());
		config.findViewById(R.id.bt_voice).performClick();
		Activity wifi = Host.next();
		((EditText) wifi.findViewById(R.id.editPassword)).setText(Phone.HOME_PASS);
		wifi.findViewById(R.id.bt_next).performClick();

		Activity ap = Host.next();
		assertEquals(AddCameraAPConnectActivity.class, ap.getClass());
		// The phone is still on HOME, so the screen asks the user to join the hotspot, with "*" in
		// the message replaced by AP; only the second click, made on AP, moves on.
		ap.findViewById(R.id.bt_succeed).performClick();
		assertEquals(text(R.string.add_camera_connect_ap).replace("*", AP), ShadowToast.getTextOfLatestToast());
		Phone.onWifi(AP);
		ap.findViewById(R.id.bt_succeed).performClick();
		Activity binding = Host.next();
		assertEquals(AddCameraBindingActivity.class, binding.getClass());
		// "wifi_ssid" carries HOME, taken from the Wi-Fi form, even though the phone is on AP at
		// this point.
		assertEquals(Phone.HOME, binding.getIntent().getStringExtra("wifi_ssid"));
		// The camera gets the router's Wi-Fi, and is reached again 45 s later to be bound.
		Phone.onWifi(Phone.HOME);
		// Each poll runs Host.idle(1000) before checking, so time-driven steps of the binding
		// screen keep moving during the 15 s wait.
		assertTrue(Host.waitFor(() -> {
			Host.idle(1000);
			return binding.isFinishing();
		}, 15000));
		Activity success = Host.next();
		assertEquals(AddCameraBindSuccessActivity.class, success.getClass());
		success.findViewById(R.id.bt_next).performClick();
		assertEquals(FragmentMainActivity.class, Host.next().getClass());
		assertEquals(UID, FragmentMainActivity.CameraList.get(0).getUID());
		assertTrue(Host.waitFor(() -> FragmentMainActivity.DeviceList.get(0).Online, 5000));
		assertTrue(HttpConnectUtilV2.login(email, Host.PASSWORD).contains(UID));
	}

	@Test
	public void aRefusedPasswordLeadsToTheResetAndAFailedBindBackIntoTheFlow() {
		Host.login(Host.newAccount("bindfail"), Host.PASSWORD);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCameraBindingActivity.class);
		Activity binding = Host.start(intent.putExtra("dev_uid", SHED).putExtra("add_way", 1));
		// Binding to SHED must give up within 8 s and open the reset screen.
		assertTrue(Host.waitFor(binding::isFinishing, 8000));
		Activity reset = Host.next();
		assertEquals(AddCamera08ResetActivity.class, reset.getClass());
		reset.findViewById(R.id.bt_next).performClick();
		Intent scan = started();
		// The reset screen's Next reopens the scanner for the same SHED UID.
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(SHED, scan.getStringExtra("dev_uid"));

		intent = new Intent(RuntimeEnvironment.getApplication(), AddCameraBindFailActivity.class);
		intent.putExtra("dev_uid", UID).putExtra("add_way", 1);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, "bt_no_voice" shows the no-network dialog, and its OK goes to
		// the main screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity fail = Host.start(intent);
		fail.findViewById(R.id.bt_no_voice).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.add_camera_no_network),
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(FragmentMainActivity.class.getName(), started().getComponent().getClassName());

		Phone.onWifi(Phone.HOME);
		// The same intent is reused on Wi-Fi. bt_no_voice retries binding with add_way 1 kept,
		// while bt_voice leads through the solution screen back to the Wi-Fi form with add_way 2.
		Host.start(intent).findViewById(R.id.bt_no_voice).performClick();
		Intent retry = started();
		assertEquals(AddCameraBindingActivity.class.getName(), retry.getComponent().getClassName());
		assertEquals(1, retry.getIntExtra("add_way", 0));
		Host.start(intent).findViewById(R.id.bt_voice).performClick();
		Activity solution = Host.next();
		assertEquals(AddCameraBindFailSolutionActivity.class, solution.getClass());
		solution.findViewById(R.id.next).performClick();
		Intent again = started();
		assertEquals(AddCameraSelectWifiActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(2, again.getIntExtra("add_way", 0));
	}
}
