/*
 * Starts adding a camera through one of two screens, a Wi-Fi setup screen or a QR-code scan
 * screen, and gets Wi-Fi turned on before either opens. When Wi-Fi is already enabled, a button
 * click stores a new random camera password under "cameraPassword" in the "account" preferences,
 * opens the chosen screen and finishes this one. Otherwise it shows a loading dialog and starts
 * ThreadOpenWiFi, which enables Wi-Fi, polls its state and posts a message to the handler. The
 * handler then does the same password store and navigation, picking the screen from scanAfterWifi.
 * The back arrow and the back key both return to FragmentMainActivity.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.jh08.Application.MyApplication;
import com.jh08.utils.CameraPasswordUtil;
import com.jh08.utils.MyUtils;
import com.jh08.utils.UploadUseLogUtil;
import com.jh08.utils.WifiAdmin;

public class AddCameraActivity extends Activity {

	private WifiAdmin wifiAdmin;
	private WifiManager wifiManager;
	/**
	 * Set only on the Wi-Fi-off path; the handler and onDestroy stop the thread and clear this
	 * field.
	 */
	private ThreadOpenWiFi threadOpenWiFi;
	private boolean scanAfterWifi; //true when the QR-scan button started the wait for Wi-Fi
	
	private Button btnFindCameraWifi; //wifi列表点击的按钮
	private Button btnFindCamera3G;//扫描二维码找摄像头
	private ImageView goBack;
	
	/**
	 * Built with no Looper argument while the activity is constructed, so handleMessage runs on
	 * the main thread even though the polling thread sends the message.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Sent by ThreadOpenWiFi once Wi-Fi reports enabled. Either button can lead here, and
			// each ends on the screen its Wi-Fi-on path would open.
			case -42:
				MyUtils.stopLoadingDialog();
				// The thread has already cleared isRun and returned before it sends, so this
				// mainly drops the reference so that onDestroy finds nothing left to stop.
				if(threadOpenWiFi != null){
					threadOpenWiFi.isRun = false;
					threadOpenWiFi.interrupt();
					threadOpenWiFi = null;
				}
				// The password is regenerated on every path that gets this far, so each pass
				// overwrites any value stored earlier.
				SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE).edit();
				editor.putString("cameraPassword", CameraPasswordUtil.getRandomPassword());
				editor.commit();
				// Example: the QR button pressed with Wi-Fi off sets scanAfterWifi to true, so
				// this opens ScanQRCodeActivity; the Wi-Fi-list button sets it to false and leads
				// to AddCameraSetWiFiActivity.
				Intent intent = new Intent(AddCameraActivity.this,scanAfterWifi ? ScanQRCodeActivity.class : AddCameraSetWiFiActivity.class);
				// If an instance of the target activity is already in the task, it is brought to
				// the front instead of a new one being created.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				AddCameraActivity.this.finish();
				MyUtils.animationRunIn(AddCameraActivity.this);
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera_activity_new2);
		MyApplication.getInstance().addActivity(this);
		initView();
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiAdmin = new WifiAdmin(getApplicationContext());
		wifiAdmin.openWifi();
		UploadUseLogUtil.get_instance(getApplicationContext(), "", "18", FragmentMainActivity.locationUtil).uploadUseLog();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity can be destroyed while the dialog is showing and the poll is running, so
		// both are stopped here and the thread cannot post to a finished screen.
		MyUtils.stopLoadingDialog();
		if(threadOpenWiFi != null){
			threadOpenWiFi.isRun = false;
			threadOpenWiFi.interrupt();
			threadOpenWiFi = null;
		}
	}
	
	

	private void initView() {
		btnFindCameraWifi = (Button) this
				.findViewById(R.id.btnFindCamWifi);
		btnFindCamera3G = (Button) this
				.findViewById(R.id.btnFindCam3G);
		goBack = (ImageView) this.findViewById(R.id.goBack);
		goBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent localIntent = new Intent(
						AddCameraActivity.this,
						FragmentMainActivity.class);
				localIntent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				AddCameraActivity.this.startActivity(localIntent);
				AddCameraActivity.this.finish();
				MyUtils.animationRunOut(AddCameraActivity.this);
			}
		});

		btnFindCameraWifi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(wifiManager != null && wifiManager.isWifiEnabled()){
					SharedPreferences preferences = getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = preferences.edit();
					String password = CameraPasswordUtil.getRandomPassword();
					editor.putString("cameraPassword", password);
					editor.commit();
					Intent localIntent = new Intent();
					localIntent.setClass(AddCameraActivity.this,
								AddCameraSetWiFiActivity.class);
						localIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						AddCameraActivity.this.startActivity(localIntent);
						AddCameraActivity.this.finish();
						MyUtils.animationRunIn(AddCameraActivity.this);
				}else{
					// Must be set before the thread starts, because the handler reads it only when
					// Wi-Fi comes on.
					scanAfterWifi = false;
					MyUtils.creatLoadingDialog(AddCameraActivity.this);
					threadOpenWiFi = new ThreadOpenWiFi();//开启线程来打开wifi
					threadOpenWiFi.start();
				}
			}
		});
		
		btnFindCamera3G.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(wifiManager != null && wifiManager.isWifiEnabled()){
					SharedPreferences preferences = getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = preferences.edit();
					String password = CameraPasswordUtil.getRandomPassword();
					editor.putString("cameraPassword", password);
					editor.commit();
					Intent localIntent = new Intent();
					localIntent.setClass(AddCameraActivity.this,
								ScanQRCodeActivity.class);
						localIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						AddCameraActivity.this.startActivity(localIntent);
						AddCameraActivity.this.finish();
						MyUtils.animationRunIn(AddCameraActivity.this);
				}else{
					scanAfterWifi = true;
					MyUtils.creatLoadingDialog(AddCameraActivity.this);
					threadOpenWiFi = new ThreadOpenWiFi();//开启线程来打开wifi
					threadOpenWiFi.start();
				}
			}
		});
	}
	
	/**
	 * 打开Wifi后，循环查看是否已打开Wifi
	 */
	private class ThreadOpenWiFi extends Thread {
		
		/**
		 * Cleared by the thread itself on success, or from outside by the handler or onDestroy to
		 * end the loop.
		 */
		public boolean isRun = false;
		
		public ThreadOpenWiFi() {
			isRun = true;
		}

		@Override
		public void run() {
			super.run();
			// After asking for Wi-Fi, it checks the state every 100 ms with no time limit; an
			// interrupt only cuts the current sleep short, and the loop ends once isRun is false.
			wifiManager.setWifiEnabled(true);
			while(isRun){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
					isRun = false;
					Message msg = new Message();
					// This value must match the case in handleMessage, or the navigation never
					// happens.
					msg.what = -42;
					handler.sendMessage(msg);
					return;
				}
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit as the goBack arrow: FragmentMainActivity is brought to the front and this
		// screen is finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent localIntent = new Intent(this,
					FragmentMainActivity.class);
			localIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(localIntent);
			finish();
			MyUtils.animationRunOut(this);
		}
		// Runs for every key, including the back key after finish has already been called.
		return super.onKeyDown(keyCode, event);
	}
}
