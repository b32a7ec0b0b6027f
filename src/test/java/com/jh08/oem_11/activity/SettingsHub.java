package com.jh08.oem_11.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.utils.HttpConnectUtilV2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/** Opens the settings hub of a stand-in camera as live view does, with the main screen's lists filled. */
final class SettingsHub {

	/** The cameras these tests change, apart from those of stubs/cameras.json that other tests use. */
	static final String UID = "JHSET00000000000001A";
	static final String PASSWORD = "88888888";

	private static final String DATA = "src/test/resources/settings-cameras.json";

	private static final Map<Activity, Object[]> opened = new HashMap<Activity, Object[]>();

	private SettingsHub() {
	}

	/** Clicks a view of the parent and builds the screen it starts for a result. */
	@SuppressWarnings("unchecked")
	static Activity click(Activity parent, int id) {
		parent.findViewById(id).performClick();
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		ActivityController<? extends Activity> screen;
		try {
			screen = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName()),
					started.intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		opened.put(screen.get(), new Object[] { parent, started.intent, screen });
		return screen.get();
	}

	/** Presses the screen's back view (or key), hands its result to the screen that opened it and closes it. */
	static void back(Activity child, int backId) {
		if (backId != 0) {
			child.findViewById(backId).performClick();
		} else {
			child.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		Object[] from = opened.get(child);
		shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		close(child);
	}

	/** Destroys a screen opened by click (its threads stop as they do when Android destroys it). */
	static void close(Activity child) {
		Object[] from = opened.remove(child);
		((ActivityController<?>) from[2]).pause().stop().destroy();
	}

	/** Taps a row of the screen's list. */
	static void tapRow(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The text of the last toast once the main looper has run what is queued. */
	static String toast() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** Saves with the hub's OK and waits until the camera confirmed it and the hub closed. */
	static void save(CameraMainSettingsActivity hub) {
		hub.findViewById(R.id.OK).performClick();
		if (!Host.waitFor(hub::isFinishing, 5000)) {
			throw new AssertionError("not saved");
		}
	}

	/**
	 * A validated cloud account (fresh e-mail) that owns the camera, signed in as the login screen
	 * leaves it ("account" preferences); returns the e-mail. The password is PASSWORD.
	 */
	static String account(String tag, String uid) {
		Host.cloud();
		String email = tag + "." + System.nanoTime() + "@mail.test";
		HttpConnectUtilV2.register(email, PASSWORD, "", "1.0", "en");
		java.util.List<String> mails = Host.cloud().mailsTo(email);
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("http://\\S+").matcher(mails.get(0));
		link.find();
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(link.group()).openConnection();
			c.getResponseCode();
			c.disconnect();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		if (uid != null) {
			HttpConnectUtilV2.addDevice(email, PASSWORD, uid, "Cam", PASSWORD, 0, "0");
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putString("email", email)
				.putString("pass", PASSWORD).putBoolean("isLogin", true).commit();
		return email;
	}

	/** Points the camera stand-in back at the shared data file (call after each test). */
	static void done() {
		System.clearProperty("camera.standin.data");
	}

	/**
	 * Signs the camera in as the account's only camera and starts the main screen, which fills
	 * FragmentMainActivity.CameraList/DeviceList from it, connects it and keeps its online state.
	 */
	static MyCamera camera(String uid, String password) {
		System.setProperty("camera.standin.data", DATA);
		for (MyCamera c : FragmentMainActivity.CameraList) {
			if (c.getUID().equals(uid) && c.getPassword().equals(password) && c.isChannelConnected(0)) {
				return c;
			}
		}
		for (MyCamera c : FragmentMainActivity.CameraList) {
			c.disconnect();
		}
		FragmentMainActivity.CameraList.clear();
		FragmentMainActivity.DeviceList.clear();
		RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putBoolean("isLogin", true)
				.putString("uidArray", "[{\"deviceName\":\"Cam\",\"isShare\":\"1\",\"uid\":\"" + uid
						+ "\",\"devicePass\":\"" + password + "\",\"deviceType\":0}]")
				.commit();
		Host.start(new Intent(RuntimeEnvironment.getApplication(), FragmentMainActivity.class));
		MyCamera camera = FragmentMainActivity.CameraList.get(0);
		DeviceInfo dev = FragmentMainActivity.DeviceList.get(0);
		Host.waitFor(() -> dev.Online && camera.getPlatformId() != -1, 5000);
		return camera;
	}

	/** Opens the hub as LiveViewActivity does and waits for the camera's settings record. */
	static CameraMainSettingsActivity open(String uid, String password) {
		Host.cloud();
		MyCamera camera = camera(uid, password);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraMainSettingsActivity.class);
		Bundle extras = new Bundle();
		extras.putString("dev_uid", uid);
		extras.putString("dev_uuid", camera.getUUID());
		extras.putString("dev_nickname", camera.getName());
		extras.putInt("camera_channel", 0);
		extras.putString("view_acc", Config.CAMERA_USERNAME);
		extras.putString("view_pwd", password);
		extras.putString("timezone_num", new String(camera.getTimeZoneString()));
		intent.putExtras(extras);
		CameraMainSettingsActivity hub = (CameraMainSettingsActivity) Host.start(intent);
		View main = hub.findViewById(R.id.main);
		if (!Host.waitFor(() -> main.getVisibility() == View.VISIBLE, 5000)) {
			throw new AssertionError("no settings record");
		}
		return hub;
	}
}
