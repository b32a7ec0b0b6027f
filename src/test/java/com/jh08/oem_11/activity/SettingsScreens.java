/*
 * Shared drivers for the camera-settings tests. camera() or login() bring a camera online on
 * FragmentMainActivity, whose static CameraList and DeviceList every helper reads at index 0.
 * open() and openHub() start CameraMainSettingsActivity with live view's extras, and loaded()
 * waits for its record. click() opens a child screen for a result and records it in `opened`,
 * which returnResult(), back() and close() require. runUntil() and skipWaits() cut short sleeping
 * threads of a screen class, and the camera.standin.data property, cleared by done(), selects the
 * data file.
 */
package com.jh08.oem_11.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.utils.HttpConnectUtilV2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drivers of the camera-settings tests: a camera on the main screen (signed in straight from the
 * preferences with camera(), or through the login screen with login()), the settings hub opened as
 * live view opens it, and screens opened for a result as their opener does.
 */
final class SettingsScreens {

	/** The camera of settings-cameras.json the open() tests change, apart from those other tests use. */
	static final String UID = "JHSET00000000000001A";
	/**
	 * Used as the camera password in account() and as the view password open() passes.
	 */
	static final String PASSWORD = "88888888";

	/** Cameras of open() and of login(). */
	private static final String DATA = "src/test/resources/settings-cameras.json";
	private static final String DATA2 = "src/test/resources/settings2-cameras.json";

	/** Each screen opened by click: {opener, intent, controller}. */
	private static final Map<Activity, Object[]> opened = new HashMap<Activity, Object[]>();

	private SettingsScreens() {
	}

	/** Empties the main screen's lists, the toasts, and points the camera stand-in at the shared data file. */
	static void reset() {
		// Resets the main screen's process state first, then this class's map, the data-file
		// property and the toasts.
		MainScreens.freshProcess();
		opened.clear();
		done();
		ShadowToast.reset();
	}

	/** Points the camera stand-in back at the shared data file (call after each test). */
	static void done() {
		System.clearProperty("camera.standin.data");
	}

	/**
	 * A validated cloud account (fresh e-mail) that owns the camera, signed in as the login screen
	 * leaves it ("account" preferences); returns the e-mail. The password is Host.PASSWORD.
	 */
	static String account(String tag, String uid) {
		// A null uid leaves the account without a camera.
		String email = Host.newAccount(tag);
		if (uid != null) {
			HttpConnectUtilV2.addDevice(email, Host.PASSWORD, uid, "Cam", PASSWORD, 100, "0"); // takes it over
		}
		// commit() writes synchronously, so the next screen started reads the signed-in account.
		RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putString("email", email)
				.putString("pass", Host.PASSWORD).putBoolean("isLogin", true).commit();
		return email;
	}

	/**
	 * Signs the camera in as the account's only camera and starts the main screen, which fills
	 * FragmentMainActivity.CameraList/DeviceList from it, connects it and keeps its online state.
	 */
	static MyCamera camera(String uid, String password) {
		// The property is set before the reuse check, so even a reused camera leaves it pointing
		// at DATA.
		System.setProperty("camera.standin.data", DATA);
		// An existing camera is reused only if UID, password and a connected channel 0 all match;
		// otherwise the whole main-screen state is rebuilt.
		for (MyCamera c : FragmentMainActivity.CameraList) {
			if (c.getUID().equals(uid) && c.getPassword().equals(password) && c.isChannelConnected(0)) {
				return c;
			}
		}
		MainScreens.freshProcess();
		// uidArray is a one-element JSON array from which the main screen builds its single
		// camera.
		RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putBoolean("isLogin", true)
				.putString("uidArray", "[{\"deviceName\":\"Cam\",\"isShare\":\"1\",\"uid\":\"" + uid
						+ "\",\"devicePass\":\"" + password + "\",\"deviceType\":0}]")
				.commit();
		Host.start(new Intent(RuntimeEnvironment.getApplication(), FragmentMainActivity.class));
		MyCamera camera = FragmentMainActivity.CameraList.get(0);
		DeviceInfo dev = FragmentMainActivity.DeviceList.get(0);
		// The wait's result is not checked, so the camera is returned after at most 5 s, online or
		// not.
		Host.waitFor(() -> dev.Online && camera.getPlatformId() != -1, 5000);
		return camera;
	}

	/** Opens the hub of camera(uid, password) as LiveViewActivity does and waits for the camera's settings record. */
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
		// The time-zone bytes become a string in the platform's default charset, as the hub's
		// extra expects.
		extras.putString("timezone_num", new String(camera.getTimeZoneString()));
		intent.putExtras(extras);
		// setup() runs create, start and resume directly, and loaded() then waits for the record.
		return loaded(Robolectric.buildActivity(CameraMainSettingsActivity.class, intent).setup().get());
	}

	/**
	 * Logs a new account in that has bound this camera of settings2-cameras.json (as the app binds
	 * one: it takes the camera over from an earlier account); returns the main screen once the camera is online.
	 */
	static FragmentMainActivity login(String tag, String uid) {
		System.setProperty("camera.standin.data", DATA2);
		String email = Host.newAccount(tag);
		String reply = HttpConnectUtilV2.addDevice(email, Host.PASSWORD, uid, "Cam", "88888888",
				Config.SUPER_BIND_TYPE, "08");
		// Any reply not starting with ret 0 means the binding failed, and the test stops here with
		// the reply in the message.
		if (!reply.startsWith("{\"ret\":0")) {
			throw new AssertionError("addDevice " + uid + ": " + reply);
		}
		FragmentMainActivity main = (FragmentMainActivity) Host.login(email, Host.PASSWORD);
		// device() and camera() read index 0, so this throws if login left the lists empty.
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
		// R.id.main becomes visible once the camera's settings record arrives; 5 s without it
		// fails the test.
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
		// getView with a null convertView builds a fresh row, which is passed as the clicked view,
		// using the position as its id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Whether the row of the screen's list (R.id.listView) carries the check mark. */
	static boolean checked(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// A check mark is any drawable on the fresh row's icon; a null drawable means unchecked.
		return ((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.icon)).getDrawable() != null;
	}

	/** The text a TextView of the screen shows. */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the last toast once the main looper has run what is queued. */
	static String toast() {
		// Runs what is queued on the main looper first, so toasts posted there are counted.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks a view of the parent and builds the screen it starts for a result. */
	@SuppressWarnings("unchecked")
	static Activity click(Activity parent, int id) {
		ShadowActivity.IntentForResult started = clicked(parent, id);
		if (started == null) {
			throw new AssertionError("nothing started");
		}
		ActivityController<? extends Activity> screen;
		try {
			// Loads the class the started intent names and runs it to resumed, as Android would
			// for the opener's request.
			screen = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName()),
					started.intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// Opener and intent are kept so returnResult() can hand the result back as a reply to that
		// exact request.
		opened.put(screen.get(), new Object[] { parent, started.intent, screen });
		return screen.get();
	}

	/** Clicks a view of the parent; returns what it started for a result then, or null. */
	static ShadowActivity.IntentForResult clicked(Activity parent, int id) {
		// Drains earlier start requests, so the one returned comes from this click.
		while (shadowOf(parent).getNextStartedActivityForResult() != null) {
			// drops what was started before
		}
		parent.findViewById(id).performClick();
		// Runs handlers the click posted, since some screens start their child only from there.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(parent).getNextStartedActivityForResult();
	}

	/** Hands the result of a screen that click opened (and that has finished) to its opener. */
	static void returnResult(Activity child) {
		Object[] from = opened.get(child);
		// from is null for a screen not opened through click(), so this call throws for such a
		// screen.
		shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Presses the screen's back view (or key), hands its result to the screen that opened it and closes it. */
	static void back(Activity child, int backId) {
		// A backId of 0 means press the back key instead of a view.
		if (backId != 0) {
			child.findViewById(backId).performClick();
		} else {
			child.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		returnResult(child);
		close(child);
	}

	/** Destroys a screen opened by click (its threads stop as they do when Android destroys it). */
	static void close(Activity child) {
		Object[] from = opened.remove(child);
		((ActivityController<?>) from[2]).pause().stop().destroy();
	}

	/**
	 * Runs the program until the condition holds, cutting short the waits (Thread.sleep) of the
	 * threads running code of the screen class, as if their time were up; while the camera is
	 * offline the main looper's clock moves on, so the main screen's reconnect check comes round.
	 */
	static boolean runUntil(BooleanSupplier condition, Class<?> screen, long millis) {
		// Uses a wall-clock deadline; each round wakes sleeping threads of the screen, advances
		// the main looper, then sleeps 5 ms so background threads get to run.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			skipWaits(screen);
			// Online, idle() only runs what is due now; offline, Host.idle(100) moves the clock by
			// 100 ms per round, so a scheduled reconnect check comes due.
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
			// Only timed-waiting threads whose top frame is a sleep method are woken; interrupt()
			// makes the sleep end early with InterruptedException.
			if (t.getKey().getState() != Thread.State.TIMED_WAITING || stack.length == 0
					|| !stack[0].getMethodName().startsWith("sleep")) {
				continue;
			}
			for (StackTraceElement frame : stack) {
				// A prefix match also covers inner and anonymous classes such as Screen$1, so
				// runnables the screen starts count as its code.
				if (frame.getClassName().startsWith(screen.getName())) {
					t.getKey().interrupt();
					break;
				}
			}
		}
	}

	/** Whether a thread still runs code of the screen class. */
	static boolean runs(Class<?> screen) {
		// Scans every frame of every live thread with the same prefix rule, so a screen's inner
		// classes count too.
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
