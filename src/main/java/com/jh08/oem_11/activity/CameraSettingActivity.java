/*
 * Loads one camera's stored settings from the SharedPreferences file named by
 * CameraMainSettingsActivity.devUID and shows them as toggles, labels, a check mark and a volume
 * slider. The edits are then handed back to the caller as an activity result. onCreate reads the
 * preferences and finds the matching MyCamera and DeviceInfo in FragmentMainActivity's lists by
 * UID and UUID, then initView binds the views. Night-vision mode, video quality and image flip are
 * picked on sub-screens started for result (request codes 100, 121, 181), and onActivityResult
 * stores their choices in the index fields. The back image and the Back key both build the same
 * result bundle and finish.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;

import java.util.ArrayList;

/**
 * 摄像机设置看（除摄像机名称和密码）
 */
public class CameraSettingActivity extends Activity implements View.OnClickListener {

	private TextView state, qualityState;// 状态
	private ImageView cameraMicrophoneSwitch, nightVersionSwitch,
			statusLightSwitch;
	private ImageView goBack, img, max_volume, min_volume;

	private RelativeLayout videoQualityRel, nightVisionRel;
	private RelativeLayout nightVersionLin;
	private RelativeLayout volume;
	private RelativeLayout rotateImageRel;
	private RelativeLayout imageFlipRel;
	private TextView imageFlip;

	private boolean isMicrophoneOpen = false, isNightVersionOpen = false,
			isRotateImage = false;
	private String devUID, devUUID;

	private SeekBar seekBar;
	private int volumeIndex;

	private MyCamera mCamera;
	private DeviceInfo mDevice;

	private int platform = -1;

	/**
	 * Stored with 0 meaning the microphone is on and any other value meaning off, as initView and
	 * the click handler read it.
	 */
	private int mic_enable = -1;// 麦克风
	private int nightVision = -1;// 设备的夜视模式：0 关闭，1 打开，2 自动
	private int volumeControl = -1;
	private int quality = -1;// 视频质量
	/**
	 * Compared against 0x00020000 in initView to decide whether the night-vision rows are shown.
	 */
	private int version = -1;
	private int flipMirror = -1; // 图像翻转
	private int imageFlipValue = -1;// 图像翻转

	/**
	 * Filled from sub-screen results, or for the flip also from the rotate row, and sent back as
	 * they stand in the result bundle.
	 */
	private int nightVersionIndex = -1, videoQualityIndex = -1,
			imageFlipIndex = -1;
	/**
	 * Display labels indexed by code: list by night-vision mode 0 to 2, arrayList by the folded
	 * quality index 0 or 1.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<String> arrayList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_setting_activity);
		MyApplication.getInstance().addActivity(this);

		// The file name comes from a static field of another activity, so this screen reads
		// whichever camera that field names when it starts.
		SharedPreferences settings = getSharedPreferences(CameraMainSettingsActivity.devUID, 0);
		devUID = settings.getString("dev_uid", "");
		devUUID = settings.getString("dev_uuid", "");

		nightVision = settings.getInt("nightVision", 0);
		volumeControl = settings.getInt("volume", 0);
		// Defaults apply when a key is missing: quality 3 maps to the second quality label, and
		// mic_enable 1 means the microphone is off.
		quality = settings.getInt("quality", 3);
		mic_enable = settings.getInt("mic_enable", 1);
		platform = settings.getInt("platform", 0);
		version = settings.getInt("version", 0);
		imageFlipValue = settings.getInt("imageFlip", 0);
		// The rotate row starts from the same stored flip value, where 1 shows it checked.
		flipMirror = imageFlipValue;
		/*上面是从SharedPerfenrence里面遍历得到的一些camera的参数，方便设置 */

		/*按UID和UUID查找当前摄像机*/
		if (FragmentMainActivity.CameraList != null) {
			for (MyCamera camera : FragmentMainActivity.CameraList) {
				// Matches case-insensitively on both UUID and UID; the first match wins, and
				// mCamera stays null if nothing matches.
				if (devUUID.equalsIgnoreCase(camera.getUUID())
						&& devUID.equalsIgnoreCase(camera.getUID())) {
					mCamera = camera;
					break;
				}
			}
		}

		if (FragmentMainActivity.DeviceList != null) {
			/*按UID和UUID查找当前设备信息*/
			for (DeviceInfo dev : FragmentMainActivity.DeviceList) {
				if (devUUID.equalsIgnoreCase(dev.UUID)
						&& devUID.equalsIgnoreCase(dev.UID)) {
					mDevice = dev;
					break;
				}
			}
		}
		initView();

	}

	private void initView() {
		imageFlipRel = (RelativeLayout) findViewById(R.id.imageFlipRel);
		imageFlipRel.setOnClickListener(this);

		imageFlip = (TextView) findViewById(R.id.imageFlip);

		Resources res = getResources();
		final String[] name = res.getStringArray(R.array.Image_Flip_Name);// 设置摄像机画面方向后的名称
		res.getStringArray(R.array.Image_Flip_Value);
		// Guards the array index, so a stored value outside the label array leaves the text as
		// laid out.
		if ((imageFlipValue >= 0) && (imageFlipValue < name.length)) {
			imageFlip.setText(name[imageFlipValue] + "");
		}

		// The stored volume is shifted down by 80 so it fits the 0 to 40 slider. For example, a
		// stored 100 gives progress 20, and volumeIndex starts at the same number.
		volumeControl -= 80;
		volumeIndex = volumeControl;

		list.add(getResources().getString(R.string.txtNightOff));
		list.add(getResources().getString(R.string.txtNightOn));
		list.add(getResources().getString(R.string.txtNightAuto));
		arrayList.add(getResources().getString(R.string.txtLimpid));
		arrayList.add(getResources().getString(R.string.txtFluency));

		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		state = (TextView) findViewById(R.id.state);
		// (夜视)设备的夜视模式：0 关闭，1 打开，2 自动
		if ((list.size() >= 0) && (list.size() <= 3)) {
			// nightVision picks the label directly: 0 off, 1 on, 2 auto.
			state.setText(list.get(nightVision));
		} else {
			state.setText("");
		}

		qualityState = (TextView) findViewById(R.id.qualityState);
		// Codes 1 to 7 fold into two labels: 1 and 2 become index 0, and 3 to 7 become 1, so the
		// default 3 shows txtFluency.
		if ((quality >= 1) && (quality <= 7)) {
			quality = (quality < 3) ? 0 : 1;
			qualityState.setText(arrayList.get(quality));
		}

		videoQualityRel = (RelativeLayout) findViewById(R.id.videoQualityRel);
		videoQualityRel.setOnClickListener(this);

		nightVersionLin = (RelativeLayout) findViewById(R.id.nightVersionLin);
		nightVisionRel = (RelativeLayout) findViewById(R.id.nightVisionRel);
		nightVisionRel.setOnClickListener(this);
		volume = (RelativeLayout) findViewById(R.id.volume);

		rotateImageRel = (RelativeLayout) findViewById(R.id.rotateImageRel);
		rotateImageRel.setOnClickListener(this);
		img = (ImageView) findViewById(R.id.img);
		// Shows the check image when the stored flip value is 1 and no image otherwise, with
		// isRotateImage tracking which one is shown.
		if (flipMirror == 1) {
			isRotateImage = true;
			img.setImageDrawable(getResources()
					.getDrawable(R.drawable.confirm_0));
		} else {
			isRotateImage = false;
			img.setImageDrawable(null);
		}

		// 声音开关
		cameraMicrophoneSwitch = (ImageView) findViewById(R.id.cameraMicrophoneSwitch);
		cameraMicrophoneSwitch.setImageDrawable(getResources().getDrawable(
				R.drawable.tooglebutton_off));
		cameraMicrophoneSwitch.setOnClickListener(this);
		// 夜视开关
		nightVersionSwitch = (ImageView) findViewById(R.id.nightVersionSwitch);
		nightVersionSwitch.setImageDrawable(getResources().getDrawable(
				R.drawable.tooglebutton_off));
		nightVersionSwitch.setOnClickListener(this);

		// Any non-zero mode, on or auto, shows the night-vision toggle as on.
		if (nightVision > 0) {
			nightVersionSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.tooglebutton_on));
			isNightVersionOpen = true;
		} else {
			nightVersionSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.tooglebutton_off));
			isNightVersionOpen = false;
		}

		// 设置二级页面的是否显示

		if (version > 0x00020000) {
			if ((platform == 0) || (platform == 2) || (platform == 4)
					|| (platform == 100) || (platform == 102)
					|| (platform == 104)) {
				nightVisionRel.setVisibility(View.GONE);
				nightVersionLin.setVisibility(View.GONE);
			}
		} else {
			nightVisionRel.setVisibility(View.GONE);
			nightVersionLin.setVisibility(View.GONE);
		}
		// 此平台不显示夜视设置
		if (platform == 108) {
			nightVisionRel.setVisibility(View.GONE);
			nightVersionLin.setVisibility(View.GONE);
		}

		// 调节音量
		seekBar = (SeekBar) this.findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekbarChangeListener);
		// A maximum of 40 matches the range left after subtracting 80 from the stored volume.
		seekBar.setMax(40);
		seekBar.setProgress(volumeControl);
		min_volume = (ImageView) findViewById(R.id.min_volume);
		max_volume = (ImageView) findViewById(R.id.max_volume);

		// 0 means the microphone is on: the toggle shows on and the slider and its end icons
		// become usable; any other value disables them.
		if (mic_enable == 0) {
			cameraMicrophoneSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.tooglebutton_on));
			isMicrophoneOpen = true;

			seekBar.setEnabled(true);
			min_volume.setEnabled(true);
			max_volume.setEnabled(true);
		} else {
			cameraMicrophoneSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.tooglebutton_off));
			isMicrophoneOpen = false;

			seekBar.setEnabled(false);
			min_volume.setEnabled(false);
			max_volume.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.goBack:
			// Either branch sends volumeIndex + 80, the slider position on the stored scale; for
			// example, progress 25 sends 105.
			if ((volumeIndex + 80) == volumeControl) {
				bundle.putInt("volumeIndex", volumeControl);
			} else {
				bundle.putInt("volumeIndex", volumeIndex + 80);
			}
			// Outgoing codes: microphone 0 open and 1 closed; night vision 2 on and 0 off. Index
			// fields stay -1 when their sub-screen returned nothing (the flip also takes the
			// rotate row: 1 checked, 0 not).
			bundle.putInt("isMicrophoneOpen", (isMicrophoneOpen ? 0 : 1));
			bundle.putInt("isNightVersionOpen", (isNightVersionOpen ? 2 : 0));
			bundle.putInt("videoFlip", imageFlipIndex);
			bundle.putInt("nightVersionIndex", nightVersionIndex);
			bundle.putInt("videoQualityIndex", videoQualityIndex);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
			MyUtils.animationRunOut(this);
			break;
		case R.id.nightVisionRel:
			intent.setClass(this, NightVersionActivity.class);
			// Request code 100 is matched in onActivityResult to update the night-vision label and
			// index.
			startActivityForResult(intent, 100);
			MyUtils.animationRunIn(this);
			break;
		case R.id.nightVersionSwitch:
			// Only the image and the flag change here; the new state leaves as 2 or 0 when the
			// screen closes.
			if (!isNightVersionOpen) {
				nightVersionSwitch.setImageDrawable(getResources().getDrawable(
						R.drawable.tooglebutton_on));
			} else {
				nightVersionSwitch.setImageDrawable(getResources().getDrawable(
						R.drawable.tooglebutton_off));
			}
			isNightVersionOpen = isNightVersionOpen ? false : true;
			break;
		case R.id.videoQualityRel:
			intent.setClass(this, VideoQualityActivity.class);
			startActivityForResult(intent, 121);
			MyUtils.animationRunIn(this);
			break;
		case R.id.imageFlipRel:
			intent.setClass(this, ImageFlipActivity.class);
			startActivityForResult(intent, 181);
			MyUtils.animationRunIn(this);
			break;
		case R.id.rotateImageRel:
			// Toggles the check image and records the new state as imageFlipIndex 1 or 0,
			// replacing any value picked on the flip screen.
			if (isRotateImage) {
				img.setImageDrawable(null);
			} else {
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.confirm_0));
			}
			isRotateImage = isRotateImage ? false : true;
			imageFlipIndex = isRotateImage ? 1 : 0;
			break;
		case R.id.cameraMicrophoneSwitch:
			// Follows the stored convention: opening sets mic_enable to 0 and enables the slider,
			// closing sets 1 and disables it.
			if (!isMicrophoneOpen) {
				cameraMicrophoneSwitch.setImageDrawable(getResources()
						.getDrawable(R.drawable.tooglebutton_on));

				seekBar.setEnabled(true);
				min_volume.setEnabled(true);
				max_volume.setEnabled(true);
				mic_enable = 0;
			} else {
				cameraMicrophoneSwitch.setImageDrawable(getResources()
						.getDrawable(R.drawable.tooglebutton_off));

				seekBar.setEnabled(false);
				min_volume.setEnabled(false);
				max_volume.setEnabled(false);
				mic_enable = 1;
			}
			isMicrophoneOpen = isMicrophoneOpen ? false : true;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key builds the same result bundle as the back image, so a change to one must be
		// made in the other too.
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if ((volumeIndex + 80) == volumeControl) {
				bundle.putInt("volumeIndex", volumeControl);
			} else {
				bundle.putInt("volumeIndex", volumeIndex + 80);
			}
			bundle.putInt("isMicrophoneOpen", (isMicrophoneOpen ? 0 : 1));
			bundle.putInt("isNightVersionOpen", (isNightVersionOpen ? 2 : 0));
			bundle.putInt("videoFlip", imageFlipIndex);
			bundle.putInt("nightVersionIndex", nightVersionIndex);
			bundle.putInt("videoQualityIndex", videoQualityIndex);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
			MyUtils.animationRunOut(this);
			break;
		}
		// Passes on to the default handling after finishing, both for Back and for any other key.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 音量滑动监听事件
	 */
	private SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The progress travels as a float through the handler, which casts it back to int into
			// volumeIndex; releasing at 30 gives volumeIndex 30.
			Message msg = new Message();
			Bundle data = new Bundle();

			float progress = seekBar.getProgress();
			float max = seekBar.getMax();

			data.putFloat("key", progress);
			msg.setData(data);
			msg.what = 0;

			handler.sendMessage(msg);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}
	};

	/**
	 * 获取音量滑动返回值
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity, so this write runs on that thread's
			// message queue.
			volumeIndex = (int) msg.getData().getFloat("key");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code matches one sub-screen started in onClick; a result other than
		// RESULT_OK leaves every field unchanged.
		switch (requestCode) {
		case 100:
			if (Activity.RESULT_OK == resultCode) {
				final String name = data.getStringExtra("stateName");
				nightVersionIndex = data.getIntExtra("mPosition", 0);
				// An empty name restores the label for the stored mode instead of naming the new
				// position.
				if (name.equals("")) {
					state.setText(list.get(nightVision));
				} else {
					state.setText(name);
				}
			}
			break;
		case 121:
			if (Activity.RESULT_OK == resultCode) {
				videoQualityIndex = data.getIntExtra("quality_temp", -1);
				Resources res = getResources();
				final String[] name = res
						.getStringArray(R.array.Video_Quality_Name);
				final String[] value = res
						.getStringArray(R.array.Video_Quality_Normal_Value);
				// Looks for the label whose numeric value equals the returned quality; if none
				// matches, the label stays as it was.
				for (int i = 0; i < value.length; i++) {
					if (Integer.parseInt(value[i]) == videoQualityIndex) {
						qualityState.setText(name[i]);
						break;
					}
				}
			}
			break;
		case 181:
			if (Activity.RESULT_OK == resultCode) {
				// Replaces any state set by the rotate row, since both share this field.
				imageFlipIndex = data.getIntExtra("imageFlip_temp", -1);
				Resources res = getResources();
				final String[] name = res
						.getStringArray(R.array.Image_Flip_Name);
				final String[] value = res
						.getStringArray(R.array.Image_Flip_Value);
				// Matches the returned value against Image_Flip_Value and shows the name at the
				// same index.
				for (int i = 0; i < value.length; i++) {
					if (Integer.parseInt(value[i]) == imageFlipIndex) {
						imageFlip.setText(name[i]);
						break;
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
