/*
 * Robolectric tests for the event viewers. Each viewer is started directly with the extras it
 * reads for the first camera of the main list, and its grid is read back as the times its cells
 * show. viewer builds the intent and waits for the grid; cells collects the cell times and skips
 * headers. The tests cover the alarm list, an alarm list sent in two packets, the all-day
 * recordings, and the picture viewer mixing a local snapshot with a timed recording.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.bean.MyCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticky-header event viewers: nothing in the app starts them; the host starts them with the
 * extras they read, for a camera of the main list.
 */
@RunWith(RobolectricTestRunner.class)
public class EventViewersTest {

	private static Activity viewer(Class<? extends Activity> type, String imagesPath) {
		// Sets up the main screen with one camera, so CameraList.get(0) is that camera.
		LiveViewTest.mainScreen(LiveViewTest.LIVING_ROOM, "88888888", "1");
		MyCamera camera = FragmentMainActivity.CameraList.get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("dev_uid", camera.getUID());
		intent.putExtra("dev_uuid", camera.getUUID());
		intent.putExtra("view_acc", "admin");
		intent.putExtra("view_pwd", "88888888");
		intent.putExtra("camera_channel", 0);
		intent.putExtra("currentOffset", "+08:00");
		if (imagesPath != null) {
			intent.putExtra("images_path", imagesPath);
		}
		Activity viewer = Host.start(intent);
		View grid = viewer.findViewById(R.id.sgv);
		// The grid fills in only after the camera answers, so the test waits until it is shown
		// with children. The extra 100 ms idle lets the rows lay out.
		assertTrue(Host.waitFor(() -> grid.isShown() && ((GridView) grid).getChildCount() > 0, 5000));
		Host.idle(100);
		return viewer;
	}

	/** The cells of the grid: the time each shows (the sticky headers are not cells). */
	private static List<String> cells(Activity viewer) {
		GridView grid = (GridView) viewer.findViewById(R.id.sgv);
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView time = (TextView) grid.getChildAt(i).findViewById(R.id.detailTime);
			// Header rows and filler cells have no detailTime view and are skipped.
			if (time != null) {
				cells.add(time.getText().toString());
			}
		}
		return cells;
	}

	@Test
	public void alarmVideoViewerShowsTheAlarmEventsNewestFirst() {
		Activity viewer = viewer(AlarmVideoViewerActivityPro.class, null);
		assertEquals("[19:02:44, 12:40:05, 08:15:30]", cells(viewer).toString());
	}

	@Test
	public void alarmVideoViewerTakesEveryPacketOfTheList() throws Exception {
		// the camera sends a list in packets of 100 events, oldest first: the 101st is the newest
		StringBuilder events = new StringBuilder();
		// i from 0 to 100 gives 101 events at minute i of the day. Event i = 100 gives 01:40:00,
		// the newest, and it comes only in the second packet, so the first cell reaching it shows
		// both packets were taken.
		for (int i = 0; i <= 100; i++) {
			events.append(i == 0 ? "" : ",").append(String.format("{\"time\":\"2025-06-02 %02d:%02d:00\",\"type\":1}", i / 60, i % 60));
		}
		LiveViewTest.withCameras("{\"uid\":\"" + LiveViewTest.LIVING_ROOM + "\",\"timeZoneOffset\":480,\"events\":[" + events + "]}", () -> {
			Activity viewer = viewer(AlarmVideoViewerActivityPro.class, null);
			assertTrue(Host.waitFor(() -> cells(viewer).get(0).equals("01:40:00"), 3000));
		});
	}

	@Test
	public void fullTimeVideoViewerShowsTheAllDayRecordings() {
		Activity viewer = viewer(FullTimeVideoViewerActivityPro.class, null);
		assertEquals("[06:00:00, 00:00:00]", cells(viewer).toString());
	}

	@Test
	public void pictureViewerShowsSnapshotsAndTimedRecordingsAndOpensAPicture() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Snapshot/" + LiveViewTest.LIVING_ROOM);
		folder.mkdirs();
		// The file name and its last-modified time are set to the same stamp, parsed with the
		// name's own pattern.
		File snapshot = new File(folder, "20250601101010.jpg");
		snapshot.createNewFile();
		snapshot.setLastModified(new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse("20250601101010").getTime());
		Activity viewer = viewer(PictureViewerActivityPro.class, folder.getPath());
		List<String> cells = cells(viewer);
		// the camera's timed recording of the 3rd, then the snapshot of the 1st (a picture shows no time)
		assertEquals("[21:10:00, ]", cells.subList(cells.size() - 2, cells.size()).toString());
		GridView grid = (GridView) viewer.findViewById(R.id.sgv);
		// Walks back from the last child to the last real cell, the snapshot. The click position
		// adds the first visible position because child indexes count from the top of what is
		// shown.
		int last = grid.getChildCount() - 1;
		while (grid.getChildAt(last).findViewById(R.id.detailTime) == null) {
			last--; // the grid fills a header's row with empty cells
		}
		grid.performItemClick(grid.getChildAt(last), grid.getFirstVisiblePosition() + last, 0);
		Activity photo = Host.next();
		assertEquals(PhotoViewerActivity.class, photo.getClass());
		// The photo screen names the file it opened and loads its image.
		assertEquals(snapshot.getName(), ((TextView) photo.findViewById(R.id.txt)).getText().toString());
		assertTrue(((ImageView) photo.findViewById(R.id.image)).getDrawable() != null);
	}
}
