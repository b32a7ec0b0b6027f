package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jh08.addcamera.AddCameraBindSuccessActivity;
import com.jh08.addcamera.AddCameraBindingActivity;
import com.jh08.addcamera.AddCameraQRNoteActivity;
import com.jh08.addcamera.AddCameraQRWaitScanActivity;
import com.jh08.addcamera.AddCameraSelectLocationActivity;
import com.jh08.addcamera.AddCameraSelectWifiActivity;
import com.jh08.addcamera.AddCameraSetTimeZoneActivity;
import com.jh08.addcamera.AddCameraStartActivity;
import com.jh08.addcamera.AddCamera_09_WaitConfigActivity;
import com.jh08.bean.MyCamera;
import com.jh08.utils.HttpConnectUtilV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The UID-first flow of com.jh08.addcamera: UID, the router's Wi-Fi as a QR code the camera reads, binding, name, time zone. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraQRFlowTest {

	private static final String UID = "JHCAM00000000000006F";

	@Before
	public void setUp() {
		Phone.reset();
		Phone.freshCameras();
	}

	@After
	public void tearDown() {
		Phone.reset();
	}

	/** What the camera reads from the screen. */
	static String readQR(ImageView view) throws Exception {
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
		((EditText) start.findViewById(R.id.et_uid)).setText(UID);
		start.findViewById(R.id.bt_next).performClick();

		Activity config = Host.next();
		assertEquals(AddCamera_09_WaitConfigActivity.class, config.getClass());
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
		assertEquals("WIFI:T:WPA;S:" + Phone.HOME + ";P:" + Phone.HOME_PASS + ";;",
				readQR((ImageView) scan.findViewById(R.id.iv_QR)));
		scan.findViewById(R.id.bt_light_flicker).performClick();

		Activity binding = Host.next();
		assertEquals(AddCameraBindingActivity.class, binding.getClass());
		assertTrue(Host.waitFor(binding::isFinishing, 15000));
		Activity success = Host.next();
		assertEquals(AddCameraBindSuccessActivity.class, success.getClass());
		assertEquals(1, FragmentMainActivity.CameraList.size());
		MyCamera camera = FragmentMainActivity.CameraList.get(0);
		assertEquals(UID, camera.getUID());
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
		assertTrue(Host.waitFor(() -> HttpConnectUtilV2.login(email, Host.PASSWORD).contains(kitchen), 5000));
		assertTrue(HttpConnectUtilV2.login(email, Host.PASSWORD).contains(UID));
	}
}
