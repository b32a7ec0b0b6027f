/*
 * Test helpers that run the app's activities under Robolectric the way Android would launch them,
 * and that reach the local cloud server over HTTP. Accounts come from newAccount, which registers
 * through HttpConnectUtilV2 and opens the validation link the server mailed. login then drives
 * LoginActivity and uses next to start whatever it launched. start takes every activity through
 * create, start and resume; idle advances the main looper in simulated time, while waitFor sleeps
 * in real time so background threads can answer. The server lives in one static field for the
 * whole run.
 */
package com.jh08.oem_11.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jh08.utils.HttpConnectUtilV2;

import standin.cloud.CloudServer;

/** Drives the program in its host as Android would: the launcher from the manifest, then each activity started. */
public final class Host {

	/**
	 * Created lazily by cloud() and never stopped, so every test class shares its accounts and
	 * mail.
	 */
	private static CloudServer cloud;

	/** Password of the accounts newAccount makes. */
	public static final String PASSWORD = "secret123";

	private Host() {
	}

	/** The cloud stand-in on 127.0.0.1:8899, started once for the whole test run. */
	public static synchronized CloudServer cloud() {
		// The method is synchronized and checks for null, so only one server ever binds the port.
		if (cloud == null) {
			cloud = new CloudServer();
			try {
				cloud.start(CloudServer.DEFAULT_PORT);
			} catch (IOException e) {
				// A port that can't be bound fails the calling test at once, instead of leaving
				// cloud null.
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
			// Loads the class named in the component, so the intent must be explicit; an intent
			// without a component fails here with a NullPointerException.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Follows the last activity the program started (Robolectric hands the newest first); null where it started none. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Clearing the queue keeps later calls from following activities that were started before
		// this step.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return intent == null ? null : start(intent);
	}

	/** Runs the main looper for the given time, letting background work post back meanwhile. */
	public static void idle(long millis) {
		// Steps of 50 ms let delayed posts run in order at their due times. A millis of 0 runs no
		// step; 120 runs three steps, 150 ms in all.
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
			// idle runs only the tasks already due, so posts from background threads get handled
			// between sleeps.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps polling until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		return true;
	}

	/** A fresh e-mail address (the cloud, started here, lives for the whole run); tag names the test. */
	public static String newEmail(String tag) {
		cloud();
		// nanoTime keeps each address distinct within the run, giving addresses of the form tag, a
		// dot, the nanos and @mail.test.
		return tag + "." + System.nanoTime() + "@mail.test";
	}

	/** Registers an account on the cloud and opens the validation link it mails: it logs in with PASSWORD. */
	public static String newAccount(String tag) {
		String email = newEmail(tag);
		String reply = HttpConnectUtilV2.register(email, PASSWORD, "", "1.0", "en");
		if (!reply.startsWith("{\"ret\":0")) {
			throw new AssertionError("register " + email + ": " + reply);
		}
		openMailLink(email);
		return email;
	}

	/** Opens (HTTP GET) the link in the last mail the cloud sent to this address; returns the page. */
	public static String openMailLink(String email) {
		List<String> mails = cloud().mailsTo(email);
		if (mails.isEmpty()) {
			throw new AssertionError("no mail to " + email);
		}
		// Takes the last mail, then the first http URL in it, ending at the next whitespace.
		Matcher link = Pattern.compile("http://\\S+").matcher(mails.get(mails.size() - 1));
		if (!link.find()) {
			throw new AssertionError("no link in the mail to " + email);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(link.group()).openConnection();
			// For statuses of 400 and above the body comes from getErrorStream, which may be null;
			// the loop then reads nothing and an empty page comes back.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; in != null && (n = in.read(buf)) != -1;) {
				page.write(buf, 0, n);
			}
			conn.disconnect();
			return page.toString("UTF-8");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Logs in through LoginActivity (types the e-mail and password, presses OK) and returns the
	 * screen it opens (FragmentMainActivity on success), or null where the login screen stays.
	 */
	public static Activity login(String email, String password) {
		Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.OK).performClick();
		// A successful login finishes the login screen; a failed one leaves it open, so after 15 s
		// this returns null.
		waitFor(login::isFinishing, 15000);
		return login.isFinishing() ? next() : null;
	}
}
