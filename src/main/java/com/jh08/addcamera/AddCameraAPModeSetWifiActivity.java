/*
 * Takes the wifi SSID, password, security type and device UID handed over by the previous step,
 * connects to the camera over IOTC, and once the camera is online sends it a set-wifi request.
 * IOTC callbacks, the background connect thread and the countdown timer all post messages to one
 * handler. That handler updates the shared DeviceInfo status and switches among three panels: in
 * progress, failure and success. Two delayed runnables, each firing after 30 seconds, turn a
 * stalled connect or a missing wifi reply into timeout messages. The buttons then lead to the next
 * step, a retry, the FAQ screen or wifi selection, passing the extras on.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.gif.GifView;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;
import com.jh08.view.PowerImageView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 描述:AP模式下设置WIFI名称和密码
 */
public class AddCameraAPModeSetWifiActivity extends Activity implements
		View.OnClickListener, IRegisterIOTCListener {

	private ImageView iv_left;
	private TextView title_name;
	private ImageView iv_right;//隐藏
	private PowerImageView iv_connecting;
	private PowerImageView iv_connect_fail;
	private GifView iv_connect_success;
	private Button bt_connect_succeed;
	private Button bt_connect_fail;
	private Button bt_timeout;
	private TextView tv_wrong_password;
	private LinearLayout set_wifi_ing;
	private LinearLayout set_wifi_fail;
	private LinearLayout set_wifi_success;
	private LinearLayout gif_layout;
	/**
	 * At most one connect thread is kept here; stopConnectThread stops and clears it before
	 * another is created.
	 */
	private ConnectDeviceThread connectDeviceThread;
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	private String nick_name = "";
	private String mDev_UID;
	private String wifi_ssid;
	private String wifi_pass;
	/**
	 * Security type from the previous step; CONNECT_DEVICE_SUCCESS maps 1, 2 and 3 to the enctype
	 * byte sent to the camera, and any other value to 0.
	 */
	private int capabilities;
	/**
	 * Read from the extras and only forwarded to the next step when the user confirms success.
	 */
	private int SCAN_NET;
	private int numClick = 0;
	/**
	 * Shared by both timeout runnables: 30 * 1000 ms = 30 seconds.
	 */
	public static final int DELAY_TIME = 30 * 1000;
	private Timer timer;
	private CountDown countDown;
	/**
	 * Seconds shown on the failure button. It is decremented once per REFRESH_LIGHT_ON_BUTTON
	 * message, and the button is re-enabled when it reaches 0.
	 */
	private int count = 60;
	public static final int COUNT_MAX = 60;
	public static final int REQUEST_START_SELECT_WIFI_ACTIVITY = 1;
	/**
	 * Local message codes. They are handled in the same switch as camera connection states and
	 * IOCTRL types, which also arrive as msg.what.
	 */
	public static final int CONNECT_DEVICE_TIMEOUT = 12;
	public static final int CONNECT_DEVICE_SUCCESS = 13;
	public static final int REFRESH_LIGHT_ON_BUTTON = 14;
	public static final int SET_DEVICE_WIFI_TIMEOUT = 15;
	private String language;//语言

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera_ap_mode_set_wifi);

		// Views are bound first because initEvents attaches listeners to them. initData runs last
		// because it starts the thread and timeout whose messages touch these views.
		initView();
		initEvents();
		initData();
	}

	/**
	 * 初始化
	 */
	private void initData() {
		// Missing extras leave the SSID, password and UID null and the ints at 0; the camera is
		// still built from whatever is present.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			wifi_ssid = b.getString("wifi_ssid");
			wifi_pass = b.getString("wifi_pass");
			capabilities = b.getInt("capabilities");
			mDev_UID = b.getString("dev_uid");
			SCAN_NET = b.getInt("SCAN_NET");
		}
		// The camera is created with the default credentials from Config, not with anything typed
		// by the user.
		mCamera = new MyCamera("Camera", mDev_UID, Config.CAMERA_USERNAME,
				Config.CAMERA_PASSWORD);
		mCamera.setName(nick_name);
		mCamera.setIsShare("1");
		mCamera.setIsDeviceNameSetSuccess(false);
		mCamera.setIsTimeZoneSetSuccess(false);
		mCamera.setIsAppInfoSetSuccess(false);
		// The DeviceInfo mirrors the camera; the connect thread polls its Online flag, which the
		// handler sets from connection-state messages.
		mDevice = new DeviceInfo(0l, mCamera.getUUID(), mCamera.getName(),
				mCamera.getUID(), Config.CAMERA_USERNAME,
				mCamera.getPassword(), "", 3, 0, null, null);
		Log.i("AddCamera", "ConnectDeviceThread");
		// Clearing any previous thread before starting a new one keeps a single thread polling
		// this camera.
		stopConnectThread();
		connectDeviceThread = new ConnectDeviceThread(mCamera, mDevice);
		connectDeviceThread.start();
		// Removing before posting leaves exactly one pending connect timeout, due 30 seconds from
		// now.
		handler.removeCallbacks(connectCameraTimeoutRunnable);
		handler.postDelayed(connectCameraTimeoutRunnable, DELAY_TIME);
		// The language code decides which localized gif is shown on success.
		Locale locale = getResources().getConfiguration().locale;
		language = locale.getLanguage();
	}

	/**
	 * 为控件添加监听
	 */
	private void initEvents() {
		iv_left.setOnClickListener(this);
		bt_connect_succeed.setOnClickListener(this);
		bt_connect_fail.setOnClickListener(this);
		tv_wrong_password.setOnClickListener(this);
		bt_timeout.setOnClickListener(this);

		// The listener fires on every layout pass but acts only the first time, once gif_layout
		// has been measured.
		this.gif_layout.getViewTreeObserver().addOnGlobalLayoutListener(
				onGifLayoutListener);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.add_camera_set_wifi));
		title_name.setTextColor(getResources().getColor(
				R.color.add_camera_title_text_color));
        title_name.getPaint().setFakeBoldText(true);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		// The right title icon gets a drawable but stays invisible, so it takes space without
		// being usable.
		iv_right.setVisibility(View.INVISIBLE);
		iv_right.setImageResource(R.drawable.confirm_bac_selector);

		this.gif_layout = (LinearLayout) findViewById(R.id.gif_layout);
		this.set_wifi_ing = (LinearLayout) findViewById(R.id.set_wifi_ing);
		this.set_wifi_fail = (LinearLayout) findViewById(R.id.set_wifi_fail);
		this.set_wifi_success = (LinearLayout) findViewById(R.id.set_wifi_success);

		// The screen starts on the in-progress panel; the handler later swaps to failure or
		// success.
		set_wifi_ing.setVisibility(View.VISIBLE);
		set_wifi_fail.setVisibility(View.GONE);
		set_wifi_success.setVisibility(View.GONE);

		iv_connecting = (PowerImageView) findViewById(R.id.iv_connecting);

		iv_connect_fail = (PowerImageView) findViewById(R.id.iv_connect_fail);

		iv_connect_success = (GifView) findViewById(R.id.iv_connect_success);

		bt_connect_succeed = (Button) findViewById(R.id.bt_connect_succeed);
		bt_connect_fail = (Button) findViewById(R.id.bt_connect_fail);
		bt_timeout = (Button) findViewById(R.id.bt_timeout);

		tv_wrong_password = (TextView) findViewById(R.id.tv_wrong_password);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.iv_left:
			goBack();
			break;
		// Retry: reopens the AP connect step with the same UID, SSID, password and security type,
		// then closes this screen.
		case R.id.bt_timeout:
			// 重连
			intent.setClass(AddCameraAPModeSetWifiActivity.this,
					AddCameraAPConnectActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			b.putString("dev_uid", mDev_UID);
			b.putString("wifi_ssid", wifi_ssid);
			b.putString("wifi_pass", wifi_pass);
			b.putInt("capabilities", capabilities);
			intent.putExtras(b);
			startActivity(intent);
			AddCameraAPModeSetWifiActivity.this.finish();
			AnimationUtils
					.animationRunIn(AddCameraAPModeSetWifiActivity.this);
			break;
		// Success confirmed by the user: forwards SCAN_NET along with the wifi data to the
		// phone-wifi step.
		case R.id.bt_connect_succeed:
			// 成功,继续
			intent.setClass(AddCameraAPModeSetWifiActivity.this,
					AddCameraConnectPhoneWifiActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			b.putInt("SCAN_NET", SCAN_NET);
			b.putString("dev_uid", mDev_UID);
			b.putString("wifi_ssid", wifi_ssid);
			b.putString("wifi_pass", wifi_pass);
			b.putInt("capabilities", capabilities);
			intent.putExtras(b);
			startActivity(intent);
			AddCameraAPModeSetWifiActivity.this.finish();
			AnimationUtils
					.animationRunIn(AddCameraAPModeSetWifiActivity.this);
			break;
		case R.id.bt_connect_fail:
			// 失败,继续
			stopCountTimer();
			intent.setClass(AddCameraAPModeSetWifiActivity.this,
					AddCameraFAQActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			b.putString("dev_uid", mDev_UID);
			intent.putExtras(b);
			startActivity(intent);
			AddCameraAPModeSetWifiActivity.this.finish();
			AnimationUtils
					.animationRunIn(AddCameraAPModeSetWifiActivity.this);
			break;
		// Only the UID is passed, so the wifi selection screen starts without the earlier SSID and
		// password.
		case R.id.tv_wrong_password:
			// 密码错误
			b.putString("dev_uid", mDev_UID);
			intent.putExtras(b);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(AddCameraAPModeSetWifiActivity.this,
					AddCameraSelectWifiActivity.class);
			startActivity(intent);
			AddCameraAPModeSetWifiActivity.this.finish();
			AnimationUtils
					.animationRunIn(AddCameraAPModeSetWifiActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * 停止连接线程
	 * 
	 */
	private void stopConnectThread() {
		// isRun = false ends the polling loop at its next check, stopCamera unregisters and
		// disconnects the camera, and interrupt cuts short a sleep in progress.
		if (connectDeviceThread != null) {
			connectDeviceThread.isRun = false;
			connectDeviceThread.stopCamera();
			connectDeviceThread.interrupt();
			connectDeviceThread = null;
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUID());
		Log.i("bing", "receiveSessionInfo UID:" + ((MyCamera) camera).getUID());
		Message msg = handler.obtainMessage();
		// The session result code itself becomes msg.what, so it is matched against the
		// CONNECTION_STATE_* cases in handleMessage.
		msg.what = resultCode;
		msg.setData(bd);
		handler.sendMessage(msg);
		Log.i("sessionInfo", "receiveSessionInfo resultCode:" + resultCode);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUID());
		bd.putInt("sessionChannel", avChannel);
		Message msg = handler.obtainMessage();
		// Channel results use the same path as session results, with the channel index added to
		// the bundle.
		msg.what = resultCode;
		msg.setData(bd);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUID());
		bd.putInt("sessionChannel", avChannel);
		bd.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		// The IOCTRL type becomes msg.what, and the raw payload travels as "data" for the
		// SETWIFI_RESP case to parse.
		msg.what = avIOCtrlMsgType;
		msg.setData(bd);
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			b.getString("requestDevice");
			// Only IOCTRL messages carry "data"; for every other message this is null and is not
			// read.
			byte[] data = b.getByteArray("data");
			switch (msg.what) {
			case Camera.CONNECTION_STATE_CONNECTING:
				Log.i("AddCamera", "CONNECTION_STATE_CONNECTING  UID:"
						+ mCamera.getUID());
				// The status is set to connecting only while the session or channel 0 is still
				// down, so a late CONNECTING callback does not overwrite a live connection.
				if (mCamera != null
						&& (!mCamera.isSessionConnected() || !mCamera
								.isChannelConnected(0))) {
					if (mDevice != null) {
						mDevice.Status = AddCameraAPModeSetWifiActivity.this
								.getResources()
								.getString(R.string.tab_home_fragment_camera_connecting);
						mDevice.Online = false;
					}
				}
				break;
			case Camera.CONNECTION_STATE_CONNECTED:
				Log.i("AddCamera", "CONNECTION_STATE_CONNECTED  UID:"
						+ mCamera.getUID());
				if (mDevice != null) {
					mDevice.Status = AddCameraAPModeSetWifiActivity.this
							.getResources()
							.getString(R.string.tab_home_fragment_camera_connected);
					// Setting Online to true here is what makes the connect thread's poll send
					// CONNECT_DEVICE_SUCCESS.
					mDevice.Online = true;
				}
				break;
			case Camera.CONNECTION_STATE_DISCONNECTED:
				Log.i("AddCamera", "CONNECTION_STATE_DISCONNECTED  UID:"
						+ mCamera.getUID());
				if (mDevice != null) {
					mDevice.Status = AddCameraAPModeSetWifiActivity.this
							.getResources()
							.getString(
									R.string.tab_home_fragment_camera_disconnected);
					mDevice.Online = false;
				}

				break;
			case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
				Log.i("AddCamera", "CONNECTION_STATE_UNKNOWN_DEVICE  UID:"
						+ mCamera.getUID());
				if (mDevice != null) {
					mDevice.Status = AddCameraAPModeSetWifiActivity.this
							.getResources()
							.getString(
									R.string.tab_home_fragment_camera_unknow_device);
					mDevice.Online = false;
				}
				break;
			case Camera.CONNECTION_STATE_WRONG_PASSWORD:
				Log.i("AddCamera", "CONNECTION_STATE_WRONG_PASSWORD:"
						+ mCamera.getUID());
				if (mDevice != null) {
					// 连接设备提示密码错误
					mDevice.Status = AddCameraAPModeSetWifiActivity.this
							.getResources()
							.getString(
									R.string.tab_home_fragment_camera_wrong_password);
					mDevice.Online = false;
				}
				break;
			case Camera.CONNECTION_STATE_TIMEOUT:
				Log.i("AddCamera", "CONNECTION_STATE_TIMEOUT  UID:"
						+ mCamera.getUID());
				if (mDevice != null) {
					mDevice.Status = AddCameraAPModeSetWifiActivity.this
							.getResources()
							.getString(R.string.tab_home_fragment_camera_disconnected);
					mDevice.Online = false;
				}
				break;
			// Reached from the 30-second runnable or the thread's 50-second limit; the thread is
			// stopped and the failure panel shown.
			case CONNECT_DEVICE_TIMEOUT:
				Log.i("AddCamera", "CONNECT_DEVICE_TIMEOUT");
				stopConnectThread();
				DialogUtils.stopLoadingDialog();
				handler.removeCallbacks(connectCameraTimeoutRunnable);
				set_wifi_ing.setVisibility(View.GONE);
				set_wifi_fail.setVisibility(View.VISIBLE);
				set_wifi_success.setVisibility(View.GONE);

				break;
			case CONNECT_DEVICE_SUCCESS:
				Log.i("AddCamera", "CONNECT_DEVICE_SUCCESS");
				// The connect timeout is cancelled first so it cannot switch to the failure panel
				// after a successful connect.
				handler.removeCallbacks(connectCameraTimeoutRunnable);
				if (mCamera != null) {
					byte enctype = 0;
					// Example: capabilities 3 gives enctype 10, and capabilities 0 or 4 keeps
					// enctype 0.
					if (capabilities == 1) {
						enctype = 1;
					} else if (capabilities == 2) {
						enctype = 2;
					} else if (capabilities == 3) {
						enctype = 10;
					}
					byte wifimode = 1;
					Log.i("AddCamera", "wifi_ssid:" + wifi_ssid + " ,enctype:" + enctype);
					// For enctype 1, 32 zero bytes are sent in place of the password; every other
					// enctype sends the bytes of wifi_pass.
					if(enctype == 1) {
						mCamera.sendIOCtrl(0,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
										.parseContent( wifi_ssid.getBytes(),
												new byte[32], wifimode,
												enctype));
					} else {
						mCamera.sendIOCtrl(0,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
										.parseContent( wifi_ssid.getBytes(),
												wifi_pass.getBytes(), wifimode,
												enctype));
					}
					// Starts the 30-second wait for SETWIFI_RESP; a reply with result 0 removes
					// it.
					handler.postDelayed(setCameraWifiTimeoutRunnable,
							DELAY_TIME);
					
					//不可点击
					bt_connect_fail
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.wifi_border_count));
					// The failure button stays disabled until the countdown reaches 0.
					bt_connect_fail.setClickable(false);
					bt_connect_fail.setEnabled(false);
					numClick++;
					//开始计时
					stopCountTimer();
					countDown = new CountDown();
					timer = new Timer();
					timer.schedule(countDown, 0, 1000);

				}
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
				// 设置WIFI后返回
				int result = Packet.byteArrayToInt_Little(data);
				Log.i("AddCamera", "****************result:" + result);
				switch (result) {
				case 0:
					Log.i("AddCamera",
							"AVIOCTRLDEFs.AVIOTC_WIFI_RECEIVE_SUCCESS");
					handler.removeCallbacks(setCameraWifiTimeoutRunnable);
					set_wifi_ing.setVisibility(View.GONE);
					set_wifi_fail.setVisibility(View.GONE);
					set_wifi_success.setVisibility(View.VISIBLE);
					// Languages other than zh and en leave the gif resource unchanged.
					if(language.endsWith("zh")){
						iv_connect_success.setGifImage(R.drawable.camera_light_state_icon_zh_08);
					}
					if(language.endsWith("en")){	
						iv_connect_success.setGifImage(R.drawable.camera_light_state_icon_en_08);
					}					
					int height = gif_layout.getMeasuredHeight();
					int width = gif_layout.getMeasuredWidth();
					// The English bitmap is decoded only for its size. Each side is capped by the
					// measured layout. Example: a 400x300 bitmap in a 360x500 layout gives
					// 360x300.
					Bitmap mConnectSuccessBitmap = BitmapFactory.decodeResource(
							getResources(),
							R.drawable.camera_light_state_icon_en_08);
					int connectsuccess_width = mConnectSuccessBitmap.getWidth();
					int connectsuccess_height = mConnectSuccessBitmap.getHeight();
					int mHeight = connectsuccess_height >= height ? height : connectsuccess_height;
					int mWidth = connectsuccess_width >= width? width: connectsuccess_width;
					iv_connect_success.setShowDimension(mWidth, mHeight);
					iv_connect_success.setGifImageType(GifView.GifImageType.COVER);
					// Once the camera has accepted the wifi settings, the IOTC connection is
					// dropped.
					stopConnectThread();
					DialogUtils.stopLoadingDialog();
					break;
				case -4: 
					Log.i("AddCamera",
							"AVIOCTRLDEFs.AVIOTC_WIFI_PASSWD_WRONG_FORMAT");
					
					// Errors leave the in-progress panel in place and the wifi timeout still
					// pending.
					Toast.makeText(AddCameraAPModeSetWifiActivity.this, 
							getResources().getString(R.string.AVIOTC_WIFI_PASSWD_WRONG_FORMAT), Toast.LENGTH_SHORT).show();
					
					break;
				case -5: 
					Log.i("AddCamera",
							"AVIOCTRLDEFs.AVIOTC_WIFI_SSID_NOT_EXIST");
					
					Toast.makeText(AddCameraAPModeSetWifiActivity.this, 
							getResources().getString(R.string.AVIOTC_WIFI_SSID_NOT_EXIST), Toast.LENGTH_SHORT).show();
					
					break;
				case -3: 
					Log.i("AddCamera",
							"AVIOCTRLDEFs.AVIOTC_WIFI_PASSWD_WRONG_LENGTH");
					
					Toast.makeText(AddCameraAPModeSetWifiActivity.this, 
							getResources().getString(R.string.AVIOTC_WIFI_PASSWD_LENGTH_NOT_RIGHT), Toast.LENGTH_SHORT).show();
					
					break;
				case -2: 
					Log.i("AddCamera",
							"AVIOCTRLDEFs.AVIOTC_WIFI_SSID_IS_NULL");
					
					Toast.makeText(AddCameraAPModeSetWifiActivity.this, 
							getResources().getString(R.string.AVIOTC_WIFI_SSID_IS_NULL), Toast.LENGTH_SHORT).show();
					
					break;
				case -1: 
					Log.i("AddCamera",
							"AVIOCTRLDEFs.AVIOTC_WIFI_UNKNOWN_ERROR");
					
					Toast.makeText(AddCameraAPModeSetWifiActivity.this, 
							getResources().getString(R.string.AVIOTC_WIFI_UNKNOWN_ERROR), Toast.LENGTH_SHORT).show();
					
					break;
				default:
					
					Toast.makeText(AddCameraAPModeSetWifiActivity.this, 
							getResources().getString(R.string.AVIOTC_WIFI_UNKNOWN_ERROR), Toast.LENGTH_SHORT).show();
					
					break;
				}
				break;
			case REFRESH_LIGHT_ON_BUTTON:
				// Trace from count 60: ticks show "60S", "59S" and so on down to "1S". At 0 the
				// timer stops, the button is re-enabled with its normal label, and count is reset
				// to 60 and then decremented to 59 by the line below.
				if (count == 0) {
					stopCountTimer();
					bt_connect_fail.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.wifi_border));
					bt_connect_fail.setClickable(true);
					bt_connect_fail.setEnabled(true);
					bt_connect_fail.setText(getResources().getString(R.string.add_camera_blue_light_on));
					count = COUNT_MAX;

				} else {
					bt_connect_fail.setText(count + "S");
				}
				count--;
				break;
			// A missing wifi reply after 30 seconds leads to the success panel, exactly as a
			// result of 0 does, after stopping the connection.
			case SET_DEVICE_WIFI_TIMEOUT :
				Log.i("AddCamera", "SET_DEVICE_WIFI_TIMEOUT");
				DialogUtils.stopLoadingDialog();
				handler.removeCallbacks(setCameraWifiTimeoutRunnable);
				stopConnectThread();
				set_wifi_ing.setVisibility(View.GONE);
				set_wifi_fail.setVisibility(View.GONE);
				set_wifi_success.setVisibility(View.VISIBLE);
				if(language.endsWith("zh")){
					iv_connect_success.setGifImage(R.drawable.camera_light_state_icon_zh_08);
				}
				if(language.endsWith("en")){	
					iv_connect_success.setGifImage(R.drawable.camera_light_state_icon_en_08);
				}					
				
				int height2 = gif_layout.getMeasuredHeight();
				int width2 = gif_layout.getMeasuredWidth();
				Bitmap mConnectSuccessBitmap2 = BitmapFactory.decodeResource(
						getResources(),
						R.drawable.camera_light_state_icon_en_08);
				int connectsuccess_width2 = mConnectSuccessBitmap2.getWidth();
				int connectsuccess_height2 = mConnectSuccessBitmap2.getHeight();
				int mHeight2 = connectsuccess_height2 >= height2 ? height2 : connectsuccess_height2;
				int mWidth2 = connectsuccess_width2 >= width2? width2: connectsuccess_width2;
				iv_connect_success.setShowDimension(mWidth2, mHeight2);
				iv_connect_success.setGifImageType(GifView.GifImageType.COVER);
				break;
			default:
				break;
			}
			// Every message, whatever its type, refreshes the device's session mode from the
			// camera.
			if (mDevice != null && mCamera != null) {
				mDevice.Mode = mCamera.getSessionMode();
			}
			super.handleMessage(msg);
		}

	};

	private Runnable connectCameraTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// The timeout is posted as a message rather than handled here, so the UI changes run
			// in handleMessage.
			if (mCamera != null && mDevice != null) {
				Message msg = handler.obtainMessage();
				msg.what = AddCameraAPModeSetWifiActivity.CONNECT_DEVICE_TIMEOUT;
				handler.sendMessage(msg);
			}
		}
	};
	private Runnable setCameraWifiTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			if (mCamera != null && mDevice != null) {
				Message msg = handler.obtainMessage();
				msg.what = AddCameraAPModeSetWifiActivity.SET_DEVICE_WIFI_TIMEOUT;
				handler.sendMessage(msg);
			}
		}
	};

	private class ConnectDeviceThread extends Thread {

		/**
		 * The thread holds its own references, and stopCamera clears only this copy of the camera.
		 */
		private MyCamera camera;
		private DeviceInfo device;
		/**
		 * Start time for the 50-second limit checked in the polling loop.
		 */
		private long times;
		private boolean isRun = false;

		public ConnectDeviceThread(MyCamera camera, DeviceInfo device) {
			this.camera = camera;
			this.device = device;
			this.times = System.currentTimeMillis();
			isRun = true;
		}

		/**
		 * Called by stopConnectThread; it marks the device offline and detaches the activity as
		 * listener before disconnecting.
		 */
		public void stopCamera() {
			if (camera != null && device != null) {
				device.Online = false;
				camera.unregisterIOTCListener(AddCameraAPModeSetWifiActivity.this);
				camera.disconnect();
				camera.stop(0);
				camera = null;
			}
		}

		@Override
		public void run() {
			if (null != camera) {
				// The camera is reset before it is reconnected, so it begins from a fresh session
				// with this activity as its only listener here.
				camera.unregisterIOTCListener(AddCameraAPModeSetWifiActivity.this);
				camera.disconnect();
				camera.stop(0);
				device.Online = false;
				camera.registerIOTCListener(AddCameraAPModeSetWifiActivity.this);
				camera.connect(camera.getUID(), camera.getPassword());
				camera.start(0, Config.CAMERA_USERNAME, camera.getPassword());
				try {
					// The first poll waits 10 seconds, and later polls come every 2 seconds. The
					// 30-second runnable in the activity usually fires before this loop's
					// 50-second limit.
					Thread.sleep(10000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				while (isRun) {
					if (System.currentTimeMillis() - times > 50000) {
						isRun = false;
						Message message = handler.obtainMessage();
						message.what = AddCameraAPModeSetWifiActivity.CONNECT_DEVICE_TIMEOUT;
						handler.sendMessage(message);
						return;
					}
					// When gettempAvIndex returns -20009, the thread tears the camera down itself
					// and posts message -46 with the UID in msg.obj.
					if (camera.gettempAvIndex() == -20009) {
						isRun = false;
						camera.stop(0);
						camera.disconnect();
						camera.unregisterIOTCListener(AddCameraAPModeSetWifiActivity.this);
						Message msg = handler.obtainMessage();
						msg.what = -46;
						msg.obj = camera.getUID();
						handler.sendMessage(msg);
						return;
					}
					// Online is set by the handler on CONNECTION_STATE_CONNECTED; seeing it here
					// ends the loop with CONNECT_DEVICE_SUCCESS.
					if (device.Online) {
						isRun = false;
						Message message = handler.obtainMessage();
						message.what = AddCameraAPModeSetWifiActivity.CONNECT_DEVICE_SUCCESS;
						handler.sendMessage(message);
						return;
					}

					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						// An interrupt from stopConnectThread lands here; the loop then sees isRun
						// false and exits.
						e.printStackTrace();
					}
				}
			}
		}

	}

	ViewTreeObserver.OnGlobalLayoutListener onGifLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		// Per-listener flag, so the sizing below runs only on the first global layout.
		boolean isFirst = true;

		@Override
		public void onGlobalLayout() {
			if (isFirst) {
				isFirst = false;
				int height = gif_layout.getMeasuredHeight();
				int width = gif_layout.getMeasuredWidth();
				Bitmap mConnectSuccessBitmap = BitmapFactory.decodeResource(
						getResources(),
						R.drawable.camera_light_state_icon_en_08);
				int connectsuccess_width = mConnectSuccessBitmap.getWidth();
				int connectsuccess_height = mConnectSuccessBitmap.getHeight();
				// The initial gif size is the bitmap's size minus 20 pixels on each side, unlike
				// the layout-capped size set when the success panel is shown.
				iv_connect_success.setShowDimension(connectsuccess_width -20,
						connectsuccess_height-20);
				iv_connect_success.setGifImageType(GifView.GifImageType.SYNC_DECODER);
			}
		}

	};

	/**
	 * 计时器,次数下降
	 */
	private class CountDown extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's thread, so it only posts a message and leaves the button update
			// to the handler.
			Message message = handler.obtainMessage();
			message.what = REFRESH_LIGHT_ON_BUTTON;
			handler.sendMessage(message);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by the confirmation dialog instead of closing the screen at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回
	 */
	private void goBack() {
		// Cancel only dismisses the dialog. Confirm returns to FragmentMainActivity, finishes this
		// screen and plays the exit animation.
		DialogUtils.creatDialog_twoButton(this, getResources().getString(R.string.add_camera_back_dialog_text),
				getResources().getString(R.string.cancel),
				getResources().getString(R.string.confirm),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtils.stopDialog_twoButton();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtils.stopDialog_twoButton();
						Intent intent = new Intent();
						intent.setClass(AddCameraAPModeSetWifiActivity.this,
								FragmentMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						AddCameraAPModeSetWifiActivity.this.finish();
						AnimationUtils
								.animationRunOut(AddCameraAPModeSetWifiActivity.this);
					}

				});

	}

	/**
	 * 停止计时
	 */
	private void stopCountTimer() {
		if (timer != null) {
			// Both the Timer and its task are cancelled; a cancelled Timer cannot be reused, so
			// the success branch always creates a new one.
			timer.cancel();
		}
		if (countDown != null) {
			countDown.cancel();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down the connection and countdown so no thread or timer keeps posting to this
		// destroyed screen's handler.
		stopConnectThread();
		stopCountTimer();
		handler.removeCallbacks(setCameraWifiTimeoutRunnable);
	}
}
