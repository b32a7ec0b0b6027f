/*
 * Adds a camera. It joins the home Wi-Fi network given in the intent, lists cameras found by a LAN
 * search and by a Wi-Fi scan for SSIDs matching REGEXP, and then either configures an access-point
 * camera or checks the password of a LAN camera. Each step runs on its own worker thread, which
 * reports back by sending numbered messages to the single main-thread handler; the handler stops
 * finished threads, starts the next one and moves to another screen. Camera callbacks feed the
 * same handler, so their result codes and the internal message numbers share one switch. One
 * camera object, mCamera, is shared, and worker threads and handler cases replace and reconnect it
 * in turn.
 */
package com.jh08.oem_11.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.Config;
import com.jh08.bean.JH08Camera;
import com.jh08.bean.MyCamera;
import com.jh08.bean.SearchCameraResult;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.MyListView;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.jh08.utils.SendIPAddrUtil;
import com.jh08.utils.WifiAdmin;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChooseCameraActivity extends Activity implements IRegisterIOTCListener {

	/**
	 * Preferences file "account" stores one password per camera UID. Writes go through commit, so
	 * a saved value can be read back at once by a worker thread.
	 */
	private SharedPreferences preferences;
	private Editor editor;
	
	/**
	 * Full identifiers (a LAN UID or a camera SSID) with their IP or signal level, kept in the
	 * same order as listShow so that one list position indexes both lists.
	 */
	private ArrayList<JH08Camera> listValue = new ArrayList<JH08Camera>();
	/**
	 * Short labels shown by MyAdapter: the last six characters of a camera SSID, or the first six
	 * of a LAN UID.
	 */
	private ArrayList<JH08Camera> listShow = new ArrayList<JH08Camera>();
	/**
	 * Raw search results. The finder thread builds its own copies, and these fields are replaced
	 * only on the main thread.
	 */
	private ArrayList<SearchCameraResult> listResult = new ArrayList<SearchCameraResult>();
	private ArrayList<String> temp = new ArrayList<String>();
	
	private ImageView imageView;
	private AnimationDrawable animationDrawable;
	private ImageView goBack;
	private LinearLayout loading;
	private MyListView camListView;
	private MyAdapter adapter;
	/**
	 * Password dialog built by mShowDialog; a new one is created on each call.
	 */
	private Dialog builder;
	
	private SendIPAddrUtil sendIPAddrUtil = null;
	
	private WifiAdmin wifiAdmin = null;
	private WifiManager wifiManager = null;
	private ThreadFindMyCamera threadFindMyCamera = null;
	private ThreadConnectWifiAP threadConnectWifiAP = null;
	private ThreadSetCameraWiFi threadSetCameraWiFi = null;
	private ReConnectDeviceThread reConnectDeviceThread = null;
	private ThreadCheckCameraPass threadCheckCameraPass = null;
	private GetBindStatusThread getBindStatusThread = null;
	
	/**
	 * Home network credentials from the intent. They are used to rejoin that network and are sent
	 * to the camera in the set-Wi-Fi request.
	 */
	private String wifissid = null;
	private String wifipass = null;
	/**
	 * Security type from the intent. It stays -1 unless both the SSID and password extras are
	 * present. ThreadSetCameraWiFi turns it into the encryption byte.
	 */
	private int capabilities = -1;
	/**
	 * UID of the camera being handled. Handler cases -46, -44, 132 and -47 set it, and it is the
	 * preference key for a typed password.
	 */
	private String mUid = null;
	/**
	 * The single camera connection shared by the worker threads and the handler. Each user
	 * replaces or reconnects it, and onDestroy releases it.
	 */
	private MyCamera mCamera;
	/**
	 * Set when the user confirms a reset in the message 5 dialog, and cleared by message 189.
	 * While it is true, the next message 5 is treated as reset success.
	 */
	private boolean isSendRestore = false;
	/**
	 * Camera access-point names: "JH", two or more uppercase letters or digits, an underscore,
	 * then exactly six more; for example "JHAB_12CD34" matches.
	 */
	private static final String REGEXP = "^JH[A-Z0-9]{2,}_[A-Z0-9]{6}$";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_camera_activity);
		MyApplication.getInstance().addActivity(this);
		wifiAdmin = new WifiAdmin(getApplicationContext());
		wifiManager = (WifiManager)this.getSystemService(Activity.WIFI_SERVICE);
		
		// The home network fields are set only when both the SSID and password extras are present.
		// getExtras() is used directly, so the starting intent has to carry extras.
		if(getIntent().getExtras().getString("wifissid")!=null && getIntent().getExtras().getString("wifipass")!=null){
			wifissid = getIntent().getExtras().getString("wifissid");
			wifipass = getIntent().getExtras().getString("wifipass");
			capabilities = getIntent().getExtras().getInt("capabilities");
			Log.i("wifi", "wifissid:"+wifissid);
			if(capabilities==1 || capabilities ==2){
			}else if(capabilities ==3){
				
			}
		}
		initView();		
	}
	

	/**
	 * Stops every worker by clearing its isRun flag and interrupting it, so loops exit at their
	 * next check and sleeps end early. The camera listener is removed before disconnecting, so
	 * this activity stops receiving its callbacks.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sendIPAddrUtil!=null){
			sendIPAddrUtil.stop();
		}
		if(threadCheckCameraPass!=null){
			threadCheckCameraPass.isRun = false;
			threadCheckCameraPass.interrupt();
			threadCheckCameraPass = null;
		}
		if(threadSetCameraWiFi!=null){
			threadSetCameraWiFi.isRun = false;
			threadSetCameraWiFi.interrupt();
			threadSetCameraWiFi = null;
		}
		if(threadConnectWifiAP!=null){
			threadConnectWifiAP.isRun = false;
			threadConnectWifiAP.interrupt();
			threadConnectWifiAP = null;
		}
		if(threadFindMyCamera!=null){
			threadFindMyCamera.isRun = false;
			threadFindMyCamera.interrupt();
			threadFindMyCamera = null;
		}
		MyUtils.stopLoadingDialog();
		if(reConnectDeviceThread!=null){
			reConnectDeviceThread.isRun = false;
			reConnectDeviceThread.interrupt();
			reConnectDeviceThread = null;
		}
		if(animationDrawable!=null){
			animationDrawable.stop();
			animationDrawable = null;
		}
		if (mCamera!= null) {
			mCamera.unregisterIOTCListener(this);
			mCamera.disconnect();
			mCamera.stop(0);
			mCamera = null;
		}
	}
	
	/**
	 * Opens the screen in the loading state with the animation running and starts the first search
	 * at once. Message 1 later hides the loading view and shows the list.
	 */
	private void initView() {
		preferences = getSharedPreferences("account", Context.MODE_PRIVATE);
		editor = preferences.edit();
		loading = (LinearLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		imageView = (ImageView) findViewById(R.id.img);
		// The image's background must be an AnimationDrawable or this cast fails.
		animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
		goBack = (ImageView) findViewById(R.id.goBack);
		camListView = (MyListView) findViewById(R.id.camListView);
		// The back arrow and the back key in onKeyDown do the same thing: clear the results, bring
		// the Wi-Fi setup screen to the front and finish.
		goBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listResult != null) {
					listResult.clear();
				}
				Intent intent = new Intent(ChooseCameraActivity.this,AddCameraSetWiFiActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				MyUtils.animationRunOut(ChooseCameraActivity.this);
			}
		});
		threadFindMyCamera = new ThreadFindMyCamera();
		threadFindMyCamera.start();
		adapter = new MyAdapter();
		camListView.setAdapter(adapter);
		// Routes a click on a camera. One already in FragmentMainActivity.DeviceList gets message
		// 106. An SSID matching REGEXP gets message 103, which joins its access point. Anything
		// else is treated as a LAN UID and gets message -47, a password check with the default
		// password.
		camListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						if (listValue != null) {
							Adapter adapter1 = arg0.getAdapter();
							// getItemId returns the position, so this reads the full identifier
							// from listValue at the same index as the clicked label.
							String selectUID=listValue.get((int) adapter1.getItemId(position)).getUID();
							String ap = "";
							if(selectUID.contains("_")){
								// For "JHAB_12CD34" the underscore is at index 4, so ap is
								// characters 5 to 10, "12CD34". It is compared below with the
								// first six characters of each saved UID.
								ap = selectUID.substring(selectUID.indexOf("_")+1, selectUID.indexOf("_")+7);
							}else{
								ap = "";
							}
							for(int i=0;i<FragmentMainActivity.DeviceList.size();i++){
								if(FragmentMainActivity.DeviceList.get(i).UID.equals(selectUID)
										|| FragmentMainActivity.DeviceList.get(i).UID.substring(0, 6).equals(ap)){
									Message message = handler.obtainMessage();
									message.what = 106;
									message.obj = selectUID;
									handler.sendMessage(message);
									return;
								}
							}
							// This loading dialog is closed by whichever handler case ends the
							// chosen path.
							MyUtils.creatLoadingDialog(ChooseCameraActivity.this);
							if(selectUID.matches(REGEXP)){
								Message message = handler.obtainMessage();
								message.what = 103;
								message.obj = selectUID;
								handler.sendMessage(message);
							}else{
								Message message = handler.obtainMessage();
								message.what = -47;
								message.obj = selectUID;
								handler.sendMessage(message);
							}
						}
					}
				});
		camListView.setonRefreshListener(new MyListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The empty background step only defers the restart to onPostExecute on
						// the main thread. There the list is disabled until message 1 re-enables
						// it, and the old finder is stopped before a new one clears the lists.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								camListView.setEnabled(false);
								camListView.setClickable(false);
								if(threadFindMyCamera!=null){
									threadFindMyCamera.isRun = false;
									threadFindMyCamera.interrupt();
									threadFindMyCamera = null;
									camListView.onRefreshComplete();
								}
								threadFindMyCamera = new ThreadFindMyCamera();
								threadFindMyCamera.start();
							}
						}
						.execute();
					}
				});
	}
	
	/**
	 * @param type 0:set camera wifi password. 1:check camera password
	 */
	private void mShowDialog(final int type){
		// Shows a password prompt that cannot be cancelled by back or outside touches. On OK the
		// trimmed text is saved under mUid and the worker chosen by type is restarted, replacing
		// any earlier worker of that kind.
		final LinearLayout loginDialog = (LinearLayout) LayoutInflater
				.from(ChooseCameraActivity.this).inflate(R.layout.dialog_input,
						null);
		if (builder != null) {
			builder = null;
		}
		builder = new Dialog(ChooseCameraActivity.this);
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		builder.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.R.color.transparent));
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView dialog_message = (TextView) loginDialog
				.findViewById(R.id.dialog_message);
		dialog_message.setText(getResources().getString(
				R.string.txtPleaseEnterPass));
		final EditText passwd = (EditText) loginDialog.findViewById(R.id.password);
		passwd.requestFocus();
		Button cancle = (Button) loginDialog.findViewById(R.id.cancel);
		cancle.setText(getResources().getString(R.string.txtCancle));
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		Button ok = (Button) loginDialog.findViewById(R.id.ok);
		ok.setText(getResources().getString(R.string.txtOK));
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty entry keeps the dialog open and only posts message 136.
				if (passwd.getText().toString().equals("")) {
					Message message = handler.obtainMessage();
					message.what = 136;
					handler.sendMessage(message);
				} else {
					builder.dismiss();
					MyUtils.creatLoadingDialog(ChooseCameraActivity.this);
					final String pass = passwd.getText().toString().trim();
					// The password is saved before the check runs. ThreadCheckCameraPass removes
					// it again if the camera reports -20009 through gettempAvIndex.
					ChooseCameraActivity.this.editor.putString(mUid, pass);
					ChooseCameraActivity.this.editor.commit();
					
					if(type==0){
						if(threadSetCameraWiFi!=null){
							threadSetCameraWiFi.isRun = false;
							threadSetCameraWiFi.interrupt();
							threadSetCameraWiFi = null;
						}
						threadSetCameraWiFi = new ThreadSetCameraWiFi(mUid,pass);
						threadSetCameraWiFi.start();
					}else if(type==1){
						if(threadCheckCameraPass!=null){
							threadCheckCameraPass.isRun = false;
							threadCheckCameraPass.interrupt();
							threadCheckCameraPass = null;
						}
						threadCheckCameraPass = new ThreadCheckCameraPass(mUid,pass);
						threadCheckCameraPass.start();
					}
				}
			}
		});
		builder.setContentView(loginDialog);
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listResult != null) {
				listResult.clear();
			}
			Intent intent = new Intent(ChooseCameraActivity.this,AddCameraSetWiFiActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			MyUtils.animationRunOut(ChooseCameraActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs one search pass per start. It joins the home network, waits, runs a LAN search and a
	 * Wi-Fi scan, builds new lists and posts them to the main thread, then sends message 1 and
	 * ends.
	 */
	private class ThreadFindMyCamera extends Thread {
		public boolean isRun = false;
		private long startTime = 0;
		public ThreadFindMyCamera() {
			isRun = true;
			// The constructor runs on the main thread, so the shared lists are emptied there,
			// never from the worker.
			listResult.clear();
			listShow.clear();
			listValue.clear();
		}
		@Override
		public void run() {
			super.run();
			while (isRun) {
				if (wifiAdmin == null) {
					wifiAdmin = new WifiAdmin(getApplicationContext());
				}
				if (wifiManager == null) {
					wifiManager = (WifiManager)getSystemService(Activity.WIFI_SERVICE);
				}
				if(wifiManager!=null){
					if (!wifiManager.isWifiEnabled()) {
						wifiAdmin.openWifi();
					}
				}
				// Polls until the device reports the home SSID on a Wi-Fi connection, adding the
				// home network configuration each time another SSID is current. After 30 s it
				// sends message 34952 and ends the loop.
				boolean connect=false;
				startTime = System.currentTimeMillis();
				while(!connect && isRun){
					Log.i("time","time:"+(System.currentTimeMillis() - startTime));
					// After this timeout the pass still waits, searches and sends message 1 below,
					// because only the loop flags change.
					if((System.currentTimeMillis() - startTime)>30000){
						Message msg = handler.obtainMessage();
						msg.what = 34952;
						handler.sendMessage(msg);
						isRun = false;
						connect = true;
					}
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						String contactWifiSSID = wifiInfo.getSSID();
						if (contactWifiSSID != null) {
							if (contactWifiSSID.length() >= 2) {
								// getSSID can return the name wrapped in double quotes, so both
								// the raw value and the value with its first and last characters
								// removed are compared; "\"Home\"" becomes "Home".
								if (contactWifiSSID.equals(wifissid)
										|| contactWifiSSID.substring(1,
												contactWifiSSID.length() - 1)
												.equals(wifissid)) {
									if(NetworkUtil.isWifi(getApplicationContext())){
										connect=true;
									}
								} else {
									WifiConfiguration config = wifiAdmin.CreateWifiInfo(wifissid, wifipass, capabilities);
									wifiAdmin.addNetWork(config);
								}
							}
						}
					}else{
						WifiConfiguration config = wifiAdmin.CreateWifiInfo(wifissid, wifipass, capabilities);
						wifiAdmin.addNetWork(config);
					}
				}
				try {
					// Waits 5 s after joining before searching; an interrupt only cuts the wait
					// short.
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// These locals shadow the fields. The fields are replaced only inside the posted
				// Runnable, on the main thread where the adapter reads them.
				final ArrayList<SearchCameraResult> listResult = new ArrayList<SearchCameraResult>();
				final ArrayList<JH08Camera> listShow = new ArrayList<JH08Camera>();
				final ArrayList<JH08Camera> listValue = new ArrayList<JH08Camera>();
				
				st_LanSearchInfo[] arrResp = Camera.SearchLAN();
				if (arrResp != null) {
					if (arrResp.length > 0) {
						if (arrResp.length != 0) {
							for (st_LanSearchInfo resp : arrResp) {
								// Each LAN hit contributes its UID and its IP.
								String uid = new String(resp.UID).trim();
								String ip = new String(resp.IP).trim();
								listResult.add(new SearchCameraResult(uid, ip));
							}
						}
					}
				}
				List<ScanResult> scan_result = wifiAdmin.getWifiList();
				if (scan_result != null) {
					for (int i = 0; i < scan_result.size(); i++) {
						String a = scan_result.get(i).SSID;
						String reg = REGEXP;
						// Keeps only camera access points. The i-- makes sure the element shifted
						// into slot i is checked too.
						if (!a.matches(reg)) {
							scan_result.remove(i);
							i--;
						}
					}
					// Sorts by level in descending order, so -40 dBm comes before -70 dBm. The
					// level is stored as the second value where a LAN hit stores its IP.
					Comparator comp = new Comparator<ScanResult>() {
						public int compare(ScanResult r1, ScanResult r2) {
							int result = r1.level > r2.level ? -1 : r1.level < r2.level ? 1: 0;
							return result;
						}
					};
					Collections.sort(scan_result, comp);
					for (int i = 0; i < scan_result.size(); i++) {
						listResult.add(new SearchCameraResult(scan_result.get(i).SSID, String.valueOf(scan_result.get(i).level)));
					}
				}
				// listValue keeps the identifiers unchanged, before the next loop shortens them in
				// place within listResult.
				for (int i = 0; i < listResult.size(); i++) {
					if (i < listResult.size()) {
						JH08Camera camera = new JH08Camera();
						camera.setUID(listResult.get(i).getFirstValue());
						camera.setIp(listResult.get(i).getSecondValue());
						listValue.add(camera);
					}
				}
				// Builds the labels: "JHAB_12CD34" matches REGEXP and becomes "12CD34", while any
				// other name keeps its first six characters.
				for (int i = 0; i < listResult.size(); i++) {
					String name = listResult.get(i).getFirstValue().trim();
					if (name.matches(REGEXP)) {
						listResult.get(i).setFirstValue(name.substring(name.length() - 6, name.length()));
					} else {
						listResult.get(i).setFirstValue(name.substring(0, 6));
					}
				}
				for (int i = 0; i < listResult.size(); i++) {
					if (i < listResult.size()) {
						JH08Camera camera = new JH08Camera();
						camera.setUID(listResult.get(i).getFirstValue());
						camera.setIp(listResult.get(i).getSecondValue());
						listShow.add(camera);
					}
				}
				// post and the sendMessage after it go to the same queue, so the lists are swapped
				// in before message 1 refreshes the adapter.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ChooseCameraActivity.this.listResult.clear();
						ChooseCameraActivity.this.listResult.addAll(listResult);
						ChooseCameraActivity.this.listShow.clear();
						ChooseCameraActivity.this.listShow.addAll(listShow);
						ChooseCameraActivity.this.listValue.clear();
						ChooseCameraActivity.this.listValue.addAll(listValue);
					}
				});
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
				isRun = false;
			}
		}
	}
	
	/**
	 * Shows the listShow labels. Positions double as item IDs so the click handler can index
	 * listValue.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listShow.size();
		}

		@Override
		public Object getItem(int position) {
			return listShow.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChooseCameraActivity.this).inflate(R.layout.select_cam_list_item, null);
				viewHold = new ViewHold();
				viewHold.UID = (TextView) convertView.findViewById(R.id.UID);
				viewHold.IP = (TextView) convertView.findViewById(R.id.ip);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			viewHold.UID.setText((String)listShow.get(position).getUID());
			
			// Each row's IP text is set, except the last row, which is cleared. The IP view is
			// then hidden in every row, so only the labels appear.
			if(position<listShow.size()-1){
				viewHold.IP.setText((String) listShow.get(position).getIp());
			}
			
			if(position==listShow.size()-1){
				viewHold.IP.setText("");
			}
			viewHold.IP.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHold {
			public TextView UID;
			public TextView IP;
		}

	}
	
	/**
	 * Joins the camera access point named ap using Config.AP_DEFUALT_PASSWORD and security type 3,
	 * then runs a LAN search over it. The first result's UID goes out with message -44. After 30 s
	 * overall, or a second unanswered wait, it sends -45.
	 */
	public class ThreadConnectWifiAP extends Thread {
		public boolean isRun = false;
		private long startTime = 0;
		private String ap="";
		
		public ThreadConnectWifiAP(String ap) {
			isRun = true;
			this.ap = ap;
			startTime = System.currentTimeMillis();
		}
		
		@Override
		public void run() {
			while (isRun) {
				if((System.currentTimeMillis() - startTime)>30000){
					isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = -45;
					handler.sendMessage(msg);
					break;
				}
				if (wifiAdmin == null) {
					wifiAdmin = new WifiAdmin(getApplicationContext());
				}
				if (wifiManager == null) {
					wifiManager = (WifiManager)getSystemService(Activity.WIFI_SERVICE);
				}
				if (!wifiManager.isWifiEnabled()) {
					wifiAdmin.openWifi();
				}
				// The network is added again on each outer pass. A new pass starts when the inner
				// loop breaks on seeing a different SSID.
				WifiConfiguration config = wifiAdmin.CreateWifiInfo(ap,Config.AP_DEFUALT_PASSWORD, 3);
				wifiAdmin.addNetWork(config);
				boolean connect=false;
				int ii=0;
				// Up to two 8 s waits per attempt. After the second wait the thread stops with
				// isRun false and posts -45.
				while(!connect){
					if(ii<2){
						try {
							Thread.sleep(8000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						ii++;
					}else{
						isRun = false;
						Message msg = handler.obtainMessage();
						msg.what = -45;
						handler.sendMessage(msg);
						break;
					}
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						String contactWifiSSID = wifiInfo.getSSID();
						if (contactWifiSSID != null) {
							if (contactWifiSSID.length() >= 2) {
								if (contactWifiSSID.equals(ap)
										|| contactWifiSSID.substring(1, contactWifiSSID.length() - 1).equals(ap)) {
									if(NetworkUtil.isWifi(getApplicationContext())){
										// If the SSID matches but the search finds nothing, the
										// loop keeps waiting until the second wait ends the
										// thread.
										st_LanSearchInfo[] arrResp = Camera.SearchLAN();
										if (arrResp != null) {
											if (arrResp.length > 0) {
												if (arrResp.length != 0) {

													st_LanSearchInfo resp = arrResp[0];// 只修改第一个摄像头的信息
													String uid = new String(resp.UID).trim();
													Log.i("lee", "LanSerach uid :"+ uid);
													isRun = false;
													connect = true;
													Message message = handler.obtainMessage();
													message.what = -44;
													message.obj = uid;
													handler.sendMessage(message);
												}
											}
										}
									}
								} else {
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs after the camera accepts the new Wi-Fi settings. It rejoins the home network and
	 * reconnects mCamera; channel 0 connecting sends message -25. The 30 s limit, which sends -45,
	 * is checked only between join attempts.
	 */
	private class ReConnectDeviceThread extends Thread{

		public boolean isRun = false;
		private String muid = null;
		private long startTime = 0;
		
		
		public ReConnectDeviceThread(String muid) {
			isRun = true;
			this.muid = muid;
			startTime = System.currentTimeMillis();
		}
		private void Sleep(long time){
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void run() {
			if (wifiAdmin == null) {
				wifiAdmin = new WifiAdmin(getApplicationContext());
			}
			if (wifiManager == null) {
				wifiManager = (WifiManager)getSystemService(Activity.WIFI_SERVICE);
			}
			if (!wifiManager.isWifiEnabled()) {
				wifiAdmin.openWifi();
			}
			
			while(isRun){
				if((System.currentTimeMillis() - startTime)>30000){
					isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = -45;
					handler.sendMessage(msg);
					break;
				}else{
					// Adds the home network from the intent on each pass. The inner loop allows
					// two 8 s waits for it to become current.
					WifiConfiguration config = wifiAdmin.CreateWifiInfo(wifissid, wifipass, capabilities);
					wifiAdmin.addNetWork(config);
					boolean isConnect=false;
					int ii=0;
					while(!isConnect){
						if(ii<2){
							try {
								Thread.sleep(8000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							ii++;
						}else{
							break;
						}
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if (wifiInfo != null) {
							String contactWifiSSID = wifiInfo.getSSID();
							if (contactWifiSSID != null) {
								if (contactWifiSSID.length() >= 2) {
									if (contactWifiSSID.equals(wifissid) || 
											contactWifiSSID.substring(1, contactWifiSSID.length() - 1).equals(wifissid)) {
										
										// Reconnects from scratch: listener off, disconnect and
										// stop, then listener on, connect and start. It polls
										// every 2 s for up to 30 s for channel 0, and the outer
										// break allows one such round per matching check.
										while(isRun){
											if(mCamera!=null){
												mCamera.unregisterIOTCListener(ChooseCameraActivity.this);
												mCamera.disconnect();
												mCamera.stop(0);
												mCamera.registerIOTCListener(ChooseCameraActivity.this);
												mCamera.connect(mCamera.getUID(),mCamera.getPassword());
												mCamera.start(0, Config.CAMERA_USERNAME,mCamera.getPassword());
												boolean skipThisConnect=false;
												long now = System.currentTimeMillis();
												while(!skipThisConnect){
													if(System.currentTimeMillis() - now>30000){
														skipThisConnect = true;
														break;
													}
													Sleep(2000);
													if(mCamera!=null && mCamera.isChannelConnected(0)){
														isRun = false;
														Message msg = handler.obtainMessage();
														msg.what = -25;
														handler.sendMessage(msg);
														break;
													}
												}
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Creates mCamera with the given UID and password and retries the connection. Channel 0
	 * connecting sends -25. A gettempAvIndex of -20009 sends -46 after dropping the saved
	 * password. Passing 30 s sends -45.
	 */
	private class ThreadCheckCameraPass extends Thread{
		public boolean isRun = false;
		private long startTime = 0;
		private String m_uid = null;
		private String pass = null;
		boolean skipThisConnect = false;
		
		public ThreadCheckCameraPass(String m_uid ,String pass) {
			isRun = true;
			this.pass = pass;
			startTime = System.currentTimeMillis();
			this.m_uid = m_uid;
		}
		private void Sleep(long time){
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void run() {
			super.run();
			mCamera = new MyCamera("Camera", m_uid,Config.CAMERA_USERNAME, pass);
			while (isRun) {
				if((System.currentTimeMillis() - startTime)>30000){
					Message msg = handler.obtainMessage();
					msg.what=-45;
					handler.sendMessage(msg);
					isRun = false;
					break;
				}else{
					if(mCamera!=null){
						mCamera.unregisterIOTCListener(ChooseCameraActivity.this);
						mCamera.disconnect();
						mCamera.stop(0);
						mCamera.registerIOTCListener(ChooseCameraActivity.this);
						mCamera.connect(mCamera.getUID(),mCamera.getPassword());
						mCamera.start(0, Config.CAMERA_USERNAME,mCamera.getPassword());
						skipThisConnect=false;
						long now = System.currentTimeMillis();
						while(!skipThisConnect){
							// Each attempt polls every 2 s for up to 15 s, then pauses 5 s. With
							// the 30 s limit checked only between attempts, the first attempt ends
							// near 21 s so a second starts; that one ends near 42 s, and -45
							// follows.
							if(System.currentTimeMillis() - now>15000){
								skipThisConnect = true;
								break;
							}
							Sleep(2000);
							if(mCamera!=null && mCamera.isChannelConnected(0)){
								isRun = false;
								Message msg = handler.obtainMessage();
								msg.what = -25;
								handler.sendMessage(msg);
								break;
							}else if(mCamera!=null && mCamera.gettempAvIndex()==-20009){
								isRun = false;
								mCamera.stop(0);
								mCamera.disconnect();
								mCamera.unregisterIOTCListener(ChooseCameraActivity.this);
								// Removes the stored password for this UID only if a non-empty one
								// is saved.
								String password1 = ChooseCameraActivity.this.preferences.getString(m_uid,"");
								if(!password1.equals("")){
									ChooseCameraActivity.this.editor.remove(m_uid);
									ChooseCameraActivity.this.editor.commit();
								}
								Message msging = handler.obtainMessage();
								msging.what = -46;
								// The UID travels as msg.obj and becomes mUid in case -46.
								msging.obj = mCamera.getUID();
								handler.sendMessage(msging);
								break;
							}
						}
						Sleep(5000);
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * 设置摄像头wifi
	 *
	 */
	private class ThreadSetCameraWiFi extends Thread{
		public boolean isRun = false;
		private long startTime = 0;
		private String uid = null;
		private String pass = null;
		/**
		 * Stays true until the set-Wi-Fi request is sent. Handler case 5 offers a reset only while
		 * it is still true.
		 */
		private boolean isFirstRun = true;
		
		public ThreadSetCameraWiFi(String uid,String pass) {
			isFirstRun = true;
			isRun = true;
			this.uid = uid;
			this.pass = pass;
			startTime = System.currentTimeMillis();
		}
		
		@Override
		public void run() {
			super.run();
			if (mCamera != null) {
				mCamera = null;
			}
			// A fresh camera object replaces the shared one, so later users of mCamera talk to
			// this UID.
			mCamera = new MyCamera("Camera", uid, Config.CAMERA_USERNAME, pass);
			byte wifimode = (byte) 1;
			byte enctype = (byte) 0; // 无加密
			// Maps capabilities to the encryption byte: 1 gives 1, 2 gives 2, 3 gives 10, and
			// anything else gives 0 (for example the default -1). wifimode is always 1.
			if (capabilities == 1) {
				enctype = (byte) 1;
			} else if (capabilities == 2) {
				enctype = (byte) 2;
			} else if (capabilities == 3) {
				enctype = (byte) 10;
			} else {
				enctype = (byte) 0;
			}
			Log.i("wifi", "ssid:" + wifissid
					+ " wifimode:" + wifimode + " enctype:" + enctype);
			if (mCamera != null) {
				mCamera.stop(0);
				mCamera.disconnect();
				mCamera.unregisterIOTCListener(ChooseCameraActivity.this);
				mCamera.registerIOTCListener(ChooseCameraActivity.this);
				// Connects by UID only; the password from getPassword is passed to start.
				mCamera.connect(mCamera.getUID());
				mCamera.start(0, Config.CAMERA_USERNAME, mCamera.getPassword());
			}
			while (isRun) {
				if (mCamera.isSessionConnected()
						&& mCamera.isChannelConnected(0)) {
					// Sends the set-Wi-Fi request once per thread, as soon as both the session and
					// channel 0 are up. The answer arrives as IOTYPE_USER_IPCAM_SETWIFI_RESP
					// through receiveIOCtrlData.
					if(isFirstRun){
						Log.i("APP", "sendIOCtrl");
						isFirstRun = false;
						// For encryption type 1, a blank 32-byte password field is sent instead of
						// wifipass.
						if (enctype == 1) {
							mCamera.sendIOCtrl(
									0,
									AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
									AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(
											wifissid.getBytes(), new byte[32],
											wifimode, enctype));
						} else {
							mCamera.sendIOCtrl(
									0,
									AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
									AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(
											wifissid.getBytes(), wifipass.getBytes(),
											wifimode, enctype));
						}
					}
				}
				// The loop keeps running after the request until the handler stops it or 60 s pass
				// since the thread was created; the timeout sends -45.
				if((System.currentTimeMillis() - startTime)>60000){
					Log.i("APP", "TIME_OUT");
					Message msg = handler
							.obtainMessage();
					msg.what = -45;
					handler.sendMessage(msg);
					isRun = false;
					break;
				}
			}
		}
	}
	
	/**
	 * Posted with a 10 s delay once a reset is sent. It is removed if message 5 arrives first;
	 * otherwise it sends 189, which clears isSendRestore and shows the timeout toast.
	 */
	private Runnable restoreTimeOut = new Runnable() {
		
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = 189;
			handler.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// data is present only for IOCtrl messages and is read only in the SETWIFI_RESP case.
			byte[] data = bundle.getByteArray("data");
			int result = 0;
			String requestDevice = bundle.getString("requestDevice");
			switch (msg.what) {
			// End of a search pass: stops the finder, re-enables the list and shows the new
			// results.
			case 1:
				if (camListView != null) {
					camListView.onRefreshComplete();
					camListView.setEnabled(true);
					camListView.setClickable(true);
				}
				if(threadFindMyCamera!=null){
					threadFindMyCamera.isRun = false;
					threadFindMyCamera.interrupt();
					threadFindMyCamera = null;
				}
				adapter.notifyDataSetChanged();
				loading.setVisibility(View.GONE);
				camListView.setVisibility(View.VISIBLE);
				break;
			// Sent after the camera reports -20009. It asks the server for this UID's bind status
			// through GetBindStatusThread.
			case -46:
				mUid = (String)msg.obj;
				MyUtils.stopLoadingDialog();
				if(threadCheckCameraPass!=null){
					threadCheckCameraPass.isRun = false;
					threadCheckCameraPass.interrupt();
					threadCheckCameraPass = null;
				}
				if(getBindStatusThread!=null){
					getBindStatusThread.interrupt();
					getBindStatusThread = null;
				}
				getBindStatusThread = new GetBindStatusThread(mUid);
				getBindStatusThread.start();
				break;
			// Timeout from any worker. Releases the camera, stops every worker, empties the list
			// and starts a new search, then closes the loading dialog and shows the timeout toast.
			case -45:
				if (mCamera != null) {
					mCamera.disconnect();
					mCamera.stop(0);
					mCamera.unregisterIOTCListener(ChooseCameraActivity.this);
				}
				if(threadCheckCameraPass!=null){
					threadCheckCameraPass.isRun = false;
					threadCheckCameraPass.interrupt();
					threadCheckCameraPass = null;
				}
				if(threadSetCameraWiFi!=null){
					threadSetCameraWiFi.isRun = false;
					threadSetCameraWiFi.interrupt();
					threadSetCameraWiFi = null;
				}
				if(threadConnectWifiAP!=null){
					threadConnectWifiAP.isRun = false;
					threadConnectWifiAP.interrupt();
					threadConnectWifiAP = null;
				}
				if(reConnectDeviceThread!=null){
					reConnectDeviceThread.isRun = false;
					reConnectDeviceThread.interrupt();
					reConnectDeviceThread = null;
				}
				if(threadFindMyCamera!=null){
					threadFindMyCamera.isRun = false;
					threadFindMyCamera.interrupt();
					threadFindMyCamera = null;
				}
				camListView.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				listResult.clear();
				listShow.clear();
				listValue.clear();
				adapter.notifyDataSetChanged();
				
				if(threadFindMyCamera!=null){
					threadFindMyCamera.isRun = false;
					threadFindMyCamera.interrupt();
					threadFindMyCamera = null;
					camListView.onRefreshComplete();
				}
				threadFindMyCamera = new ThreadFindMyCamera();
				threadFindMyCamera.start();
				
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.txtTimeout), Toast.LENGTH_SHORT).show();
				break;
			// msg.obj is the UID found by the LAN search over the camera's access point. Its Wi-Fi
			// is then set using Config.CAMERA_PASSWORD.
			case -44:
				if(threadConnectWifiAP!=null){
					threadConnectWifiAP.isRun = false;
					threadConnectWifiAP.interrupt();
					threadConnectWifiAP = null;
				}
				if(threadSetCameraWiFi!=null){
					threadSetCameraWiFi.isRun = false;
					threadSetCameraWiFi.interrupt();
					threadSetCameraWiFi = null;
				}
				mUid = (String)msg.obj;
				threadSetCameraWiFi = new ThreadSetCameraWiFi(mUid, Config.CAMERA_PASSWORD);
				threadSetCameraWiFi.start();
				break;
			// The home network was not joined within 30 s. The dialog's OK button opens the system
			// Wi-Fi settings.
			case 34952:
				MyUtils.stopLoadingDialog();
				if(threadFindMyCamera!=null){
					threadFindMyCamera.isRun = false;
					threadFindMyCamera.interrupt();
					threadFindMyCamera = null;
				}
				MyUtils.creatFunctionDialog3(
						ChooseCameraActivity.this,
						getResources().getString(R.string.CONNECT_WIFI_FAIL_NOTICE),
						R.string.OK, new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
								MyUtils.stopFunctionDialog2();
								startActivity(intent);
							}
						});
				break;
			// An access-point SSID was clicked; msg.obj holds that SSID.
			case 103:
				if(threadConnectWifiAP!=null){
					threadConnectWifiAP.isRun = false;
					threadConnectWifiAP.interrupt();
					threadConnectWifiAP = null;
				}
				threadConnectWifiAP = new ThreadConnectWifiAP((String)msg.obj);
				threadConnectWifiAP.start();
				break;
			case 189:
				isSendRestore = false;
				if (mCamera != null) {
					mCamera.disconnect();
					mCamera.stop(0);
					mCamera.unregisterIOTCListener(ChooseCameraActivity.this);
				}
				MyUtils.stopLoadingDialog();
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.txtTimeout), Toast.LENGTH_SHORT).show();
				break;
			// Code 5 from a session or channel callback. After a confirmed reset it counts as
			// success and returns to AddCameraActivity. Otherwise, while ThreadSetCameraWiFi has
			// not yet sent its request, it stops that thread and, after checking mCamera against
			// requestDevice, offers to reset the device.
			case 5:
				if(isSendRestore){
					if(restoreTimeOut!=null){
						handler.removeCallbacks(restoreTimeOut);
					}
					MyUtils.stopLoadingDialog();
					Toast.makeText(ChooseCameraActivity.this, getResources().getString(R.string.ResetDeviceSuccess), Toast.LENGTH_LONG).show();
					MyUtils.stopFunctionDialog();
					Intent intent = new Intent(ChooseCameraActivity.this,
							AddCameraActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
					MyUtils.animationRunOut(ChooseCameraActivity.this);
					
				}				
				if(threadSetCameraWiFi!=null){
					if(threadSetCameraWiFi.isFirstRun && !isSendRestore){
						if(threadSetCameraWiFi!=null){
							threadSetCameraWiFi.isRun = false;
							threadSetCameraWiFi.interrupt();
							threadSetCameraWiFi = null;
						}
						if (mCamera != null && mCamera.getUID()==requestDevice) {
							mCamera.stop(0);
							mCamera.disconnect();
							mCamera.unregisterIOTCListener(ChooseCameraActivity.this);
							MyUtils.stopLoadingDialog();
							MyUtils.creatFunctionDialog(ChooseCameraActivity.this, R.string.needToResetDevice, R.string.cancle, R.string.OK,new OnClickListener() {
										@Override
										public void onClick(View cancle) {
											MyUtils.stopFunctionDialog();
										}
									}, new OnClickListener() {
										@Override
										public void onClick(View ok) {
											isSendRestore = true;
											mCamera.registerIOTCListener(ChooseCameraActivity.this);
											mCamera.connect(mCamera.getUID());
											// Connects with the restore credentials and arms the
											// 10 s restoreTimeOut.
											mCamera.start(0, Config.CAMERA_USERNAME_RESTORE,Config.CAMERA_PASSWORD_RESTORE);
											MyUtils.stopFunctionDialog();
											MyUtils.creatLoadingDialog(ChooseCameraActivity.this);
											handler.postDelayed(restoreTimeOut, 10000);
										}
									});
						}
					}
				}
				
				break;
			// Channel 0 connected. Stops the workers, reads the UID before mCamera is released,
			// and opens BindCameraActivity with it as the "uid" extra.
			case -25:
				MyUtils.stopLoadingDialog();
				if(reConnectDeviceThread!=null){
					reConnectDeviceThread.isRun = false;
					reConnectDeviceThread.interrupt();
					reConnectDeviceThread = null;
				}
				if(threadCheckCameraPass!=null){
					threadCheckCameraPass.isRun = false;
					threadCheckCameraPass.interrupt();
					threadCheckCameraPass = null;
				}
				String uid = null;
				if (mCamera != null) {
					mCamera.stop(0);
					mCamera.disconnect();
					mCamera.unregisterIOTCListener(ChooseCameraActivity.this);
					uid = mCamera.getUID();
				}
				MyUtils.stopLoadingDialog();
				mCamera = null;
				Intent intent1 = new Intent(ChooseCameraActivity.this,BindCameraActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle extras = new Bundle();
				extras.putString("uid", uid);
				intent1.putExtras(extras);
				startActivity(intent1);
				finish();
				MyUtils.animationRunIn(ChooseCameraActivity.this);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
				// The camera's answer to the set-Wi-Fi request, read as a little-endian int.
				result = Packet.byteArrayToInt_Little(data);
				switch (result) {
				// On 0 the set thread stops, and ReConnectDeviceThread brings the phone and camera
				// back onto the home network.
				case 0x00:
					if(threadSetCameraWiFi!=null){
						threadSetCameraWiFi.isRun = false;
						threadSetCameraWiFi.interrupt();
						threadSetCameraWiFi = null;
					}
					if(reConnectDeviceThread!=null){
						reConnectDeviceThread.isRun = false;
						reConnectDeviceThread.interrupt();
						reConnectDeviceThread = null;
					}
					reConnectDeviceThread = new ReConnectDeviceThread(mUid);
					reConnectDeviceThread.start();
					break;
				case -1:
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.AVIOTC_WIFI_UNKNOWN_ERROR), Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.AVIOTC_WIFI_SSID_IS_NULL), Toast.LENGTH_SHORT).show();
					break;
				case -3:
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.ERROR_SET_WIFI_PASSWD_LENGTH_NOT_RIGHT), Toast.LENGTH_SHORT).show();
					break;
				case -4:
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.AVIOTC_WIFI_PASSWD_WRONG_FORMAT), Toast.LENGTH_SHORT).show();
					break;
				// -5 also stops the set thread and closes the loading dialog; the other codes only
				// show a toast.
				case -5:
					if(threadSetCameraWiFi!=null){
						threadSetCameraWiFi.isRun = false;
						threadSetCameraWiFi.interrupt();
						threadSetCameraWiFi = null;
					}
					MyUtils.stopLoadingDialog();
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.AVIOTC_WIFI_SSID_NOT_EXIST), Toast.LENGTH_SHORT).show();
					break;

				default:
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.AVIOTC_WIFI_UNKNOWN_ERROR), Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			// Builds a camera with the restore credentials and offers a reset. OK connects with
			// them and goes straight to AddCameraActivity without waiting for a reply.
			case 132:
				mUid = (String)msg.obj;
				mCamera = new MyCamera("Camera", mUid, Config.CAMERA_USERNAME_RESTORE, Config.CAMERA_PASSWORD_RESTORE);
				MyUtils.stopLoadingDialog();
				if(threadSetCameraWiFi!=null){
					threadSetCameraWiFi.isRun = false;
					threadSetCameraWiFi.interrupt();
					threadSetCameraWiFi = null;
				}
				MyUtils.creatFunctionDialog(ChooseCameraActivity.this, R.string.needToResetDevice, R.string.cancle, R.string.OK,new OnClickListener() {
							@Override
							public void onClick(View cancle) {
								MyUtils.stopFunctionDialog();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View ok) {
								mCamera.registerIOTCListener(ChooseCameraActivity.this);
								mCamera.connect(mUid);
								mCamera.start(0, Config.CAMERA_USERNAME_RESTORE,Config.CAMERA_PASSWORD_RESTORE);
								Toast.makeText(ChooseCameraActivity.this, getResources().getString(R.string.ResetDeviceSuccess), Toast.LENGTH_LONG).show();
								Intent intent = new Intent(ChooseCameraActivity.this,AddCameraActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
								finish();
								MyUtils.animationRunOut(ChooseCameraActivity.this);
							}
						});
				
				break;
				
			// A LAN UID was clicked; it is checked using Config.CAMERA_PASSWORD.
			case -47:
				if(threadCheckCameraPass!=null){
					threadCheckCameraPass.isRun = false;
					threadCheckCameraPass.interrupt();
					threadCheckCameraPass = null;
				}
				mUid = (String)msg.obj;
				threadCheckCameraPass = new ThreadCheckCameraPass(mUid, Config.CAMERA_PASSWORD);
				threadCheckCameraPass.start();
				break;
				
			// The server answered 300: shows txtCameraHaveBindAndContact and returns to
			// AddCameraActivity.
			case -37:
				if (getBindStatusThread != null) {
					getBindStatusThread.interrupt();
					getBindStatusThread = null;
				}
				Toast.makeText(
						ChooseCameraActivity.this,
						getResources().getString(
								R.string.txtCameraHaveBindAndContact),
						Toast.LENGTH_SHORT).show();
				Intent biead_have_bind_intent = new Intent(
						ChooseCameraActivity.this, AddCameraActivity.class);
				biead_have_bind_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(biead_have_bind_intent);
				finish();
				MyUtils.animationRunOut(ChooseCameraActivity.this);
				break;
			// Posted by GetBindStatusThread when the request fails or the reply is not 300-302.
			case -7:
				if (getBindStatusThread != null) {
					getBindStatusThread.interrupt();
					getBindStatusThread = null;
				}
				Toast.makeText(ChooseCameraActivity.this,
						getResources().getString(R.string.register_error_server_exception),
						Toast.LENGTH_SHORT).show();
				break;
			// The server answered 301 or 302: shows the password error and reopens the prompt with
			// type 1, which restarts ThreadCheckCameraPass with the typed password.
			case 0:
				if (getBindStatusThread != null) {
					getBindStatusThread.interrupt();
					getBindStatusThread = null;
				}
				Toast.makeText(ChooseCameraActivity.this,
						getResources()
								.getString(R.string.txtCameraPasswordError),
						Toast.LENGTH_SHORT).show();
				mShowDialog(1);
				break;
			// The clicked camera matched an entry in FragmentMainActivity.DeviceList.
			case 106:
				Toast.makeText(ChooseCameraActivity.this,
						getResources().getString(R.string.txtCameraExist),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Fetches the bind status for uid and maps the JSON "ret" field to a message: 300 to -37, 301
	 * or 302 to 0, and any other value, an empty reply or a failed request to -7.
	 */
	public class GetBindStatusThread extends Thread {
		private int ret;
		private String uid;
		public String getUid() {return uid;}
		public void setUid(String uid) {this.uid = uid;}
		public GetBindStatusThread(String uid) {this.uid = uid;}
		public void run() {
			String strResult = "";
			try {
				strResult = HttpConnectUtilV2.getBindStatu(uid);
			} catch (Exception e) {e.printStackTrace();}
			if (strResult!=null&&!strResult.equals("")) {
				try {
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					// If parsing fails, ret keeps its value, 0 on a fresh thread, which falls
					// through to -7.
					ret = Integer.valueOf(person.getInt("ret"));
					Log.i("ret", ret + "");
				} catch (Exception e) {};
				if (ret == 300) {
					Message msg = handler.obtainMessage();
					msg.what = -37;
					handler.sendMessage(msg);
				} else if (ret == 301 || ret == 302) {
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = -7;
					handler.sendMessage(msg);
				}
			} else {
				Message msg = handler.obtainMessage();
				msg.what = -7;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Frame callbacks are left empty; this screen shows no video.
	 */
	@Override
	public void receiveFrameData(Camera paramCamera, int paramInt,
			Bitmap paramBitmap) {

	}

	@Override
	public void receiveFrameInfo(Camera paramCamera, int paramInt1,
			long paramLong, int paramInt2, int paramInt3, int paramInt4,
			int paramInt5) {

	}

	/**
	 * Relays the session result code as msg.what, with the camera's UID under "requestDevice",
	 * which case 5 checks. The cast requires a MyCamera.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUID());
		Log.i("bing",
				"receiveSessionInfo UID:" + ((MyCamera) camera).getUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Relays channel results the same way, adding the channel number.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUID());
		bundle.putInt("sessionChannel", sessionChannel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Relays control replies with the IOCtrl type as msg.what and the payload under "data".
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);
		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
