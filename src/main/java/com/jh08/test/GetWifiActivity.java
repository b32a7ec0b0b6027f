/*
 * Collects the Wi-Fi name and password that a camera should be paired with, then moves on to the
 * next pairing screen. On creation it takes the SSID of the current connection and strips the
 * quotes. It shows that SSID in a read-only field. It restores a saved password from the "account"
 * preferences when the remember box was set and the saved SSID matches. Pressing next looks up the
 * encryption type in a cached scan list, saves or clears the password, and passes SSID, password
 * and type to FindCameraActivity or ShowQRCodeActicity, depending on the CONFIG_WAY extra. A
 * broadcast receiver and a 30-second polling thread report connection events, auth errors and
 * timeouts as numbered handler messages, which stop the thread and show the result.
 */
package com.jh08.test;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.jh08.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.List;

public class GetWifiActivity extends Activity implements OnClickListener {

	private Button buttonNext; // 下一步
	private Button cancle;
	private CheckBox cbPassword; // 记住密码
	private EditText editWiFi; // 无线名
	private EditText editPassword; // 密码
	private LinearLayout showPassword; // 显示密码
	/**
	 * Encryption code from getCapabilities (1 none, 2 WEP, 3 WPA), forwarded to the next screen as
	 * "capabilities".
	 */
	private int capabilities = 0;
	private WifiManager wifiManager = null;
	private WifiAdmin wifiAdmin = null;
	private WifiInfo mWifiInfo = null;
	private List<ScanResult> wifiList = new ArrayList<ScanResult>();
	private String ssid; // wifi名字
	private String password; // wifi密码
	private ImageView pass_icon;
	/**
	 * Toggle for password visibility that alternates between 0 and 1; 0 means the password is
	 * currently masked, matching the hide_password icon set in initView.
	 */
	private int z = 0;
	/**
	 * Stays null until a thread is assigned; each handler outcome and onDestroy stop it and set it
	 * back to null.
	 */
	private ThreadConnectWiFi threadConnectWiFi = null;

	/**
	 * sharePresfernce
	 * */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * true sends Next to FindCameraActivity, false to the QR code screen; it stays false unless
	 * the CONFIG_WAY extra is "NORMAL".
	 */
	private boolean NORMAL_OR_QRCODE = false; // 默认二维码配对

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_wifi_activity);
		MyApplication.getInstance().addActivity(this);
		preferences = getSharedPreferences("account", MODE_PRIVATE);
		editor = preferences.edit();
		// initView must run first because initData uses wifiManager and the views it sets.
		// initEvents runs before initData, so the setChecked calls in initData fire the listener
		// and rewrite WificheckBox with the value just read.
		initView();
		initEvents();
		initData();
	}

	private void initData() {

		// CONFIG_WAY=NORMAL或CONFIG_WAY=QRCODE
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		if (null != bd) {
			// Any CONFIG_WAY value other than NORMAL or QRCODE leaves the QR code default in
			// place.
			if (bd.getString("CONFIG_WAY").equals("NORMAL")) {
				NORMAL_OR_QRCODE = true;
			} else if (bd.getString("CONFIG_WAY").equals("QRCODE")) {
				NORMAL_OR_QRCODE = false;
			}
		}
		// 注册监测wifi连接的广播
		receiver = new NetworkConnectChangedReceiver();
		registWifiStateListener(receiver);

		wifiAdmin = new WifiAdmin(getApplicationContext());
		mWifiInfo = wifiManager.getConnectionInfo();
		// The scan list is taken once here; getCapabilities only searches this snapshot, so
		// networks that appear later are treated as open.
		wifiList = wifiAdmin.getWifiList();
		if (null != mWifiInfo && null != mWifiInfo.getSSID()) {
			// Quoted names are unwrapped, e.g. "\"HomeNet\"" becomes HomeNet; the "<unknown ssid>"
			// placeholder becomes empty, so Next will do nothing.
			if (mWifiInfo.getSSID().length() > 2) {
				// 去掉SSID两端的引号
				if (mWifiInfo.getSSID().substring(0, 1).equals("\"")&& mWifiInfo.getSSID().substring(mWifiInfo.getSSID().length() - 1,mWifiInfo.getSSID().length()).equals("\"")) {
					ssid = mWifiInfo.getSSID().substring(1, mWifiInfo.getSSID().length() - 1);
				} else {
					ssid=mWifiInfo.getSSID();
					if(ssid.equals("<unknown ssid>")){
					ssid="";
					}
				}
			}else {
				// Names of two characters or fewer are kept unchanged, quotes included.
				ssid = mWifiInfo.getSSID();
			}
			
		}else {
			ssid = "";
		}
		editWiFi.setText(ssid);
		// The password is restored only when the remember flag is set and the saved SSID equals
		// the current one; in every other case the field is cleared.
		if (preferences != null && preferences.getBoolean("WificheckBox", false)) {
			cbPassword.setChecked(true);
			if ((preferences != null && preferences.getString("SSID", "").equals(ssid))) {
				editPassword.setText(preferences.getString("password", ""));
			} else {
				editPassword.setText("");
			}
		} else {
			cbPassword.setChecked(false);
			editPassword.setText("");
		}

		// Without a Wi-Fi connection, the only way out of this dialog leads back to the main
		// screen.
		if (!NetworkUtil.isWifi(this)) {
			MyUtils.creatFunctionDialog2(this, R.string.txtNoConnectWiFi,
					R.string.txtOK, new OnClickListener() {

						@Override
						public void onClick(View v) {
							MyUtils.stopFunctionDialog();
							Intent intent = new Intent();
							intent.setClass(GetWifiActivity.this,
									FragmentMainActivity.class);
							startActivity(intent);
							finish();
							MyUtils.animationRunOut(GetWifiActivity.this);
						}
					});
		}
	}

	private void initEvents() {
		buttonNext.setOnClickListener(this);
		showPassword.setOnClickListener(this);
		cancle.setOnClickListener(this);
		// With no key listener, the name field cannot be edited, so only the detected network can
		// be configured.
		editWiFi.setKeyListener(null);// 禁止修改
		cbPassword.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	/**
	 * Saves the remember flag as soon as it changes. The setChecked call passes the same value,
	 * and CompoundButton only notifies listeners on a real change, so it does not recurse.
	 */
	private OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			cbPassword.setChecked(isChecked);
			editor.putBoolean("WificheckBox", cbPassword.isChecked());
			editor.commit();
		}

	};

	private void initView() {
		wifiAdmin = new WifiAdmin(getApplicationContext());
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		editWiFi = (EditText) this.findViewById(R.id.editWiFi);
		editPassword = (EditText) this.findViewById(R.id.editPassword);
		showPassword = (LinearLayout) this.findViewById(R.id.showPassword);
		pass_icon = (ImageView) this.findViewById(R.id.pass_icon);
		pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));

		cbPassword = (CheckBox) findViewById(R.id.cbPassword);

		buttonNext = (Button) this.findViewById(R.id.buttonNext);
		cancle = (Button) this.findViewById(R.id.cancle);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showPassword:
			// Trace: the first click shows plain text and sets z to 1. The second click masks the
			// text again; z reaches 2 and is reset to 0.
			if (z == 0) {
				pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.show_password));
				editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

			} else {
				pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));
				editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			z++;
			if (z == 2) {
				z = 0;
			}
			break;
		case R.id.cancle:
			backDialog();
			break;
		case R.id.buttonNext:// 下一步
			// An empty or null SSID (no connection, or an unknown network) makes Next do nothing.
			if (null != ssid&&!ssid.equals("")) {
				
				capabilities = getCapabilities(ssid);
				password = editPassword.getText().toString().trim();
				Log.i("wifi", "capabilities:" + capabilities);
					// Unchecking clears only the password; the SSID stays stored, but the restore
					// in initData also requires the remember flag.
					if (cbPassword.isChecked()) {
						editor.putString("password", password);
						editor.putString("SSID", ssid);
						editor.commit();
					} else {
						editor.putString("password", "");
						editor.commit();
					}

					if (NORMAL_OR_QRCODE) {
						// 常规配对
						Intent intent = new Intent(this,FindCameraActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("SSID", ssid.trim());
						bundle.putString("WiFiPassword", password);
						bundle.putInt("capabilities", capabilities);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						MyUtils.animationRunIn(this);
					} else {
						// 二维码配对
						Intent intent = new Intent(this,ShowQRCodeActicity.class);
						Bundle bundle = new Bundle();
						bundle.putString("SSID", ssid.trim());
						bundle.putString("WiFiPassword", password);
						bundle.putInt("capabilities", capabilities);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						MyUtils.animationRunIn(this);
					 }
					break;

				}

			break;
		default:
			break;
		}
	}

	private void registWifiStateListener(NetworkConnectChangedReceiver receiver) {
		NetworkConnectChangedReceiver tReceiver = receiver;
		if (tReceiver == null) {
			tReceiver = new NetworkConnectChangedReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		// This string is the value of WifiManager.NETWORK_STATE_CHANGED_ACTION, which carries the
		// NetworkInfo read in the receiver.
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);// 添加对wifi错误的监听
		registerReceiver(tReceiver, intentFilter);
	}

	private void unRegistWifiStateListener(NetworkConnectChangedReceiver receiver) {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Routing the back key through backDialog means back asks for confirmation instead of closing
	 * the screen directly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The confirm dialog is shown and the back key is consumed. Other keys go through super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The cancel button only closes the dialog; OK finishes this screen and returns to
	 * FragmentMainActivity.
	 */
	public void backDialog() {
		
		
		MyUtils.creatFunctionDialog(GetWifiActivity.this,R.string.txtAddDialogMessage, R.string.txtCancle,
				R.string.txtOK, new OnClickListener() {

					@Override
					public void onClick(View v) {
						MyUtils.stopFunctionDialog();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						MyUtils.stopFunctionDialog();
						Intent intent = new Intent();
						intent.setClass(GetWifiActivity.this,
								FragmentMainActivity.class);
						startActivity(intent);
						finish();
						MyUtils.animationRunOut(GetWifiActivity.this);

					}
				});
	}
	// 根据扫描结果判断加密方式：3=WPA，2=WEP，1=无加密
	private int getCapabilities(String ssid) {
		String capabilities="";
		if (wifiList == null||wifiList.size()==0) {
		} else {
		for (int i = 0; i < wifiList.size(); i++) {
			if (wifiList.get(i).SSID.equals(ssid)) {
				capabilities = wifiList.get(i).capabilities;
				break;
			}
		}
		}
		if (capabilities.contains("WPA")||capabilities.contains("wpa")) {
			return 3;

		} else if (capabilities.contains("WEP")||capabilities.contains("wep")) {
			return 2;
		} else {
			return 1;
		}

	
	}

	/**
	 * Message codes: 3 means the target SSID is connected, 4 a timeout, 5 an authentication error,
	 * 6 that a connection came up. Handler callbacks run on the main thread, so views and the
	 * thread field are touched there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 连接成功
				MyUtils.stopLoadingDialog();
				if (null != threadConnectWiFi) {
					
					// Clearing isRun ends the polling loop, and interrupt wakes the thread if it
					// is inside its 2-second sleep.
					threadConnectWiFi.isRun = false;
					threadConnectWiFi.interrupt();
					threadConnectWiFi = null;
				}
			
				// This repeats the save-or-clear rule that Next applies, so the preferences match
				// the credentials that connected.
				if(cbPassword.isChecked()){
				editor.putString("password", password);
				editor.putString("SSID", ssid);
				editor.commit();
				}else{
					editor.putString("password", "");
					editor.commit();
				}
				
				// 跳转到查找设备
				Intent intent = new Intent(GetWifiActivity.this,
						FindCameraActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("SSID", ssid.trim());
				bundle.putString("WiFiPassword", password);
				bundle.putInt("capabilities", capabilities);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				MyUtils.animationRunIn(GetWifiActivity.this);
				break;


			case 6:// 已连接
				if (null != threadConnectWiFi) {
					// Only raises the flag; the thread itself checks whether the connected network
					// is the target SSID.
					threadConnectWiFi.isWifiConnect = true;
				}

				break;

			case 4:// 连接超时
				MyUtils.stopLoadingDialog();
				if (null != threadConnectWiFi) {
					threadConnectWiFi.isRun = false;
					threadConnectWiFi.interrupt();
					threadConnectWiFi = null;
				}
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.txtconnectWiFitimeout),0).show();
				break;
			case 5:// wifi密码错误

				MyUtils.stopLoadingDialog();
				if (null != threadConnectWiFi) {
					threadConnectWiFi.isRun = false;
					threadConnectWiFi.interrupt();
					threadConnectWiFi = null;
				}
				Toast.makeText(GetWifiActivity.this, getResources().getString(R.string.ERROR_SET_WIFI_PASSWD_NOT_RIGHT),0).show();


				break;

			default:
				break;
			}
		}
	};
	private NetworkConnectChangedReceiver receiver;

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause both work on the stored receiver, so registration follows the
		// activity being in the foreground.
		if (receiver != null) {
			registWifiStateListener(receiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (receiver != null) {
			unRegistWifiStateListener(receiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling thread so it does not keep running or posting messages after the
		// activity is gone.
		if (threadConnectWiFi != null) {
			threadConnectWiFi.isRun = false;
			threadConnectWiFi.interrupt();
			threadConnectWiFi = null;
		}
	}

	class NetworkConnectChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())){// wifi认证错误
				// "supplicantError" is the value of WifiManager.EXTRA_SUPPLICANT_ERROR; only
				// ERROR_AUTHENTICATING is forwarded (as code 5), and every other value is ignored.
				int result = intent.getIntExtra("supplicantError", 0);
				switch (result) {
				case WifiManager.ERROR_AUTHENTICATING:
					Message message1 = handler.obtainMessage();
					message1.what = 5;
					handler.sendMessage(message1);
					break;
				default:
					break;
				}
				
			}
			if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Disconnects are ignored; only a CONNECTED state posts code 6.
				if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED))// 如果WiFi处于断开状态
				{

				} else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {// 如果WiFi处于连接状态
					Message message = handler.obtainMessage();
					message.what = 6;
					handler.sendMessage(message);
				}

			}
		}

	}

	/**
	 * Adds a network configuration for the given credentials, then polls until the handler sees
	 * success or a timeout. isRun and isWifiConnect are set from the main thread while run reads
	 * them.
	 */
	private class ThreadConnectWiFi extends Thread {
		private String ssid;
		private String passwd;
		private int capabilities;
		public boolean isRun = false;
		public boolean isWifiConnect = false;
		private long startTime = 0;

		public ThreadConnectWiFi(String ssid, String passwd, int capabilities) {
			super();
			this.isRun = true;
			this.startTime = System.currentTimeMillis();
			this.ssid = ssid;
			this.passwd = passwd;
			this.capabilities = capabilities;
		}

		@Override
		public void run() {
			super.run();

			WifiConfiguration wifiConfiguration = wifiAdmin.CreateWifiInfo(ssid, passwd, capabilities);
			wifiAdmin.addNetWork(wifiConfiguration);

			while (isRun) {
				// The 30-second limit counts from construction, not from start(); when it passes,
				// code 4 is posted.
				if ((System.currentTimeMillis() - startTime) > 30 * 1000) {
					isRun = false;
					Log.i("wifi", "\ufffd\ufffd\u02b1");
					Message msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);
					break;
				} else {
					Log.i("wifi", "isWifiConnect:" + isWifiConnect);
					// Until the connected flag is set, the loop checks every 2 seconds. After that
					// it re-reads the connection in a loop without sleeping until the SSID matches
					// or time runs out.
					if (isWifiConnect) {
						WifiInfo newWifi = wifiManager.getConnectionInfo();
						if (null != mWifiInfo && null != mWifiInfo.getSSID()) {
							String connSSID = newWifi.getSSID();
							Log.i("wifi", "connSSID\ufffd\ufffd" + connSSID + "ssid\ufffd\ufffd" + ssid);
							// The target matches the connected SSID either as is or with its first
							// and last characters removed, e.g. HomeNet matches "\"HomeNet\"".
							if (!(ssid.equals(connSSID) || ssid.equals(connSSID.substring(1, connSSID.length() - 1)))) {
							} else {
								Log.i("wifi", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
								isRun = false;
								Message msg = handler.obtainMessage();
								msg.what = 3;
								handler.sendMessage(msg);
								break;
							}
						}
					} else {
						try {
							sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

}
