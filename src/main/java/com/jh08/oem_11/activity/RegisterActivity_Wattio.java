/*
 * Registration screen that checks username, email and a matching 6–16 character password, asks for
 * confirmation in a tip dialog, then runs sign-up on a WattioRegisterThread. The thread checks the
 * network and whether the username is taken through HttpConnectUtilV2. It posts a result code to
 * the main-thread handler, which closes the loading dialog and either opens LoginActivity or shows
 * an error toast. On success the thread also writes the account into the "account"
 * SharedPreferences. The register_tip text carries a privacy-policy link whose character range
 * depends on the device language.
 */
package com.jh08.oem_11.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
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
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.jh08.utils.Urls;

import java.util.Locale;

/**
 * 注册页面
 */

public class RegisterActivity_Wattio extends Activity  {
	private EditText email, username, password, confirmPassword;
	/**
	 * Each is 0 while its field shows masked text and 1 while it shows plain text; every click
	 * flips it.
	 */
	private int passwordToggleState, confirmPasswordToggleState;// 密码显示与隐藏的切换
	/**
	 * Set from the inputs on each login click and read later by the dialog's OK handler, so the
	 * thread registers the values that passed validation at that click.
	 */
	private String usernameStr, emailStr, pass, language;
	private LinearLayout showPassword, showPassword_confirm,warnning;
	private double latitude = 0; // 初始化维度
	private double longitude = 0;// 初始化经度
	private Dialog registerTipsDialog;// 注册提示
	private ImageView pass_icon, pass_icon_confirm;// 密码显示图标
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private int ret;
	private String regMsg;
	private SpannableString clickSpan;// 隐私政策链接
	private TextView preivacyPolicy;// 隐私政策
	private String PREIVACY_POLICY_NAME;// 隐私的名字
	private LocationUtil locationUtil;
	String url = "https://portal.example/legal/privacy.htm";
	/**
	 * Created when OK is pressed; the result handler and onDestroy interrupt it and clear the
	 * reference.
	 */
	private WattioRegisterThread wattioRegisterThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		locationUtil = new LocationUtil(getApplicationContext());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_register);
		// 将Acitivity添加到Application
		MyApplication.getInstance().addActivity(this);
		initView();
	}

	// 按返回键回到引导页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ViewPagerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			MyUtils.animationRunOut(this);
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * isExit and mHandler form a double-press exit: the first exit() call sets the flag, and a
	 * delayed message clears it after 2000 ms.
	 */
	private boolean isExit = false;
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * A first call shows the toast and arms the 2000 ms window; a second call inside that window
	 * finishes the activity.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.press_again_exit),
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
		}
	}

	private void initView() {
		// ****************检测当前语言环境 start *********************
		Locale locale = getResources().getConfiguration().locale;
		// The language code picks which character range of register_tip becomes the policy link.
		language = locale.getLanguage();
		// ****************检测当前语言环境 end *********************
		// SharedPreferences
		preferences = getSharedPreferences("account", MODE_PRIVATE);
		editor = preferences.edit();
		// 对Spannable设置点击事件
		preivacyPolicy = (TextView) findViewById(R.id.preivacyPolicy);
		// The link covers characters 13–17 for "zh" and 50–65 for "en". These ranges must match
		// where each translation holds the policy name, and an end past the text length makes
		// setSpan throw. Other languages get no link.
		clickSpan = new SpannableString(
				getResources().getString(R.string.register_tip));
		PREIVACY_POLICY_NAME = getResources().getString(
				R.string.PREIVACY_POLICY_NAME);
		// 简体中文->中文
		if (language.endsWith("zh"))
			clickSpan.setSpan(new URLSpan(url), 13, 17,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 英语
		if (language.endsWith("en"))
			clickSpan.setSpan(new URLSpan(url), 50, 65,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		preivacyPolicy.setText(clickSpan);
		preivacyPolicy.setHighlightColor(Color.TRANSPARENT);
		// Without LinkMovementMethod the URLSpan would not react to taps; the transparent
		// highlight hides the tap colour.
		preivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

		email = (EditText) findViewById(R.id.email);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		pass_icon = (ImageView) findViewById(R.id.pass_icon);
		// Both icons start as "hide" to match toggle state 0, the masked default.
		pass_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.hide_password));

		pass_icon_confirm = (ImageView) findViewById(R.id.pass_icon_confirm);
		pass_icon_confirm.setImageDrawable(getResources().getDrawable(
				R.drawable.hide_password));
		showPassword = (LinearLayout) findViewById(R.id.showPassword);
		showPassword_confirm = (LinearLayout) findViewById(R.id.showPassword_confirm);

		showPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trace: state 0 shows plain text and becomes 1; the next click masks again, 1
				// becomes 2 and wraps to 0.
				if (passwordToggleState == 0) {
					pass_icon.setImageDrawable(getResources().getDrawable(
							R.drawable.show_password));
					password.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					pass_icon.setImageDrawable(getResources().getDrawable(
							R.drawable.hide_password));
					password.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				passwordToggleState++;
				if (passwordToggleState == 2)
					passwordToggleState = 0;
			}
		});

		showPassword_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same two-state toggle as above, kept separately for the confirm field.
				if (confirmPasswordToggleState == 0) {
					pass_icon_confirm.setImageDrawable(getResources()
							.getDrawable(R.drawable.show_password));
					confirmPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					pass_icon_confirm.setImageDrawable(getResources()
							.getDrawable(R.drawable.hide_password));
					confirmPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				confirmPasswordToggleState++;
				if (confirmPasswordToggleState == 2)
					confirmPasswordToggleState = 0;
			}
		});
		// 返回
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity_Wattio.this,
						ViewPagerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				MyUtils.animationRunOut(RegisterActivity_Wattio.this);
			}
		});

		// 登录
		Button logIn = (Button) findViewById(R.id.login);
		logIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are trimmed before checking. The first failing check picks the toast, in
				// this order: username empty, email empty, email format, password empty, length,
				// mismatch.
				usernameStr = username.getText().toString().trim();
				emailStr = email.getText().toString().trim();
				pass = password.getText().toString().trim();
				if (usernameStr != null && !usernameStr.equals(""))
					if (emailStr != null && !emailStr.equals(""))
						if (MyUtils.isEmail(emailStr))
							if (pass != null && !pass.equals("")) {
								// Bounds are inclusive and apply after trimming: " abc12 " trims
								// to 5 characters and is rejected, while "abc123" passes. The
								// confirm field is trimmed the same way before comparing.
								if (pass.length() >= 6 && pass.length() <= 16)
									if (pass.equals(confirmPassword.getText().toString().trim()))
										showDialog();// 显示出dialog
									else
										Toast.makeText(
												getApplicationContext(),
												getResources().getString(
														R.string.register_conFirmPass_diffrent),
												Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.register_password_length),
											Toast.LENGTH_SHORT).show();
							} else
								Toast.makeText(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.register_password_null),
										Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.register_email_invalid),
									Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.register_email_null),
								Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.register_username_null),
							Toast.LENGTH_SHORT).show();
			}
		});
	}


	@SuppressLint("ResourceAsColor")
	private void showDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_cancle_or_confirm, null);
		// Back key and outside touches cannot close the dialog, so only OK dismisses it and starts
		// sign-up.
		registerTipsDialog = new Dialog(this);
		registerTipsDialog.setCancelable(false);// 点击Android的返回键不能够取消所显示的dialog
		registerTipsDialog.setCanceledOnTouchOutside(false);// 在边界外点击不会消失
		registerTipsDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.R.color.transparent));
		registerTipsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		TextView dialog_message = (TextView) layout
				.findViewById(R.id.dialog_message);
		dialog_message.setText(getResources().getString(
				R.string.register_email_must_tips));
		Button ok = (Button) layout.findViewById(R.id.ok);
		ok.setText(getResources().getString(R.string.txtOK));
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading dialog opened here is closed by stopLoadingDialog in every branch of
				// the result handler.
				registerTipsDialog.dismiss();
				MyUtils.creatLoadingDialog(RegisterActivity_Wattio.this);
				wattioRegisterThread = new WattioRegisterThread(usernameStr,
						pass, emailStr);
				wattioRegisterThread.start();
			}
		});
		registerTipsDialog.setContentView(layout);
		registerTipsDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (language.equals("") && language.endsWith("zh"))
			clickSpan.setSpan(new URLSpan(Urls.PREIVACY_POLICY
					+ PREIVACY_POLICY_NAME), 13, 17,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		if (language.equals("") && language.endsWith("en"))
			clickSpan.setSpan(new URLSpan(Urls.PREIVACY_POLICY
					+ PREIVACY_POLICY_NAME), 50, 65,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	}
	
	// 网络请求的Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes come from WattioRegisterThread: 0 success, 200 username already taken, 100
			// sign-up reply was not "200", 147 no network. The 200 here is unrelated to the
			// server's "200" reply string.
			switch (msg.what) {
			// 注册成功
			case 0:
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.register_success),
						Toast.LENGTH_SHORT).show();
				// 生成Intent对象
				Intent intent = new Intent(RegisterActivity_Wattio.this,LoginActivity.class);
				// 实现跳转
				RegisterActivity_Wattio.this.startActivity(intent);
				RegisterActivity_Wattio.this.finish();
				// 淡入淡出
				MyUtils.animationRunIn(RegisterActivity_Wattio.this);
				break;
			// 注册失败：账号已经注册
			case 200:
				// Clearing the reference lets a later OK press start a fresh thread and keeps
				// onDestroy from touching this finished one.
				if (wattioRegisterThread != null) {
					wattioRegisterThread.interrupt();
					wattioRegisterThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_username_isRegisted),Toast.LENGTH_LONG).show();
				break;
			// 注册失败：系统错误
			case 100:
				if (wattioRegisterThread != null) {
					wattioRegisterThread.interrupt();
					wattioRegisterThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_system),Toast.LENGTH_LONG).show();
				break;
			// 注册失败：没有网络
			case 147:
				if (wattioRegisterThread != null) {
					wattioRegisterThread.interrupt();
					wattioRegisterThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.txtNoNetWork),Toast.LENGTH_LONG).show();
				break;
			// 注册失败：未知的错误
			default:
				// Reached for any code other than 0, 100, 147 or 200.
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.register_error_unknow_error),Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Runs the blocking network calls off the main thread and reports only through handler
	 * messages, so UI work stays on the main thread.
	 */
	private class WattioRegisterThread extends Thread {
		private String username = "";
		private String password = "";
		private String email = "";

		public WattioRegisterThread(String username, String password,
				String email) {
			this.username = username;
			this.password = password;
			this.email = email;
		}

		@Override
		public void run() {
			// Order: network check, then username check (true means taken and gives 200), then
			// sign-up.
			super.run();
			// 判断是否具备网络
			if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
				// 检查用户名后注册
				if (!HttpConnectUtilV2.waittoCheckUserName(username)) {
					// Only the exact reply "200" counts as success; any other reply gives code
					// 100.
					if (HttpConnectUtilV2.waittoSignUp(username, password,
							email).equals("200")) {
						// 通知Handler：注册成功
						Message msg = handler.obtainMessage();
						// Success is posted before the preferences are written, so the handler may
						// already be opening LoginActivity while this thread commits.
						msg.what = 0;
						handler.sendMessage(msg);
						
						// 保持账号及密码到本地
						editor.putString("email", username);
						editor.putString("pass", password);
						editor.putBoolean("isLogin", false);
						editor.putBoolean("isRegisted", true);
						editor.putBoolean("isValidated", true);
						// commit writes synchronously, and here that disk work happens on the
						// worker thread rather than the main thread.
						editor.commit();
					} else {
						// 通知Handler：注册失败,系统错误
						Message msg = handler.obtainMessage();
						msg.what = 100;
						handler.sendMessage(msg);
					}
				} else {
					// 通知Handler：注册失败，用户名已经存在
					Message msg = handler.obtainMessage();
					msg.what = 200;
					handler.sendMessage(msg);
				}
			} else {
				// 通知Handler：注册失败，没有网络
				Message msg = handler.obtainMessage();
				msg.what = 147;
				handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Interrupting and dropping the thread, and closing the loading dialog, keeps them from
		// outliving the screen.
		if (wattioRegisterThread != null) {
			wattioRegisterThread.interrupt();
			wattioRegisterThread = null;
		}
		locationUtil = null;
		MyUtils.stopLoadingDialog();
		super.onDestroy();
	}

}
