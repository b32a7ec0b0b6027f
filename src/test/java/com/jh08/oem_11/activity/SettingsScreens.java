package com.jh08.oem_11.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.utils.HttpConnectUtilV2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drivers of the camera-settings tests of this branch: an account whose camera (of
 * settings2-cameras.json, kept apart from the cameras other tests use) is on the main screen, the
 * settings hub opened as live view opens it, and screens opened for a result as their opener does.
 */
final class SettingsScreens {

	private static final String DATA = "src/test/resources/settings2-cameras.json";

	private static final Map<Activity, Object[]> opened = new HashMap<Activity, Object[]>();

	private SettingsScreens() {
	}

	/** Empties the main screen's lists and points the camera stand-in at the shared data file. */
	static void reset() {
		for (MyCamera camera : FragmentMainActivity.CameraList) {
			camera.disconnect();
		}
		FragmentMainActivity.CameraList.clear();
		FragmentMainActivity.DeviceList.clear();
		FragmentMainActivity.devicelist.clear();
		opened.clear();
		System.clearProperty("camera.standin.data");
	}

	/**
	 * Logs a new account in that has bound this camera (as the app binds one: it takes the camera
	 * over from an earlier account); returns the main screen once the camera is online.
	 */
	static FragmentMainActivity login(String tag, String uid) {
		System.setProperty("camera.standin.data", DATA);
		String email = Host.newAccount(tag);
		String reply = HttpConnectUtilV2.addDevice(email, Host.PASSWORD, uid, "Cam", "88888888",
				Config.SUPER_BIND_TYPE, "08");
		if (!reply.startsWith("{\"ret\":0")) {
			throw new AssertionError("addDevice " + uid + ": " + reply);
		}
		FragmentMainActivity main = (FragmentMainActivity) Host.login(email, Host.PASSWORD);
		if (!Host.waitFor(() -> device().Online && camera().getPlatformId() != -1, 5000)) {
			throw new AssertionError("camera " + uid + " not online");
		}
		return main;
	}

	/** The account's (only) camera and its record, as the main screen holds them. */
	static MyCamera camera() {
		return FragmentMainActivity.CameraList.get(0);
	}

	static DeviceInfo device() {
		return FragmentMainActivity.DeviceList.get(0);
	}

	/** The intent live view opens the settings hub of the account's camera with. */
	static Intent hubIntent() {
		MyCamera camera = camera();
		DeviceInfo dev = device();
		Bundle extras = new Bundle();
		extras.putString("dev_uid", dev.UID);
		extras.putString("dev_uuid", dev.UUID);
		extras.putString("dev_nickname", camera.getName());
		extras.putInt("camera_channel", 0);
		extras.putString("view_acc", dev.View_Account);
		extras.putString("view_pwd", dev.View_Password);
		extras.putString("timezone_num", new String(camera.getTimeZoneString()));
		return new Intent(RuntimeEnvironment.getApplication(), CameraMainSettingsActivity.class).putExtras(extras);
	}

	/** Opens the settings hub as live view does and waits for the camera's settings record. */
	static CameraMainSettingsActivity openHub() {
		return loaded((CameraMainSettingsActivity) Host.start(hubIntent()));
	}

	/** Waits until the hub shows the camera's settings record. */
	static CameraMainSettingsActivity loaded(CameraMainSettingsActivity hub) {
		View main = hub.findViewById(R.id.main);
		if (!Host.waitFor(() -> main.getVisibility() == View.VISIBLE, 5000)) {
			throw new AssertionError("no settings record");
		}
		return hub;
	}

	/** Saves with the hub's OK and waits until the camera confirmed it and the hub closed. */
	static void save(CameraMainSettingsActivity hub) {
		hub.findViewById(R.id.OK).performClick();
		if (!Host.waitFor(hub::isFinishing, 5000)) {
			throw new AssertionError("not saved");
		}
	}

	/** Taps a row of the screen's list. */
	static void tapRow(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Clicks a view of the parent and builds the screen it starts for a result. */
	static Activity click(Activity parent, int id) {
		ShadowActivity.IntentForResult started = clicked(parent, id);
		if (started == null) {
			throw new AssertionError("nothing started");
		}
		Activity child = Host.start(started.intent);
		opened.put(child, new Object[] { parent, started });
		return child;
	}

	/** Clicks a view of the parent; returns what it started for a result then, or null. */
	static ShadowActivity.IntentForResult clicked(Activity parent, int id) {
		while (shadowOf(parent).getNextStartedActivityForResult() != null) {
			// drops what was started before
		}
		parent.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(parent).getNextStartedActivityForResult();
	}

	/** Hands the result of a screen that click opened (and that has finished) to its opener. */
	static void returnResult(Activity child) {
		Object[] from = opened.remove(child);
		ShadowActivity.IntentForResult started = (ShadowActivity.IntentForResult) from[1];
		shadowOf((Activity) from[0]).receiveResult(started.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/**
	 * Runs the program until the condition holds, cutting short the waits (Thread.sleep) of the
	 * threads running code of the screen class, as if their time were up; while the camera is
	 * offline the main looper's clock moves on, so the main screen's reconnect check comes round.
	 */
	static boolean runUntil(BooleanSupplier condition, Class<?> screen, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			skipWaits(screen);
			if (device().Online) {
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				Host.idle(100);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return true;
	}

	private static void skipWaits(Class<?> screen) {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = t.getValue();
			if (t.getKey().getState() != Thread.State.TIMED_WAITING || stack.length == 0
					|| !stack[0].getMethodName().startsWith("sleep")) {
				continue;
			}
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(screen.getName())) {
					t.getKey().interrupt();
					break;
				}
			}
		}
	}

	/** Whether a thread still runs code of the screen class. */
	static boolean runs(Class<?> screen) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(screen.getName())) {
					return true;
				}
			}
		}
		return false;
	}
}
