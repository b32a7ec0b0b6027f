/*
 * Shows live video from one camera chosen by the "dev_uid" and "dev_uuid" extras, and adds
 * listening, push-to-talk, snapshots, record commands, pan buttons, time-zone sync and a
 * stream-statistics panel. onCreate matches the camera and device records, then runs initView,
 * initEvent and initData in that order, because the listeners and data steps use the views found
 * first. Every camera callback is turned into a Message on one Handler, keyed by its result or
 * IO-control type; the handler updates the UI and sends IO controls back. onResume and screen-on
 * start the video, the 40-second loading timeout and a 10-second watchdog thread; onPause and
 * screen-off stop all of them. The flags mIsListening, mIsSpeaking, isOntouch, changeState and z
 * are shared by the touch handlers, the delayed runnables and the watchdog.
 */
package com.jh08.oem_11.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.CanvasTime;
import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.bean.ScreenObserver;
import com.jh08.bean.ScreenObserver.ScreenStateListener;
import com.jh08.jpush.JPushUtil;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.DateUtils;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.jh08.utils.SharedPreferencesUtil;
import com.jh08.utils.UploadUseLogUtil;
import com.jh08.view.TuneWheel;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.St_SInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Registers itself as the camera's IOTC listener, serves as the click listener for the landscape
 * buttons routed through onClick(View), and receives screen on, off and unlock events from
 * ScreenObserver.
 */
public class LiveViewActivity extends Activity implements 
		IRegisterIOTCListener, OnClickListener, ScreenStateListener {
	/**
	 * Matched against mCamera.getNetworkType() when the connection line is built; any other value
	 * shows the online count and battery without a network type.
	 */
	public static final int NETWORK_TYPE_WIFI   = 1;// 标识WIFI类型的网络
	public static final int NETWORK_TYPE_3G4G   = 2;// 标识3G/4G类型的网络
	public static final int NETWORK_TYPE_UNKONWM = 3;// 标识未知类型的网络
	/**
	 * Set on the window while the landscape talk button is held and cleared when it is released;
	 * onKeyDown consumes KEYCODE_HOME as well.
	 */
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000; // 是否拦截HOME键
	/**
	 * Private message type that receiveFrameInfo posts, so that stream statistics are processed by
	 * the handler on the main thread.
	 */
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99; // 请求多通道数据流信息
	public static final long PTZ_CLICK_TIME = 300;
	
	private LinearLayout loading_main;
	/**
	 * Copy of the last timeline payload (message type 2198). The tune wheel's stop callback sends
	 * nothing while this is still null.
	 */
	private byte[] mData;
	/// this
	private RelativeLayout functionRel = null;// 横屏功能按钮容器
	private SeekBar seekBar = null;// 设置媒体音量
	private ImageView fullScreen = null;// 横竖屏实时切换
	private TextView txtFullScreen;
	private ImageView back = null;// 返回上一级
	private ImageView speaking_scalan = null;// 横屏说话控制
	private ImageView volumMax = null;// 横屏直接调节媒体音量（最大）
	private View title_line;// 标题分界线
	private ImageView takephoto0 = null;// 横屏抓拍
	private ImageView record0 = null;// 横屏录像
	private TextView txtTakephoto0, txtRecord0;
	private ImageView listenning0 = null;// 横屏监听（视频）
	private ImageView talking0 = null;// 横屏通话（视频）
	private ImageView cameraShare;
	private TextView txtCameraShare;
	
	private RelativeLayout volumn_rel; //纵向音量栏
	private ImageView min_volumn_vertical; //小音量
	private SeekBar seekBar_volumn_vertical;//纵向seekbar
	private ImageView max_volumn_vertical; //大音量

	/// 
	private RelativeLayout live_title;// 标题容器
	private RelativeLayout live_title2;// 查看连接信息
	private LinearLayout listenning_press;// 按住说话
	private ImageView talking;// 点击对讲
	private ImageView record;// 录像
	private ImageView takephoto;// 抓拍
	private LinearLayout live_bottom;// 底部容器
	private LinearLayout live_bottom2;// 底部按钮容器
	private ImageView talk;// 对讲图标
	private ImageView toBack;// 返回上一级
	private ImageView listenning;// 监听
	private ImageView checkVideo;// 进入视频列表
	private ImageView setting;// 进入摄像机参数设置
	private TextView txtCheckVideo, txtSetting;
	private TextView cameraName; // 摄像机名称
	
	/// View container
	private Monitor monitor = null;// 显示视频的自定义view
	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;
	private String mDevUID;
	private String mDevUUID;
	private String mConnStatus = "";
	private int mSelectedChannel = 0;
	private String dev_nickname = "";
	private String view_acc = "";
	private String view_pwd = "";
	private int camera_version = -1;
	
	/**
	 * Desired audio state. mIsListening stays true while listening is paused during a held
	 * landscape talk press, so that the delayed stop runnable can resume it; the watchdog and the
	 * resume path read both flags to restore audio.
	 */
	private boolean mIsListening = false;
	private boolean mIsSpeaking = false;
	/**
	 * Makes the first-video setup in the handler (fullscreen button, vertical volume bar, pan
	 * buttons) run once per activity instance.
	 */
	private boolean isFirst = true;
	
	/**
	 * Overlay toggle. 1 means the controls were just shown and 0 means they are hidden; each
	 * handled single tap flips it, and message 135 and orientation changes reset it to 0.
	 */
	private int z = 0; //表示横屏时 ptz的隐藏
	private Chronometer txt_speak_time;

	/**
	 * Reads four bytes little-endian from offset. For example, {0xDE, 0x07, 0x00, 0x00} at offset
	 * 0 gives 0x07DE = 2014. Needs offset + 3 to be inside the array.
	 */
	public static int bytesToInt(byte[] src, int offset) {
		int value;
		value = (int) (((src[offset] & 0xFF)) | ((src[offset + 1] & 0xFF) << 8)
				| ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
		return value;
	}
	private static String getString(byte[] data) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0)
				break;
			sBuilder.append((char) data[i]);
		}
		return sBuilder.toString();
	}

	private TextView timeZoneName;
	private AnimationDrawable animationDrawable_main;
	private AnimationDrawable animationDrawable;
	private ProgressDialog dialog;
	private String timeZoneNum;
	private int version;
	/**
	 * Taken from the "platForm" extra; the value 107 is the only one that makes the left and right
	 * pan buttons appear.
	 */
	private int platform = -1;
	/**
	 * Time-zone index after the offset and mask are removed in setTimeZoneAndTimeSynchronization;
	 * it is forwarded to the video-list screen.
	 */
	private int tzID = -1;
	/**
	 * Last tune-wheel value that was actually sent. It is updated only inside the delayed send,
	 * not when the wheel stops.
	 */
	float mValue = 0;
	TuneWheel tuneWheel;
	private Button left;
	private Button right;
	
	/**
	 * Order matters here. The window feature must be requested before setContentView, and the
	 * camera and device must be matched before initView attaches the monitor and initData
	 * registers the listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.live_view_portrait);
		MyApplication.getInstance().addActivity(this);
		
		// Without extras, every field keeps its default (UIDs null, channel 0, platform -1), and
		// the loops below then match no camera.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mDevUID = bundle.getString("dev_uid");
			mDevUUID = bundle.getString("dev_uuid");
			mConnStatus = bundle.getString("conn_status");
			mSelectedChannel = bundle.getInt("camera_channel");
			dev_nickname = bundle.getString("dev_nickname");
			view_acc = bundle.getString("view_acc");
			view_pwd = bundle.getString("view_pwd");
			version = bundle.getInt("version");
			platform = bundle.getInt("platForm");
			camera_version = bundle.getInt("camera_version");
		}
		
		// A camera matches only when both UID and UUID are equal ignoring case; the first match
		// wins, and mCamera stays null when nothing matches.
		if (FragmentMainActivity.CameraList != null) {
			for (MyCamera c :  FragmentMainActivity.CameraList) {
				if (mDevUID != null && 
						mDevUID.equalsIgnoreCase(c.getUID())) {

					if (mDevUUID != null && 
							mDevUUID.equalsIgnoreCase(c.getUUID())) {
						
						mCamera = c;
						break;
					}
				}
			}
		}
		
		// Same two-key match for the DeviceInfo record. Its Online flag and view credentials are
		// read by initData, quit and the watchdog, so it must be found whenever mCamera is.
		for (DeviceInfo dev :  FragmentMainActivity.DeviceList) {
			if (mDevUID != null && 
					mDevUID.equalsIgnoreCase(dev.UID)) {
	
				if (mDevUUID != null && 
						mDevUUID.equalsIgnoreCase(dev.UUID)) {
					
					mDevice = dev;
					break;
				}
			}
		}
		
		// initView binds the views and the portrait listeners, initEvent adds the landscape, pan
		// and gesture listeners, and initData starts the stream.
		initView();
		initEvent();
		initData();
		if (mCamera != null) {
			UploadUseLogUtil.get_instance(this, mCamera.getUID(), "3",FragmentMainActivity.locationUtil).uploadUseLog();
		}
	}

	
	/**
	 * Starts video and listening, arms the loading timeout, hides features that a camera with
	 * share value "0" may not use, and starts the time-zone lookup.
	 */
	private void initData() {
		screenObserver=new ScreenObserver(this);
		screenObserver.requestScreenStateUpdate(this);
		if (mCamera != null) {
			mCamera.registerIOTCListener(this);
			// Reconnects only when channel 0 is not connected and the device record says offline,
			// using the device's own view credentials.
			if (!mCamera.isChannelConnected(0) && !mDevice.Online) {
				mCamera.connect(mDevUID);
				mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
			}
			Log.i("bing", "live view cid:" +  mCamera.getUID());
			// Video and listening start together, so listening is on by default; mIsListening
			// records that for the speaker bar and the resume paths.
			mCamera.startShow(mSelectedChannel, true, true);
			listenning.setImageDrawable(getResources().getDrawable(
					R.drawable.live_listen));
			mCamera.startListening(mSelectedChannel);
			mIsListening = true;
		}
		
		// After 40 s the runnable quits if the loading animation is still running. The handler
		// removes it as soon as a frame size is known.
		if (handler != null && runnable != null) {
			handler.postDelayed(runnable, 40000);
		} 
		if (mIsListening) {
			seekBar.setVisibility(View.VISIBLE);// 媒体音量显示
			volumMax.setVisibility(View.VISIBLE);// 最大媒体音量显示
		} else {
			seekBar.setVisibility(View.GONE);
			volumMax.setVisibility(View.GONE);
		}

		// A share value of "0" restricts the screen: the portrait bottom bar, video list,
		// settings, landscape record and snapshot, and landscape talk are all hidden.
		if (mCamera != null && mCamera.getIsShare().equals("0")) {
			live_bottom2.setVisibility(View.GONE);
			checkVideo.setVisibility(View.GONE);
			txtCheckVideo.setVisibility(View.GONE);
			setting.setVisibility(View.GONE);
			txtSetting.setVisibility(View.GONE);
			record0.setVisibility(View.GONE);
			txtRecord0.setVisibility(View.GONE);
			takephoto0.setVisibility(View.GONE);
			txtTakephoto0.setVisibility(View.GONE);
			speaking_scalan.setVisibility(View.GONE);
		}

		if (mCamera != null) {
			// initTimeZone must run before the sync call below, because the sync indexes
			// timeZoneList, which it fills.
			initTimeZone();
			Log.i("lee", "isShare:"+mCamera.getIsShare());

			cameraName.setText(mCamera.getName());

		}
		
		setTimeZoneAndTimeSynchronization();
		
		Calendar cal = Calendar.getInstance();
		TimeZone timeZone = cal.getTimeZone();
		timeZone.getDisplayName();
		
		speaking_scalan.setImageDrawable(getResources().getDrawable(
				R.drawable.speak_lan));
		
		// The share button is hidden for the configured test account, for cameras with share value
		// "0", and in the Wattio custom build; otherwise it is shown.
		String email = getSharedPreferences("account", 0).getString("email","");
		if (mCamera != null) {
			if ((email != null && email.equalsIgnoreCase(Config.TEST_USER)) || mCamera.getIsShare().equals("0") || CustomAppUtils.isWattioCustom(this)) {
				cameraShare.setVisibility(View.GONE);
				txtCameraShare.setVisibility(View.GONE);
			} else {
				cameraShare.setVisibility(View.VISIBLE);
				txtCameraShare.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Restores the saved time-zone index for this camera and shows its name, or asks the camera
	 * when the saved index is not in the list. Either way it then sends IO control 2135.
	 */
	private void setTimeZoneAndTimeSynchronization() {
		Log.i("bing", "tzID:" +tzID);
        if (mCamera != null) {
        	// The preference key is the first 20 characters of the UID, so a shorter UID makes
        	// substring throw. When nothing is stored the default is 243.
        	tzID = (Integer) SharedPreferencesUtil.getData(LiveViewActivity.this, mCamera.getUID().substring(0, 20), "mPostition", 243);
			// Removes a 0x1000000 offset and keeps the low 24 bits. A stored 0x1000005 gives 5, a
			// plain 5 also gives 5 (5 - 0x1000000 = 0xFF000005, masked to 5), and a saved -1 gives
			// 0xFFFFFF, which is out of range.
			tzID = tzID - 0x1000000;
			tzID = tzID & 0x00ffffff;
			if (timeZoneList != null) {
				// An out-of-range index sends IO control 2113 with four zero bytes instead. An
				// in-range entry must have at least six characters in column 5.
				if (tzID >= 0 && timeZoneList.length>tzID) {
					String[] timezone = timeZoneList[tzID].split(",");
					mPostition = tzID;
					currentOffset = timezone[5].substring(0,6);
					timeZoneName.setText(timezone[0]);
				} else {
					mCamera.sendIOCtrl(0, 2113, new byte[4]);
				}
			}
			if (mCamera != null) { 
        		mCamera.sendIOCtrl(0, 2135, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent()); //获得当前时区
        	}
        }
    }
	/**
	 * 初始化页面监听事件
	 */
	private void initEvent() {
		// Landscape controls use the activity's onClick; the pan buttons, wheel, fullscreen button
		// and single-tap gesture get their own listeners here.
		seekBar.setOnSeekBarChangeListener(seekbarChangeListener);
		seekBar_volumn_vertical.setOnSeekBarChangeListener(seekbar_verticalChangeListener);
		takephoto0.setOnClickListener(this);
		record0.setOnClickListener(this);
		talking0.setOnClickListener(this);
		listenning0.setOnClickListener(this);
		back.setOnClickListener(this);
		functionRel.setOnClickListener(this);
		speaking_scalan.setOnTouchListener(listener);
		
		// Left and right share pizClick, so a tap on either is ignored within 1000 ms of the last
		// accepted one. resetTime keeps the overlay up for another 5 s. The command is sent only
		// while the session is connected, and mCamera must be non-null.
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetTime();
				if (System.currentTimeMillis()-pizClick > 1000) {
					pizClick = System.currentTimeMillis();
						if (mCamera.isSessionConnected()) {
							mCamera.sendIOCtrl(0, 2195, AVIOCTRLDEFs.SMsgAVIoctrlPTZ.parseLeft());
						}
				}
			}
		});
		
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				resetTime();
				if (System.currentTimeMillis()-pizClick > 1000) {
					pizClick = System.currentTimeMillis();
						if (mCamera.isSessionConnected()) {
							mCamera.sendIOCtrl(0, 2195, AVIOCTRLDEFs.SMsgAVIoctrlPTZ.parseRight());
						}
				}
			}
		});
		
		// Acts only when the wheel stops on a new value and timeline data exists. After 1 s it
		// sends IO control 2199 built by MyUtils.getUseTime. mValue changes only inside that
		// delay, so several stops within the second each post a send.
		tuneWheel.setValueChangeListener(new TuneWheel.OnValueChangeListener() {
			
			@Override
			public void onValueChange(final float value, boolean isStop) {
				if (isStop && mValue != value) {
					if (mData != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								CanvasTime canvasTime = MyUtils.getUseTime(mData, value);
								mCamera.sendIOCtrl(0, 2199, canvasTime.getUseTime());
								mValue = value;
							}
						}, 1000);
					}
				}
			}
		});
		
		// From landscape, hides the overlay and forces portrait. From portrait, it first rereads
		// the music stream's maximum and current volume into the speaker bar, then hides the
		// fullscreen and talk controls and forces landscape.
		fullScreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					functionRel.setVisibility(View.GONE);
					speaking_scalan.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 最大
					current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 音乐
					seekBar.setMax(max);
					seekBar.setProgress(current);
					
					fullScreen.setVisibility(View.GONE);
					txtFullScreen.setVisibility(View.GONE);
					speaking_scalan.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					if (CustomAppUtils.isJHTCamera(LiveViewActivity.this)) {
						volumn_rel.setVisibility(View.GONE);
					}
					
				}

			}
		});
		
		// Single taps toggle the overlay through z. In landscape they toggle the whole function
		// bar; in portrait they toggle only the pan buttons, and only on platform 107.
		monitor.mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent arg0) {
				// Message 135 is built up front but sent only by the branches that show controls,
				// so the controls hide themselves after 5 s.
				Message message = handler.obtainMessage(135);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {	
					if (z == 1) {
						handler.removeMessages(135);
						functionRel.setVisibility(View.GONE);
						speaking_scalan.setVisibility(View.GONE);
						left.setVisibility(View.GONE);
						right.setVisibility(View.GONE);
					} else {
						handler.sendMessageDelayed(message, 5000);
						functionRel.setVisibility(View.VISIBLE);
						functionRel.setFocusable(true);
						if (platform == 107) {
							left.setVisibility(View.VISIBLE);
							right.setVisibility(View.VISIBLE);	
						}
						// The landscape talk button follows the same share rule as initData:
						// hidden for share value "0".
						if (mCamera != null && mCamera.getIsShare().equals("0")) {
							speaking_scalan.setVisibility(View.GONE);
						} else {
							speaking_scalan.setVisibility(View.VISIBLE);
						}
						
						// The speaker bar is shown only while listening, since its changes apply
						// only then.
						if (mIsListening) {
							seekBar.setVisibility(View.VISIBLE);// 媒体音量显示
							volumMax.setVisibility(View.VISIBLE);// 最大媒体音量显示
						} else {
							seekBar.setVisibility(View.GONE);
							volumMax.setVisibility(View.GONE);
						}
					}
					// z cycles 0 → 1 → 0; the second tap takes the hide branch and cancels the
					// pending auto-hide.
					z++;
					if (z == 2) {
						z = 0;
					}
				} else {	
					// In portrait on other platforms a tap changes nothing, and z keeps its value.
					if (platform == 107) {
						if (z == 1) {
							handler.removeMessages(135);
							left.setVisibility(View.GONE);
							right.setVisibility(View.GONE);
						} else {
							handler.sendMessageDelayed(message, 5000);
							left.setVisibility(View.VISIBLE);
							right.setVisibility(View.VISIBLE);	
						}
						z++;
						if (z == 2) {
							z = 0;
						}
					}
				}
				// Returning false leaves the tap unconsumed, so the Monitor's own gesture handling
				// is not blocked.
				return false;
			}
			@Override
			public boolean onDoubleTapEvent(MotionEvent arg0) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent arg0) {
				return false;
			}
			
		});
	}
	/**
	 * Per-action tap timestamps for 500 ms debouncing: 1 snapshot, 2 listen, 3 talk, 4 back, 5
	 * record, 6 video list. Portrait and landscape buttons for the same action share one
	 * timestamp.
	 */
	long lastClick1 = 0;
	long lastClick2 = 0;
	long lastClick3 = 0;
	long lastClick4 = 0;
	long lastClick5 = 0;
	long lastClick6 = 0;
	/**
	 * Timestamp for the 1000 ms throttle shared by the left and right pan buttons.
	 */
	long pizClick = 0;

	/*
	 * 横屏按住说话
	 */
	OnTouchListener listener = new OnTouchListener() {
		// Landscape push-to-talk. Pressing starts speaking and pauses listening, and releasing
		// schedules the stop 500 ms later, so a quick re-press keeps the same talk session.
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Cancels a stop scheduled by the previous release. isOntouch then keeps the
				// watchdog and the back key idle while talking.
				handler.removeCallbacks(stopSpeakLanRunnable);
				isOntouch = true;
				getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED,
						FLAG_HOMEKEY_DISPATCHED);
				handler.removeMessages(135);
				speaking_scalan.setImageDrawable(getResources().getDrawable(
						R.drawable.speak_lan_press));

				// Guarded by mIsSpeaking, so repeated DOWN events do not start speaking twice.
				// Snapshot and record are disabled and back is made unclickable until the stop
				// runs.
				if(mCamera != null && !mIsSpeaking){
					seekBar.setVisibility(View.GONE);
					volumMax.setVisibility(View.GONE);

					mCamera.startSpeaking(mSelectedChannel);
					// 禁止实时截屏和录制功能
					record0.setEnabled(false);
					takephoto0.setEnabled(false);
					mIsSpeaking = true;
					back.setClickable(false);
					Log.i("app", "startSpeaking_press");
					
					// Listening is stopped at the camera but mIsListening stays true, which is
					// what lets stopSpeakLanRunnable resume it afterwards.
					if (mIsListening) {
						listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close_lan));
						listenning0.setClickable(false);
						mCamera.stopListening(mSelectedChannel);
					}
				}
			}
			// Re-enables snapshot and record at once, restores the home key, and hides the overlay
			// after 4 s.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				record0.setEnabled(true);
				takephoto0.setEnabled(true);
				getWindow().clearFlags(FLAG_HOMEKEY_DISPATCHED);
				Message message = handler.obtainMessage(135);
				handler.sendMessageDelayed(message, 4000);
				speaking_scalan.setImageDrawable(getResources().getDrawable(
						R.drawable.speak_lan));
				if(mCamera != null && mIsSpeaking){
					handler.postDelayed(stopSpeakLanRunnable, 500);
				}
			}
			// Consuming every event keeps UP events coming to this listener.
			return true;
		}
	};

	/**
	 * Delayed end of a landscape talk. If a screen-off or pause set changeState, it only clears
	 * the flag; otherwise it stops speaking, restores back, and resumes listening and the speaker
	 * bar when mIsListening is set.
	 */
	private Runnable stopSpeakLanRunnable =new Runnable() {
		@Override
		public void run() {
			if (changeState == true) {
				changeState = false;
			} else {
				mCamera.stopSpeaking(mSelectedChannel);
				mIsSpeaking = false;
				back.setClickable(true);
				Log.i("app", "stopSpeaking_press");
				
				if (mIsListening) {
					seekBar.setVisibility(View.VISIBLE);
					volumMax.setVisibility(View.VISIBLE);
					listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_open_lan_min));
					listenning0.setClickable(true);
					mCamera.startListening(mSelectedChannel);
				}
				isOntouch = false;
			}
			
		}
	};
	/**
	 * Keeps zero-rate statistics reports from rescheduling the reconnect each time; cleared when
	 * rates become nonzero again.
	 */
	boolean isConnectRun = false; //通道恢复session时,connect一次

	/**
	 * Created on the main thread. Camera callbacks post here by result or IO-control type, and the
	 * activity's own message types are 99 (statistics), 127 (timeout), 135 (auto-hide) and -30
	 * (snapshot saved).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Only messages from receiveIOCtrlData carry "data"; for all others data is null.
			Bundle bundle = msg.getData();
			
			byte[] data = bundle.getByteArray("data");
			St_SInfo stSInfo = new St_SInfo();
			// Refreshes session info on every message; its NatType is used only by the statistics
			// panel below.
			if (mCamera != null) {
				IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), stSInfo);
			}

			// Runs for every message type. Once a frame size is known, it enables the controls
			// that were disabled while loading, cancels the loading timeout and hides the spinner.
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				listenning.setEnabled(true);
				if (mCamera != null&&!mCamera.getIsShare().equals("0")) {
					listenning_press.setEnabled(true);
					record.setEnabled(true);
					takephoto.setEnabled(true);
					checkVideo.setEnabled(true);
				}
				removeCallbacks(runnable);	
				loading_main.setVisibility(View.GONE);
				
				// First-video setup, done once. On platform 107 it shows the pan buttons with z =
				// 1 and hides them after 15 s.
				if (isFirst == true) {
					if (CustomAppUtils.isJHTCamera(LiveViewActivity.this)) {
						volumn_rel.setVisibility(View.VISIBLE);
						seekBar_volumn_vertical.setMax(max);
						seekBar_volumn_vertical.setProgress(current);
					}
					fullScreen.setVisibility(View.VISIBLE);
					txtFullScreen.setVisibility(View.VISIBLE);
					if (platform == 107) {
					
						z = 1;
						left.setVisibility(View.VISIBLE);
						right.setVisibility(View.VISIBLE);
						Message message = handler.obtainMessage(135);
						handler.sendMessageDelayed(message, 15000);
					
					}
					isFirst = false;
				} 
			}
			super.handleMessage(msg);
			switch (msg.what) {
			// Shown when this result code arrives from the camera callbacks; it also closes any
			// loading dialog from MyUtils.
			case -39: 
				MyUtils.stopLoadingDialog();
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.camera_is_not_connect2), Toast.LENGTH_SHORT)
						.show();
				break;
			// Posted by both snapshot paths after saveImage succeeds.
			case -30:
				Toast.makeText(LiveViewActivity.this, getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT).show();
				break;
			case 7:
				if (data != null) {
					byte[] yearByte = new byte[4];
					System.arraycopy(data, 0, yearByte, 0, yearByte.length);
					MyUtils.bytes2int(yearByte);
				}
				break;
			// Posted by the 40 s loading-timeout runnable just before it quits.
			case 127:/**连接失败*/
				Toast.makeText(LiveViewActivity.this, getText(R.string.tips_camera_connect_failure), Toast.LENGTH_SHORT).show();
				break;
			// Auto-hide for the overlay and pan buttons; resetting z makes the next tap show them
			// again.
			case 135:
				z = 0;
				functionRel.setVisibility(View.GONE);
				speaking_scalan.setVisibility(View.GONE);
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
				break;
			// Time-zone reply. It needs the timezone list; it picks an index either by name or by
			// number, updates the label and offset, and saves the index for this camera.
			case 2114:
				if (data != null && timeZoneList != null) {
		            // Bytes 8–11 are decoded by MyUtils.bytes2int as the numeric index; data must
		            // be at least 12 bytes long.
		            byte[] tz_byte = new byte[4];
		            System.arraycopy(data, 8, tz_byte, 0, tz_byte.length);
		            int tz = MyUtils.bytes2int(tz_byte);

					// When byte 11 is zero, the whole payload is decoded as UTF-8 and searched for
					// each list entry's name instead.
					if (data[11] == 0x00) {
						if (timeZoneList == null) {
							break;
						}
						String strRecvMsg = null;
						try {
							strRecvMsg = new String(data, 0, data.length, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String tzName = "";
						// The last matching entry wins. If none match, mPostition keeps its
						// earlier value and tzName stays empty, so the label is cleared while the
						// offset comes from the earlier position.
						for (int i=0; i<timeZoneList.length; i++) {
							String[] temp = timeZoneList[i].split(",");
							if (strRecvMsg.indexOf(temp[0]) != -1) {
								mPostition = i;
								tzName = temp[0];
							}
						}

						if (mPostition != -1 && timeZoneList.length>mPostition) {
							timeZoneName.setText(tzName);
							String[] temp = timeZoneList[mPostition].split(",");
							currentOffset = temp[5];
						}

					} else {
						// Same offset and mask as on the saved value: 0x1000007 gives 7. The
						// Wattio build keeps its label unchanged but still updates the position
						// and offset.
						tz = (tz - 0x1000000) & 0x00ffffff;
						if (tz >= 0 && timeZoneList.length>tz) {
							String[] temp = timeZoneList[tz].split(",");
							if (!CustomAppUtils.isWattioCustom(LiveViewActivity.this)) {
								timeZoneName.setText(temp[0]);
							}
							mPostition = tz;
							currentOffset = temp[5];
						}
					}
					// The position is saved without the offset, and -1 if nothing was ever found;
					// -1 later unmasks to 0xFFFFFF, which makes the next sync ask again.
					SharedPreferencesUtil.saveData(LiveViewActivity.this, mDevUID.substring(0, 20), "mPostition", mPostition);
				}
				break;
			// Acts only when the first little-endian int of the payload equals 2014 and a position
			// is known.
			case 2136: // 获取设备时间
				if (data != null) {
					Log.i("app", "GET_TIME");
					int time = bytesToInt(data, 0);
					if (time == 2014) {
						if (mPostition != -1 && timeZoneList != null) {
							Log.i("debug", "mPostition_handler:"+mPostition);
								// The first six characters of column 5, trimmed, are appended to
								// "GMT" as a time-zone ID. The current time is then formatted in
								// that zone and sent as IO control 1925 in the platform's default
								// charset.
								String timeZoneNum = timeZoneList[mPostition].split(",")[5].substring(0, 6).trim();
								DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT" + timeZoneNum));
								
								String date = dateFormatter.format(new Date(System.currentTimeMillis()));
								if (mCamera != null) {
									mCamera.sendIOCtrl(0, 1925, date.getBytes());	
								}
						}
					}
				}
				break;
			// Keeps a copy of the timeline payload for the wheel. Bytes 8–15 hold the stop time,
			// and it is read as byte[1] ":" byte[0]; for example, 13 and 5 give "13:5".
			case 2198: // 录像时间轴数据
				if (data != null) {
					mData = new byte[data.length];
					System.arraycopy(data, 0, mData, 0, data.length);
					byte[] stopTimeByte = new byte[8];
					byte[] startTimeByte = new byte[8];

					System.arraycopy(data, 0, startTimeByte, 0, startTimeByte.length);
					System.arraycopy(data, 8, stopTimeByte, 0, stopTimeByte.length);

					String stopTime = String.valueOf(stopTimeByte[1]) + ":" + String.valueOf(stopTimeByte[0]);
					String startTime = String.valueOf(startTimeByte[1]) + ":" + String.valueOf(startTimeByte[0]);
					// The wheel is positioned at MyUtils.date2Float(stop) + 48, and its marks come
					// from MyUtils.getList over the whole payload.
					tuneWheel.setValue(MyUtils.date2Float(stopTime)+48);
					tuneWheel.setData(MyUtils.getList(data));
				}
				break;
			case STS_CHANGE_CHANNEL_STREAMINFO:
				// When both rates are zero, it schedules a watchdog restart once, 4 s later. When
				// either rate is nonzero, it cancels that restart and stops the watchdog thread.
				if (mVideoBPS == 0 && mVideoFPS == 0) {
					if(!isConnectRun){
						isConnectRun = true;
						handler.removeCallbacks(connectDeviceRunnable);
						handler.postDelayed(connectDeviceRunnable, 4000);
					}
				}else{
					isConnectRun = false;
					handler.removeCallbacks(connectDeviceRunnable);
					if (checkCameraConnect != null) {
						checkCameraConnect.isRun = false;
						checkCameraConnect.interrupt();
						checkCameraConnect = null;
					}
				}	
				// The online line lists mode, viewer count and, when battery level is above 0,
				// battery and network type; the Wattio build skips it.
				if(!CustomAppUtils.isWattioCustom(LiveViewActivity.this)){
					if (mCamera.getBatteryLevel()<=0) {
						txtConnMode.setText(getResources().getString(R.string.txtOnLine) + " / "+getSessionMode(mCamera.getSessionMode())+ getResources().getString(R.string.txtOnlineNumber)+String.valueOf(mOnlineNm));					
					}else{
						if (mCamera.getNetworkType() == NETWORK_TYPE_WIFI) {	
							txtConnMode.setText(getResources().getString(R.string.txtOnLine) + " / "+getSessionMode(mCamera.getSessionMode())+ getResources().getString(R.string.txtOnlineNumber)+String.valueOf(mOnlineNm)+ getResources().getString(R.string.battery)+":"+mCamera.getBatteryLevel()+"%"
								+ getResources().getString(R.string.network_type)+":"+"Wi-Fi");
						}else if (mCamera.getNetworkType() == NETWORK_TYPE_3G4G){
							txtConnMode.setText(getResources().getString(R.string.txtOnLine) + " / "+getSessionMode(mCamera.getSessionMode())+ getResources().getString(R.string.txtOnlineNumber)+String.valueOf(mOnlineNm)+ getResources().getString(R.string.battery)+":"+mCamera.getBatteryLevel()+"%"
									+ getResources().getString(R.string.network_type)+":"+"2G\\3G\\4G");
						}else{
							txtConnMode.setText(getResources().getString(R.string.txtOnLine) + " / "+getSessionMode(mCamera.getSessionMode())+ getResources().getString(R.string.txtOnlineNumber)+String.valueOf(mOnlineNm)+ getResources().getString(R.string.battery)+":"+mCamera.getBatteryLevel()+"%");
						}
					}
				}
				
				if(txtResolution != null) txtResolution.setText(String.valueOf(mVideoWidth) + "x" + String.valueOf(mVideoHeight));
				if(txtFrameRate != null) txtFrameRate.setText(String.valueOf(mVideoFPS));
				if(txtBitRate != null) txtBitRate.setText(String.valueOf(mVideoBPS) + "Kbps");
				if(txtOnlineNumber != null) txtOnlineNumber.setText(String.valueOf(mOnlineNm));
				if(txtFrameCount != null) txtFrameCount.setText(String.valueOf(mFrameCount));
				if(txtIncompleteFrameCount != null) txtIncompleteFrameCount.setText(String.valueOf(mIncompleteFrameCount));
				if(txtConnectionMode != null) txtConnectionMode.setText(getSessionMode((mCamera!= null) ? mCamera.getSessionMode() : -1) + " C: " + IOTCAPIs.IOTC_Get_Nat_Type() +", D: " + stSInfo.NatType +",R"+ mCamera.getbResend());
				if(txtRecvFrmPreSec != null) txtRecvFrmPreSec.setText(String.valueOf(mCamera.getRecvFrmPreSec()));			
				if(txtDispFrmPreSeco != null) txtDispFrmPreSeco.setText(String.valueOf(mCamera.getDispFrmPreSec()));
				// Display/receive frame ratio as a percentage. For example, 12/20 gives 60, which
				// is "good", and 5/20 gives 25, which is "bad". With 0 received, float division
				// gives NaN (cast to 0, "bad") or Infinity (cast to Integer.MAX_VALUE, "good").
				if(txtPerformance != null) txtPerformance.setText(getPerformance((int)((float)mCamera.getDispFrmPreSec()/(float)mCamera.getRecvFrmPreSec()*100)));
				//1.动态收集数据
				listFps.add(mVideoFPS);
				listBps.add(mVideoBPS);
				frameCount.add(mFrameCount);
				incompleteFrameCount.add(mIncompleteFrameCount);
				
				//2.每收集10次计算一次平均网速和帧速
				if (listFps.size() == 10 || listBps.size() == 10) {
					int totalFpsRate = listFps.get(0)+listFps.get(1)+listFps.get(2)+listFps.get(3)+listFps.get(4)+
							listFps.get(5)+listFps.get(6)+listFps.get(7)+listFps.get(8)+listFps.get(9);
					int avrFpsRate = totalFpsRate/10;
					int avrFrameCount = (frameCount.get(0)+frameCount.get(1)+frameCount.get(2)+frameCount.get(3)+frameCount.get(4)+
							frameCount.get(5)+frameCount.get(6)+frameCount.get(7)+frameCount.get(8)+frameCount.get(9))/10;
					int avrIncompleteFrameCount = (incompleteFrameCount.get(0)+incompleteFrameCount.get(1)+incompleteFrameCount.get(2)+incompleteFrameCount.get(3)+incompleteFrameCount.get(4)+
							incompleteFrameCount.get(5)+incompleteFrameCount.get(6)+incompleteFrameCount.get(7)+incompleteFrameCount.get(8)+incompleteFrameCount.get(9))/10;
					
					long totalBpsRate = listBps.get(0)+listBps.get(1)+listBps.get(2)+listBps.get(3)+listBps.get(4)+
							listBps.get(5)+listBps.get(6)+listBps.get(7)+listBps.get(8)+listBps.get(9);	
					long avrBpsRate = (totalBpsRate/10);
					// 24-byte report, four bytes per value as produced by MyUtils.intToByteArray.
					// Offsets are 0 total fps, 4 average fps, 8 total bitrate, 12 average bitrate,
					// 16 average incomplete frames and 20 average frames; it is sent as IO control
					// 1937.
					byte[] bt = new byte[24];
					byte[] data1 = MyUtils.intToByteArray(totalFpsRate);
					byte[] data2 = MyUtils.intToByteArray(avrFpsRate);
					// The long bitrate totals are narrowed through parseInt, which throws
					// NumberFormatException if a total exceeds the int range.
					byte[] data3 = MyUtils.intToByteArray(Integer.parseInt(String.valueOf(totalBpsRate)));
					byte[] data4 = MyUtils.intToByteArray(Integer.parseInt(String.valueOf(avrBpsRate)));
					
					byte[] data5 = MyUtils.intToByteArray(avrIncompleteFrameCount);
					byte[] data6 = MyUtils.intToByteArray(avrFrameCount);
					System.arraycopy(data1, 0, bt, 0, 4);
					System.arraycopy(data2, 0, bt, 4, 4);
					System.arraycopy(data3, 0, bt, 8, 4);
					System.arraycopy(data4, 0, bt, 12, 4);
					
					System.arraycopy(data5, 0, bt, 16, 4);
					System.arraycopy(data6, 0, bt, 20, 4);
					
					if (mCamera != null) {
						mCamera.sendIOCtrl(0, 1937, bt);
					}
					listFps.clear();
					listBps.clear();
					
					frameCount.clear();
					incompleteFrameCount.clear();
				}
				break;
			// Both network-loss codes show a toast and then leave the screen through quit.
			case 145:
				Toast.makeText(
						LiveViewActivity.this,
						getResources().getString(R.string.txtNetWorkNever),
						Toast.LENGTH_SHORT).show();
				quit();
				break;
			case 147:
				Toast.makeText(
						LiveViewActivity.this,
						getResources().getString(R.string.txtNoNetWork),
						Toast.LENGTH_SHORT).show();
				quit();
				break;
			 // Reply carrying one int tag. Tags -3, -2, -1 and 0 each show a toast, and any other
			 // tag shows nothing.
			 case 2088:

		            if (data != null) {

		                int tag = MyUtils.bytes2int(data);
		                switch (tag) {
		                    case -3:
		                        Toast.makeText(
		                        		LiveViewActivity.this,
		                            getResources().getString(R.string.txtNotSupportTFCard),
		                            Toast.LENGTH_SHORT)
		                                .show();
		                        break;
		                    case -2:
		                        Toast.makeText(
		                        		LiveViewActivity.this,
		                            getResources().getString(R.string.tips_capture_recording),
		                            Toast.LENGTH_SHORT)
		                                .show();
		                        break;
		                    case -1:
		                        Toast.makeText(
		                        		LiveViewActivity.this,
		                            getResources().getString(R.string.tips_no_sdcard),
		                            Toast.LENGTH_SHORT)
		                                .show();
		                        break;
		                    case 0:
		                        Toast.makeText(
		                        		LiveViewActivity.this,
		                            getResources().getString(R.string.tips_start_capture),
		                            Toast.LENGTH_SHORT)
		                                .show();
		                        break;
		                    default:
		                        break;
		                }
		            }
		            break;
			default:
				break;
				
			}
			
		}

	};

	/**
	 * Replaces the watchdog with a fresh thread. The old one is stopped first, so at most one
	 * thread is referenced at a time.
	 */
	private Runnable connectDeviceRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (checkCameraConnect != null) {
				checkCameraConnect.isRun = false;
				checkCameraConnect.interrupt();
				checkCameraConnect = null;
			}
			checkCameraConnect = new CheckCameraConnect();
			checkCameraConnect.start();
		}
	};

	/**
	 * Loading timeout posted with a 40 s delay. It acts only while the loading animation still
	 * runs, that is, while no frame size has arrived.
	 */
	@SuppressWarnings("deprecation")
	Runnable runnable = new Runnable() {
		public void run() {
			if (animationDrawable_main != null && animationDrawable_main.isRunning()) {
				Message msg = handler.obtainMessage();
				msg.what = 127;
				handler.sendMessage(msg);
				loading_main.setVisibility(View.GONE);
				animationDrawable_main.stop();

				quit();
			}
		}
	};

	/**
	 * Calls start again on the loading animation only if it reports it is running.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (animationDrawable_main != null && animationDrawable_main.isRunning())
			animationDrawable_main.start();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Set while a speaker bar is being dragged, so that volume broadcasts do not move it; any
	 * progress change clears it again.
	 */
	private boolean isScool = false;
	/**
	 * Landscape speaker bar. Each event restarts the 5 s overlay auto-hide; on release it applies
	 * the bar's value to the music stream while listening, and otherwise restores the remembered
	 * volume in current.
	 */
	private OnSeekBarChangeListener seekbarChangeListener = new OnSeekBarChangeListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			resetTime();
			if (mIsListening){
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						seekBar.getProgress(), 0);
			}else{
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						current, 0);
			}
				
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			resetTime();
			isScool = true;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			resetTime();
			isScool = false;
		}
	};
	
	/**
	 * Vertical speaker bar with the same volume rule; it does not touch the overlay timer.
	 */
	private OnSeekBarChangeListener seekbar_verticalChangeListener = new OnSeekBarChangeListener() {		
		@SuppressWarnings("deprecation")
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mIsListening){
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						seekBar.getProgress(), 0);
			}else{
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						current, 0);
			}
				
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isScool = true;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			isScool = false;
		}
	};	
	    /**
	     * 松开后停止对讲
	     */

	private Runnable stopSpeakRunnable = new Runnable() {
		// Delayed end of a portrait talk. It is skipped once if changeState was set; otherwise it
		// stops speaking and restarts listening if it is marked on.
		@Override
		public void run() {
			if (changeState == true) {
				changeState = false;
			} else {
				mCamera.stopSpeaking(mSelectedChannel);
				mIsSpeaking = false;
				if (mIsListening) {
					listenning.setImageDrawable(getResources().getDrawable(
							R.drawable.live_listen));
					mCamera.startListening(mSelectedChannel);
					mIsListening = true;
				}
				isOntouch = false;
			}
		}
	};

	/**
	 * Handles orientation change. It resets the overlay toggle and pan buttons, syncs both listen
	 * icons with mIsListening, and then swaps between full-screen landscape and the portrait
	 * chrome.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		z = 0;
		handler.removeMessages(135);
		left.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
		if (mCamera != null&&!mIsListening) {
			listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close_lan));
			listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close));
		}
		if (mCamera != null && mIsListening) {
			listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_open_lan_min));
			listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen));
		}
		
		Configuration cfg = getResources().getConfiguration();

		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			live_title.setVisibility(View.GONE);
			live_title2.setVisibility(View.GONE);
			live_bottom.setVisibility(View.GONE);
			live_bottom2.setVisibility(View.GONE);	
			title_line.setVisibility(View.GONE);
			linPnlCameraInfo.setVisibility(View.GONE);

		} else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			live_title.setVisibility(View.VISIBLE);
			live_title2.setVisibility(View.VISIBLE);
			live_bottom.setVisibility(View.VISIBLE);
			live_bottom2.setVisibility(View.VISIBLE);	
			title_line.setVisibility(View.VISIBLE);
			// The camera-info panel returns in portrait only after it has been unlocked by ten
			// taps on the title.
			if (nShowMessageCount >= 10) {
				linPnlCameraInfo.setVisibility(View.VISIBLE);
			}
			if (mCamera != null && mCamera.getIsShare().equals("0")) {
				live_bottom2.setVisibility(View.GONE);
			}

		}
	}

	private AudioManager mAudioManager;//媒体音量的调节
	
	/**
	 * Music stream maximum and current volume. They are read in initView and again when going
	 * fullscreen, and current is the volume restored when not listening.
	 */
	int max;
	int current;
	/**
	 * Count of taps on the second title bar; showMessage reveals the info panel from the tenth tap
	 * on.
	 */
	int nShowMessageCount = 0;
	/**
	 * Checks the session and then shows the statistics panel once the tap count reaches 10.
	 */
	private void showMessage() {
		St_SInfo stSInfo = new St_SInfo();
		IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), stSInfo);
		if (nShowMessageCount >= 10) {
			linPnlCameraInfo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Binds the views and portrait listeners. The capture, record, listen and video-list controls
	 * start disabled and are enabled by the handler once video arrives.
	 */
	private void initView() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 最大
		current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 音乐
		
		volumn_rel = (RelativeLayout) findViewById(R.id.volumn_rel);
		// Hidden until the first frame, when the handler shows it for JHT builds.
		volumn_rel.setVisibility(View.GONE);
		min_volumn_vertical = (ImageView) findViewById(R.id.min_volumn_vertical);
		seekBar_volumn_vertical = (SeekBar) findViewById(R.id.seekBar_volumn_vertical);
		max_volumn_vertical = (ImageView) findViewById(R.id.max_volumn_vertical);
		
		loading_main = (LinearLayout) findViewById(R.id.loading_main);
		loading_main.setVisibility(View.VISIBLE);
		ImageView imageView = (ImageView) findViewById(R.id.img);
		animationDrawable_main = (AnimationDrawable) imageView.getBackground();
		monitor = (Monitor) findViewById(R.id.monitor);
		// Lets the monitor zoom up to 3×; attachment needs the camera matched in onCreate.
		monitor.setMaxZoom(3f);
		if (mCamera != null) {
			monitor.mEnableDither = mCamera.mEnableDither;
			monitor.attachCamera(mCamera, mSelectedChannel);
		}
		functionRel = (RelativeLayout) findViewById(R.id.functionRel);
		speaking_scalan = (ImageView) findViewById(R.id.speaking_scalan);
		speaking_scalan.setVisibility(View.GONE);
		volumMax = (ImageView) findViewById(R.id.volumMax);
		takephoto0 = (ImageView) findViewById(R.id.takephoto0);
		record0 = (ImageView) findViewById(R.id.record0);
		txtTakephoto0 = (TextView) findViewById(R.id.txtTakephoto0);
		txtRecord0 = (TextView) findViewById(R.id.txtRecord0);
		listenning0 = (ImageView) findViewById(R.id.listenning0);
		talking0 = (ImageView) findViewById(R.id.talking0);
		talking0.setImageResource(R.drawable.talk_lan);
		back = (ImageView) findViewById(R.id.back);
		fullScreen = (ImageView) findViewById(R.id.fullScreen);
		txtFullScreen = (TextView) findViewById(R.id.txtFullScreen);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		
		seekBar.setMax(max);
		seekBar.setProgress(current);
		
		tuneWheel = (TuneWheel) findViewById(R.id.tuneWheel);
		mValue = tuneWheel.getValue();
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		
		time = (TextView) findViewById(R.id.time);
		time.setText(DateUtils.currentDate());
		
		cameraName = (TextView) findViewById(R.id.cameraName);
		
		timeZoneName = (TextView) findViewById(R.id.timeZoneName);
		
		linPnlCameraInfo = (LinearLayout)findViewById(R.id.pnlCameraInfo);
		linPnlCameraInfo.setVisibility(View.GONE);
		
		txtRecvFrmSlash = (TextView) findViewById(R.id.txtRecvFrmSlash);
		txtRecvFrmPreSec = (TextView) findViewById(R.id.txtRecvFrmPreSec);
		txtPerformance = (TextView) findViewById(R.id.txtPerformance);
		txtConnectionStatus = (TextView) findViewById(R.id.txtConnectionStatus);
		txtConnectionMode = (TextView) findViewById(R.id.txtConnectionMode);

		txtResolution = (TextView) findViewById(R.id.txtResolution);
		txtFrameRate = (TextView) findViewById(R.id.txtFrameRate);
		txtBitRate = (TextView) findViewById(R.id.txtBitRate);
		txtOnlineNumber = (TextView) findViewById(R.id.txtOnlineNumber);
		txtFrameCount = (TextView) findViewById(R.id.txtFrameCount);
		txtIncompleteFrameCount = (TextView) findViewById(R.id.txtIncompleteFrameCount);
		
		txtConnMode = (TextView) findViewById(R.id.txtConnMode);
		onLineNum = (TextView) findViewById(R.id.onLineNum);
		txtBattery = (TextView) findViewById(R.id.txtBattery);
		txtNetType = (TextView) findViewById(R.id.txtNetType);
		
		talk = ((ImageView) findViewById(R.id.talk));
		talk.setImageDrawable(getResources().getDrawable(R.drawable.talk));
		listenning_press = (LinearLayout) findViewById(R.id.listenning_press);
		// The field talking is bound to the view with id listenning and listenning to the view
		// with id talking; every listener below is attached by field.
		talking = ((ImageView) findViewById(R.id.listenning));
		listenning = ((ImageView) findViewById(R.id.talking));
		takephoto = ((ImageView) findViewById(R.id.takephoto));
		record = ((ImageView) findViewById(R.id.record));
		setting = ((ImageView) findViewById(R.id.setting));
		txtSetting = ((TextView) findViewById(R.id.txtSetting));
		toBack = ((ImageView) findViewById(R.id.toBack));
		checkVideo = ((ImageView) findViewById(R.id.checkVideo));//查看视频
		txtCheckVideo = ((TextView) findViewById(R.id.txtCheckVideo));
		live_title = (RelativeLayout) findViewById(R.id.live_title);
		live_title2 = (RelativeLayout) findViewById(R.id.live_title2);
		live_bottom = (LinearLayout) findViewById(R.id.live_bottom);
		live_bottom2 = (LinearLayout) findViewById(R.id.live_bottom2);	
		title_line = findViewById(R.id.title_line);
		cameraShare  = (ImageView) findViewById(R.id.cameraShare);
		txtCameraShare = (TextView) findViewById(R.id.txtCameraShare);
		// Opens the share screen for this UID. isLeftActivity marks that another screen was
		// started.
		cameraShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isLeftActivity = true;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", mDevUID);
				intent.setClass(LiveViewActivity.this, CameraShareActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtras(bundle);
				LiveViewActivity.this.startActivityForResult(intent, 0);
				MyUtils.animationRunIn(LiveViewActivity.this);
			}
		});
		
		listenning_press.setEnabled(false);
		record.setEnabled(false);
		listenning.setEnabled(false);
		takephoto.setEnabled(false);
		checkVideo.setEnabled(false);
		
		// Each tap counts toward the ten that unlock the statistics panel.
		live_title2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nShowMessageCount++;
				showMessage();
			}
		});
		// Portrait push-to-talk. While held, every navigation and capture button is made
		// unclickable and listening is paused; release restores them and stops speaking 500 ms
		// later.
		listenning_press.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					handler.removeCallbacks(stopSpeakRunnable);
					isOntouch = true;
					listenning_press.setBackgroundColor(getResources().getColor(R.color.light_blue));
					if (mCamera != null && !mIsSpeaking) {
						mCamera.startSpeaking(mSelectedChannel);
						mIsSpeaking = true;
						fullScreen.setClickable(false);
						setting.setClickable(false);
						cameraShare.setClickable(false);
						checkVideo.setClickable(false);
						record.setClickable(false);
						takephoto.setClickable(false);
						listenning.setClickable(false);
						Log.i("bing", "startSpeaking ACTION_DOWN");
						if (mIsListening) {
							listenning
							.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close));
							mCamera.stopListening(mSelectedChannel);
						}
						
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					listenning_press.setBackgroundColor(getResources().getColor(R.color.white));
					fullScreen.setClickable(true);
					setting.setClickable(true);
					checkVideo.setClickable(true);
					cameraShare.setClickable(true);
					record.setClickable(true);
					takephoto.setClickable(true);
					listenning.setClickable(true);
					Log.i("bing", "stopSpeaking ACTION_UP");
					if (mCamera != null && mIsSpeaking) {
						// mIsSpeaking is cleared at release, before the delayed stop, so a
						// re-press within 500 ms cancels that stop and calls startSpeaking again.
						mIsSpeaking = false;
						handler.removeCallbacks(stopSpeakRunnable);
						handler.postDelayed(stopSpeakRunnable, 500);
					}
					
				}
				return true;
			}
		});
		
		// Opens camera settings with request code 109. If the channel is not connected, it first
		// reconnects with the default username and the camera's password, and it opens the screen
		// either way.
		setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCamera != null && mCamera.isChannelConnected(mSelectedChannel)){
					Intent intent = new Intent(LiveViewActivity.this, CameraMainSettingsActivity.class);
					Bundle extras = new Bundle();
					extras.putString("dev_uid", mDevUID);
					extras.putString("dev_uuid", mDevUUID);
					extras.putString("dev_nickname", dev_nickname);
					extras.putInt("camera_channel", mSelectedChannel);
					extras.putString("view_acc", view_acc);
					extras.putString("view_pwd", view_pwd);
					// The time-zone bytes are passed as text up to the first zero byte.
					extras.putString("timezone_num", getString(mCamera.getTimeZoneString()));
					isLeftActivity = true;
					intent.putExtras(extras);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					LiveViewActivity.this.startActivityForResult(intent, 109); //界面跳转
					MyUtils.animationRunIn(LiveViewActivity.this);
				}else{
					if(mCamera != null){
						mCamera.connect(mCamera.getUID());
						mCamera.start(0,
								Config.CAMERA_USERNAME,
								mCamera.getPassword());

					}
					Intent intent = new Intent(LiveViewActivity.this, CameraMainSettingsActivity.class);
					Bundle extras = new Bundle();
					extras.putString("dev_uid", mDevUID);
					extras.putString("dev_uuid", mDevUUID);
					extras.putString("dev_nickname", dev_nickname);
					extras.putInt("camera_channel", mSelectedChannel);
					extras.putString("view_acc", view_acc);
					extras.putString("view_pwd", view_pwd);
					if (mCamera != null) {
						extras.putString("timezone_num", getString(mCamera.getTimeZoneString()));
					}
					intent.putExtras(extras);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					LiveViewActivity.this.startActivityForResult(intent, 109); //界面跳转
					MyUtils.animationRunIn(LiveViewActivity.this);
				}
			}
		});
		/**
		 * 抓拍
		 */
		takephoto.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Saves the current frame as DCIM/Snapshot/<UID>/<datetime>.jpg at quality 90.
				// Each folder is created one level at a time with mkdir.
				if (System.currentTimeMillis() - lastClick1 > 500) {
					lastClick1 = System.currentTimeMillis();
					if (mCamera != null && mCamera.isChannelConnected(mSelectedChannel)) {
						UploadUseLogUtil.get_instance(getApplicationContext(), mCamera.getUID(), "5",FragmentMainActivity.locationUtil).uploadUseLog();
						if (isSDCardValid()) {
							File rootFolder = new File(
									Environment.getExternalStorageDirectory()
											.getAbsolutePath()
											+ File.separator
											+ Environment.DIRECTORY_DCIM
											+ "/Snapshot/");
							File targetFolder = new File(
									rootFolder.getAbsolutePath() + "/" + mDevUID);
							if (rootFolder.exists() == false) {
								try {
									rootFolder.mkdir();
								} catch (SecurityException e) {
								}
							}
							if (targetFolder.exists() == false) {
								try {
									targetFolder.mkdir();
								} catch (SecurityException e) {
								}
							}

							String file = targetFolder.getAbsoluteFile() + "/"
									+ getFileNameWithTime();
							
							Bitmap frame = null;
							if (mCamera != null) {
								
								frame = mCamera.Snapshot(mSelectedChannel);
							}
							// On failure, any partly written file is deleted before the failure
							// toast.
							if (frame != null && saveImage(file, frame, 90)) {
								Message msg = handler.obtainMessage();
								msg.what = -30;
								handler.sendMessage(msg);
							} else {
								File tempfile = new File(file);
								if (tempfile.exists())
									tempfile.delete();
								Toast.makeText(
										LiveViewActivity.this,
										getText(R.string.tips_snapshot_failed),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(
									LiveViewActivity.this,
									getText(R.string.tips_no_sdcard).toString(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		/**
		 * 点击操作对讲
		 */
		talking.setOnClickListener(new OnClickListener() {
			// Portrait talk button. It opens the timed talk dialog and starts speaking if not
			// already speaking; listening is not paused here.
			public void onClick(View arg0) {

				if (System.currentTimeMillis() - lastClick3 > 500) {
					showDialog(LiveViewActivity.this);
					lastClick3 = System.currentTimeMillis();
					Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay();
					int orientation = disp.getOrientation();
					
					if (mCamera != null) {
						UploadUseLogUtil.get_instance(getApplicationContext(), mCamera.getUID(), "20",FragmentMainActivity.locationUtil).uploadUseLog();
						if (!mIsSpeaking) {
							mCamera.startSpeaking(mSelectedChannel);
							mIsSpeaking = true;
						}
					}
				}
			}
		});
		// Leaves through quit so that the last frame is saved and the stream is stopped.
		toBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick4 > 500) {
					lastClick4 = System.currentTimeMillis();
					quit();
				}
			}
		});

		/**
		 * 开始录像
		 */
		record.setOnClickListener(new OnClickListener() {
			// Sends IO control 2087 with four zero bytes, debounced at 500 ms.
			public void onClick(View v) {

				if (System.currentTimeMillis() - lastClick5 > 500) {
					lastClick5 = System.currentTimeMillis();
					if (mCamera != null) {
						UploadUseLogUtil.get_instance(getApplicationContext(), mCamera.getUID(), "6",FragmentMainActivity.locationUtil).uploadUseLog();
						mCamera.sendIOCtrl(0, 2087, new byte[4]);
					}
				}
			}
		});
		/**
		 * 视频查看(进入播放界面)
		 */
		checkVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens the video-list screen, passing the snapshot folder only if it holds files;
				// folder.list() returns null when the folder is missing.
				if (System.currentTimeMillis() - lastClick6 > 500) {
					lastClick6 = System.currentTimeMillis();
					
					File folder = new File(
							Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ File.separator
									+ Environment.DIRECTORY_DCIM
									+ "/Snapshot/"
									+ mDevUID);
					String[] allFiles = folder.list();

					if (monitor != null) {
						if (mCamera != null) {
							UploadUseLogUtil.get_instance(getApplicationContext(), mCamera.getUID(), "19",FragmentMainActivity.locationUtil).uploadUseLog();
						}
						// The monitor is detached before leaving; showViewAndSpeakingOrlistening
						// reattaches it on return.
						monitor.deattachCamera();
						Intent it = new Intent();

						it.setClass(LiveViewActivity.this, TabMainActivity.class);
						
						it.putExtra("snap", mDevUID);
						if (allFiles!=null&&allFiles.length > 0) {
							it.putExtra("images_path", folder.getAbsolutePath());

						} else {
							it.putExtra("images_path", "");

						}
						it.putExtra("dev_uid", mDevUID);
						it.putExtra("dev_uuid", mDevUUID);
						it.putExtra("dev_nickname", dev_nickname);
						it.putExtra("camera_channel", mSelectedChannel);
						it.putExtra("view_acc", view_acc);
						it.putExtra("view_pwd", view_pwd);
						it.putExtra("platform", platform);
						it.putExtra("version", version);
						it.putExtra("tzID", tzID);
						// The offset is trimmed and cut to six characters, so it must have at
						// least six characters.
						if(currentOffset!=""){
							it.putExtra("currentOffset", currentOffset.trim().substring(0, 6));
						}
						
						isLeftActivity = true;
						it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						LiveViewActivity.this.startActivity(it);
						MyUtils.animationRunIn(LiveViewActivity.this);
					}
				}
			}
		});
		/**
		 * 视频监听
		 */
		listenning.setOnClickListener(new OnClickListener() {
			// Toggles listening and its icon, debounced at 500 ms.
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick2 > 500) {
					lastClick2 = System.currentTimeMillis();
					if (mCamera != null) {
						if (!mIsListening) {
							listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen));
							mCamera.startListening(mSelectedChannel);
							mIsListening = true;	
						} else {
							listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close));
							mCamera.stopListening(mSelectedChannel);
							mIsListening = false;
						}

					}
				}
			}
		});
	}
	/**
	 * Non-cancellable talk dialog with a running timer. Its stop button is the only way to dismiss
	 * it: that stops speaking, forces listening back on and shows the speaker bar.
	 */
	private void  showDialog(Context context ){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();
		
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.liveactivity_listen_dailog);
		txt_speak_time= (Chronometer) window.findViewById(R.id.txt_speak_time);
		window.setGravity(Gravity.CENTER);
		// The timer counts from the moment the dialog opens.
		txt_speak_time.setBase(SystemClock.elapsedRealtime());
		txt_speak_time.start();
		Button stop = (Button) window.findViewById(R.id.stop);
		stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_speak_time.stop();
				alertDialog.dismiss();
				mCamera.stopSpeaking(mSelectedChannel);
				mIsSpeaking = false;
				// Listening is turned on even if it was off before talking started.
				if (!mIsListening){
					listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_open_lan_min));
					mCamera.startListening(mSelectedChannel);
					mIsListening = true;		
				}
				if (mIsListening) {
					seekBar.setVisibility(View.VISIBLE);// 媒体音量显示
					volumMax.setVisibility(View.VISIBLE);// 最大媒体音量显示
				} else {
					seekBar.setVisibility(View.GONE);
					volumMax.setVisibility(View.GONE);
				}
				resetTime();
			}
		});
	}
	/**
	 * Single exit path. It marks the screen as exiting so that onPause skips its teardown, saves a
	 * last frame, stops the watchdog, animations and audio/video, then returns the UIDs and
	 * snapshot path as RESULT_OK and finishes.
	 */
	private void quit() {
		isExit = true;
		isOntouch = true;
		handler.removeCallbacks(stopSpeakRunnable);
		handler.removeCallbacks(stopSpeakLanRunnable);
		MyUtils.stopLoadingDialog();
		String file = null;
		// A last frame is taken only when the session and channel 0 are connected and the device
		// is online.
		if (mCamera != null && mCamera.isSessionConnected() && mCamera.isChannelConnected(0) && mDevice.Online) {
			Bitmap snapshot = null;
			snapshot = mCamera.Snapshot(mSelectedChannel);
			if (snapshot != null) {
				File rootFolder = new File(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ File.separator
								+ Environment.DIRECTORY_DCIM
								+ "/LastFrame/");
				if (rootFolder.exists() == false) {
					try {
						rootFolder.mkdir();
					} catch (SecurityException e) {
					}
				}
				
				// Saved as DCIM/LastFrame/<UID>.jpg at quality 30. The path is returned as
				// "dev_snap" whether or not saving succeeds, and it is null when no frame was
				// taken.
				file = rootFolder.getAbsoluteFile() + "/" + mCamera.getUID() + ".jpg";
				saveImage(file, snapshot,30);
			}
		}
		
		if (checkCameraConnect != null) {
			checkCameraConnect.isRun = false;
			checkCameraConnect.interrupt();
			checkCameraConnect = null;
		}
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		
		if (animationDrawable_main != null && animationDrawable_main.isRunning()) {
			animationDrawable_main.stop();
		}
		loading_main.setVisibility(View.GONE);
		mIsSpeaking = false;
		mIsListening = false;
		if (mCamera != null) {
			mCamera.stopListening(mSelectedChannel);
			mCamera.stopSpeaking(mSelectedChannel);
			mCamera.stopShow(mSelectedChannel);
			mCamera.unregisterIOTCListener(LiveViewActivity.this);
		}
		if (monitor != null) {
			monitor.deattachCamera();
		}
		
		Bundle extras = new Bundle();
		extras.putString("dev_uuid", mDevUUID);
		extras.putString("dev_uid", mDevUID);
		extras.putString("dev_snap", file);
		extras.putInt("camera_channel", mSelectedChannel);
		
		Intent intent = new Intent();
		intent.putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		setResult(RESULT_OK, intent);
		
		this.finish();
		MyUtils.animationRunOut(LiveViewActivity.this);
	}

	/**
	 * The volume receiver is registered on every start and unregistered in onDestroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("app", "onStart");
		registerBoradcastReceiver();
	}
	
	/**
	 * Restarts the stream unless the screen was turned off or locked while paused.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		JPushUtil.onResume(LiveViewActivity.this);
		isPause = false;
		listenning_press.setBackgroundColor(getResources().getColor(R.color.white));
		this.showViewAndSpeakingOrlistening(!isShowView);
		
	}

	/**
	 * Maps session mode 0, 1 and 2 to P2P, relay and LAN text; any other value, including the -1
	 * passed when there is no camera, gives the "none" text.
	 */
	private String getSessionMode(int mode) {
		String result;

		if (mode == 0) {
			result = getText(R.string.connmode_p2p).toString();
		} else if (mode == 1) {
			result = getText(R.string.connmode_relay).toString();
		} else if (mode == 2) {
			result = getText(R.string.connmode_lan).toString();
		} else {
			result = getText(R.string.connmode_none).toString();
		}

		return result;
	}
	
	/**
	 * Below 30 is bad, 30–59 normal, and 60 and above good.
	 */
	private String getPerformance(int mode) {
		String result;
		
		if (mode<30) {
			result = getText(R.string.txtBad).toString();
		} else if (mode<60) {
			result = getText(R.string.txtNormal).toString();
		} else {
			result = getText(R.string.txtGood).toString();
		}
		
		return result;
	}

	/**
	 * Formats a UTC millisecond time with the default SimpleDateFormat pattern. It uses the zone
	 * "GMT" + timeZoneNum when that field is set and the device default otherwise, optionally one
	 * month earlier.
	 */
	private String getLocalTime(long utcTime, boolean subMonth) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		calendar.setTimeInMillis(utcTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		if (timeZoneNum != null && !timeZoneNum.equals("")) {
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZoneNum));
		} else {
			dateFormat.setTimeZone(TimeZone.getDefault());
		}
		if (subMonth) {
			calendar.add(Calendar.MONTH, -1);
		}
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Records the frame size for the selected channel of this camera. A nonzero size is what the
	 * handler treats as video having arrived.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
		if (mCamera == camera) {
			if (avChannel == mSelectedChannel) {
				if (bmp.getWidth() != mVideoWidth || bmp.getHeight() != mVideoHeight) {
					mVideoWidth = bmp.getWidth();
					mVideoHeight = bmp.getHeight();
				}	
			}
		}
	}
	/**
	 * Stores the latest rates and counts and posts message 99, so the statistics are handled by
	 * the handler.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		if (mCamera == camera) {
			if (avChannel == mSelectedChannel) {
				mVideoFPS = frameRate;
				mVideoBPS = bitRate;
				mOnlineNm = onlineNm;
				mFrameCount = frameCount;
				mIncompleteFrameCount = incompleteFrameCount;
				
				final Bundle bundle = new Bundle();
				bundle.putInt("avChannel", avChannel);
				Message msg = handler.obtainMessage();
				msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
				msg.setData(bundle);
				handler.sendMessage(msg);
				
			}
		}
	}

	/**
	 * For the selected channel, the result code becomes the message type, so only codes that a
	 * handler case matches have an effect.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if (mCamera == camera) {
			if (avChannel == mSelectedChannel) {
				final Bundle bundle = new Bundle();
				bundle.putInt("avChannel", avChannel);
				Message msg = handler.obtainMessage();
				msg.what = resultCode;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Same forwarding for session results, with an empty bundle.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Forwards every IO-control reply, whichever camera sent it, with its payload; the camera is
	 * cast to MyCamera to read its UID.
	 */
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

	/**
	 * Releases the screen observer and the volume receiver and stops both animations.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("bing", "onDestroy tzID:" +tzID);
		Log.i("app", "onDestroy");
		screenObserver.stopScreenStateUpdate();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}

		if (animationDrawable_main != null) {
			animationDrawable_main.stop();
			animationDrawable_main = null;
		}

		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}

	}

	/**
	 * 保存图片
	 */
	private boolean saveImage(String fileName, Bitmap frame, int quality) {
		// Writes the bitmap as JPEG at the given quality, overwriting any existing file. It
		// returns false for a null or empty name or on any exception, and true only after the
		// stream has been flushed and closed.
		boolean bErr = false;
		if (fileName == null || fileName.length() <= 0)
			return bErr = false;
		
		FileOutputStream fos = null;
		File file = new File(fileName);
		
		if (file.exists() == false) {
			// Only the direct parent folder is created; missing folders higher up are not.
			file.getParentFile().mkdir();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			fos = new FileOutputStream(fileName, false);
			
			frame.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			
			fos.flush();
			
			fos.close();
			bErr = true;

		} catch (Exception ex) {
			bErr = false;
			System.out.println("saveImage(.): " + ex.getMessage());
		} finally {
			// The stream is closed here only on failure, since success already closed it.
			if (!bErr) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bErr;
	}
	/**
	 * Round-trips the bitmap through JPEG at quality 50 and decodes the result. If anything
	 * throws, the original bitmap is returned.
	 */
	private Bitmap compressImage(Bitmap image) {  
        
        ByteArrayOutputStream baos = null;  
        ByteArrayInputStream isBm = null;  
        Bitmap tempBitmap = image;  
        
        try {  
            baos = new ByteArrayOutputStream();  
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//质量压缩，把压缩后的数据存放到baos中  
            isBm = new ByteArrayInputStream(baos.toByteArray());  
              
            //把ByteArrayInputStream数据生成图片  
            tempBitmap = BitmapFactory.decodeStream(isBm, null, null);  
        } catch (Exception e) {  
            e.printStackTrace();    
        } finally {  
            if( baos != null && isBm != null){  
            try {  
                baos.close();  
                isBm.close();  
            } catch (IOException e) {  
                e.printStackTrace();  
            }   
            }  
        }  
        
        return tempBitmap;  
    }  
	/**
	 * Refreshes the name after any child screen returns. When settings (109) returns OK with
	 * extras, it applies the chosen time-zone ID with the 0x1000000 offset and re-syncs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mCamera != null) {
			cameraName.setText(mCamera.getName());
		}
		
		Log.i("bing", "onActivityResult");
		if (requestCode == 109 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			if (mCamera != null) {	
				tzID = data.getExtras().getInt("timeZoneID");
				Log.i("bing", "onActivityResult tzID");
				// For example, ID 5 becomes 0x1000005 for setTimeZoneId. The sync call then
				// reloads tzID from the saved preference, so this value reaches only the camera.
				tzID = tzID+0x1000000;
				mCamera.setTimeZoneId(tzID);
				setTimeZoneAndTimeSynchronization();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * True between onPause and onResume; screen events are ignored and the watchdog stops the show
	 * while it is set.
	 */
	private boolean isPause = false;
	
	/**
	 * Set whenever another screen of this app is opened from here.
	 */
	private boolean isLeftActivity = false;
	private boolean isExit = false;// 退出
	
	/**
	 * Tears the stream down unless quit already started the exit.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	    JPushUtil.onPause(LiveViewActivity.this);
		Log.i("app", "onPause");
		isPause = true;
		if (!isExit) {
			this.UnshowViewAndUnSpeakingOrUnlistening(isShowView ? false:true);
		}
	}
	/**
	 * While true, the watchdog skips its work and the back key is swallowed. It is set by talk
	 * presses, quit and teardown, and cleared by the stop runnables and by resume.
	 */
	private boolean isOntouch = false;// 表示点击了对讲

	/**
	 * 连接网络状态
	 */
	public int isConformNetWork() {
		// Returns 1 when the current connection fits the saved preference (state 1 with Wi-Fi, or
		// state 2 with any network), 0 for state 3, 3 otherwise, and 4 with no network.
		int stateCode = 3;
		if (NetworkUtil.isNetworkAvailable(this)) {

			// && binds tighter than ||, so the test reads (state 1 and Wi-Fi) or (state 2 and
			// available).
			if (FragmentMainActivity.NetWorkState == 1
					&& NetworkUtil.isWifi(this)
					|| FragmentMainActivity.NetWorkState == 2
					&& NetworkUtil.isNetworkAvailable(this)) {
				stateCode = 1;
			} else if (FragmentMainActivity.NetWorkState == 3) {
				stateCode = 0;
			} else {// 2G/3g或者不是wifi的状态
				stateCode = 3;
			}

		} else
			stateCode = 4;
		return stateCode;
	}

	@SuppressLint("NewApi") 
	private ScreenObserver screenObserver;
	/**
	 * Set by teardown so that the next stop-speaking runnable only clears it instead of stopping
	 * speech again; cleared on resume.
	 */
	private boolean changeState = false;
	/**
	 * Watchdog thread that re-asserts the show and audio state every 10 s. It is stopped by
	 * setting isRun to false and then interrupting it.
	 */
	private class CheckCameraConnect extends Thread {

		public boolean isRun = false;

		public CheckCameraConnect() {
			isRun = true;
		}

		@Override
		public void run() {

			super.run();
			Log.i("lee", "LiveViewActivity camera is start!");
			while (isRun) {
				
				try {
					// Does nothing while a talk press is active or the screen is exiting.
					if (mCamera != null && !isOntouch) {
						Log.i("lee", "isRun:" + isRun + "Camera:" + mCamera.getUID());
						if (mDevice.Online) {
							Log.i("lee", "LiveViewActivity :camera is connected!");
							// While the device is online, a paused screen stops show, listening
							// and speaking, and an active one restarts show and listening and
							// stops a speaking call.
							if (isPause) {
								mCamera.stopShow(mSelectedChannel);
								if (mIsListening) {
									mCamera.stopListening(mSelectedChannel);
								}

								if (mIsSpeaking) {
									mCamera.stopSpeaking(mSelectedChannel);
								}
							} else {
								mCamera.startShow(mSelectedChannel, true, true);

								if (mIsListening) {
									mCamera.startListening(mSelectedChannel);
								}

								if (mIsSpeaking) {
									mCamera.stopSpeaking(mSelectedChannel);
								}
							}
						} else {
							// While the device is offline, show and audio are stopped and
							// restarted in the marked states.
							mCamera.stopShow(mSelectedChannel);
							if (mIsListening) {
								mCamera.stopListening(mSelectedChannel);
							}

							if (mIsSpeaking) {
								mCamera.stopSpeaking(mSelectedChannel);
							}

							mCamera.startShow(mSelectedChannel, true, true);
							Log.i("lee", "LiveView camera start show");
							if (mIsListening) {
								mCamera.startListening(mSelectedChannel);
								Log.i("lee", "LiveView camera startListening");
							}

							if (mIsSpeaking) {
								mCamera.startSpeaking(mSelectedChannel);
								Log.i("lee", "LiveView camera startSpeaking");
							}
						}
					}
					// An interrupt wakes the sleep early; because isRun was cleared first, the
					// loop then ends.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			

		}
	}

	private CheckCameraConnect checkCameraConnect = null;
	int mVideoWidth = 0;
	int mVideoHeight = 0;
	int mVideoFPS = 0;
	long mVideoBPS = 0;
	int mOnlineNm = 0;
	int mFrameCount = 0;
	int mIncompleteFrameCount = 0;
	private TextView time;
	
	private LinearLayout linPnlCameraInfo;
	TextView txtRecvFrmSlash;
	TextView txtRecvFrmPreSec;
	TextView txtPerformance;	
	TextView txtConnectionStatus;
	TextView txtConnectionMode;
	TextView txtResolution;
	TextView txtFrameRate;
	TextView txtBitRate;
	TextView txtOnlineNumber;
	TextView txtFrameCount; 
	TextView txtIncompleteFrameCount;
	TextView txtDispFrmPreSeco;
	
	TextView txtConnMode;
	TextView onLineNum;
	TextView txtBattery;
	TextView txtNetType;
	/**
	 * Rolling samples for the ten-report averages; they are cleared after each report.
	 */
	ArrayList<Integer> listFps = new ArrayList<Integer>();
	ArrayList<Integer> incompleteFrameCount = new ArrayList<Integer>();
	ArrayList<Integer> frameCount = new ArrayList<Integer>();
	ArrayList<Long> listBps = new ArrayList<Long>();
	/**
	 * Each entry holds eleven CSV columns joined by commas; column 0 is the name matched against
	 * camera text, and column 5 holds the offset text.
	 */
	private String[] timeZoneList = null;
	/**
	 * Index into timeZoneList, or -1 when unknown.
	 */
	int mPostition = -1;
	/**
	 * Offset text from column 5 of the current entry; empty until a zone is known.
	 */
	private String currentOffset = "";
	
	/**
	 * Mirrors system volume changes onto both speaker bars unless one is being dragged.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                if (!isScool) {
                    int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0);
                    int streamValue = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                    int lastStreamValue = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
                    seekBar.setProgress(streamValue);
                    seekBar_volumn_vertical.setProgress(streamValue);
                }
            }
		}  
    }; 
	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
		this.registerReceiver(broadcastReceiver, myIntentFilter);
	}
	
	/**
	 * Loads the CSV list, then sets mPostition to the last entry whose name appears in the
	 * camera's time-zone text decoded as UTF-8.
	 */
	@SuppressLint("NewApi")
	private void initTimeZone() {
		getTimeZoneCSV();
		if (timeZoneList != null) {
			for (int i=0; i<timeZoneList.length; i++) {
				try {
					if (mCamera != null) {
						String strRecvMsg = new String(mCamera.getTimeZoneString(), 0, mCamera.getTimeZoneString().length,
								"utf-8");
						if (timeZoneList[i] != null && strRecvMsg.indexOf(timeZoneList[i].split(",")[0]) != -1) {
							mPostition = i;
						}
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Sizes timeZoneList from the counted rows, then fills it from the asset.
	 */
	@SuppressWarnings("unused")
	@SuppressLint("NewApi")
	private void getTimeZoneCSV() {
		TimeZone timeZone = TimeZone.getDefault();
		String string = timeZone.getDisplayName(false, TimeZone.SHORT);
		String string2 = timeZone.getID();
		
		String[] fileName = new String[] { "timeZone.csv" };

		int nCount[] = new int[1+fileName.length];
		for (int i=1; i<=fileName.length; i++)
			nCount[i] = getConut(fileName[i - 1], nCount[i - 1]);

		// One slot fewer than the counted rows, for the header that getCSVdata skips. A header
		// plus three rows, none with "--", gives a count of 4 and an array of 3.
		timeZoneList = new String[nCount[1] - 1];

		for (int i=0; i<fileName.length; i++)
			getCSVdata(fileName[i], nCount[i] - 1);
	}

	private void getCSVdata(String sFileName, int nStartLine) {
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = getResources().getAssets().open(sFileName);
			reader = new BufferedReader(new InputStreamReader(is, "GBK"));
			int nLineNo = 0;
			int n = 0;
			try {
				String line;
				while ((line = reader.readLine()) != null ) {
					String RowData[] = line.split(",");
					if (nLineNo > 0)
						timeZoneList[n++] = RowData[0] + "," + RowData[1]
								+ "," + RowData[2] + "," + RowData[3] + ","
								+ RowData[4] + "," + RowData[5] + ","
								+ RowData[6] + "," + RowData[7] + ","
								+ RowData[8] + "," + RowData[9] + ","
								+ RowData[10];
					
					nLineNo++;
				}

			} catch (IOException e) {
			} finally {
				try {
					is.close();
					reader.close();
				} catch (IOException e) {
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one to nCount for each line whose third column is not "--". Every line needs at least
	 * three columns, and this read uses the default charset.
	 */
	private int getConut(String sFileName, int nCount) {
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = getResources().getAssets().open(sFileName);
			reader = new BufferedReader(new InputStreamReader(is));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String RowData[] = line.split(",");
					if (!RowData[2].equals("--"))
						nCount++;
				}
			} catch (IOException e) {
			} finally {
				try {
					is.close();
					reader.close();
				} catch (IOException e) {
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nCount;
	}
	 /**
	  * Restarts the 5 s auto-hide; the earlier pending message is removed first, so only one is
	  * queued.
	  */
	 @SuppressWarnings("deprecation")
	private void resetTime() {
		handler.removeMessages(135);
		Message message = handler.obtainMessage(135);
		handler.sendMessageDelayed(message, 5000);
	 }
	 /**
	  * Assigning the parameter does not reach the caller, so a dialog created here is held only
	  * locally. Cancelling it quits, and its loading animation is kept in animationDrawable for
	  * teardown.
	  */
	 @SuppressLint("NewApi")
	private void showProgressDialog(Context context,Activity activity, ProgressDialog customProgressDialog) {
			if (customProgressDialog == null) {
				customProgressDialog = new ProgressDialog(context);
			}
			customProgressDialog.show();
			customProgressDialog.setContentView(R.layout.dialog_loading);
			customProgressDialog.setCanceledOnTouchOutside(false);
			customProgressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					quit();
				}
			});
			//调整dialog背景大小  
	        Window dialogWindow = customProgressDialog.getWindow();  
	        
			WindowManager m = activity.getWindowManager();  
	        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
	        LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值  
	        
	        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        	  // Size is a share of the screen: 0.4 × 0.15 in portrait and 0.7 × 0.35 in
	        	  // landscape. On a 1080 × 1920 portrait screen that is 432 × 288.
	        	  p.height = (int) (d.getHeight() * 0.15);   //高度设置为屏幕的0.15  
	        	  p.width = (int) (d.getWidth() * 0.4);    //宽度设置为屏幕的0.4
			}
	      
	        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	 p.height = (int) (d.getHeight() * 0.35);   //高度设置为屏幕的0.35  
	        	 p.width = (int) (d.getWidth() * 0.7);    //宽度设置为屏幕的0.7
			}
	       
	  
	        dialogWindow.setAttributes(p);  
	        
			if (customProgressDialog != null) {
				ImageView imageView = (ImageView) customProgressDialog.findViewById(R.id.img);
				animationDrawable = (AnimationDrawable) imageView.getBackground();
				animationDrawable.start();
			}
		}
	 /**
	  * True while the screen is off or locked; it keeps onResume from restarting the stream until
	  * the user unlocks.
	  */
	 boolean isShowView = false;
	/**
	 * Resumes only when flag is true. It restarts the watchdog and the 40 s timeout, resets the
	 * frame size so the loading gate runs again, reattaches the monitor and re-registers the
	 * listener before starting the show.
	 */
	private void showViewAndSpeakingOrlistening(boolean flag) {
		if(flag){
			changeState = false;
			Log.i("app", "onResume");
			if (mCamera != null) {
				if (checkCameraConnect != null) {
					checkCameraConnect.isRun = false;
					checkCameraConnect.interrupt();
					checkCameraConnect = null;
				}
				checkCameraConnect = new CheckCameraConnect();
				checkCameraConnect.start();
			}
			
			if (handler != null && runnable != null) {
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 40000);
			}
			// A zero size makes the handler treat the next frame as the first again.
			if (animationDrawable_main != null) {// 开始启动加载动画
				mVideoWidth = 0;
				mVideoHeight = 0;
				listenning_press.setEnabled(false);
				record.setEnabled(false);
				listenning.setEnabled(false);
				takephoto.setEnabled(false);
				
				loading_main.setVisibility(View.VISIBLE);
				animationDrawable_main.start();
			}
			if (monitor != null && mCamera != null) {
				monitor.mEnableDither = mCamera.mEnableDither;
				monitor.attachCamera(mCamera, mSelectedChannel);
			}
			isOntouch = false;
			if (mCamera != null) {
				mCamera.registerIOTCListener(LiveViewActivity.this);
				mCamera.startShow(mSelectedChannel, true, true);
				if (mIsListening){
					mCamera.startListening(mSelectedChannel);
					seekBar.setVisibility(View.VISIBLE);// 媒体音量显示
					volumMax.setVisibility(View.VISIBLE);// 最大媒体音量显示
					listenning0.setClickable(true);
					listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_open_lan_min));
					listenning.setClickable(true);
					listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen));
				}else{
					listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close));
					seekBar.setVisibility(View.GONE);
					volumMax.setVisibility(View.GONE);
					listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close_lan));
				}
					
			}
		}
	}
	/**
	 * When the screen turns on and the device is not locked, the stream resumes; otherwise it
	 * waits for onUserPresent.
	 */
	@Override
	public void onScreenOn() {
		Log.i("app", "onScreenOn");
		if (!isPause) {
			isShowView = ScreenObserver.isScreenLocked(this);
			if(!isShowView){
				this.showViewAndSpeakingOrlistening(!isShowView?true:false);
			}
		}
	}
	/**
	 * Screen off while in the foreground tears the stream down and marks the view as hidden.
	 */
	@Override
	public void onScreenOff() {
		Log.i("app", "onScreenOff");
		if (!isPause) {
			isShowView = true;
			this.UnshowViewAndUnSpeakingOrUnlistening(isShowView);		
		}
	}
	/**
	 * Stops everything that showViewAndSpeakingOrlistening started: pending stop runnables, the
	 * reconnect, the watchdog, camera audio and video, the listener, the monitor, the timeout and
	 * the animations. It then disables the capture controls until video returns.
	 */
	private void UnshowViewAndUnSpeakingOrUnlistening(boolean flag) {
		// Tells a stop-speak runnable that is already running or queued to do nothing, because
		// speaking is stopped here.
		changeState = true;
		mIsSpeaking = false;	
		handler.removeCallbacks(stopSpeakRunnable);
		handler.removeCallbacks(stopSpeakLanRunnable);
		handler.removeCallbacks(connectDeviceRunnable);
		listenning.setClickable(true);
		listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen));
		speaking_scalan.setImageDrawable(getResources().getDrawable(R.drawable.speak_lan));
		if(mIsSpeaking){
			back.setClickable(true);
			fullScreen.setClickable(true);
			talk.setImageDrawable(getResources().getDrawable(R.drawable.talk));
			setting.setClickable(true);
			checkVideo.setClickable(true);
			if(mIsListening){	
				seekBar.setVisibility(View.VISIBLE);// 媒体音量显示
				volumMax.setVisibility(View.VISIBLE);// 最大媒体音量显示
				listenning0.setClickable(true);
				listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_open_lan_min));
				listenning.setImageDrawable(getResources().getDrawable(R.drawable.live_listen));
				listenning.setClickable(true);
			}
		}

        // Stopped before the camera calls, so the thread cannot restart the show.
        if (checkCameraConnect != null) {
            checkCameraConnect.isRun = false;
            checkCameraConnect.interrupt();
            checkCameraConnect = null;
        }
        
        // Keeps the back key swallowed until resume clears it.
        if (mCamera != null) {
        	isOntouch = true;
			mCamera.unregisterIOTCListener(this);
			mCamera.stopSpeaking(mSelectedChannel);
			mCamera.stopListening(mSelectedChannel);
			mCamera.stopShow(mSelectedChannel);
			Log.i("bing", "stopSpeaking");
			Log.i("bing", "stopListening");
			Log.i("bing", "stopShow");	
		}
		if (monitor!= null) {
			monitor.deattachCamera();
			
		}
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		if (animationDrawable_main != null) {
			if (animationDrawable_main.isRunning()) { // 判断是否正在运行
				animationDrawable_main.stop();
			}
		}
		if (animationDrawable != null) {
			if (animationDrawable.isRunning()) { // 判断是否正在运行
				animationDrawable.stop();
			}
		}
		loading_main.setVisibility(View.GONE);
		listenning_press.setEnabled(false);
		record.setEnabled(false);
		listenning.setEnabled(false);
		takephoto.setEnabled(false);
	}
	/**
	 * Unlocking clears the hidden state and resumes, unless the activity is paused.
	 */
	@Override
	public void onUserPresent() {
		Log.i("app", "onUserPresent");
		if (!isPause) {
			isShowView = false;
			this.showViewAndSpeakingOrlistening(!isShowView?true:false);
		}
	}
	/**
	 * Home is consumed. Back is swallowed during talk, leaves landscape for portrait, or quits
	 * from portrait, then goes on to default handling. Menu starts tracking so that its long press
	 * reaches onKeyLongPress.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_HOME:
			return true;
		case KeyEvent.KEYCODE_BACK:
			
			if (!isOntouch) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					fullScreen.setVisibility(View.VISIBLE);
					txtFullScreen.setVisibility(View.VISIBLE);
					functionRel.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					speaking_scalan.setVisibility(View.GONE);
					if (mCamera != null && mCamera.getIsShare().equals("0")) {
						live_bottom2.setVisibility(View.GONE);
					}
					if (CustomAppUtils.isJHTCamera(LiveViewActivity.this)) {
						volumn_rel.setVisibility(View.VISIBLE);
					}
				} else {
					quit();
				}
			} else {
				return true;
			}
		
			break;
		case KeyEvent.KEYCODE_MENU:
			event.startTracking();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	  /**
	   * Consumes a long press on Menu.
	   */
	  @Override  
      public boolean onKeyLongPress(int keyCode, KeyEvent event) {  
          if (keyCode == KeyEvent.KEYCODE_MENU) {  
              return true;  
          }  
          return super.onKeyLongPress(keyCode, event);  
      }  

	/**
	 * True only when external storage reports MEDIA_MOUNTED.
	 */
	private static boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Snapshot file name is the current date-time from DateUtils with ".jpg" appended.
	 */
	private static String getFileNameWithTime() {
		return DateUtils.currentDatetime() + ".jpg";
	}

	/**
	 * Click handler for the landscape controls registered in initEvent.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back returns from landscape to portrait and shows the portrait controls again; in
		// portrait this click does nothing.
		case R.id.back:	
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				fullScreen.setVisibility(View.VISIBLE);
				txtFullScreen.setVisibility(View.VISIBLE);
				functionRel.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				speaking_scalan.setVisibility(View.GONE);
				if (mCamera != null && mCamera.getIsShare().equals("0")) {
					live_bottom2.setVisibility(View.GONE);
				}
				
				if (CustomAppUtils.isJHTCamera(LiveViewActivity.this)) {
					volumn_rel.setVisibility(View.VISIBLE);
				}			
			}

			break;
		case R.id.functionRel:
			resetTime();
			break;
		// Landscape talk. It cancels auto-hide, opens the timed talk dialog, and stops listening
		// (clearing mIsListening) before it starts speaking, so the speaker bar is hidden.
		case R.id.talking0:
			handler.removeMessages(135);
			if (System.currentTimeMillis() - lastClick3 > 500) {
				showDialog(this);
				lastClick3 = System.currentTimeMillis();		
				
				if (mCamera != null && !mIsSpeaking) {
					Log.i("app", "mIsSpeaking:"+mIsSpeaking);
					Log.i("app", "mSelectedChannel:"+mSelectedChannel);
					if (mIsListening) {
						// 实时监听屏蔽掉
						listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close_lan));
						mCamera.stopListening(mSelectedChannel);
						mIsListening = false;
					}
					mCamera.startSpeaking(mSelectedChannel);
					mIsSpeaking = true;
					if (mIsListening) {
						seekBar.setVisibility(View.VISIBLE);// 媒体音量显示
						volumMax.setVisibility(View.VISIBLE);// 最大媒体音量显示
					} else {
						seekBar.setVisibility(View.GONE);
						volumMax.setVisibility(View.GONE);
					}
				}
			}
			break;
		// Same record command as the portrait button, sharing its debounce timestamp.
		case R.id.record0:
            resetTime();
			if (System.currentTimeMillis() - lastClick5 > 500) {
				lastClick5 = System.currentTimeMillis();
				if (mCamera != null) {
					mCamera.sendIOCtrl(0, 2087, new byte[4]);
				}
			}
			break;
		// Turning listening on also ends any speaking call; turning it off hides the speaker bar.
		case R.id.listenning0:
			resetTime();
			/**
			 * 点击操作实时监听
			 */
			if (System.currentTimeMillis() - lastClick2 > 500) {
				lastClick2 = System.currentTimeMillis();
				if (mCamera != null) {
					if (!mIsListening) {
						seekBar.setVisibility(View.VISIBLE);// 媒体音量显示
						volumMax.setVisibility(View.VISIBLE);// 最大媒体音量显示
						listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_open_lan_min));
						if (mIsSpeaking) {
							mCamera.stopSpeaking(mSelectedChannel);
							mIsSpeaking = false;
						}
						mCamera.startListening(mSelectedChannel);
						mIsListening = true;	
					} else {
						seekBar.setVisibility(View.GONE);
						volumMax.setVisibility(View.GONE);
						listenning0.setImageDrawable(getResources().getDrawable(R.drawable.live_listen_close_lan));
						mCamera.stopListening(mSelectedChannel);
						mIsListening = false;
					}
				}
			}
			break;
		// Same capture as the portrait button, except that folders are created with mkdirs, which
		// also creates missing parent folders.
		case R.id.takephoto0:
			resetTime();
			if (System.currentTimeMillis() - lastClick1 > 500) {
				lastClick1 = System.currentTimeMillis();
				if (mCamera != null && mCamera.isChannelConnected(mSelectedChannel)) {
					if (isSDCardValid()) {
						File rootFolder = new File(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ Environment.DIRECTORY_DCIM
										+ "/Snapshot/");
						File targetFolder = new File(
								rootFolder.getAbsolutePath() + "/" + mDevUID);
						if (rootFolder.exists() == false) {
							try {
								rootFolder.mkdirs();
							} catch (SecurityException e) {
							}
						}
						if (targetFolder.exists() == false) {
							try {
								targetFolder.mkdirs();
							} catch (SecurityException e) {
							}
						}

						String file = targetFolder.getAbsoluteFile() + "/"
								+ getFileNameWithTime();
						Bitmap frame = null;
						if (mCamera != null) {
							frame = mCamera.Snapshot(mSelectedChannel);
						}
						if (frame != null && saveImage(file, frame, 90)) {
							Message msg = handler.obtainMessage();
							msg.what = -30;
							handler.sendMessage(msg);
						} else {
							File tempfile = new File(file);
							if (tempfile.exists())
								tempfile.delete();
							Toast.makeText(LiveViewActivity.this,
									getText(R.string.tips_snapshot_failed),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(LiveViewActivity.this,
								getText(R.string.tips_no_sdcard).toString(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}
	/**
	 * Cancel quits the screen. OK restarts loading: it resets the frame size, shows the loading
	 * dialog, reattaches the monitor and restarts the show and, if marked, listening.
	 */
	public void showNetWorkTipsDialog(){
		dialog = new ProgressDialog(LiveViewActivity.this);
		dialog.show();
		dialog.setContentView(R.layout.dialog_cancle_and_confirm);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
		dialog_message.setTextColor(getResources().getColor(R.color.red));
		dialog_message.setText(getResources().getString(R.string.txtNetWorkChange));
		
		Button cancle = (Button) dialog.findViewById(R.id.cancel);
		cancle.setText(getResources().getString(R.string.txtCancle));
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
				quit();
			}
		});

		Button ok = (Button) dialog.findViewById(R.id.ok);
		ok.setText(getResources().getString(R.string.txtOK));
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
				mVideoWidth = 0;
				mVideoHeight = 0;
				MyUtils.creatLoadingDialog(LiveViewActivity.this);
				if (monitor != null && mCamera != null) {
					monitor.mEnableDither = mCamera.mEnableDither;
					monitor.attachCamera(mCamera, mSelectedChannel);
				}
				
				if (mCamera != null) {
					mCamera.startShow(mSelectedChannel, true, true);
					if (mIsListening) {
						mCamera.startListening(mSelectedChannel);
					}
				}
			}
		});
	}
}
