/*
 * Shows the screen where a user waits for an account's email validation, can ask the server to
 * resend the validation mail, and leaves once a login succeeds. onCreate may start an
 * EmailValidateThread for the mail request, and it always starts a LoginThread that polls login.
 * Both threads report back only by posting integer codes to the handler, which runs on the main
 * thread and updates the resend button, countdown, toasts and navigation. A 60-tick Timer
 * countdown keeps the resend button disabled after a mail request. stop() is the shared teardown
 * that cancels the countdown and interrupts both threads, and the back, success, timeout and
 * destroy paths call it.
 */
package com.jh08.oem_11.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.MyCameraInfo;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.LanguageUtil;
import com.jh08.utils.MyUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EmailValidcodeActivity extends Activity {
	private Timer timer;
	private TimerTask task;
	/**
	 * Countdown length in one-second ticks. num counts down from this value and is reset to it
	 * when the countdown ends.
	 */
	private static int MAX = 60;
	private int num = MAX;
	public static boolean isLogin = false;
	private ImageView back, OK;
	private Button reGetValidate;
	/**
	 * Server code parsed from the latest reply. Both worker threads write it, and each switches on
	 * it right after parsing.
	 */
	private int ret;
	private LoginThread loginThread;
	/**
	 * Set from the launching extras. It decides whether back navigation returns to LoginActivity
	 * (true) or RegisterActivity (false).
	 */
	private Boolean fromLogin = false;
	private String email, password;
	private EmailValidateThread emailValidateThread;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Parse state of the most recent login reply, written only by LoginThread.
	 */
	private JSONTokener jsonParser;
	private JSONObject jsonObject;
	private JSONArray uidArray;
	private String regMsg;
	/**
	 * Dialog built by showDialog, kept in a field so its OK listener can dismiss it.
	 */
	private Dialog builder;

	/**
	 * Posts code -45, which the handler treats as a wait timeout and answers by returning to
	 * RegisterActivity. Back, login success, runnable2 and onDestroy remove it from the handler.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message msg = EmailValidcodeActivity.this.handler.obtainMessage();
			msg.what = -45;
			EmailValidcodeActivity.this.handler.sendMessage(msg);
		}
	};
	/**
	 * Runs 3 seconds after a 204 reply: it cancels any pending timeout, closes the loading dialog
	 * and shows the wrong-password dialog.
	 */
	Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			if (runnable != null && handler != null) {
				handler.removeCallbacks(runnable);
			}
			MyUtils.stopLoadingDialog();
			showDialog();
		}
	};

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.email_validcode_activity);
		MyApplication.getInstance().addActivity(EmailValidcodeActivity.this);
		// initView must run first because it assigns preferences and editor, which the
		// stored-account read below and both worker threads use.
		initView();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// initView has already set preferences, so this block runs and loads the saved email and
		// password as defaults. The extras below can override them.
		if (preferences != null) {
			preferences = getSharedPreferences("account", MODE_PRIVATE);
			email = preferences.getString("email", "");
			password = preferences.getString("pass", "");
		}

		// With no extras, neither the mail request nor the countdown starts, and the resend button
		// stays unclickable as initView left it.
		if (bundle != null) {
			// register_no_validate sends a validation mail right away. Otherwise the countdown
			// starts at once, so the resend button stays locked until its first run ends.
			if (bundle.getBoolean("register_no_validate")) {
				email = bundle.getString("email");
				password = bundle.getString("password");
				fromLogin = bundle.getBoolean("fromLogin");

				emailValidateThread = new EmailValidateThread(
						EmailValidcodeActivity.this.email,
						EmailValidcodeActivity.this.password);
				emailValidateThread.start();
			} else {
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						Message message = handler.obtainMessage();
						message.what = 157;
						handler.sendMessage(message);
					};
				};
				timer.schedule(task, 0, 1000);
			}
		}

		// Login polling starts in every case, even with empty defaults. It continues until a login
		// succeeds or stop() interrupts it.
		loginThread = new LoginThread(
				EmailValidcodeActivity.this.email,
				EmailValidcodeActivity.this.password);
		loginThread.start();

	}

	/**
	 * Created by a field initializer while the activity is built on the main thread, so it is
	 * bound to the main looper. The worker threads and the timer post codes here instead of
	 * touching views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// Only the -45 and 0 branches use this intent.
			Intent intent = new Intent();
			switch (msg.what) {
			// Each tick also interrupts the mail request thread and drops the loading dialog; the
			// login poll goes on, so the screen still moves on once the account is validated.
			case 157:
				// one-second countdown tick before the code can be requested again
				if (emailValidateThread != null) {
					emailValidateThread.interrupt();
					emailValidateThread = null;
				}
				MyUtils.stopLoadingDialog();

				// Example: starting from 60, the first tick fires at once and shows 59. The
				// sixtieth tick reaches 0, cancels the timer and task, re-enables the button and
				// restores num to 60 so the next countdown starts fresh.
				num--;
				reGetValidate.setText(Integer.toString(num));
				if (num == 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (task != null) {
						task.cancel();
						task = null;
					}
					reGetValidate.setClickable(true);
					num = MAX;
					reGetValidate.setText(getResources().getString(
							R.string.txtRegetEmailValidate));
				}
				break;

			case -45:
				// The countdown and both threads are told to end before the screen finishes.
				stop();

				Toast.makeText(
						EmailValidcodeActivity.this.getApplicationContext(),
						getResources().getString(R.string.txtWaitTimeout) ,
						Toast.LENGTH_LONG).show();
				intent.setClass(EmailValidcodeActivity.this,
						RegisterActivity.class);
				EmailValidcodeActivity.this.startActivity(intent);
				EmailValidcodeActivity.this.finish();
				MyUtils.animationRunOut(EmailValidcodeActivity.this);
				break;
			case -2:
				// validation mail requested: start the countdown
				reGetValidate.setClickable(false);

				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						Message message = handler.obtainMessage();
						message.what = 157;
						handler.sendMessage(message);
					};
				};
				timer.schedule(task, 0, 1000);

				// Dropping the reference lets the resend button start a fresh EmailValidateThread.
				// The old thread's run has no interruption check of its own.
				if (emailValidateThread != null) {
					emailValidateThread.interrupt();
					emailValidateThread = null;
				}
				break;

			// LoginThread posts code 0 after a successful login. This branch clears the pending
			// timeout, tears everything down and opens LoginActivity.
			case 0:
				if (runnable != null && handler != null) {
					handler.removeCallbacks(runnable);
				}
				stop();
				MyUtils.stopLoadingDialog();
				intent.setClass(EmailValidcodeActivity.this, LoginActivity.class);
				EmailValidcodeActivity.this.startActivity(intent);
				EmailValidcodeActivity.this.finish();
				MyUtils.animationRunOut(EmailValidcodeActivity.this);
				break;
			// Stops both threads, including login polling, and shows the not-validated toast
			// without re-enabling the resend button.
			case 201:

				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				if (emailValidateThread != null) {
					emailValidateThread.interrupt();
					emailValidateThread = null;
				}
				MyUtils.stopLoadingDialog();

				Toast.makeText(
						EmailValidcodeActivity.this.getApplicationContext(),
						getResources().getString(
								R.string.register_error_email_is_not_validated),
						Toast.LENGTH_LONG).show();
				break;

			// Codes 100, 101, -7 and -6 are EmailValidateThread failures. Each stops both threads,
			// including login polling, shows a toast and re-enables the resend button so the user
			// can try again.
			case 100:

				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				if (emailValidateThread != null) {
					emailValidateThread.interrupt();
					emailValidateThread = null;
				}
				MyUtils.stopLoadingDialog();

				Toast.makeText(
						EmailValidcodeActivity.this.getApplicationContext(),
						getResources()
								.getString(R.string.error_system),
						Toast.LENGTH_LONG).show();
				reGetValidate.setClickable(true);

				break;
			case 101:

				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				if (emailValidateThread != null) {
					emailValidateThread.interrupt();
					emailValidateThread = null;
				}
				MyUtils.stopLoadingDialog();

				Toast.makeText(
						EmailValidcodeActivity.this.getApplicationContext(),
						getResources().getString(R.string.error_parameters),
						Toast.LENGTH_LONG).show();
				reGetValidate.setClickable(true);

				break;
			// -7 means the mail request returned an empty result. This includes an exception from
			// the HTTP call, since strResult then stays empty.
			case -7:

				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				if (emailValidateThread != null) {
					emailValidateThread.interrupt();
					emailValidateThread = null;
				}
				MyUtils.stopLoadingDialog();

				Toast.makeText(
						EmailValidcodeActivity.this.getApplicationContext(),
						getResources().getString(
								R.string.register_error_server_exception),
						Toast.LENGTH_LONG).show();
				reGetValidate.setClickable(true);

				break;

			// -6 covers a reply that could not be parsed or carried an unrecognised ret.
			case -6:

				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				if (emailValidateThread != null) {
					emailValidateThread.interrupt();
					emailValidateThread = null;
				}
				MyUtils.stopLoadingDialog();

				Toast.makeText(
						EmailValidcodeActivity.this.getApplicationContext(),
						getResources().getString(
								R.string.register_error_unknow_error),
						Toast.LENGTH_LONG).show();
				reGetValidate.setClickable(true);

				break;

			// The loading dialog and the locked resend button stay as they are for the 3 seconds
			// before runnable2 shows the wrong-password dialog.
			case 204:
				handler.postDelayed(runnable2, 3000);
				break;

			}
		}
	};

	/**
	 * Besides finding views, opens the "account" preferences and the single editor shared by the
	 * dialog and both worker threads. The resend button starts unclickable until a countdown ends
	 * or a request fails.
	 */
	private void initView() {
		preferences = getSharedPreferences("account", MODE_PRIVATE);
		editor = preferences.edit();
		back = (ImageView) findViewById(R.id.back);
		OK = (ImageView) findViewById(R.id.OK);
		reGetValidate = (Button) findViewById(R.id.reGetValidate);
		reGetValidate.setClickable(false);
		// The back arrow and the hardware back key in onKeyDown do the same teardown and
		// navigation.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (runnable != null && handler != null) {
					handler.removeCallbacks(runnable);
				}
				if (runnable2 != null && handler != null) {
					handler.removeCallbacks(runnable2);
				}
				stop();

				Intent intent;
				if (fromLogin) {
					intent = new Intent(EmailValidcodeActivity.this, LoginActivity.class);
				} else {
					intent = new Intent(EmailValidcodeActivity.this, RegisterActivity.class);
				}
				EmailValidcodeActivity.this.startActivity(intent);
				EmailValidcodeActivity.this.finish();
				MyUtils.animationRunOut(EmailValidcodeActivity.this);
			}
		});

		// Retries login on demand. Any running poll is interrupted and a new LoginThread starts,
		// whose first attempt still waits out its 2-second sleep.
		OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginThread != null) {
					loginThread.interrupt();
				}
				loginThread = new LoginThread(
						EmailValidcodeActivity.this.email,
						EmailValidcodeActivity.this.password);
				loginThread.start();
			}
		});

		reGetValidate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button first blocks a second tap while the request is in flight.
				// The handler re-enables it on failure, or at the end of the countdown that a
				// success starts.
				reGetValidate.setClickable(false);
				MyUtils.creatLoadingDialog(EmailValidcodeActivity.this);

				emailValidateThread = new EmailValidateThread(
						EmailValidcodeActivity.this.email,
						EmailValidcodeActivity.this.password);
				emailValidateThread.start();
			}
		});
	}

	/**
	 * Builds a non-cancelable dialog that ignores outside touches and the back key, so its OK
	 * button is the only way to close it.
	 */
	private void showDialog() {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_cancle_or_confirm, null);
		if (builder != null) {
			builder = null;
		}
		builder = new Dialog(this);
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		builder.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.R.color.transparent));
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView dialog_message = (TextView) layout
				.findViewById(R.id.dialog_message);
		dialog_message.setText(getResources().getString(
				R.string.validate_password_not_right));
		Button ok = (Button) layout.findViewById(R.id.ok);
		ok.setText(getResources().getString(R.string.txtOK));
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
				stop();

				// Blanks the saved password so the default read in onCreate no longer returns the
				// rejected one. The email stays stored.
				editor.putString("pass", "");
				editor.commit();

				MyUtils.stopLoadingDialog();
				Intent intent = new Intent();
				intent.setClass(EmailValidcodeActivity.this,
						LoginActivity.class);
				EmailValidcodeActivity.this.startActivity(intent);
				EmailValidcodeActivity.this.finish();
				MyUtils.animationRunOut(EmailValidcodeActivity.this);
			}
		});

		builder.setContentView(layout);
		builder.show();

	}

	@Override
	protected void onDestroy() {
		// Removing both runnables keeps a delayed timeout or dialog from running after
		// destruction. stop() then ends the countdown and signals both threads.
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(runnable2);
		stop();
		MyUtils.stopLoadingDialog();
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (runnable != null && handler != null) {
				handler.removeCallbacks(runnable);
			}
			if (runnable2 != null && handler != null) {
				handler.removeCallbacks(runnable2);
			}
			stop();

			Intent intent;
			if (fromLogin) {
				intent = new Intent(this, LoginActivity.class);
			} else {
				intent = new Intent(this, RegisterActivity.class);
			}
			EmailValidcodeActivity.this.startActivity(intent);
			EmailValidcodeActivity.this.finish();
			MyUtils.animationRunOut(EmailValidcodeActivity.this);

		}
		// The back event is still passed to super after this navigation.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each member is cancelled or interrupted only if set, then nulled. Calling this twice, as the
	 * code-0 branch followed by onDestroy does, only repeats null checks.
	 */
	private void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}

		// The interrupt ends LoginThread at its next sleep. Thread.sleep also throws at once if
		// the flag was set during an HTTP call.
		if (loginThread != null) {
			loginThread.interrupt();
			loginThread = null;
		}
		if (emailValidateThread != null) {
			emailValidateThread.interrupt();
			emailValidateThread = null;
		}

	}

	/**
	 * Sends one validation-mail request and maps the reply's ret to a handler code. 0 becomes -2;
	 * 204, 101 and 100 pass unchanged; anything else, or an unparsable reply, becomes -6; an empty
	 * result becomes -7.
	 */
	private class EmailValidateThread extends Thread {
		private String email = "", password = "";

		public EmailValidateThread(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		public void run() {
			String strResult = "";
			try {

				// Any exception leaves strResult empty, which is reported as -7 below.
				strResult = HttpConnectUtilV2.getValidateEmail(email, password,LanguageUtil.getUploadLanguageType(
						EmailValidcodeActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!strResult.equals("")) {
				try {
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					ret = jsonObject.getInt("ret");
					Log.i("ret", ret + "");
				} catch (Exception e) {
					ret = -6;
				}

				switch (ret) {
				case 0:
					
					// The handler is told before the account is saved. isValidated is stored as
					// false alongside the email and password.
					handler.sendEmptyMessage(-2);
					
					editor.putBoolean("isLogin", false);
					editor.putBoolean("isValidated", false);
					editor.putString("email", email);
					editor.putString("pass", password);
					editor.commit();
					break;
					
				case 204:

					handler.sendEmptyMessage(204);
					
					break;

				case 101:

					handler.sendEmptyMessage(101);

					break;
					
				case 100:

					handler.sendEmptyMessage(100);

					break;

				default:

					handler.sendEmptyMessage(-6);

				}

			} else {
				handler.sendEmptyMessage(-7);
			}
		}
	}


	/**
	 * Polls login every 2 seconds until ret is 0 or stop() interrupts it. Every other ret, an empty
	 * reply or a parse error just leads to the next attempt.
	 */
	private class LoginThread extends Thread {
		private String email = "", password = "";

		public LoginThread(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		public void run() {

			String strResult = "";

			// poll the login until the account has been validated
			while (true) {
				try {
					// Sleeping first means each attempt, including the first, comes 2 seconds
					// after the start or the previous attempt.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					return;
				}

					try {
						strResult = HttpConnectUtilV2.login(
								email, password);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!strResult.equals("")) {
						try {
							jsonParser = new JSONTokener(strResult);
							jsonObject = (JSONObject) jsonParser.nextValue();
							ret = jsonObject.getInt("ret");
						} catch (Exception e) {
							continue;
						}
						// optJSONArray gives null when "arr" is missing or not an array. The loop
						// below then throws, and the catch goes straight on to saving the account.
						uidArray = jsonObject.optJSONArray("arr");

						switch (ret) {

						case 0:

							try {
								// Each device becomes a MyCameraInfo appended to the static
								// FragmentMainActivity.devicelist. An entry missing any of the
								// four string fields stops the loop there, and the devices added
								// before it are kept.
								for (int i = 0; i < uidArray.length(); i++) {
									JSONObject tmpJsonObject = (JSONObject) uidArray.get(i);
									MyCameraInfo mi = new MyCameraInfo();

									String deviceName = tmpJsonObject.getString("deviceName");
									String isShare = tmpJsonObject.getString("isShare");
									String uid = tmpJsonObject.getString("uid");
									String devicePass = tmpJsonObject.getString("devicePass");

									mi.setDeviceName(deviceName);
									mi.setIsShare(isShare);
									mi.setUid(uid);
									mi.setDevicePass(devicePass);

									FragmentMainActivity.devicelist.add(mi);
								}
							} catch (Exception e) {
							}

							editor.putString("email", email);
							editor.putString("pass", password);
							// Marks the account as registered and validated but not logged in.
							// commit finishes before code 0 is posted, so the saved state is in
							// place when the handler opens LoginActivity.
							editor.putBoolean("isRegisted", true);
							editor.putBoolean("isLogin", false);
							editor.putBoolean("isValidated", true);
							editor.commit();

							Message msg = handler.obtainMessage();
							msg.what = 0;
							handler.sendMessage(msg);
							// Returning ends polling, so the handler's later stop() only
							// interrupts a finished thread.
							return;

						}
				}
			}
		}
	}
}
