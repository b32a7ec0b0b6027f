/*
 * Robolectric tests for the hub's cloud upload rows: the Dropbox upload mode, Dropbox
 * authorisation and the FTP rows. choose picks a row on an upload screen and hands its result to
 * the hub; checkedRow reads which row carries the check mark. Authorisation runs AuthActivity
 * through a sign-in and a redirect back with a token, twice, to see a new token accepted and a
 * repeat refused. State is reset before and after each test, including AuthActivity's static
 * result.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Cloud upload of the camera: Dropbox upload mode and authorisation, and the hidden FTP upload rows. */
@RunWith(RobolectricTestRunner.class)
public class DropBoxUploadTest {

	/** Cameras of settings2-cameras.json: an IH008, and an IH009 pole (platform 108). */
	private static final String UID = "JHSTW00000000000004D";
	private static final String UID_POLE = "JHSTW00000000000005E";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void reset() {
		SettingsScreens.reset();
		// AuthActivity.result is static, so it is cleared around each test to keep one test's
		// authorisation out of the next.
		AuthActivity.result = null;
	}

	/** The row of the screen's list that carries the check mark, or -1. */
	private static int checkedRow(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Idles 100 ms so the list lays out its rows. Only the visible child rows are read, and
		// the last one with an icon drawable wins.
		Host.idle(100);
		int checked = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((ImageView) list.getChildAt(i).findViewById(R.id.icon)).getDrawable() != null) {
				checked = i;
			}
		}
		return checked;
	}

	/** Picks a row of the upload screen the view opens, goes back and hands the choice to the hub. */
	private static void choose(CameraMainSettingsActivity hub, int rowsId, int row) {
		Activity screen = SettingsScreens.click(hub, rowsId);
		SettingsScreens.tapRow(screen, R.id.listView, row);
		screen.findViewById(R.id.goBack).performClick();
		SettingsScreens.returnResult(screen);
	}

	@Test
	public void uploadModeIsSavedOnTheCamera() {
		SettingsScreens.login("dropbox", UID);
		CameraMainSettingsActivity hub = SettingsScreens.openHub();
		Activity screen = SettingsScreens.click(hub, R.id.dropboxStorageSetRel);
		// Row 0 starts checked. Tapping it again and going back returns RESULT_CANCELED, since
		// nothing changed.
		assertEquals(0, checkedRow(screen));
		SettingsScreens.tapRow(screen, R.id.listView, 0);
		screen.findViewById(R.id.goBack).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

		choose(hub, R.id.dropboxStorageSetRel, 2);
		SettingsScreens.save(hub);
		// Saving sets RESULT_OK on the hub. The choice is stored as upload_type 2 in the
		// preferences named by the camera UID and shows checked on reopening.
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
		hub = SettingsScreens.openHub();
		assertEquals(2, app.getSharedPreferences(UID, 0).getInt("upload_type", -1));
		assertEquals(2, checkedRow(SettingsScreens.click(hub, R.id.dropboxStorageSetRel)));
	}

	@Test
	public void dropboxAuthorisationHandsTheTokenToTheCamera() {
		SettingsScreens.login("dropboxauth", UID);
		// A controller rather than a started activity, so the test can pause and stop the hub
		// during sign-in and bring it back afterwards.
		ActivityController<CameraMainSettingsActivity> hub = Robolectric.buildActivity(CameraMainSettingsActivity.class,
				SettingsScreens.hubIntent()).setup();
		SettingsScreens.loaded(hub.get());
		// nanoTime makes the token unique per run, so the first pass always carries a token the
		// camera does not have yet.
		String token = "sl.token" + System.nanoTime();
		for (int time = 1; time <= 2; time++) {
			hub.get().findViewById(R.id.dropBoxValidate).performClick();
			Intent auth = shadowOf(app).getNextStartedActivity();
			assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
			// Pauses and stops the hub, as leaving for the sign-in screen would.
			hub.pause().stop();
			// Dropbox's sign-in page, opened in the browser, sends the user back with the token
			ActivityController<AuthActivity> signIn = Robolectric.buildActivity(AuthActivity.class, auth).setup();
			shadowOf(Looper.getMainLooper()).idle();
			// AuthActivity opens the Dropbox page in the browser, and the reply URI built below
			// carries that page's state parameter back.
			Uri page = shadowOf(app).getNextStartedActivity().getData();
			assertEquals("www.dropbox.com", page.getHost());
			signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect?oauth_token=oauth2:"
					+ "&oauth_token_secret=" + token + "&uid=4711&state=" + page.getQueryParameter("state"))));
			assertTrue(signIn.get().isFinishing());
			ShadowToast.reset();
			// Bringing the hub back lets it pick up the sign-in result, and the toast it shows
			// tells the outcome.
			hub.restart().start().resume();
			assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > 0, 5000));
			if (time == 1) {
				assertEquals(app.getString(R.string.dropbox_authorization_success), ShadowToast.getTextOfLatestToast());
				// The token is stored under access-token_ plus the camera UID in the prefs
				// preferences.
				assertEquals(token, app.getSharedPreferences("prefs", 0).getString("access-token_" + UID, null));
			} else {
				// the same token again: the camera already has it
				assertEquals(app.getString(R.string.dropbox_no_authorization), ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void ftpRowsShowAfterTenTapsOnTheTitleButNotForAPoleCamera() {
		SettingsScreens.login("ftp", UID);
		CameraMainSettingsActivity hub = SettingsScreens.openHub();
		// Nine taps on the title leave the FTP rows hidden; the tenth shows them.
		for (int i = 1; i <= 9; i++) {
			hub.findViewById(R.id.titleRel).performClick();
		}
		assertEquals(View.GONE, hub.findViewById(R.id.FTPUpLoadSetRel).getVisibility());
		hub.findViewById(R.id.titleRel).performClick();
		assertEquals(View.VISIBLE, hub.findViewById(R.id.FTPUpLoadSetRel).getVisibility());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.FTPAccessibilityRel).getVisibility());

		// After FTP row 1 is saved, the rows stay visible on reopening and ftp_upload 1 is stored.
		choose(hub, R.id.FTPUpLoadSetRel, 1);
		SettingsScreens.save(hub);
		hub = SettingsScreens.openHub();
		assertEquals(View.VISIBLE, hub.findViewById(R.id.FTPUpLoadSetRel).getVisibility());
		assertEquals(1, app.getSharedPreferences(UID, 0).getInt("ftp_upload", -1));
		assertEquals(1, checkedRow(SettingsScreens.click(hub, R.id.FTPUpLoadSetRel)));

		SettingsScreens.reset();
		SettingsScreens.login("ftppole", UID_POLE);
		hub = SettingsScreens.openHub();
		// A pole camera hides both FTP rows and both Dropbox rows.
		for (int id : new int[] { R.id.FTPUpLoadSetRel, R.id.FTPAccessibilityRel, R.id.dropboxStorageSetRel,
				R.id.dropBoxValidate }) {
			assertEquals(View.GONE, hub.findViewById(id).getVisibility());
		}
	}
}
