/*
 * Checks the launch path: the launcher activity is the splash, which finishes and leaves the intro
 * ViewPagerActivity in front, and the intro's login and register views each finish it and start
 * their own screen. The class in front after the splash is printed as well as asserted.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jh08.Application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: the README's start command runs this class and prints what is in front. */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

	@Test
	public void launcherShowsTheIntroScreenAfterTheSplash() {
		Host.cloud();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		Activity splash = Host.launch(2100);
		assertEquals(SplashScreenActivity.class, splash.getClass());
		assertTrue(splash.isFinishing());
		// Host.next() returns the activity started after the splash, which must not be null before
		// its class is printed.
		Activity front = Host.next();
		assertNotNull(front);
		System.out.println("In front after the splash: " + front.getClass().getName());
		assertEquals(ViewPagerActivity.class, front.getClass());
	}

	@Test
	public void introOpensLoginAndRegister() {
		Intent introIntent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class);
		Activity intro = Host.start(introIntent);
		intro.findViewById(R.id.tologin1).performClick();
		assertTrue(intro.isFinishing());
		assertEquals(LoginActivity.class, Host.next().getClass());
		// Started again because the first click finished the previous intro instance.
		intro = Host.start(introIntent);
		intro.findViewById(R.id.toregister).performClick();
		assertTrue(intro.isFinishing());
		assertEquals(RegisterActivity.class, Host.next().getClass());
	}
}
