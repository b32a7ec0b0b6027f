/*
 * Shows the placement guidelines string full screen without a title bar, first passing it through
 * MyUtils.ToDBC and then stringFilter. The back arrow and the hardware back key both bring
 * AddCameraActivity to the front, finish this screen and play the exit animation.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;

/**
 * 服务的条款
 */
public class TermsOfServiceActivity extends Activity{

	//文字数值
	private TextView placementGuidelines;
	//ImageView
	private ImageView goBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terms_of_service_activity);
		MyApplication.getInstance().addActivity(this);
		initView();
	}
	
	/**
	 * 初始化控件
	 * 
	 * @return void
	 */
	private void initView(){
		//文字
		placementGuidelines = (TextView) findViewById(R.id.placementGuidelines);
		String content = this.getResources().getString(R.string.PlacementGuidelines);
		// ToDBC runs first, and stringFilter receives its output.
		content = MyUtils.stringFilter(MyUtils.ToDBC(content));
		placementGuidelines.setText(content);
		//ImageView
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TermsOfServiceActivity.this, AddCameraActivity.class);
				// REORDER_TO_FRONT reuses an AddCameraActivity already in the task rather than
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				MyUtils.animationRunOut(TermsOfServiceActivity.this);
			}
		});
	}
	
	/** 捕捉手机返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit path as the back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(TermsOfServiceActivity.this, AddCameraActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			MyUtils.animationRunOut(TermsOfServiceActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
