package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The SMS, phone and query numbers of a camera, kept by their screens for the camera the hub opened. */
@RunWith(RobolectricTestRunner.class)
public class NotificationNumbersTest {

	@After
	public void tearDown() {
		SettingsHub.done();
	}

	private static Activity screen(Class<? extends Activity> type) {
		return Host.start(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Adds a number through the screen's dialog; returns the message shown, or null. */
	private static String add(Activity screen, String number) {
		org.robolectric.shadows.ShadowToast.reset();
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.number_add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == before) {
			return SettingsHub.toast();
		}
		((EditText) dialog.findViewById(R.id.et_number)).setText(number);
		dialog.findViewById(R.id.btn_ok).performClick();
		if (dialog.isShowing()) {
			dialog.findViewById(R.id.btn_cancel).performClick();
		}
		return SettingsHub.toast();
	}

	private static String row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.numberlist);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_notifinumber))
				.getText().toString();
	}

	@Test
	public void smsNumbersAreCheckedKeptAndDeleted() {
		SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		Activity sms = screen(SMSNotifiNumberSettingActivity.class);
		assertEquals(sms.getString(R.string.txtnoempty), add(sms, "  "));
		assertEquals(sms.getString(R.string.txtnumberlengthnoover15), add(sms, "1234567890123456"));
		for (int i = 1; i <= 6; i++) {
			add(sms, "1380000000" + i);
		}
		assertEquals(sms.getString(R.string.txtnumber6), add(sms, "13900000000"));
		ListView list = (ListView) sms.findViewById(R.id.numberlist);
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_deletenimber).performClick();

		sms = screen(SMSNotifiNumberSettingActivity.class);
		assertEquals(5, ((ListView) sms.findViewById(R.id.numberlist)).getAdapter().getCount());
		assertEquals("13800000002", row(sms, 0));
	}

	@Test
	public void phoneAndQueryNumbersAreKept() {
		SettingsHub.open(SettingsHub.UID, SettingsHub.PASSWORD);
		add(screen(PhoneNotifiNumberSettingActivity.class), "02012345678");
		assertEquals("02012345678", row(screen(PhoneNotifiNumberSettingActivity.class), 0));

		Activity query = screen(QueryNumberSettingActivity.class);
		((EditText) query.findViewById(R.id.et_sms_content)).setText("BAL");
		query.findViewById(R.id.iv_OK).performClick();
		assertEquals(query.getString(R.string.txtnoempty), SettingsHub.toast());
		((EditText) query.findViewById(R.id.et_sms_Number)).setText("10086");
		query.findViewById(R.id.iv_OK).performClick();
		query = screen(QueryNumberSettingActivity.class);
		assertEquals("BAL", ((EditText) query.findViewById(R.id.et_sms_content)).getText().toString());
		assertEquals("10086", ((EditText) query.findViewById(R.id.et_sms_Number)).getText().toString());
	}
}
