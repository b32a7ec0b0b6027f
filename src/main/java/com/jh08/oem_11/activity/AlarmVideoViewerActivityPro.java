/*
 * Looks up the camera whose UID and UUID match the intent extras, registers as its IOTC listener,
 * asks it for its event list and shows the replies in a sticky-header grid. The grid can be
 * grouped by each event's full time string or by its first six or four characters. Camera
 * callbacks are repackaged as Messages on handler1, which parses event lists, shows toasts and
 * handles delete and download replies. Raw EventInfo entries go into the static list, getAllData
 * turns them into MediasData in list_alarm, and initData(int) rebuilds mediaList, newList_times
 * and headCountList, which the adapter then receives through setData. initView must run before
 * initData and initEventList because they use the views and the adapter it creates.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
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
import com.jh08.bean.Config;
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
import com.tutk.IOTC.AVIOCTRLDEFs.STimeDay;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AlarmVideoViewerActivityPro  extends Activity implements IRegisterIOTCListener {
	private LinearLayout allLin;
	private LinearLayout main;
	private LinearLayout loading;
	private LinearLayout bottom;
	private LinearLayout noContentTips;
	private Button txtReacquire;
	private GridViewAdapterTest adapter;
	private StickyGridHeadersGridView gv;
	private Context context;
	private String[] temp;
	private Button select;
	private TextView txtNoContent;
	/**
	 * Every MediasData built from event replies. getAllData appends to it for each parsed reply,
	 * and in this class it shrinks only when a delete reply removes one entry. Every regrouping in
	 * initData(int) starts from it.
	 */
	private ArrayList<MediasData> list_alarm = new ArrayList<MediasData>();
	private ArrayList<String> list_times = new ArrayList<String>();
	/**
	 * Header keys in descending string order, index-aligned with headCountList. initData(int)
	 * assigns it whatever MyUtils.removeDuplicateWithOrder returns, which may not be the object
	 * the adapter got in its constructor, so the current reference is handed over through setData
	 * after every regroup.
	 */
	private ArrayList<String> newList_times = new ArrayList<String>();
	private ArrayList<String> temp_list = new ArrayList<String>();
	/**
	 * Maps each header key to its events; initData(int) rebuilds it and then flattens it in key
	 * order into mediaList.
	 */
	private HashMap<String, ArrayList<MediasData>> map_all = new HashMap<String, ArrayList<MediasData>>();
	/**
	 * True from sending a search until a reply carrying end flag 1 arrives or the 15 s timeout
	 * fires; while it is true, each event-list reply is parsed and appended.
	 */
	private Boolean mIsSearchingEvent = false;
	private ArrayList<MediasData> list_days;
	private HashMap<String, ArrayList<String>> daysMap = new HashMap<String, ArrayList<String>>();
	/**
	 * Grouping level 0, 1 or 2. It selects the initData(int) case, the label in temp and the
	 * column mode in setGridViewItemWidth, and it is passed to the adapter. The select button
	 * raises it toward 2, and header or item taps lower it toward 0.
	 */
	private int selectID = 0;
	/**
	 * Holds only the events parsed from the latest reply, because the 2130 branch clears it before
	 * parsing, so getAllData converts only that reply's events. It is static and synchronized, so
	 * it outlives this activity instance.
	 */
	public static List<EventInfo> list = Collections.synchronizedList(new ArrayList<EventInfo>());
	private MyCamera mCamera;
	private String devUID;
	private String devUUID;
	private String view_acc;
	private String view_pwd;
	private int mCameraChannel;
	/**
	 * Set by whichever comes first, an event-list reply or the 15 s timeout runnable; the
	 * reacquire button resets it to false before searching again.
	 */
	private boolean isTimeout=false;
	private ArrayList<MediasData> mediaList=new ArrayList<MediasData>();
	/**
	 * Maps each header index to the number of mediaList items under that header, filled by
	 * initData(int).
	 */
	private HashMap<Integer, Integer> headCountList=new HashMap<Integer, Integer>();
	/**
	 * Offset string from the intent extras, passed to getTimeInMillis2 and to both DateUtils
	 * conversions in getAllData.
	 */
	private String currentOffset;
	private ProgressDialog customProgressDialog;
	private ProgressDialog deleteDialog;
	/**
	 * Index into mediaList of the item last confirmed for deletion or download, or -1 until a
	 * dialog confirms one. The delete reply reads it to find which list_alarm entry to remove.
	 */
	private int deletePosition=-1;
	/**
	 * While true, a long press opens no delete dialog.
	 */
	private boolean isBatchDelete=false;
	private AnimationDrawable animationDrawable; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarml_video_viewer_activity);
		MyApplication.getInstance().addActivity(this);
		context=this;
		// Expects dev_uid and dev_uuid extras: missing extras, or either string absent, make the
		// lookup below throw a NullPointerException.
		Bundle bundle = this.getIntent().getExtras();
		devUID = bundle.getString("dev_uid");
		devUUID = bundle.getString("dev_uuid");
		view_acc = bundle.getString("view_acc");
		view_pwd = bundle.getString("view_pwd");
		mCameraChannel = bundle.getInt("camera_channel");
		currentOffset=bundle.getString("currentOffset");
		// Matches on both UUID and UID, case-insensitively. If nothing matches, mCamera stays
		// null, no listener is registered, and searchEventList sends nothing and posts no timeout,
		// so the loading view stays up.
		for (MyCamera camera : FragmentMainActivity.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID())
					&& devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		// Order matters: initView creates the views and the adapter that initData and
		// initEventList use.
		initView();
		initData();
		initEventList();
	}

	RandomAccessFile raf = null;
	/**
	 * Opens or creates test.jpg at the root of external storage for reading and writing and keeps
	 * it in raf. If opening fails, the stack trace is printed and raf is not assigned.
	 */
	private void getThumbail_iChano() {
		try {
			raf = new RandomAccessFile(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + "test.jpg" ,"rw");
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Sends IO control type 2133 with an 80-byte parameter filled with ones, but only while the
	 * session and channel 0 are both connected; the 2134 branch of handler1 handles what comes
	 * back.
	 */
	private void getThumbail() {
		byte[] param = new byte[80];
		for (int i = 0; i < param.length; i++) {
			param[i] = 1;
		}
		if (mCamera.isSessionConnected() && mCamera.isChannelConnected(0)){
			mCamera.sendIOCtrl(
					mCameraChannel,
					2133,
					AVIOCTRLDEFs.SMsgAVIoctrlGetSnapPicture2.parseContent(16, 1, param));
			Log.i("lee","startDownload Thumbail");
		}
	}
	
	private void initData(){
		// Attaches the adapter built in initView. temp holds the three button labels, indexed by
		// selectID.
		gv.setAdapter(adapter);
		temp=new String[]{getResources().getString(R.string.txtSchedule),getResources().getString(R.string.txtConcentrate),getResources().getString(R.string.txtYear)};
		select.setText(temp[0].toString());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.MINUTE, -60 * 120);		
		// The first search runs from time 0 to a stop time a little past the current time, with
		// event type 0.
		searchEventList(0, System.currentTimeMillis() + 50065408L, 0);
	}
	
	private void initView() {
		loading=(LinearLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		ImageView imageView = (ImageView) findViewById(R.id.img);
		animationDrawable = (AnimationDrawable) imageView.getBackground(); 
		animationDrawable.start(); 
		txtReacquire=(Button) findViewById(R.id.txtReacquire);
		txtReacquire.setVisibility(View.GONE);
		txtNoContent=(TextView) findViewById(R.id.txtNoContent);
		bottom=(LinearLayout) findViewById(R.id.bottom);
		bottom.setVisibility(View.GONE);
		main=(LinearLayout) findViewById(R.id.main);
		main.setVisibility(View.GONE);
		noContentTips=(LinearLayout) findViewById(R.id.noContentTips);
		allLin=(LinearLayout) findViewById(R.id.allLin);
		gv = (StickyGridHeadersGridView) findViewById(R.id.sgv);
		adapter=new GridViewAdapterTest(context, this, mediaList,headCountList,newList_times,selectID);
		select=(Button) findViewById(R.id.select);
	}
	
	private void initEventList() {
		txtReacquire.setOnClickListener(onClickListener);
		gv.setOnItemClickListener(onItemClickListener);
		gv.setOnItemLongClickListener(onItemLongClickListener);
		gv.setOnHeaderClickListener(headerClickListener);
		select.setOnClickListener(onClickListener);
	}
	
	private void setGridViewItemWidth(int mode){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
		// Column width is the screen width converted to dp, minus 20 dp for spacing, divided into
		// 4, 7 or 15 columns for modes 0, 1 and 2, then converted back to px. Example: 1080 px at
		// density 3 is 360 dp, and (360 - 20) / 4 = 85 dp, about 255 px per column. Any other mode
		// leaves the grid unchanged.
		if (mode==0) {
			gv.setColumnWidth(MyUtils.dip2px(context,(MyUtils.px2dip(context,screenWidth)-5*4)/4));
			gv.setHorizontalSpacing(MyUtils.dip2px(context,5));
			gv.setVerticalSpacing(MyUtils.dip2px(context,5));
		}
		if (mode==1) {
			gv.setColumnWidth(MyUtils.dip2px(context,(MyUtils.px2dip(context,screenWidth)-5*4)/7));
			gv.setHorizontalSpacing(MyUtils.dip2px(context,5));
			gv.setVerticalSpacing(MyUtils.dip2px(context,5));
		}
		if (mode==2) {
			gv.setColumnWidth(MyUtils.dip2px(context,(MyUtils.px2dip(context,screenWidth)-5*4)/15));
			gv.setHorizontalSpacing(MyUtils.dip2px(context,5));
			gv.setVerticalSpacing(MyUtils.dip2px(context,5));
		}
	}
	
	
	/**
	 * Opens PlaybackActivity for the tapped item with request code 126. typeID 2 sends event_type
	 * 18 and typeID 3 sends 1; any other typeID, such as 5, puts no event_type. A new random
	 * event_uuid is made on every call, and the event time goes as raw STimeDay bytes.
	 */
	private void goPlayActivity(final int position){
		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", devUUID);
		bundle.putInt("camera_channel",
				mCameraChannel);
		if(mediaList.get(position).getTypeID()==2){
			bundle.putInt("event_type",
					18);
		}
		if(mediaList.get(position).getTypeID()==3){
			bundle.putInt("event_type",
					1);
		}
		bundle.putString("event_uuid", UUID.randomUUID().toString());
		bundle.putString("view_acc", view_acc);
		bundle.putString("view_pwd", view_pwd);
		bundle.putByteArray("event_time2", mediaList.get(position).getEvent_time().toByteArray());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, PlaybackActivity.class);
		startActivityForResult(intent, 126);
	}
	
	private OnHeaderClickListener headerClickListener=new OnHeaderClickListener() {			
		@Override
		public void onHeaderClick(AdapterView<?> parent, View view, long id) {
			// A header tap moves one level finer and does nothing at level 0. initData(selectID)
			// must run before adapter.setData because it rebuilds the lists the adapter is given.
			if(selectID>0){
				selectID=selectID-1;
				select.setText(temp[selectID].toString());
				initData(selectID);
				setGridViewItemWidth(selectID);
				adapter.setData(mediaList, headCountList,newList_times,selectID);
			}
		}
	};
	
	private OnItemLongClickListener onItemLongClickListener=new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// Delete by long press is offered only when the CustomAppUtils check passes and no
			// batch delete is active.
			if(CustomAppUtils.isWattioCustom(AlarmVideoViewerActivityPro.this)&&mediaList!=null){
				if(!isBatchDelete){
					showDeleteDialog(position);
				}
			}
			// Returning true marks the long press as handled, so no item click follows it.
			return true;
		}
	};
	
	private OnItemClickListener onItemClickListener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Above level 0, tapping an item drills down one level, like a header tap, instead of
			// playing anything.
			if (selectID>0) {
				selectID=selectID-1;
				initData(selectID);
				select.setText(temp[selectID].toString());
				setGridViewItemWidth(selectID);
				adapter.setData(mediaList,headCountList,newList_times,selectID);
			}else {
				// Bails out on an empty list or a negative position.
				if(mediaList.size()==0||mediaList.size()<position||position<0){
					return;
				}
				// Only items with EventStatus 2 can play; others get message 148, a toast with the
				// no-record text. Playback then depends on NetworkUtil.isConformNetWork: 4 and 0
				// each post a toast, 3 asks for confirmation first, and any other value plays at
				// once. The check is evaluated again for each branch.
				if (mediaList.get(position).getEventStatus()!=2) {
					Message msg = handler1.obtainMessage();
					msg.what = 148;
					handler1.sendMessage(msg);
				}else {
					if (NetworkUtil.isConformNetWork(context) == 4) {
						Message msg = handler1.obtainMessage();
						msg.what = 147;
						handler1.sendMessage(msg);
					}else if (NetworkUtil.isConformNetWork(context) == 0) {
						Message msg = handler1.obtainMessage();
						msg.what = 145;
						handler1.sendMessage(msg);
					}else if (NetworkUtil.isConformNetWork(context) == 3) {
						showProgressDialog(position);
					}else {
						goPlayActivity(position);
					}					
				}
			}			
		}
	};
	
	public void showProgressDialog(final int position) {
		if (customProgressDialog != null) {
			customProgressDialog = null;
		}
		customProgressDialog = new ProgressDialog(context);
		// show() comes before setContentView because ProgressDialog sets its own layout when it is
		// first shown, which would replace a layout set earlier.
		customProgressDialog.show();
		customProgressDialog
				.setContentView(R.layout.dialog_cancle_and_confirm);
		// Not cancelable, so only the two buttons close it; OK dismisses it and then starts
		// playback for the same position.
		customProgressDialog.setCancelable(false);
		customProgressDialog.setCanceledOnTouchOutside(false);
		TextView dialog_message = (TextView) customProgressDialog
				.findViewById(R.id.dialog_message);
		dialog_message.setText(context.getResources().getString(R.string.txtWifi3GTips));
		
		Button cancle = (Button) customProgressDialog.findViewById(R.id.cancel);
		cancle.setText(context.getResources().getString(R.string.txtCancle));
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {						
				customProgressDialog.dismiss();
			}
		});
		
		Button ok = (Button) customProgressDialog.findViewById(R.id.ok);
		ok.setText(context.getResources().getString(R.string.txtOK));
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {						
				customProgressDialog.dismiss();
				goPlayActivity(position);
			}
		});
	}
	
	private OnClickListener onClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtReacquire:
				// Resets isTimeout so the next reply or timeout is acted on, clears the static
				// list and switches back to the loading view before repeating the initial search.
				isTimeout=false;
				if(list!=null){
					list.clear();
				}
				noContentTips.setVisibility(View.GONE);
				allLin.setVisibility(View.VISIBLE);
				main.setVisibility(View.GONE);
				bottom.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				calendar.add(Calendar.MINUTE, -60 * 120);		
				searchEventList(0, System.currentTimeMillis() + 50065408L, 0);
				break;

			case R.id.select:
				// Moves one level coarser, up to 2, and rebuilds the groups and column widths for
				// the new level.
				if(selectID<2){
					selectID=selectID+1;
					initData(selectID);
					select.setText(temp[selectID].toString());
					setGridViewItemWidth(selectID);
					adapter.setData(mediaList,headCountList,newList_times,selectID);
				}
				break;
					
			default:
				break;
			}
		}
	};
	
	/**
	 * Converts the received events into media items and appends them to list_alarm.
	 */
	public void getAllData() {
		for (int i = 0; i < list.size(); i++) {
			MediasData data=new MediasData();
			// EventTime is turned into milliseconds with currentOffset, then into a time string,
			// used as the group key, and an HMS string, which the delete reply uses to find the
			// entry.
			long tempTime=list.get(i).EventTime.getTimeInMillis2(currentOffset);
			String temp_time=DateUtils.getDateTimeByMillisecond(String.valueOf(tempTime), currentOffset);
			String temp_HMS=DateUtils.getDateTimeByMillisecond_HMS(String.valueOf(tempTime), currentOffset);
			data.setTime(temp_time);
			data.setTime_HMS(temp_HMS);
			data.setEvent_time(list.get(i).EventTime);
			data.setEventStatus(list.get(i).EventStatus);
			// EventStatus 2 sets video to 1; any other status sets 0.
			if(list.get(i).EventStatus==2){
				data.setVideo(1);
			}else{
				data.setVideo(0);
			}
			// EventType 1 gives typeID 3 and 18 gives 2. EventType 3 is set to 3 here and then
			// overwritten with 5 below, so it ends as 5. Other types leave typeID untouched.
			if(list.get(i).EventType==1||
					list.get(i).EventType==3){
				data.setTypeID(3);
			}
			if(list.get(i).EventType==18){
				data.setTypeID(2);
			}
			if(list.get(i).EventType==3){
				data.setTypeID(5);
			}
			// Events built by the reply parser use the four-argument constructor, which leaves uri
			// null.
			data.setUri(list.get(i).uri);
			list_alarm.add(data);
		}
	}
	
	// Groups list_alarm into headers: 0 by full date, 1 by the first 6 characters, 2 by the first 4 characters.
	private void initData(int time){
		// Each case runs the same steps with a different key: the whole getTime() string, its
		// first 6 characters or its first 4. Levels 1 and 2 therefore need time strings at least
		// that long, or substring throws. Example with list_alarm keys y, x, y (items a, b, c):
		// the keys sort to x, y and are reversed to y, x, mediaList at level 0 becomes c, a, b,
		// and headCountList becomes {0: 2, 1: 1}.
		int num=0;
		switch (time) {
		case 0:
			list_times.clear();
			newList_times.clear();
			map_all.clear();
			temp_list.clear();
			mediaList.clear();
			headCountList.clear();
			if (list_days!=null) {
				list_days.clear();
			}
			for (int i = 0; i < list_alarm.size(); i++) {				
				list_times.add(list_alarm.get(i).getTime());
			}
			// Duplicates are dropped, the keys are sorted ascending as strings, and they are
			// copied back reversed through temp_list, which gives descending string order.
			newList_times = MyUtils.removeDuplicateWithOrder(list_times);
			Collections.sort(newList_times);
			for (int i = newList_times.size()-1; i >=0; i--) {
				temp_list.add(newList_times.get(i));
			}
			newList_times.clear();
			newList_times.addAll(temp_list);
			for (int i = 0; i < newList_times.size(); i++) {
				list_days = new ArrayList<MediasData>();	
				// Case 0 scans list_alarm backwards, so items under one key come out in reverse of
				// their list_alarm order (c before a in the example above); cases 1 and 2 scan
				// forwards.
				for (int j =  list_alarm.size()-1; j >=0; j--) {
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
			
			// Counts the mediaList items that carry each header key. Index i lines up with
			// newList_times.get(i), and num is reset after each key.
			for(int i=0;i<newList_times.size();i++) {
				for(int j=0;j<mediaList.size();j++) {	
					if(mediaList.get(j).getTime().equals(newList_times.get(i))) {
						num++;		
					}
				}
				headCountList.put(i, num);
				num=0;
			}
			break;
			
		case 1:
			
			list_times.clear();
			newList_times.clear();
			map_all.clear();
			temp_list.clear();
			mediaList.clear();
			headCountList.clear();
			if (list_days!=null) {
				list_days.clear();
			}
			for (int i = 0; i < list_alarm.size(); i++) {			
				// Same steps as case 0, keyed on the first 6 characters and scanning forwards.
				list_times.add(list_alarm.get(i).getTime().substring(0, 6));
			}
			newList_times = MyUtils.removeDuplicateWithOrder(list_times);
			Collections.sort(newList_times);
			for (int i = newList_times.size()-1; i >=0; i--) {
				temp_list.add(newList_times.get(i));
			}
			newList_times.clear();
			newList_times.addAll(temp_list);
			
			for (int i = 0; i < newList_times.size(); i++) {
				list_days = new ArrayList<MediasData>();	
				for (int j = 0; j < list_alarm.size(); j++) {
					String createTime = list_alarm.get(j).getTime().substring(0, 6);
					if (newList_times.get(i).trim().equals(createTime)) {
						list_days.add(list_alarm.get(j));
					}
				}				
				map_all.put(newList_times.get(i), list_days);
			}
			for (int i = 0; i < newList_times.size(); i++) {
				mediaList.addAll(map_all.get(newList_times.get(i)));
			}
			
			for(int i=0;i<newList_times.size();i++) {
				for(int j=0;j<mediaList.size();j++) {	
					if(mediaList.get(j).getTime().substring(0, 6).equals(newList_times.get(i))) {
						num++;		
					}
				}
				headCountList.put(i, num);
				num=0;
			}
			
			break;

		case 2:
			
			list_times.clear();
			newList_times.clear();
			map_all.clear();
			temp_list.clear();
			mediaList.clear();
			headCountList.clear();
			if (list_days!=null) {
				list_days.clear();
			}
			for (int i = 0; i < list_alarm.size(); i++) {				
				// Same steps again, keyed on the first 4 characters.
				list_times.add(list_alarm.get(i).getTime().substring(0, 4));
			}
			newList_times = MyUtils.removeDuplicateWithOrder(list_times);
			Collections.sort(newList_times);
			for (int i = newList_times.size()-1; i >=0; i--) {
				temp_list.add(newList_times.get(i));
			}
			newList_times.clear();
			newList_times.addAll(temp_list);
			for (int i = 0; i < newList_times.size(); i++) {
				list_days = new ArrayList<MediasData>();	
				for (int j = 0; j < list_alarm.size(); j++) {
					String createTime = list_alarm.get(j).getTime().substring(0, 4);
					if (newList_times.get(i).trim().equals(createTime)) {
						list_days.add(list_alarm.get(j));
					}
				}				
				map_all.put(newList_times.get(i), list_days);
			}
			for (int i = 0; i < newList_times.size(); i++) {
				mediaList.addAll(map_all.get(newList_times.get(i)));
			}
			
			
			for(int i=0;i<newList_times.size();i++) {
				for(int j=0;j<mediaList.size();j++) {	
					if(mediaList.get(j).getTime().substring(0, 4).equals(newList_times.get(i))) {
						num++;
					}
				}
				headCountList.put(i, num);
				num=0;
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Created on the thread that constructs the activity, so the callbacks repackaged below are
	 * handled there and may touch views. msg.what is an IO control type, a session or channel
	 * result code, or one of the local codes -45 and 145 to 148.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			int sessionChannel = bundle.getInt("sessionChannel");
			switch (msg.what) {
			// Posted by the search timeout runnable.
			case -45:
				Toast.makeText(AlarmVideoViewerActivityPro.this,
						AlarmVideoViewerActivityPro.this.getResources().getString(R.string.txtTimeOut),
						Toast.LENGTH_SHORT).show();
				break;
			case 145:
				Toast.makeText(context,
						context.getResources().getString(R.string.txtNetWorkNever),
						Toast.LENGTH_SHORT).show();
				break;
			case 146:
				Toast.makeText(context,
						context.getResources().getString(R.string.txtNetWorkNever),
						Toast.LENGTH_SHORT).show();
				break;
			case 147:
				Toast.makeText(context,
						context.getResources().getString(R.string.txtNoNetWork),
						Toast.LENGTH_SHORT).show();
				break;
			case 148:
				Toast.makeText(context,
						context.getResources().getString(R.string.txtNoRecord),
						Toast.LENGTH_SHORT).show();
				break;
			case 2130:
				if (data != null && (!isTimeout || mIsSearchingEvent)) {
					if (!isTimeout || mIsSearchingEvent) {
						// isTimeout is shared with the 15 s runnable in searchEventList. Whichever
						// of reply or timeout comes first sets it, and the other then does
						// nothing. It is set before the length check, so a short reply, or one
						// arriving while no search is active, still stops the timeout without
						// changing the views. Later replies are taken only while the search is
						// still active.
						isTimeout = true;
						// Event list layout: end flag at 9, count at 10, entries from 12 on
						if (data.length >= 12 && mIsSearchingEvent) {
							// Both bytes are read as signed, so a count above 127 reads as
							// negative and is handled like zero events.
							int end = data[9];
							int cnt = data[10];

							// Cleared for each reply, so each page is converted only once, while
							// list_alarm keeps the earlier pages.
							list.clear();
							if (cnt > 0) {
								int pos = 12;
								int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
								for (int i = 0; i < cnt; i++) {
									// Entries are SAvEvent.getTotalSize() bytes apart, starting at
									// byte 12. Only the first 10 bytes of each are read: 8 of
									// STimeDay, then the event type, then the status. For an entry
									// size of 20 and a 48-byte reply, entry 0 needs 22 bytes and
									// entry 1 needs 42, so both fit, but entry 2 needs 62, so
									// parsing stops there.
									if (i * size + pos + 10 > data.length) {
										break;
									}
									byte[] t = new byte[8];
									System.arraycopy(data, i * size + pos, t, 0, 8);
									STimeDay time = new STimeDay(t);
									byte event = data[i * size + pos + 8];
									byte status = data[i * size + pos + 9];
									list.add(new EventInfo(event, time, status, false));
								}
								// Sorts the page ascending by EventTime milliseconds before
								// conversion, so list_alarm holds each page oldest first.
								Comparator comp = new Comparator() {
									public int compare(Object p1, Object p2) {
										EventInfo s1 = (EventInfo) p1;
										EventInfo s2 = (EventInfo) p2;
										long time1 = s1.EventTime.getTimeInMillis();
										long time2 = s2.EventTime.getTimeInMillis();
										if (time1 > time2)
											return 1;
										if (time1 == time2)
											return 0;
										if (time1 < time2)
											return -1;
										return 0;
									}
								};
								Collections.sort(list, comp);
								if (list != null && list.size() > 0) {
									// Appends this page to list_alarm, regroups and replaces the
									// loading view with the grid.
									getAllData();
									initData(0);
									allLin.setVisibility(View.VISIBLE);	
									loading.setVisibility(View.GONE);
									main.setVisibility(View.VISIBLE);
									bottom.setVisibility(View.VISIBLE);
									noContentTips.setVisibility(View.GONE);
									setGridViewItemWidth(selectID);
									adapter.setData(mediaList, headCountList, newList_times,selectID);
								} else {
									loading.setVisibility(View.GONE);
									noContentTips.setVisibility(View.VISIBLE);	
									allLin.setVisibility(View.GONE);
								}
								
							} else {
								// A zero or negative count shows the empty tips.
								list.clear();
								loading.setVisibility(View.GONE);
								noContentTips.setVisibility(View.VISIBLE);	
								allLin.setVisibility(View.GONE);
							}

							// Only end flag 1 stops further replies being taken; otherwise later
							// pages are parsed as they arrive.
							if (end == 1) {
								mIsSearchingEvent = false;
							}
						}
					}
				}
				break;
			case 795:
				// Two little-endian ints: a command at byte 0 and a result at byte 4. For commands
				// 256 and 258, the result is used as the channel on which to start or stop a
				// record download into DCIM/Snapshot/test.avi.
				int command = Packet.byteArrayToInt_Little(data, 0);
				int result = Packet.byteArrayToInt_Little(data, 4);
				Log.i("app", "result:" + result);
				switch (command) {
				case 256:

					mCamera.start(result, Config.CAMERA_USERNAME, mCamera.getPassword());
					mCamera.startDownLoadRecord(result,
							Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
									+ Environment.DIRECTORY_DCIM + "/Snapshot/" + "test.avi",true,offset);

					break;
				case 258:

					mCamera.stopDownLoadRecord(result);
					mCamera.stop(result);
					break;
				case 257:
					Log.i("bing","AVIOCTRL_RECORD_DELETE");
					Log.i("bing","result:" + result);
					if(deletePosition!=-1&&deletePosition<mediaList.size()){
						for(int i=0;i<list_alarm.size();i++){
							// Removes the first list_alarm entry with the same HMS string as the
							// item at deletePosition, then regroups at the current level.
							if(mediaList.get(deletePosition).getTime_HMS().equals(list_alarm.get(i).getTime_HMS())){
								list_alarm.remove(i);
								break;
							}
						}
						initData(selectID);
						adapter.setData(mediaList, headCountList,newList_times,selectID);	
						Log.i("bing","mediaList remove deletePosition");
					}
					break;
				default:
					break;
				}
				break;
			case 2134:
				// Parsed with SMsgAVIoctrlGetSnapPictureResp2: command 16 starts the channel and a
				// thumbnail download into DCIM/Snapshot/, and command 7 stops both.
				int command_snap = AVIOCTRLDEFs.SMsgAVIoctrlGetSnapPictureResp2.getCommand(data);
				int chanel = AVIOCTRLDEFs.SMsgAVIoctrlGetSnapPictureResp2.getChanel(data);
				switch (command_snap) {
				case 16:

					mCamera.start(chanel, Config.CAMERA_USERNAME, mCamera.getPassword());
					mCamera.startDownLoadThumbnail(chanel,
							Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
									+ Environment.DIRECTORY_DCIM + "/Snapshot/");
					Log.i("lee", "start download Thumbnail");
					break;
				case 7:

					mCamera.stopDownLoadThumbnail(chanel);
						mCamera.stop(chanel);
						Log.i("lee", "stop download Thumbnail");
					break;
				default:
					break;
				}				
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	private void searchEventList(long startTime, long stopTime, int eventType) {
		// Does nothing without a camera. The request goes out on session channel 0 with
		// mCameraChannel inside the payload, and each call posts its own 15 s runnable on
		// handler1.
		if (mCamera != null) {
			mCamera.sendIOCtrl(0, 2129,
					AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(mCameraChannel, startTime, stopTime, (byte) eventType, (byte) 0));
			mIsSearchingEvent = true;
			handler1.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Acts only if no reply has set isTimeout first. It stops the search, clears
					// the list, shows the reacquire button without the no-content text, and posts
					// -45 for the timeout toast.
					if (!isTimeout) {
						isTimeout = true;
						mIsSearchingEvent = false;
						list.clear();
						noContentTips.setVisibility(View.VISIBLE);
						txtNoContent.setVisibility(View.GONE);
						txtReacquire.setVisibility(View.VISIBLE);
						allLin.setVisibility(View.GONE);
						Message msg = handler1.obtainMessage();
						msg.what = -45;
						handler1.sendMessage(msg);
					}
					
				}
			}, 15*1000);
		}
	}
	/**
	 * Inner class, so each instance also holds a reference to the activity. Time is set only by
	 * the first constructor and EventTime only by the second; neither sets uri.
	 */
	public class EventInfo {
		public int EventType;
		public long Time;
		public String uri;
		public int EventStatus;
		public STimeDay EventTime;
		public boolean IsRead;
		public static final int EVENT_UNREADED = 0;
		public static final int EVENT_READED = 1;
		public static final int EVENT_RECORD = 2;

		/**
		 * Random for each instance and returned as a string by getUUID.
		 */
		private UUID m_uuid;

		public EventInfo(int EventType, long Time, int EventStatus) {

			m_uuid = UUID.randomUUID();
			this.EventType = EventType;
			this.Time = Time;
			this.EventStatus = EventStatus;

		}

		public EventInfo(int EventType, STimeDay EventTime, int EventStatus, boolean IsRead) {

			m_uuid = UUID.randomUUID();
			this.EventType = EventType;
			this.EventTime = EventTime;
			this.EventStatus = EventStatus;
			this.IsRead = IsRead;
		}

		public String getUUID() {
			return m_uuid.toString();
		}
	}


	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {

		// Drops callbacks from any other camera by identity. The IO control type becomes msg.what,
		// so handler1 switches on it, and the payload and session channel travel in the bundle.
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
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Result codes share handler1's switch with IO control types and carry no data.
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
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			Message msg = handler1.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler1.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (animationDrawable != null && animationDrawable.isRunning())
			animationDrawable.stop();
		// Unregisters so that camera callbacks stop posting to handler1 once the activity is gone.
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}
	
	/**
	 * Offset sent with the download request and passed to startDownLoadRecord; it starts at 0.
	 */
	int offset=0;
	public void showDeleteDialog(final int position) {
		// Same show-then-setContentView order as showProgressDialog, and likewise not cancelable.
		deleteDialog = new ProgressDialog(AlarmVideoViewerActivityPro.this);
		deleteDialog.show();
		deleteDialog
				.setContentView(R.layout.dialog_cancle_and_confirm);
		deleteDialog.setCancelable(false);
		deleteDialog.setCanceledOnTouchOutside(false);
		TextView dialog_message = (TextView) deleteDialog
				.findViewById(R.id.dialog_message);
		dialog_message.setText(getResources().getString(R.string.dlgAreYouSureToDeleteThisSnapshot));
		TextView tips = (TextView) deleteDialog
				.findViewById(R.id.tips);
		tips.setVisibility(View.GONE);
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
				Log.i("bing","EventType:"+mediaList.get(position).getTypeID());
				Log.i("bing","position:"+position);
				Log.i("bing","sendIOCtrl");
				
				// type -1 is sent for any typeID other than 2 or 3. deletePosition is set after
				// sending, and the 795 reply with command 257 then removes that item.
				int type=-1;
				if(mediaList.get(position).getTypeID()==2){
					type=18;
				}
				if(mediaList.get(position).getTypeID()==3){
					type=1;
				}
				mCamera.sendIOCtrl(0,
						794,
						AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel,
								257, type, mediaList.get(position).getEvent_time().toByteArray()));
				
				Log.i("bing","Event_time:"+mediaList.get(position).getEvent_time().toByteArray());
				deletePosition=position;
			}
		});
	}
	
	public void showDownloadDialog(final int position) {
		// Same dialog, texts and deleteDialog field as showDeleteDialog, but confirming sends
		// command 256 with offset; the 795 reply with command 256 then starts the record download.
		deleteDialog = new ProgressDialog(AlarmVideoViewerActivityPro.this);
		deleteDialog.show();
		deleteDialog
				.setContentView(R.layout.dialog_cancle_and_confirm);
		deleteDialog.setCancelable(false);
		deleteDialog.setCanceledOnTouchOutside(false);
		TextView dialog_message = (TextView) deleteDialog
				.findViewById(R.id.dialog_message);
		dialog_message.setText(getResources().getString(R.string.dlgAreYouSureToDeleteThisSnapshot));
		TextView tips = (TextView) deleteDialog
				.findViewById(R.id.tips);
		tips.setVisibility(View.GONE);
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
				Log.i("bing","EventType:"+mediaList.get(position).getTypeID());
				Log.i("bing","position:"+position);
				Log.i("bing","sendIOCtrl");
				
				int type=-1;
				if(mediaList.get(position).getTypeID()==2){
					type=18;
				}
				if(mediaList.get(position).getTypeID()==3){
					type=1;
				}
				mCamera.sendIOCtrl(0,
						794,
						AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel,
								256, type, mediaList.get(position).getEvent_time().toByteArray(),offset));
				
				Log.i("bing","Event_time:"+mediaList.get(position).getEvent_time().toByteArray());
				deletePosition=position;
			}
		});
	}
	
}
