/*
 * Robolectric test of the app's crash path. Launching the app installs UnCeHandler, and feeding it
 * an exception must finish the splash, schedule its restart with an alarm, show a message toast
 * and exit the process. A temporary SecurityManager catches the exit so the test can check what
 * the handler left behind.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.jh08.catchexception.UnCeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The crash job: an uncaught exception shows UnCeHandler's message, closes the app and restarts the splash. */
@RunWith(RobolectricTestRunner.class)
public class CrashRestartTest {

	@Test
	@SuppressWarnings("removal")
	public void uncaughtExceptionShowsTheMessageAndRestartsTheSplash() {
		Activity splash = Host.launch(0);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Launching the app has already installed UnCeHandler as the default handler.
		assertTrue(handler instanceof UnCeHandler);

		SecurityManager previous = System.getSecurityManager();
		// checkPermission allows everything, so installing this manager and running the handler
		// are not blocked. Only checkExit throws, which turns the handler's System.exit into a
		// SecurityException carrying the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
			// Reached only if the handler returns without exiting.
			fail("the handler ends the process");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Restores the earlier manager even when an assertion fails, so exits after this test
			// behave normally.
			System.setSecurityManager(previous);
		}

		assertTrue(splash.isFinishing());
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The restart is an alarm whose PendingIntent holds the intent for the splash screen.
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
		String message = splash.getString(R.string.txtCatchException);
		assertTrue(Host.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}
}
