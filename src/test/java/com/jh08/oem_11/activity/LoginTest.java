/*
 * Tests LoginActivity and RecoverPasswordActivity against the local cloud server. Accounts come
 * from Host.newAccount. The tests type into the forms, press OK and wait in real time for a toast
 * or for the screen to finish, then check the toast text, the "account" preferences and the
 * activity started next. Process state is reset with MainScreens.freshProcess before and after
 * each test, since the first test checks the size of FragmentMainActivity's static CameraList.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.utils.HttpConnectUtilV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Logging in, and recovering a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** A camera of stubs/cameras.json, password 88888888. */
	private static final String UID = "JHCAM00000000000001A";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void noCameras() {
		MainScreens.freshProcess();
	}

	/** Types e-mail and password, presses OK and waits for a message or the next screen. */
	private static void tryLogin(Activity login, String email, String password) {
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Resetting first makes the count cover only this press, so a toast left from the previous
		// try can't end the wait at once.
		ShadowToast.reset();
		login.findViewById(R.id.OK).performClick();
		// Every outcome, error or success, is expected to show a toast within 10 s.
		assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > 0, 10000));
	}

	@Test
	public void loginOpensTheMainScreenWithTheAccountsCameras() {
		String email = Host.newAccount("login");
		// Adds the camera to the account as Porch, so the login must bring that name back.
		assertTrue(HttpConnectUtilV2.addDevice(email, Host.PASSWORD, UID, "Porch", "88888888", 0, "0")
				.startsWith("{\"ret\":0"));
		Activity main = Host.login(email, Host.PASSWORD);
		assertEquals(FragmentMainActivity.class, main.getClass());
		SharedPreferences account = app.getSharedPreferences("account", 0);
		assertTrue(account.getBoolean("isLogin", false));
		assertEquals(email, account.getString("email", ""));
		assertEquals(Host.PASSWORD, account.getString("pass", ""));
		// uidArray is the stored camera list that the main screen is built from.
		assertTrue(account.getString("uidArray", "").contains(UID));
		assertEquals(1, FragmentMainActivity.CameraList.size());
		assertEquals("Porch", FragmentMainActivity.CameraList.get(0).getName());
		assertEquals(UID, FragmentMainActivity.DeviceList.get(0).UID);
		assertTrue(Host.waitFor(() -> FragmentMainActivity.DeviceList.get(0).Online, 10000));
		ListView list = (ListView) main.findViewById(R.id.listView);
		// The idle lets the list lay out, so that getChildAt(0) is a real row.
		Host.idle(200);
		assertEquals(1, list.getCount());
		assertEquals("Porch", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void loginRefusesWrongInputAndSendsAnUnvalidatedAccountToValidation() {
		Activity login = Host.start(new Intent(app, LoginActivity.class));
		String email = Host.newAccount("loginerr");
		// Each row is e-mail, password and the toast that must follow; the login screen has to
		// stay open after every one.
		String[][] wrong = { { "", Host.PASSWORD, app.getString(R.string.register_email_null) },
				{ "someone@mail", Host.PASSWORD, app.getString(R.string.register_email_invalid) },
				{ email, "", app.getString(R.string.register_conFirmPass_null) },
				{ email, "12345", app.getString(R.string.register_password_length) },
				{ email, "wrongpass1", app.getString(R.string.validate_email_or_password_not_right) },
				{ Host.newEmail("nobody"), Host.PASSWORD, app.getString(R.string.register_error_email_is_not_regist) } };
		for (String[] form : wrong) {
			tryLogin(login, form[0], form[1]);
			assertEquals(form[0] + "/" + form[1], form[2], ShadowToast.getTextOfLatestToast());
			assertFalse(login.isFinishing());
		}
		// None of the failed tries may store a login.
		assertFalse(app.getSharedPreferences("account", 0).getBoolean("isLogin", false));

		String pending = Host.newEmail("unvalidated");
		// Registered, but its mail link is never opened, so the account stays unvalidated.
		HttpConnectUtilV2.register(pending, Host.PASSWORD, "", "1.0", "en");
		tryLogin(login, pending, Host.PASSWORD);
		assertEquals(app.getString(R.string.register_error_email_is_not_validated), ShadowToast.getTextOfLatestToast());
		// An unvalidated account finishes the login screen and opens EmailValidcodeActivity with
		// the address and fromLogin set to true.
		assertTrue(login.isFinishing());
		Intent validation = shadowOf(app).getNextStartedActivity();
		assertEquals(EmailValidcodeActivity.class.getName(), validation.getComponent().getClassName());
		assertEquals(pending, validation.getStringExtra("email"));
		assertTrue(validation.getBooleanExtra("fromLogin", false));

		// Leaving the validation screen ends its login poll (also the one OK starts over it).
		Activity screen = Host.start(validation);
		// The screen causes a second mail after the one from register; seeing two mails shows the
		// screen is running.
		assertTrue(Host.waitFor(() -> Host.cloud().mailsTo(pending).size() == 2, 5000));
		screen.findViewById(R.id.OK).performClick();
		// Back returns to LoginActivity, which must be the next started activity.
		screen.findViewById(R.id.back).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Host.openMailLink(pending);
		// Validating now must start nothing within 5 s: after leaving, no poll remains to notice
		// the validation and open another screen.
		assertFalse(Host.waitFor(() -> shadowOf(app).getNextStartedActivity() != null, 5000));
	}

	@Test
	public void recoverMailsANewPasswordAndReturnsToLogin() {
		String email = Host.newAccount("recover");
		Activity login = Host.start(new Intent(app, LoginActivity.class));
		login.findViewById(R.id.recoverPassword).performClick();
		Activity recover = Host.next();
		assertEquals(RecoverPasswordActivity.class, recover.getClass());
		((EditText) recover.findViewById(R.id.recover_email)).setText(email);
		((CheckBox) recover.findViewById(R.id.rememberPassword)).setChecked(true);
		recover.findViewById(R.id.OK).performClick();
		// Idling inside the condition also runs the main looper in 100 ms steps, so work the
		// recover screen posts with a delay gets to run before it finishes.
		assertTrue(Host.waitFor(() -> {
			Host.idle(100);
			return recover.isFinishing();
		}, 10000));
		assertEquals(app.getString(R.string.recover_email_success), ShadowToast.getTextOfLatestToast());
		// With rememberPassword checked, the address is kept under recov_email and filled into the
		// login screen opened next.
		assertEquals(email, app.getSharedPreferences("account", 0).getString("recov_email", ""));
		Activity back = Host.next();
		assertEquals(LoginActivity.class, back.getClass());
		assertEquals(email, ((EditText) back.findViewById(R.id.email)).getText().toString());

		// The page behind the mail's link carries the new password after "is: "; logging in with
		// it must reach the main screen.
		Matcher password = Pattern.compile("is: (\\w+)").matcher(Host.openMailLink(email));
		assertTrue(password.find());
		assertEquals(FragmentMainActivity.class, Host.login(email, password.group(1)).getClass());
	}

	@Test
	public void recoverRefusesAnInvalidOrUnknownAddress() {
		Activity recover = Host.start(new Intent(app, RecoverPasswordActivity.class));
		EditText email = (EditText) recover.findViewById(R.id.recover_email);
		email.setText("someone@mail");
		recover.findViewById(R.id.OK).performClick();
		// The invalid address is refused without waiting, so the toast is already there right
		// after the click.
		assertEquals(app.getString(R.string.register_email_invalid), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// An unknown address needs the server's answer, hence the reset and the wait that follow.
		email.setText(Host.newEmail("nobody"));
		recover.findViewById(R.id.OK).performClick();
		assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > 0, 10000));
		assertEquals(app.getString(R.string.register_error_email_is_not_regist), ShadowToast.getTextOfLatestToast());
		assertFalse(recover.isFinishing());
	}
}
