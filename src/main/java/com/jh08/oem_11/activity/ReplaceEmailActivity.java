/*
 * Screen with back and OK image buttons that both lead to LoginActivity, finishing itself with the
 * exit animation. It registers itself with MyApplication on creation.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.jh08.Application.MyApplication;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;

public class ReplaceEmailActivity extends Activity implements OnClickListener{
	// 控件
	private ImageView OK,back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.replace_email_activity);
		MyApplication.getInstance().addActivity(this);
		initView();
	}
	private void initView() {
		// 初始化控件
		back = (ImageView) findViewById(R.id.back);
		OK  = (ImageView) findViewById(R.id.OK);
		
		OK.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Both ids take the same path. The OK case has no break, so it continues into the empty
		// default.
		switch (v.getId()) {
		case R.id.back:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			MyUtils.animationRunOut(this);
			break;
		case R.id.OK:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			MyUtils.animationRunOut(this);
		default:
			break;
		}
	}
}
