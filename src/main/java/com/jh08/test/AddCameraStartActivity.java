/*
 * Shows the first add-camera step, where one button leads to ChooseQRCodeOrNormalActivity and the
 * other to CameraLightStateActivity. The error-config button starts gray and unclickable. A
 * java.util.Timer ticking every second posts messages to a main-thread Handler, which counts TIME
 * down on that button's label and enables the button once the count passes zero. Cancel and the
 * back key open a confirmation dialog that can return to FragmentMainActivity. The timer is
 * cancelled when the countdown ends or when the activity is destroyed.
 */
package com.jh08.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.jh08.Application.MyApplication;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AddCameraStartActivity extends Activity implements OnClickListener{
	private Button buttonRightConfig;
	private Button buttonErrorConfig;
	private Button cancle;
	/**
	 * Seconds left on the countdown, starting at 15; only the handler reads and decrements it.
	 */
	private int TIME = 15;
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera_start_activity);
		MyApplication.getInstance().addActivity(this);
		initView();
		// initEvents must run before initData, because setOnClickListener makes a view clickable
		// again and would undo the setClickable(false) that keeps the error button disabled.
		initEvents();
		initData();
	}

	private void initData() {
		buttonErrorConfig.setBackgroundResource(R.drawable.btn_custom_stroke_press_gray);
		buttonErrorConfig.setClickable(false);
		buttonErrorConfig.setTextColor(getResources().getColor(R.color.lightgray));
		timer = new	Timer();
		// The first tick runs at once, then one runs every 1000 ms on the timer's own background
		// thread.
		timer.schedule(task, 0, 1000);
	}
	// 定时器
	TimerTask task = new TimerTask() {
		// Runs off the UI thread, so it only posts a message and leaves view changes to the
		// handler.
		public void run() {
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The count is shown before it is decremented. From 15, the ticks at 0 s to 14 s show
			// 15 down to 1. At 15 s the label is set to 0, TIME becomes -1, and the branch below
			// at once restores the plain text and enables the button.
			buttonErrorConfig.setText(getResources().getString(R.string.txtCameraErrorConfig) 
					+ "(" + TIME + getResources().getString(R.string.second) + ")");
			TIME--;
			if (TIME < 0) {
				closeTimer();
				buttonErrorConfig.setText(getResources().getString(R.string.txtCameraErrorConfig));
				buttonErrorConfig.setBackgroundResource(R.drawable.btn_bac_selector2);
				buttonErrorConfig.setTextColor(getResources().getColor(R.color.light_blue));
				buttonErrorConfig.setClickable(true);
			}
		}
	};

	private void initEvents() {
		buttonRightConfig.setOnClickListener(this);
		buttonErrorConfig.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	private void initView() {
		buttonRightConfig = (Button) findViewById(R.id.buttonRightConfig);
		buttonErrorConfig = (Button) findViewById(R.id.buttonErrorConfig);
		cancle = (Button) findViewById(R.id.cancle);
	}

	private void closeTimer() {
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.cancle:
			backDialog();
			break;
		case R.id.buttonRightConfig:
			intent.setClass(this, ChooseQRCodeOrNormalActivity.class);
			startActivity(intent);
			finish();
			MyUtils.animationRunIn(this);
			break;
		case R.id.buttonErrorConfig:
			intent.setClass(this, CameraLightStateActivity.class);
			startActivity(intent);
			finish();
			MyUtils.animationRunIn(this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			backDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void backDialog(){
		MyUtils.creatFunctionDialog(this,R.string.txtAddDialogMessage,R.string.txtCancle,R.string.txtOK,new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyUtils.stopFunctionDialog();
			}
		},new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyUtils.stopFunctionDialog();
				Intent intent = new Intent();
				intent.setClass(AddCameraStartActivity.this, FragmentMainActivity.class);
				startActivity(intent);
				finish();
				MyUtils.animationRunOut(AddCameraStartActivity.this);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so the handler no longer updates this activity's views after it is
		// destroyed.
		closeTimer();
	}
	
}
