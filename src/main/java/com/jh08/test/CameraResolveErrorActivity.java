/*
 * Offers follow-up choices after a camera connection problem. A wrong Wi-Fi password sends the
 * user back to GetWifiActivity, and a successful connection moves on to FindCameraActivity; each
 * choice finishes this screen. Cancel and the back key open a confirmation dialog whose confirm
 * button returns to FragmentMainActivity.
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
 * 摄像头故障解决界面
 * Activity class: CameraResolveErrorActivity
 */
public class CameraResolveErrorActivity extends Activity implements OnClickListener{
	
	private Button btnWifiWrongPwd;
	private Button btnConnectSucceed;
	private Button btnErrorResolve;
	private Button cancle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_camera_resolve);
		MyApplication.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initEvent() {
		btnWifiWrongPwd.setOnClickListener(this);
		btnConnectSucceed.setOnClickListener(this);
		btnErrorResolve.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	private void initView() {
		btnWifiWrongPwd = (Button) findViewById(R.id.btnWifiWrongPwd);
		btnConnectSucceed = (Button) findViewById(R.id.btnConnectSucceed);
		btnErrorResolve = (Button) findViewById(R.id.btnErrorResolve);
		cancle = (Button) findViewById(R.id.cancle);
	}
	
	@Override
	public void onClick(View v) {
		// A new Intent is built on each click, and the cancel branch leaves it unused because it
		// only opens the dialog.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.cancle:
			backDialog();
			break;
		case R.id.btnWifiWrongPwd:
			intent.setClass(this, GetWifiActivity.class);
			startActivity(intent);
			// Finished as soon as the next screen is started, so this one is dropped from the back
			// stack.
			finish();
			MyUtils.animationRunOut(this);
			break;
		case R.id.btnConnectSucceed:
			intent.setClass(this, FindCameraActivity.class);
			startActivity(intent);
			finish();
			MyUtils.animationRunOut(this);
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the system does not finish this activity, and
		// the dialog decides instead.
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
				// Cancel button: it only dismisses the dialog and leaves the user on this screen.
				MyUtils.stopFunctionDialog();
			}
		},new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUtils.stopFunctionDialog();
				Intent intent = new Intent();
				intent.setClass(CameraResolveErrorActivity.this, FragmentMainActivity.class);
				startActivity(intent);
				finish();
				MyUtils.animationRunOut(CameraResolveErrorActivity.this);
			}
		});
	}
	
}
