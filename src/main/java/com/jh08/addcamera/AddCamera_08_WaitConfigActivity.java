/*
 * Shows one configuration-wait step of adding a camera and sends the user on to the next step from
 * two answer buttons. onCreate looks up the views, wires the clicks, then reads the device ID and
 * add mode from the launching intent. The mode picks the picture and button texts: indicator-light
 * wording for AP mode and voice-prompt wording otherwise. The first button goes to the binding
 * screen after a network check, and the second goes to Wi-Fi selection; both pass on the device ID
 * and mode. The back arrow and the Back key share goBack, a confirmation dialog that can return to
 * the main screen.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.bean.Flag;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;
import com.jh08.utils.NetworkUtil;

public class AddCamera_08_WaitConfigActivity extends Activity implements
		OnClickListener {
	private ImageView iv_left;
	private TextView title_name;
	private ImageView iv_right;
	private Button bt_no_voice;
	private Button bt_voice;
	private ImageView icon;// 说明图片

	// 可变数据
	private String mDev_UID;// 设备ID
	/**
	 * Left at 0 when there are no extras, and 0 is not Flag.AP_MODE_08 (2), so the voice wording
	 * is shown.
	 */
	private int mAddWay;// 添加方式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera_wait_config);
		// Views must be looked up before initData, which sets the picture and button texts on
		// them.
		initView();
		initEvents();
		initData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();// 获取设备ID和添加设备的方式
		if (bundle != null) {
			mDev_UID = bundle.getString("dev_uid");
			mAddWay = bundle.getInt("add_way");
		}
		// Example: add_way 2 (Flag.AP_MODE_08) selects the light picture and light texts; any
		// other value, including a missing one read as 0, selects the voice variant.
		if (mAddWay == Flag.AP_MODE_08) {// AP模式：说明图片为指示灯说明图
			icon.setImageResource(R.drawable.camera_icon_08);
			bt_no_voice.setText(getResources().getString(
					R.string.add_camera_blue_light_flicker));
			bt_voice.setText(getResources().getString(
					R.string.add_camera_blue_light_on));
		} else {// 其他方式：说明图片为是否有语音的说明图
			icon.setImageResource(R.drawable.camera_icon_09);
			bt_no_voice.setText(getResources().getString(
					R.string.add_camera_no_heard_voice));
			bt_voice.setText(getResources().getString(
					R.string.add_camera_heard_voice));
		}
	}

	private void initEvents() {
		iv_left.setOnClickListener(this);
		bt_voice.setOnClickListener(this);
		bt_no_voice.setOnClickListener(this);
	}

	private void initView() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(
				R.string.configuration_camera_title));
		title_name.setTextColor(getResources().getColor(
				R.color.add_camera_title_text_color));
		title_name.getPaint().setFakeBoldText(true);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		iv_right.setImageResource(R.drawable.confirm_bac_selector);
		icon = (ImageView) findViewById(R.id.icon);
		bt_no_voice = (Button) findViewById(R.id.bt_no_voice);
		bt_voice = (Button) findViewById(R.id.bt_voice);
	}

	@Override
	public void onClick(View v) {
		// A fresh intent and bundle are built for each click, and only the navigation cases fill
		// them.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.iv_left:// 左上角返回按钮
			goBack();
			break;
		case R.id.bt_no_voice:// 没听到声音 / 指示灯闪烁：进入绑定设备
			// When offline the user cannot carry on from here: the dialog's only button closes
			// this step and returns to the main screen instead of going to binding.
			if (!NetworkUtil.isNetworkAvailable(this)) {// 如果当前没有联网，需要提醒连接网络
				DialogUtils
						.creatDialog_oneButton(
								AddCamera_08_WaitConfigActivity.this,
								getResources().getString(
										R.string.add_camera_no_network),
								getResources().getString(R.string.txtOK),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogUtils.stopDialog_oneButton();
										Intent intent = new Intent();
										intent.setClass(
												AddCamera_08_WaitConfigActivity.this,
												FragmentMainActivity.class);
										// REORDER_TO_FRONT brings an existing main screen instance
										// forward instead of stacking a new one, and finish
										// removes this step from the back stack.
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										AddCamera_08_WaitConfigActivity.this
												.startActivity(intent);
										AddCamera_08_WaitConfigActivity.this
												.finish();
										AnimationUtils
												.animationRunOut(AddCamera_08_WaitConfigActivity.this);
									}
								});
			} else {
				intent.setClass(AddCamera_08_WaitConfigActivity.this,
						AddCameraBindingActivity.class);// 直接进入下一步
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				bundle.putString("dev_uid", mDev_UID);
				if (mAddWay == Flag.AP_MODE_08) {
					bundle.putInt("add_way", Flag.AP_MODE_08);
				} else {
					bundle.putInt("add_way", mAddWay);
				}
				intent.putExtras(bundle);
				// The next screen is started before finish, so this step leaves the back stack;
				// the slide-in animation runs last.
				this.startActivity(intent);
				AddCamera_08_WaitConfigActivity.this.finish();
				AnimationUtils.animationRunIn(this);
			}
			break;
		// Unlike the other button, this path goes on without checking the network.
		case R.id.bt_voice:// 听到声音 / 指示灯常亮：进入下一步，选择设备的WiFi
			intent.setClass(AddCamera_08_WaitConfigActivity.this,
					AddCameraSelectWifiActivity.class);// 进入下一步
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			bundle.putString("dev_uid", mDev_UID);
			bundle.putInt("add_way", mAddWay);
			intent.putExtras(bundle);
			this.startActivity(intent);
			AddCamera_08_WaitConfigActivity.this.finish();
			AnimationUtils.animationRunIn(this);
			break;
		}
	}

	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the confirmation dialog. The key event is consumed here and not handed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回时弹出确认对话框
	 */
	private void goBack() {
		// The first button only dismisses the dialog and keeps the user on this step; the second
		// dismisses it, brings the main screen to the front, finishes this step and plays the
		// slide-out animation.
		DialogUtils
				.creatDialog_twoButton(
						AddCamera_08_WaitConfigActivity.this,
						getResources().getString(
								R.string.add_camera_back_dialog_text),
						getResources().getString(
								R.string.add_camera_back_diaolg_wait),
						getResources().getString(
								R.string.add_camera_back_diaolg_exit),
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
										AddCamera_08_WaitConfigActivity.this,
										FragmentMainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								AddCamera_08_WaitConfigActivity.this
										.startActivity(intent);
								AddCamera_08_WaitConfigActivity.this.finish();
								AnimationUtils
										.animationRunOut(AddCamera_08_WaitConfigActivity.this);
							}
						});
	}
}
