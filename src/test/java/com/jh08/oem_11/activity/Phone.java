package com.jh08.oem_11.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jh08.zbar.CaptureActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone's Wi-Fi as the add-camera flows see it (Android's WifiManager and ConnectivityManager), and fresh cameras. */
final class Phone {

	/** The router of the tests: the cameras of stubs/cameras.json see it as "HomeNet". */
	static final String HOME = "HomeNet";
	static final String HOME_PASS = "homenet-pass";

	private Phone() {
	}

	/** Wi-Fi on and joined to ssid; scan finds the router, a neighbour and the given camera access points. */
	static void onWifi(String ssid, String... cameraAPs) {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		List<ScanResult> scan = new ArrayList<ScanResult>();
		scan.add(ap(HOME, "[WPA2-PSK-CCMP][ESS]", -40));
		scan.add(ap("Neighbour", "[WPA2-PSK-CCMP][ESS]", -80));
		for (String cam : cameraAPs) {
			scan.add(ap(cam, "[WPA2-PSK-CCMP][ESS]", -50));
		}
		shadowOf(wifi).setScanResults(scan);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The phone on mobile data, Wi-Fi joined to nothing. */
	static void onMobile() {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static ScanResult ap(String ssid, String capabilities, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.capabilities = capabilities;
		r.level = level;
		return r;
	}

	/**
	 * Points the camera stand-in at a fresh copy of stubs/cameras.json, so the cameras this test
	 * adds (their passwords change) are as in the file and other tests' cameras are left alone.
	 */
	static void freshCameras() {
		try {
			Path copy = Files.createTempFile("cameras", ".json");
			Files.copy(Paths.get("stubs/cameras.json"), copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			copy.toFile().deleteOnExit();
			System.setProperty("camera.standin.data", copy.toString());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The scanner the screen started for a result reads a label that shows text as a QR code (one
	 * preview frame of the phone's camera), and its answer goes back to the screen.
	 */
	static void scanLabel(Activity screen, String text) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		Assert.assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		// The window's surface for the preview comes up.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					frame[y * size.width + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Assert.assertTrue(Host.waitFor(capture::isFinishing, 5000));
		shadowOf(screen).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** Pulls the list down and lets it go, as a finger does. */
	static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 1200; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 50, 1200, 0));
	}

	/** Destroys a screen the program finished, as Android would: its search threads stop. */
	static void destroy(Activity finished) {
		new Instrumentation().callActivityOnDestroy(finished);
	}

	/** Back to the shared data file; the main screen's camera lists emptied. */
	static void reset() {
		System.clearProperty("camera.standin.data");
		MainScreens.freshProcess();
	}

	/** A string of the app's resources. */
	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The intent of the activity the program started last (null where it started none), taken off the list. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
