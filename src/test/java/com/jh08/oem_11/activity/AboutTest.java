/*
 * Drives the main screen's about tab under Robolectric against the cloud's published app version.
 * It covers the update state text, the offer dialog, the download that ends in a package-install
 * intent, the failure toast, the same-version case, the no-network and test-user refusals, and the
 * support link. Each test starts from a fresh process with a new logged-in account. It publishes a
 * version before openAbout, so the check run on opening the tab sees it, then reads the state text
 * and presses the update button.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.jh08.bean.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The about tab: version, support, and the app update check against the cloud's version file. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Set by openAbout; the tests read views and strings from it only after that call.
	 */
	private Activity main;

	@Before
	public void setUp() {
		MainScreens.freshProcess();
		MainScreens.loggedIn(Host.newAccount("about"));
	}

	/** Opens the about tab of the main screen and waits for the automatic version check. */
	private TextView openAbout() {
		main = Host.start(new Intent(RuntimeEnvironment.getApplication(), FragmentMainActivity.class));
		// Opening the tab starts the automatic version check.
		main.findViewById(R.id.myabout).performClick();
		// Runs queued work for 100 ms so the tab's views exist before they are looked up.
		MainScreens.run(100);
		TextView state = (TextView) main.findViewById(R.id.updateState);
		// Waiting up to 5000 ms for the update button to become enabled is how the test knows the
		// check has finished and the state text is final; a timeout fails here.
		assertTrue(MainScreens.until(() -> main.findViewById(R.id.updateApp).isEnabled(), 5000));
		return state;
	}

	@Test
	public void newerVersionOpensTheUpdateDialogAndDownloadsTheApk() throws Exception {
		// Byte i holds i*7 truncated to a byte (for example 40*7 = 280 is stored as 24), so the
		// final comparison catches a short or shifted download.
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 7);
		}
		// A higher version code than the installed 1.0 build makes the check offer an update;
		// "1.1" is the name the dialog shows.
		Host.cloud().publishApp(2, "1.1", "Faster camera list", apk);
		TextView state = openAbout();
		assertEquals(main.getString(R.string.txtCanUpdate), state.getText().toString());
		assertEquals(main.getString(R.string.txtVersion) + "1.0", ((TextView) main.findViewById(R.id.version)).getText().toString());

		main.findViewById(R.id.updateApp).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals(main.getString(R.string.txtUpgrade) + ":1.1", ((TextView) offer.findViewById(R.id.version)).getText().toString());
		// Accepting replaces the offer with the download dialog, which becomes the latest one and
		// holds a progress view.
		offer.findViewById(R.id.ok).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.progress) != null);

		// The download does not finish at once, so the test polls up to 5000 ms for the started
		// install intent.
		assertTrue(MainScreens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is a file path, and that file must hold exactly the published bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aFailedDownloadClosesItsDialogAndSaysSo() {
		// A null payload leaves the cloud nothing to serve, so the download fails.
		Host.cloud().publishApp(2, "1.1", "", null);
		openAbout();
		main.findViewById(R.id.updateApp).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Taken after pressing ok, this is the download dialog; it must close on failure, and a
		// connect_fail toast follows.
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(MainScreens.until(() -> !download.isShowing(), 5000));
		assertEquals(main.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sameVersionSaysItIsTheLatest() {
		// Code 1 with name "1.0" matches the installed build, so the state reads no update and
		// pressing the button only toasts.
		Host.cloud().publishApp(1, "1.0", "", new byte[10]);
		TextView state = openAbout();
		assertEquals(main.getString(R.string.txtNoUpdate), state.getText().toString());
		main.findViewById(R.id.updateApp).performClick();
		MainScreens.run(100);
		assertEquals(main.getString(R.string.noUpDate), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTestUserAndNoNetworkGetNoUpdateAndSupportOpens() {
		Host.cloud().publishApp(2, "1.1", "", new byte[10]);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network puts the phone offline, so the newer published version is not
		// offered.
		shadowOf(cm).setActiveNetworkInfo(null);
		TextView state = openAbout();
		assertEquals(main.getString(R.string.noUpDate), state.getText().toString());
		main.findViewById(R.id.updateApp).performClick();
		assertEquals(main.getString(R.string.txtNoNetworkConnection), ShadowToast.getTextOfLatestToast());
		// commit writes synchronously, so the next press already sees the test user and answers
		// with its tip instead of the network toast.
		main.getSharedPreferences("account", 0).edit().putString("email", Config.TEST_USER).commit();
		main.findViewById(R.id.updateApp).performClick();
		assertEquals(main.getString(R.string.test_user_tips), ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.support).performClick();
		assertEquals(ContactsSupportActivity.class, Host.next().getClass());
	}
}
