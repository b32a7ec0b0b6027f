/*
 * Lets the user pick a time zone for a camera during binding and sends that choice to the camera.
 * onCreate finds the camera and device records that match the uid and uuid extras, loads the rows
 * of the timeZone.csv asset into timeZoneList, and shows them in a list with one row checked.
 * Tapping a row moves the check and mPostition; pressing OK starts ThreadSetCameraTimezone, which
 * builds a 32-byte packet from the selected row and sends it once the device is online. IO control
 * replies reach the main-thread handler through receiveIOCtrlData; on the reply or on the 30 s
 * timeout the handler stops the thread and returns to FragmentMainActivity.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jh08.Application.MyApplication;
import com.jh08.adapter.TimeZoneAdapter;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.bean.TimeZone;
import com.jh08.jpush.JPushUtil;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.DateUtils;
import com.jh08.utils.MyUtils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class BindCameraSetTimeZoneActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,IRegisterIOTCListener {
	
	
	private ImageView back,OK;
	private ListView listView;
	private TimeZoneAdapter adapter;
	private ArrayList<TimeZone> list = new ArrayList<TimeZone>();// 适配器的数据源
	/**
	 * Keyed by row index, so map.get(i) and list.get(i) are the same TimeZone object; the icon
	 * loop in onCreate goes through the map and onItemClick goes through the list.
	 */
	private HashMap<Integer, TimeZone> map = new HashMap<Integer, TimeZone>();
	/**
	 * Each entry holds 11 comma-joined CSV fields; field 0 is the name, 5 the offset, 7 and 8 the
	 * daylight-saving start rule and time, and 9 and 10 the end rule and time.
	 */
	private String[] timeZoneList = null; // 时区数据源
	
	private ThreadSetCameraTimezone threadSetCameraTimezone;
	
	private String devUUID;
	private String devUID;
	private MyCamera mCamera = null;
	private DeviceInfo mDevice;
	
	/**
	 * Index of the selected row; the worker thread also writes it into the packet as the zone
	 * number, so it must stay inside timeZoneList.
	 */
	private int mPostition = 243;
	/**
	 * Offset in minutes, filled by getTimeZonetDate just before each send and saved on timeout.
	 */
	private int mtotalMinute = 0;
	private byte[] szTimeZoneString = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.activity_add_camera_time_zone);
		MyApplication.getInstance().addActivity(this);
		
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			devUUID = data.getString("dev_uuid", "");
			devUID = data.getString("dev_uid", "");
		}
		// The first camera whose UUID and UID both match, ignoring case, is used; mCamera stays
		// null if none matches.
		for (MyCamera user : FragmentMainActivity.CameraList) {
			if (devUUID.equalsIgnoreCase(user.getUUID())
					&& devUID.equalsIgnoreCase(user.getUID())) {
				mCamera = user;
				break;
			}
		}
		
		// DeviceInfo supplies the Online flag that the worker thread polls before sending.
		if (FragmentMainActivity.DeviceList != null) {
			for (DeviceInfo devInfo : FragmentMainActivity.DeviceList) {
				if (devUUID.equalsIgnoreCase(devInfo.UUID)
						&& devUID.equalsIgnoreCase(devInfo.UID)) {
					mDevice = devInfo;
					break;
				}
			}
		}
		
		// 获取时区数据并转换为适配器可用的源
		initTimeZone();
		
		// These assignments run after initTimeZone, so the default row depends only on the
		// CustomAppUtils checks.
		if(CustomAppUtils.isJHTCamera(this)){
			mPostition = 202;
		}else if(CustomAppUtils.isWattioCustom(this)){
			mPostition = 302;
		}else{
			mPostition = 243;
		}
		
		// Builds one TimeZone per CSV row; the list shows only the name and the offset (field 5).
		for (int i = 0; i < this.timeZoneList.length; i++) {
			TimeZone item = new TimeZone();
			String[] str = timeZoneList[i].split(","); // 多个参数使用,号分隔
			item.setName(str[0]);
			item.setOffSet(str[5]);
			item.setIcon(null);
			map.put(i, item);
			list.add(item);
		}
		// 获取控件，为适配器指定数据源
		listView = (ListView) findViewById(R.id.listView);
		adapter = new TimeZoneAdapter(this, list);
		listView.setAdapter(adapter);
		// Scrolls the list so the default row is visible; the check mark comes from the icon loop
		// below.
		listView.setSelection(mPostition);// 打开这个activity时的默认状态
		listView.setOnItemClickListener(this);
		
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		OK = (ImageView)findViewById(R.id.OK);
		OK.setOnClickListener(this);
		
		// Marks exactly one row, the one at mPostition, with the confirm icon and clears every
		// other row.
		for (int i = 0; i < map.size(); i++) {
			if(i == mPostition){
				map.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
			}else{
				map.get(i).setIcon(null);
			}
		}
		// 更新数据
		adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Loads the CSV, then decodes the camera's stored time zone bytes as UTF-8 and keeps the index
	 * of the last row whose name occurs in that text.
	 */
	private void initTimeZone() {

		getTimeZoneCSV();
		if (timeZoneList != null) {
			if (mCamera != null) {
				for (int i = 0; i < timeZoneList.length; i++) {
					String timeStrValue = null;
					try {
						timeStrValue = new String(mCamera.getTimeZoneString(),
								0, mCamera.getTimeZoneString().length, "utf-8");
						if (timeZoneList[i] != null) {
							if (timeStrValue.indexOf(timeZoneList[i].split(",")[0]) != -1) {
								mPostition = i;
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
	/**
	 * Sizes timeZoneList by counting the file's rows, then fills it; with one file, nCount[1] =
	 * getConut(file, 0).
	 */
	private void getTimeZoneCSV() {
		java.util.TimeZone tz = java.util.TimeZone.getDefault();
		String str = tz.getDisplayName(false, java.util.TimeZone.SHORT);
		String timeZoneID = tz.getID();
		
		String[] fileName = { "timeZone.csv" };

		int[] nCount = new int[6];
		for (int i = 1; i < fileName.length + 1; i++) {
			nCount[i] = 0;
			nCount[i] = getConut(fileName[i - 1], nCount[i - 1]);
		}

		// Subtracting one leaves out the header row that getCSVdata skips.
		timeZoneList = new String[nCount[1] - 1];
		for (int i = 0; i < fileName.length; i++){
			getCSVdata(fileName[i], nCount[i] - 1);
		}
		
	}
	private void getCSVdata(String sFileName, int nCount) {
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = this.getResources().getAssets().open(sFileName);
			// Reads the asset as GBK and fills timeZoneList in file order, starting at index 0.
			reader = new BufferedReader(new InputStreamReader(is, "GBK"));
			String line = null;
			int nRow = 0;
			int count = 0;

			while ((line = reader.readLine()) != null) {
				String item[] = line.split(",");
				// 第一行为表头，跳过
				if (nRow > 0) {
					// Only columns 0 to 10 are copied, so a line must have at least 11
					// comma-separated fields.
					timeZoneList[count] = new String(item[0] + "," + item[1]
							+ "," + item[2] + "," + item[3] + "," + item[4]
							+ "," + item[5] + "," + item[6] + "," + item[7]
							+ "," + item[8] + "," + item[9] + "," + item[10]);
					count++;

				}
				nRow++;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
	}
	/**
	 * Adds to count one for each line whose third column is not "--", and returns the total; an
	 * IOException leaves the count reached so far.
	 */
	private int getConut(String sFileName, int count) {
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = this.getResources().getAssets().open(sFileName);
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;

			while ((line = reader.readLine()) != null) {
				String item[] = line.split(",");
				if (!item[2].equals("--")) {
					count++;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		return count;
	}


	@Override
	public void onClick(View v) {
		Bundle data = new Bundle();
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.OK:
			// The loading dialog stays up until the handler gets the reply or the timeout.
			MyUtils.creatLoadingDialog(BindCameraSetTimeZoneActivity.this);
			// Stops any earlier sender first, so at most one thread sends the setting at a time.
			if (threadSetCameraTimezone != null) {
				threadSetCameraTimezone.isRun = false;
				threadSetCameraTimezone.interrupt();
				threadSetCameraTimezone = null;
			}
			threadSetCameraTimezone = new ThreadSetCameraTimezone();
			threadSetCameraTimezone.start();
			
			break;
			
		default:
			break;
		}
		
	}
	/**
	 * Created on the UI thread, so it runs on the main looper and can touch views and start
	 * activities; receiveIOCtrlData forwards every IO control message here, keyed by its type.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// The preferences file is named by the camera UID, so each camera keeps its own saved
			// values.
			SharedPreferences spf = BindCameraSetTimeZoneActivity.this.getSharedPreferences(mCamera.getUID(), Context.MODE_PRIVATE);
			switch (msg.what) {
			// The reply case stops the sender thread and leaves without writing preferences.
			case 2336:// 设置时区指令应答
				if(threadSetCameraTimezone != null) {
					threadSetCameraTimezone.isRun = false;
					threadSetCameraTimezone.interrupt();
					threadSetCameraTimezone = null;
				}
				MyUtils.stopLoadingDialog();
				saveCamera();
				break;
			// The worker thread posts this value itself after 30 s without a reply.
			case 142:// 设置时区指令超时
				if(threadSetCameraTimezone != null) {
					threadSetCameraTimezone.isRun = false;
					threadSetCameraTimezone.interrupt();
					threadSetCameraTimezone = null;
				}
				MyUtils.stopLoadingDialog();
				// Stores the chosen row, the offset in minutes and a TIMEOUT flag under the
				// camera's UID, so other code can see that the setting was not confirmed.
				SharedPreferences.Editor editor = spf.edit();
				editor.putInt("mPostition", mPostition);
				editor.putInt("mtotalMinute",  mtotalMinute);
				editor.putBoolean("TIMEOUT", true);
				editor.commit();
				saveCamera();
				break;
			}
		}
	};
	/**
	 * Does nothing when mCamera is null, so the screen then stays open after the dialog closes.
	 */
	private void saveCamera() {
		if (mCamera != null) {
			// Unregistered before finishing so later IO control data no longer reaches this
			// activity's handler.
			mCamera.unregisterIOTCListener(this);
			JPushUtil.setAliasAndTags(this.getApplicationContext(), "",
					JPushUtil.getTag());
			Bundle mBundle = new Bundle();
			mBundle.putString("dev_uid", mCamera.getUID());
			mBundle.putString("dev_uuid", mCamera.getUUID());
			Intent intent = new Intent(
					BindCameraSetTimeZoneActivity.this,
					FragmentMainActivity.class);
			// Brings an existing FragmentMainActivity to the front instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			this.finish();
			MyUtils.animationRunIn(BindCameraSetTimeZoneActivity.this);
		}
	}
	/**
	 * Both flags are read and written across the UI thread and this thread; isRun is cleared from
	 * outside to stop the loop, and isSend makes sure the packet is sent once.
	 */
	private class ThreadSetCameraTimezone extends Thread{
		private long startTime = 0;
		private boolean isRun = false;
		private boolean isSend = false;
		public ThreadSetCameraTimezone() {
			this.isRun = true;
			this.startTime = System.currentTimeMillis();
		}

		public void run() {
			while (this.isRun) {
				// After 30 s the loop stops and the handler gets message 142; this check runs on
				// every pass, online or not.
				if (System.currentTimeMillis() - startTime > 30 * 1000) {
					this.isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = 142;
					handler.sendMessage(msg);
				}
				if (mCamera != null) {
					mCamera.registerIOTCListener(BindCameraSetTimeZoneActivity.this);
					// An offline device makes the loop sleep 3 s and try again; an interrupt from
					// the UI thread ends that sleep early.
					if(mDevice.Online){
						if(!isSend){
							// The zone number sent is the list index itself.
							byte[] tz = MyUtils.intToByteArray2(mPostition);
							String[] str = timeZoneList[mPostition].split(","); 
							// 将str[5]（+07:00）转换为分钟数mtotalMinute
							getTimeZonetDate(str[5].substring(0, 6));
							// Layout: bytes 0-3 support flag, 4-7 offset minutes, 8-11 zone index,
							// 12-15 daylight-saving flag (0), 16-23 start rule, 24-31 end rule.
							byte[] data = new byte[32];
							byte[] isSupportTimeZone = Packet.intToByteArray_Little(mCamera
									.getIsSupportTimeZone());
							// The camera's own support value goes back first, in little-endian
							// order.
							System.arraycopy(isSupportTimeZone, 0, data, 0, 4);
							byte[] timeZoneInfo = new byte[8];
							byte[] offSet = Packet.intToByteArray_Little(mtotalMinute);
							Log.i("alex", "offset:"
									+ Packet.byteArrayToInt_Little(offSet));
							System.arraycopy(offSet, 0, timeZoneInfo, 0, 4);
							System.arraycopy(tz, 0, timeZoneInfo, 4, 4);
							System.arraycopy(timeZoneInfo, 0, data, 4, 8);
							// 否支持夏令时
							byte[] nIsSupportDaylightSavingTime = Packet.intToByteArray_Little(0);
							System.arraycopy(nIsSupportDaylightSavingTime, 0,
									data, 12, 4);
							String strtStartTimeRule;
							byte[] startTimeByte = new byte[8];
							// 夏令时开始时间规则

							strtStartTimeRule = str[7];

							if (strtStartTimeRule == null
									|| strtStartTimeRule.equals("")) {
								startTimeByte[0] = 0;
								startTimeByte[1] = 0;
								startTimeByte[2] = 0;
								startTimeByte[3] = 0;
								startTimeByte[4] = 0;
							} else {
								// The rule field is split on ";", and its parts are stored in the
								// order 2, 0, 1 at bytes 2 to 4, with bytes 0 and 1 left as zero.
								String[] startDataRule = str[7].split(";");
								startTimeByte[0] = 0;
								startTimeByte[1] = 0;
								startTimeByte[2] = (byte) Integer.valueOf(
										startDataRule[2]).intValue();
								startTimeByte[3] = (byte) Integer.valueOf(
										startDataRule[0]).intValue();
								startTimeByte[4] = (byte) Integer.valueOf(
										startDataRule[1]).intValue();
							}
							String strStartTime = str[8];
							if (strStartTime == null || strStartTime.equals("")) {
								startTimeByte[5] = 0;
								startTimeByte[6] = 0;
								startTimeByte[7] = 0;
							} else {
								// Hours come from the first part after dropping its first
								// character; minutes and seconds follow, each cast to one byte.
								String[] time = str[8].split(":");
								startTimeByte[5] = (byte) Integer.valueOf(
										time[0].substring(1)).intValue();
								startTimeByte[6] = (byte) Integer.valueOf(
										time[1]).intValue();
								startTimeByte[7] = (byte) Integer.valueOf(
										time[2]).intValue();
							}
							System.arraycopy(startTimeByte, 0, data, 16, 8);

							String strtEndTimeRule;
							byte[] endTimeByte = new byte[8];
							// 夏令时结束时间规则
							strtEndTimeRule = str[9];
							if ((strtEndTimeRule == null || strtEndTimeRule
									.equals(""))) {
								endTimeByte[0] = 0;
								endTimeByte[1] = 0;
								endTimeByte[2] = 0;
								endTimeByte[3] = 0;
								endTimeByte[4] = 0;
							} else {
								// The end rule is encoded the same way as the start rule and goes
								// into bytes 24 to 31.
								String[] endDataRule = str[9].split(";");
								endTimeByte[0] = 0;
								endTimeByte[1] = 0;
								endTimeByte[2] = (byte) Integer.valueOf(
										endDataRule[2]).intValue();
								endTimeByte[3] = (byte) Integer.valueOf(
										endDataRule[0]).intValue();
								endTimeByte[4] = (byte) Integer.valueOf(
										endDataRule[1]).intValue();
							}
							String strEndTime = str[10];
							if ((strEndTime == null || strEndTime.equals(""))) {
								endTimeByte[5] = 0;
								endTimeByte[6] = 0;
								endTimeByte[7] = 0;
							} else {
								String[] time = str[10].split(":");
								endTimeByte[5] = (byte) Integer.valueOf(
										time[0].substring(1)).intValue();
								endTimeByte[6] = (byte) Integer.valueOf(
										time[1]).intValue();
								endTimeByte[7] = (byte) Integer.valueOf(
										time[2]).intValue();
							}
							System.arraycopy(endTimeByte, 0, data, 24, 8);
							
							// Sent on channel 0; the reply comes back through receiveIOCtrlData.
							mCamera.sendIOCtrl(0, 2329, data);
							Log.i("TimeZOne","-----------set timezone(BindCameraSetTimeZoneActivity):"+ (mCamera.getUID()));
							DateUtils.writePrintfData("-----------set timezone(BindCameraSetTimeZoneActivity):"+ (mCamera.getUID()));
							
							// Once set, later passes only check the timeout, until the handler
							// clears isRun.
							isSend = true;
						}
					}else{
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	// 将"+HH:MM"或"-HH:MM"格式的时差转换为分钟数
	private void getTimeZonetDate(String nTime) {
		// A string with no "+" is treated as negative: "-05:30" gives -(5*60) - 30 = -330, and
		// "+05:30" gives 330.
		int nHour = 0;
		int nMinute = 0;
		int nTotalMinute = 0;
		if (nTime.indexOf("+") != -1) {
			int nStart = 0, nEnd = 0;
			nStart = nTime.indexOf("+") + 1;
			nEnd = nTime.indexOf(":");
			nHour = Integer.parseInt(nTime.substring(nStart, nEnd));
			nMinute = Integer.parseInt(nTime.substring(nEnd + 1));
			nTotalMinute = nHour * 60 + nMinute;
		} else {
			int nStart = 0, nEnd = 0;
			nStart = nTime.indexOf("-") + 1;
			nEnd = nTime.indexOf(":");
			nHour = Integer.parseInt(nTime.substring(nStart, nEnd));
			nMinute = Integer.parseInt(nTime.substring(nEnd + 1));
			nTotalMinute = nHour * (-60) - nMinute;
		}
		this.mtotalMinute = nTotalMinute;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		for (int i = 0; i < list.size(); i++) {
			if(i == position){
				list.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
			}else{
				list.get(i).setIcon(null);
			}
		}
		mPostition = position;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel,
			Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
		
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		
		
	}
	
	
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUID());
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);

		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (threadSetCameraTimezone != null) {
			threadSetCameraTimezone.isRun = false;
			threadSetCameraTimezone.interrupt();
			threadSetCameraTimezone = null;
		}

	}

	
}
