/*
 * Lets the user choose one of two configuration paths while adding a camera and carries the device
 * ID forward. onCreate looks up and styles the title bar, wires the clicks, then reads dev_uid
 * from the launching intent. The green button starts Wi-Fi selection with add_way QR_MODE, and the
 * yellow one starts location selection with add_way STANDARD_MODE. Each finishes this screen after
 * starting the next one. The back arrow and the Back key open the same exit confirmation dialog.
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

import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;

public class AddCamera_09_WaitConfigActivity extends Activity implements OnClickListener {
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView title_name;
	private Button bt_green;
	private Button bt_yellow;
	// 可变数据
	private String mDev_UID;
	/**
	 * Values this screen writes as add_way: 0 for the yellow path and 1 for the green path. They
	 * are separate from the constants in Flag, although 1 equals Flag.QR_MODE_08.
	 */
	public static final int STANDARD_MODE = 0;
	public static final int QR_MODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera_09_select_config);
		initView();
		initEvents();
		// Runs after initView, although it only reads the intent and touches no views.
		initData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mDev_UID = bundle.getString("dev_uid");// 获取添加的摄像头ID
		}
	}

	private void initEvents() {
		iv_left.setOnClickListener(this);
		bt_green.setOnClickListener(this);
		bt_yellow.setOnClickListener(this);
	}

	private void initView() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.return_add_camera_btn_selector);// 左上角的返回箭头
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.configuration_camera_title));// 重新定义标题名称
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));// 标题字体颜色：添加摄像头的默认文字颜色
		title_name.getPaint().setFakeBoldText(true);
		iv_right = (ImageView) findViewById(R.id.iv_right);// 使用默认的完成添加摄像头按钮，但是给隐藏掉
		// INVISIBLE hides the button but keeps its layout space; no click listener is ever set on
		// it.
		iv_right.setVisibility(View.INVISIBLE);
		iv_right.setImageResource(R.drawable.tab_right_btn_selector);
		bt_green = (Button) findViewById(R.id.bt_green);
		bt_yellow = (Button) findViewById(R.id.bt_yellow);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.iv_left:
			goBack();
			break;
		case R.id.bt_green:
			bundle.putInt("add_way", QR_MODE);
			bundle.putString("dev_uid", mDev_UID);
			intent.putExtras(bundle);
			intent.setClass(AddCamera_09_WaitConfigActivity.this, AddCameraSelectWifiActivity.class);
			// REORDER_TO_FRONT reuses an existing Wi-Fi selection instance if the task has one,
			// and finish drops this step from the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
			this.finish();
			AnimationUtils.animationRunIn(this);
			break;
		case R.id.bt_yellow:
			bundle.putInt("add_way", STANDARD_MODE);
			bundle.putString("dev_uid", mDev_UID);
			intent.putExtras(bundle);
			intent.setClass(AddCamera_09_WaitConfigActivity.this, AddCameraSelectLocationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
			this.finish();
			AnimationUtils.animationRunIn(this);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same handling as the back arrow: the dialog is requested and the event is consumed; other
		// keys go on to the superclass.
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
		// The first button only dismisses the dialog; the second dismisses it, brings the main
		// screen forward, finishes this step and plays the slide-out animation.
		DialogUtils.creatDialog_twoButton(AddCamera_09_WaitConfigActivity.this,
				getResources().getString(R.string.add_camera_back_dialog_text),
				getResources().getString(R.string.add_camera_back_diaolg_wait),
				getResources().getString(R.string.add_camera_back_diaolg_exit), new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.stopDialog_twoButton();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.stopDialog_twoButton();
						Intent intent = new Intent();
						intent.setClass(AddCamera_09_WaitConfigActivity.this, FragmentMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						AddCamera_09_WaitConfigActivity.this.startActivity(intent);
						AddCamera_09_WaitConfigActivity.this.finish();
						AnimationUtils.animationRunOut(AddCamera_09_WaitConfigActivity.this);
					}
				});
	}
}
