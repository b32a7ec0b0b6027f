/*
 * Test drivers for the main-screen tests. freshProcess disconnects the cameras and empties the
 * three static lists of FragmentMainActivity. accountWith creates an account through Host and
 * binds each camera to it with HttpConnectUtilV2. loggedIn writes the "account" preferences from a
 * real login reply, so it belongs after accountWith, whose bindings end up in that reply's array.
 * until and run advance real time and the main looper's clock step by step together.
 */
package com.jh08.oem_11.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jh08.bean.MyCamera;
import com.jh08.utils.HttpConnectUtilV2;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drivers of the main-screen tests: a fresh process state, an account with cameras, time that runs. */
final class MainScreens {

	private MainScreens() {
	}

	/** The main screen's camera lists start empty, as in a fresh process. */
	static void freshProcess() {
		// Each camera is disconnected while the list still holds it; after the clear this code has
		// no reference left to reach it.
		for (MyCamera camera : FragmentMainActivity.CameraList) {
			camera.disconnect();
		}
		FragmentMainActivity.CameraList.clear();
		FragmentMainActivity.DeviceList.clear();
		FragmentMainActivity.devicelist.clear();
	}

	/** A validated account owning these cameras ({uid, name, camera password} each), taken over on the cloud. */
	static String accountWith(String tag, String[]... cameras) {
		String email = Host.newAccount(tag);
		for (String[] c : cameras) {
			String reply = HttpConnectUtilV2.addDevice(email, Host.PASSWORD, c[0], c[1], c[2], 100, "0");
			// Any reply not starting with ret 0 fails the setup at once, naming the uid and the
			// whole reply.
			if (!reply.startsWith("{\"ret\":0")) {
				throw new AssertionError("bind " + c[0] + ": " + reply);
			}
		}
		return email;
	}

	/** The "account" preferences as LoginActivity leaves them after the cloud's login reply. */
	static void loggedIn(String email) {
		String reply = HttpConnectUtilV2.login(email, Host.PASSWORD);
		// uidArray is the span from the first '[' to the last ']' inclusive, so a reply
		// {"ret":0,"list":[a,b]} stores [a,b]; a reply with no '[' makes substring throw.
		RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit()
				.putString("email", email).putString("pass", Host.PASSWORD)
				.putBoolean("isRegisted", true).putBoolean("isLogin", true).putBoolean("isValidated", true)
				.putString("uidArray", reply.substring(reply.indexOf('['), reply.lastIndexOf(']') + 1))
				.commit();
	}

	/**
	 * Lets real time pass and the main looper's clock keep pace with it (the screens' own delays
	 * against the cameras' real ones) until the condition holds.
	 */
	static boolean until(BooleanSupplier condition, long millis) {
		long start = System.currentTimeMillis();
		long last = start;
		// The condition is tested before any sleep, so one that already holds returns true at
		// once, even with millis 0.
		while (!condition.getAsBoolean()) {
			// The deadline is measured on the last observed time, so the wait can overrun millis
			// by one sleep step.
			if (last - start > millis) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the loop goes on polling.
				Thread.currentThread().interrupt();
			}
			long now = System.currentTimeMillis();
			// The looper advances by exactly the real time that has passed since the last step; a
			// sleep that took 12 ms runs the main-thread tasks due within those 12 ms.
			shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.MILLISECONDS);
			last = now;
		}
		return true;
	}

	/** Runs real time and the main looper's clock together for this long. */
	static void run(long millis) {
		// The condition never holds, so this always runs the full time and then returns.
		until(() -> false, millis);
	}
}
