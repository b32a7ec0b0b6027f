/*
 * Drives a login screen: it checks the typed email and password, then runs a background
 * LoginThread that calls HttpConnectUtilV2 and reduces every outcome to one integer status posted
 * to handler. The handler runs on the main thread, dismisses the loading dialog, shows a toast
 * and, for some statuses, starts another activity. Worker and UI share the email, password, ret
 * and uidArray fields, the "account" SharedPreferences editor and the static
 * FragmentMainActivity.devicelist, which a successful login fills. initView must run first because
 * every listener and the worker write through the editor it creates.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.MyCameraInfo;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.LanguageUtil;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.jh08.utils.UploadUseLogUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity {
	
	private EditText input_email,input_passwd;
	private CheckBox rememberPassword;
	/**
	 * Current login worker, or null. Every status case of handler except the default one
	 * interrupts it and clears it, and onDestroy does the same.
	 */
	private LoginThread loginThread;
	/**
	 * Last "ret" code read from a server reply. The worker presets -6 in some paths so that a
	 * reply that can't be parsed ends as an unknown error.
	 */
	private int ret;
	/**
	 * Values read from the input fields when OK is pressed. LoginThread keeps its own copies, so
	 * the suffix it may append never reaches these, and case 201 passes on what the user typed.
	 */
	private String email,password,regMsg;
	private ImageView OK;
	/**
	 * The worker writes these parser fields on its own thread. uidArray is later saved to
	 * preferences as JSON text.
	 */
	private JSONTokener jsonParser;
	private JSONObject jsonObject;
    private JSONArray uidArray;
    private ImageView pass_icon;
    private LinearLayout showPassword;
    /**
     * Toggle counter for password visibility: 0 means masked and 1 means shown. It goes back to 0
     * after reaching 2.
     */
    private int z = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		MyApplication.getInstance().addActivity(this);
		initView();
	}
	
	/**
	 * Set to true only in the success case of handler. Being static, it keeps its value across
	 * instances of this activity.
	 */
	public static boolean isLogin = false;
	private boolean isExit;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is fully handled here. It clears "isLogin", opens ViewPagerActivity and closes this
		// screen, and the method still returns false because isKeyDown is never set on that path.
		boolean isKeyDown = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			editor.putBoolean("isLogin", false);
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, ViewPagerActivity.class);
			startActivity(intent);
			finish();
			MyUtils.animationRunOut(LoginActivity.this);
		}else{
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}
	
	/**
	 * First call sets isExit and shows a toast, and mHandler clears the flag 2000 ms later. A
	 * second call inside that window finishes the activity.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again_exit),
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
		}
	}
	
	/**
	 * Any message it receives just resets isExit, which ends the double-press window opened by
	 * exit().
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	
	private SharedPreferences preferences;
	private Editor editor;
	private void initView() {
		// Mode 0 is Context.MODE_PRIVATE. The same "account" file stores the remembered email,
		// password, checkbox state, login flags and the device list.
		preferences = this.getSharedPreferences("account", 0);
		editor = preferences.edit();
		input_email = (EditText) findViewById(R.id.email);
		// On the custom build, the email field shows a user-name hint instead of an email hint.
		if(CustomAppUtils.isWattioCustom(this)){
		    input_email.setHint(getResources().getString(R.string.txtUser));
		}
		input_passwd = (EditText) findViewById(R.id.password);
		rememberPassword = (CheckBox) findViewById(R.id.rememberPassword);
		
		pass_icon = (ImageView) findViewById(R.id.pass_icon);
		// The initial icon matches z == 0 and the field's default masked state.
		pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));
		showPassword = (LinearLayout) findViewById(R.id.showPassword);
		showPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: first tap, z is 0, so the text is shown and z becomes 1. Second tap
				// masks the text, z reaches 2 and is reset to 0.
				if(z == 0){
					pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.show_password));
					input_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));
					input_passwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				z++;
				if(z==2){
					z = 0;
				}
			}
		});
		
		// With "checkBox" stored as true, both the email and the password are restored. Otherwise
		// only the email is restored and the password field is left empty.
		if (preferences.getBoolean("checkBox", false)) {
			String email = preferences.getString("email", "");
			String pass = preferences.getString("pass", "");
			input_email.setText(email);
			input_passwd.setText(pass);
		} else {
			rememberPassword.setChecked(false);
			String email = preferences.getString("email", "");
			input_email.setText(email);
			input_passwd.setText("");
			if (rememberPassword.isChecked()) {
				editor.putBoolean("checkBox", true);
				editor.commit();
			}
		}

		// Persists the checkbox state on every toggle, so the choice applies on the next launch
		// even if login never succeeds.
		rememberPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rememberPassword.setChecked(isChecked);
				editor.putBoolean("checkBox", rememberPassword.isChecked());
				editor.commit();
			}
		});

		// Same behaviour as the back key in onKeyDown: clear "isLogin" and return to
		// ViewPagerActivity.
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				editor.putBoolean("isLogin", false);
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ViewPagerActivity.class);
				startActivity(intent);
				finish();
				MyUtils.animationRunOut(LoginActivity.this);
			}
		});
		OK = (ImageView) findViewById(R.id.OK);
		OK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so input made only of spaces counts as empty and is
				// rejected below.
				email = input_email.getText().toString().trim();
				password = input_passwd.getText().toString().trim();
				if (email == null || email.equals("")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_email_null), Toast.LENGTH_SHORT).show();
				} else {
					// The email format check is skipped when the JpushID integer resource equals
					// 6.
					if (MyUtils.isEmail(email) || getResources().getInteger(R.integer.JpushID) == 6) {
						if (password == null || password.equals("")) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_conFirmPass_null),
									Toast.LENGTH_SHORT).show();
						} else {
							// Accepted length is 6 to 16 characters inclusive. For example,
							// "abcde" (5) is rejected and a 16-character password passes.
							if(password.length()<6||password.length()>16){
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_password_length),
										Toast.LENGTH_SHORT).show();
							}else{
								// The dialog opens before the worker starts. Every handler case
								// closes it, which is why each status must reach handler exactly
								// once.
								MyUtils.creatLoadingDialog(LoginActivity.this);
								loginThread = new LoginThread(email, password);
								loginThread.start();
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_email_invalid), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		TextView recoverPassword = (TextView) findViewById(R.id.recoverPassword);
		recoverPassword.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens password recovery and closes this screen, so returning needs a new
				// LoginActivity.
				Intent intent = new Intent(LoginActivity.this,RecoverPasswordActivity.class);
				startActivity(intent);
				finish();
				MyUtils.animationRunIn(LoginActivity.this);
			}
		});
		
		TextView replaceEmail = (TextView) findViewById(R.id.replaceEmail);
		replaceEmail.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		    // REORDER_TO_FRONT brings an existing ReplaceEmailActivity forward instead of stacking
		    // a new one.
		    Intent intent = new Intent(LoginActivity.this,ReplaceEmailActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    startActivity(intent);
		    finish();
		    MyUtils.animationRunIn(LoginActivity.this);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Interrupts and drops any running worker and closes the loading dialog, so the dialog is
		// not left open after this activity is gone.
		if(loginThread!=null){
			loginThread.interrupt();
			loginThread = null;
		}
		MyUtils.stopLoadingDialog();
		super.onDestroy();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and can touch views. msg.what is the
	 * status chosen by LoginThread. Codes it sends: 0 success, 100, 101, 201, 203, 204 from the
	 * server, 147 for no network, -7 for an empty response and -6 for anything unparsable or
	 * unrecognised.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Server "ret" 100: shown as a system error.
			case 100:
				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_system), Toast.LENGTH_LONG).show();
				break;
			// Server "ret" 101: shown as a parameter error.
			case 101:
				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_parameters), Toast.LENGTH_LONG).show();
				break;
			// Success. By now the worker has already saved credentials and filled
			// FragmentMainActivity.devicelist.
			case 0:
				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				try {
					// This sleep runs on the main thread, so the UI is held for 500 ms before the
					// success toast.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
				MyUtils.stopLoadingDialog();
				
				isLogin = true;
				// Sends a usage-log entry through UploadUseLogUtil, using
				// FragmentMainActivity.locationUtil.
				UploadUseLogUtil.get_instance(getApplicationContext(), "null", "1", FragmentMainActivity.locationUtil).uploadUseLog();
				
				Intent intent = new Intent();
		        // Both branches open FragmentMainActivity. They differ only in that a stored push
		        // bundle is forwarded as extras when the app was opened from a push.
		        if(MyApplication.isFromJpush && MyApplication.jpushBundle!=null){
		            intent.setClass(LoginActivity.this, FragmentMainActivity.class);
		            intent.putExtras(MyApplication.jpushBundle);
		        }else{
	                intent.setClass(LoginActivity.this, FragmentMainActivity.class);
		        }
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				MyUtils.animationRunIn(LoginActivity.this);
				break;
			// Local code 147 is sent only when NetworkUtil reports no network, before any request
			// is made.
			case 147:
				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.txtNoNetWork), Toast.LENGTH_LONG).show();
				break;
			// Email not validated. The typed email and password travel in the bundle to
			// EmailValidcodeActivity, and "fromLogin" marks where the request came from.
			case 201:
				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				Bundle bundle = new Bundle();
				bundle.putBoolean("register_no_validate", true);
				bundle.putString("email", email);
				bundle.putString("password", password);
				bundle.putBoolean("fromLogin", true);
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_email_is_not_validated), Toast.LENGTH_LONG)
						.show();
				Intent intent2 = new Intent(LoginActivity.this, EmailValidcodeActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent2.putExtras(bundle);
				startActivity(intent2);
				finish();
				MyUtils.animationRunIn(LoginActivity.this);
				break;
			// Server "ret" 203: the account is not registered. On the custom build the worker
			// registers instead of sending this, unless the login after registering returns 203
			// again.
			case 203:
				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_email_is_not_regist), Toast.LENGTH_LONG).show();
				break;
			// Code 204 is a wrong email or password. It comes from server "ret" 204, or on the
			// custom build from a "403" pre-login reply.
			case 204:
				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.validate_email_or_password_not_right), Toast.LENGTH_LONG).show();
				break;
			// Code -7: a request returned null or an empty string.
			case -7:
				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_server_exception), Toast.LENGTH_LONG).show();
				break;
			// Code -6: a reply could not be parsed or held an unlisted ret value.
			case -6:
				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_unknow_error), Toast.LENGTH_LONG).show();
				break;
			// Any other code only closes the dialog and shows the unknown-error toast. Unlike the
			// other cases, it leaves loginThread as it is.
			default:
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_unknow_error), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Runs the whole login chain off the main thread and ends each path by posting exactly one
	 * status to handler. Its email and password fields shadow the activity's fields, so changes to
	 * them stay local.
	 */
	private class LoginThread extends Thread {
		private String email = "";
		private String password = "";

		public LoginThread(String email, String password) {
			this.email = email;
			this.password = password;
		}
		@Override
		public void run() {
			String strResult = "";
			// Network availability is checked first. If it fails, no request is made and status
			// 147 is posted.
			if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			
				// Custom build: waittoLogin runs first and its reply is compared as text. "403"
				// becomes status 204, "200" continues to the main login below, and any other reply
				// (including an empty one) becomes -7.
				if(CustomAppUtils.isWattioCustom(LoginActivity.this)){
        		    strResult = HttpConnectUtilV2.waittoLogin(email, password ,getApplicationContext());
        		    if(strResult != null && !strResult.equals("")){
        		    	if(strResult.equals("403")){
        		    		Log.i("dbg", "strResult is :"+strResult);
        				      Message msg = handler.obtainMessage();
    					      msg.what = 204;
    					      handler.sendMessage(msg);
        		    	}else if(strResult.equals("200")){
        		    		if(!email.contains("@co.example")){
        		    			email = email + "@co.example";
        		    		}
        				    try {
        						strResult = HttpConnectUtilV2.login(email, password);
        					} catch (Exception e) {
        						e.printStackTrace();
        					}
        					if (strResult != null && !strResult.equals("")) {
        						try {
        							// ret is preset so that a parse failure before getInt leaves
        							// -6. If getInt succeeded with 0 but "arr" is missing, the
        							// catch turns that 0 into -6, so success always requires a
        							// device array.
        							ret = -6;
        							jsonParser = new JSONTokener(strResult);
        							jsonObject = (JSONObject) jsonParser.nextValue();
        							ret = jsonObject.getInt("ret");
        							uidArray = jsonObject.getJSONArray("arr");
        							Log.i("dbg", "uidArray:" + uidArray.length());
        							Log.i("app", "" + ret);
        						} catch (Exception e) {
        							if (ret == 0) {
        								ret = -6;
        							}
        						}
        						// Each array entry becomes a MyCameraInfo added to
        						// FragmentMainActivity.devicelist. An empty deviceName falls back
        						// to the txtCamera string. The first bad entry stops the loop
        						// without an error, and the preferences below are still written.
        						if (ret == 0) {
        							try {
        								for (int i = 0; i < uidArray.length(); i++) {
        									JSONObject object = (JSONObject) uidArray.get(i);
        									MyCameraInfo mi = new MyCameraInfo();
        									String deviceName, isShare, uid, devicePass;
        									int deviceType;
        									if(object.getString("deviceName")!=null&&!object.getString("deviceName").equals("")){
        										deviceName = object.getString("deviceName");
        									}else{
        										deviceName = getResources().getString(R.string.txtCamera);
        									}
        									isShare = object.getString("isShare");
        									uid = object.getString("uid");
        									devicePass = object.getString("devicePass"); 
        									deviceType = object.getInt("deviceType");
        									mi.setDeviceName(deviceName);
        									mi.setIsShare(isShare);
        									mi.setUid(uid);
        									mi.setDevicePass(devicePass);
        									mi.setDeviceType(deviceType);
        									FragmentMainActivity.devicelist.add(mi);
        								}
        							} catch (Exception e) {
        							}
        							editor.putString("email", email.substring(0,
        									email.length() - "@co.example".length()));
        							editor.putString("pass", password);
        							editor.putBoolean("isRegisted", true);
        							editor.putBoolean("isLogin", true);
        							editor.putBoolean("isValidated", true);
        							// The raw device array is stored as JSON text alongside the
        							// login flags, and commit writes it before status 0 is posted.
        							editor.putString("uidArray", uidArray.toString());
        							editor.commit();
        							Message msg = handler.obtainMessage();
        							msg.what = 0;
        							handler.sendMessage(msg);
        						} else if (ret == 201) {
        							Message msg = handler.obtainMessage();
        							msg.what = 201;
        							handler.sendMessage(msg);
        						} else if (ret == 204) {
        							// A 204 from the main login leads to superChangePassword with
        							// the typed password and an empty middle argument, then one
        							// more login. If the change reply can't be parsed, ret stays
        							// 204, which is not 0, so status -6 is posted.
        							strResult = HttpConnectUtilV2.superChangePassword(email, "", password);
        			        		if(strResult != null && !strResult.equals("")){
        			        			try{
        			        				jsonParser = new JSONTokener(strResult);
                        					jsonObject = (JSONObject) jsonParser.nextValue();
                        					ret = jsonObject.getInt("ret");
                        					Log.i("app", "" +ret);
        			        			} catch (Exception e) {
        	                            }
        			        			// Only a change that returns 0 leads to the second login.
        			        			// Any other ret posts -6 at the end of this branch.
        			        			if(ret ==0){
        			        				try {
        										strResult = HttpConnectUtilV2.login(email, password);
        									} catch (Exception e) {
        										e.printStackTrace();
        									}
        			        				if (strResult != null && !strResult.equals("")) {
        									    try {
        										    jsonParser = new JSONTokener(strResult);
        										    jsonObject = (JSONObject) jsonParser.nextValue();
        										    ret = jsonObject.getInt("ret");
        										    uidArray = jsonObject.getJSONArray("arr");
        										    Log.i("dbg", "uidArray:" + uidArray.length());
        										    Log.i("app", "" + ret);
        										} catch (Exception e) {
        										}
        										// The second login's ret is mapped to a status the
        										// same way as the first, except that a 204 here is
        										// reported to the user instead of triggering another
        										// password change.
        										if (ret == 0) {
        											try {
        												// Builds the device list like the first pass but
        												// does not read deviceType, so these entries carry
        												// none.
        												for (int i = 0; i < uidArray.length(); i++) {
        													JSONObject object = (JSONObject) uidArray
        															.get(i);
        													MyCameraInfo mi = new MyCameraInfo();
        													String deviceName, isShare, uid, devicePass;
        													if(object.getString("deviceName")!=null&&!object.getString("deviceName").equals("")){
        														deviceName = object.getString("deviceName");
        													}else{
        														deviceName = getResources().getString(R.string.txtCamera);
        													}
        													isShare = object.getString("isShare");
        													uid = object.getString("uid");
        													devicePass = object.getString("devicePass");
        													mi.setDeviceName(deviceName);
        													mi.setIsShare(isShare);
        													mi.setUid(uid);
        													mi.setDevicePass(devicePass);
        													FragmentMainActivity.devicelist.add(mi);
        												}
        											} catch (Exception e) {
        											}
        											editor.putString("email", email.substring(0,
        													email.length() - "@co.example".length()));
        											editor.putString("pass", password);
        											editor.putBoolean("isRegisted", true);
        											editor.putBoolean("isLogin", true);
        											editor.putBoolean("isValidated", true);
        											editor.putString("uidArray", uidArray.toString());
        											editor.commit();
        											Message msg = handler.obtainMessage();
        											msg.what = 0;
        											handler.sendMessage(msg);
        										} else if (ret == 201) {
        											Message msg = handler.obtainMessage();
        											msg.what = 201;
        											handler.sendMessage(msg);
        										} else if(ret ==204){
        											Message msg = handler.obtainMessage();
            										msg.what = 204;
            										handler.sendMessage(msg);
        										} else if (ret == 101) {
        											Message msg = handler.obtainMessage();
        											msg.what = 101;
        											handler.sendMessage(msg);
        										} else if (ret == 100) {
        											Message msg = handler.obtainMessage();
        											msg.what = 100;
        											handler.sendMessage(msg);
        										} else if (ret == 203) {
        											Message msg = handler.obtainMessage();
         											msg.what = 203;  
         											handler.sendMessage(msg);
         										} else {
        											Message msg = handler.obtainMessage();
        											msg.what = -6;
        											handler.sendMessage(msg);
        										}
        									} else {
        										// The second login returned nothing, which becomes
        										// status -7.
        										Message msg = handler.obtainMessage();
        										msg.what = -7;
        										handler.sendMessage(msg);
        									}
        			        			} else {
        			        				Message msg = handler.obtainMessage();
        			        				msg.what = -6;
        			        				handler.sendMessage(msg);
        			        			}
        			        		} else {
        			        			// superChangePassword returned nothing, which becomes
        			        			// status -7.
        			        			Message msg = handler.obtainMessage();
        			        			msg.what = -7;
        			        			handler.sendMessage(msg);
        			        		}
        						} else if(ret == 101){
        							Message msg = handler.obtainMessage();
    								msg.what = 101;
    								handler.sendMessage(msg);
        						} else if (ret == 100) {
    								Message msg = handler.obtainMessage();
    								msg.what = 100;
    								handler.sendMessage(msg);
    							} else if (ret == 203) {
    								// Unregistered account (203) on the custom build: the app
    								// registers it and then logs in again. versionName stays "" if
    								// the package lookup throws, and becomes "0" when versionCode
    								// is 0 or the name is empty.
    								String versionName = "";
    								try{
    									PackageInfo packageInfo = getApplicationContext().getPackageManager()
    											.getPackageInfo(getPackageName(), 0);
    									if (packageInfo != null && packageInfo.versionCode != 0 && !packageInfo.versionName.equals("")) {
    										versionName = packageInfo.versionName;
    									}else{
    										versionName= "0";
    									}
    								} catch (PackageManager.NameNotFoundException e) {
    									e.printStackTrace();
    								}
    								// Registers with the suffixed email, the typed password, an
    								// empty third argument, the version name and the upload
    								// language type from LanguageUtil.
    								strResult = HttpConnectUtilV2.register(email, password, "", versionName, LanguageUtil.getUploadLanguageType(LoginActivity.this));
    				        		if(strResult != null && !strResult.equals("")){
    				        			try{
    				        				jsonParser = new JSONTokener(strResult);
                        					jsonObject = (JSONObject) jsonParser.nextValue();
                        					ret = jsonObject.getInt("ret");
                        					Log.i("app", "" +ret);
    				        			} catch (Exception e) {
                                    }
    				        			// Only a registration reply with ret 0 leads to the login
    				        			// attempt. Any other value, including an unparsed reply
    				        			// that leaves ret at 203, posts -6.
    				        			if(ret ==0){
    				        				try {
    											strResult = HttpConnectUtilV2.login(email, password);
    										} catch (Exception e) {
    											e.printStackTrace();
    										}
    				        				if (strResult != null && !strResult.equals("")) {
    										    try {
    											    jsonParser = new JSONTokener(strResult);
    											    jsonObject = (JSONObject) jsonParser.nextValue();
    											    ret = jsonObject.getInt("ret");
    											    uidArray = jsonObject.getJSONArray("arr");
    											    Log.i("dbg", "uidArray:" + uidArray.length());
    											    Log.i("app", "" + ret);
    											} catch (Exception e) {
    											}
    											// Same success handling as the earlier paths: fill
    											// devicelist, save the email without its suffix,
    											// save the flags and the array, then post status 0.
    											if (ret == 0) {
    												try {
    													for (int i = 0; i < uidArray.length(); i++) {
    														JSONObject object = (JSONObject) uidArray
    																.get(i);
    														MyCameraInfo mi = new MyCameraInfo();
    														String deviceName, isShare, uid, devicePass;
    														if(object.getString("deviceName")!=null&&!object.getString("deviceName").equals("")){
    															deviceName = object.getString("deviceName");
    														}else{
    															deviceName = getResources().getString(R.string.txtCamera);
    														}
    														isShare = object.getString("isShare");
    														uid = object.getString("uid");
    														devicePass = object.getString("devicePass");
    														mi.setDeviceName(deviceName);
    														mi.setIsShare(isShare);
    														mi.setUid(uid);
    														mi.setDevicePass(devicePass);
    														FragmentMainActivity.devicelist.add(mi);
    													}
    												} catch (Exception e) {
    												}
    												editor.putString("email", email.substring(0,
    														email.length() - "@co.example".length()));
    												editor.putString("pass", password);
    												editor.putBoolean("isRegisted", true);
    												editor.putBoolean("isLogin", true);
    												editor.putBoolean("isValidated", true);
    												editor.putString("uidArray", uidArray.toString());
    												editor.commit();
    												Message msg = handler.obtainMessage();
    												msg.what = 0;
    												handler.sendMessage(msg);
    											} else if (ret == 201) {
    												Message msg = handler.obtainMessage();
    												msg.what = 201;
    												handler.sendMessage(msg);
    											} else if(ret ==204){
    												Message msg = handler.obtainMessage();
    												msg.what = 204;
    												handler.sendMessage(msg);
    											} else if (ret == 101) {
    												Message msg = handler.obtainMessage();
    												msg.what = 101;
    												handler.sendMessage(msg);
    											} else if (ret == 100) {
    												Message msg = handler.obtainMessage();
    												msg.what = 100;
    												handler.sendMessage(msg);
    											} else if (ret == 203) {
     											Message msg = handler.obtainMessage();
     											msg.what = 203;
     											handler.sendMessage(msg);
     										} else {
    											Message msg = handler.obtainMessage();
    											msg.what = -6;
    											handler.sendMessage(msg);
    										}
    									} else {
    										// The login after registering returned nothing, which
    										// becomes status -7.
    										Message msg = handler.obtainMessage();
    										msg.what = -7;
    										handler.sendMessage(msg);
    									}
    				        			} else {
    				        				Message msg = handler.obtainMessage();
    				        				msg.what = -6;
    				        				handler.sendMessage(msg);
    				        			}
    				        		} else {
    				        			// register returned nothing, which becomes status -7.
    				        			Message msg = handler.obtainMessage();
    				        			msg.what = -7;
    				        			handler.sendMessage(msg);
    				        		}
    								} else {
    									// The main login's ret matched no handled code, which
    									// becomes status -6.
    									Message msg = handler.obtainMessage();
    									msg.what = -6;
    									handler.sendMessage(msg);
    								}
        		    	    } else {
        		    		  // The main login after a "200" pre-login returned nothing, which
        		    		  // becomes status -7.
        		    		  Message msg = handler.obtainMessage();
        	                  msg.what = -7;
        	                  handler.sendMessage(msg);
        		    	    }
        			     }else {
        	                  // waittoLogin replied with something other than "403" or "200",
        	                  // which becomes status -7.
        	                  Message msg = handler.obtainMessage();
        	                  msg.what = -7;
        	                  handler.sendMessage(msg);
        		         }
        		    }else {
        		    	// waittoLogin returned null or an empty string, which becomes status -7.
        		    	Message msg = handler.obtainMessage();
        		    	msg.what = -7;
        		    	handler.sendMessage(msg);
        		    }
        		    }else {
            			// Standard build: a single login with the email exactly as typed. There is
            			// no suffix, no password change and no automatic registration, so server
            			// codes 204 and 203 go straight to handler.
            			try {
    						strResult = HttpConnectUtilV2.login(email, password);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    					if (strResult != null && !strResult.equals("")) {
    						try {
    							// Same guard as in the custom path: start at -6, and turn a 0 into
    							// -6 if "arr" can't be read, so success needs a device array.
    							ret = -6;
    							jsonParser = new JSONTokener(strResult);
    							jsonObject = (JSONObject) jsonParser.nextValue();
    							ret = jsonObject.getInt("ret");
    							uidArray = jsonObject.getJSONArray("arr");
    							Log.i("dbg", "uidArray:" + uidArray.length());
    							Log.i("app", "" + ret);
    						} catch (Exception e) {
    							if (ret == 0) {
    								ret = -6;
    							}
    						}
    						// Fills devicelist as in the other paths. This path also reads no
    						// deviceType.
    						if (ret == 0) {
    							try {
    								for (int i = 0; i < uidArray.length(); i++) {
    									JSONObject object = (JSONObject) uidArray.get(i);
    									MyCameraInfo mi = new MyCameraInfo();
    									String deviceName, isShare, uid, devicePass;
    									if(object.getString("deviceName")!=null&&!object.getString("deviceName").equals("")){
    										deviceName = object.getString("deviceName");
    									}else{
    										deviceName = getResources().getString(R.string.txtCamera);
    									}
    									isShare = object.getString("isShare");
    									uid = object.getString("uid");
    									devicePass = object.getString("devicePass"); 
    									mi.setDeviceName(deviceName);
    									mi.setIsShare(isShare);
    									mi.setUid(uid);
    									mi.setDevicePass(devicePass);
    									FragmentMainActivity.devicelist.add(mi);
    								}
    							} catch (Exception e) {
    							}
    							// Saves the email unchanged, since this path never added a suffix
    							// that would need stripping.
    							editor.putString("email", email);
    							editor.putString("pass", password);
    							editor.putBoolean("isRegisted", true);
    							editor.putBoolean("isLogin", true);
    							editor.putBoolean("isValidated", true);
    							editor.putString("uidArray", uidArray.toString());
    							editor.commit();
    							Message msg = handler.obtainMessage();
    							msg.what = 0;
    							handler.sendMessage(msg);
    						} else if (ret == 201) {
    							Message msg = handler.obtainMessage();
    							msg.what = 201;
    							handler.sendMessage(msg);
    						} else if (ret == 204) {
    							Message msg = handler.obtainMessage();
    							msg.what = 204;
    							handler.sendMessage(msg);
    						} else if(ret == 101){
    							Message msg = handler.obtainMessage();
								msg.what = 101;
								handler.sendMessage(msg);
    						} else if (ret == 100) {
								Message msg = handler.obtainMessage();
								msg.what = 100;
								handler.sendMessage(msg);
							} else if (ret == 203) {
								Message msg = handler.obtainMessage();
								msg.what = 203;
								handler.sendMessage(msg);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = -6;
								handler.sendMessage(msg);
							}
						} else {
							// The login returned null or an empty string, which becomes status -7.
							Message msg = handler.obtainMessage();
							msg.what = -7;
							handler.sendMessage(msg);
						}
            		}
            	} else {
				// No network was detected at the start of run(), which becomes the local status
				// 147.
				Message msg = handler.obtainMessage();
				msg.what = 147;
				handler.sendMessage(msg);
            	}
		}
	}
}
