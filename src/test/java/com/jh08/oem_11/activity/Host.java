package com.jh08.oem_11.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;

/** Drives the program in its host as Android would: the launcher from the manifest, then each activity started. */
public final class Host {

	private static CloudServer cloud;

	private Host() {
	}

	/** The cloud stand-in on 127.0.0.1:8899, started once for the whole test run. */
	public static synchronized CloudServer cloud() {
		if (cloud == null) {
			cloud = new CloudServer();
			try {
				cloud.start(CloudServer.DEFAULT_PORT);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		return cloud;
	}

	/** Starts the manifest's launcher activity and lets the main looper run for the given time. */
	public static Activity launch(long millis) {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launcher = start(launch);
		idle(millis);
		return launcher;
	}

	/** Creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Follows the last activity the program started; null where it started none. */
	public static Activity next() {
		Intent intent = null;
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			intent = started;
		}
		return intent == null ? null : start(intent);
	}

	/** Runs the main looper for the given time, letting background work post back meanwhile. */
	public static void idle(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Waits in real time for background threads while running the main looper, until the condition holds. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return true;
	}
}
