/*
 * Robolectric tests of a camera's media centre. Each test opens the live view through
 * LiveViewTest, then presses the media button to reach TabMainActivity. Tab 0 holds the alarm
 * messages and tab 1 the album. The helpers set the phone's network, switch tabs, pick a calendar
 * day, and read list rows and album groups as strings. Other helpers tap a row or cell and return
 * whatever Host.next reports as started. Host.idle and MainScreens.until let the camera and the
 * screens' delays run between steps.
 */
package com.jh08.oem_11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh08.media.calendar.CalendarCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The media centre of a camera (alarm events, all-day recordings, album), opened from its live view. */
@RunWith(RobolectricTestRunner.class)
public class MediaCentreTest {

	/**
	 * Every test uses the same camera, opened with password "88888888".
	 */
	private static final String UID = LiveViewTest.LIVING_ROOM;

	private final Application app = RuntimeEnvironment.getApplication();

	/** The phone's connection: Wi-Fi, mobile data or none. */
	static void network(int type, boolean connected) {
		// A disconnected network is modelled as no active network at all, not as a disconnected
		// info object.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
						true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The live view's media button: the media centre of its camera, message tab in front. */
	static TabMainActivity mediaCentre(LiveViewActivity live) {
		// The centre always opens on connected Wi-Fi; only the last test changes the network
		// afterwards.
		network(ConnectivityManager.TYPE_WIFI, true);
		live.findViewById(R.id.checkVideo).performClick();
		TabMainActivity tab = (TabMainActivity) Host.next();
		// This gives the message tab time to load today's events and show its toast before the
		// caller looks.
		Host.idle(1500);
		return tab;
	}

	private static void tab(TabMainActivity tab, int index) {
		((FragmentTabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		Host.idle(500);
	}

	/** Picks a day in the calendar of the message tab: months back from this one, then a tap on the day. */
	static void pickDay(TabMainActivity tab, int year, int month, int day) {
		tab.findViewById(R.id.timeTitle).performClick();
		Host.idle(200);
		View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Calendar now = Calendar.getInstance();
		// The number of back presses is (nowYear − year) × 12 + nowMonth + 1 − month, because
		// Calendar.MONTH counts from 0. From a current month of June in the following year (MONTH
		// 5), June needs 12 presses. A later target month gives no presses, and the header check
		// fails.
		for (int i = (now.get(Calendar.YEAR) - year) * 12 + now.get(Calendar.MONTH) + 1 - month; i > 0; i--) {
			calendar.findViewById(R.id.btnPreMonth).performClick();
			Host.idle(50);
		}
		assertEquals(String.format("%d-%02d", year, month),
				((TextView) calendar.findViewById(R.id.tvCurrentMonth)).getText().toString());
		ViewPager pager = (ViewPager) calendar.findViewById(R.id.vp_calendar);
		// The pager keeps neighbouring months as children, so the card showing the wanted year and
		// month is searched for, with the first child as the fallback.
		CalendarCard card = (CalendarCard) pager.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			CalendarCard c = (CalendarCard) pager.getChildAt(i);
			if (c.getShowDate().year == year && c.getShowDate().month == month) {
				card = c;
			}
		}
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(year, month - 1, 1);
		// The cell index is the weekday offset of the 1st from Sunday plus day − 1. If the 1st
		// falls on a Wednesday (offset 3), day 2 is cell 4: column 4, row 0.
		int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
		// The tap lands at the centre of that cell, taking the card as a 7-column, 6-row grid of
		// equal cells.
		float x = card.getWidth() * (cell % 7 + 0.5f) / 7, y = card.getHeight() * (cell / 7 + 0.5f) / 6;
		// A down and an up at the same point make a tap on the card.
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Host.idle(500);
	}

	/** The rows of a list in the message tab as "time description". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView time = (TextView) list.getChildAt(i).findViewById(R.id.tv_monitor_time);
			// Children without a time view are skipped. The trim drops the trailing space of a row
			// with no description, so "08:15:30 " reads "08:15:30".
			if (time != null) {
				rows.add((time.getText() + " "
						+ ((TextView) list.getChildAt(i).findViewById(R.id.tv_monitor_desc)).getText()).trim());
			}
		}
		return rows;
	}

	static ListView alarmList(Activity tab) {
		// The pull-to-refresh wrapper holds the real ListView, whose children are the rows.
		return ((PullToRefreshListView) tab.findViewById(R.id.listView)).getRefreshableView();
	}

	/** Taps the row of the list showing this time; the activity it starts, if any. */
	static Activity tapRow(ListView list, String time) {
		// Only rows that are laid out as children are searched. The adapter position is the first
		// visible position plus the child index.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_monitor_time);
			if (t != null && t.getText().toString().equals(time)) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				Host.idle(100);
				// This is null when the tap started nothing; the network test depends on that.
				return Host.next();
			}
		}
		throw new AssertionError("no row " + time);
	}

	/** The grids of a tab of the album: "date: cells" per group. */
	static List<String> groups(Activity tab, int id) {
		List<String> groups = new ArrayList<String>();
		ViewGroup all = (ViewGroup) tab.findViewById(id);
		for (int i = 0; i < all.getChildCount(); i++) {
			// Each child of the container is one day group with a date label. The count comes from
			// the grid's adapter, so it includes cells not laid out.
			groups.add(((TextView) all.getChildAt(i).findViewById(R.id.tv_media_time)).getText() + ": "
					+ ((GridView) all.getChildAt(i).findViewById(R.id.gv_media)).getAdapter().getCount());
		}
		return groups;
	}

	@Test
	public void snapshotInTheAlbumThenTheDaysAlarmEventsAndOnePlayedBack() {
		LiveViewActivity live = LiveViewTest.liveView(UID, "88888888");
		live.findViewById(R.id.takephoto).performClick();
		Host.idle(600);
		TabMainActivity tab = mediaCentre(live);
		// The camera has no events today, so opening the message tab shows this toast.
		assertEquals(app.getString(R.string.txtmesagenodatatoday), ShadowToast.getTextOfLatestToast());

		tab(tab, 1);
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// The album's scan is polled for up to 10 s. Today's group must hold only the snapshot
		// just taken, under the same yyyy/MM/dd label the code formats.
		assertTrue(MainScreens.until(() -> ("[" + today + ": 1]").equals(groups(tab, R.id.ll_media_photo).toString()), 10000));

		tab(tab, 0);
		pickDay(tab, 2025, 6, 2);
		ListView events = alarmList(tab);
		// The day's events appear newest first; the earlier event has no description, so only its
		// time shows.
		assertEquals("[12:40:05 Sound detected, 08:15:30]", rows(events).toString());
		// the camera sent the thumbnails of its alarm events
		File pics = new File(Environment.getExternalStorageDirectory(), "DCIM/Thumbnail/" + UID + "/alarmpic");
		// The thumbnail file name joins an index and the event's timestamp.
		assertTrue(new File(pics, "0001_20250602081530.jpg").isFile());

		Activity play = tapRow(events, "08:15:30");
		assertEquals(PlaybackActivity.class, play.getClass());
		// Playback is ready once its loading view exists and has gone.
		assertTrue(Host.waitFor(() -> play.findViewById(R.id.loading) != null
				&& play.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
		assertEquals("2025-06-02 08:15:30", ((TextView) play.findViewById(R.id.txtEventTime)).getText().toString());
	}

	/** A cell of a group of the album's tab; the grids are laid out in the album's scroll view. */
	private static void tapCell(Activity tab, int id, int group, int cell) {
		GridView grid = (GridView) ((ViewGroup) tab.findViewById(id)).getChildAt(group).findViewById(R.id.gv_media);
		// The cell serves as both the adapter position and the item id.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		Host.idle(100);
	}

	private static String title(Activity tab) {
		return ((TextView) tab.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void albumGroupsSnapshotsByDayOpensOneAndDeletesTheSelected() throws Exception {
		LiveViewActivity live = LiveViewTest.liveView(UID, "88888888");
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Snapshot/" + UID);
		folder.mkdirs();
		// Empty files are enough: the album groups the pictures by the timestamp in their names,
		// newest day first.
		for (String name : new String[] { "20250601101010", "20250601111111", "20250603090000" }) {
			new File(folder, name + ".jpg").createNewFile();
		}
		TabMainActivity tab = mediaCentre(live);
		tab(tab, 1);
		assertTrue(MainScreens.until(() -> "[2025/06/03: 1, 2025/06/01: 2]".equals(groups(tab, R.id.ll_media_photo).toString()), 10000));

		// a tap shows the picture among those of its day
		tapCell(tab, R.id.ll_media_photo, 1, 1);
		Intent pager = shadowOf(app).getNextStartedActivity();
		assertEquals("[file://" + folder + "/20250601101010.jpg, file://" + folder + "/20250601111111.jpg]",
				pager.getStringArrayListExtra("image_urls").toString());
		assertEquals(1, pager.getIntExtra("image_index", -1));

		// In edit mode a tap selects the cell instead of opening it, and the title counts the
		// selection.
		tab.findViewById(R.id.iv_edit).performClick();
		assertEquals(app.getString(R.string.media_select), title(tab));
		tapCell(tab, R.id.ll_media_photo, 1, 0);
		assertEquals("1 selected", title(tab));
		// Cancel leaves edit mode, restores the title and shows the edit button again.
		tab.findViewById(R.id.tv_cancel).performClick();
		assertEquals(app.getString(R.string.main_tab_title), title(tab));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_edit).getVisibility());

		tab.findViewById(R.id.iv_edit).performClick();
		// Select all covers every group, so all 3 pictures count, and the button turns into
		// select-nothing.
		tab.findViewById(R.id.tv_all_select).performClick();
		assertEquals("3 selected", title(tab));
		assertEquals(app.getString(R.string.media_select_nothing),
				((TextView) tab.findViewById(R.id.tv_all_select)).getText().toString());
		// Delete removes the files from disk and every group from the tab.
		tab.findViewById(R.id.iv_gc).performClick();
		assertEquals(0, folder.list().length);
		assertEquals("[]", groups(tab, R.id.ll_media_photo).toString());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_tab_fragment).getVisibility());
	}

	@Test
	public void timedRecordingsOfTheCameraPlayFromTheAlbum() {
		// with a snapshot in the album, which is not a recording
		LiveViewActivity live = LiveViewTest.liveView(UID, "88888888");
		live.findViewById(R.id.takephoto).performClick();
		TabMainActivity tab = mediaCentre(live);
		tab(tab, 1);
		tab.findViewById(R.id.rl_video).performClick();
		// The video tab needs about 5 s to get the camera's recording list; the snapshot must not
		// show up among the videos.
		Host.idle(5500);
		List<String> groups = groups(tab, R.id.ll_media_video);
		assertTrue(groups.toString(), groups.contains("2025/06/03: 1"));
		// Other groups depend on the camera's data, so only their "yyyy/MM/dd: n" form is checked.
		for (String group : groups) {
			assertTrue(group, group.matches("\\d{4}/\\d\\d/\\d\\d: \\d+"));
		}
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"DCIM/Thumbnail/" + UID + "/timelyvideo/0004_20250603211000.jpg").isFile());
		tapCell(tab, R.id.ll_media_video, groups.indexOf("2025/06/03: 1"), 0);
		Activity play = Host.next();
		assertEquals(PlaybackActivity.class, play.getClass());
		// A timed recording opens playback with event type 21; an all-day recording uses 22.
		assertEquals(21, play.getIntent().getIntExtra("event_type", 0));
		assertTrue(Host.waitFor(() -> play.findViewById(R.id.txtEventTime) != null, 3000));
		assertEquals("2025-06-03 21:10:00", ((TextView) play.findViewById(R.id.txtEventTime)).getText().toString());
	}

	@Test
	public void pullToRefreshKeepsThePickedDayAndAllDayRecordingsPlay() {
		TabMainActivity tab = mediaCentre(LiveViewTest.liveView(UID, "88888888"));
		pickDay(tab, 2025, 6, 2);
		PullToRefreshListView pull = (PullToRefreshListView) tab.findViewById(R.id.listView);
		// the finger pulls the list down from its top and lets go
		long t = 0;
		// The finger goes down near the top, moves in 20 px steps every 20 ms from y 30 to 590,
		// and lifts at 600. That is far enough to trigger the refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
		for (int y = 30; y <= 600; y += 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, t += 20, MotionEvent.ACTION_MOVE, 20, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(0, t + 20, MotionEvent.ACTION_UP, 20, 600, 0));
		assertTrue(pull.isRefreshing());
		assertTrue(Host.waitFor(() -> !pull.isRefreshing(), 3000));
		// After the refresh the list still shows the picked day's events, not today's.
		assertEquals("[12:40:05 Sound detected, 08:15:30]", rows(alarmList(tab)).toString());

		// the all-day recordings of the camera: none today, two on the 4th of June
		tab.findViewById(R.id.alarmTitle).performClick();
		PopupWindow modes = shadowOf(app).getLatestPopupWindow();
		// The mode popup's all-day option switches the tab to all-day recordings, starting with
		// today, which has none.
		modes.getContentView().findViewById(R.id.ll_alldate_video).performClick();
		assertTrue(Host.waitFor(() -> app.getString(R.string.txtmesagenodatatoday).equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals(app.getString(R.string.btn_allvideo_txt), ((TextView) tab.findViewById(R.id.btn_callpolice)).getText().toString());
		pickDay(tab, 2025, 6, 4);
		ListView allDay = (ListView) tab.findViewById(R.id.listView_allday);
		// The day's all-day recordings appear newest first.
		assertEquals("[06:00:00 All-day video, 00:00:00 All-day video]", rows(allDay).toString());
		Activity play = tapRow(allDay, "06:00:00");
		assertEquals(22, play.getIntent().getIntExtra("event_type", 0));
		assertTrue(Host.waitFor(() -> play.findViewById(R.id.txtEventTime) != null, 3000));
		assertEquals("2025-06-04 06:00:00", ((TextView) play.findViewById(R.id.txtEventTime)).getText().toString());
	}

	@Test
	public void anEventPlaysOnlyOverTheNetworkTheUserAllows() {
		TabMainActivity tab = mediaCentre(LiveViewTest.liveView(UID, "88888888"));
		pickDay(tab, 2025, 6, 3);
		ListView events = alarmList(tab);
		assertEquals("[19:02:44]", rows(events).toString());

		network(ConnectivityManager.TYPE_WIFI, false);
		// With no network the tap starts nothing and shows the no-network toast.
		assertEquals(null, tapRow(events, "19:02:44"));
		assertEquals(app.getString(R.string.txtNoNetWork), ShadowToast.getTextOfLatestToast());

		network(ConnectivityManager.TYPE_WIFI, true);
		FragmentMainActivity.NetWorkState = 3; // never
		assertEquals(null, tapRow(events, "19:02:44"));
		assertEquals(app.getString(R.string.txtNetWorkNever), ShadowToast.getTextOfLatestToast());

		network(ConnectivityManager.TYPE_MOBILE, true);
		FragmentMainActivity.NetWorkState = 1; // Wi-Fi only
		// The toasts are cleared so a count of 0 shows that Wi-Fi-only refuses mobile data without
		// a toast.
		ShadowToast.reset();
		assertEquals(null, tapRow(events, "19:02:44"));
		assertEquals(0, ShadowToast.shownToastCount());

		FragmentMainActivity.NetWorkState = 2; // always
		// With "always" the same tap now starts playback over mobile data.
		assertEquals(PlaybackActivity.class, tapRow(events, "19:02:44").getClass());
	}
}
