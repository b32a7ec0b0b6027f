/*
 * Tests registration against the cloud reached through HttpConnectUtilV2. submit() fills the three
 * fields and presses the form's button, confirm() accepts the "use a real address" dialog and
 * waits for the first toast, and register() chains both for a fresh address. The tests cover
 * success, the form's own checks, refusals by the server, and the validation screen's resend and
 * mail-link flow. Each address comes from Host.newEmail or Host.newAccount, so runs do not
 * collide.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jh08.utils.HttpConnectUtilV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering an account and validating its e-mail address. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static void submit(Activity register, String email, String password, String confirm) {
		((EditText) register.findViewById(R.id.email)).setText(email);
		((EditText) register.findViewById(R.id.password)).setText(password);
		((EditText) register.findViewById(R.id.confirmPassword)).setText(confirm);
		// The register form's submit button carries the id R.id.login.
		register.findViewById(R.id.login).performClick();
	}

	/** Presses OK in the "use a real address" dialog and waits for the cloud's answer. */
	private void confirm(Activity register) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.register_email_must_tips),
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// Reset before OK so that the wait below only counts toasts caused by the cloud's answer,
		// allowing up to 10 s.
		ShadowToast.reset();
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > 0, 10000));
	}

	private Activity register(String email) {
		Activity register = Host.start(new Intent(app, RegisterActivity.class));
		submit(register, email, Host.PASSWORD, Host.PASSWORD);
		confirm(register);
		return register;
	}

	@Test
	public void registerOpensTheValidationScreen() {
		String email = Host.newEmail("register");
		Activity register = register(email);
		assertEquals(app.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		assertEquals(EmailValidcodeActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(email, app.getSharedPreferences("account", 0).getString("email", ""));
		// Registration is expected to send exactly one mail to the new address.
		assertEquals(1, Host.cloud().mailsTo(email).size());
		// An account that is registered but not yet validated is expected to get a login reply
		// starting with ret 201.
		assertTrue(HttpConnectUtilV2.login(email, Host.PASSWORD).startsWith("{\"ret\":201"));
	}

	@Test
	public void registerChecksTheFormAndRefusesATakenAddress() {
		Activity register = Host.start(new Intent(app, RegisterActivity.class));
		String ok = Host.newEmail("form");
		// Each row holds e-mail, password, confirmation and the expected toast. Each row has its
		// earlier fields valid, so it reaches a later check. Passwords of 5 and 17 characters both
		// fail the length check.
		String[][] wrong = { { "", "secret123", "secret123", app.getString(R.string.register_email_null) },
				{ "someone@mail", "secret123", "secret123", app.getString(R.string.register_email_invalid) },
				{ ok, "", "", app.getString(R.string.register_password_null) },
				{ ok, "12345", "12345", app.getString(R.string.register_password_length) },
				{ ok, "12345678901234567", "12345678901234567", app.getString(R.string.register_password_length) },
				{ ok, "secret123", "", app.getString(R.string.register_conFirmPass_null) },
				{ ok, "secret123", "secret124", app.getString(R.string.register_conFirmPass_diffrent) } };
		for (String[] form : wrong) {
			submit(register, form[0], form[1], form[2]);
			assertEquals(form[0] + "/" + form[1], form[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the rows got past the form's checks, so no dialog was shown.
		assertNull(ShadowDialog.getLatestDialog());

		String taken = Host.newAccount("taken");
		// A 6-character password passes the length check, so this submission reaches the dialog
		// and the server.
		submit(register, taken, "123456", "123456");
		confirm(register);
		assertEquals(app.getString(R.string.register_error_email_isRegisted), ShadowToast.getTextOfLatestToast());
		// A taken address keeps the register screen open.
		assertFalse(register.isFinishing());

		String pending = Host.newEmail("pending");
		// Registered directly with a 16-character password and never validated, so submitting it
		// again gets the "not validated" answer and a validation screen flagged with
		// register_no_validate.
		HttpConnectUtilV2.register(pending, "1234567890123456", "", "1.0", "en");
		submit(register, pending, "1234567890123456", "1234567890123456");
		confirm(register);
		assertEquals(app.getString(R.string.register_error_email_is_not_validated),
				ShadowToast.getTextOfLatestToast());
		Intent validation = shadowOf(app).getNextStartedActivity();
		assertEquals(EmailValidcodeActivity.class.getName(), validation.getComponent().getClassName());
		assertEquals(pending, validation.getStringExtra("email"));
		assertTrue(validation.getBooleanExtra("register_no_validate", false));
	}

	@Test
	public void validationResendsTheMailAndOpensLoginOnceValidated() {
		String email = Host.newEmail("validate");
		register(email);
		Activity validation = Host.next();
		Button resend = (Button) validation.findViewById(R.id.reGetValidate);
		resend.performClick();
		// The resend yields a second mail; afterwards the button shows a countdown of digits and
		// is not clickable.
		assertTrue(Host.waitFor(() -> Host.cloud().mailsTo(email).size() == 2, 5000));
		assertTrue(Host.waitFor(() -> resend.getText().toString().matches("\\d+"), 5000));
		assertFalse(resend.isClickable());
		assertFalse(validation.isFinishing());

		// Following the link in the mail validates the address; the screen is expected to notice,
		// finish, open login and record isValidated.
		Host.openMailLink(email);
		assertTrue(Host.waitFor(validation::isFinishing, 10000));
		assertEquals(LoginActivity.class, Host.next().getClass());
		assertTrue(app.getSharedPreferences("account", 0).getBoolean("isValidated", false));
	}
}
