/*
 * Loads the event recordings stored on a camera and shows them in a grid with sticky headers that
 * can be grouped by day, month or year. onCreate finds the camera in
 * FragmentMainActivity.CameraList by UID and UUID and registers this activity as its listener. It
 * then sends an event-list request and starts a 15-second timeout. Camera callbacks pass each
 * reply to handler1 as a Message. The handler parses each reply into EventInfo records in the
 * static list, getAllData turns them into MediasData in list_alarm, and initData(int) regroups
 * list_alarm into the lists the adapter reads. Tapping a day-level item opens PlaybackActivity
 * after a network check, and a long press can send a delete command whose reply removes the entry
 * and regroups the grid.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.adapter.GridViewAdapterTest;
import com.jh08.bean.MediasData;
import com.jh08.bean.MyCamera;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.DateUtils;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView.OnHeaderClickListener;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Implements IRegisterIOTCListener so the camera's callbacks reach this screen; each callback only
 * wraps its arguments into a Message for handler1, and the view work happens in the handler.
 */
public class FullTimeVideoViewerActivityPro extends Activity implements
		IRegisterIOTCListener {

	private Context context;

	private StickyGridHeadersGridView gv;

	/**
	 * Read from the launching intent's extras; devUID and devUUID both have to match for a camera
	 * to be chosen, and view_acc, view_pwd and the channel are passed on to playback.
	 */
	private String devUID, devUUID, view_acc, view_pwd;

	private int mCameraChannel;
	/**
	 * The long-press handler opens the delete dialog only while this stays false.
	 */
	private boolean isBatchDelete = false;// is batch delete
	/**
	 * Static and synchronized, so it is shared by every instance of this activity; it holds the
	 * records parsed from the latest reply packet and is cleared on each packet, on timeout and on
	 * retry.
	 */
	public static List<EventInfo> list = Collections
			.synchronizedList(new ArrayList<EventInfo>());
	private LinearLayout main;

	private Button txtReacquire;
	private LinearLayout loading;
	private TextView txtNoContent;
	private LinearLayout bottom;
	private LinearLayout noContentTips;
	private LinearLayout allLin;
	private AnimationDrawable animationDrawable;

	private ProgressDialog customProgressDialog;
	private ProgressDialog deleteDialog;

	private ArrayList<MediasData> list_days;
	/**
	 * Grows across reply packets, because getAllData appends to it without clearing; this is the
	 * source list that each regroup in initData(int) reads.
	 */
	private ArrayList<MediasData> list_alarm = new ArrayList<MediasData>();
	private ArrayList<String> list_times = new ArrayList<String>();
	private ArrayList<String> newList_times = new ArrayList<String>();
	private ArrayList<String> temp_list = new ArrayList<String>();
	/**
	 * Maps each group key (full time string, first 6 characters or first 4 characters) to that
	 * group's items; it is rebuilt on every regroup.
	 */
	private HashMap<String, ArrayList<MediasData>> map_all = new HashMap<String, ArrayList<MediasData>>();
	/**
	 * True from the moment a request is sent until a reply packet with total equal to 1 arrives or
	 * the timeout runs.
	 */
	private Boolean mIsSearchingEvent = false;
	/**
	 * Also indexes temp for the button label and picks the column count; the select button only
	 * raises it while below 2 and the header and item clicks only lower it while above 0, so it
	 * stays in 0..2.
	 */
	private int selectID = 0;// 0 按时间 1 月 2 年
	/**
	 * Whichever comes first, the first reply or the 15-second runnable, sets this flag, so only
	 * one of them shows its result.
	 */
	private boolean isTimeout = false;

	/**
	 * The items of all groups in display order, newest group first; mediaList and headCountList
	 * are the data the adapter renders.
	 */
	private ArrayList<MediasData> mediaList = new ArrayList<MediasData>();
	/**
	 * Maps each group index, in the same order as newList_times, to the number of items in that
	 * group, so the grid knows where each header's section ends.
	 */
	private HashMap<Integer, Integer> headCountList = new HashMap<Integer, Integer>();

	public static MyCamera mCamera;
	private Button select;
	private GridViewAdapterTest adapter;
	private String[] temp;
	private String currentOffset;
	/**
	 * -1 means no delete is pending; otherwise it is the mediaList index that was sent for
	 * deletion, read back when the 795 reply arrives.
	 */
	private int deletePosition = -1;

	/**
	 * Long press starts a single-item delete; returning true consumes the gesture so the item
	 * click does not also run.
	 */
	private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				final int arg2, long arg3) {

			// The delete dialog is reachable only when CustomAppUtils.isWattioCustom returns true;
			// otherwise a long press does nothing.
			if (CustomAppUtils.isWattioCustom(FullTimeVideoViewerActivityPro.this)) {
				if (mediaList == null)
					return true;

				if (!isBatchDelete)// batch delete
				{
					showDeleteDialog(arg2);
				}
			}

			return true;
		}

	};

	/**
	 * A header tap steps one level finer (year to month, month to day) and regroups; at day level
	 * it does nothing.
	 */
	private OnHeaderClickListener headerClickListener = new StickyGridHeadersGridView.OnHeaderClickListener() {
		@Override
		public void onHeaderClick(AdapterView<?> parent, View view, long id) {
			if (selectID > 0) {
				selectID--;
				select.setText(temp[selectID].toString());
				// The order matters: initData(int) rebuilds the lists, then the column width is
				// set, then setData passes the rebuilt lists, including the possibly replaced
				// newList_times, to the adapter.
				initData(selectID);
				setGridViewItemWidth(selectID);
				adapter.setData(mediaList, headCountList, newList_times,
						selectID);
			}
		}
	};

	/**
	 * At month or year level any tap zooms in one level, whatever the position; only at day level
	 * does a tap try to play the item.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (selectID > 0) {
				selectID--;
				initData(selectID);
				select.setText(temp[selectID].toString());
				setGridViewItemWidth(selectID);
				adapter.setData(mediaList, headCountList, newList_times,
						selectID);
			} else {
				if (mediaList.size() == 0)
					return;

				if (mediaList.size() >= position && position >= 0) {
					// Only items with status 2 can be played (getAllData also marks them as
					// video); any other status posts message 148, which shows the no-record toast.
					if (mediaList.get(position).getEventStatus() != 2) {
						Message message = handler1.obtainMessage();
						message.what = 148;
						handler1.sendMessage(message);
					} else {
						// The network check result picks the path: 4 posts 147 and 0 posts 145,
						// each of which only shows a toast; 3 asks for confirmation first; any
						// other value starts playback at once.
						if (NetworkUtil.isConformNetWork(context) == 4) {
							Message message = handler1.obtainMessage();
							message.what = 147;
							handler1.sendMessage(message);
						} else if (NetworkUtil.isConformNetWork(context) == 0) {
							Message message = handler1.obtainMessage();
							message.what = 145;
							handler1.sendMessage(message);
						} else if (NetworkUtil.isConformNetWork(context) == 3) {
							showProgressDialog(position);
						} else {
							goPlayActivity(position);
						}
					}
				}
			}

		}

	};

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Cycles to a coarser grouping (day, month, year) and stops at year.
			case R.id.select:
				if (selectID < 2) {
					selectID++;
					initData(selectID);
					select.setText(temp[selectID].toString());
					setGridViewItemWidth(selectID);
					adapter.setData(mediaList, headCountList, newList_times,
							selectID);
				}
				break;

			// Retry after a timeout: clearing isTimeout lets both the new reply and the new
			// timeout runnable act again, and the views go back to the loading state before the
			// request is sent.
			case R.id.txtReacquire: {
				isTimeout = false;
				if (list != null)
					list.clear();

				noContentTips.setVisibility(View.GONE);
				allLin.setVisibility(View.VISIBLE);
				main.setVisibility(View.GONE);
				bottom.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				calendar.add(Calendar.MINUTE, -7200);
				// Searches from time 0 up to the current time plus a fixed offset, the same window
				// that the first request in initData() uses.
				searchEventList(0, System.currentTimeMillis()
						+ 50065408L, 0);
				break;
			}

			default:
				break;
			}

		}
	};

	/**
	 * initView has to run before initData(), because initData() sets the select button's text and
	 * the request path later touches the views that initView looks up; listeners are attached
	 * last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarml_video_viewer_activity);
		MyApplication.getInstance().addActivity(this);
		context = this;

		Bundle bundle = this.getIntent().getExtras();
		devUID = bundle.getString("dev_uid");
		devUUID = bundle.getString("dev_uuid");
		view_acc = bundle.getString("view_acc");
		view_pwd = bundle.getString("view_pwd");
		mCameraChannel = bundle.getInt("camera_channel");

		// Both IDs are compared ignoring case, and the loop stops at the first match; if nothing
		// matches, the static mCamera keeps whatever value it already had.
		for (MyCamera camera : FragmentMainActivity.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID())
					&& devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		initView();
		initData();
		initEventList();
	}

	/**
	 * Sets the three grouping labels that selectID indexes and sends the first event-list request.
	 */
	private void initData() {
		temp = new String[] {
				getResources().getString(R.string.txtSchedule),
				getResources().getString(R.string.txtConcentrate),
				getResources().getString(R.string.txtYear) };
		select.setText(temp[0].toString());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.MINUTE, -7200);
		searchEventList(0, System.currentTimeMillis()
				+ 50065408L, 0);
	}

	/**
	 * Starts the loading animation, which works only because the image's background is an
	 * AnimationDrawable (the cast fails otherwise), and builds the adapter with the same list
	 * objects that later setData calls refresh.
	 */
	private void initView() {
		loading = (LinearLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		ImageView imageView = (ImageView) findViewById(R.id.img);
		animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
		txtReacquire = (Button) findViewById(R.id.txtReacquire);
		txtReacquire.setVisibility(View.GONE);
		txtNoContent = (TextView) findViewById(R.id.txtNoContent);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		bottom.setVisibility(View.GONE);
		main = (LinearLayout) findViewById(R.id.main);
		main.setVisibility(View.GONE);
		noContentTips = (LinearLayout) findViewById(R.id.noContentTips);
		allLin = (LinearLayout) findViewById(R.id.allLin);

		gv = (StickyGridHeadersGridView) findViewById(R.id.sgv);
		adapter = new GridViewAdapterTest(context, this, mediaList,
				headCountList, newList_times, selectID);
		gv.setAdapter(adapter);
		select = (Button) findViewById(R.id.select);

	}

	private void initEventList() {
		txtReacquire.setOnClickListener(onClickListener);
		gv.setOnItemClickListener(onItemClickListener);
		gv.setOnItemLongClickListener(onItemLongClickListener);
		gv.setOnHeaderClickListener(headerClickListener);
		select.setOnClickListener(onClickListener);
	}

	/**
	 * The column width is the screen width in dp minus 20, divided by 4, 7 or 15 columns for day,
	 * month and year; on a 360 dp wide screen that is 340/4 = 85 dp, about 48 dp and about 22 dp,
	 * and the result is converted back to pixels.
	 */
	private void setGridViewItemWidth(int selectID) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int getWidth = dm.widthPixels;
		int getHeight = dm.heightPixels;
		if (selectID == 0) {
			gv.setColumnWidth(MyUtils
					.dip2px(
							context,
							(MyUtils.px2dip(context, getWidth) - 20) / 4));
			gv.setHorizontalSpacing(MyUtils.dip2px(context, 5.0F));
			gv.setVerticalSpacing(MyUtils.dip2px(context, 5.0F));
		}
		if (selectID == 1) {
			gv.setColumnWidth(MyUtils
					.dip2px(
							context,
							(MyUtils.px2dip(context, getWidth) - 20) / 7));
			gv.setHorizontalSpacing(MyUtils.dip2px(context, 5.0F));
			gv.setVerticalSpacing(MyUtils.dip2px(context, 5.0F));
		}
		if (selectID == 2) {
			gv.setColumnWidth(MyUtils
					.dip2px(
							context,
							(MyUtils.px2dip(context, getWidth) - 20) / 15));
			gv.setHorizontalSpacing(MyUtils.dip2px(context, 5.0F));
			gv.setVerticalSpacing(MyUtils.dip2px(context, 5.0F));
		}
	}

	/**
	 * Starts PlaybackActivity with request code 126; each call sends a fresh random event_uuid,
	 * and the event's raw time bytes go in event_time2 so the player can find the recording.
	 */
	private void goPlayActivity(int position) {
		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", devUUID);
		bundle.putInt("camera_channel", mCameraChannel);

		// getAllData sets type id 4 only for events of type 21 + 1, so this passes that same event
		// type to playback; for other items no event_type extra is sent.
		if(mediaList.get(position).getTypeID() == 4 || mediaList.get(position).getTypeID() == 4)
			bundle.putInt("event_type", 21 + 1);
		bundle.putString("event_uuid", UUID.randomUUID().toString());
		bundle.putString("view_acc", view_acc);
		bundle.putString("view_pwd", view_pwd);

		bundle.putByteArray("event_time2", mediaList.get(position)
				.getEvent_time().toByteArray());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, PlaybackActivity.class);
		startActivityForResult(intent, 126);
	}

	/**
	 * A confirmation dialog shown when the network check returns 3; OK closes it and starts
	 * playback of the same position, and Cancel only closes it.
	 */
	public void showProgressDialog(final int position) {
		if (customProgressDialog != null)
			customProgressDialog = null;

		customProgressDialog = new ProgressDialog(context);
		// The custom layout is set after show(), which is what replaces the dialog's default
		// progress content; the buttons are looked up in that layout afterwards.
		customProgressDialog.show();
		customProgressDialog.setContentView(R.layout.dialog_cancle_and_confirm);
		customProgressDialog.setCancelable(false);
		customProgressDialog.setCanceledOnTouchOutside(false);

		TextView dialog_message = (TextView) customProgressDialog
				.findViewById(R.id.dialog_message);
		dialog_message.setText(context
				.getResources().getString(R.string.txtWifi3GTips));

		Button cancle = (Button) customProgressDialog
				.findViewById(R.id.cancel);
		cancle.setText(context
				.getResources().getString(R.string.txtCancle));
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customProgressDialog.dismiss();
			}
		});

		Button ok = (Button) customProgressDialog.findViewById(R.id.ok);
		ok.setText(context
				.getResources().getString(R.string.txtOK));
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				customProgressDialog.dismiss();
				goPlayActivity(position);
			}
		});

	}

	/**
	 * Converts each EventInfo in list into a MediasData and appends it to list_alarm; the time
	 * string becomes the grouping key, time_HMS is what the delete reply later matches on, and
	 * status 2 marks the item as a playable video.
	 */
	public void getAllData() {
		for (int i = 0; i < list.size(); i++) {
			MediasData mediasData = new MediasData();
			long timeMillis = list.get(i).EventTime.getTimeInMillis2(currentOffset);
			String time = DateUtils.getDateTimeByMillisecond(
					String.valueOf(timeMillis), currentOffset);
			String time_hms = DateUtils.getDateTimeByMillisecond_HMS(
					String.valueOf(timeMillis), currentOffset);

			mediasData.setTime(time);
			mediasData.setTime_HMS(time_hms);
			mediasData.setEvent_time(list.get(i).EventTime);
			mediasData.setEventStatus(list.get(i).EventStatus);

			if (list.get(i).EventStatus == 2)
				mediasData.setVideo(1);// video
			else
				mediasData.setVideo(0);

			// Only events of type 21 + 1 get type id 4, which goPlayActivity later checks to add
			// event_type.
			if(list.get(i).EventType == 21 + 1 || list.get(i).EventType == 21 + 1)
				mediasData.setTypeID(4);		

			mediasData.setUri(list.get(i).uri);
			list_alarm.add(mediasData);
		}
	}

	/**
	 * Each case follows the same steps and differs only in the key: the full time string, its
	 * first 6 characters or its first 4. The steps are: collect one key per item, drop duplicates,
	 * sort ascending and reverse so the newest is first, bucket items per key, flatten the buckets
	 * into mediaList and count each group. For example, keys K1<K2 with 2 and 3 items give
	 * newList_times [K2, K1], mediaList of 5 and headCountList {0:3, 1:2}. The time strings must
	 * be at least 6 characters long, or substring throws.
	 */
	@SuppressWarnings("unchecked")
	private void initData(int selectID) {
		switch (selectID) {
		case 0:
			int count = 0;
			list_times.clear();
			newList_times.clear();
			map_all.clear();
			temp_list.clear();
			mediaList.clear();
			headCountList.clear();
			if (list_days != null)
				list_days.clear();
			for (int i = 0; i < list_alarm.size(); i++) {
				String createTime = list_alarm.get(i).getTime();
				list_times.add(createTime);
			}

			// newList_times may now refer to a different list object, which is why every caller
			// passes newList_times to adapter.setData again after regrouping.
			newList_times = MyUtils.removeDuplicateWithOrder(list_times);

			Collections.sort(newList_times);// 小->大

			for (int i = newList_times.size() - 1; i >= 0; i--) {
				temp_list.add(newList_times.get(i));
			}
			newList_times.clear();
			newList_times.addAll(temp_list);

			for (int i = 0; i < newList_times.size(); i++) {

				list_days = new ArrayList<MediasData>();
				// This day case walks list_alarm backwards; list_alarm follows the ascending sort
				// of each packet, so items within a day come newest first, while the month and
				// year cases walk forwards and give oldest first.
				for (int j = list_alarm.size() - 1; j >= 0; j--) {
					String createTime = list_alarm.get(j).getTime();
					if (newList_times.get(i).trim().equals(createTime)) {
						list_days.add(list_alarm.get(j));
					}
				}
				map_all.put(newList_times.get(i), list_days);
			}

			for (int i = 0; i < newList_times.size(); i++) {
				mediaList.addAll(map_all.get(newList_times.get(i)));
			}

			// The counting pass compares every item with every key, so it costs groups times
			// items; each count equals the size of that key's bucket.
			for (int i = 0; i < newList_times.size(); i++) {

				for (int j = 0; j < mediaList.size(); j++) {
					if (mediaList.get(j).getTime().equals(newList_times.get(i)))
						count++;
				}
				headCountList.put(i, count);
				count = 0;
			}

			break;

		case 1:
			int months = 0;
			list_times.clear();
			newList_times.clear();
			map_all.clear();
			temp_list.clear();
			mediaList.clear();
			headCountList.clear();
			if (list_days != null)
				list_days.clear();
			for (int i = 0; i < list_alarm.size(); i++) {
				String createTime = list_alarm.get(i).getTime()
						.substring(0, 6);
				list_times.add(createTime);
			}

			newList_times = MyUtils.removeDuplicateWithOrder(list_times);

			Collections.sort(newList_times);// 小->大

			for (int i = newList_times.size() - 1; i >= 0; i--) {
				temp_list.add(newList_times.get(i));
			}
			newList_times.clear();
			newList_times.addAll(temp_list);

			for (int i = 0; i < newList_times.size(); i++) {

				list_days = new ArrayList<MediasData>();
				for (int j = 0; j < list_alarm.size(); j++) {
					String createTime = list_alarm.get(j).getTime()
							.substring(0, 6);
					if (newList_times.get(i).trim().equals(createTime)) {
						list_days.add(list_alarm.get(j));
					}
				}
				map_all.put(newList_times.get(i), list_days);
			}

			for (int i = 0; i < newList_times.size(); i++) {
				mediaList.addAll(map_all.get(newList_times.get(i)));
			}
			for (int i = 0; i < newList_times.size(); i++) {
				for (int j = 0; j < mediaList.size(); j++) {
					if (mediaList.get(j).getTime().substring(0, 6)
							.equals(newList_times.get(i)))
						months++;
				}
				headCountList.put(i, months);
				months = 0;
			}
			break;

		case 2:
			int years = 0;
			list_times.clear();
			newList_times.clear();
			map_all.clear();
			temp_list.clear();
			mediaList.clear();
			headCountList.clear();
			if (list_days != null)
				list_days.clear();
			for (int i = 0; i < list_alarm.size(); i++) {
				String createTime = list_alarm.get(i).getTime()
						.substring(0, 4);
				list_times.add(createTime);
			}

			newList_times = MyUtils.removeDuplicateWithOrder(list_times);

			Collections.sort(newList_times);// 小->大

			for (int i = newList_times.size() - 1; i >= 0; i--) {
				temp_list.add(newList_times.get(i));
			}
			newList_times.clear();
			newList_times.addAll(temp_list);

			for (int i = 0; i < newList_times.size(); i++) {
				list_days = new ArrayList<MediasData>();
				for (int j = 0; j < list_alarm.size(); j++) {
					String createTime = list_alarm.get(j).getTime()
							.substring(0, 4);
					if (newList_times.get(i).trim().equals(createTime)) {
						list_days.add(list_alarm.get(j));
					}
				}
				map_all.put(newList_times.get(i), list_days);
			}

			for (int i = 0; i < newList_times.size(); i++) {
				mediaList.addAll(map_all.get(newList_times.get(i)));
			}

			for (int i = 0; i < newList_times.size(); i++) {
				for (int j = 0; j < mediaList.size(); j++) {
					if (mediaList.get(j).getTime().substring(0, 4)
							.equals(newList_times.get(i)))
						years++;
				}
				headCountList.put(i, years);
				years = 0;
			}
			break;
		}

	}


	/**
	 * Asks for confirmation, then sends IO control 794 with a payload built from the channel,
	 * command 257, event type 21 + 1 and the item's event time. The grid does not change until the
	 * 795 reply arrives.
	 */
	public void showDeleteDialog(final int position) {
		deleteDialog = new ProgressDialog(this);
		deleteDialog.show();
		deleteDialog.setContentView(R.layout.dialog_cancle_and_confirm);
		deleteDialog.setCancelable(false);
		deleteDialog.setCanceledOnTouchOutside(false);

		TextView dialog_message = (TextView) deleteDialog
				.findViewById(R.id.dialog_message);
		dialog_message.setText(getResources().getString(
				R.string.dlgAreYouSureToDeleteThisSnapshot));
		((TextView) deleteDialog.findViewById(R.id.tips)).setVisibility(View.GONE);
		Button cancle = (Button) deleteDialog.findViewById(R.id.cancel);
		cancle.setText(getResources().getString(R.string.dlgDeleteSnapshotNo));
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});

		Button ok = (Button) deleteDialog.findViewById(R.id.ok);
		ok.setText(getResources().getString(R.string.dlgDeleteSnapshotYes));
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				deleteDialog.dismiss();
				Log.i("bing", "EventType:"
						+ mediaList.get(position).getTypeID());
				Log.i("bing", "position:" + position);
				Log.i("bing", "sendIOCtrl");

				int event_type = 21 + 1;
				mCamera.sendIOCtrl(
						0,
						794,
						AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
								mCameraChannel,
								257,
								event_type, mediaList.get(position)
										.getEvent_time().toByteArray()));

				Log.i("bing", "Event_time:"
						+ mediaList.get(position).getEvent_time().toByteArray());
				// Stored after sending so that the 795 reply handler knows which mediaList item to
				// remove from list_alarm.
				deletePosition = position;

			}
		});

	}

	/**
	 * Does nothing when mCamera is null, so then no timeout is scheduled either and the loading
	 * view stays up. Otherwise it sends request 2151 for the activity's channel and the given time
	 * window, and the reply comes back as message 2152 through receiveIOCtrlData.
	 */
	private void searchEventList(long startTime, long stopTime, int channel) {
		if (mCamera != null) {			

			mCamera.sendIOCtrl(
					0,
					2151,
					AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(
							mCameraChannel, startTime, stopTime, (byte) (21 + 1),
							(byte) 0));
			
			mIsSearchingEvent = true;
			// Runs on handler1 after 15000 ms; if no reply has set isTimeout by then, it drops the
			// results, shows the retry button instead of the no-content text and posts -45 for the
			// timeout toast.
			handler1.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isTimeout) {
						isTimeout = true;
						mIsSearchingEvent = false;
						list.clear();
						noContentTips.setVisibility(View.VISIBLE);
						txtNoContent.setVisibility(View.GONE);
						txtReacquire.setVisibility(View.VISIBLE);
						allLin.setVisibility(View.GONE);
						Message message = handler1.obtainMessage();
						message.what = -45;
						handler1.sendMessage(message);
					}
				}
			}, 15000);
		}
	}

	/**
	 * Created as the activity is built, so its messages are handled on that thread; this is why
	 * the camera callbacks only post here instead of touching views themselves.
	 */
	private Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages posted only to show toasts carry no bundle data, so data is null and
			// sessionChannel is 0 for them.
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");

			@SuppressWarnings("unused")
			int sessionChannel = bundle.getInt("sessionChannel");

			switch (msg.what) {
			// Handles the event list reply. The first reply sets isTimeout, so the 15 s runnable
			// does nothing afterwards; later packets of the same search are still accepted, and a
			// reply after the search has ended takes the else branch below.
			case 2152: {
				if (data != null && (!isTimeout || mIsSearchingEvent)) {
					if (isTimeout && !mIsSearchingEvent)
						return;

					isTimeout = true;
					// The reply has a 12-byte header: byte 9 is read as total (1 ends the search)
					// and byte 10 as the number of records. Records start at offset 12, one every
					// SAvEvent.getTotalSize() bytes, with 8 bytes of time, then an event byte,
					// then a status byte. For record i that is offset 12 + i*size, and the loop
					// bound makes sure all 10 bytes are present. Because bytes are signed, a count
					// above 127 reads as negative and takes the no-records branch.
					if (data.length >= 12 && mIsSearchingEvent) {
						int total = data[9];
						int index = data[10];

						// Holds only this packet's records; earlier packets live on in list_alarm
						// through getAllData.
						list.clear();
						int pos = 12;

						if (index > 0) {

							int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
							for (int i = 0; i < index
									&& i * size + pos + 10 <= data.length; i++) {
								byte[] t = new byte[8];
								System.arraycopy(data, i * size + pos, t, 0, 8);
								EventInfo eventInfo;

								AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(
										t);
								byte event = data[i * size + pos + 8];
								byte status = data[i * size + pos + 9];
								eventInfo = new EventInfo(event, time, status,
										false);
								list.add(eventInfo);
							}

							// Orders records by ascending time in milliseconds, which is the order
							// that getAllData appends them to list_alarm.
							Comparator comp = new Comparator() {

								@Override
								public int compare(Object o1, Object o2) {
									EventInfo p1 = (EventInfo) o1;
									EventInfo p2 = (EventInfo) o2;
									if (p1.EventTime.getTimeInMillis() > p2.EventTime
											.getTimeInMillis()) {
										return 1;
									} else if (p1.EventTime.getTimeInMillis() == p2.EventTime
											.getTimeInMillis()) {
										return 0;
									} else if (p1.EventTime.getTimeInMillis() < p2.EventTime
											.getTimeInMillis()) {
										return -1;
									}
									return 0;
								}
							};

							Collections.sort(list, comp);
							if (list != null && list.size() > 0) {
								// Results are always regrouped by day here, and then the views
								// switch from the loading state to the grid.
								getAllData();
								initData(0);
								allLin.setVisibility(View.VISIBLE);
								loading.setVisibility(View.GONE);
								main.setVisibility(View.VISIBLE);
								bottom.setVisibility(View.VISIBLE);
								noContentTips.setVisibility(View.GONE);
								setGridViewItemWidth(selectID);
								adapter.setData(mediaList, headCountList,
										newList_times, selectID);
							} else {
								loading.setVisibility(View.GONE);
								noContentTips.setVisibility(View.VISIBLE);
								allLin.setVisibility(View.GONE);
							}

						} else {
							list.clear();
							loading.setVisibility(View.GONE);
							noContentTips.setVisibility(View.VISIBLE);
							allLin.setVisibility(View.GONE);
						}
						// A packet whose total is not 1 keeps mIsSearchingEvent true, so later
						// packets of the same search still pass the checks above.
						if (total == 1) {
							mIsSearchingEvent = false;
						}
					}
				}else {
					// This path shows the no-content text and hides the retry button, unlike the
					// timeout path, which shows retry instead.
					isTimeout = true;
					list.clear();
					loading.setVisibility(View.GONE);
					noContentTips.setVisibility(View.VISIBLE);
					txtNoContent.setVisibility(View.VISIBLE);
					txtReacquire.setVisibility(View.GONE);
					allLin.setVisibility(View.GONE);
				}
				break;
			}
			// Posted by the timeout runnable in searchEventList.
			case -45: {
				Toast.makeText(
						FullTimeVideoViewerActivityPro.this,
						getResources()
								.getString(R.string.txtTimeOut),
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 147:
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.txtNoNetWork),
						Toast.LENGTH_SHORT).show();
				break;
			case 145:// Net is error
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.txtNetWorkNever),
						Toast.LENGTH_SHORT).show();
				break;
			case 146:
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.txtNetWorkNever),
						Toast.LENGTH_SHORT).show();
				break;
			case 148: // 还没有视频回放
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.txtNoRecord),
						Toast.LENGTH_SHORT).show();
				break;
			// The delete reply starts with two little-endian ints, a command type and a result;
			// only type 257 is acted on, and a payload shorter than 8 bytes is ignored.
			case 795:

				if (data == null || data.length < 8)
					break;
				int type = Packet.byteArrayToInt_Little(data, 0);
				int result = Packet.byteArrayToInt_Little(data, 4);
				Log.i("app", "result:" + result);
				switch (type) {
				case 257:
					// delete media list
					Log.i("bing", "AVIOCTRL_RECORD_DELETE");
					Log.i("bing", "result:" + result);

					// Checks that the stored index is still inside mediaList before it is used.
					if (deletePosition != -1
							&& deletePosition < mediaList.size()) {
						for (int i = 0; i < list_alarm.size(); i++) {
							// The entry is found by its time_HMS string, and only the first
							// list_alarm entry with an equal value is removed.
							if (mediaList.get(deletePosition).getTime_HMS()
									.equals(list_alarm.get(i).getTime_HMS())) {
								list_alarm.remove(i);
								break;
							}

						}
						// Regroups at the current level so the grid stays at the grouping the user
						// was viewing.
						initData(selectID);
						adapter.setData(mediaList, headCountList,
								newList_times, selectID);
						Log.i("bing", "mediaList remove deletePosition");
					}
					break;
				}

				break;

			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Video frames are not used by this screen, so this callback and receiveFrameInfo are empty.
	 */
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	/**
	 * Only callbacks from this screen's camera are passed on; the result code becomes the
	 * message's what value, with an empty bundle.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			Message msg = handler1.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler1.sendMessage(msg);
		}

	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {

		// Passes the channel result code on with its channel in the bundle; handler1 only acts on
		// codes that match its cases.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);

			Message msg = handler1.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler1.sendMessage(msg);
		}

	}

	/**
	 * The IO control type becomes the message's what value and the payload travels under "data",
	 * which is how replies 2152 and 795 reach the handler's cases.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {

		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);

			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler1.sendMessage(msg);
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Unregistering stops the camera from posting into this activity's handler after it is gone;
	 * the static list and mCamera are not cleared.
	 */
	@Override
	protected void onDestroy() {

		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		super.onDestroy();

	}

	/**
	 * One event record parsed from a reply packet. The code here builds these only through the
	 * four-argument constructor, and each instance gets its own random UUID.
	 */
	public class EventInfo {
		public int EventType;
		public long Time;
		public AVIOCTRLDEFs.STimeDay EventTime;
		public int EventStatus;
		private UUID m_uuid = UUID.randomUUID();
		public boolean IsRead;

		public String getUUID() {
			return m_uuid.toString();
		}

		public String uri;

		public EventInfo(int eventType, long time, int eventStatus) {
			this.EventType = eventType;
			this.Time = time;
			this.EventStatus = eventStatus;
		}

		public EventInfo(int eventType, AVIOCTRLDEFs.STimeDay eventTime,
				int eventStatus, boolean isRead) {
			this.EventType = eventType;
			this.EventTime = eventTime;
			this.EventStatus = eventStatus;
			this.IsRead = isRead;
		}
	}
}
