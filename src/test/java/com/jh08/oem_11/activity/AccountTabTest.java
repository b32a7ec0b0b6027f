/*
 * Logs a new account in through Host, opens the Account tab fragment by its tag and works its
 * controls. It checks the static FragmentMainActivity.NetWorkState, the shared preferences and the
 * cloud's login answers. The network mode is both a static field and a per-account preference. So
 * it is reset around each test, and forced back to 1 before a second login to prove the value is
 * read back from storage.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jh08.utils.HttpConnectUtilV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Account tab of the main screen: mobile-data mode, logout and the password change. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

	private static final String NEW_PASSWORD = "newpass456";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Running both before and after each test keeps NetWorkState and other process-wide state from
	 * leaking between tests, since the field is static.
	 */
	@Before
	@After
	public void freshStart() {
		MainScreens.freshProcess();
		FragmentMainActivity.NetWorkState = 1;
	}

	/** Opens the Account tab from the slide menu; returns the tab's view. */
	private static View accountTab(FragmentMainActivity main) {
		main.findViewById(R.id.myaccount).performClick();
		Host.idle(100);
		return main.getSupportFragmentManager().findFragmentByTag(FragmentMainActivity.TAB_ACCOUNT).getView();
	}

	private static void changePassword(Activity change, String old, String password, String confirm) {
		((EditText) change.findViewById(R.id.oldPassword)).setText(old);
		((EditText) change.findViewById(R.id.newPassword)).setText(password);
		((EditText) change.findViewById(R.id.confirmNewPassword)).setText(confirm);
		// Clearing toasts first lets the wait below stop at this attempt's toast rather than an
		// earlier one. The wait allows 10 seconds because a wrong old password is only refused
		// after asking the cloud.
		ShadowToast.reset();
		change.findViewById(R.id.changepasswd_ok).performClick();
		assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > 0, 10000));
	}

	@Test
	public void accountTabSetsTheNetworkModeAndLogsOut() {
		String email = Host.newAccount("tab");
		HttpConnectUtilV2.addDevice(email, Host.PASSWORD, "JHCAM00000000000002B", "Garden", "12345678", 0, "0");
		View tab = accountTab((FragmentMainActivity) Host.login(email, Host.PASSWORD));
		assertEquals(email, ((TextView) tab.findViewById(R.id.txt_email)).getText().toString());
		// A new account starts on Wi-Fi only, which the test maps to mode 1; always gives 2 and
		// never gives 3.
		assertTrue(((RadioButton) tab.findViewById(R.id.wifi_only)).isChecked());
		tab.findViewById(R.id.always).performClick();
		assertEquals(2, FragmentMainActivity.NetWorkState);
		tab.findViewById(R.id.never).performClick();
		assertEquals(3, FragmentMainActivity.NetWorkState);

		tab.findViewById(R.id.logOut).performClick();
		SharedPreferences account = app.getSharedPreferences("account", 0);
		assertFalse(account.getBoolean("isLogin", true));
		// Logout writes the mode into the preferences file named after the e-mail, clears the
		// login flag and the camera list, and opens login with the e-mail filled in.
		assertEquals(3, app.getSharedPreferences(email, 0).getInt("NetWorkState", 0));
		assertEquals(app.getString(R.string.register_logout_success), ShadowToast.getTextOfLatestToast());
		assertTrue(FragmentMainActivity.CameraList.isEmpty());
		Activity login = Host.next();
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(email, ((EditText) login.findViewById(R.id.email)).getText().toString());

		// the mode is the account's own: the main screen of its next login reads it back
		FragmentMainActivity.NetWorkState = 1;
		tab = accountTab((FragmentMainActivity) Host.login(email, Host.PASSWORD));
		// The device added to the cloud before the first login comes back in the camera list.
		assertEquals(1, FragmentMainActivity.CameraList.size());
		assertEquals(3, FragmentMainActivity.NetWorkState);
		assertTrue(((RadioButton) tab.findViewById(R.id.never)).isChecked());
	}

	@Test
	public void changePasswordFromTheAccountTab() {
		String email = Host.newAccount("change");
		View tab = accountTab((FragmentMainActivity) Host.login(email, Host.PASSWORD));
		tab.findViewById(R.id.changePwdLin).performClick();
		Activity change = Host.next();
		assertEquals(ChangePasswordActivity.class, change.getClass());
		changePassword(change, Host.PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
		assertEquals(app.getString(R.string.changepwd_success), ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		assertEquals(FragmentMainActivity.class, Host.next().getClass());
		assertEquals(NEW_PASSWORD, app.getSharedPreferences("account", 0).getString("pass", ""));
		// After the change, the cloud answers ret 0 for the new password and ret 204 for the old
		// one.
		assertTrue(HttpConnectUtilV2.login(email, NEW_PASSWORD).startsWith("{\"ret\":0"));
		assertTrue(HttpConnectUtilV2.login(email, Host.PASSWORD).startsWith("{\"ret\":204"));
	}

	@Test
	public void changePasswordRefusesBadInputAndAWrongOldPassword() {
		Host.login(Host.newAccount("changeerr"), Host.PASSWORD);
		Activity change = Host.start(new Intent(app, ChangePasswordActivity.class));
		// Each row holds the old, new and confirm passwords with the toast it must raise. The rows
		// are: empty old, a 5-character old, empty new, a 17-character new, empty confirm, new
		// equal to old, a confirm that differs, and a wrong old password.
		String[][] wrong = { { "", NEW_PASSWORD, NEW_PASSWORD, app.getString(R.string.change_passwd_oldpasswd_null) },
				{ "12345", NEW_PASSWORD, NEW_PASSWORD, app.getString(R.string.change_passwd_password_length) },
				{ Host.PASSWORD, "", "", app.getString(R.string.change_passwd_newpasswd_null) },
				{ Host.PASSWORD, "12345678901234567", "12345678901234567",
						app.getString(R.string.change_passwd_password_length) },
				{ Host.PASSWORD, NEW_PASSWORD, "", app.getString(R.string.change_passwd_confirmpasswd_null) },
				{ Host.PASSWORD, Host.PASSWORD, Host.PASSWORD, app.getString(R.string.change_passwd_oldpasswd_newpasswd_same) },
				{ Host.PASSWORD, NEW_PASSWORD, "newpass457", app.getString(R.string.change_passwd_conFirmPass_diffrent) },
				{ "wrongpass1", NEW_PASSWORD, NEW_PASSWORD, app.getString(R.string.change_password_wrong_old_password) } };
		for (String[] form : wrong) {
			changePassword(change, form[0], form[1], form[2]);
			assertEquals(form[0] + "/" + form[1] + "/" + form[2], form[3], ShadowToast.getTextOfLatestToast());
		}
		// After all the refusals the screen stays open and the stored password is untouched.
		assertFalse(change.isFinishing());
		assertEquals(Host.PASSWORD, app.getSharedPreferences("account", 0).getString("pass", ""));
	}
}
