/*
 * Drives PlaybackActivity with the extras the media screens pass. eventTime() packs a time into 8
 * bytes, playback() starts the activity with a camera UUID, an event type and that time, and
 * redraws() samples whether the monitor view is still invalidated. Each test first brings up the
 * main screen through LiveViewTest.mainScreen, so FragmentMainActivity.CameraList holds the
 * connected camera. The tests then check pause, resume, stop, replay and back, and the failure tip
 * for a record the camera refuses and for an unknown UUID.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.jh08.bean.MyCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

/** PlaybackActivity started with the extras the media screens give it, through the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/** The 8-byte STimeDay of a camera-local time, as the camera lists its events. */
	static byte[] eventTime(int year, int month, int day, int hour, int minute, int second) {
		// The UTC calendar is used only to work out the weekday; clear() drops the current time's
		// fields, and month - 1 converts the 1-based month to Calendar's 0-based one.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		// Byte order is year low, year high, month, day, weekday counted from Sunday as 0
		// (Calendar's SUNDAY is 1), hour, minute, second; a year of 0x07D0 gives 0xD0 then 0x07.
		return new byte[] { (byte) year, (byte) (year >> 8), (byte) month, (byte) day,
				(byte) (c.get(Calendar.DAY_OF_WEEK) - 1), (byte) hour, (byte) minute, (byte) second };
	}

	static Activity playback(String uuid, int type, byte[] time) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class);
		// Every call uses channel 0, event "e1" and the same view account and password; only the
		// UUID, event type and time bytes vary.
		intent.putExtra("dev_uuid", uuid);
		intent.putExtra("camera_channel", 0);
		intent.putExtra("event_type", type);
		intent.putExtra("event_uuid", "e1");
		intent.putExtra("view_acc", "admin");
		intent.putExtra("view_pwd", "88888888");
		intent.putExtra("event_time2", time);
		return Host.start(intent);
	}

	/** Whether frames still reach the monitor (after those already on their way). */
	private static boolean redraws(View monitor) {
		// A wait on a condition that never holds just lets the program run for the given time. The
		// first 200 ms let frames already on their way land before the flag is cleared, and any
		// invalidation in the next 400 ms means frames still arrive.
		Host.waitFor(() -> false, 200);
		shadowOf(monitor).clearWasInvalidated();
		Host.waitFor(() -> false, 400);
		return shadowOf(monitor).wasInvalidated();
	}

	@Test
	public void pauseGoOnStopAndPlayAgain() {
		LiveViewTest.mainScreen(LiveViewTest.LIVING_ROOM, "88888888", "1");
		MyCamera camera = FragmentMainActivity.CameraList.get(0);
		// This type and time are expected to play, while the second test's type 1 at another time
		// is expected to be refused for the same camera.
		Activity play = playback(camera.getUUID(), 18, eventTime(2025, 6, 2, 12, 40, 5));
		// The loading view may not exist before the layout is built, hence the null check before
		// reading its visibility.
		assertTrue(Host.waitFor(() -> play.findViewById(R.id.loading) != null
				&& play.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
		View monitor = play.findViewById(R.id.playback_monitor);
		ImageView button = (ImageView) play.findViewById(R.id.imgPlay);
		assertTrue(redraws(monitor));

		button.performClick();
		// The play button's drawable shows the state: ic_media_play while paused, ic_media_pause
		// while playing. The wait's result is not asserted; redraws() does the checking.
		Host.waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_media_play, 2000);
		assertFalse(redraws(monitor));
		button.performClick();
		Host.waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_media_pause, 2000);
		assertTrue(redraws(monitor));

		play.findViewById(R.id.stop).performClick();
		// Once stopped, the stop view is disabled, so a second stop cannot be sent.
		assertFalse(play.findViewById(R.id.stop).isEnabled());
		assertFalse(redraws(monitor));
		button.performClick(); // the playback screen is laid out afresh
		// The playback screen is laid out afresh after a stop, so the monitor is looked up again
		// instead of reusing the old reference.
		assertTrue(Host.waitFor(() -> redraws(play.findViewById(R.id.playback_monitor)), 3000));

		play.findViewById(R.id.goBack).performClick();
		assertTrue(play.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
	}

	@Test
	public void aRecordTheCameraHasNotOrAnUnknownCameraLeavesWithATip() {
		LiveViewTest.mainScreen(LiveViewTest.LIVING_ROOM, "88888888", "1");
		String failed = RuntimeEnvironment.getApplication().getString(R.string.tips_play_record_failed);
		Activity play = playback(FragmentMainActivity.CameraList.get(0).getUUID(), 1, eventTime(2025, 6, 2, 9, 0, 0));
		// For a known camera the refusal arrives only after the camera answers, so the test waits
		// for finishing.
		assertTrue(Host.waitFor(play::isFinishing, 3000));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());

		// Cleared so the next toast assertion cannot pass on the toast left by the first case.
		ShadowToast.reset();
		play = playback("no-such-camera", 1, eventTime(2025, 6, 2, 12, 40, 5));
		// An unknown UUID is refused while the activity starts, so it is already finishing with no
		// wait.
		assertTrue(play.isFinishing());
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
	}
}
