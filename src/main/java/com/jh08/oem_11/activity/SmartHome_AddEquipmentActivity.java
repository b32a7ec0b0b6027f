/*
 * Lets the user page through three fixed 433 sensor kinds and ask the camera picked in
 * FragmentMainActivity.CameraList to pair the one shown. onCreate registers this activity as that
 * camera's IOTC listener, initData fills equipList, and initView renders entry 0. The pair button
 * shows a loading dialog and sends an add request for the current entry. Camera replies reach
 * receiveIOCtrlData and are re-posted to handler1, where the status byte of the add response
 * selects success, a negative-status exit, or waiting under a 12 second timeout. onDestroy removes
 * the listener.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.bean.EquipmentInfo;
import com.jh08.bean.MyCamera;
import com.jh08.utils.MyUtils;
import com.jh08.utils.SharedPreUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：智能联动添加设备界面
 */
public class SmartHome_AddEquipmentActivity extends Activity implements OnClickListener, IRegisterIOTCListener {

	private static final byte AVIOCTRL_EVENT_433_DOOR_SENSOR_DETECTED = 36;		// 智能门感
	private static final byte AVIOCTRL_EVENT_433_SMOKE_DETECTED = 37;			// 烟雾报警器
	private static final byte AVIOCTRL_EVENT_433_SMART_SENS = 38;				// 智能人体感应器
	
	private ImageView back,iv_left_arrow,iv_right_arrow,iv_center_content;
	private Button btn_matchBtn;
	private TextView tv_equipmentName,txt_equipment_dec;
	private Context mContext;
	private List<EquipmentInfo> equipList;  // 设备信息
	private MyCamera myCamera;  
	/**
	 * Index of the entry on screen; setContent keeps it between 0 and equipList.size()-1, and
	 * sendIoCtr takes it as the device type.
	 */
	private int recordIndex = -1;
	private boolean firstTimeMatching = true;  //  是否刚开始配对
	private boolean firstTimeMatchSuccessed = true; //第一次配对成功
	private boolean firstTimeMatfialed = true;		//第一次配对失败
	private boolean firstTimeMated = true;  		// 是否才配对成功
	private boolean firstRquestTimeOut = true;  	// 第一次请求超时
	private boolean firsMatching = true;	// 是否正在配对中
	/**
	 * Cleared on a negative or zero status; the 12 second check posted for status 1 reports a
	 * timeout only while this is still true.
	 */
	private boolean isTimeOut = true;		// 是否配对超时
	private int scount = 0;
	/**
	 * Index into FragmentMainActivity.CameraList taken from the "position" extra; at -1 myCamera
	 * is never set. It is also what sendIoCtr saves under TYPEID.
	 */
	private int groupPostion = -1;
	private int equipmentId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_home__add_equipment);
		mContext = this;
		
		// 获得FragmentMainActivity 的数组下标
		groupPostion =(Integer) getIntent().getExtras().get("position");
		// 获取mycamera
		if (groupPostion != -1) {
			// The camera object is shared with FragmentMainActivity; registering makes its IOCtrl
			// replies reach receiveIOCtrlData until onDestroy unregisters.
			myCamera = FragmentMainActivity.CameraList.get(groupPostion);
			if (myCamera != null) {
				myCamera.registerIOTCListener(this);
				Log.i("smart_home", "registerIOTCListener:" + myCamera.getUID());
			}
		}
		// initData must run first, because initView calls setContent(0), which reads equipList.
		initData();
		initView();
	}

	/**
	 * 方法描述：初始化数据
	 */
	private void initData() {
		// List order is the type index used by sendIoCtr: 0 maps to the door sensor event code, 1
		// to smoke, 2 to the body sensor.
		equipList = new ArrayList<EquipmentInfo>();
		equipList.add(new EquipmentInfo(getResources().getString(R.string.txt_samrtdoor),R.drawable.smart_door,R.string.txt_dec_samrtdoor));
		equipList.add(new EquipmentInfo(getResources().getString(R.string.txt_smoke_detector),R.drawable.smart_smoke_detector,R.string.txt_dec_smoke_detector));
		equipList.add(new EquipmentInfo(getResources().getString(R.string.txt_SmartSens),R.drawable.hongwai,R.string.txt_dec_SmartSens));
	}

	/**
	 * 方法描述：初始化View
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		tv_equipmentName = (TextView) findViewById(R.id.tv_equipmentName);
		iv_left_arrow = (ImageView) findViewById(R.id.iv_left_arrow);
		iv_right_arrow = (ImageView) findViewById(R.id.iv_right_arrow);
		btn_matchBtn = (Button) findViewById(R.id.btn_matchBtn);
		iv_center_content = (ImageView) findViewById(R.id.iv_center_content);
		txt_equipment_dec = (TextView) findViewById(R.id.txt_equipment_dec);
		back.setOnClickListener(this);
		iv_left_arrow.setOnClickListener(this);
		iv_right_arrow.setOnClickListener(this);
		btn_matchBtn.setOnClickListener(this);
		setContent(0);
	}
	
	/**
	 * 方法描述：设置内容
	 */
	private void setContent(int index) {
		tv_equipmentName.setText(equipList.get(index).getEquipmentName());
		iv_center_content.setBackgroundResource(equipList.get(index).getContentIv());
		txt_equipment_dec.setText(equipList.get(index).getEquipmentDec());
		// Arrow state keeps navigation in range: at 0 the left arrow is disabled, at the last
		// index the right one is; with three entries, index 1 enables both and index 2 disables
		// the right.
		if (index == 0) {
			iv_left_arrow.setBackgroundResource(R.drawable.smart_left_grayarrow);
			iv_right_arrow.setBackgroundResource(R.drawable.smart_right_bluearrow);
			iv_left_arrow.setEnabled(false);
			iv_right_arrow.setEnabled(true);
		}else if (index == equipList.size()-1) {
			iv_left_arrow.setBackgroundResource(R.drawable.smart_left_bluearrow);
			iv_right_arrow.setBackgroundResource(R.drawable.smart_right_grayarrow);
			iv_left_arrow.setEnabled(true);
			iv_right_arrow.setEnabled(false);
		}else {
			iv_left_arrow.setBackgroundResource(R.drawable.smart_left_bluearrow);
			iv_right_arrow.setBackgroundResource(R.drawable.smart_right_bluearrow);
			iv_left_arrow.setEnabled(true);
			iv_right_arrow.setEnabled(true);
		}
		recordIndex = index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:  // 点击返回键
			finish();
			break;
		case R.id.iv_left_arrow:  //点击左边
			// Cannot go below 0, since setContent disables the left arrow at index 0.
			setContent(recordIndex-1);
			break;
		case R.id.iv_right_arrow:  // 点击右边
			setContent(recordIndex+1);
			break;
		case R.id.btn_matchBtn:  // 开始配对
			// The 5 second dismissal runs even if pairing is still going; handler1 may change the
			// dialog text or close it sooner.
			MyUtils.creatLoadingTextDialog(mContext, getResources().getString(R.string.txtLoading));
			handler1.postDelayed(new Runnable() {
				public void run() {
					MyUtils.stopLoadingTextDialog();
				}
			}, 5000);
			sendIoCtr(recordIndex);
			break;
		default:
			break;
		}
	}
	

	/**
	 * Builds a 4-byte add request whose first byte is the event code for the type, the other bytes
	 * left zero, and sends it on channel 0. Only type 0 also pushes the camera's name. A type
	 * other than 0, 1 or 2 sends nothing but still saves groupPostion.
	 */
	public void sendIoCtr(int type) {
		byte[] SMsgAVIoctrlAdd433DeviceReq = new byte[4];
		if (type == 0) {
			SMsgAVIoctrlAdd433DeviceReq[0] = AVIOCTRL_EVENT_433_DOOR_SENSOR_DETECTED;
			// 2337: IOTYPE_USER_IPCAM_ADD_433_DEVICE_REQ
			myCamera.sendIOCtrl(0, 2337, SMsgAVIoctrlAdd433DeviceReq);
			// 2307: IOTYPE_USER_IPCAM_SET_DEVICE_NAME_REQ
			myCamera.sendIOCtrl(0, 2307, 
					AVIOCTRLDEFs.SMsgAVIoctrlSetUserInfoReq.parseContent("", "", "", myCamera.getName()));
			Log.i("smart_home", "IOTYPE_USER_IPCAM_ADD_433_DEVICE_REQ:" +myCamera.getUID());
			Log.i("smart_home", "IOTYPE_USER_IPCAM_SET_DEVICE_NAME_REQ:" +myCamera.getUID());
		}else if (type == 1) {
			SMsgAVIoctrlAdd433DeviceReq[0] = AVIOCTRL_EVENT_433_SMOKE_DETECTED;
			myCamera.sendIOCtrl(0, 2337, SMsgAVIoctrlAdd433DeviceReq);
		}else if (type == 2) {
			SMsgAVIoctrlAdd433DeviceReq[0] = AVIOCTRL_EVENT_433_SMART_SENS;
			myCamera.sendIOCtrl(0, 2337, SMsgAVIoctrlAdd433DeviceReq);
		}
		// Stores the camera's list index, not the device type, under TYPEID.
		SharedPreUtil.savedInt(mContext, "TYPEID", groupPostion); //存进去
	}
	
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Replies from other cameras are ignored; matching ones are packed into a Message so
		// handler1, created with the activity on the main thread, handles them where views and
		// toasts can be used.
		if (myCamera == camera) {  
			 Bundle bundle = new Bundle();
			 bundle.putInt("sessionChannel", avChannel);
			 bundle.putByteArray("data", data);
			 Message msg = new Message();
			 msg.what = avIOCtrlMsgType;	 
			 msg.setData(bundle);
			 handler1.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}
	
	/**
	 * 描述: messageer处理
	 */
	private Handler handler1 = new Handler() 
	{
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case 2308: // IOTYPE_USER_IPCAM_SET_DEVICE_NAME_RESP
				Log.i("smart_home", "IOTYPE_USER_IPCAM_SET_DEVICE_NAME_RESP:"+myCamera.getUID());
				break;
			case 2338: // IOTYPE_USER_IPCAM_ADD_433_DEVICE_RESP
				Log.i("smart_home", "OTYPE_USER_IPCAM_ADD_433_DEVICE_RESP:"+myCamera.getUID());
				// The response's first byte is a status: negative ends pairing, 0 is success, 1
				// means still pairing; other values are ignored.
				if(data[0] <0){
					MyUtils.stopLoadingTextDialog();
					// Shows the toast once even if several negative responses arrive before finish
					// takes effect.
					if (firstTimeMated) {
						Toast.makeText(mContext, getResources().getString(R.string.txt_Have_matching), Toast.LENGTH_SHORT).show();
						firstTimeMated = false;
					}
					// Clearing isTimeOut stops any pending 12 second check from reporting a
					// timeout.
					isTimeOut = false;
					finish();
				}else if (data[0] == 0) { // 配对成功
					scount++;
					MyUtils.setDialogText(getResources().getString(R.string.txt_Match_Successed));
					// Waits 1 second so the success text is visible before the dialog closes and
					// the screen finishes.
					handler1.postDelayed(new Runnable() {
						public void run() {
							MyUtils.stopLoadingTextDialog();
							isTimeOut = false;
							finish();
						}
					}, 1000);
				}else if(data[0] == 1){// 正在配对中
					if (!isFinishing() && firstTimeMatching) {
						MyUtils.setDialogText(getResources().getString(R.string.txt_start_match));
						firstTimeMatching = false; 
					}
					// Each status 1 response posts its own check. Example: status 1 at 0 s and
					// success at 3 s clears isTimeOut at 4 s, so the check at 12 s does nothing;
					// with no later reply it closes the dialog, and only the first expiring check
					// shows the timeout toast and finishes.
					handler1.postDelayed(new Runnable() {
						public void run() {
							if (isTimeOut) {
								MyUtils.stopLoadingTextDialog();
								if(firstRquestTimeOut){
									firstRquestTimeOut = false;
									if (firsMatching) {
										firsMatching = false;
										Toast.makeText(mContext, getResources().getString(R.string.media_request_time_out), Toast.LENGTH_SHORT).show();
									}
									finish();
								}
							}
						}
					}, 12*1000);
				}
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared camera from calling back into this finished activity.
		if (myCamera !=null) {
			myCamera.unregisterIOTCListener(this);
		}
	}
}
