/*
 * Drives the last stage of adding a camera. It connects to the device over IOTC, may push the
 * phone's Wi-Fi settings to it, registers it with the account over HTTP, then swaps the camera
 * password and opens the success screen. Work runs on two background threads: a polling connect
 * thread and a one-shot bind thread. Their results and the IOTC listener callbacks all become
 * Messages whose what field picks a branch of one main-thread handler. The handler and the connect
 * thread share the DeviceInfo object: the handler sets its Online flag and the thread polls that
 * flag. Failure and timeout branches open the bind-failure screen with the add way and device UID.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.gif.GifView;
import com.jh08.listener.CameraBindDataSendListener;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DataUtils;
import com.jh08.utils.DialogUtils;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.SharedPreferencesUtil;
import com.jh08.utils.WifiAdmin;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own IOTC listener, so camera callbacks land in the shared handler.
 */
public class AddCameraBindingActivity extends Activity implements
		OnClickListener, IRegisterIOTCListener {
	private ImageView iv_left, iv_right;
	private TextView title_name, bt_voice;
	private Button bt_reset;
	private TextView tv_bind_note;
	private ImageView iv_bindfail;
	private GifView iv_binding;

	private String devUUID;
	private String devUID;
	private String newPassword;
	private String nick_name;
	private int SCAN_NET;
	private String wifi_ssid;
	private String wifi_pass;
	private int capabilities;
	private WifiAdmin wifiAdmin;
	/**
	 * Static, so it is shared by all instances; startActivity(MyCamera) hands the bound camera and
	 * device to it, and while it is null nothing is handed over and no app info is sent.
	 */
	private static CameraBindDataSendListener mBindDataSendListener;
    
	/**
	 * Handler codes; they share the what space with IOTC connection states (1 to 8), SDK codes and
	 * IOCtrl types, so new codes must not reuse those values.
	 */
	public static final int CONNECT_PHONE_WIFI_TIMEOUT = 10;
	public static final int CONNECT_PHONE_WIFI_SUCCESS = 11;
	public static final int CONNECT_DEVICE_TIMEOUT = 12;
	public static final int CONNECT_DEVICE_SUCCESS = 13;
	public static final int BIND_DEVICE_TIMEOUT = 14;
	/**
	 * Ten seconds to wait for the password-change reply before the success screen opens anyway.
	 */
	public static final int SEND_IOCTRL_DELAY = 1000 * 10;
	public static final int DELAY_TIME = 1000 * 45;
	public static final int SET_DEVICE_WIFI_TIMEOUT = 16;
	public static final int BIND_COUNT_TIMEOUT = 17;
	/**
	 * Used as 180 one-second ticks of the count timer and, times 1000, as the 180 000 ms limit of
	 * the connect thread.
	 */
	public static final int TIME_COUNT = 3 * 60;

	/************** 设备S参数 ****************/
	private MyCamera mCamera; // camera实例
	private DeviceInfo mDevice;// 设备信息

	/**
	 * Bind result written by the bind thread; it starts at -1 so an unparsable first reply counts
	 * as failure.
	 */
	private int ret = -1;

	private byte[] szTimeZoneString = null;

	/**
	 * Lets the Wi-Fi setup branch run once per activity, so the reconnect after the 45-second wait
	 * goes straight to binding.
	 */
	private boolean isFirst = true;

	/** 定时器 */
	private Timer timer;
	/** 计数值 */
	private int time;
	private MyTimer myTimer;

	private ConnectDeviceThread connectDeviceThread;
	private BindDeviceThread bindDeviceThread;
	
	/** 添加方式 */
	private int mAddWay=0;

	private boolean isWrongPassword=false;

	/**
	 * Runs on the main thread; what carries a connection state, an SDK code, an IOCtrl response
	 * type or one of this class's codes, and the bundle may hold the requesting UID and raw
	 * response data.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			String requestDevice = bundle.getString("requestDevice");

			byte[] data = bundle.getByteArray("data");

			Intent intent = new Intent();
			Bundle extras = null;
			
			switch (msg.what) {
			/************* IOTC 信息处理 ******************/
			case 1:// 正在连接
				Log.i("AddCamera",
						"CONNECTION_STATE_CONNECTING  UID:" + mCamera.getUID());
				// Connecting only marks the device offline while the session or channel 0 is still
				// down, so a late connecting event does not clear a live link.
				if (mCamera != null) {
					if (!mCamera.isSessionConnected()
							|| !mCamera.isChannelConnected(0)) {
						if (mDevice != null) {
							mDevice.Status = getResources().getString(
									R.string.tab_home_fragment_camera_connecting);
							mDevice.Online = false;
						}
					}
				}
				break;
			case 2:// 已经连接
				Log.i("AddCamera",
						"CONNECTION_STATE_CONNECTED  UID:" + mCamera.getUID());

				if (mDevice != null) {
					mDevice.Status = getResources().getString(
							R.string.tab_home_fragment_camera_connected);
					// This is the only branch that sets Online true, which the connect thread
					// polls to end with CONNECT_DEVICE_SUCCESS.
					mDevice.Online = true;
				}

				break;
			case 3:// 掉线
				Log.i("AddCamera", "CONNECTION_STATE_DISCONNECTED  UID:"
						+ mCamera.getUID());
				if (mDevice != null) {
					mDevice.Status = getResources().getString(
							R.string.tab_home_fragment_camera_disconnected);
					mDevice.Online = false;
				}
				break;
			case 4:// 未知设备
				Log.i("AddCamera", "CONNECTION_STATE_UNKNOWN_DEVICE  UID:"
						+ mCamera.getUID());
				if (mDevice != null) {
					mDevice.Status = getResources().getString(
							R.string.tab_home_fragment_camera_unknow_device);
					mDevice.Online = false;
				}

				break;
			case 5:// 错误的密码

				Log.i("AddCamera", "CONNECTION_STATE_WRONG_PASSWORD:"
						+ mCamera.getUID());

				if (mDevice != null) {
					mDevice.Status = getResources().getString(
							R.string.tab_home_fragment_camera_wrong_password);
					mDevice.Online = false;
				}
				break;
			case 6:// 超时
				Log.i("AddCamera", "CONNECTION_STATE_TIMEOUT  UID:"
						+ mCamera.getUID());

				if (mDevice != null) {
					mDevice.Status = getResources().getString(
							R.string.tab_home_fragment_camera_disconnected);
					mDevice.Online = false;
				}
				break;
			case 8:// 连接失败

				Log.i("AddCamera", "CONNECTION_STATE_CONNECT_FAILED  UID:"
						+ mCamera.getUID());
				if (mDevice != null) {
					mDevice.Status = getResources().getString(
							R.string.tab_home_fragment_camera_connection_failed);
					mDevice.Online = false;
				}

				break;

			/************* SDK 信息处理 ******************/
			case -46:// CAMERA_PASSWORD_ERROR1
				// Sent by the connect thread on a bad user name or password; add ways 1 and 2 go
				// to one reset screen, the rest to the other, both with the add way and UID.
				Log.i("AddCamera", "CAMERA_PASSWORD_ERROR1");

				stopConnectThread();
				stopCountTimer();
				if (mAddWay == 1 || mAddWay == 2) {
					intent.setClass(AddCameraBindingActivity.this, AddCamera08ResetActivity.class);
				} else {
					intent.setClass(AddCameraBindingActivity.this, AddCamera09ResetActivity.class);
				}
				extras = new Bundle();
				extras.putInt("add_way", mAddWay);
				extras.putString("dev_uid", devUID);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtras(extras);
				startActivity(intent);
				finish();
				AnimationUtils.animationRunIn(AddCameraBindingActivity.this);
				break;
			case -0x20://绑定失败
				// The server answered with a non-zero ret; both threads are stopped before
				// leaving.
				Log.i("AddCamera", "BIND_DEVICE_FAIL:" + mCamera.getUID());
				stopBindThread();
				stopConnectThread();

				extras = new Bundle();
				extras.putInt("add_way", mAddWay);
				extras.putString("dev_uid", devUID);
				intent.putExtras(extras);
				intent.setClass(AddCameraBindingActivity.this, AddCameraBindFailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				AnimationUtils.animationRunIn(AddCameraBindingActivity.this);
				break;
			case -0x1f://绑定成功
				// The server accepted the bind, so the camera is told to swap its current password
				// for the random one from initData; the success screen opens when the device
				// confirms or, failing that, when the 10-second runnable fires.
				stopCountTimer();
				Log.i("AddCamera", "BIND_DEVICE_SUCCESS");
				stopBindThread();
				mCamera.sendIOCtrl(
						0,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(
								mCamera.getPassword(), newPassword));
				// Removing first keeps a single pending fallback even if this branch runs twice.
				handler.removeCallbacks(sendIoCtrlTimeoutRunnable);
				handler.postDelayed(sendIoCtrlTimeoutRunnable, SEND_IOCTRL_DELAY);
				
				break;

			/************* 设备参数 ******************/
			//单片机的密码返回值
			case 0x0333:// AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP
				// The first byte is the device's result; only 0 confirms the change, and any other
				// value leaves the 10-second fallback pending.
				if (data != null && data.length > 0) {
					int nResult = data[0];
					if (nResult == 0) {
						if (mCamera != null) {
							Log.i("AddCamera",
									"IOTYPE_USER_IPCAM_SETPASSWORD_RESP");
							handler.removeCallbacks(sendIoCtrlTimeoutRunnable);
							//删除存储在键值中的旧密码
							SharedPreferences sp = getSharedPreferences("camera", MODE_PRIVATE);
							// Drops the password stored under this UID in the camera preferences,
							// since the device now uses the new one.
							sp.edit().remove(mCamera.getUID()).commit();
							//跳转绑定成功页面
							startActivity(mCamera);

						}
					}
				}
				break;
			case 0x0343:// IOTYPE_USER_IPCAM_SETWIFI_RESP			
	                // Reads the Wi-Fi setup reply as a little-endian int; the values are only
	                // logged, and the flow relies on the 45-second reconnect instead.
	                int result = Packet.byteArrayToInt_Little(data);
					Log.i("AddCamera", "****************result:" + result);
					switch (result) {
					case 0:
						Log.i("AddCamera","AVIOCTRLDEFs.AVIOTC_WIFI_RECEIVE_SUCCESS");
						break;
					case -1:
						Log.i("AddCamera","AVIOCTRLDEFs.AVIOTC_WIFI_UNKNOWN_ERROR");
						break;
					case -2:
						Log.i("AddCamera","AVIOCTRLDEFs.AVIOTC_WIFI_SSID_IS_NULL");
						break;
					case -3:
						Log.i("AddCamera","AVIOCTRLDEFs.AVIOTC_WIFI_PASSWD_WRONG_LENGTH");
						break;
					case -4:
						Log.i("AddCamera","AVIOCTRLDEFs.AVIOTC_WIFI_PASSWD_WRONG_FORMAT");

						break;
					case -5:
						Log.i("AddCamera","AVIOCTRLDEFs.AVIOTC_WIFI_SSID_NOT_EXIST");
						break;
					}
				
				break;

			// These three replies only set the matching flag on the camera, reset to false in
			// initData, recording which setup requests the device acknowledged.
			case 2184://上传app信息
				if(mCamera != null){
					mCamera.setIsAppInfoSetSuccess(true);
					Log.i("sendIOCtrl", "handler-----------mCamera.setIsAppInfoSetSuccess():"+mCamera.isAppInfoSetSuccess()+" ,UID:"+mCamera.getUID());

				}
				break;
			case 2336://设置时区
				if(mCamera != null){
					mCamera.setIsTimeZoneSetSuccess(true);
					Log.i("sendIOCtrl", "handler-----------mCamera.setIsTimeZoneSetSuccess():"+mCamera.isTimeZoneSetSuccess()+" ,UID:"+mCamera.getUID());

				}
				
				break;
			
			case 2308://修改设备名称
				if(mCamera != null){
					mCamera.setIsDeviceNameSetSuccess(true);
					Log.i("sendIOCtrl", "handler-----------mCamera.isDeviceNameSetSuccess():"+mCamera.isDeviceNameSetSuccess()+" ,UID:"+mCamera.getUID());

				}
				
				break;

			/************* 线程处理 ****************************/
			case CONNECT_DEVICE_TIMEOUT://连接设备超时
				// The connect thread hit its 180-second limit and has already disconnected the
				// camera.
				Log.i("AddCamera","CONNECT_DEVICE_TIMEOUT");
				stopConnectThread();
			    
				extras = new Bundle();
				extras.putInt("add_way", mAddWay);
				extras.putString("dev_uid", devUID);
				intent.putExtras(extras);
				intent.setClass(AddCameraBindingActivity.this, AddCameraBindFailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				AnimationUtils.animationRunIn(AddCameraBindingActivity.this);
				
				break;
			case CONNECT_DEVICE_SUCCESS:
				
				Log.i("AddCamera","CONNECT_DEVICE_SUCCESS:"+mCamera.getUID());

				// 首次连接时先设置设备的WiFi信息
				if(mAddWay==2 && isFirst ){
					// Add way 2 first needs the camera joined to the phone's Wi-Fi, so on the
					// first success it sends SSID and password and waits 45 seconds for the device
					// to switch networks before reconnecting; every other case binds at once.
					isFirst = false;
					// 给摄像头配置手机的WiFi
					 if (mCamera != null) {
						 
						 // Maps capabilities to the encryption byte: 1 to 1, 2 to 2, 3 to 10,
						 // anything else 0; for example capabilities 3 sends enctype 10.
						 byte enctype = 0;
							if (capabilities == 1) {
								enctype = 1;
							} else if (capabilities == 2) {
								enctype = 2;
							} else if (capabilities == 3) {
								enctype = 10;
							}
							byte wifimode = 1;
							Log.i("AddCamera", "wifi_ssid:"+wifi_ssid+" ,enctype:"+enctype);
							// Type 1 is sent with a 32-byte zero password; other types need both
							// SSID and password, otherwise no request goes out but the 45-second
							// reconnect is still scheduled.
							if (enctype == 1) {
								
								mCamera.sendIOCtrl(
										0,
										AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
										AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
												.parseContent(
														wifi_ssid.getBytes(),
														new byte[32],
														wifimode, enctype));
							} else if (wifi_ssid != null
									&& wifi_pass != null) {
								mCamera.sendIOCtrl(
										0,
										AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
										AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
												.parseContent(
														wifi_ssid.getBytes(),
														wifi_pass.getBytes(),
														wifimode, enctype));
							}
						// 45秒后重新连接设备
						handler.postDelayed(setCameraWifiTimeoutRunnable,
								45 * 1000);

					}
				// 直接去绑定
				}else{
					
				// Any earlier bind thread is stopped so only one bind runs; the camera name is the
				// first six UID characters set in initData.
				if (mCamera != null) {
					// 开启绑定线程
	                stopBindThread();
					bindDeviceThread = new BindDeviceThread(devUID,
							mCamera.getName(), newPassword);
					bindDeviceThread.start();
				}
			}
				break;
			case BIND_COUNT_TIMEOUT:
				// Counts timer ticks from 0; once it reaches 180, the next tick (about three
				// minutes at one per second) resets it and opens the failure screen, and the
				// return skips the session-mode copy below.
				if (time == TIME_COUNT) {
					time = 0;
					extras = new Bundle();
					extras.putInt("add_way", mAddWay);
					extras.putString("dev_uid", devUID);
					intent.putExtras(extras);
					intent.setClass(AddCameraBindingActivity.this, AddCameraBindFailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
					AnimationUtils.animationRunIn(AddCameraBindingActivity.this);
					return;
				} else {
					time++;
				}
				break;
			case BIND_DEVICE_TIMEOUT:
				stopBindThread();
				stopConnectThread();
				extras = new Bundle();
				extras.putInt("add_way", mAddWay);
				extras.putString("dev_uid", devUID);
				intent.putExtras(extras);
				intent.setClass(AddCameraBindingActivity.this, AddCameraBindFailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				AnimationUtils.animationRunIn(AddCameraBindingActivity.this);
				break;
			case SET_DEVICE_WIFI_TIMEOUT:
				// Fires 45 seconds after the Wi-Fi request; a fresh connect thread reconnects, and
				// since isFirst is now false its success leads to binding.
				stopConnectThread();
                Log.i("AddCamera","ConnectDeviceThread");
				connectDeviceThread = new ConnectDeviceThread(
						mCamera, mDevice);
				connectDeviceThread.start();
				break;
			case 0x0093:// 无网络
				// The bind thread got a null or empty reply from the server.
				Log.i("AddCamera", "NO_NETWORK:" + mCamera.getUID());
				stopBindThread();
				stopConnectThread();
				extras = new Bundle();
				extras.putInt("add_way", mAddWay);
				extras.putString("dev_uid", devUID);
				intent.putExtras(extras);
				intent.setClass(AddCameraBindingActivity.this, AddCameraBindFailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				AnimationUtils.animationRunIn(AddCameraBindingActivity.this);
				break;
			}
			// Runs after every branch except the count-timeout exit, copying the camera's session
			// mode into the device record.
			if (mDevice != null && mCamera != null)
				mDevice.Mode = mCamera.getSessionMode();
			super.handleMessage(msg);
		}
	};
	private Runnable setCameraWifiTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted 45 seconds after the Wi-Fi request and removed in onDestroy; it only forwards
			// to the SET_DEVICE_WIFI_TIMEOUT branch.
			if (mCamera != null && mDevice != null) {
				Message message = handler.obtainMessage();
				message.what = SET_DEVICE_WIFI_TIMEOUT;
				handler.sendMessage(message);
			}
		}
	};
	private Runnable sendIoCtrlTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Fallback when the device never confirms the new password: the success screen still
			// opens, and startActivity(MyCamera) removes this runnable so it cannot fire again.
			if (mCamera != null) {
				startActivity(mCamera);
			}
		}
	};

	/**
	 * Must be set before binding completes for the camera to be handed on.
	 */
	public static void setCameraBindDataSendListener(
			CameraBindDataSendListener dataSendListener) {
		mBindDataSendListener = dataSendListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera_binding);
		initView();
		initEvents();
		initData();
	}

	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Missing keys give empty UUID and UID, null strings and 0 ints, so add way 0 takes
			// the path without Wi-Fi setup.
			devUUID = bundle.getString("dev_uuid", "");
			devUID = bundle.getString("dev_uid", "");
			nick_name = bundle.getString("nick_name");
			SCAN_NET = bundle.getInt("SCAN_NET");
			wifi_ssid = bundle.getString("wifi_ssid");
			wifi_pass = bundle.getString("wifi_pass");
			capabilities = bundle.getInt("capabilities");
			// 添加方式
			mAddWay = bundle.getInt("add_way");

		}
		// After 30 seconds the hint text switches to the blue-light wording for add way 2, or the
		// heard-voice wording otherwise.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAddWay == 2) {
					bt_voice.setText(getResources().getString(
							R.string.add_camera_blue_light_on));
				} else {
					bt_voice.setText(getResources().getString(
							R.string.add_camera_heard_voice2));
				}
			}
		}, 1000 * 30);

		// Generated once per screen and used for the bind request, the password change and the
		// camera handed on.
		newPassword = DataUtils.getRandomPassword();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the bounds, giving the GIF view its native size without
		// loading pixels.
		opts.inJustDecodeBounds = true;
		Resources r = getResources();
		BitmapFactory.decodeResource(r, R.drawable.add_camera_binding_icon,
				opts);

		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		int h = opts.outHeight;

		iv_binding.setShowDimension(w, h);
		iv_binding.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		iv_binding.setGifImage(R.drawable.add_camera_binding_icon);

		// devUID must have at least 20 characters: the first 20 are the IOTC UID, and any suffix
		// is read as the device type by the bind thread.
		if (mCamera == null)
			mCamera = new MyCamera("Camera", devUID.substring(0, 20),
					Config.CAMERA_USERNAME, Config.CAMERA_PASSWORD);
		mCamera.setName(devUID.substring(0, 6));
		mCamera.setIsShare("1");
		// These flags start false and are set by the handler when the device answers each request.
		mCamera.setIsDeviceNameSetSuccess(false);
		mCamera.setIsTimeZoneSetSuccess(false);
		mCamera.setIsAppInfoSetSuccess(false);
		if (mDevice == null)
			mDevice = new DeviceInfo(0, mCamera.getUUID(), mCamera.getName(),
					mCamera.getUID(), Config.CAMERA_USERNAME,
					mCamera.getPassword(), "", 3, 0, null, null);
		// 开始连接摄像头、开启连接线程
		stopConnectThread();
		Log.i("AddCamera","ConnectDeviceThread");
		// The thread holds mCamera and mDevice by reference, so the handler's change to
		// mDevice.Online is what it sees.
		connectDeviceThread = new ConnectDeviceThread(mCamera, mDevice);
		connectDeviceThread.start();
	}

	private void initEvents() {
		bt_reset.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		bt_voice.setOnClickListener(this);
	}

	private void initView() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(
				R.string.add_camera_binding));
		title_name.setTextColor(getResources().getColor(
				R.color.add_camera_title_text_color));
		title_name.getPaint().setFakeBoldText(true);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		iv_right.setImageResource(R.drawable.tab_right_btn_selector);

		tv_bind_note = (TextView) findViewById(R.id.tv_bind_note);
		iv_bindfail = (ImageView) findViewById(R.id.iv_bindfail);
		iv_binding = (GifView) findViewById(R.id.iv_binding);
		bt_voice = (TextView) findViewById(R.id.bt_voice);
		bt_voice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		bt_voice.setVisibility(View.INVISIBLE);
		bt_reset = (Button) findViewById(R.id.bt_reset);
	}

	/** 启动计时器 */
	private void startCountTimer() {
		// Cancelling first keeps a single timer feeding ticks; the task runs at once and then
		// every second.
		stopCountTimer();
		myTimer = new MyTimer();
		timer = new Timer();
		timer.schedule(myTimer, 0, 1000);
	}

	/** 停止计时器 */
	private void stopCountTimer() {
		// A cancelled Timer cannot be scheduled again, which is why startCountTimer builds a new
		// one; the tick counter is not reset here.
		if (timer != null) {
			timer.cancel();
		}
		if (myTimer != null) {
			myTimer.cancel();
		}
	}

	private class MyTimer extends TimerTask {
		@Override
		public void run() {
			Message message = handler.obtainMessage();
			message.what = BIND_COUNT_TIMEOUT;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle extras = null;
		switch (v.getId()) {
		// Both the hint link and the reset button abandon the attempt with the same extras; the
		// threads are stopped by onDestroy once finish takes effect.
		case R.id.bt_voice:
			extras = new Bundle();
			extras.putInt("add_way", mAddWay);
			extras.putString("dev_uid", devUID);
			intent.putExtras(extras);
			intent.setClass(this, AddCameraBindFailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			AnimationUtils.animationRunIn(AddCameraBindingActivity.this);
			break;
		case R.id.iv_left:
			//返回
			goBack();
			break;

		case R.id.bt_reset:
			extras = new Bundle();
			extras.putInt("add_way", mAddWay);
			extras.putString("dev_uid", devUID);
			intent.putExtras(extras);
			intent.setClass(this, AddCameraBindFailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			AnimationUtils.animationRunIn(AddCameraBindingActivity.this);
			break;

		default:
			break;
		}
	}

	/**
	 * Video frames are not used on this screen, so both frame callbacks are empty.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Called on the IOTC library's thread; the result code becomes the what value, so
		// connection states reach the switch on the main thread.
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUID());

		Log.i("bing",
				"receiveSessionInfo UID:" + ((MyCamera) camera).getUID());

		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
		Log.i("sessionInfo", "receiveSessionInfo resultCode:" + resultCode);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {

		// Channel results share the same codes and branches as session results.
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUID());
		bundle.putInt("sessionChannel", sessionChannel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType,
			byte[] data) {
		// The IOCtrl type becomes the what value and the payload travels under data, which the
		// response branches read.
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUID());
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what=avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Polls every two seconds after starting a connection and ends with one handler message:
	 * timeout, wrong password or success; stopping it by flag and interrupt sends nothing.
	 */
	private class ConnectDeviceThread extends Thread {
		private long times;
		private DeviceInfo device;
		private MyCamera camera;
		private boolean isRun = false;

		public ConnectDeviceThread(MyCamera camera, DeviceInfo device) {
			this.camera = camera;
			this.device = device;
			this.times = System.currentTimeMillis();

			isRun = true;
		}

		public void stopCamera() {
			if (camera != null && device != null) {
				device.Online = false;
				camera.unregisterIOTCListener(AddCameraBindingActivity.this);
				camera.disconnect();
				camera.stop(0);
				camera = null;
			}
		}

		@Override
		public void run() {
			// Tears the camera down and re-registers the listener before connecting, so a reused
			// camera object starts from a fresh session.
			if (camera != null) {

				device.Online = false;
				camera.unregisterIOTCListener(AddCameraBindingActivity.this);
				camera.disconnect();
				camera.stop(0);

				camera.registerIOTCListener(AddCameraBindingActivity.this);
				camera.connect(camera.getUID(),camera.getPassword());
				camera.start(0, Config.CAMERA_USERNAME,
						camera.getPassword());

				while (isRun) {

					// The limit is measured from construction, 180 000 ms; the camera is
					// disconnected here because nothing else stops it on timeout.
					if ((System.currentTimeMillis() - times) > new Long(
							TIME_COUNT * 1000)) {
						camera.unregisterIOTCListener(AddCameraBindingActivity.this);
						camera.disconnect();
						camera.stop(0);
						isRun = false;
						Message message = handler.obtainMessage();
						message.what = CONNECT_DEVICE_TIMEOUT;
						handler.sendMessage(message);
						break;
					}
					// 用户名 或 密码 错误
					if (camera.gettempAvIndex() == -20009) {
						isRun = false;
						camera.stop(0);
						camera.disconnect();
						camera.unregisterIOTCListener(AddCameraBindingActivity.this);

						Message msg = handler.obtainMessage();
						msg.what = -46;
						msg.obj = camera.getUID();
						handler.sendMessage(msg);

						break;
					}
					// 连接成功
					if (device.Online) {
						isRun = false;
						Message message = handler.obtainMessage();
						message.what = CONNECT_DEVICE_SUCCESS;
						handler.sendMessage(message);
						break;
					}
					try {
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}

		}
	}

	/**
	 * Makes one HTTP bind request and reports one of three outcomes: no network for a null or
	 * empty reply, success for ret 0, failure otherwise.
	 */
	public class BindDeviceThread extends Thread {

		private String dev_uid;
		private String cameraPassword;
		private String dev_nickname;
		private String strResult = "";
		private boolean isRun = false;
		private long bindTime = 0l;

		public BindDeviceThread(String dev_uid, String dev_nickname,
				String cameraPassword) {
			this.dev_uid = dev_uid;
			this.dev_nickname = dev_nickname;
			this.cameraPassword = cameraPassword;

			isRun = true;
			bindTime = System.currentTimeMillis();
		}

		@Override
		public void run() {

			String dev_type = "";

			String email = (String) SharedPreferencesUtil.getData(
					AddCameraBindingActivity.this, "account", "email", "");
			String pass = (String) SharedPreferencesUtil.getData(
					AddCameraBindingActivity.this, "account", "pass", "");
			// A 20-character UID is type 08; a longer one is split, e.g. 22 characters ending in
			// 09 give type 09 and the first 20 as UID; a shorter one keeps an empty type.
			if (dev_uid.length() == 20) {
				dev_type = "08";
			}
			if (dev_uid.length() > 20) {
				dev_type = dev_uid.substring(20);
				dev_uid = dev_uid.substring(0, 20);
			}

			try {

				// Exceptions are swallowed, leaving strResult empty so the no-network branch is
				// taken.
				strResult = HttpConnectUtilV2.addDevice(email, pass, dev_uid,
						dev_nickname, cameraPassword,
						Config.SUPER_BIND_TYPE, dev_type);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (strResult == null || strResult.equals("")) {

				Message msg = handler.obtainMessage();
				msg.what = 0x0093;

				handler.sendMessage(msg);

			} else {

				try {
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject jsonObject = (JSONObject) jsonParser
							.nextValue();
					// If parsing fails ret keeps its earlier value, -1 on a first attempt, so the
					// result counts as failure.
					ret = jsonObject.getInt("ret");

					Log.i("ret", ret + "");
				} catch (Exception e) {
				}

				if (ret == 0) {

					Message msg = handler.obtainMessage();
					msg.what = -0x1f;

					handler.sendMessage(msg);

				} else {
					Message msg = handler.obtainMessage();
					msg.what = -0x20;
					handler.sendMessage(msg);

				}

			}
			// The pause comes after the outcome is already posted and does not change it.
			try {
				Thread.sleep(1000 * 2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/** 启动添加设备页面 */
	private void startActivity(MyCamera camera) {
		// Removing the fallback first means the success screen opens once, whether reached from
		// the device reply or the timeout.
		handler.removeCallbacks(sendIoCtrlTimeoutRunnable);
		if (mBindDataSendListener != null && camera != null) {
			// Device type 1 for add ways 1 and 2, 9 otherwise; the new password is set and app
			// info request 2183 sent before the listener gets the camera, all only when a listener
			// is set.
			if(mAddWay==2 || mAddWay==1){
				camera.setDeviceType(1);
			}
			else{
				camera.setDeviceType(9);
			}
			camera.setPassword(newPassword);
			camera.sendIOCtrl(0, 2183, getJPushData());			
			mBindDataSendListener.onCameraBindDataSend(camera, mDevice);
		}
		Intent intent = new Intent();

		intent.setClass(this, AddCameraBindSuccessActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle extras = new Bundle();
		extras.putString("dev_uid", devUID);
		extras.putSerializable("camera", camera);
		intent.putExtras(extras);
		startActivity(intent);

		finish();
		AnimationUtils.animationRunIn(AddCameraBindingActivity.this);
	}

    /**
     * 组装极光推送数据
     */
	private byte[] getJPushData() {
		// 76-byte layout: bytes 0 to 3 hold the resource integer little-endian, the app key starts
		// at byte 4 and the secret at byte 40, leaving 36 bytes for each and zeros elsewhere; a
		// key over 36 bytes is overwritten by the secret, and a secret over 36 bytes makes
		// arraycopy throw.
		byte[] buffer = new byte[76];

		byte[] id_type = Packet.intToByteArray_Little(getResources().getInteger(
				R.integer.JpushID));

		byte[] appKey = "YOUR_JPUSH_APP_KEY".getBytes();
		byte[] masterSecret = "YOUR_JPUSH_MASTER_SECRET".getBytes();

		System.arraycopy(id_type, 0, buffer, 0, 4);
		System.arraycopy(appKey, 0, buffer, 4, appKey.length);
		System.arraycopy(masterSecret, 0, buffer, 40, masterSecret.length);

		return buffer;
	}

	private void stopConnectThread() {
		if (connectDeviceThread != null) {
			// The flag is cleared before the interrupt: the interrupt ends the two-second sleep,
			// then the loop sees isRun false and exits without a message; the camera connection is
			// left as it is.
			connectDeviceThread.isRun = false;
			connectDeviceThread.interrupt();
			connectDeviceThread = null;
		}
	}

	private void stopBindThread() {
		// The bind thread never reads isRun; dropping the reference lets a new thread be started.
		if (bindDeviceThread != null) {
			bindDeviceThread.isRun = false;
			bindDeviceThread.interrupt();
			bindDeviceThread = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back uses the same confirmation dialog as the toolbar arrow, and the key is consumed so
		// the activity is not closed directly.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//返回
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The first button keeps waiting and only closes the dialog; the second brings the main screen
	 * to the front and finishes this one.
	 */
	private void goBack() {
		DialogUtils.creatDialog_twoButton(
				AddCameraBindingActivity.this,
				getResources()
						.getString(R.string.add_camera_back_dialog_text),
				getResources()
						.getString(R.string.add_camera_back_diaolg_wait),
				getResources()
						.getString(R.string.add_camera_back_diaolg_exit),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtils.stopDialog_twoButton();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.stopDialog_twoButton();
						
						Intent intent = new Intent();
						intent.setClass(
								AddCameraBindingActivity.this,
								FragmentMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						finish();
						AnimationUtils.animationRunOut(AddCameraBindingActivity.this);
					}
				});
		
	}

	@Override
	protected void onDestroy() {
		
		// Removes the pending password and Wi-Fi timeouts so they cannot open screens or restart a
		// connection after the activity is gone, then stops the timer and both threads.
		super.onDestroy();
		handler.removeCallbacks(sendIoCtrlTimeoutRunnable);
		handler.removeCallbacks(setCameraWifiTimeoutRunnable);
		stopCountTimer();
		stopBindThread();
		stopConnectThread();
	}
}
