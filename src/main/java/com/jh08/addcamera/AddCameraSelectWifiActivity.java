/*
 * Lets the user choose the Wi-Fi name and password that the camera-adding flow passes on to the
 * next screen. On create it reads the add_way and dev_uid extras, fills the SSID field from the
 * phone's current connection, and restores a password remembered for that SSID in the "account"
 * preferences when the remember flag is set. Tapping the bracketed part of the change-wifi text
 * opens the system Wi-Fi settings and starts a one-second timer; each tick posts REFRESH_EDIT to
 * the handler, which refills the fields when the connected SSID changes. Next checks the
 * connection, derives an auth type from the password length and forwards everything to the
 * AP-connect or QR-note screen. A connect thread can poll for up to 30 seconds and report its
 * outcome through the same handler.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.listener.WifiConnectListener;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;
import com.jh08.utils.NetworkUtil;
import com.jh08.utils.SharedPreferencesUtil;
import com.jh08.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddCameraSelectWifiActivity extends Activity implements OnClickListener, WifiConnectListener {
	private ImageView iv_left, iv_right;// 头部信息标题
	
	private Button bt_next;// 下一步

	private LinearLayout 
		showPassword,// 显示密码可视化或不可视化
		lin_rember;// 勾选是否记住密码

	
	private TextView tv_change_ssid;// 更改SSID的实现方式
	
	private EditText editWiFi, editPassword;
	private CheckBox cbPassword;
	private ImageView pass_icon;
	private TextView title_name;
	
	private String mDev_UID;
	/**
	 * Stays 0 when the intent has no extras; 2 routes Next to the AP-connect screen, and any other
	 * value routes it to the QR-note screen.
	 */
	private int mAddWay = 0;
	
	public static final int 
		REFRESH_EDIT = 1// 实时刷新输入框的内容
		;

	/**
	 * Matches names made of "JH", two or more uppercase letters or digits, an underscore and
	 * exactly six uppercase letters or digits, e.g. "JHAB_12C4D5"; Next refuses to continue while
	 * the phone is connected to such a network.
	 */
	private static final String REGEXP = "^JH[A-Z0-9]{2,}_[A-Z0-9]{6}$";

	/**
	 * The task and timer are replaced as a pair each time the settings link is tapped, and the
	 * timer is cancelled by the password watcher and in onDestroy.
	 */
	private MyTimer task;
	private Timer timer;
	/**
	 * Password text captured in beforeTextChanged, so onTextChanged can tell whether the field
	 * really changed.
	 */
	private String text;
	/**
	 * Alternates between 0 and 1; 0 means the next tap reveals the password, 1 means it hides it
	 * again.
	 */
	private int passwordToggleState = 0;
	private WifiAdmin wifiAdmin;
	private ThreadConnectWiFi threadConnectWiFi;
	private List<ScanResult> wifiList = new ArrayList<ScanResult>();
	/**
	 * Starts empty, so the first REFRESH_EDIT with any non-null SSID fills the fields.
	 */
	private String oldSSID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera_select_wifi);
		// The views are looked up first because initEvents and initData both use these fields.
		initView();// 初始化控件
		initEvents();
		initData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			mAddWay = bundle.getInt("add_way");
			mDev_UID = bundle.getString("dev_uid");
		}
		wifiAdmin = new WifiAdmin(this);
		if (wifiAdmin != null && wifiAdmin.mWifiManager != null) {
			WifiInfo info = wifiAdmin.mWifiManager.getConnectionInfo();
			String ssid = info.getSSID();
			// getSSID wraps names it can decode in double quotes; they are stripped for display,
			// e.g. "\"Home\"" becomes Home.
			if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
				editWiFi.setText(ssid.substring(1, ssid.length() - 1));
			} else {
				editWiFi.setText(ssid);
			}
		}

		SharedPreferences sp = getSharedPreferences("account",
				Context.MODE_PRIVATE);
		boolean isCheck = sp.getBoolean("WifiCheckBox", false);
		cbPassword.setChecked(isCheck);

		if (isCheck) {
			// Remembered passwords are stored under a key equal to the SSID, so the lookup uses
			// the name just written into the field.
			String ps = (String) SharedPreferencesUtil.getData(
					AddCameraSelectWifiActivity.this, "account", editWiFi
							.getText().toString(), "");
			editPassword.setText(ps);
		} else {
			editPassword.setText("");
		}

		CharSequence cs = getText(R.string.change_wifi);
		 // Bracket positions are taken from the raw string. Once "[" is removed the enclosed words
		 // shift left by one, so start to end - 1 covers exactly them: for "Tap [here] now", start
		 // is 4 and end is 9, and span 4 to 8 in "Tap here now" is "here".
		 int start = cs.toString().indexOf("[");
		 int end = cs.toString().indexOf("]");
		 
		 cs = cs.toString().replace("[", "").toString()
				 .replace("]", "").toString();
		 
		 SpannableString spanable = new SpannableString(cs);
		 spanable.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				if (timer != null) {
					timer.cancel();
				}
				if (task != null){
					timer.cancel();
				}
				task = new MyTimer();
				timer = new Timer();
				//定时器
				timer.schedule(task, 1000, 1000);
				Intent intent = new Intent();
				//直接跳转wifi列表
				intent.setAction(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
				AnimationUtils.animationRunIn(AddCameraSelectWifiActivity.this);
			}
		}, start, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 spanable.setSpan(new
				 ForegroundColorSpan(getResources().getColor(R.color.add_camera_text_color)),
				 start, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 tv_change_ssid.setText(spanable);
		 // A highlight colour of 0 is fully transparent, so tapping the link leaves no highlight
		 // behind.
		 tv_change_ssid.setHighlightColor(0);
		 // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
		 tv_change_ssid.setMovementMethod(LinkMovementMethod.getInstance());
		
	}

	

	private void initEvents() {
		iv_left.setOnClickListener(this);// 返回按钮
		bt_next.setOnClickListener(this);
		showPassword.setOnClickListener(this);
		lin_rember.setOnClickListener(this);
		editPassword.addTextChangedListener(textWatcher);
	}
	
	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			cbPassword.setChecked(isChecked);
			SharedPreferencesUtil.saveData(
					AddCameraSelectWifiActivity.this, "account",
					"WifiCheckBox", isChecked);
		}
	};
	
	/**
	 * Any non-empty change to the password field that differs from its previous text stops the
	 * SSID refresh timer. This covers typing as well as a refresh that fills in a stored password.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i("AddCamera", "s.toString():" + s.toString()
					+ " ,editPassword.getText().toString():"
					+ editPassword.getText().toString());
			if (!s.toString().equals("")
					&& !text.toString().equals(
							editPassword.getText().toString())) {
				if (timer != null) {
					timer.cancel();
				}
				if (task != null){
					timer.cancel();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			text = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	private void initView() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.add_camera_connect_wifi));
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
		title_name.getPaint().setFakeBoldText(true);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		// INVISIBLE hides the icon but keeps its space in the header layout.
		iv_right.setVisibility(View.INVISIBLE);
		iv_right.setImageResource(R.drawable.confirm_bac_selector);

		bt_next = (Button) findViewById(R.id.bt_next);
		editWiFi = (EditText) findViewById(R.id.editWiFi);
		editPassword = (EditText) findViewById(R.id.editPassword);
		cbPassword = (CheckBox) findViewById(R.id.cbPassword);
		showPassword = (LinearLayout) findViewById(R.id.showPassword);
		pass_icon = (ImageView) findViewById(R.id.pass_icon);
		lin_rember = (LinearLayout) findViewById(R.id.lin_rember);
		tv_change_ssid = (TextView) findViewById(R.id.tv_change_ssid);

	}

	/**
	 * Runs again when the user returns from the system settings, so the SSID and remembered
	 * password reflect the network joined there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (wifiAdmin != null && wifiAdmin.mWifiManager != null) {
			WifiInfo info = wifiAdmin.mWifiManager.getConnectionInfo();
			if (info != null) {
				String ssid = info.getSSID();
				if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
					editWiFi.setText(ssid.substring(1, ssid.length() - 1));
				} else {
					editWiFi.setText(ssid);
				}
			}

		}

		SharedPreferences sp = getSharedPreferences("account",
				Context.MODE_PRIVATE);
		boolean isCheck = sp.getBoolean("WifiCheckBox", false);
		cbPassword.setChecked(isCheck);

		if (isCheck) {
			String ps = (String) SharedPreferencesUtil.getData(
					AddCameraSelectWifiActivity.this, "account", editWiFi
							.getText().toString(), "");
			editPassword.setText(ps);
		} else {
			editPassword.setText("");
		}
	}

	

	@Override
	protected void onDestroy() {
		// Stops the timer so its task does not keep posting REFRESH_EDIT after the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		boolean flag = false;
		switch (v.getId()) {
		case R.id.bt_next://配置摄像头
			String wifi = editWiFi.getText().toString();
			String pass = editPassword.getText().toString().trim();
			
			String ssid = "";
			if (wifiAdmin != null && wifiAdmin.mWifiManager != null){
				WifiInfo info = wifiAdmin.mWifiManager.getConnectionInfo();
				ssid = info.getSSID();
				if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
			}
			
			// The checks run in order: no Wi-Fi connection, then a connected SSID matching REGEXP,
			// and only then is the data forwarded.
			if (!NetworkUtil.isWifi(this)){
				Toast.makeText(this, getResources().getString(R.string.add_camera_no_wifi),
						Toast.LENGTH_SHORT).show();
			} else if (ssid.matches(REGEXP)){
				Toast.makeText(this,
						getResources().getString(
								R.string.add_camera_select_wifi),
						Toast.LENGTH_SHORT).show();
			} else {
				wifiList = wifiAdmin.getWifiList();
				wifiAdmin.getCapabilities(wifiList, wifi);
				// Unchecking stores an empty string under the SSID key, so the next visit with
				// that network shows a blank password.
				if (cbPassword.isChecked()) {
					SharedPreferencesUtil.saveData(this,
							"account", editWiFi.getText()
									.toString(), pass);
				} else {
					SharedPreferencesUtil.saveData(this,
							"account", editWiFi.getText()
									.toString(), "");
				}
				Bundle bundle = new Bundle();
				bundle.putString("wifi_ssid", wifi);
				bundle.putString("wifi_pass", pass);
				
				int wifi_auth_type;
				// The auth type comes from the trimmed password length: "" gives 1, "abc" gives 2,
				// and "password1" (9 characters) gives 3.
				if (pass.length()>=8){
					wifi_auth_type = 3;
				} else if (pass.length()>0&&pass.length()<8){
					wifi_auth_type = 2;
				} else {
					wifi_auth_type = 1;
				}
				
				bundle.putInt("capabilities", wifi_auth_type);
				bundle.putString("dev_uid", mDev_UID);
				bundle.putInt("add_way", mAddWay);
				intent.putExtras(bundle);
				if (mAddWay == 2){
					intent.setClass(this, AddCameraAPConnectActivity.class);
				} else {
					intent.setClass(this, AddCameraQRNoteActivity.class);
				}
				// REORDER_TO_FRONT brings an existing instance of the target forward instead of
				// stacking a new one, and finish removes this screen from the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				AnimationUtils.animationRunIn(this);
			}

			break;
		case R.id.tv_change_ssid:
			if (timer != null) {
				timer.cancel();
			}
			if (task != null){
				timer.cancel();
			}
			task = new MyTimer();
			timer = new Timer();
			//定时器
			timer.schedule(task, 1000, 1000);
			intent.setAction(Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);
			AnimationUtils.animationRunIn(this);
			break;
		case R.id.showPassword:
			if (passwordToggleState == 0) {
				pass_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.see_password_icon));
				editPassword.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				pass_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.not_see_password_icon));
				editPassword.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}

			// Wraps the counter 1 to 2 back to 0, so taps keep alternating.
			passwordToggleState++;
			if (passwordToggleState == 2)
				passwordToggleState = 0;

			break;
		case R.id.lin_rember:
			// Inverts the checkbox and persists it under "WifiCheckBox", the flag that initData,
			// onResume and the handler read.
			boolean isCheck = cbPassword.isChecked();
			if (isCheck) {
				flag = false;
			} else {
				flag = true;
			}
			cbPassword.setChecked(flag);
			SharedPreferencesUtil.saveData(AddCameraSelectWifiActivity.this,
					"account", "WifiCheckBox", flag);
			break;
		case R.id.iv_left:// 返回
			goBack();
			break;
		default:
			break;
		}

	}

	@Override
	public void OnWifiConnect(int result) {
		if (result == 1){
			if (threadConnectWiFi != null){
				threadConnectWiFi.isWifiConnect = true;
			}
			
		}
		if (result == 0 ){
			DialogUtils.stopLoadingDialog();
			stopConnectWifiThread();
			Toast.makeText(this, getResources().getString(R.string.add_camera_connect_wifi_wrong_password), 
					Toast.LENGTH_SHORT).show();
		}
	}

	private void stopConnectWifiThread(){
		// Clearing isRun ends the loop, and interrupt wakes it from its two-second sleep. Nulling
		// the field makes later OnWifiConnect callbacks leave the thread alone.
		if (threadConnectWiFi != null){
			threadConnectWiFi.isRun = false;
			threadConnectWiFi.interrupt();
			threadConnectWiFi = null;
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views even though the
	 * timer task and connect thread post from background threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_EDIT:// 更改WiFi的时候修改界面，而不用跳转
				if (wifiAdmin != null && wifiAdmin.mWifiManager != null) {
					WifiInfo info = wifiAdmin.mWifiManager.getConnectionInfo();
					String ssid = info.getSSID();
					// Compares the raw SSID with the last one seen, so the fields are rewritten
					// only when the network changes, not on every one-second tick, and user edits
					// survive between changes.
					if (ssid != null && !oldSSID.equals(ssid)) {
						oldSSID = ssid;
						if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
							editWiFi.setText(ssid.substring(1,
									ssid.length() - 1));
						} else {
							editWiFi.setText(ssid);
						}

						boolean isCheck = getSharedPreferences(
								"account", Context.MODE_PRIVATE)
								.getBoolean("WifiCheckBox", false);
						cbPassword.setChecked(isCheck);

						if (isCheck) {
							String ps = (String) SharedPreferencesUtil
									.getData(
											AddCameraSelectWifiActivity.this,
											"account", editWiFi.getText()
													.toString(), "");
							editPassword.setText(ps);
						} else {
							editPassword.setText("");
						}
						
					}
				}
				break;
			// Sent by the connect thread when its 30-second limit runs out.
			case -45:
				DialogUtils.stopLoadingDialog();
				stopConnectWifiThread();
				Toast.makeText(getApplicationContext(), getResources().getString(
						R.string.add_camera_connect_wifi_timeout),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Adds a configuration for the given network, then polls until it sees that network connected,
	 * gives up after the time limit, or is stopped.
	 */
	private class ThreadConnectWiFi extends Thread{
        public boolean isRun = false;
        public boolean isWifiConnect = false;
        private long startTime = 0;
        private String ssid, passwd;
        private int capabilities;

        public ThreadConnectWiFi(String ssid, String passwd, int capabilities){
            isRun = true;
            // The time limit is measured from construction, not from when run starts.
            startTime = System.currentTimeMillis();
            this.ssid = ssid;
            this.passwd = passwd;
            this.capabilities = capabilities;
        }

        @Override
        public void run() {
        	WifiConfiguration wifiConfig;
        	// Building and adding the configuration happens once, before polling begins.
        	wifiConfig = wifiAdmin.CreateWifiInfo(ssid, passwd, capabilities);
        	wifiAdmin.addNetWork(wifiConfig);
        	
            while(isRun){
                long tmep = System.currentTimeMillis() - startTime;
                // 30000 ms is the 30-second limit, after which the thread sends -45 to the
                // handler.
                if(tmep > 30000){
                    isRun = false;

                    Message msg = handler.obtainMessage();
                    msg.what = -45;
                    handler.sendMessage(msg);
                    return;
                }

                Log.i("wifi", "isWifiConnect:" + isWifiConnect);
                // Until OnWifiConnect sets isWifiConnect, the loop only sleeps for two seconds
                // between checks.
                if(isWifiConnect){
                	if (wifiAdmin == null 
                			|| wifiAdmin.mWifiInfo == null
                			|| wifiAdmin.mWifiInfo.getSSID() == null){
                		continue;
                	}
                	String connectedSSID = wifiAdmin.mWifiInfo.getSSID();
                	// Accepts the connected name with or without quotes, e.g. ssid "Home" matches
                	// "\"Home\"".
                	if (ssid.equals(connectedSSID) || ssid.equals(connectedSSID.substring(1, connectedSSID.length()-1))){
                		isRun = false;
                        Bundle bundle = new Bundle();
                        bundle.putString("ssid", ssid);
                        bundle.putString("pass", passwd);
                        bundle.putInt("capabilities", capabilities);
                        // Message 3 carries the SSID, password and auth type in its bundle.
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        return;
                	}
                } else {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same confirmation dialog as the header's back icon;
		// returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack(){
		// Cancel only closes the dialog. Confirm returns to the main screen, reusing an existing
		// instance through REORDER_TO_FRONT, and finishes this activity.
		DialogUtils.creatDialog_twoButton(this, getResources().getString(R.string.add_camera_back_dialog_text), 
				getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), 
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogUtils.stopDialog_twoButton();
					}
				}, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogUtils.stopDialog_twoButton();
						Intent mIntent = new Intent();
						mIntent.setClass(AddCameraSelectWifiActivity.this,
								FragmentMainActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(mIntent);
						AddCameraSelectWifiActivity.this.finish();
						AnimationUtils.animationRunOut(AddCameraSelectWifiActivity.this);
					}
				});
	}

	// TimerTask只能执行一次，将TimerTask包装成一个自定义类
	public class MyTimer extends TimerTask {
		@Override
		public void run() {
			Log.i("AddCamera", "TimerTask");
			Message message = handler.obtainMessage();
			message.what = REFRESH_EDIT;
			handler.sendMessage(message);
		}
	}

}
