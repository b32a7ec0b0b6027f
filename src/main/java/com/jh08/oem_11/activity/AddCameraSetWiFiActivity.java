/*
 * Lets the user pick or type the Wi-Fi network and password to hand on to the camera-setup screen,
 * ChooseCameraActivity. On creation a background thread polls the Wi-Fi scanner for up to ten
 * seconds and reports back through the handler. The handler then shows the SSID field, preselects
 * the phone's current network or else the strongest one, and builds the drop-down of scanned
 * SSIDs. Confirming stores or blanks the password saved under that SSID in the "account"
 * preferences and forwards SSID, password and a security code (1 none, 2 WEP, 3 WPA). A broadcast
 * receiver and a connect thread post handler codes 3 to 6 for joining a network and for reporting
 * wrong passwords or timeouts.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.menu.PopMenu;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;
import com.jh08.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddCameraSetWiFiActivity extends Activity {
	private ImageView OK;
	private ImageView back;
	private CheckBox rememberPassword;
	private LinearLayout rememberLin;
	private LinearLayout securtyLin;
	private TextView securitymode;
	private TextView txtRememberPassword;
	private EditText wifiSSID; // 要连接的SSID
	private EditText wifiPassword; // 要连接的密码
	private LinearLayout wifiSelectSpin;
	private LinearLayout wifiPasswordLin;
	private LinearLayout loading;
	private ImageView pass_icon;
	private LinearLayout showPassword;
	/**
	 * Password visibility toggle: 0 means masked and 1 means shown; the showPassword click handler
	 * increments it and wraps it back to 0 at 2.
	 */
	private int showPasswordState = 0;

	/**
	 * Written by ThreadGetWiFiList on its worker thread, which replaces the reference with each
	 * scan result, and read by the handler, the text watcher, the drop-down listener and
	 * getCapabilities.
	 */
	private List<ScanResult> wifiList = new ArrayList<ScanResult>(); // 搜索到的wifi集合
	private WifiAdmin wifiAdmin = null; // wifi管理
	private WifiManager wifiManager = null; // 管理工具实例
	private WifiInfo mWifiInfo = null; // 当前连接的wifi信息

	private ThreadGetWiFiList threadGetWiFiList = null; // 搜索WiFi的线程
	private ThreadConnectWiFi threadConnectWiFi = null; // 连接WiFi的线程
	/**
	 * Set false when the scan thread is constructed and true once handler case 1 has written the
	 * current network into the SSID field. While true, each SSID edit first shows the security row
	 * set to WPA/WPA2. afterTextChanged then hides that row again if the SSID matches a scanned
	 * network.
	 */
	private boolean afterChange = false;

	private PopMenu popMenu;
	private PopMenu popMenu_security;
	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private NetworkConnectChangedReceiver receiver; // wifi状态监听
	private AnimationDrawable animationDrawable;
	/**
	 * An item's index here is its position in the security drop-down, and the index plus one is
	 * the capability code sent onward: "NONE" is 1, "WEP" 2 and "WPA/WPA2" 3, the same codes
	 * getCapabilities returns.
	 */
	private String[] securityType = { "NONE", "WEP", "WPA/WPA2" };

	// WiFi状态监听注册
	private void registWifiStateListener(NetworkConnectChangedReceiver receiver) {
		// A receiver created for a null argument exists only in this local parameter; the receiver
		// field keeps its previous value.
		if (receiver == null) {
			receiver = new NetworkConnectChangedReceiver();
		}
		// The two action strings are the platform's network-state and supplicant-state broadcasts,
		// and the receiver matches the same strings.
		IntentFilter filter = new IntentFilter();
		// 监听wifi网络变化
		filter.addAction("android.net.wifi.STATE_CHANGE");
		// 监听明确的密码出错
		filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		// 注册监听器
		registerReceiver(receiver, filter);
	}

	// WiFi状态监听取消注册
	private void unRegistWifiStateListener(
			NetworkConnectChangedReceiver receiver) {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this depends on the onResume registration that comes before every
		// onPause.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_wifi_activity);

		MyApplication.getInstance().addActivity(this);
		// The receiver is created once and kept in the field, so onResume and onPause register and
		// unregister the same instance.
		receiver = new NetworkConnectChangedReceiver();
		// 注册wifi各种状态监听器
		registWifiStateListener(receiver);
		// wifiAdmin must exist before the scan thread starts, because run() calls getWifiList on
		// it.
		wifiAdmin = new WifiAdmin(this.getApplicationContext());
		wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

		// Views are looked up before the thread starts, because its handler messages change them.
		initView();

		// 启动搜索WiFi列表线程
		threadGetWiFiList = new ThreadGetWiFiList();
		threadGetWiFiList.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册wifi各种状态监听器
		registWifiStateListener(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 取消wifi各种状态监听
		unRegistWifiStateListener(receiver);
	}

	// 界面显示初始化
	private void initView() {
		// These preferences hold one string per SSID (the remembered password) plus the
		// "WificheckBox" flag that restores the remember checkbox.
		preferences = getSharedPreferences("account",
				MODE_PRIVATE);
		editor = preferences.edit();
		// 联网时的loading,note_bj界面
		loading = (LinearLayout) findViewById(R.id.loading);
		// The loading animation stays visible until handler case -43, case 2, or case 1 with a
		// non-empty list hides it.
		loading.setVisibility(View.VISIBLE);
		ImageView imageView = (ImageView) findViewById(R.id.img);
		animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
		pass_icon = (ImageView) findViewById(R.id.pass_icon);
		pass_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.hide_password));
		back = (ImageView) findViewById(R.id.back);
		OK = (ImageView) findViewById(R.id.OK);
		rememberLin = (LinearLayout) findViewById(R.id.rememberLin);
		securtyLin = (LinearLayout) findViewById(R.id.securtyLin);
		securitymode = (TextView) findViewById(R.id.securitymode);
		// wifi列表下拉选择框
		wifiSelectSpin = (LinearLayout) findViewById(R.id.wifiSelectSpin);
		wifiPasswordLin = (LinearLayout) findViewById(R.id.wifiPasswordLin);
		showPassword = (LinearLayout) findViewById(R.id.showPassword);
		// 要连接的SSID
		wifiSSID = (EditText) findViewById(R.id.wifiSSID);
		// The SSID field stays hidden until the scan ends. With a null key listener it cannot be
		// typed into, so its text comes from the handler and the drop-down.
		wifiSSID.setVisibility(View.GONE);
		wifiSSID.setKeyListener(null);
		// 要连接的密码
		wifiPassword = (EditText) findViewById(R.id.wifiPassword);
		txtRememberPassword = (TextView) findViewById(R.id.txtRememberPassword);
		rememberPassword = (CheckBox) findViewById(R.id.rememberPassword);
		// The password, remember and security rows stay hidden until the scan reports networks.
		wifiPasswordLin.setVisibility(View.GONE);
		rememberPassword.setVisibility(View.GONE);
		txtRememberPassword.setVisibility(View.GONE);

		securtyLin.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to AddCameraActivity, bringing an existing instance forward, and
				// finishes this screen. The back key does the same.
				Intent intent = new Intent(AddCameraSetWiFiActivity.this,
						AddCameraActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				MyUtils.animationRunOut(AddCameraSetWiFiActivity.this);
			}
		});

		OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String wifi = wifiSSID.getText().toString();
				String pass = wifiPassword.getText().toString().trim();
				// With an empty SSID nothing happens and the screen stays open.
				if (wifi != null && !wifi.equals("")) {
					if (pass == null) {
						pass = "";
					}
					// The code stays -1 when the list exists but has no entry with this SSID. For
					// example, "Home" scanned with "[WPA2-PSK-CCMP][ESS]" gives 3, while a name
					// not in the list gives -1.
					int capabilities = -1;
					if (wifiList != null) {
						for (int i = 0; i < wifiList.size(); i++) {
							if (wifiList.get(i).SSID.equals(wifi)) {
								capabilities = getCapabilities(wifi);
								break;
							}
						}
					} else {
						// Used only when the scan produced no list: the security drop-down text is
						// mapped to a code, so "WEP" at index 1 gives 2.
						String type = securitymode.getText().toString().trim();
						if (type != null) {
							for (int i = 0; i < securityType.length; i++) {
								if (type.equals(securityType[i])) {
									capabilities = i + 1;
									break;
								}
							}
						}
					}

					// The password is saved under the SSID key only when remember is checked;
					// otherwise the saved value is blanked, so choosing that SSID again fills an
					// empty password.
					if (rememberPassword.isChecked()) {
						editor.putString(wifi, pass);
						editor.commit();
					} else {
						editor.putString(wifi, "");
						editor.commit();
					}
					// isShown is false when the password row or any ancestor is hidden, as for
					// open networks. The saved entry is then cleared and an empty password is
					// forwarded.
					if (!wifiPassword.isShown()) {
						editor.putString(wifi, "");
						editor.commit();
						pass = "";
					}
					// These extra keys are the same ones handler case 3 uses when it forwards a
					// connected network.
					Intent intent = new Intent(AddCameraSetWiFiActivity.this,
							ChooseCameraActivity.class);
					intent.putExtra("wifissid", wifi);
					intent.putExtra("wifipass", pass);
					intent.putExtra("capabilities", capabilities);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
					MyUtils.animationRunIn(AddCameraSetWiFiActivity.this);

					Log.i("lee", "wifi:" + wifi + " capabilities:"
							+ capabilities);
				}
			}
		});
		rememberPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// CompoundButton calls this listener only on a real state change, so
						// setting the same value does not recurse. The stored flag is read back in
						// handler case 1.
						rememberPassword.setChecked(isChecked);
						editor.putBoolean("WificheckBox",
								 rememberPassword.isChecked());
						editor.commit();
					}
				});
		// 设置监听事件
		wifiSSID.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (wifiSSID.getText().toString().length() > 0
						&& wifiPassword.getText().toString().length() > 0) {

				}
				// onTextChanged runs before afterTextChanged, so for a scanned SSID this shows the
				// row first and the later matching loop hides it again.
				if (afterChange) {
					securtyLin.setVisibility(View.VISIBLE);
					securitymode.setText(securityType[2]);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("edittext", "afterchange");
				if (wifiSSID.getText().toString().length() == 0
						|| wifiPassword.getText().toString().length() == 0) {
				}
				// Nothing is adjusted until the scan has produced networks.
				if (wifiList == null || wifiList.size() <= 0)
					return;
				// Finds the first scanned entry with this SSID. A capabilities string starting
				// with "[ESS]" has no encryption flags before it, so the password and remember
				// rows are hidden. If no entry matches, the password row is left visible.
				for (int i = 0; i < wifiList.size(); i++) {
					if (wifiSSID.getText().toString()
							.equals(wifiList.get(i).SSID)) {
						securtyLin.setVisibility(View.GONE);
						if ((wifiList.get(i).capabilities != null)
								&& (wifiList.get(i).capabilities
										.startsWith("[ESS]"))) {
							wifiPasswordLin.setVisibility(View.GONE);
							rememberLin.setVisibility(View.GONE);
						} else {
							wifiPasswordLin.setVisibility(View.VISIBLE);
							rememberLin.setVisibility(View.VISIBLE);
						}
						return;
					} else {
						wifiPasswordLin.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		wifiPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (wifiSSID.getText().toString().length() > 0
						&& wifiPassword.getText().toString().length() > 0) {

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (wifiSSID.getText().toString().length() == 0
						|| wifiPassword.getText().toString().length() == 0) {

				}

			}
		});
		showPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// State 0 unmasks the password and shows the open-eye icon; state 1 masks it
				// again.
				if (showPasswordState == 0) {
					pass_icon.setImageDrawable(getResources().getDrawable(
							R.drawable.show_password));
					wifiPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					pass_icon.setImageDrawable(getResources().getDrawable(
							R.drawable.hide_password));
					wifiPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				showPasswordState++;
				if (showPasswordState == 2) {
					showPasswordState = 0;
				}
			}
		});

		// The security menu is built once here, while the SSID menu waits for scan results in
		// initPopMenu.
		initSecurityMode(securityType);
	}

	private void initSecurityMode(String[] temp) {
		context = AddCameraSetWiFiActivity.this;
		popMenu_security = new PopMenu(context, AddCameraSetWiFiActivity.this);
		// Tapping the security row drops the three-entry menu down under that row.
		if ((temp.length != 0) && (temp != null)) {
			popMenu_security.addItems(temp);
			popMenu_security
					.setOnItemClickListener(popmenuItemClickListener2);
			securtyLin.setFocusable(true);
			securtyLin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("app", "wifiSelectSpin");
					popMenu_security.showAsDropDown(v);
				}
			});
		}

	}

	private void initPopMenu(List<ScanResult> list) {
		context = AddCameraSetWiFiActivity.this;
		popMenu = new PopMenu(context, AddCameraSetWiFiActivity.this);
		// Items are added in wifiList order, so a clicked position indexes the same entry in
		// wifiList. Handler case 1 therefore sorts the list before calling this method.
		if ((list.size() != 0) && (list != null)) {// 当WiFi列表里有数据的时候先根据wifi列表加载wifi列表选择下拉框
			String[] items = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				items[i] = list.get(i).SSID;
			}
			popMenu.addItems(items);
			popMenu.setOnItemClickListener(popmenuItemClickListener);
			wifiSelectSpin.setFocusable(true);
			wifiSelectSpin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("app", "wifiSelectSpin");
					popMenu.showAsDropDown(v);
				}
			});

		}

	}

	// 安全模式下拉框监听
	AdapterView.OnItemClickListener popmenuItemClickListener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			popMenu_security.dismiss(); // 关闭窗口
			// Position 0 ("NONE") hides the password row; WEP and WPA/WPA2 show it.
			securitymode.setText(securityType[position] + "");
			if (position == 0) {
				wifiPasswordLin.setVisibility(View.GONE);
			} else {
				wifiPasswordLin.setVisibility(View.VISIBLE);
			}
		}
	};
	// wifi选择下拉框监听
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (wifiList != null) {
				// Fills the SSID and any password remembered under it (empty if none). The same
				// "[ESS]" prefix rule as the text watcher then decides whether the password rows
				// are shown.
				String ssid = wifiList.get(position).SSID; // wifi名
				wifiSSID.setText(ssid + "");
				wifiPassword.setText(preferences.getString(ssid, ""));
				if ((wifiList.get(position).capabilities != null)
						&& (wifiList.get(position).capabilities
								.startsWith("[ESS]"))) {
					wifiPasswordLin.setVisibility(View.GONE);
					rememberLin.setVisibility(View.GONE);
				} else {
					wifiPasswordLin.setVisibility(View.VISIBLE);
					rememberLin.setVisibility(View.VISIBLE);
				}
			}
			popMenu.dismiss(); // 关闭窗口
		}
	};
	// 根据加密方式返回类型：1 无加密，2 WEP，3 WPA
	private int getCapabilities(String wifi) {
		// Takes the capabilities of the first scanned entry with this SSID, or "" when none match.
		// WPA is tested before WEP, so a string with both gives 3, "[WEP][ESS]" gives 2, and "" or
		// "[ESS]" gives 1.
		String capabilities = "";
		if (wifiList != null && wifiList.size() != 0) {
			for (int i = 0; i < wifiList.size(); i++) {
				if (wifiList.get(i).SSID.equals(wifi)) {
					capabilities = wifiList.get(i).capabilities;
					break;
				}
			}
		}
		Log.i("lee", "capabilities:" + capabilities);
		if ((capabilities.contains("WPA") || capabilities.contains("wpa"))) {
			return 3;
		} else if ((capabilities.contains("WEP") || capabilities
				.contains("wep"))) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting isRun false ends each thread's loop and interrupt wakes it from sleep. Clearing
		// the fields lets later handler cases skip them.
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
		if (threadGetWiFiList != null) {
			threadGetWiFiList.isRun = false;
			threadGetWiFiList.interrupt();
			threadGetWiFiList = null;
		}
		MyUtils.stopLoadingDialog();
		if (threadConnectWiFi != null) {
			threadConnectWiFi.isRun = false;
			threadConnectWiFi.isWifiConnect = false;
			threadConnectWiFi.interrupt();
			threadConnectWiFi = null;
		}
	}

	// 初始化handler信息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			switch (msg.what) {
			// Shows the scan-timeout message and reveals the SSID field so the user can still
			// continue.
			case -43:
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.get_wifi_list_timeout),
						Toast.LENGTH_SHORT).show();
				loading.setVisibility(View.GONE);
				if (animationDrawable != null) {
					animationDrawable.stop();
					animationDrawable = null;
				}
				wifiSSID.setVisibility(View.VISIBLE);
				break;
			// Sent once by the scan thread after it finds networks. The thread is stopped here so
			// it cannot replace wifiList while the menu indexes it.
			case 1: // 表示搜索到周围有wifi
				wifiPasswordLin.setVisibility(View.VISIBLE);
				rememberPassword.setVisibility(View.VISIBLE);
				txtRememberPassword.setVisibility(View.VISIBLE);
				// 线程实例不为空
				if (threadGetWiFiList != null) {
					threadGetWiFiList.isRun = false;
					threadGetWiFiList.interrupt();
					threadGetWiFiList = null;
				}
				// 周围搜索到了WiFi在做下一步处理
				if ((wifiList != null) && wifiList.size() != 0) {
					loading.setVisibility(View.GONE);
					if (animationDrawable != null) {
						animationDrawable.stop();
						animationDrawable = null;
					}
					wifiSSID.setVisibility(View.VISIBLE);
					// 获取当前连接的wifi，设置下拉框中第一个wifi为当前连接的wifi名
					mWifiInfo = wifiManager.getConnectionInfo();
					if ((mWifiInfo != null)
							&& (mWifiInfo.getSSID().length() > 0)) {
						String ssid = mWifiInfo.getSSID();
						int position = -1;
						for (int i = 0; i < wifiList.size(); i++) {
							// The length check keeps substring(1, length - 1) valid for very short
							// values.
							if ((ssid.length() > 2)
									&& (ssid.equals(wifiList.get(i).SSID) || ssid
											.substring(1, ssid.length() - 1)
											.equals(wifiList.get(i).SSID))) {
								ssid = wifiList.get(i).SSID;
								position = i;

							}
						}
						wifiSSID.setText(ssid);
						afterChange = true;

						// Restores the remember choice and that SSID's saved password; otherwise
						// the password field is cleared.
						if (preferences.getBoolean("WificheckBox", false)) {
							rememberPassword.setChecked(true);
							String SSID = wifiSSID.getText().toString();
							wifiPassword.setText(preferences.getString(ssid, ""));
						} else {
							rememberPassword.setChecked(false);
							wifiPassword.setText("");
						}
						// When the current network is not in the scan list, position is -1 and the
						// password rows stay visible.
						if ((position != -1)
								&& (wifiList.get(position).capabilities != null)
								&& (wifiList.get(position).capabilities
										.startsWith("[ESS]"))) {
							wifiPasswordLin.setVisibility(View.GONE);
							rememberLin.setVisibility(View.GONE);
						} else {
							wifiPasswordLin.setVisibility(View.VISIBLE);
							rememberLin.setVisibility(View.VISIBLE);
						}

					} else {
						// Without connection info the list is sorted strongest first, and that
						// first entry is preselected before the menu is built from the same order.
						Collections.sort(wifiList, comparator);
						wifiSSID.setText(wifiList.get(0).SSID);
					}
					initPopMenu(wifiList);
				}
				break;
			// Sent by the scan thread after 10 seconds without results; the user can still type a
			// network.
			case 2: // 表示搜索不到当前wifi列表
				// 线程实例不为空
				if (threadGetWiFiList != null) {
					threadGetWiFiList.isRun = false;
					threadGetWiFiList.interrupt();
					threadGetWiFiList = null;

				}
				// 提示搜索不到周围的wifi
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.txtNoWiFiListFound),
						Toast.LENGTH_SHORT).show();
				loading.setVisibility(View.GONE);
				if (animationDrawable != null) {
					animationDrawable.stop();
					animationDrawable = null;
				}
				wifiSSID.setVisibility(View.VISIBLE);
				break;
			// Sent by the connect thread once the phone is on the target SSID. The bundle carries
			// the SSID, password and code, which are forwarded like the OK button does.
			case 3: // 表示配置wifi成功
				MyUtils.stopLoadingDialog();
				// 线程实例不为空
				if (threadConnectWiFi != null) {
					threadConnectWiFi.isRun = false;
					threadConnectWiFi.interrupt();
					threadConnectWiFi = null;
				}
				Intent intent = new Intent(AddCameraSetWiFiActivity.this,
						ChooseCameraActivity.class);
				intent.putExtra("wifissid", data.getString("ssid"));
				intent.putExtra("wifipass", data.getString("pass"));
				intent.putExtra("capabilities", data.getInt("capabilities"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				MyUtils.animationRunIn(AddCameraSetWiFiActivity.this);
				break;
			// Sent by the connect thread after 30 seconds without reaching the target network.
			case 4: // 表示配置wifi超时
				MyUtils.stopLoadingDialog();
				// 线程实例不为空
				if (threadConnectWiFi != null) {
					threadConnectWiFi.isRun = false;
					threadConnectWiFi.interrupt();
					threadConnectWiFi = null;
				}
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.txtconnectWiFitimeout),
						Toast.LENGTH_SHORT).show();
				break;
			// Posted by the receiver when the supplicant broadcast carries error value 1; it stops
			// the connect thread and shows the wrong-password message.
			case 5:
				MyUtils.stopLoadingDialog();
				// 线程实例不为空
				if (threadConnectWiFi != null) {
					threadConnectWiFi.isRun = false;
					threadConnectWiFi.interrupt();
					threadConnectWiFi = null;
				}
				Toast.makeText(
						AddCameraSetWiFiActivity.this,
						getResources().getString(
								R.string.ERROR_SET_WIFI_PASSWD_NOT_RIGHT),
						Toast.LENGTH_SHORT).show();
				break;
			// Only flips the flag; the connect thread then compares the connected SSID with its
			// target itself.
			case 6: // 表示连接到了一个wifi中
				if (threadConnectWiFi != null) {
					threadConnectWiFi.isWifiConnect = true;
				}
				break;
			default:
				break;
			}
		}
	};
	// 比较wifi强度
	Comparator<ScanResult> comparator = new Comparator<ScanResult>() {

		@Override
		public int compare(ScanResult object1, ScanResult object2) {
			// Sorts by descending signal level. Levels are negative dBm values, so -40 sorts
			// before -70 and compare(-40, -70) returns -1.
			return object1.level > object2.level ? -1
					: object1.level < object2.level ? 1 : 0;
		}
	};

	// wifi状态监听
	class NetworkConnectChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("android.net.wifi.supplicant.STATE_CHANGE".equals(intent
					.getAction())) {
				// The default 0 covers broadcasts without an error extra, which are ignored.
				int result = intent.getIntExtra("supplicantError", 0);
				switch (result) {
				case 1:
					Message message = handler.obtainMessage();
					message.what = 5;
					handler.sendMessage(message);
					break;
				default:

					break;
				}
			}
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInfo.getState().equals(
						android.net.NetworkInfo.State.DISCONNECTED)) {
					// A disconnect only prints a message and sends nothing to the handler.
					System.out.println("wifi\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f6\u03ff\ufffd");
				} else if (networkInfo.getState().equals(
						android.net.NetworkInfo.State.CONNECTED)) {
					// Any connection, not just the target, posts code 6; the SSID check happens in
					// the connect thread.
					Message msg = handler.obtainMessage();
					msg.what = 6;
					handler.sendMessage(msg);
				}
			}
		}
	}

	// 搜索wifi列表
	private class ThreadGetWiFiList extends Thread {
		public boolean isRun = false;
		private long startTime = 0;

		/**
		 * Runs on the UI thread before start(). It clears afterChange so handler-driven SSID
		 * changes during the scan do not force WPA, and it records the start time for the
		 * 10-second limit.
		 */
		public ThreadGetWiFiList() {
			afterChange = false;
			isRun = true;
			startTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			super.run();
			// Repeats until a scan returns networks or the limit passes. Each pass replaces
			// wifiList with the scanner's latest list.
			while (isRun) {
				// 10秒内扫描不到wifi则停止并给出提示
				if (System.currentTimeMillis() - startTime > 10 * 1000) {
					isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}

				if (wifiList == null) {
					wifiList = new ArrayList<ScanResult>();
				}
				wifiList = wifiAdmin.getWifiList();
				// On results it waits 1.5 seconds, then stops and posts code 1 for the handler to
				// build the views.
				if ((wifiList != null) && wifiList.size() > 0) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}
	}

	// 连接wifi线程
	private class ThreadConnectWiFi extends Thread {
		public boolean isRun = false;
		public boolean isWifiConnect = false;
		private long startTime = 0;
		private String ssid = "";
		private String passwd = "";
		private int capabilities = 1;

		/**
		 * Holds the target network and its capability code (1 to 3) for building the
		 * configuration, and starts its 30-second clock.
		 */
		public ThreadConnectWiFi(String ssid, String passwd, int capabilities) {
			isRun = true;
			startTime = System.currentTimeMillis();
			this.ssid = ssid;
			this.passwd = passwd;
			this.capabilities = capabilities;
		}

		@Override
		public void run() {
			super.run();
			// 开始连接wifi
			WifiConfiguration wp = wifiAdmin.CreateWifiInfo(ssid, passwd,
					capabilities);
			wifiAdmin.addNetWork(wp);
			while (isRun) {
				if ((System.currentTimeMillis() - startTime) > 30 * 1000) {
					isRun = false;
					Log.i("wifi", "\ufffd\ufffd\u02b1");
					Message msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);
					return;
				}

				Log.i("wifi", "isWifiConnect:" + isWifiConnect);
				// Until handler case 6 reports a connection, the thread sleeps in 2-second steps,
				// so the timeout is checked at least that often.
				if (!isWifiConnect) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				WifiInfo newWifi = wifiManager.getConnectionInfo();
				if ((mWifiInfo == null) || (mWifiInfo.getSSID() == null)) {
					continue;
				}
				String connSSID = newWifi.getSSID();
				Log.i("wifi", "connSSID\ufffd\ufffd" + connSSID + "ssid\ufffd\ufffd" + ssid);
				// Accepts the connected SSID in raw or quoted form, as in handler case 1; for
				// example connSSID "\"Home\"" matches target Home.
				if (!ssid.equals(connSSID)
						&& !ssid.equals(connSSID.substring(1,
								connSSID.length() - 1))) {
					continue;
				}
				Log.i("wifi", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				// Success stops the loop and posts code 3 with the SSID, password and code in a
				// bundle.
				isRun = false;
				Bundle data = new Bundle();
				data.putString("ssid", ssid);
				data.putString("pass", passwd);
				data.putInt("capabilities", capabilities);
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.setData(data);
				handler.sendMessage(msg);
				return;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware back key returns to AddCameraActivity just like the on-screen back image.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(AddCameraSetWiFiActivity.this,
					AddCameraActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			MyUtils.animationRunOut(AddCameraSetWiFiActivity.this);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
