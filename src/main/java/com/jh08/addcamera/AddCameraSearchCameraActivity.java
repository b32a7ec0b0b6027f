/*
 * Polls the local network once a second for the device whose UID was passed in, then lists it so
 * binding can continue. A SearchCameraThread calls Camera.SearchLAN. On a match it adds the UID to
 * the shared uidList and posts FOUND_CAMERA, and the handler then stops the thread, hides the wave
 * animation and refreshes the adapter. The adapter reports a chosen UID back through
 * onCameraStartBind, which sends it with the router settings to the location step. The thread is
 * stopped in onDestroy and before any new one starts.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.adapter.CameraSearchListAdapter;
import com.jh08.listener.CameraStartBingListener;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;
import com.jh08.view.CircleWaveView;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;

/**
 * Searches the LAN for the camera being added and lists it once found
 *
 */
public class AddCameraSearchCameraActivity extends Activity implements View.OnClickListener,CameraStartBingListener {

	private ImageView iv_left;
	private TextView title_name;
	private ImageView iv_right;
	private ListView listView;
	/**
	 * Filled by the search thread and shown by the adapter; each new thread clears it in its
	 * constructor.
	 */
	private ArrayList<String> uidList = new ArrayList<String>();
	private CameraSearchListAdapter searchListAdapter;
	/**
	 * Scan mode, passed on unchanged to the next screen.
	 */
	private int SCAN_NET;
	private CircleWaveView search_animation;
	private static final int FOUND_CAMERA =100;
	private String wifi_ssid;// 路由器SSID
	private String wifi_pass;// 路由器密码
	private String mDev_UID;// add camera use
	private int capabilities;
	private SearchCameraThread searchCameraThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera_search_camera);

		initView();
		initEvents();
		initData();
	}

	private void initData() {

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			wifi_ssid = bundle.getString("wifi_ssid");
			wifi_pass = bundle.getString("wifi_pass");
			capabilities = bundle.getInt("capabilities");
			mDev_UID = bundle.getString("dev_uid");
			// Without extras mDev_UID stays null, and no found UID equals null, so the search
			// keeps polling until the screen stops it.
			SCAN_NET = bundle.getInt("SCAN_NET");
		}
		
		searchListAdapter = new CameraSearchListAdapter(AddCameraSearchCameraActivity.this,uidList);
		searchListAdapter.registerCameraBingListener(AddCameraSearchCameraActivity.this);
		listView.setAdapter(searchListAdapter);
		
		// Any previous thread is stopped first, so only one thread writes to uidList.
		stopScanThread();
		searchCameraThread = new SearchCameraThread();
		searchCameraThread.start();
	}

	private void initEvents() {

		iv_left.setOnClickListener(this);
	}

	private void initView() {

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.search_camera));
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
		title_name.getPaint().setFakeBoldText(true);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		iv_right.setImageResource(R.drawable.confirm_bac_selector);
		listView = (ListView) findViewById(R.id.listView);
		search_animation = (CircleWaveView) findViewById(R.id.search_animation);
	}
	
	/**
	 * Runs on the main thread so the view updates happen there. Calling stopScanThread here
	 * interrupts the one-second sleep of the thread that found the camera.
	 */
	private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case FOUND_CAMERA:
				stopScanThread();
				search_animation.setVisibility(View.GONE);
				searchListAdapter.notifyDataSetChanged(uidList);
				break;
			}
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * Clears isRun and interrupts the thread so any sleep ends early; the loop then sees isRun
     * false and exits. The field is set to null so a later call does nothing.
     */
    private void stopScanThread(){
   	 	if(searchCameraThread != null){
   	 		searchCameraThread.isRun = false;
   	 		searchCameraThread.interrupt();
   	 		searchCameraThread =null;
   	 	}
    }
    
    @Override
	public void onCameraStartBind(String uid) {
		// An empty UID is ignored. Any other UID is sent on with the scan mode and router
		// settings, and this screen closes.
		if(!uid.equals("")){
			Log.i("Search", "onCameraStartBind:"+uid);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(AddCameraSearchCameraActivity.this, AddCameraSelectLocationActivity.class);
			bundle.putInt("SCAN_NET", SCAN_NET);
			bundle.putString("dev_uid", uid);
			bundle.putString("wifi_ssid", wifi_ssid);
			bundle.putString("wifi_pass", wifi_pass);
			bundle.putInt("capabilities", capabilities);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			AnimationUtils.animationRunIn(AddCameraSearchCameraActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_left:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回提示
	 */
	private void goBack() {
		DialogUtils.creatDialog_twoButton(AddCameraSearchCameraActivity.this,getResources().getString(R.string.add_camera_back_dialog_text),getResources().getString(R.string.cancel),getResources().getString(R.string.confirm), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.stopDialog_twoButton();
			}
			
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.stopDialog_twoButton();
				Intent intent = new Intent();
				intent.setClass(AddCameraSearchCameraActivity.this, FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				AnimationUtils.animationRunOut(AddCameraSearchCameraActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopScanThread();
	}
	
	
  private class SearchCameraThread extends Thread{
    	
    	private boolean isRun = false;
    	
    	public SearchCameraThread(){
    		isRun = true;
    		uidList.clear();
    	}
    	@Override
		public void run()
		{
			while (isRun)
			{
				// Each pass reads the current LAN responses. A null or empty result just waits a
				// second and tries again.
				st_LanSearchInfo[] arrResp = Camera.SearchLAN();
				if (arrResp != null && arrResp.length > 0)
				{
					for (st_LanSearchInfo resp : arrResp)
					{
						// The raw UID bytes become a string, and trim removes leading and trailing
						// characters at or below a space, NUL included, before comparing with the
						// expected UID.
						String uid = new String(resp.UID).trim();
						Log.i("Search", "uid:"+uid);
						// On the first match one UID is added and the inner loop ends. With isRun
						// cleared, the outer loop exits after the sleep, or sooner if the
						// handler's interrupt cuts the sleep short.
						if(!uid.equals("")&&uid.equals(mDev_UID)){
							isRun = false;
							uidList.add(uid);
							Message message = handler.obtainMessage();
							message.what = FOUND_CAMERA;
							handler.sendMessage(message);
							break;
						}
					}
				}
				// An interrupt lands here and is only printed; isRun alone decides whether the
				// loop goes on.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
    }

}
