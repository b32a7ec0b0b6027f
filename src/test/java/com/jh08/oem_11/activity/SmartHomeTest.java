/*
 * Drives FragmentMainActivity under Robolectric. openSmartHome logs an account in and waits until
 * the expected number of its cameras has a platform id other than -1. It then opens the smart-home
 * tab and keeps the expandable list's adapter in groups. The helpers read that adapter directly:
 * group() finds a camera's group by UID, sensors() reads that group's child names, and tapAdd()
 * clicks the group's add icon. One test pairs a door sensor through SmartHome_AddEquipmentActivity
 * and deletes it again; the other checks the refusals. ask() sends a raw ioctrl to a camera and
 * waits for the reply whose type is one higher.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jh08.bean.MyCamera;
import com.jh08.bean.SmartHomeCamera;
import com.jh08.utils.HttpConnectUtilV2;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The smart-home tab: each hub camera's 433 MHz sensors, listed, paired and removed through the camera. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeTest {

	/**
	 * Each triple is UID, display name and password, in the order they are passed to
	 * MainScreens.accountWith.
	 */
	private static final String[] LIVING_ROOM = { "JHCAM00000000000001A", "Living room", "88888888" };
	private static final String[] HUB = { "JHCAM00000000000004D", "Hall hub", "88888888" };
	private static final String[] GARAGE = { "JHCAM00000000000003C", "Garage", "88888888" };

	/**
	 * Both fields are set only by openSmartHome, and every helper below reads groups, so each test
	 * must call openSmartHome before anything else.
	 */
	private ActivityController<FragmentMainActivity> main;
	private ExpandableListAdapter groups;

	@Before
	public void setUp() {
		// Runs before every test; the camera list the tests read is the static
		// FragmentMainActivity.CameraList, which outlives a single activity.
		MainScreens.freshProcess();
	}

	/** The main screen of a logged-in account, on the smart-home tab once its cameras that can connect have. */
	private void openSmartHome(String email, int online) {
		MainScreens.loggedIn(email);
		main = Robolectric.buildActivity(FragmentMainActivity.class).setup();
		// Counts the cameras whose platform id is not -1 and waits up to 5000 ms for that count to
		// equal online exactly. For example, online 2 with LIVING_ROOM and HUB passes only once
		// both have an id; more or fewer fails the assertion.
		assertTrue(MainScreens.until(() -> {
			int n = 0;
			for (MyCamera c : FragmentMainActivity.CameraList) {
				n += c.getPlatformId() != -1 ? 1 : 0;
			}
			return n == online;
		}, 5000));
		// MainScreens.run(300) lets the tab switch settle before the list's adapter is fetched.
		main.get().findViewById(R.id.mysmarthome).performClick();
		MainScreens.run(300);
		groups = ((ExpandableListView) main.get().findViewById(R.id.expandSmarthomelist)).getExpandableListAdapter();
	}

	/**
	 * Scans the groups by the SmartHomeCamera's mUID and returns -1 when none matches; the second
	 * test relies on that -1 to show the shared camera gets no group.
	 */
	private int group(String uid) {
		for (int g = 0; g < groups.getGroupCount(); g++) {
			if (((SmartHomeCamera) groups.getGroup(g)).mUID.equals(uid)) {
				return g;
			}
		}
		return -1;
	}

	/**
	 * Each child view is built fresh from the adapter, with no convertView or parent, and its name
	 * label is read, so names come in child order. The list's toString gives the "[a, b]" form the
	 * assertions compare.
	 */
	private List<String> sensors(String uid) {
		List<String> names = new ArrayList<String>();
		int g = group(uid);
		for (int c = 0; c < groups.getChildrenCount(g); c++) {
			names.add(((TextView) groups.getChildView(g, c, false, null, null).findViewById(R.id.tv_smart_cameraname)).getText().toString());
		}
		return names;
	}

	/** Taps the add button of a camera's group. */
	private void tapAdd(String uid) {
		// A new group view is built and its icon_up clicked, so the click runs whatever listener
		// the adapter attaches while building that view.
		groups.getGroupView(group(uid), false, null, null).findViewById(R.id.icon_up).performClick();
	}

	@Test
	public void listsPairsAndRemovesTheHubsSensors() {
		openSmartHome(MainScreens.accountWith("smarthome", LIVING_ROOM, HUB), 2);
		assertTrue(MainScreens.until(() -> sensors(HUB[0]).size() == 1, 3000));
		assertEquals("[Smoke detector]", sensors(HUB[0]).toString());
		assertEquals(0, sensors(LIVING_ROOM[0]).size());

		tapAdd(HUB[0]);
		// The activity is paused by hand while the add screen takes the front. Resuming it only
		// after that screen finishes makes the list ask the hub for its sensors again, which
		// brings in the second sensor.
		main.pause();
		Activity add = Host.next();
		assertEquals(SmartHome_AddEquipmentActivity.class, add.getClass());
		assertEquals(add.getString(R.string.txt_samrtdoor), ((TextView) add.findViewById(R.id.tv_equipmentName)).getText().toString());
		add.findViewById(R.id.btn_matchBtn).performClick();
		assertTrue(MainScreens.until(add::isFinishing, 6000));
		main.resume();
		assertTrue(MainScreens.until(() -> sensors(HUB[0]).size() == 2, 4000));
		assertEquals("[Smoke detector, Door sensor]", sensors(HUB[0]).toString());

		// Removes child 1, the door sensor just paired. The later ask() reads the hub's own 0x926
		// reply, so the device side is checked as well as the list.
		groups.getChildView(group(HUB[0]), 1, false, null, null).findViewById(R.id.delete_icon).performClick();
		assertTrue(MainScreens.until(() -> sensors(HUB[0]).size() == 1, 4000));
		assertEquals("[Smoke detector]", sensors(HUB[0]).toString());
		byte[] paired = ask(FragmentMainActivity.CameraList.get(FragmentMainActivity.CameraList.indexOf(camera(HUB[0]))), 0x925);
		assertEquals(1, paired[0]);
		assertEquals(37, paired[1]);
	}

	@Test
	public void pairingNeedsAnOnlineHubAndANewSensorType() {
		String owner = MainScreens.accountWith("sharer", new String[] { "JHCAM00000000000002B", "Garden pole", "12345678" });
		String email = MainScreens.accountWith("smarthome", LIVING_ROOM, HUB, GARAGE);
		// The shared camera joins the account's camera list, yet group() must still return -1 for
		// it.
		HttpConnectUtilV2.shareCamera(owner, "JHCAM00000000000002B", Host.PASSWORD, email, "en");
		openSmartHome(email, 3);
		assertEquals(-1, group("JHCAM00000000000002B"));

		tapAdd(GARAGE[0]);
		// The garage refusal toast is there at once, with no wait. The living-room refusal comes
		// only after waiting up to 3000 ms, and no screen opens (Host.next() is null).
		assertEquals(main.get().getString(R.string.txt_camera_no), ShadowToast.getTextOfLatestToast());

		tapAdd(LIVING_ROOM[0]);
		assertTrue(MainScreens.until(() -> main.get().getString(R.string.txt_toast_no433).equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertNull(Host.next());

		tapAdd(HUB[0]);
		main.pause();
		Activity add = Host.next();
		// The type list starts at its first entry, so the left arrow is disabled. One step right
		// reaches the smoke detector, a type the hub already has, so pairing ends with
		// txt_Have_matching.
		assertFalse(add.findViewById(R.id.iv_left_arrow).isEnabled());
		add.findViewById(R.id.iv_right_arrow).performClick();
		assertEquals(add.getString(R.string.txt_smoke_detector), ((TextView) add.findViewById(R.id.tv_equipmentName)).getText().toString());
		add.findViewById(R.id.btn_matchBtn).performClick();
		assertTrue(MainScreens.until(add::isFinishing, 3000));
		assertEquals(add.getString(R.string.txt_Have_matching), ShadowToast.getTextOfLatestToast());
		main.resume();
		// Back on the list, the hub is asked again for its sensors under a loading dialog.
		assertTrue(MainScreens.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000));
		assertEquals("[Smoke detector]", sensors(HUB[0]).toString());
	}

	private static MyCamera camera(String uid) {
		for (MyCamera c : FragmentMainActivity.CameraList) {
			if (c.getUID().equals(uid)) {
				return c;
			}
		}
		return null;
	}

	/** The camera's reply to an ioctrl of this type (the reply type is the next number). */
	private static byte[] ask(MyCamera camera, int type) {
		// The reply is set on the camera's listener thread and read on the test thread, hence the
		// AtomicReference.
		AtomicReference<byte[]> reply = new AtomicReference<byte[]>();
		IRegisterIOTCListener listener = new IRegisterIOTCListener() {
			@Override
			public void receiveIOCtrlData(Camera c, int ch, int t, byte[] data) {
				// Only the reply type, one above the request, is kept: asking 0x925 waits for
				// 0x926. A later reply of that type overwrites the earlier one.
				if (t == type + 1) {
					reply.set(data);
				}
			}

			@Override
			public void receiveSessionInfo(Camera c, int state) {
			}

			@Override
			public void receiveChannelInfo(Camera c, int ch, int state) {
			}

			@Override
			public void receiveFrameData(Camera c, int ch, Bitmap frame) {
			}

			@Override
			public void receiveFrameInfo(Camera c, int ch, long bitRate, int frameRate, int online, int count, int incomplete) {
			}
		};
		// Registered before sending, so a reply delivered at once is not missed; the request
		// carries four zero bytes.
		camera.registerIOTCListener(listener);
		camera.sendIOCtrl(0, type, new byte[4]);
		// The wait's result is ignored. On a timeout null is returned, and the caller fails when
		// it indexes the reply.
		MainScreens.until(() -> reply.get() != null, 3000);
		// Unregistered so later ioctrls to the same camera no longer reach this listener.
		camera.unregisterIOTCListener(listener);
		return reply.get();
	}
}
