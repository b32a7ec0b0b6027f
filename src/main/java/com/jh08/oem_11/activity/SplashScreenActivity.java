/*
 * Shows the splash layout with the app version for 2 seconds, then picks the next screen and
 * finishes itself. When the app was opened from a JPush notification and a push bundle is stored,
 * the saved isLogin preference selects FragmentMainActivity, which receives that bundle as extras,
 * or LoginActivity; otherwise ViewPagerActivity opens. JPush is told of pause and resume, and the
 * back key is swallowed.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.jh08.Application.MyApplication;
import com.jh08.jpush.JPushUtil;
import com.jh08.utils.MyUtils;

public class SplashScreenActivity extends Activity {

	/***启动页显示时长(毫秒)***/
	private static final int SPLASH_DISPLAY_TIME = 2000;
	/**
	 * Updated only in the JPush branch, from the isLogin key of the account preferences.
	 */
	public static boolean isLogin=false;
	private SharedPreferences preferences;
	
	private boolean isFromJpush = false;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		MyApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		preferences=getSharedPreferences("account", MODE_PRIVATE);
		String strVersion = "";
		// If the package lookup fails the version text stays blank.
		try {
		    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
		    strVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Splash splash = (Splash)findViewById(R.id.splash);
		// setVersion is called only when the layout contains the Splash view.
		if (splash != null) {
		    splash.setVersion(strVersion);
		}
		/***延迟2秒钟，启动主界面***/
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				Intent mainIntent = new Intent();
				/***由极光推送打开应用程序**/
				if(MyApplication.isFromJpush && MyApplication.jpushBundle !=null){
					isLogin=preferences.getBoolean("isLogin", false);
					if (isLogin) {  // 如果存在用户信息直接进入FragmentMainActivity
						mainIntent.setClass(SplashScreenActivity.this, FragmentMainActivity.class);
						mainIntent.putExtras(MyApplication.jpushBundle);
					}else {
						// 未登录，需要先登录
						mainIntent.setClass(SplashScreenActivity.this, LoginActivity.class);
					}
				}else{
					mainIntent.setClass(SplashScreenActivity.this, ViewPagerActivity.class);
				}
				// REORDER_TO_FRONT brings an existing instance of the target activity forward
				// instead of creating another.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(mainIntent);
				SplashScreenActivity.this.finish();
				MyUtils.animationRunIn(SplashScreenActivity.this);
			}
		}, SPLASH_DISPLAY_TIME);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushUtil.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushUtil.onResume(this);
	}
	
	
	/**
	 * 描述:屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes back, so the user cannot leave the splash before the delayed
			// launch runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
