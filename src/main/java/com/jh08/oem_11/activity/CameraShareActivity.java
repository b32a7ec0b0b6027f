/*
 * Lets the signed-in user share one camera, whose UID arrives in the launching intent under
 * "dev_uid", with another account named by an email address. The OK button checks the typed
 * address on the main thread. It then starts a ThreadShareToCamera worker, which calls
 * HttpConnectUtilV2.shareCamera with the stored account email and password and turns the JSON
 * "ret" code into a message what value. Every outcome flows into the handler: local check
 * failures, server replies and a ten-second timeout posted through runnable. The handler stops the
 * loading dialog, drops the worker and shows a toast, and only what 0 finishes the activity. The
 * "account" preferences hold the credentials, the remembered share address and the checkbox state.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.LanguageUtil;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CameraShareActivity extends Activity {
	private ImageView back, OK;
	private EditText share_email;
	private TextView title;
	private CheckBox rememberEmail;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Handler handler;
	/**
	 * Set when OK starts a request and cleared by the handler cases, by stopThread and by the
	 * timeout, so a non-null value means a request may still be running.
	 */
	private ThreadShareToCamera threadShareToCamera;
	private String mDevUID;
	/**
	 * These parsing fields and ret are written by the worker thread, not the main thread, and keep
	 * their values from one attempt to the next.
	 */
	private JSONTokener jsonParser;
	private JSONObject jsonObject;
	private JSONArray uidArray;
	private String regMsg;
	private int ret;
	
	/**
	 * Timeout for one share request: OK posts it with a ten-second delay, and it reports what -45;
	 * each case that answers a server result removes it first so the timeout cannot follow a
	 * reply.
	 */
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run() {
			Message message = handler.obtainMessage();
			message.what = -45;
			handler.sendMessage(message);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_share_activity);
		MyApplication.getInstance().addActivity(this);
		// Created on the main thread before initView wires the buttons, so messages from the
		// worker are handled on the UI thread where the dialog and toasts can be touched.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				
				switch (msg.what) {
				
				// Reached only from the OK listener when the share address equals the account
				// email; no worker or timeout was started, so there is nothing to cancel and the
				// screen stays open.
				case 173:
					
					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}
					
					MyUtils.stopLoadingDialog();
					Toast.makeText(CameraShareActivity.this.getApplicationContext(), getResources().getString(R.string.txt_share_camera_to_myself), Toast.LENGTH_SHORT).show();
					break;

				// Success: cancel the timeout, pause one second on the main thread, then dismiss
				// the dialog and close with result 0, the same result the back button returns.
				case 0:
					handler.removeCallbacks(runnable);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}
					
					MyUtils.stopLoadingDialog();
					Toast.makeText(CameraShareActivity.this.getApplicationContext(), getResources().getString(R.string.share_camera_succeed), Toast.LENGTH_LONG).show();
					setResult(0);
					finish();
					MyUtils.animationRunOut(CameraShareActivity.this);
					break;
				// Codes 100, 101, 204 and 300 to 306 come straight from the server's "ret" and
				// each maps to its own string resource; apart from that they run the same cancel,
				// pause, dismiss steps and keep the screen open for another try.
				case 164:

					MyUtils.stopLoadingDialog();
					Toast.makeText(CameraShareActivity.this.getApplicationContext(),
							getResources().getString(R.string.share_email_null), Toast.LENGTH_SHORT).show();
					break;
					
				case 165:

					MyUtils.stopLoadingDialog();

					Toast.makeText(CameraShareActivity.this.getApplicationContext(), getResources().getString(R.string.register_email_invalid),
							Toast.LENGTH_SHORT).show();
					break;

				// Covers a reply that is not JSON with an integer "ret", and any "ret" code the
				// worker does not list.
				case -6:
					handler.removeCallbacks(runnable);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					

					MyUtils.stopLoadingDialog();
					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}

					Toast.makeText(CameraShareActivity.this, getResources().getString(R.string.register_error_unknow_error), Toast.LENGTH_LONG)
							.show();
					break;

				// Sent when shareCamera threw or returned an empty or null reply.
				case -7:
					handler.removeCallbacks(runnable);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MyUtils.stopLoadingDialog();
					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}

					Toast.makeText(CameraShareActivity.this,
							getResources().getString(R.string.register_error_server_exception), Toast.LENGTH_LONG).show();
					break;

				// Sent when NetworkUtil finds no network, before any request is made.
				case 147:
					handler.removeCallbacks(runnable);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MyUtils.stopLoadingDialog();
					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}

					Toast.makeText(CameraShareActivity.this, getResources().getString(R.string.txtNoNetWork), Toast.LENGTH_LONG).show();
					break;
				case 100:
					handler.removeCallbacks(runnable);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MyUtils.stopLoadingDialog();
					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}

					Toast.makeText(CameraShareActivity.this, getResources().getString(R.string.error_system), Toast.LENGTH_LONG).show();

					break;
				case 101:
					handler.removeCallbacks(runnable);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MyUtils.stopLoadingDialog();
					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}

					Toast.makeText(CameraShareActivity.this, getResources().getString(R.string.error_parameters),
							Toast.LENGTH_LONG).show();

					break;
				case 204:
					handler.removeCallbacks(runnable);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MyUtils.stopLoadingDialog();
					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}

					Toast.makeText(CameraShareActivity.this,
							getResources().getString(R.string.validate_email_or_password_not_right), Toast.LENGTH_LONG).show();
					break;
				case 300:

					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}
					handler.removeCallbacks(runnable);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MyUtils.stopLoadingDialog();

					Toast.makeText(CameraShareActivity.this.getApplicationContext(), getResources().getString(R.string.device_has_been_bound),
							Toast.LENGTH_SHORT).show();
					break;
				case 301:
					handler.removeCallbacks(runnable);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MyUtils.stopLoadingDialog();
					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}

					Toast.makeText(CameraShareActivity.this, getResources().getString(R.string.error_device_no_found),
							Toast.LENGTH_LONG).show();
					break;
				case 302:
					handler.removeCallbacks(runnable);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MyUtils.stopLoadingDialog();
					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}

					Toast.makeText(CameraShareActivity.this, getResources().getString(R.string.error_device_no_bind), Toast.LENGTH_LONG).show();
					break;
					
				case 303:

					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}
					handler.removeCallbacks(runnable);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MyUtils.stopLoadingDialog();
					
					Toast.makeText(CameraShareActivity.this.getApplicationContext(),
							getResources().getString(R.string.register_error_email_is_not_regist), Toast.LENGTH_SHORT).show();
					break;
					
				case 306:

					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}
					handler.removeCallbacks(runnable);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MyUtils.stopLoadingDialog();

					Toast.makeText(CameraShareActivity.this.getApplicationContext(), getResources().getString(R.string.camera_repeat_share),
							Toast.LENGTH_SHORT).show();
					break;
				// The timeout itself: it has no pending callback to remove and no pause, and it
				// interrupts the worker so a late reply is not expected to be acted on.
				case -45:
					MyUtils.stopLoadingDialog();
					if(threadShareToCamera != null)
					{
						threadShareToCamera.interrupt();
						threadShareToCamera = null;
					}
					Toast.makeText(CameraShareActivity.this.getApplicationContext(), getResources().getString(R.string.share_camera_timeout), Toast.LENGTH_SHORT).show();
					break;
				}

			};

		};

		initView();

	}

	private void initView() {
		// Without extras mDevUID stays null and is still passed to the worker as the UID.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
			mDevUID = bundle.getString("dev_uid");
		preferences = getSharedPreferences("account", Context.MODE_PRIVATE);
		editor = preferences.edit();
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.txtCameraShare));
		back = (ImageView) findViewById(R.id.back);
		OK = (ImageView) findViewById(R.id.OK);
		share_email = (EditText) findViewById(R.id.share_email);
		rememberEmail = (CheckBox) findViewById(R.id.rememberEmail);

		// The checkbox only controls prefilling: when it is set, the last address saved after a
		// successful share is restored; otherwise the field starts empty.
		if (preferences.getBoolean("shareCheckBox", false)) {
			rememberEmail.setChecked(true);
			String shareEmail = preferences.getString("shareEmail", "");
			share_email.setText(shareEmail);
		} else {
			rememberEmail.setChecked(false);
			share_email.setText("");
		}

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(0);
				finish();
				MyUtils.animationRunOut(CameraShareActivity.this);
			}
		});

		OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// email and pass fall back to "" when the account has none stored; an empty
				// shareMail is caught by the first check, so "" can never match as a self-share.
				String email = "";
				String pass = "";
				// Trimmed before every check, so an address typed with surrounding spaces is
				// validated and sent without them.
				String shareMail = share_email.getText().toString().trim();
				SharedPreferences preferences = getSharedPreferences("account", Context.MODE_PRIVATE);
				if (preferences != null) {
					email = preferences.getString("email", "");
					pass = preferences.getString("pass", "");
				}
				
				//空
				if (shareMail.equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 164;
					handler.sendMessage(msg);
				}
				//格式错
				else if (!MyUtils.isEmail(shareMail)) {
					Message msg = handler.obtainMessage();
					msg.what = 165;
					handler.sendMessage(msg);
				}
                //不能给自己分享
				else if (email != null && shareMail.equalsIgnoreCase(email)){
					Message msg = handler.obtainMessage();
					msg.what = 173;
					handler.sendMessage(msg); 
                }
				else {
					// The dialog is shown before the worker starts because every later handler
					// case dismisses it; the language type from LanguageUtil goes to the server
					// with the request.
					MyUtils.creatLoadingDialog(CameraShareActivity.this);
					String type = LanguageUtil.getUploadLanguageType(CameraShareActivity.this);
					threadShareToCamera = new ThreadShareToCamera(email, pass, mDevUID, shareMail, type);
					threadShareToCamera.start();
					
					// Posted after start so the ten-second window begins with the request; if no
					// result message removes it by then, what -45 closes the attempt.
					handler.postDelayed(runnable, 10 * 1000);
				}
			}
		});

		rememberEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Re-setting the value the box already holds does not fire this listener again, so
				// the state is just written to "shareCheckBox" at once.
				rememberEmail.setChecked(isChecked);
				editor.putBoolean("shareCheckBox", rememberEmail.isChecked());
				editor.commit();
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Interrupts any running worker so it is dropped when the screen goes away.
		stopThread();
	}
	
	private void stopThread()
	{
		if(threadShareToCamera != null)
		{
			threadShareToCamera.interrupt();
			threadShareToCamera = null;
		}
	}
	
	
    /**
     * Runs one share request off the main thread; all inputs are copied in at construction from
     * the values read by the OK listener.
     */
    private class ThreadShareToCamera extends Thread{
    	
		private String UID;
    	private String email;
    	private String pass;
    	private String shareMail ;
    	private String type;
    	
    	public ThreadShareToCamera(String email, String pass, String UID, String shareMail, String type){
    		this.UID = UID;
    		this.email = email;
    		this.pass = pass;
    		this.shareMail = shareMail;
    		this.type = type;
    	}
    	
        @Override
		public void run() {
			
			if (NetworkUtil.isNetworkAvailable(CameraShareActivity.this)) {
				String strResult = "";

				// An exception here is only printed, leaving strResult as "", which sends what -7.
				try {
					strResult = HttpConnectUtilV2.shareCamera(email, UID, pass, 
							shareMail, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (strResult != null && !strResult.equals("")) {
					try {
						// Reset before parsing so a failure in nextValue, the cast or getInt
						// leaves -6; for example a reply of plain text never reaches the ret
						// assignment and falls to the -6 branch.
						ret = -6;
						jsonParser = new JSONTokener(strResult);
						jsonObject = (JSONObject) jsonParser.nextValue();
						ret = jsonObject.getInt("ret");
						// If "arr" is missing, the exception is swallowed after ret already holds
						// the parsed code, so the outcome still follows ret.
						uidArray = jsonObject.getJSONArray("arr");
					} catch (Exception e) {
					}
					if (ret == 0) // 分享成功
					{
						// The address is saved on every success whatever the checkbox state; the
						// checkbox only decides whether initView shows it next time.
						editor.putString("shareEmail",shareMail);
						editor.commit();
						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					}else if (ret == 300) // 设备已被绑定
					{
						Message msg = handler.obtainMessage();
						msg.what = 300;
						handler.sendMessage(msg);
					}else if (ret == 301) // 摄像机不存在
					{
						Message msg = handler.obtainMessage();
						msg.what = 301;
						handler.sendMessage(msg);
					}else if (ret == 302) // 设备未绑定
					{
						Message msg = handler.obtainMessage();
						msg.what = 302;
						handler.sendMessage(msg);
					}else if (ret == 303) // 该分享账户不存在
					{
						Message msg = handler.obtainMessage();
						msg.what = 303;
						handler.sendMessage(msg);
					}else if (ret == 306) // 设备重复分享
					{
						Message msg = handler.obtainMessage();
						msg.what = 306;
						handler.sendMessage(msg);
					}else if (ret == 204) // 验证邮箱或密码不正确
                    {
                        Message msg = handler.obtainMessage();
                        msg.what = 204;
                        handler.sendMessage(msg);
                    }else if (ret == 101) // 传入参数有误
                    {
                        Message msg = handler.obtainMessage();
                        msg.what = 101;
                        handler.sendMessage(msg);
                    }else if (ret == 100) // 系统错误
                    {
                        Message msg = handler.obtainMessage();
                        msg.what = 100;
                        handler.sendMessage(msg);
                    } else
                    {
                        // Any other "ret" value, including one left at -6 by a failed parse, is
                        // reported as an unknown error.
                        Message msg = handler.obtainMessage();
                        msg.what = -6;
                        handler.sendMessage(msg);
                    }

                }else {
                    Message msg = handler.obtainMessage();
                    msg.what = -7;
                    handler.sendMessage(msg);
                }
            }
            else
            {
                Message msg = handler.obtainMessage();
                msg.what = 147;
                handler.sendMessage(msg);
            }
        }
    }
}
