/*
 * Checks the main camera list end to end. Each test resets process state, logs an account in
 * through Host, then polls FragmentMainActivity's static DeviceList and CameraList until the
 * cameras settle before reading the list's rows. The first test follows a row tap to the live view
 * intent, feeds a result carrying a saved JPEG back to the main screen, and follows the add
 * button. The second builds an account with three cameras plus one shared by another account, and
 * checks each row's status text and icon against DeviceList.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.utils.HttpConnectUtilV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The main screen's camera list: the account's cameras from the login, their connection state, live view and add. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Uid, name and device password handed to MainScreens.accountWith; entries 0 and 2 are later
	 * compared with the live view intent's dev_uid and view_pwd extras.
	 */
	private static final String[] LIVING_ROOM = { "JHCAM00000000000001A", "Living room", "88888888" };

	@Before
	public void setUp() {
		// Runs before each test because both tests read FragmentMainActivity's static DeviceList
		// and CameraList and index them from 0.
		MainScreens.freshProcess();
	}

	@Test
	public void listsTheLoginsCamerasOpensTheLiveViewAndTheAddFlow() throws Exception {
		Activity main = Host.login(MainScreens.accountWith("home", LIVING_ROOM), Host.PASSWORD);
		assertEquals(FragmentMainActivity.class, main.getClass());
		// Waits up to 5 s for both the online flag and a platform id other than -1, because the
		// intent built on the tap carries that platform (107 here); asserting earlier could read
		// -1.
		assertTrue(MainScreens.until(() -> FragmentMainActivity.DeviceList.get(0).Online
				&& FragmentMainActivity.CameraList.get(0).getPlatformId() != -1, 5000));
		ListView list = (ListView) main.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row, so the row is checked without
		// depending on what the ListView has already laid out.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Living room", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// getCreatedFromResId reports which drawable resource the state icon was made from;
		// live_connect is the icon the second test treats as online.
		assertEquals(R.drawable.live_connect, shadowOf(((ImageView) row.findViewById(R.id.state)).getDrawable()).getCreatedFromResId());

		list.performItemClick(row, 0, 0);
		// The tap must start the live view for a result, so that receiveResult below can route the
		// returned frame back to main.
		ShadowActivity.IntentForResult live = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LiveViewActivity.class.getName(), live.intent.getComponent().getClassName());
		MyCamera camera = FragmentMainActivity.CameraList.get(0);
		assertEquals(LIVING_ROOM[0], live.intent.getStringExtra("dev_uid"));
		assertEquals(camera.getUUID(), live.intent.getStringExtra("dev_uuid"));
		assertEquals("admin", live.intent.getStringExtra("view_acc"));
		assertEquals(LIVING_ROOM[2], live.intent.getStringExtra("view_pwd"));
		// The -1 default makes a missing platForm extra fail instead of passing as 0.
		assertEquals(107, live.intent.getIntExtra("platForm", -1));

		// The live view hands back the last frame it saved; the row shows it.
		File snap = File.createTempFile("snap", ".jpg");
		FileOutputStream out = new FileOutputStream(snap);
		// A small real JPEG is written so that the file named by dev_snap can be decoded by the
		// main screen.
		Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		Intent result = new Intent().putExtra("dev_uid", LIVING_ROOM[0]).putExtra("dev_uuid", camera.getUUID())
				.putExtra("dev_snap", snap.getPath());
		// The result is delivered against the same intent the activity started, which is how
		// Robolectric matches it to the pending request.
		shadowOf(main).receiveResult(live.intent, Activity.RESULT_OK, result);
		assertNotNull(FragmentMainActivity.DeviceList.get(0).Snapshot);

		main.findViewById(R.id.addCam).performClick();
		// Host.next takes the newest started activity and creates it, so the add screen comes up
		// as a running activity.
		Activity add = Host.next();
		assertEquals(AddCameraActivity.class, add.getClass());

	}

	@Test
	public void showsWrongPasswordOfflineUnknownAndSharedCameras() {
		String owner = MainScreens.accountWith("owner", LIVING_ROOM);
		// One camera whose stored password differs from the one in stubs/cameras.json, one
		// expected offline and one expected unknown; the camera shared by owner joins them as a
		// fourth.
		String email = MainScreens.accountWith("states", new String[] { "JHCAM00000000000002B", "Garden pole", "wrong-pw" },
				new String[] { "JHCAM00000000000003C", "Garage", "88888888" },
				new String[] { "JHCAM0000000000009ZZ", "Attic", "88888888" });
		// The cloud answers in JSON; a reply starting with ret 0 counts as success.
		assertTrue(HttpConnectUtilV2.shareCamera(owner, LIVING_ROOM[0], Host.PASSWORD, email, "en").startsWith("{\"ret\":0"));
		Activity main = Host.login(email, Host.PASSWORD);
		// Polls until all four entries exist and none still shows the connecting status, so each
		// row's final state is what gets read.
		assertTrue(MainScreens.until(() -> {
			for (DeviceInfo dev : FragmentMainActivity.DeviceList) {
				if (dev.Status.equals(main.getString(R.string.home_fragment_camera_connecting))) {
					return false;
				}
			}
			return FragmentMainActivity.DeviceList.size() == 4;
		}, 5000));
		ListView list = (ListView) main.findViewById(R.id.listView);
		String[] names = new String[4];
		String[] states = new String[4];
		for (int i = 0; i < 4; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			names[i] = ((TextView) row.findViewById(R.id.name)).getText().toString();
			states[i] = FragmentMainActivity.DeviceList.get(i).Status;
			// The icon must agree with DeviceList's Online flag row by row; the row's name is the
			// assertion message.
			boolean online = shadowOf(((ImageView) row.findViewById(R.id.state)).getDrawable()).getCreatedFromResId() == R.drawable.live_connect;
			assertEquals(names[i], FragmentMainActivity.DeviceList.get(i).Online, online);
		}
		// Own cameras come in the order given to accountWith, and the shared camera comes last
		// with the share label appended in parentheses.
		assertEquals("Garden pole", names[0]);
		assertEquals(main.getString(R.string.home_fragment_camera_wrong_password), states[0]);
		assertEquals("Garage", names[1]);
		assertEquals(main.getString(R.string.home_fragment_camera_disconnected), states[1]);
		assertEquals("Attic", names[2]);
		assertEquals(main.getString(R.string.home_fragment_camera_unknow_device), states[2]);
		assertEquals("Living room(" + main.getString(R.string.txtPictureViewShare) + ")", names[3]);
		assertEquals(main.getString(R.string.home_fragment_camera_connected), states[3]);
	}
}
