/*
 * Sends a password-recovery request for an entered email, or for a username plus email when
 * CustomAppUtils.isWattioCustom is true, and returns the user to LoginActivity. onClick checks the
 * input on the UI thread, shows a loading dialog and starts one of two worker threads that call
 * HttpConnectUtilV2. Each worker reports its outcome by sending an integer code to handler, which
 * stops the dialog and shows a matching toast. On success the workers write login state through
 * the editor shared with the UI, and handler saves or clears the remembered email.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.Config;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.LanguageUtil;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.jh08.utils.UploadUseLogUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RecoverPasswordActivity extends Activity implements View.OnClickListener{
	private ImageView OK, back;
	private RecoverPasswordThread recoverPasswordThread;
	private WattioForgotpasswordThread wattioForgotpasswordThread;
	private EditText email,username;
	private CheckBox rememberPassword;
	/**
	 * Two-press exit flag: exit() sets it and shows a toast, and mHandler clears it 2000 ms later,
	 * so only a second call inside that window finishes the activity.
	 */
	private boolean isExit = false;
	private String regMsg;
	/**
	 * Written by RecoverPasswordThread from the reply's "ret" field and read by the same thread
	 * right after.
	 */
	private int ret;
	private SharedPreferences preferences;
	/**
	 * One editor, made in initView, is used both by the worker threads and by handler's success
	 * step.
	 */
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.recover_password_activity);
		MyApplication.getInstance().addActivity(this);
		initView();
	}
	
	@Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
       boolean bool; 
       // Both worker threads are interrupted and cleared before leaving, and super is skipped for
       // the back key.
       if (keyCode == KeyEvent.KEYCODE_BACK) {
    	   if(recoverPasswordThread != null){
    			recoverPasswordThread.interrupt();
    			recoverPasswordThread = null;
    		}
           if (wattioForgotpasswordThread!=null) {
        	   wattioForgotpasswordThread.interrupt();
        	   wattioForgotpasswordThread = null;
		   }
    	   Intent intent = new Intent(RecoverPasswordActivity.this, LoginActivity.class);
           startActivity(intent);
           finish();
           MyUtils.animationRunOut(RecoverPasswordActivity.this);
           bool = false;  
    }   else {   
           bool = super.onKeyDown(keyCode, event);  
    }   
        return bool;  
	}
	
	private void exit(){   
		if (!isExit){
			isExit=true;   
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.press_again_exit),Toast.LENGTH_SHORT).show();   
			mHandler.sendEmptyMessageDelayed(0, 2000);   
		} else{   
			finish();
		}   
	}
	
	/**
	 * Any message, whatever its code, just re-arms the two-press exit.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit=false;   
		}
		
	};
	
	private void initView(){
		// Keys used here in the "account" file are isRemEmail and recov_email for the remembered
		// email, and email, pass, isRegisted and isLogin for login state.
		preferences = getSharedPreferences("account", Activity.MODE_PRIVATE);
		editor = preferences.edit();	
		email = (EditText) findViewById(R.id.recover_email);
		username = (EditText) findViewById(R.id.username);
		// The username field shows only in the isWattioCustom case, which is also the only case
		// where onClick reads it.
		if (CustomAppUtils.isWattioCustom(this)) {
			username.setVisibility(View.VISIBLE);
		}else {
			username.setVisibility(View.GONE);
		}
		rememberPassword = (CheckBox) findViewById(R.id.rememberPassword);
		// If the remember choice was saved earlier, the box starts checked and the stored email is
		// filled in.
		if (preferences != null && preferences.getBoolean("isRemEmail", false)){
			rememberPassword.setChecked(true);
			email.setText(preferences.getString("recov_email",""));
		}else{
			rememberPassword.setChecked(false);
		}
		
		rememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The box's state is read later, in handler case 0, to decide whether to keep the
				// email.
				rememberPassword.setChecked(isChecked);
			}});
		
		back = (ImageView)findViewById(R.id.back);
		OK = (ImageView) findViewById(R.id.OK);
		OK.setOnClickListener(this);
		back.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:{
			// The back button interrupts only recoverPasswordThread.
			if(recoverPasswordThread != null){
				recoverPasswordThread.interrupt();
				recoverPasswordThread = null;
			}
			intent.setClass(RecoverPasswordActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			MyUtils.animationRunOut(RecoverPasswordActivity.this);
			break;
		}
		case R.id.OK:{
			// Checks run in order: username (custom case only), empty email, MyUtils.isEmail
			// format, then the test account. The first failure shows a toast and returns, so no
			// thread starts and no use log is sent.
			String emailStr = email.getText().toString().trim();
			String usernameStr = null;
			if (CustomAppUtils.isWattioCustom(this)) {
				usernameStr = username.getText().toString().trim();
			}
			if ((usernameStr == null||usernameStr.equals("")) && CustomAppUtils.isWattioCustom(this)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_username_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(emailStr==null || emailStr.equals("")){
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.register_email_null),Toast.LENGTH_SHORT).show();
				return;
			}
			if (!MyUtils.isEmail(emailStr)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_email_invalid),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The email is lowercased before the comparison, so a mixed-case spelling of
			// Config.TEST_USER is also refused.
			if(emailStr.toLowerCase().equals(Config.TEST_USER)){
				Toast.makeText(RecoverPasswordActivity.this, getResources().getString(R.string.test_user_tips), Toast.LENGTH_SHORT).show();
				return;
			}
			if (CustomAppUtils.isWattioCustom(this)) {
				// The loading dialog opened here is closed by handler for every result code, or by
				// onDestroy.
				MyUtils.creatLoadingDialog(RecoverPasswordActivity.this);
				wattioForgotpasswordThread = new WattioForgotpasswordThread(usernameStr, emailStr);
				wattioForgotpasswordThread.start();
			}else {
				MyUtils.creatLoadingDialog(RecoverPasswordActivity.this);
				recoverPasswordThread = new RecoverPasswordThread(emailStr);
				recoverPasswordThread.start();
			}
			UploadUseLogUtil.get_instance(getApplicationContext(), "null", "8", FragmentMainActivity.locationUtil).uploadUseLog();
			break;
			}
		default:
			break;
		}
	}
	
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and may touch
	 * views. Code 0 is success; 100, 101, 203 and 204 mirror the server's ret; 147 means no
	 * network; -6 is an unknown or failed reply; -7 is an empty reply. Any other code falls to
	 * default.
	 */
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:{
				// Success waits 1000 ms with the dialog still up. The remember choice and email
				// are read when the Runnable runs, from the checkbox and text field as they are
				// then.
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						// Checked stores the field's current text; unchecked blanks recov_email,
						// so the next visit starts empty.
						if(rememberPassword.isChecked()){
							editor.putString("recov_email",email.getText().toString());
							editor.putBoolean("isRemEmail", true);
							editor.commit();
						}else{
							editor.putString("recov_email", "");
							editor.putBoolean("isRemEmail", false);
							editor.commit();
						}
						MyUtils.stopLoadingDialog();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.recover_email_success), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(RecoverPasswordActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
						MyUtils.animationRunOut(RecoverPasswordActivity.this);
					}
					
				}, 1000);
				break;
				}
			case 101: {
				// Codes 100, 101, 203, 204 and -7 come only from RecoverPasswordThread, so only it
				// is cleared here.
				if(recoverPasswordThread != null){
					recoverPasswordThread.interrupt();
					recoverPasswordThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_parameters),
						Toast.LENGTH_LONG).show();
				break;
			}
			case 100: {
				if(recoverPasswordThread != null){
					recoverPasswordThread.interrupt();
					recoverPasswordThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_system),
						Toast.LENGTH_LONG).show();
				break;
			}
			case 204:{
				if(recoverPasswordThread != null){
					recoverPasswordThread.interrupt();
					recoverPasswordThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.validate_email_or_password_not_right),
						Toast.LENGTH_LONG).show();
				break;
			}
			case 203:{
				if(recoverPasswordThread != null){
					recoverPasswordThread.interrupt();
					recoverPasswordThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_email_is_not_regist),
						Toast.LENGTH_LONG).show();
				break;
			}
			case 147: {
				// Codes 147 and -6 can come from either worker, so both references are cleared.
				if (recoverPasswordThread != null) {
					recoverPasswordThread.interrupt();
					recoverPasswordThread = null;
				}
				if (wattioForgotpasswordThread != null) {
					wattioForgotpasswordThread.interrupt();
					wattioForgotpasswordThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.txtNoNetWork),
						Toast.LENGTH_LONG).show();
				break;
			}
			case -6:{
				if (recoverPasswordThread != null) {
					recoverPasswordThread.interrupt();
					recoverPasswordThread = null;
				}
				if (wattioForgotpasswordThread != null) {
					wattioForgotpasswordThread.interrupt();
					wattioForgotpasswordThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_unknow_error),
						Toast.LENGTH_LONG).show();
				break;
			}
			case -7:{
				if(recoverPasswordThread != null){
					recoverPasswordThread.interrupt();
					recoverPasswordThread = null;
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_server_exception),
						Toast.LENGTH_LONG).show();
				break;
			}
			default: {
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_unknow_error),
						Toast.LENGTH_LONG).show();
				break;
			}
			}
		}	
	};
	
	@Override
	protected void onDestroy() {
		// Only recoverPasswordThread is interrupted here before the dialog is stopped.
		if(recoverPasswordThread != null){
			recoverPasswordThread.interrupt();
			recoverPasswordThread = null;
		}		
		MyUtils.stopLoadingDialog();
		super.onDestroy();
	}
	
	private class WattioForgotpasswordThread extends Thread{
		String username,email;
		
		public WattioForgotpasswordThread(String username,String email ) {
			this.email = email;
			this.username = username;
		}

		@Override
		public void run() {
			// Sends 0 only when waittoForgotPass returns exactly "200"; any other reply becomes
			// -6, and no network becomes 147.
			super.run();
            if(NetworkUtil.isNetworkAvailable(getApplicationContext())){
                if (HttpConnectUtilV2.waittoForgotPass(username, email).equals("200")) {
                    // The username, not the email, is stored under the "email" key, with an empty
                    // password and a logged-out flag.
                    editor.putString("email", username);
                    editor.putString("pass", "");
                    editor.putBoolean("isRegisted", true);
                    editor.putBoolean("isLogin", false);
                    editor.commit();
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }else {
                    Message msg = handler.obtainMessage();
                    msg.what = -6;
                    handler.sendMessage(msg);
                }
            }else{
                Message msg = handler.obtainMessage();
                msg.what = 147;
                handler.sendMessage(msg);
            }
		}

	}
	private class RecoverPasswordThread extends Thread{
		private String email;
		public RecoverPasswordThread(
				String email) {
			this.email = email;
		}
		@Override
		public void run() {
			// Starts empty, so if forgotPass throws, the empty check below sends -7. For example,
			// an exception leaves "" and the user sees the server-exception toast.
			String strResult = "";
			if(NetworkUtil.isNetworkAvailable(getApplicationContext())){
				try{
					// The language from LanguageUtil is sent with the email.
					strResult = HttpConnectUtilV2.forgotPass(email,LanguageUtil.getUploadLanguageType(RecoverPasswordActivity.this));
				}catch(Exception e){
					e.printStackTrace();
				}
				if(!strResult.equals("")){
					try {
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
						// A reply that is not JSON, or has no "ret", sets ret to -6, which the
						// branches below report as an unknown error.
						ret =jsonObject.getInt("ret");
					} catch (Exception e) {
						ret = -6;
					}
					// On ret 0 the email is stored, the saved password is blanked and the account
					// is marked as registered but logged out, all before handler's delayed success
					// step runs.
					if(ret==0){
						editor.putString("email", email);
						editor.putString("pass", "");
						editor.putBoolean("isRegisted", true);
						editor.putBoolean("isLogin",false);
						editor.commit();
						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					}else if(ret==203){
						Message msg = handler.obtainMessage();
						msg.what = 203;
						handler.sendMessage(msg);
					}else if(ret==204){
						Message msg = handler.obtainMessage();
						msg.what = 204;
						handler.sendMessage(msg);
					}else if(ret==101){
						Message msg = handler.obtainMessage();
						msg.what = 101;
						handler.sendMessage(msg);
					}else if(ret==100){
						Message msg = handler.obtainMessage();
						msg.what = 100;
						handler.sendMessage(msg);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = -6;
						handler.sendMessage(msg);
					}					
				}else{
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
}
