/*
 * Lets the user move a camera onto a different Wi-Fi network. On start it finds the camera and
 * device record that match the UID and UUID saved in preferences. It then asks the camera for its
 * access-point list on a background thread and shows the parsed entries in a pull-to-refresh list.
 * Picking a row or typing a network sends a set-Wi-Fi request, and replies from the camera's IOTC
 * listener are re-posted to one main-thread Handler, which drives every later step by message
 * code. A 45-second timeout Runnable and the reconnect-watch threads share that Handler, and each
 * new worker thread stops and replaces the previous one of its kind.
 */
package com.jh08.oem_11.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh08.Application.MyApplication;
import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.JH08Camera;
import com.jh08.bean.MyCamera;
import com.jh08.menu.PopMenu;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.MyUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the camera's IOTC listener so IO-control replies reach receiveIOCtrlData; of
 * the listener callbacks, only that one does any work here.
 */
public class AdvancedSettingSetWiFiActivity extends Activity implements IRegisterIOTCListener {

	private ImageView goBack,OK;
	private TextView txtOK;
	private LinearLayout listViewLin,wifiPasswordLin,selectWifiModeLin,selectWifiMode,showPassword;
	private PullToRefreshListView listView;
	private EditText SSID;
	private Spinner spinWiFiSSID;
	/**
	 * Rows shown in the list view, one per parsed access point whose status is not 1; MyAdapter2
	 * reads it, and row clicks index into it by adapter item id.
	 */
	private ArrayList<JH08Camera> list = new ArrayList<JH08Camera>();

	private NetworkConnectChangedReceiver receiver;
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	private String mUid,mUUid;
	private String pwd;

	private MyAdapter2 adapter2;
	private Context context;
	private TextView message; // 显示信息的文本
	private PopMenu popMenu;
	private TextView txtWifiMode; // WiFi模式
	private ImageView pass_icon;
	/**
	 * 0 while the password is masked, 1 while it is shown; the toggle click flips it.
	 */
	private int showPasswordState=0;
	private String ssid;
	/**
	 * Encryption code sent in the manual path: the spinner position plus one.
	 */
	private byte wifitype;
	/**
	 * Every access point parsed from the latest list reply, including status-1 entries that the
	 * row list leaves out; used to map a clicked SSID back to its mode and enctype.
	 */
	private ArrayList<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
	/**
	 * Access point chosen by the last row click; its raw ssid bytes, mode and enctype are sent
	 * unchanged in the request.
	 */
	private AVIOCTRLDEFs.SWifiAp wifi;
	private boolean isManual = false;// 判断是否是手动输入还是从列表中选择的
	private boolean isEnctype = true;
	/**
	 * When true, the next list reply is treated as a check after reconnect: its status-1 SSID is
	 * compared with selectSSID instead of refreshing the rows.
	 */
	private boolean isReConnectDevice = false;
	
	private ReConnectDeviceThread reConnectDeviceThread;
	private ReConnectDeviceThread_CID reConnectDeviceThread_cid;
	
	/**
	 * Encryption names in spinner and pop-menu order. In the manual path the position plus one is
	 * sent, so NONE at position 0 sends 1, the same enctype value the list branch treats as
	 * needing no password.
	 */
	private String[] wifiSecury={"NONE","WEP","WPA_TKIP","WPA_AES","WPA2_TKIP","WPA2_AES","WPA_PSK_TKIP","WPA_PSK_AES","WPA2_PSK_TKIP","WPA2_PSK_AES"};
	private List<ScanResult> wifiList = new ArrayList<ScanResult>();
	/**
	 * True while the password panel replaces the list; a back press then returns to the list
	 * instead of finishing.
	 */
	private boolean isSelected = false;
	/**
	 * SSID the user asked for, compared with the camera's status-1 entry when isReConnectDevice is
	 * set.
	 */
	private String selectSSID;
	/**
	 * Private message codes, posted only by ReConnectDeviceThread_CID.
	 */
	private final int SET_WIFI_SUCCESS=4096;
	private final int SET_WIFI_FAIL=4097;
	
	private ThreadGetCameraWifi threadGetCameraWifi;

    
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_set_wifi_activity);
		MyApplication.getInstance().addActivity(this);
		// The preferences file is named by CameraMainSettingsActivity.devUID; missing keys fall
		// back to empty strings.
		SharedPreferences settings = getSharedPreferences(CameraMainSettingsActivity.devUID, 0);
		receiver=new NetworkConnectChangedReceiver();
		mUid=settings.getString("dev_uid", "");
		mUUid=settings.getString("dev_uuid", "");

		// Both UID and UUID must match, ignoring case, and the first match gets this activity as
		// its listener. If nothing matches, mCamera stays null and the null-guarded sends are
		// skipped.
		if (FragmentMainActivity.CameraList != null) {
			for (MyCamera camera : FragmentMainActivity.CameraList) {
				if (mUUid.equalsIgnoreCase(camera.getUUID())
						&& mUid.equalsIgnoreCase(camera.getUID())) {
					mCamera = camera;
					mCamera.registerIOTCListener(this);
					break;
				}
			}
		}

		if (FragmentMainActivity.DeviceList != null) {
			for (DeviceInfo dev : FragmentMainActivity.DeviceList) {
				if (mUUid.equalsIgnoreCase(dev.UUID)
						&& mUid.equalsIgnoreCase(dev.UID)) {
					mDevice = dev;
					break;
				}
			}
		}
		
		// Runs after the lookups because initView starts ThreadGetCameraWifi, which reads mCamera
		// to send the list request.
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		// The loading dialog stays up until a list reply, a timeout or a set-Wi-Fi result stops
		// it.
		MyUtils.creatLoadingDialog(this);
		
		// Stops any earlier list thread before starting a fresh one, so only one 30-second timer
		// can post -27.
		if (threadGetCameraWifi != null) {
			threadGetCameraWifi.isRun = false;
			threadGetCameraWifi.interrupt();
			threadGetCameraWifi = null;
		}
		threadGetCameraWifi = new ThreadGetCameraWifi(mUid);
		threadGetCameraWifi.start();
		
		listViewLin = (LinearLayout) findViewById(R.id.listViewLin);
		OK = (ImageView) findViewById(R.id.OK);
		txtOK = (TextView) findViewById(R.id.txtOK);
		OK.setVisibility(View.GONE);
		txtOK.setVisibility(View.GONE);
		goBack = (ImageView) findViewById(R.id.goBack);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		inputPwd = (EditText) findViewById(R.id.inputPwd);
		wifiPasswordLin=(LinearLayout)findViewById(R.id.wifiPasswordLin);
		selectWifiModeLin = (LinearLayout) findViewById(R.id.selectWifiModeLin);
		selectWifiMode = (LinearLayout) findViewById(R.id.selectWifiMode);
		txtWifiMode = (TextView) findViewById(R.id.txtWifiMode);
		pass_icon = (ImageView) findViewById(R.id.pass_icon);
		// Starts in the masked state, to match showPasswordState 0.
		pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));
		showPassword=(LinearLayout)findViewById(R.id.showPassword);
		showPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(showPasswordState==0){//0为隐藏密码
					pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.show_password));
					inputPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());   //把输入框中的密码显示出来
				}else{
					pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));
					inputPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());   //把输入框中的密码隐藏起来
				}
				// The state goes 0→1 or 1→2, and 2 folds back to 0, so successive clicks alternate
				// between showing and hiding.
				showPasswordState++;
				if(showPasswordState==2){//变为0
					showPasswordState=0;
				}
			}
		});
		
		SSID = (EditText) findViewById(R.id.SSID);	
		spinWiFiSSID = (Spinner) findViewById(R.id.spinWiFiSSID);
		ArrayAdapter<String> adapter_security=new ArrayAdapter<String>(this,R.layout.textview,wifiSecury);//系统选项样式
		adapter_security.setDropDownViewResource(R.layout.textview);
		spinWiFiSSID.setAdapter(adapter_security);
		// Position 5 is WPA2_AES, so the manual path sends enctype 6 unless the user changes the
		// choice.
		spinWiFiSSID.setSelection(5);
		initPopMenu(wifiSecury);
		spinWiFiSSID.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// NONE disables the field and fills it with placeholder text shown in clear; any
				// other choice enables, clears and re-masks it.
				if(position==0){//NONE 
					inputPwd.setEnabled(false);
					inputPwd.setText(getResources().getString(R.string.txtEdit));
					inputPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
				}else{ 
					inputPwd.setEnabled(true);
					inputPwd.setText("");
					inputPwd.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
					
				}
			}
				
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
		
		
		message = (TextView) findViewById(R.id.message);

		adapter2 = new MyAdapter2();
		listView.setAdapter(adapter2);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Item id equals position in MyAdapter2, so it indexes list directly; clicks
				// outside list's range are ignored.
				if (list == null
						|| (int) ((Adapter) arg0.getAdapter())
								.getItemId(arg2) >= list.size()) {
					return;
				}					
				// Maps the clicked row back to its SWifiAp by comparing the row's SSID with each
				// decoded ssid; the first match wins.
				for (int i = 0; i < m_wifiList.size(); i++) {
					if (list.get((int) ((Adapter) arg0.getAdapter()).getItemId(arg2)).getSSID().equals(getString(m_wifiList.get(i).ssid))) {
						wifi = m_wifiList.get(i); 
						break;
					}
				}
				isManual = false;
				// A no-password network is sent at once with a one-byte zero password; any other
				// network opens the password panel and waits for OK.
				if (wifi.enctype == (byte) 1) {// 1代表“NONE”不需要设置密码
					isEnctype = false;	
					OK.setVisibility(View.GONE);
					txtOK.setVisibility(View.GONE);
					if (wifi == null || mCamera == null) {
						return;
					}
					// With channel 0 and the session both up and the device online, the request
					// goes straight out; otherwise the camera is reconnected and channel 0 is
					// started with the configured user name before sending.
					if ((mCamera.isChannelConnected(0) && mCamera.isSessionConnected()) && mDevice.Online) {// 测试是否连接
						MyUtils.creatLoadingDialog(AdvancedSettingSetWiFiActivity.this);
						
						mCamera.sendIOCtrl(
								0,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
										.parseContent(wifi.ssid, new byte[1],
												wifi.mode, wifi.enctype));
					} else {					
					    MyUtils.creatLoadingDialog(AdvancedSettingSetWiFiActivity.this);
						
						mCamera.connect(mCamera.getUID());
						mCamera.start(0, Config.CAMERA_USERNAME,
								mCamera.getPassword());

						mCamera.sendIOCtrl(
								0,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
										.parseContent(wifi.ssid, new byte[1],
												wifi.mode, wifi.enctype));
					}
					// Unless something cancels it, runnable posts -45 after 45 seconds, which
					// closes the dialog, stops the worker threads and shows a timeout toast.
					handler.postDelayed(runnable, 45 * 1000);
				} else {			
					isSelected = true;
					isEnctype=true;
					OK.setVisibility(View.VISIBLE);
					txtOK.setVisibility(View.VISIBLE);
					listViewLin.setVisibility(View.GONE);
					inputPwd.setVisibility(View.VISIBLE);
					wifiPasswordLin.setVisibility(View.VISIBLE);
					message.setText(getResources().getString(R.string.txtInputWifiPwd));

					// Focuses the password field and raises the soft keyboard so the user can type
					// right away.
					inputPwd.setFocusableInTouchMode(true);
					inputPwd.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) inputPwd
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(inputPwd, 0);
				}
			}
		});
		
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setLoadingDrawable(getResources().getDrawable(R.drawable.pull_flip_icon));
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sleeps one second off the main thread, then replaces the list thread. The new
                // thread's reply or its 30-second timeout ends the refresh through
                // onRefreshComplete in the handler.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                    	try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
                    	
                    	if (threadGetCameraWifi != null) {
        					threadGetCameraWifi.isRun = false;
        					threadGetCameraWifi.interrupt();
        					threadGetCameraWifi = null;
        				}
        				threadGetCameraWifi = new ThreadGetCameraWifi(mUid);
        				threadGetCameraWifi.start();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                    	
                    }
                }.execute();
            }
        });
        
		goBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 
				if(getCurrentFocus() != null){   //收起软键盘
					((InputMethodManager) AdvancedSettingSetWiFiActivity.this.getSystemService(
								Context.INPUT_METHOD_SERVICE)).
								hideSoftInputFromWindow(AdvancedSettingSetWiFiActivity.this.getCurrentFocus().
								getWindowToken(),
						            InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				// A back press from the password panel restores the list; from the list it sets
				// RESULT_OK and finishes.
				if(isSelected){
					OK.setVisibility(View.VISIBLE);
					txtOK.setVisibility(View.VISIBLE);
					listViewLin.setVisibility(View.VISIBLE);
					inputPwd.setVisibility(View.GONE);
					wifiPasswordLin.setVisibility(View.GONE);
					isSelected=false;
				}else{
					setResult(Activity.RESULT_OK);
					finish();
					MyUtils.animationRunOut(AdvancedSettingSetWiFiActivity.this);
				}		
			}
		});
		
		OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Manual path: the SSID comes from the text field, the encryption from the
				// spinner, and the mode is fixed at 1.
				if(isManual){
					ssid = SSID.getText().toString();
					selectSSID=ssid;
				    pwd = inputPwd.getText().toString().trim();
				    wifitype=(byte) (spinWiFiSSID.getSelectedItemPosition()+1);//加密方式编号为下拉位置加1
				    byte wifimode=1;
					if (!ssid.equals("")) {
						if(spinWiFiSSID.getSelectedItemPosition()!=0){//当加密方式为NONE时不用判断密码是否为空
							if(pwd.equals("")){
								Message message = handler.obtainMessage();
								message.what = 0x86;
								handler.sendMessage(message);
								return;
							}
							
							// Passwords under 8 characters are refused before sending; for example
							// "abc123" (6 characters) posts -23, which shows the length toast.
							if(pwd.length()<8){
								Message msg = handler.obtainMessage();
								msg.what = -23;
								handler.sendMessage(msg);
								return;
							}
						}	
						// If the typed SSID matches an entry with status 1, no request is sent.
						// -25 goes straight to re-reading the list, and success is reported if the
						// camera still shows that SSID as status 1.
						int ssid_state = 0;
						for(int i = 0; i < m_wifiList.size(); i++){
							if(ssid.equals(getString(m_wifiList.get(i).ssid))){
								ssid_state = m_wifiList.get(i).status;
								break;
							}
						}
						if(ssid_state == 1){
							Message msg = handler.obtainMessage();
							msg.what = -25;
							handler.sendMessage(msg);
							return;
						}
						if (mCamera == null) {
							return;
						}
						if ((mCamera.isChannelConnected(0) && mCamera.isSessionConnected()) && mDevice.Online) {
							MyUtils.creatLoadingDialog(AdvancedSettingSetWiFiActivity.this);
							
							mCamera.sendIOCtrl(
								0,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
										.parseContent(ssid.getBytes(), pwd.getBytes(),
												wifimode, wifitype));
						} 
						else {
							MyUtils.creatLoadingDialog(AdvancedSettingSetWiFiActivity.this);
							
							mCamera.connect(mCamera.getUID());
							mCamera.start(0, Config.CAMERA_USERNAME,
									mCamera.getPassword());
							
							mCamera.sendIOCtrl(
								0,// channel id
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
										.parseContent(ssid.getBytes(), pwd.getBytes(),
												wifimode, wifitype));
							
						}
						// Timeout for the manual request; a 0 result cancels it through
						// checkCameraWiFi.
						handler.postDelayed(runnable, 45 * 1000);
					} else {						
						Message message = handler.obtainMessage();
						message.what = 0x85;
						handler.sendMessage(message);
					}
				}else{
					// List path: a password is required only while the field is visible; if the
					// field is hidden, -44 asks the user to select a network.
					pwd = inputPwd.getText().toString().trim();
					selectSSID=getString(wifi.ssid);
					if(inputPwd.isShown()){
						if (pwd == null || pwd.equals("")) {
							Message msg = handler.obtainMessage();
							msg.what = -22;
							handler.sendMessage(msg);
							return;
						}

						// Same 8-character minimum as the manual path.
						if (pwd.length() < 8) {
							Message msg = handler.obtainMessage();
							msg.what = -23;
							handler.sendMessage(msg);
							return;
						}
					}else{
						Message msg = handler.obtainMessage();
						msg.what = -44;
						handler.sendMessage(msg);
						return;
					}
					if (wifi == null || pwd==null || mCamera == null) {
						return;
					}
					
					// When connected, sends the chosen AP's raw ssid, mode and enctype, then
					// starts the reconnect watch at once.
					if ((mCamera.isChannelConnected(0) && mCamera.isSessionConnected()) && mDevice.Online) {// 测试是否连接
						MyUtils.creatLoadingDialog(AdvancedSettingSetWiFiActivity.this);
						
						mCamera.sendIOCtrl(
							0,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
								.parseContent(wifi.ssid,
									pwd.getBytes(),
									wifi.mode, wifi.enctype));
						
						// checkCameraWiFi cancels pending timeouts, but the postDelayed below arms
						// a new 45-second one.
						checkCameraWiFi();
					} else {
						// When not connected, nothing is sent: -45 fires after 10 seconds, and any
						// pending timeout is removed before a new 45-second one is posted below.
						MyUtils.creatLoadingDialog(AdvancedSettingSetWiFiActivity.this);
						
						handler.sendMessageDelayed(handler.obtainMessage(-45), 10*1000);
						if (runnable != null) {
							handler.removeCallbacks(runnable);
						}
					}
					
					handler.postDelayed(runnable, 45 * 1000);
				}			
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void initPopMenu(String[] list){
		// PopMenu offers the same names as the spinner; selectWifiMode opens it as a drop-down.
		context=AdvancedSettingSetWiFiActivity.this;
		popMenu = new PopMenu(context,AdvancedSettingSetWiFiActivity.this);
		if(list.length==0||list==null){
			return;
		}
		popMenu.addItems(list);
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		/**按钮监听事件*/
		selectWifiMode.setFocusable(true);
		selectWifiMode.setOnClickListener(new OnClickListener() {
	        @Override
            public void onClick(View v) {
	            popMenu.showAsDropDown(v);
	        }
	    });
	}
	
	/**
	 * Position 0 (NONE) disables and prefills the password field; other positions enable, clear
	 * and mask it. Only txtWifiMode and the field change here, not the spinner.
	 */
	OnItemClickListener popmenuItemClickListener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			popMenu.dismiss();
			txtWifiMode.setText(wifiSecury[position]+ "");
			if(position==0){//NONE 
				inputPwd.setEnabled(false);
				inputPwd.setText(getResources().getString(R.string.txtEdit));
				inputPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
			}else{
				inputPwd.setEnabled(true);
				inputPwd.setText("");
				inputPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
	};
	/**
	 * Listens for supplicant state changes so that NetworkConnectChangedReceiver can turn an
	 * authentication error into message 0x90. A null argument gets a new receiver that lives only
	 * within this call.
	 */
	private void registWifiStateListener(NetworkConnectChangedReceiver receiver) {
		if (receiver == null) {
			receiver = new NetworkConnectChangedReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(receiver, filter);

	}

	/**
	 * Unregisters only a non-null receiver.
	 */
	private void unRegistWifiStateListener(NetworkConnectChangedReceiver receiver) {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Detaches from the camera first so no further replies are posted to handler, then cancels the
	 * timeout, closes the dialog, and stops the reconnect and list threads.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		isReConnectDevice = false;
		
		if(handler != null && runnable != null)
			handler.removeCallbacks(runnable);
		
		MyUtils.stopLoadingDialog();
		
		if (reConnectDeviceThread != null) {
			reConnectDeviceThread.isRun = false;
			reConnectDeviceThread.interrupt();
			reConnectDeviceThread = null;
		}
		
		if (threadGetCameraWifi != null) {
			threadGetCameraWifi.isRun = false;
			threadGetCameraWifi.interrupt();
			threadGetCameraWifi = null;
		}
	}
	/**
	 * Password field; the OK handler reads its visibility to tell whether a row was chosen.
	 */
	private EditText inputPwd;

	/**
	 * The back key hides the keyboard, then either returns from the password panel to the list and
	 * consumes the key, or finishes with RESULT_OK.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(getCurrentFocus() != null){   //收起软键盘
				((InputMethodManager) this.getSystemService(
							Context.INPUT_METHOD_SERVICE)).
							hideSoftInputFromWindow(this.getCurrentFocus().
							getWindowToken(),
					            InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			if(isSelected){
				OK.setVisibility(View.VISIBLE);
				txtOK.setVisibility(View.VISIBLE);
				listViewLin.setVisibility(View.VISIBLE);
				inputPwd.setVisibility(View.GONE);
				wifiPasswordLin.setVisibility(View.VISIBLE);
				isSelected=false;
				ret = true;
			}else{
				setResult(Activity.RESULT_OK);
				finish();
				MyUtils.animationRunOut(this);
				ret = super.onKeyDown(keyCode, event);
			}

			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;

		}

		return ret;
	}

	/**
	 * Starts the post-change watch: cancels the 45-second timeout, then restarts either the CID
	 * watcher or the regular reconnect thread, chosen by CustomAppUtils.isJHTCamera_CID.
	 */
	private void checkCameraWiFi() {
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		if (CustomAppUtils.isJHTCamera_CID(this)) {
			if (reConnectDeviceThread_cid != null) {
				reConnectDeviceThread_cid.isRun = false;
				reConnectDeviceThread_cid.interrupt();
				reConnectDeviceThread_cid = null;
			}
			reConnectDeviceThread_cid = new ReConnectDeviceThread_CID();
			reConnectDeviceThread_cid.start();
		} else {
			if (reConnectDeviceThread != null) {
				reConnectDeviceThread.isRun = false;
				reConnectDeviceThread.interrupt();
				reConnectDeviceThread = null;
			}
			reConnectDeviceThread = new ReConnectDeviceThread();
			reConnectDeviceThread.start();
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int infoNumber) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	/**
	 * Called by the camera library. Re-posts the reply as a Message whose what is the IO-control
	 * type, with the payload under "data" and the channel under "sessionChannel", so handler
	 * processes it on the main thread where it was created.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int thechannel, int avIOCtrlMsgType, byte[] bMsgData) {

		Bundle bd = new Bundle();
		bd.putInt("sessionChannel", thechannel);
		bd.putByteArray("data", bMsgData);
		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.setData(bd);

		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			byte[] data = bd.getByteArray("data");

			switch (msg.what) {
			// A list reply ends the refresh: it cancels the timeout, stops the list and reconnect
			// threads, and closes the dialog.
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP: {
				handler.removeCallbacks(runnable);
				if (threadGetCameraWifi != null) {
					threadGetCameraWifi.isRun = false;
					threadGetCameraWifi.interrupt();
					threadGetCameraWifi = null;
				}
				
				if (reConnectDeviceThread != null) {
					reConnectDeviceThread.isRun = false;
					reConnectDeviceThread.interrupt();
					reConnectDeviceThread = null;
				}
				
				MyUtils.stopLoadingDialog();
				listView.onRefreshComplete();
				
				m_wifiList.clear();
				// Payload layout: a 4-byte count read by Packet.byteArrayToInt_Little, then
				// records of getTotalSize() bytes from offset 4, each holding 32 ssid bytes
				// followed by mode, enctype, signal and status at offsets 32 to 35. At least 40
				// bytes means one whole 36-byte record fits after the count.
				int cnt = Packet.byteArrayToInt_Little(data, 0);
				int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
				if (cnt > 0 && data.length >= 40) {
					int pos = 4;
					byte ssid[];
					byte mode;
					byte enctype;
					byte signal;
					byte status;
					// Stops at cnt or at the first record whose 36 bytes would run past the data.
					// For example, with cnt 3 and a 40-byte payload only record 0 is read, because
					// record 1 would end at 4 + size + 36, beyond 40 for any positive size.
					for (int j = 0; j < cnt && j * size + pos + 36 <= data.length; j++) {
						ssid = new byte[32];
						System.arraycopy(data, j * size + pos, ssid, 0, 32);// 需要取32长度byte数
						mode = data[j * size + pos + 32];
						enctype = data[j * size + pos + 33];
						signal = data[j * size + pos + 34];
						status = data[j * size + pos + 35];
						m_wifiList.add(new AVIOCTRLDEFs.SWifiAp(ssid, mode,
								enctype, signal, status));
					}
					
					// Check after reconnect: takes the first status-1 entry as the camera's
					// current SSID. A match with a non-empty selectSSID reports success and
					// finishes; otherwise a failure toast appears and the rows are left as they
					// were.
					if (isReConnectDevice) {
						isReConnectDevice = false;
						String curSSID = "";
						for(int j = 0; j < m_wifiList.size(); j++) {
							if(m_wifiList.get(j).status == 1) {
								curSSID = getString(m_wifiList.get(j).ssid);
								break;
							}
						}
						Log.i("TAG", "curSSID:" + curSSID);
						Log.i("TAG", "selectSSID:" + selectSSID);
						if (!selectSSID.equals("") && curSSID.equals(selectSSID)) {
							Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.set_wifi_success), Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_OK);
							finish();
							MyUtils.animationRunOut(AdvancedSettingSetWiFiActivity.this);
						} else {
							Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.set_wifi_Failed), Toast.LENGTH_SHORT).show();
						}
						return;
					}
					
					// Refresh: rebuilds the rows from entries whose status is not 1, with lock and
					// signal icons picked from enctype and signal.
					list.clear();
					
					if (m_wifiList != null && m_wifiList.size() > 0) {
						for(int j = 0; j < m_wifiList.size(); j++) {
							if(m_wifiList.get(j).status != 1) {
								JH08Camera camera = new JH08Camera();
								camera.setSSID(getString(m_wifiList.get(j).ssid));
								camera.setLock(localImgSelect(m_wifiList.get(j).enctype));
								camera.setSignal(signalImgSelect(m_wifiList.get(j).signal));
								list.add(camera);
							}
						}
						
						// Re-attaching the adapter and notifying it redraws the rows from the
						// rebuilt list.
						listView.setAdapter(adapter2);
						adapter2.notifyDataSetChanged();
						listView.setEnabled(true);
					}
				}

				break;
			}

			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP: {
				// The result is a 4-byte int. 0 starts the reconnect watch and keeps the dialog
				// up, each of -1 to -5 has its own toast, and any other value shows the
				// unknown-error toast.
				int result = Packet.byteArrayToInt_Little(data);
				switch (result) {
				case -5: {
					MyUtils.stopLoadingDialog();
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.AVIOTC_WIFI_SSID_NOT_EXIST),
							Toast.LENGTH_SHORT).show();
					
					break;
				}

				case -4: {
					MyUtils.stopLoadingDialog();
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.AVIOTC_WIFI_PASSWD_WRONG_FORMAT),
							Toast.LENGTH_SHORT).show();
					
					break;
				}

				case -1: {
					MyUtils.stopLoadingDialog();
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.AVIOTC_WIFI_UNKNOWN_ERROR),
							Toast.LENGTH_SHORT)
							.show();
					
					break;
				}

				case -2: {
					MyUtils.stopLoadingDialog();
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.AVIOTC_WIFI_SSID_IS_NULL),
							Toast.LENGTH_SHORT)
							.show();
					
					break;
				}

				case -3: {
					MyUtils.stopLoadingDialog();
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.ERROR_SET_WIFI_PASSWD_LENGTH_NOT_RIGHT),
							Toast.LENGTH_SHORT)
							.show();
					
					break;
				}

				case 0: {
					
					checkCameraWiFi();// 等待摄像机重新上线
					break;
				}

				default: {
					MyUtils.stopLoadingDialog();
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.AVIOTC_WIFI_UNKNOWN_ERROR),
							Toast.LENGTH_SHORT)
							.show();
					break;
				}

				}
				break;
			}
			
			// Posted by NetworkConnectChangedReceiver on an authentication error: shows the
			// wrong-password toast and stops the reconnect thread.
			case 0x90: {
				MyUtils.stopLoadingDialog();
				Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.ERROR_SET_WIFI_PASSWD_NOT_RIGHT), Toast.LENGTH_SHORT).show();
				
				if (reConnectDeviceThread != null) {
					reConnectDeviceThread.isRun = false;
					reConnectDeviceThread.interrupt();
					reConnectDeviceThread = null;
				}
				break;
			}
			
			case -23: {
				Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.ERROR_SET_WIFI_PASSWD_LENGTH_NOT_RIGHT), Toast.LENGTH_LONG).show();
				break;
			}
			
			// Comes from runnable or the 10-second path: closes the dialog and stops the reconnect
			// and list threads; the CID watcher keeps its own 45-second limit.
			case -45: { // 超时
				MyUtils.stopLoadingDialog();
				
				if (reConnectDeviceThread != null) {
					reConnectDeviceThread.isRun = false;
					reConnectDeviceThread.interrupt();
					reConnectDeviceThread = null;
				}
				
				if (threadGetCameraWifi != null) {
					threadGetCameraWifi.isRun = false;
					threadGetCameraWifi.interrupt();
					threadGetCameraWifi = null;
				}
				
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
				break;
			}
			
			case -44: {
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.txtSelectWifi), Toast.LENGTH_SHORT).show();
				break;
			}
			
			case -22: {
				Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.ERROR_SET_WIFI_PASSWD_NULL), Toast.LENGTH_LONG).show();
				break;
			}
			
			// Reached when ReConnectDeviceThread sees the device online again, or directly from
			// the manual path. It sets isReConnectDevice and asks for the list again, so the next
			// list reply checks the SSID, and a new 45-second timeout guards that request.
			case -25: { // 准备重连设备
				if (reConnectDeviceThread != null) {
					reConnectDeviceThread.isRun = false;
					reConnectDeviceThread.interrupt();
					reConnectDeviceThread = null;
				}

				isReConnectDevice = true;
				if(mCamera != null) {
					mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
				}
				
				handler.postDelayed(runnable, 45 * 1000);
				break;
			}
			
			// ReConnectDeviceThread gave up after 60 seconds: shows connect_fail, opens
			// FragmentMainActivity and finishes this screen.
			case -26: { // 重连超过一分钟仍未成功
				MyUtils.stopLoadingDialog();
				
				if (reConnectDeviceThread != null) {
					reConnectDeviceThread.isRun = false;
					reConnectDeviceThread.interrupt();
					reConnectDeviceThread = null;
				}
				
				Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
				
				// 返回主界面
				Intent itMain = new Intent();
				itMain.setClass(AdvancedSettingSetWiFiActivity.this, FragmentMainActivity.class);
				startActivity(itMain);
				AdvancedSettingSetWiFiActivity.this.finish();
				MyUtils.animationRunOut(AdvancedSettingSetWiFiActivity.this);
				break;
				
			}
			
			// ThreadGetCameraWifi got no list within 30 seconds: ends the refresh, shows a timeout
			// toast and finishes with RESULT_OK.
			case -27: {
				listView.onRefreshComplete();
				
				if (threadGetCameraWifi != null) {
					threadGetCameraWifi.isRun = false;
					threadGetCameraWifi.interrupt();
					threadGetCameraWifi = null;
				}
				Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.get_wifi_list_timeout), Toast.LENGTH_LONG).show();
				MyUtils.stopLoadingDialog();
				
				setResult(Activity.RESULT_OK);
				finish();
				MyUtils.animationRunOut(AdvancedSettingSetWiFiActivity.this);
				break;
			}
			
			// Restarts the CID watcher, but only for CID cameras; for other cameras this message
			// does nothing.
			case -48: {
				if(CustomAppUtils.isJHTCamera_CID(AdvancedSettingSetWiFiActivity.this)) {
					if (reConnectDeviceThread_cid != null) {
						reConnectDeviceThread_cid.isRun = false;
						reConnectDeviceThread_cid.interrupt();
						reConnectDeviceThread_cid = null;
					}
					reConnectDeviceThread_cid = new ReConnectDeviceThread_CID();
					reConnectDeviceThread_cid.start();
				}
				break;
			}
			
			// The CID watcher saw the device come back online within its time limit.
			case SET_WIFI_SUCCESS: {
				MyUtils.stopLoadingDialog();
				Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.set_wifi_success), Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_OK);
				finish();
				MyUtils.animationRunOut(AdvancedSettingSetWiFiActivity.this);
				break;
			}
			
			case SET_WIFI_FAIL: {
				MyUtils.stopLoadingDialog();
				Toast.makeText(AdvancedSettingSetWiFiActivity.this, getResources().getString(R.string.set_wifi_Failed), Toast.LENGTH_SHORT).show();
				break;
			}
			
			}

		}
	};
	
	/**
	 * Returns the lock icon for any enctype except 1, the value the list treats as needing no
	 * password; 1 gets no icon.
	 */
	private Drawable localImgSelect(byte config){//加密锁图标
		if (config == 1) {
			return null;
		}
		else{
			return getResources().getDrawable(R.drawable.lock_icon);
		}
	}
	/**
	 * Buckets: 81–100 full, 61–80 three bars, 41–60 two, 21–40 one, anything else none. Signal is
	 * a signed byte, so raw values above 127 arrive negative and fall to the last branch; for
	 * example 75 picks signal_icon_3.
	 */
	private Drawable signalImgSelect(byte signal){//信号强度图标
		if (signal <= 100 && signal > 80) {
			return getResources().getDrawable(R.drawable.signal_icon);
		} else if (signal <= 80 && signal > 60) {
			return getResources().getDrawable(R.drawable.signal_icon_3);
		} else if (signal <= 60 && signal > 40) {
			return getResources().getDrawable(R.drawable.signal_icon_2);
		} else if (signal <= 40 && signal > 20) {
			return getResources().getDrawable(R.drawable.signal_icon_1);
		} else if (signal <= 20 && signal >= 0) {
			return getResources().getDrawable(R.drawable.signal_icon_no);
		} else {
			return getResources().getDrawable(R.drawable.signal_icon_no);
		}
	}
	
	
	/**
	 * Adapter over list; getItemId returns the position, which the row click then uses as its
	 * index into list.
	 */
	private class MyAdapter2 extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHold viewHold;
			// Inflates each row once and caches its views in a ViewHold tag, so recycled rows
			// reuse them.
			if (convertView == null) {
				convertView = LayoutInflater.from(AdvancedSettingSetWiFiActivity.this).inflate(
						R.layout.set_wifi_listview_item, null);
				
				viewHold = new ViewHold();
				viewHold.SSID = (TextView) convertView.findViewById(R.id.SSID);
				viewHold.other=(TextView) convertView.findViewById(R.id.other);
				viewHold.lock = (ImageView) convertView.findViewById(R.id.lock);
				viewHold.signal = (ImageView) convertView.findViewById(R.id.signal);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			String ssid=list.get(position).getSSID();
			viewHold.SSID.setText(ssid);	
			// The secondary text view is always hidden in this list.
			viewHold.other.setVisibility(View.GONE);
			viewHold.SSID.setText(list.get(position).getSSID());
			viewHold.lock.setBackgroundDrawable(list.get(position).getLock());
			viewHold.signal.setBackgroundDrawable(list.get(position).getSignal());	
			return convertView;
		}

		class ViewHold {
			public TextView SSID,other;
			public ImageView lock,signal;
		}
	}
	
	/**
	 * Turns supplicant authentication errors into message 0x90 and ignores other supplicant
	 * changes.
	 */
	class NetworkConnectChangedReceiver extends BroadcastReceiver {
		public boolean firstErrorPassNotice = true;
		public boolean firstWifiConnectNotice = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {

				int result = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
				Message message = null;
				switch (result) {
				case WifiManager.ERROR_AUTHENTICATING:// 密码错误广播
					message = handler.obtainMessage();
					message.what = 0x90; // 密码错误
					handler.sendMessage(message);
					break;
				default:
					break;

				}
			}

		}
	}
	
	/**
	 * Timeout task that posts -45. It is armed for 45 seconds after each set or re-list request,
	 * and list replies, checkCameraWiFi and onDestroy cancel it.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = -45;// 超时
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Watches for the camera to come back after a set-Wi-Fi. It waits 5 seconds, marks the device
	 * offline and drops the session, then polls every second until mDevice.Online turns true
	 * (posts -25) or 60 seconds from construction pass (posts -26); the 60 seconds include the
	 * initial 5-second wait.
	 */
	private class ReConnectDeviceThread extends Thread {
		public boolean isRun = false;
		private long startTime = 0;
		
		public ReConnectDeviceThread() {
			isRun = true;
			startTime = System.currentTimeMillis();
		}
		
		public void run() {
			
			if (mDevice == null || mCamera == null) {
				return;
			}
			
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			// Clearing Online first makes the loop wait for a fresh reconnect instead of seeing
			// the old state.
			mDevice.Online = false;
			mCamera.disconnect();
			mCamera.stop(0);
			
			// Clearing isRun from the main thread ends the loop at its next check, and interrupt
			// cuts the sleep short.
			while (isRun) {
				if (System.currentTimeMillis() - startTime > 60 * 1000) {
					isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = -26;
					handler.sendMessage(msg);
					return;
				}
				
				if (mDevice.Online) {
					Log.i("app", " mCamera.isSessionConnected():" + mCamera.isSessionConnected());
					isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = -25;
					handler.sendMessage(msg);
					return;
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Lighter watch for CID cameras: marks the device offline without disconnecting, then checks
	 * every 5 seconds. Online posts SET_WIFI_SUCCESS; otherwise checks fall at about 5, 10 … 45
	 * seconds, and the next one, near 50 seconds, is past the 45-second limit and posts
	 * SET_WIFI_FAIL.
	 */
	private class ReConnectDeviceThread_CID extends Thread {
		public boolean isRun = false;
		private long startTime = 0;
		
		public ReConnectDeviceThread_CID() {
			isRun = true;
			startTime = System.currentTimeMillis();
		}
		
		public void run() {
			if (mCamera != null && mDevice != null) {
				mDevice.Online = false;
			}
			
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			while (isRun) {
				
				Log.i("iotcamera", "mDevice.Online:" + mDevice.Online);
				if (System.currentTimeMillis() - startTime > 45 * 1000) {
					isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = SET_WIFI_FAIL;
					handler.sendMessage(msg);
					break;
				}

				if (mDevice.Online) {
					isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = SET_WIFI_SUCCESS;
					handler.sendMessage(msg);
					break;
				}
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends one list request and then only waits: after 30 seconds it posts -27 and stops, unless
	 * a list reply stops it first through the handler.
	 */
	public class ThreadGetCameraWifi extends Thread {
		public boolean isRun = false;
		private String uid;
		private long startTime = 0;
		
		public ThreadGetCameraWifi(String uid) {
			this.uid = uid;
			isRun = true;
			startTime = System.currentTimeMillis();
		}

		public void run() {
			if (mCamera != null) {
				mCamera.sendIOCtrl(0,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
			}

			while (isRun) {
				// Clearing isRun ends the loop after this pass, so -27 is posted once.
				if (System.currentTimeMillis() - startTime > 30000) {
					isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = -27;
					handler.sendMessage(msg);
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Decodes a NUL-terminated ssid buffer. ASCII bytes are cast to char; a byte with the high bit
	 * set, when two more bytes follow it, is decoded together with them as a three-byte UTF-8
	 * group. For example {'A','B',0,…} gives "AB", and a buffer with no zero byte is read to its
	 * end.
	 */
	private static String getString(final byte[] b) {
		int index = 0;
		StringBuilder sBuilder = new StringBuilder();
		while (index < b.length && b[index] != 0) {
			if (b[index] < 0 && index + 2 < b.length) {
				byte[] temp = { b[index], b[index + 1], b[index + 2] };
				try {
					sBuilder.append(new String(temp, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Together with index++ below, this skips the two following bytes, so the index
				// moves 3 in all.
				index += 2;
			} else {
				sBuilder.append((char) b[index]);
			}
			index++;
		}
		return sBuilder.toString();
	}
}
