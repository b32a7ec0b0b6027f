/*
 * Asks about the camera's blue indicator light and routes by the answer: light on goes to
 * GetWifiActivity and light off goes to FindCameraActivity, with this screen finishing either way.
 * Cancel and the back key open a confirmation dialog instead of leaving directly, and confirming
 * returns to FragmentMainActivity.
 */
package com.jh08.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.jh08.Application.MyApplication;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;

/**
 * 摄像机指示灯状态界面
 * Activity class: CameraLightStateActivity
 */
public class CameraLightStateActivity extends Activity implements OnClickListener{
	
	private Button buttonBlueLightOn;
	private Button buttonBlueLightOff;
	private Button cancle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_lightstate_activity);
		MyApplication.getInstance().addActivity(this);
		initView();
		initEvent();
	}
	
	private void initEvent() {
		buttonBlueLightOn.setOnClickListener(this);
		buttonBlueLightOff.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	private void initView() {
		buttonBlueLightOn = (Button) findViewById(R.id.buttonBlueLightOn);
		buttonBlueLightOff = (Button) findViewById(R.id.buttonBlueLightOff);
		cancle = (Button) findViewById(R.id.cancle);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.cancle:
			backDialog();
			break;
		case R.id.buttonBlueLightOn:
			intent.setClass(this, GetWifiActivity.class);
			startActivity(intent);
			// Finishing right after startActivity drops this step from the back stack.
			finish();
			MyUtils.animationRunIn(this);
			break;
		case R.id.buttonBlueLightOff:
			intent.setClass(this, FindCameraActivity.class);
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
		// Returning true consumes the back key, so the default finish never runs and only the
		// dialog's confirm path leaves this screen; other keys get the default handling.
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
				// Confirm path closes the dialog first, then opens the main screen and finishes
				// this step, while the other listener only closes the dialog and keeps the user
				// here.
				MyUtils.stopFunctionDialog();
				Intent intent = new Intent();
				intent.setClass(CameraLightStateActivity.this, FragmentMainActivity.class);
				startActivity(intent);
				finish();
				MyUtils.animationRunOut(CameraLightStateActivity.this);
			}
		});
	}
	
}
