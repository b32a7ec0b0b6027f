/*
 * Robolectric tests for firmware upgrade from the settings hub and from the main screen.
 * Host.cloud publishes a firmware version, and upgradeReplies records the status byte of each 1922
 * reply through a camera listener. upgrade presses start, waits for a reply and keeps things
 * running until the screen finishes, returning the first status. The hub test goes from no update
 * to a successful upgrade. The main screen test drives two failures and checks that the camera
 * keeps its version and stays online.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.utils.ProgressWheel;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Firmware upgrade from the settings hub and from the main screen: request 1921, reply 1922, reconnect, version check. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

	/** Cameras of settings2-cameras.json: IH008 at 1.2.2, and an IH009 pole (platform 108) at 2.0.0. */
	private static final String UID_IH008 = "JHSTW00000000000001A";
	private static final String UID_IH009 = "JHSTW00000000000002B";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void reset() {
		SettingsScreens.reset();
	}

	/** Status bytes (21) of the upgrade replies (1922) the camera sends from now on. */
	private static List<Integer> upgradeReplies(MyCamera camera) {
		// Registered before start so no reply is missed. CopyOnWriteArrayList because the listener
		// may add from another thread while the test polls the list.
		final List<Integer> replies = new CopyOnWriteArrayList<Integer>();
		camera.registerIOTCListener(new IRegisterIOTCListener() {
			public void receiveIOCtrlData(Camera c, int channel, int type, byte[] data) {
				// Only 1922 replies count. Their byte 21 is the status: 0 on success below, 1 and
				// 2 in the two failures.
				if (type == 1922) {
					replies.add((int) data[21]);
				}
			}

			public void receiveFrameData(Camera c, int channel, Bitmap bmp) {
			}

			public void receiveFrameInfo(Camera c, int channel, long bitRate, int frameRate, int onlineNm,
					int frameCount, int incompleteFrameCount) {
			}

			public void receiveSessionInfo(Camera c, int resultCode) {
			}

			public void receiveChannelInfo(Camera c, int channel, int resultCode) {
			}
		});
		return replies;
	}

	/** Presses start, waits for the camera's 1922 and runs the upgrade until the screen closes. */
	private static int upgrade(Activity screen, List<Integer> replies) {
		screen.findViewById(R.id.start).performClick();
		// Waits for the first reply, idles the main looper to run what it posted, then lets the
		// upgrade run up to 15 seconds until the screen finishes.
		assertTrue(Host.waitFor(() -> !replies.isEmpty(), 5000));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SettingsScreens.runUntil(screen::isFinishing, screen.getClass(), 15000));
		return replies.get(0);
	}

	@Test
	public void upgradeFromTheSettingsHub() {
		SettingsScreens.login("fwhub", UID_IH008);
		MyCamera camera = SettingsScreens.camera();
		// the cloud offers the version the camera has: nothing to install
		Host.cloud().publishFirmware("ih008", "01.02.02");
		CameraMainSettingsActivity hub = SettingsScreens.openHub();
		TextView state = (TextView) hub.findViewById(R.id.updateState);
		assertTrue(Host.waitFor(() -> app.getString(R.string.txtNoUpdate).equals(state.getText().toString()), 5000));
		// No screen opens for the row; a toast says there is nothing to install.
		assertNull(SettingsScreens.clicked(hub, R.id.firmwareUpdateRel));
		assertEquals(app.getString(R.string.txtCameraNoUpdate), ShadowToast.getTextOfLatestToast());

		Host.cloud().publishFirmware("ih008", "01.02.03");
		hub = SettingsScreens.openHub();
		TextView offered = (TextView) hub.findViewById(R.id.updateState);
		assertTrue(Host.waitFor(() -> app.getString(R.string.txtCanUpdate).equals(offered.getText().toString()), 5000));
		Activity screen = SettingsScreens.click(hub, R.id.firmwareUpdateRel);
		assertEquals(FirmwareUpgradeActivity_Setting.class, screen.getClass());
		// The cloud's 01.02.03 is packed one byte per part: 0x01, 0x02 and 0x03 give 0x010203.
		assertEquals(0x010203, screen.getIntent().getIntExtra("ver_server", 0));

		// Status 0 is success: the wheel ends at 100%, the success toast shows, RESULT_OK is set
		// and version 0x010203 is stored under the camera UID.
		assertEquals(0, upgrade(screen, upgradeReplies(camera)));
		assertEquals("100%", ((ProgressWheel) screen.findViewById(R.id.progressBarTwo)).getText());
		assertEquals(app.getString(R.string.txtCameraUpdateSuccessful), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(0x010203, app.getSharedPreferences(UID_IH008, 0).getInt("version", 0));
		SettingsScreens.returnResult(screen);
		// Once the result is handed to the hub, its state line shows no update.
		assertEquals(app.getString(R.string.txtNoUpdate), offered.getText().toString());
		// the camera, connected again by the main screen, reports its new firmware
		assertTrue(Host.waitFor(() -> camera.getFirmvareVersion() == 0x010203, 5000));
		assertTrue(SettingsScreens.device().Online);
	}

	@Test
	public void upgradeFromTheMainScreenChecksTheCamerasVersionAfterReconnecting() {
		FragmentMainActivity main = SettingsScreens.login("fwhome", UID_IH009);
		MyCamera camera = SettingsScreens.camera();
		DeviceInfo dev = SettingsScreens.device();
		// the camera's extras, as the main screen gives them to the screens it opens for a camera
		SettingsScreens.tapRow(main, R.id.listView, 0);
		// Tapping the first row starts a screen for result. Its extras carry the camera's version
		// 0x020000, that is 2.0.0, and are reused for the home upgrade screen.
		Bundle extras = shadowOf(main).getNextStartedActivityForResult().intent.getExtras();
		assertEquals(0x020000, extras.getInt("version"));
		Intent intent = new Intent(app, FirmwareUpgradeActivity_Home.class).putExtras(extras);

		// 1: the camera cannot read the cloud's version file; the screen reconnects at once and finds the old version
		Host.cloud().publishFirmware("ih009", "unreadable");
		Activity screen = Host.start(intent);
		// Status 1 ends with the failure toast and a return to the main screen, and the upgrade
		// screen must stop running within two seconds.
		assertEquals(1, upgrade(screen, upgradeReplies(camera)));
		assertEquals(app.getString(R.string.txtCameraUpdateFailed), ShadowToast.getTextOfLatestToast());
		assertEquals(FragmentMainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Host.waitFor(() -> !SettingsScreens.runs(FirmwareUpgradeActivity_Home.class), 2000));

		// 2: the cloud offers the camera's own version; the progress runs out unconfirmed, then the check fails
		Host.cloud().publishFirmware("ih009", "02.00.00");
		screen = Host.start(intent);
		// Status 2 fails the same way, while the camera keeps 0x020000 and stays online.
		assertEquals(2, upgrade(screen, upgradeReplies(camera)));
		assertEquals(app.getString(R.string.txtCameraUpdateFailed), ShadowToast.getTextOfLatestToast());
		assertEquals(FragmentMainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0x020000, camera.getFirmvareVersion());
		assertTrue(dev.Online);
	}
}
