/*
 * Tests of the SMS and phone notification-number screens and the SMS query screen. Each test gives
 * the settings hub a new camera uid before any screen starts, because the screens read
 * CameraMainSettingsActivity.devUID. The test then watches that camera's preferences while it
 * drives the screens: add opens a dialog, rows hold a delete icon, and the query screen saves on
 * OK. Numbers are stored as one string joined with "=".
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The SMS and phone notification numbers and the SMS query number of a camera. Nothing in the
 * program opens these screens; they keep their numbers in the preferences of the camera whose
 * settings hub was opened last (CameraMainSettingsActivity.devUID).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationNumbersTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences camera;

	@Before
	public void hubOpenedForACamera() {
		// The uid comes from nanoTime modulo 10^15, so each test starts with empty preferences.
		String uid = "JHNUM" + System.nanoTime() % 1000000000000000L;
		CameraMainSettingsActivity.devUID = uid;
		camera = app.getSharedPreferences(uid, 0);
		ShadowToast.reset();
	}

	/** Presses add, types the number into the dialog and presses OK; returns the toast, or null. */
	private static String add(Activity screen, String number) {
		ShadowToast.reset();
		screen.findViewById(R.id.number_add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// After six numbers, add shows no dialog, only a toast. That toast is returned, and the
		// latest dialog is still the one already dismissed.
		if (!dialog.isShowing()) {
			return ShadowToast.getTextOfLatestToast();
		}
		((EditText) dialog.findViewById(R.id.et_number)).setText(number);
		dialog.findViewById(R.id.btn_ok).performClick();
		// A rejected number leaves the dialog open; cancel closes it so the next add starts clean.
		if (dialog.isShowing()) {
			dialog.findViewById(R.id.btn_cancel).performClick();
		}
		// The toast is posted to the main looper, so the looper is idled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static ListView list(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.numberlist);
		// The looper is idled so the list lays out rows for the current numbers before any child
		// is read.
		Host.idle(100);
		return list;
	}

	private static String row(Activity screen, int position) {
		return ((TextView) list(screen).getChildAt(position).findViewById(R.id.item_notifinumber)).getText().toString();
	}

	private static void delete(Activity screen, int position) {
		list(screen).getChildAt(position).findViewById(R.id.iv_deletenimber).performClick();
	}

	@Test
	public void smsAndPhoneNumbersAreAddedAndDeleted() {
		// Both screens behave the same and differ only in their preference key.
		Object[][] screens = { { SMSNotifiNumberSettingActivity.class, "sms_number" },
				{ PhoneNotifiNumberSettingActivity.class, "phone_number" } };
		for (Object[] s : screens) {
			String key = (String) s[1];
			Activity screen = Host.start(new Intent(app, (Class<?>) s[0]));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.nonumber_rl).getVisibility());
			assertNull(add(screen, "+8613800138000"));
			assertNull(add(screen, " 0123456789 "));
			// The padded number is stored trimmed and appended after the first number, joined with
			// "=".
			assertEquals("+8613800138000=0123456789", camera.getString(key, ""));
			assertEquals(View.GONE, screen.findViewById(R.id.nonumber_rl).getVisibility());
			assertEquals("0123456789", row(screen, 1));

			// a screen opened later reads them back; deleting the first keeps the second
			screen = Host.start(new Intent(app, (Class<?>) s[0]));
			assertEquals(2, list(screen).getCount());
			delete(screen, 0);
			assertEquals("0123456789", camera.getString(key, ""));
			assertEquals("0123456789", row(screen, 0));
			delete(screen, 0);
			assertEquals("", camera.getString(key, ""));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.nonumber_rl).getVisibility());
		}
	}

	@Test
	public void numbersMustBeGivenShortAndAtMostSix() {
		Activity screen = Host.start(new Intent(app, SMSNotifiNumberSettingActivity.class));
		// A blank entry and a 16-digit number are both refused with their own toasts and nothing
		// is stored.
		assertEquals(app.getString(R.string.txtnoempty), add(screen, "   "));
		assertEquals(app.getString(R.string.txtnumberlengthnoover15), add(screen, "1234567890123456"));
		assertEquals("", camera.getString("sms_number", ""));
		for (int i = 1; i <= 6; i++) {
			assertNull(add(screen, "10" + i));
		}
		// The seventh number is refused and the six stored ones stay as they were.
		assertEquals(app.getString(R.string.txtnumber6), add(screen, "107"));
		assertEquals("101=102=103=104=105=106", camera.getString("sms_number", ""));
	}

	@Test
	public void queryNumberKeepsTheTextAndTheNumberToSendItTo() {
		Activity screen = Host.start(new Intent(app, QueryNumberSettingActivity.class));
		EditText content = (EditText) screen.findViewById(R.id.et_sms_content);
		EditText number = (EditText) screen.findViewById(R.id.et_sms_Number);
		content.setText("BAL");
		screen.findViewById(R.id.iv_OK).performClick();
		// An empty send-to number is refused and the screen stays open.
		assertEquals(app.getString(R.string.txtnoempty), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		number.setText(" 10086 ");
		screen.findViewById(R.id.iv_OK).performClick();
		assertTrue(screen.isFinishing());
		// The number is trimmed and joined to the text with "=", and a new screen splits the two
		// back into its fields.
		assertEquals("BAL=10086", camera.getString("query_number", ""));

		screen = Host.start(new Intent(app, QueryNumberSettingActivity.class));
		assertEquals("BAL", ((EditText) screen.findViewById(R.id.et_sms_content)).getText().toString());
		assertEquals("10086", ((EditText) screen.findViewById(R.id.et_sms_Number)).getText().toString());
	}
}
