/*
 * Lets the user pick how the camera will be configured and passes that choice to GetWifiActivity.
 * The two options start the same activity and differ only in the CONFIG_WAY string extra, NORMAL
 * or QRCODE, which the next screen can read from its Intent extras. Cancel and the back key open a
 * confirmation dialog whose confirm button returns to FragmentMainActivity.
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

public class ChooseQRCodeOrNormalActivity extends Activity implements OnClickListener{
	
	private Button normalWay;
	private Button qrCodeWay;
	private Button cancle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_qrcode_or_normal);
		MyApplication.getInstance().addActivity(this);
		initView();
		initEvents();
		initData();
	}
	

	private void initData() {
		
	}
	private void initEvents() {
		normalWay.setOnClickListener(this);
		qrCodeWay.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}
	private void initView() {
		normalWay = (Button) findViewById(R.id.normalWay);
		qrCodeWay = (Button) findViewById(R.id.qrCodeWay);
		cancle = (Button) findViewById(R.id.cancle);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// A fresh Bundle is made on each click, so an extra put by one branch cannot carry over
		// into a later click.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.cancle:
			backDialog();
			break;
		case R.id.normalWay:
			// For example, tapping normalWay gives an Intent for GetWifiActivity with CONFIG_WAY
			// set to "NORMAL", and qrCodeWay gives "QRCODE" for the same target.
			bundle.putString("CONFIG_WAY", "NORMAL");
			intent.setClass(this, GetWifiActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			// This screen is finished once the next one has started, so it is no longer on the
			// back stack.
			finish();
			MyUtils.animationRunIn(this);
			break;
		case R.id.qrCodeWay:
			bundle.putString("CONFIG_WAY", "QRCODE");
			intent.setClass(this, GetWifiActivity.class);
			intent.putExtras(bundle);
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
		// The back key is consumed and replaced by the confirmation dialog, and other keys fall
		// through to the default handling.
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
				intent.setClass(ChooseQRCodeOrNormalActivity.this, FragmentMainActivity.class);
				startActivity(intent);
				finish();
				MyUtils.animationRunOut(ChooseQRCodeOrNormalActivity.this);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
