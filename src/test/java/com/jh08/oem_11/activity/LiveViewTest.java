/*
 * Tests LiveViewActivity opened from a main screen whose account preferences are written directly,
 * without going through the login. phoneWithStorage resets state and mounts storage, mainScreenOf
 * writes uidArray and starts FragmentMainActivity, mainScreen waits for the camera to be online,
 * and openLiveView taps the first row and waits for the loading view to hide. Tests that need
 * other cameras point the camera.standin.data system property at a temporary JSON file through
 * withCameras. The tests cover listening, talking, snapshots, PTZ, recording, the info panel,
 * setting the clock, the timeline wheel and leaving a silent camera.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.bean.MyCamera;
import com.jh08.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** Live view of a camera of the main list, through the camera stand-in (stubs/cameras.json). */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

	static final String LIVING_ROOM = "JHCAM00000000000001A"; // platform 107, SD card
	static final String GARDEN = "JHCAM00000000000002B"; // platform 108, no SD card, clock never set

	private final Application app = RuntimeEnvironment.getApplication();

	/** A phone with mounted storage holding DCIM, and no camera of an earlier test left in the lists. */
	static void phoneWithStorage() {
		MainScreens.freshProcess();
		FragmentMainActivity.NetWorkState = 1;
		// Drains every activity recorded as started by an earlier test, so that Host.next later
		// follows only this test's.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// Snapshots and last frames are written under DCIM, and the tests check paths below it, so
		// DCIM is created up front.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
	}

	/**
	 * The main screen of an account whose login stored this camera ("uidArray", as LoginActivity
	 * keeps it), once the camera is online and has reported its platform.
	 */
	static FragmentMainActivity mainScreen(String uid, String pwd, String isShare) {
		FragmentMainActivity main = mainScreenOf(uid, pwd, isShare);
		// Same readiness wait as in HomeScreenTest: the camera is online and its platform is no
		// longer -1.
		assertTrue(Host.waitFor(() -> FragmentMainActivity.DeviceList.get(0).Online
				&& FragmentMainActivity.CameraList.get(0).getPlatformId() != -1, 5000));
		// 100 ms more of the main looper lets the list redraw with the camera's state before a row
		// is tapped.
		Host.idle(100);
		return main;
	}

	static FragmentMainActivity mainScreenOf(String uid, String pwd) {
		// The short form passes isShare "1"; the share test shows that with "0" the share and
		// settings controls are hidden.
		return mainScreenOf(uid, pwd, "1");
	}

	/** The main screen as it opens, before its camera answers. */
	static FragmentMainActivity mainScreenOf(String uid, String pwd, String isShare) {
		phoneWithStorage();
		Application app = RuntimeEnvironment.getApplication();
		// One entry with deviceName Cam, which is why the live view's cameraName later reads
		// "Cam". commit writes synchronously, before the activity reads the preferences.
		app.getSharedPreferences("account", 0).edit().putBoolean("isLogin", true).putString("email", "live@mail.test")
				.putString("uidArray", "[{\"deviceName\":\"Cam\",\"isShare\":\"" + isShare + "\",\"uid\":\"" + uid
						+ "\",\"devicePass\":\"" + pwd + "\",\"deviceType\":0}]")
				.commit();
		return (FragmentMainActivity) Host.start(new Intent(app, FragmentMainActivity.class));
	}

	/** Taps the first camera of the list and waits for the first frame of its live view. */
	static LiveViewActivity openLiveView(FragmentMainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.listView);
		// getChildAt(0) needs the list to have laid out its first row, which the idle in
		// mainScreen gives.
		list.performItemClick(list.getChildAt(0), 0, 0);
		LiveViewActivity live = (LiveViewActivity) Host.next();
		View loading = live.findViewById(R.id.loading_main);
		// loading_main hides once the first frame is shown; the wait is bounded at 5 s.
		assertTrue(Host.waitFor(() -> loading.getVisibility() == View.GONE, 5000));
		return live;
	}

	static LiveViewActivity liveView(String uid, String pwd) {
		return openLiveView(mainScreen(uid, pwd, "1"));
	}

	private static int drawable(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void watchListenTalkTakeASnapshotAndBringTheLastFrameBack() {
		FragmentMainActivity main = mainScreen(LIVING_ROOM, "88888888", "1");
		LiveViewActivity live = openLiveView(main);
		// frames of the camera keep the monitor redrawing
		View monitor = live.findViewById(R.id.monitor);
		// Clearing first means only an invalidation after this point, from a new frame, ends the
		// wait.
		shadowOf(monitor).clearWasInvalidated();
		assertTrue(Host.waitFor(() -> shadowOf(monitor).wasInvalidated(), 2000));
		assertEquals("Cam", ((TextView) live.findViewById(R.id.cameraName)).getText().toString());

		// listening is on when the view opens; the speaker button turns it off and on
		ImageView listen = (ImageView) live.findViewById(R.id.talking);
		assertEquals(R.drawable.live_listen, drawable(listen));
		listen.performClick();
		assertEquals(R.drawable.live_listen_close, drawable(listen));

		// talk: a dialog counts the time until its stop button
		live.findViewById(R.id.listenning).performClick();
		// getLatestDialog returns the dialog shown most recently, here the talk dialog.
		Dialog talk = ShadowDialog.getLatestDialog();
		assertTrue(talk.isShowing());
		talk.findViewById(R.id.stop).performClick();
		assertFalse(talk.isShowing());

		live.findViewById(R.id.takephoto).performClick();
		Host.idle(100);
		assertEquals(app.getString(R.string.tips_snapshot_ok), ShadowToast.getTextOfLatestToast());
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Snapshot/" + LIVING_ROOM);
		String[] snaps = folder.list();
		assertEquals(1, snaps.length);
		// The name is the current year followed by ten more digits, so fourteen digits come before
		// .jpg.
		assertTrue(snaps[0].matches(Calendar.getInstance().get(Calendar.YEAR) + "\\d{10}\\.jpg"));

		// leaving hands the last frame to the list
		live.findViewById(R.id.toBack).performClick();
		assertTrue(live.isFinishing());
		// The live view's result code and intent are handed to main by hand, since Robolectric
		// doesn't deliver them when the activity finishes.
		shadowOf(main).receiveResult(new Intent(main, LiveViewActivity.class), shadowOf(live).getResultCode(),
				shadowOf(live).getResultIntent());
		Host.idle(100);
		ImageView row = (ImageView) ((ListView) main.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.bmp);
		File last = new File(Environment.getExternalStorageDirectory(), "DCIM/LastFrame/" + LIVING_ROOM + ".jpg");
		assertTrue(last.isFile());
		// getCreatedFromPath shows that the row's bitmap was decoded from the LastFrame file
		// itself.
		assertEquals(last.getPath(), shadowOf(((BitmapDrawable) row.getDrawable()).getBitmap()).getCreatedFromPath());
	}

	/** Left edge of the black post of the camera's scene in a frame, -1 if there is none. */
	private static int post(Bitmap frame) {
		for (int x = 0; x < frame.getWidth(); x++) {
			if (frame.getPixel(x, frame.getHeight() / 2) == 0xff000000) {
				return x;
			}
		}
		return -1;
	}

	private static int postAfter(MyCamera camera, int before) {
		// If the post never moves within 2 s, the old value comes back and the caller's equality
		// check fails.
		Host.waitFor(() -> post(camera.Snapshot(0)) != before, 2000);
		return post(camera.Snapshot(0));
	}

	@Test
	public void ptzTurnsTheCameraOnlyOnThePlatformThatHasIt() {
		LiveViewActivity live = liveView(LIVING_ROOM, "88888888");
		MyCamera camera = FragmentMainActivity.CameraList.get(0);
		View left = live.findViewById(R.id.left), right = live.findViewById(R.id.right);
		assertEquals(View.VISIBLE, right.getVisibility());
		int at = post(camera.Snapshot(0));
		right.performClick();
		// One right press shifts the scene 16 pixels left: a post at 100 moves to 84. at then
		// keeps the new position for the next checks.
		assertEquals(at - 16, at = postAfter(camera, at));
		right.performClick(); // within a second of the last move: ignored
		// The condition never holds, so this just waits 1.1 s of real time, enough for the next
		// press to fall outside the one-second window.
		Host.waitFor(() -> false, 1100);
		left.performClick();
		// The ignored second press left the post where it was, so the left press moves it 16
		// pixels back.
		assertEquals(at + 16, postAfter(camera, at));
		Host.idle(15000); // the buttons hide after 15 s
		assertEquals(View.GONE, right.getVisibility());

		live = liveView(GARDEN, "12345678");
		// GARDEN is on platform 108 and shows no PTZ buttons.
		assertEquals(View.GONE, live.findViewById(R.id.right).getVisibility());
	}

	@Test
	public void recordingOnTheCameraCardAnswersEachReplyAndSnapshotsNeedPhoneStorage() throws Exception {
		LiveViewActivity live = liveView(LIVING_ROOM, "88888888");
		live.findViewById(R.id.record).performClick();
		assertTrue(Host.waitFor(() -> app.getString(R.string.tips_start_capture).equals(ShadowToast.getTextOfLatestToast()), 2000));
		// The second tap, 600 ms later, must answer with the already-recording tip instead of
		// starting again.
		Host.waitFor(() -> false, 600);
		live.findViewById(R.id.record).performClick();
		assertTrue(Host.waitFor(() -> app.getString(R.string.tips_capture_recording).equals(ShadowToast.getTextOfLatestToast()), 2000));

		// With storage removed, the snapshot is refused with the no-sdcard tip and no Snapshot
		// folder exists, so list() returns null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		live.findViewById(R.id.takephoto).performClick();
		assertEquals(app.getString(R.string.tips_no_sdcard), ShadowToast.getTextOfLatestToast());
		assertEquals(null, new File(Environment.getExternalStorageDirectory(), "DCIM/Snapshot/" + LIVING_ROOM).list());

		live = liveView(GARDEN, "12345678");
		live.findViewById(R.id.record).performClick();
		// GARDEN has no SD card, so recording on it also ends in the no-sdcard tip.
		assertTrue(Host.waitFor(() -> app.getString(R.string.tips_no_sdcard).equals(ShadowToast.getTextOfLatestToast()), 2000));

		// A camera whose data sets sdSlot false gets the not-supported tip instead.
		withCameras("{\"uid\":\"JHCAM0000000000SLT5Z\",\"password\":\"88888888\",\"sdSlot\":false}", () -> {
			liveView("JHCAM0000000000SLT5Z", "88888888").findViewById(R.id.record).performClick();
			assertTrue(Host.waitFor(() -> app.getString(R.string.txtNotSupportTFCard).equals(ShadowToast.getTextOfLatestToast()), 2000));
		});
	}

	@Test
	public void tenTapsOnTheTimeBarShowTheConnectionInfo() {
		LiveViewActivity live = liveView(GARDEN, "12345678");
		View panel = live.findViewById(R.id.pnlCameraInfo);
		// Nine taps leave the panel hidden; the tenth one shows it.
		for (int i = 0; i < 9; i++) {
			live.findViewById(R.id.live_title2).performClick();
		}
		assertEquals(View.GONE, panel.getVisibility());
		live.findViewById(R.id.live_title2).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		TextView resolution = (TextView) live.findViewById(R.id.txtResolution);
		// The resolution is filled in only when frame info arrives, hence the wait; the frame rate
		// is read directly afterwards.
		assertTrue(Host.waitFor(() -> "320x180".equals(resolution.getText().toString()), 3000));
		assertEquals("10", ((TextView) live.findViewById(R.id.txtFrameRate)).getText().toString());
		// the battery camera on mobile data tells both
		assertEquals("Online / LAN / Viewers: 1 / Battery:76% / Network:2G\\3G\\4G",
				((TextView) live.findViewById(R.id.txtConnMode)).getText().toString());
	}

	@Test
	public void aCameraWhoseClockWasNeverSetGetsThePhoneTimeInItsZone() throws Exception {
		// a camera of its own, so that no other test has set its clock yet
		withCameras("{\"uid\":\"JHCAM0000000000CLK9Z\",\"password\":\"88888888\",\"platform\":108,"
				+ "\"clockSet\":false,\"timeZoneIndex\":202}", () -> {
			// the add flow stored the camera's zone: row 202 of timeZone.csv
			SharedPreferencesUtil.saveData(app, "JHCAM0000000000CLK9Z", "mPostition", 202);
			LiveViewActivity live = liveView("JHCAM0000000000CLK9Z", "88888888");
			assertEquals("Africa/Timbuktu", ((TextView) live.findViewById(R.id.timeZoneName)).getText().toString());
			MyCamera camera = FragmentMainActivity.CameraList.get(0);
			// A one-element array lets the anonymous listener write the value the lambda below
			// reads.
			int[] year = new int[1];
			camera.registerIOTCListener(new com.tutk.IOTC.IRegisterIOTCListener() {
				public void receiveIOCtrlData(com.tutk.IOTC.Camera c, int ch, int type, byte[] data) {
					// Only replies of type 2136 are read; their first four bytes, taken
					// little-endian, are compared with the current year.
					if (type == 2136) {
						year[0] = com.tutk.IOTC.Packet.byteArrayToInt_Little(data, 0);
					}
				}

				public void receiveFrameData(com.tutk.IOTC.Camera c, int ch, Bitmap b) {
				}

				public void receiveFrameInfo(com.tutk.IOTC.Camera c, int ch, long r, int f, int o, int n, int i) {
				}

				public void receiveSessionInfo(com.tutk.IOTC.Camera c, int state) {
				}

				public void receiveChannelInfo(com.tutk.IOTC.Camera c, int ch, int state) {
				}
			});
			// Sends type 2135 with four zero bytes; the 2136 reply must carry the phone's current
			// year, which shows the live view has set the camera's clock.
			camera.sendIOCtrl(0, 2135, new byte[4]);
			assertTrue(Host.waitFor(() -> year[0] == Calendar.getInstance().get(Calendar.YEAR), 3000));
		});
	}

	@Test
	public void shareAndSettingsOpenTheirScreensForTheOwnerOnly() {
		LiveViewActivity live = liveView(LIVING_ROOM, "88888888");
		live.findViewById(R.id.cameraShare).performClick();
		// Share is started plainly and settings for a result, so they are read from different
		// queues.
		Intent share = shadowOf(live).getNextStartedActivity();
		assertEquals(CameraShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(LIVING_ROOM, share.getStringExtra("dev_uid"));
		live.findViewById(R.id.setting).performClick();
		Intent settings = shadowOf(live).getNextStartedActivityForResult().intent;
		assertEquals(CameraMainSettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("Cam", settings.getStringExtra("dev_nickname"));
		assertEquals("88888888", settings.getStringExtra("view_pwd"));

		live = openLiveView(mainScreen(LIVING_ROOM, "88888888", "0"));
		// With isShare "0", share, settings and two more controls are all hidden.
		for (int id : new int[] { R.id.cameraShare, R.id.setting, R.id.checkVideo, R.id.live_bottom2 }) {
			assertEquals(View.GONE, live.findViewById(id).getVisibility());
		}
	}

	/** Runs a test on cameras of a data file of its own (the stand-in keeps each file's cameras for the run). */
	static void withCameras(String cameras, Runnable test) throws Exception {
		File data = File.createTempFile("cameras", ".json");
		java.nio.file.Files.write(data.toPath(), ("{\"cameras\":[" + cameras + "]}").getBytes("UTF-8"));
		String before = System.setProperty("camera.standin.data", data.getPath());
		try {
			test.run();
		} finally {
			if (before == null) {
				System.clearProperty("camera.standin.data");
			} else {
				System.setProperty("camera.standin.data", before);
			}
		}
	}

	/** A slow drag of the wheel by dx pixels (to the right goes back in time), let go, and the seek's second. */
	private static void drag(View wheel, int dx) {
		// Every event shares the down time t and the looper advances 100 ms between moves, so the
		// gesture reads as a slow drag rather than a fling.
		long t = android.os.SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 160, 20, 0));
		for (int i = 1; i <= 10; i++) {
			Host.idle(100);
			// Integer arithmetic: with dx 350 the tenth move lands on 510, the same x as the
			// release.
			wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, android.view.MotionEvent.ACTION_MOVE,
					160 + i * dx / 10, 20, 0));
		}
		Host.idle(100);
		wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1200, android.view.MotionEvent.ACTION_UP, 160 + dx, 20, 0));
		// 1100 ms of looper time pass after the release before the caller checks the picture.
		Host.idle(1100);
	}

	@Test
	public void theTimelineShowsTheRecordingsAndADragPlaysTheNextOne() throws Exception {
		// a camera on UTC that recorded a motion event yesterday at noon
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd 12:00:00");
		f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		// Yesterday's date at noon UTC, the time the event in the camera data is recorded at.
		String recorded = f.format(new java.util.Date(System.currentTimeMillis() - 24 * 3600000L));
		withCameras("{\"uid\":\"JHCAM0000000000TML7Z\",\"password\":\"88888888\",\"color\":\"#3a6ea5\","
				+ "\"events\":[{\"time\":\"" + recorded + "\",\"type\":1}]}", () -> {
			LiveViewActivity live = liveView("JHCAM0000000000TML7Z", "88888888");
			MyCamera camera = FragmentMainActivity.CameraList.get(0);
			com.jh08.view.TuneWheel wheel = (com.jh08.view.TuneWheel) live.findViewById(R.id.tuneWheel);
			Calendar now = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
			// the wheel spans three days and stands at now, on the third
			assertTrue(Host.waitFor(() -> wheel.getValue() > 48, 3000));
			assertEquals(48 + now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f, wheel.getValue(), 0.05);
			Host.idle(1500);
			// Pixel (2, 90) carries the camera's color; in live view it is the configured #3a6ea5,
			// fully opaque.
			assertEquals(0xff3a6ea5, camera.Snapshot(0).getPixel(2, 90));

			// dragged back to yesterday 11:30 (100 px an hour) and let go: the camera plays the next
			// recording from there
			drag(wheel, Math.round((wheel.getValue() - 35.5f) * 100));
			// The pixel turns to a value different from live, which tells a playing recording
			// apart from the live picture.
			assertTrue(Host.waitFor(() -> camera.Snapshot(0).getPixel(2, 90) == 0xff3a6e25, 2000));
			// dragged to the end of the wheel, past now: the live picture again
			drag(wheel, -4000);
			assertEquals(72, wheel.getValue(), 0.01);
			assertTrue(Host.waitFor(() -> camera.Snapshot(0).getPixel(2, 90) == 0xff3a6ea5, 2000));
		});
	}

	@Test
	public void aCameraThatSendsNoPictureIsLeftAfterFortySeconds() {
		// This camera never connects, so no frame arrives and the snapshot button stays disabled.
		FragmentMainActivity main = mainScreenOf("JHCAM00000000000003C", "88888888"); // offline
		ListView list = (ListView) main.findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		LiveViewActivity live = (LiveViewActivity) Host.next();
		assertFalse(live.findViewById(R.id.takephoto).isEnabled());
		// 30 s is not enough to give up; after 11 s more, 41 s in all, the activity has finished
		// with the connect-failure toast.
		Host.idle(30000);
		assertFalse(live.isFinishing());
		Host.idle(11000);
		assertTrue(live.isFinishing());
		assertEquals(app.getString(R.string.tips_camera_connect_failure), ShadowToast.getTextOfLatestToast());
	}
}
