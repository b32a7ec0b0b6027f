/*
 * Runs the camera search step of setup. When the launch extras carry Wi-Fi details, it starts
 * SendIPAddrUtil sending them. Meanwhile one background thread polls Camera.SearchLAN for camera
 * UIDs and another counts down from 100 in one-second ticks. The threads report back through the
 * handler: a found-UID report swaps the search panel for a list panel and pauses both loops, and
 * the last tick opens CameraResolveErrorActivity. The shared flags onPause and onPauseSearch gate
 * the two loops, and clicks and lifecycle callbacks flip them. Tapping a listed UID hands it to
 * BindCameraActivity.
 */
package com.jh08.test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.oem_11.activity.BindCameraActivity;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyListView;
import com.jh08.utils.MyUtils;
import com.jh08.utils.SendIPAddrUtil;
import com.jh08.view.RoundProgressBar;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;

public class FindCameraActivity extends Activity implements OnClickListener {
	
	private MyListView camListView;
	private ImageView icon;
	private Button btnContinueSearch, cancle_searchUI, cancle_showUI;
	/**
	 * Rows shown by MyAdapter; the handler replaces the whole list with the one the search thread
	 * reports.
	 */
	private ArrayList<String> UIDlist = new ArrayList<String>();
	private SendIPAddrUtil sendIPAddrUtil = null;
	
	private MyAdapter adapter;
	private RelativeLayout find_camera_search, find_camera_show;
	private LinearLayout bar, cameraLin;
	private TextView timer, txtWiFiWrongPwd;
	
	private int progress;
	private RoundProgressBar mRoundProgressBar;
	private String wifissid;
	private String wifipass;
	private int capabilities;
	private SpannableString clickSpan;
	private ThreadFindMyCamera threadFindMyCamera;
	private ThreadProgressIncrease progressIncrease;
	/**
	 * Written only by the search thread, which appends every UID it sees, duplicates included, on
	 * every pass.
	 */
	private ArrayList<String> tempList = new ArrayList<String>();
	
	/**
	 * onPause halts the countdown, onPauseSearch halts the LAN search loop, and
	 * isCameraShowVisiable records that the list panel is up so onResume keeps the countdown
	 * halted.
	 */
	private boolean onPause = false,onPauseSearch= false,isCameraShowVisiable=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_camera_activity);
		MyApplication.getInstance().addActivity(this);
		// Views must exist before initEvent attaches listeners and before initData starts threads
		// that touch the progress bar and handler.
		initView();
		initEvent();
		initData();
	}

	/*****************************************************
	 *  初始化数据
	 */
	private void initData() {
		ViewTreeObserver vto = bar.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes this sizing run once, after the first layout;
				// for a bar 120 px high the ring becomes 120x120 and the icon 100x100.
				bar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int barHeight = bar.getMeasuredHeight();
				int barWidth = bar.getMeasuredWidth();
				ViewGroup.LayoutParams para1 = mRoundProgressBar.getLayoutParams();
				para1.width = barHeight;
				para1.height = barHeight;
				mRoundProgressBar.setLayoutParams(para1);
				
				ViewGroup.LayoutParams para2 = icon.getLayoutParams();
				para2.width = (int) ((barHeight * 1.0f) / 1.2);
				para2.height = (int) ((barHeight * 1.0f) / 1.2);
				icon.setLayoutParams(para2);
			}
		});
		
		// Without extras nothing is broadcast, but the search and countdown threads below still
		// start.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			
			wifissid = bundle.getString("SSID");
			wifipass = bundle.getString("WiFiPassword");
			capabilities = bundle.getInt("capabilities");
			// Capabilities 1 and 2 pass through unchanged, 3 becomes 10, and any other value
			// leaves 0.
			int enctype = 0;
			if(capabilities==1){
				enctype=1;
			}else if(capabilities==2){
				enctype=2;
			}else if(capabilities==3){
				enctype=10;
			}
			
			// The mapped type is offset by 100, so capabilities 3 sends 110 and an unknown value
			// sends 100.
			sendIPAddrUtil = SendIPAddrUtil.get_instance(wifissid,wifipass, 10,5,enctype+100);
			sendIPAddrUtil.start();
		}
		
		threadFindMyCamera = new ThreadFindMyCamera();
		threadFindMyCamera.start();
		
		// The countdown thread starts from the progress field, which is still 0 here.
		progressIncrease = new ThreadProgressIncrease(progress);
		progressIncrease.start();
	}

	private void initEvent() {
		btnContinueSearch.setOnClickListener(this);
		camListView.setOnItemClickListener(itemClickListener);
		txtWiFiWrongPwd.setOnClickListener(this);
		cancle_searchUI.setOnClickListener(this);
		cancle_showUI.setOnClickListener(this);
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Guards taps while no UID has been reported yet.
			if (UIDlist != null && UIDlist.size() != 0) {
				
				Intent intent = new Intent(FindCameraActivity.this,
						BindCameraActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle extras = new Bundle();
				// getItemId returns the position, so this is the UID shown in the tapped row.
				extras.putString("uid", UIDlist.get((int) parent
						.getAdapter().getItemId(position)));
		
				intent.putExtras(extras);
				
				startActivity(intent);
				// Finishing here means Back from the bind screen does not return to this search.
				finish();
				MyUtils.animationRunIn(FindCameraActivity.this);
			}
		}
	};

	private void initView() {
		
		adapter = new MyAdapter();
		camListView = (MyListView) findViewById(R.id.camListView);
		camListView.setAdapter(adapter);
		btnContinueSearch = (Button) findViewById(R.id.btnContinueSearch);
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		find_camera_search = (RelativeLayout) findViewById(R.id.find_camera_search);
		find_camera_show = (RelativeLayout) findViewById(R.id.find_camera_show);
		bar = (LinearLayout) findViewById(R.id.bar);
		cameraLin = (LinearLayout) findViewById(R.id.cameraLin);
		
		find_camera_search.setVisibility(View.VISIBLE);
		find_camera_show.setVisibility(View.GONE);
		
		timer = (TextView) findViewById(R.id.timer);
		
		txtWiFiWrongPwd = (TextView) findViewById(R.id.txtWiFiWrongPwd);
		clickSpan = new SpannableString(getResources().getString(
				R.string.txtWifiPasswordIsWrong));
		UnderlineSpan span = new UnderlineSpan();
		clickSpan.setSpan(span, 0, txtWiFiWrongPwd.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// A transparent highlight keeps a tap on the link-style text from leaving a coloured
		// block.
		txtWiFiWrongPwd.setHighlightColor(Color.TRANSPARENT);
		txtWiFiWrongPwd.setText(clickSpan);
		txtWiFiWrongPwd.setMovementMethod(LinkMovementMethod.getInstance());
		cancle_searchUI = (Button) findViewById(R.id.cancle_searchUI);
		cancle_showUI = (Button) findViewById(R.id.cancle_showUI);
		
		icon = (ImageView) findViewById(R.id.icon);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.cancle_searchUI:
		case R.id.cancle_showUI:
			backDialog();
			break;
		case R.id.txtWiFiWrongPwd:
			intent.setClass(FindCameraActivity.this, GetWifiActivity.class);
			startActivity(intent);
			finish();
			MyUtils.animationRunOut(FindCameraActivity.this);
			break;
		// Going back to the search panel and clearing both flags lets the countdown and the LAN
		// search carry on from where they were paused; UIDs already found stay collected.
		case R.id.btnContinueSearch:
			find_camera_search.setVisibility(View.VISIBLE);
			find_camera_show.setVisibility(View.GONE);
			isCameraShowVisiable = false;
			onPause  = false;
			onPauseSearch= false;
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return UIDlist.size();
		}

		@Override
		public Object getItem(int position) {
			return UIDlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// ViewHold is stored as the row's tag, so recycled rows skip findViewById.
			ViewHold viewHold = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(FindCameraActivity.this)
						.inflate(R.layout.select_cam_list_item_2, null);
				viewHold = new ViewHold();
				viewHold.UID = (TextView) convertView.findViewById(R.id.UID);
				viewHold.IP = (TextView) convertView.findViewById(R.id.ip);
				convertView.setTag(viewHold);
			} else
				viewHold = (ViewHold) convertView.getTag();
			viewHold.UID.setText(UIDlist.get(position));
			// Only UIDs are kept in UIDlist, so the IP field is hidden.
			viewHold.IP.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHold {
			public TextView UID;
			public TextView IP;
		}

	}

	private class ThreadFindMyCamera extends Thread {

		public boolean isRun = false;
		private int time = 0;
		private ArrayList<String> found = new ArrayList<String>();

		/**
		 * Runs on the UI thread when initData builds the thread, emptying the list before any
		 * search result arrives.
		 */
		public ThreadFindMyCamera() {
			isRun = true;
			UIDlist.clear();
		}

		@Override
		public void run() {
			while (isRun) {
				// While paused the loop keeps going without searching; only isRun set to false
				// ends it.
				if (onPauseSearch) {
					continue;
				}
				// A report goes out once at least five passes have run and a UID is known; after
				// passes 1 to 5 with one camera seen, pass 6 sends it and restarts the count at 0.
				if (time >= 5 && found.size() > 0) {
					time = 0;
					Message msg = handler.obtainMessage();
					msg.what = 0xb0;
					msg.obj = found;
					handler.sendMessage(msg);
				}
				st_LanSearchInfo[] arrResp = Camera.SearchLAN();
				String strUID;
				String strIP;
				if (arrResp != null && arrResp.length > 0) {
					for (st_LanSearchInfo resp : arrResp) {
						// The UID and IP arrive as byte arrays and are turned into strings with
						// surrounding whitespace trimmed.
						strUID = new String(resp.UID).trim();
						strIP = new String(resp.IP).trim();
						tempList.add(strUID);
					}
				}
				// tempList is never cleared here, so the list is rebuilt on each pass from every
				// UID collected so far. UIDlist takes it on the UI thread, with the report.
				found = MyUtils.removeDuplicateWithOrder(tempList);
				time++;
			}
		}
	}

	private class ThreadProgressIncrease extends Thread {
		private int mProgress = progress;

		public ThreadProgressIncrease(int mProgress) {
		}

		@Override
		public void run() {
			// Each unpaused pass adds one and sleeps a second, so from 0 the value reaches 100
			// after about 100 seconds of unpaused time.
			while (mProgress <= 100 && !isInterrupted()) {
				if(onPause){
					continue;
				}
				mProgress++;
				// The ring is set directly from this thread, while the countdown text goes through
				// the handler, which runs on the UI thread.
				mRoundProgressBar.setProgress(mProgress);
				Message msg = handler.obtainMessage();
				msg.what = 0xb2;
				msg.arg1 = mProgress;
				handler.sendMessage(msg);
				// Reaching 100 asks the handler to treat the search as timed out.
				if(mProgress==100){
					Message msg2 = handler.obtainMessage();
					msg2.what = 0xb1;
					handler.sendMessage(msg2);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
	
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新显示IPC设备信息ui
			case 0xb0:
				find_camera_search.setVisibility(View.GONE);
				find_camera_show.setVisibility(View.VISIBLE);
				isCameraShowVisiable = true;
				onPause  = true;
				onPauseSearch= true;
				// The handler takes the search thread's list object itself as the adapter's data.
				UIDlist = (ArrayList<String>) msg.obj;
				if( adapter != null){
					adapter.notifyDataSetChanged();
				}
				
				break;
			// 0xb1 搜索IPC设备超时
			case 0xb1:
				// Stops both loops before leaving; SendIPAddrUtil is stopped afterwards by
				// onDestroy through stopThread once finish completes.
				onPause  = true;
				onPauseSearch= true;
				if(threadFindMyCamera!=null){
					threadFindMyCamera.isRun = false;
					threadFindMyCamera.interrupt();
					threadFindMyCamera = null;
				}
				
				if(progressIncrease!=null){
					progressIncrease.interrupt();
					progressIncrease = null;
				}
				
				Intent intent = new Intent();
				intent.setClass(FindCameraActivity.this,CameraResolveErrorActivity.class);
				startActivity(intent);
				finish();
				MyUtils.animationRunIn(FindCameraActivity.this);
				break;
			// 0xb2实时更新广播时间读秒
			case 0xb2:
				// Shows the seconds left, e.g. arg1 37 gives "(63" followed by the seconds string
				// and ")".
				timer.setText("("+(100-msg.arg1)+getResources().getString(R.string.second)+")");
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to a shown list keeps the countdown halted; otherwise it resumes. The search
		// flag is cleared in both cases.
		if(isCameraShowVisiable){
			onPause  = true;
		}else{
			onPause  = false;
		}
		onPauseSearch= false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen halts both loops without ending them, so onResume can restart them.
		onPause  = true;
		onPauseSearch= true;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation, the same as the cancel buttons, and is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void backDialog() {

		// The confirm dialog's first listener just closes it; the second closes it and leaves for
		// FragmentMainActivity.
		MyUtils.creatFunctionDialog(FindCameraActivity.this, R.string.txtAddDialogMessage, R.string.txtCancle,R.string.txtOK, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyUtils.stopFunctionDialog();
			}
		}, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyUtils.stopFunctionDialog();
				Intent intent = new Intent();
				intent.setClass(FindCameraActivity.this, FragmentMainActivity.class);
				startActivity(intent);
				finish();
				MyUtils.animationRunOut(FindCameraActivity.this);
			}
		});
	}
	
	/**
	 * isRun false ends the search loop after its current pass, and interrupt breaks the countdown
	 * out of its sleep; the fields are nulled so a second call does nothing.
	 */
	private void stopThread(){
		onPause  = true;
		onPauseSearch= true;
		if(threadFindMyCamera!=null){
			threadFindMyCamera.isRun = false;
			threadFindMyCamera.interrupt();
			threadFindMyCamera = null;
		}
		
		if(progressIncrease!=null){
			progressIncrease.interrupt();
			progressIncrease = null;
		}
		
		if(sendIPAddrUtil!=null){
			sendIPAddrUtil.stop();
			sendIPAddrUtil = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the activity always runs stopThread, so the two loops and the Wi-Fi sender
		// stop on every exit path.
		stopThread();
	}
}
