/*
 * Registration screen that checks an email, a password and its confirmation, asks the user to
 * acknowledge a notice, then registers on a worker thread. The login button's listener stores the
 * trimmed input in emailStr and pass; the dialog's OK button passes them to a new RegisterThread.
 * That thread calls HttpConnectUtilV2.register, reads the "ret" code from the JSON reply and posts
 * it as msg.what to handler, which runs on the main thread and either opens EmailValidcodeActivity
 * or shows an error toast. locationUtil must be created in onCreate before any thread starts,
 * because run() reads it, and onDestroy interrupts the thread and closes the loading dialog.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationUtil;
import com.jh08.Application.MyApplication;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.LanguageUtil;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.jh08.utils.Urls;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterActivity extends Activity{

	private EditText email;
	private EditText password;
	private EditText confirmPassword;
	private TextView preivacyPolicy;
	private ImageView pass_icon;
	private ImageView pass_icon_confirm;

	private LinearLayout showPassword;
	private LinearLayout showPassword_confirm;
	private Dialog registerTipsDialog;
	private String emailStr;
	private String pass;

	private int ret;
	/**
	 * Click counters for the two show-password toggles, always 0 or 1: 0 means the field is
	 * currently masked.
	 */
	private int z;
	private int x;
	private String regMsg;
	private RegisterThread registerThread;
	private LinearLayout warnning;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private SpannableString clickSpan;
	private String PREIVACY_POLICY_NAME ;
	private String language;

	private double latitude = 0.0;
	private double longitude = 0.0;

	/**
	 * Created in onCreate and read by RegisterThread.run() to get the location string sent with
	 * the request; set to null again in onDestroy.
	 */
	private LocationUtil locationUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Built from the application context rather than the activity, so the helper does not hold
		// onto this activity.
		locationUtil = new LocationUtil(RegisterActivity.this.getApplicationContext()); 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_register);
		MyApplication.getInstance().addActivity(this);
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back leaves this screen for ViewPagerActivity; REORDER_TO_FRONT brings an existing
		// instance forward instead of stacking a new one, then this activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ViewPagerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			this.finish();
			MyUtils.animationRunOut(RegisterActivity.this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private boolean isExit = false;

	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			this.finish();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Sets up the policy link, the two show-password toggles, the back button and the input
	 * checks; it needs setContentView to have run first because every view comes from
	 * findViewById.
	 */
	private void initView()
	{
		language = RegisterActivity.this.getResources().getConfiguration().locale.getLanguage();
		preferences = this.getSharedPreferences("account", MODE_PRIVATE);
		editor = preferences.edit();

		preivacyPolicy = (TextView)findViewById(R.id.preivacyPolicy);
		clickSpan = new SpannableString(getResources().getString(R.string.register_tip));
		PREIVACY_POLICY_NAME = getResources().getString(R.string.PREIVACY_POLICY_NAME);
		// The span offsets index into the localized register_tip text, so each pair must be
		// updated if that string changes. The link is applied only for zh, en and ja; other
		// languages show the text with no link.
		if(language.endsWith("zh")){
			clickSpan.setSpan(new URLSpan(Urls.PREIVACY_POLICY + PREIVACY_POLICY_NAME), 13, 17,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			clickSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue)),13,17,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if(language.endsWith("en")){
			clickSpan.setSpan(new URLSpan(Urls.PREIVACY_POLICY + PREIVACY_POLICY_NAME), 50, 65, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			clickSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue)),50,65,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if(language.endsWith("ja")){
			clickSpan.setSpan(new URLSpan(Urls.PREIVACY_POLICY + PREIVACY_POLICY_NAME), 31, 39, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			clickSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue)),31,39,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		preivacyPolicy.setText(clickSpan);
		preivacyPolicy.setHighlightColor(Color.TRANSPARENT);
		// LinkMovementMethod makes the URLSpan clickable; the transparent highlight stops the
		// tapped text from staying coloured.
		preivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance()); 

		email = (EditText)findViewById(R.id.email);
		password = (EditText)findViewById(R.id.password);
		confirmPassword = (EditText)findViewById(R.id.confirmPassword);
		EditText username = (EditText)findViewById(R.id.username);
		// This layout is shared with a screen that uses a username field; registration needs only
		// the email, so the field is hidden.
		username.setVisibility(View.GONE);

		pass_icon = (ImageView)findViewById(R.id.pass_icon);//用于显示或隐藏密码的图标
		pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));

		pass_icon_confirm = (ImageView)findViewById(R.id.pass_icon_confirm);//用于显示或隐藏密码的图标
		pass_icon_confirm.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));

		showPassword = (LinearLayout)findViewById(R.id.showPassword);//用于显示或隐藏密码
		showPassword_confirm = (LinearLayout)findViewById(R.id.showPassword_confirm);

		showPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Alternates on each tap: with z at 0 the first tap shows the text and z becomes
				// 1; the second tap masks it again, z reaches 2 and wraps to 0.
				if (z == 0) {
					pass_icon.setImageDrawable(getResources().getDrawable(
							R.drawable.show_password));
					password
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					pass_icon.setImageDrawable(getResources().getDrawable(
							R.drawable.hide_password));
					password
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				z++;
				if (z == 2) {
					z = 0;
				}
			}
		});

		showPassword_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same two-state toggle as above, kept separately in x so the confirmation field
				// can be shown or masked on its own.
				if (x == 0) {
					pass_icon_confirm.setImageDrawable(getResources().getDrawable(
							R.drawable.show_password));
					confirmPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					pass_icon_confirm.setImageDrawable(getResources().getDrawable(
							R.drawable.hide_password));
					confirmPassword
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				x++;
				if (x == 2) {
					x = 0;
				}
			}
		});

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, ViewPagerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				RegisterActivity.this.finish();
				MyUtils.animationRunOut(RegisterActivity.this);
			}
		});

		Button logIn = (Button)findViewById(R.id.login);
		logIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are trimmed and saved to fields because the dialog's OK button and the
				// handler read emailStr and pass later.
				emailStr = email.getText().toString().trim();
				pass = password.getText().toString().trim();
				String conPass = confirmPassword.getText().toString().trim();

				// Checks run in order and stop at the first failure, each with its own toast, so
				// only one problem is reported per tap.
				if(emailStr == null || emailStr.equals("")){

					Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_email_null), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!MyUtils.isEmail(emailStr)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_email_invalid), Toast.LENGTH_SHORT).show();
					return;
				}


				if(pass == null || pass.equals("")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_password_null), Toast.LENGTH_SHORT).show();
					return;
				}
				// Length is measured after trimming and must be 6 to 16 inclusive: a 5-character
				// "abcde" is rejected, while " abcdef " becomes "abcdef" and passes.
				if(!(pass.length()>=6 && pass.length()<=16)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_password_length), Toast.LENGTH_SHORT).show();
					return;
				}
				if(conPass == null || conPass.equals("")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_conFirmPass_null), Toast.LENGTH_SHORT).show();
					return;
				}
				// Compared after trimming, so a confirmation differing only in surrounding spaces
				// still matches.
				if(!conPass.equals(pass)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_conFirmPass_diffrent), Toast.LENGTH_SHORT).show();
					return;
				}

				showDialog();
			}
		});
	}


	/**
	 * Shows a one-button notice that cannot be dismissed by back or an outside tap, so
	 * registration only starts through OK.
	 */
	private void showDialog(){
		LinearLayout dialog = null;
		LayoutInflater inflater = LayoutInflater.from(RegisterActivity.this);
		dialog = (LinearLayout) inflater.inflate(
				R.layout.dialog_cancle_or_confirm, null);

		registerTipsDialog = new Dialog(RegisterActivity.this);
		registerTipsDialog.setCancelable(false);
		registerTipsDialog.setCanceledOnTouchOutside(false);
		registerTipsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		registerTipsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
		dialog_message.setText(getResources().getString(R.string.register_email_must_tips));

		Button ok = (Button)dialog.findViewById(R.id.ok);
		ok.setText(getResources().getString(R.string.txtOK));
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading dialog is opened before the thread starts; every branch of handler
				// closes it again with stopLoadingDialog.
				registerTipsDialog.dismiss();
				MyUtils.creatLoadingDialog(RegisterActivity.this);
				registerThread = new RegisterThread(emailStr, pass);
				registerThread.start();
			}
		});

		registerTipsDialog.setContentView(dialog);
		registerTipsDialog.show();
	}


	/**
	 * Maps each result code from RegisterThread to a UI outcome. It is created on the main thread,
	 * so its handleMessage runs there and can touch views and start activities. Code 101 from the
	 * thread has no case here and falls through to the generic unknown-error toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success opens the validation screen with no extras.
			case 0://注册成功
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RegisterActivity.this, EmailValidcodeActivity.class);
				startActivity(intent);
				RegisterActivity.this.finish();
				MyUtils.animationRunIn(RegisterActivity.this);
				break;
			// The account exists but its email has not been validated: the email, password and a
			// flag go to EmailValidcodeActivity so it can continue with these credentials.
			case 201://未验证邮箱
				Bundle bundle = new Bundle();
				bundle.putBoolean("register_no_validate", true);
				bundle.putString("email", emailStr);
				bundle.putString("password", pass);
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_email_is_not_validated), Toast.LENGTH_LONG).show();
				Intent intent1 = new Intent(RegisterActivity.this, EmailValidcodeActivity.class);
				intent1.putExtras(bundle);
				startActivity(intent1);
				RegisterActivity.this.finish();
				MyUtils.animationRunIn(RegisterActivity.this);
				break;
			// Sent when the server reply was an empty string.
			case -7://服务器无返回
				if(registerThread != null )
				{
					registerThread.interrupt();
					registerThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_server_exception), Toast.LENGTH_LONG).show();
				break;
			// Sent for any ret value the thread does not map, including a reply that could not be
			// parsed.
			case -6:
				if(registerThread != null )
				{
					registerThread.interrupt();
					registerThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_unknow_error), Toast.LENGTH_LONG).show();
				break;
			// Sent when NetworkUtil reports no network, before any request is made.
			case 147:
				if(registerThread != null )
				{
					registerThread.interrupt();
					registerThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.txtNoNetWork), Toast.LENGTH_LONG).show();
				break;
			case 100:
				if(registerThread != null )
				{
					registerThread.interrupt();
					registerThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_system), Toast.LENGTH_LONG).show();
			break;
			case 200:
				if(registerThread != null )
				{
					registerThread.interrupt();
					registerThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_email_isRegisted), Toast.LENGTH_LONG).show();
				break;
			default:
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_unknow_error), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Takes its own copies of the email and password at construction, so later edits to the
	 * activity fields do not change the request.
	 */
	private class RegisterThread extends Thread{

		private String email = "";
		private String password = "";
		public RegisterThread(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		public void run() {
			String versionName = "";
			try {
				// versionName becomes "0" when versionCode is 0 or the name is empty; if the
				// package lookup throws, it stays "" and is sent that way.
				PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
				if(packageInfo!=null && packageInfo.versionCode !=0 && !packageInfo.versionName.equals("")){
					versionName = packageInfo.versionName;
				}else{
					versionName = "0";
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			String location = locationUtil.getLocation();

			if(NetworkUtil.isNetworkAvailable(RegisterActivity.this.getApplicationContext())){
				String strResult = HttpConnectUtilV2.register(email,password, location, versionName, LanguageUtil.getUploadLanguageType(RegisterActivity.this));
				// An empty reply means the request failed and maps to -7; any non-empty reply is
				// parsed for its integer "ret" field.
				if(!strResult.equals("")){
					// 解析失败时按未知错误处理
					ret = -1;
					try {
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						ret = person.getInt("ret");
						Log.i("app", ret+"");
					} catch (Exception e) {
					}
					// On success the message is posted first and the account preferences are
					// written afterwards on this thread: the account is marked registered, not
					// validated and not logged in.
					if(ret == 0){//注册成功
						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
						editor.putString("email", email);
						editor.putString("pass", password);
						editor.putBoolean("isLogin", false);
						editor.putBoolean("isRegisted", true);
						editor.putBoolean("isValidated", false);
						editor.commit();
					}else if(ret == 201){//已注册未验证邮箱
						Message msg = handler.obtainMessage();
						msg.what = 201;
						handler.sendMessage(msg);
					}else if(ret == 101){
						Message msg = handler.obtainMessage();
						msg.what = 101;
						handler.sendMessage(msg);
					}else if(ret == 100){
						Message msg = handler.obtainMessage();
						msg.what = 100;
						handler.sendMessage(msg);
					}else if(ret == 200){
						Message msg = handler.obtainMessage();
						msg.what = 200;
						handler.sendMessage(msg);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = -6;
						handler.sendMessage(msg);
					}
				}else{//httpConnnect 服务器异常
					Message msg = handler.obtainMessage();
					msg.what = -7;
					handler.sendMessage(msg);
				}
			}else{
				Message msg = handler.obtainMessage();
				msg.what = 147;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(language.equals("") && language.endsWith("zh")){
			clickSpan.setSpan(new URLSpan(Urls.PREIVACY_POLICY + PREIVACY_POLICY_NAME), 13, 17,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		if(language.equals("") && language.endsWith("en")){
			clickSpan.setSpan(new URLSpan(Urls.PREIVACY_POLICY + PREIVACY_POLICY_NAME), 50, 65, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}

	private String getLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS模块是否开启
		if (manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}

		} else {
			LocationListener locationListener = new LocationListener() {
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}

				// 位置发生变化时打印日志
				public void onLocationChanged(Location location) {
					if (location != null) {
						Log.e("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
					}
				}
			};

			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);

			Location location = manager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}

		}

		return String.valueOf(latitude) + "," + String.valueOf(longitude);
	}
	
	@Override
	protected void onDestroy() {
		
		// Interrupting and dropping the thread, then closing the loading dialog, keeps that dialog
		// from outliving this activity when it is destroyed mid-request.
		if(registerThread != null)
		{
			registerThread.interrupt();
			registerThread = null;
		}
		
		locationUtil = null;
		
		MyUtils.stopLoadingDialog();
		super.onDestroy();
	}

}
