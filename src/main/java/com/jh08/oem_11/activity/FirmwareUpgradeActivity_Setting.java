/*
 * Runs a camera firmware upgrade from one screen and then checks that it worked. Pressing start
 * sends the upgrade request over the IOTC channel and starts a thread that moves a progress wheel
 * forward one step at a time, every 2000 ms at first. Device replies and worker-thread events all
 * reach the main thread as messages to one Handler, which changes the shared flags, the step delay
 * and the threads. When the wheel passes 100, or the device reports byte 21 as 1, a second thread
 * drops the connection and polls until the device is online again. The handler then asks for
 * device info and compares the reported version with the stored one to decide success or failure.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.utils.MyUtils;
import com.jh08.utils.ProgressWheel;
import com.jh08.utils.UploadUseLogUtil;
import com.jh08.utils.Urls;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

/**
 * Registered as IOTC listener on the matched camera in onCreate and unregistered in onDestroy;
 * callbacks only forward their data to the handler.
 */
public class FirmwareUpgradeActivity_Setting extends Activity implements IRegisterIOTCListener{
	private MyCamera mCamera = null;
	
	private DeviceInfo mDevice=null;
	
	private String devUUID;
	private String devUID;
	private String password;
	/**
	 * Version read from preferences at start; the upgrade counts as done only if the device later
	 * reports a strictly larger value.
	 */
	private int version_before;
	private int version_current;
	/**
	 * Cleared to end the progress loop; set true again only when the device reports byte 21 as 0.
	 */
	private boolean stop = true; 
	private int progress = 0;
    /**
     * Delay in ms between progress steps, read by the progress thread on each pass; starts at 2000
     * and is recomputed by the handler.
     */
    private int time;
	private int mSetProgress = 0;
	/**
	 * True while the progress thread is counting, so a repeated start message does not launch a
	 * second thread.
	 */
	private boolean running; 
	private Boolean updateSucceed = true;
	/**
	 * Set once the device has acknowledged the upgrade or reported a newer version; checked by the
	 * progress thread at step 99 and after reconnecting.
	 */
	private Boolean updateInfoReceice = false;
	
	/**
	 * Makes the device-info reply and the 7 s time-out exclude each other: whichever runs first
	 * clears it and the other does nothing; nothing here sets it back to true.
	 */
	private Boolean isReceive = true;
	private Thread thread;
	/**
	 * Taken from the launching intent, 0 if absent; stored as the new version on the
	 * reconnect-success path.
	 */
	private int ver_server = 0;
	
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private ProgressWheel pw_two;
    private ImageView back;
    private TextView txtBack;
    private TextView start;
    
    private ConnectDeviceThread connectDeviceThread;
	/**
	 * Moves the wheel from 0 to mSetProgress, sleeping time ms per step; with the first 2000 ms
	 * delay, reaching step 99 takes about 198 s unless a device reply shortens the delay.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			running = true;  
			// leaves once the upgrade is stopped or has failed (the handler then interrupts it)
			while(true){
				if(stop && updateSucceed){
					if (progress <= mSetProgress) {  
						pw_two.incrementProgress(progress);
						// At step 99 without an acknowledgement the count stops advancing, the
						// handler shows the loading dialog, and a fresh reconnect poll replaces
						// any running one instead of reporting completion.
						if(progress  == 99 ){
							if(updateInfoReceice == false){
								updateSucceed = false;
								if(connectDeviceThread != null){
									connectDeviceThread.isRun = false;
									connectDeviceThread.interrupt();
									connectDeviceThread = null;
								}
								Message msg =  hand.obtainMessage();
								msg.what = IPCAM_RECONNECT_CAMERA;
								hand.sendMessage(msg); 
								connectDeviceThread = new ConnectDeviceThread();
								connectDeviceThread.start();
								break;
							}else {
								updateSucceed = true;
							}
						}
						Log.i("bing", "progress:" + progress + "  time:" +time);
						progress++;
						try {
							// An interrupt only ends this sleep; the loop keeps going until stop
							// or updateSucceed is false, so interrupting alone does not end the
							// thread.
							Thread.currentThread().sleep(time); 
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {  
						// Past mSetProgress (100) the count is complete: stop is cleared so the
						// loop cannot go on, and the handler begins the reconnect check.
						stop = false;
						Message msg =  hand.obtainMessage();
						msg.what = IPCAM_UPDATA_SUCCEED;
						hand.sendMessage(msg); 
				        running = false;
				        break;
					}
				}else{
					break;
				}
			}
		}
	};
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.firmware_upgrade);
        MyApplication.getInstance().addActivity(this);
        
        // Preferences file named after the UID held statically by the settings screen; it supplies
        // the UUID, UID and previous version used below.
        settings = getSharedPreferences(CameraMainSettingsActivity.devUID,0);
        editor = settings.edit();
        
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        	ver_server = bundle.getInt("ver_server");
        }
     	
        if(settings != null){
        	devUUID = settings.getString("dev_uuid", "");
        	devUID = settings.getString("dev_uid", "");
        	version_before = settings.getInt("version", 0);
        }
	    // Matches the camera and the device record by both UUID and UID, ignoring case; if none
	    // matches, mCamera or mDevice stays null and pressing start takes the time-out path.
	    for(MyCamera camera : FragmentMainActivity.CameraList){
	   		if (devUUID.equalsIgnoreCase(camera.getUUID())&&
	   				devUID.equalsIgnoreCase(camera.getUID())) {
	   			mCamera = camera;
	   			mCamera.registerIOTCListener(this);
	   			break;
	   	  }
	    }
	    for(DeviceInfo dev:FragmentMainActivity.DeviceList){
	   		if (devUUID.equalsIgnoreCase(dev.UUID)&&
	   				devUID.equalsIgnoreCase(dev.UID)) {
	   			mDevice = dev;
	   			break;
	   	  }
	    }
		
	    if(mCamera != null){
	    	password = mCamera.getPassword();
	    	
	    	UploadUseLogUtil.get_instance(getApplicationContext(), mCamera.getUID(), "13", FragmentMainActivity.locationUtil).uploadUseLog();
	    }
	    
	    time = 2000;

        pw_two = (ProgressWheel) findViewById(R.id.progressBarTwo);
        back = (ImageView) findViewById(R.id.back);
        txtBack = (TextView) findViewById(R.id.txtBack);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setResult(RESULT_CANCELED);
                finish();
				MyUtils.animationRunOut(FirmwareUpgradeActivity_Setting.this);
            }
        });
        start = (TextView) findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	// Hides the back controls and start itself so the upgrade cannot be left or
            	// restarted through the UI.
            	back.setVisibility(View.GONE);
            	txtBack.setVisibility(View.GONE);
            	start.setVisibility(View.GONE);

            	// The request is sent only if the camera is known and its device record is online.
            	if(mCamera != null && mDevice!=null && mDevice.Online){
    				Log.i("bing","sendIOCtrl");
    	            mCamera.sendIOCtrl(
    	    					Camera.DEFAULT_AV_CHANNEL,
    	    					IOTYPE_INNER_SND_UPDATA_START_REQ,
    	    					Urls.IP_SERVER.getBytes());
    	    		 Message msg =  hand.obtainMessage();
    	    		 msg.what = IPCAM_UPDATA_START;
    	    		 hand.sendMessage(msg); 
            	}else{
	       			// IPCAM_GET_TIMEOUT has the same value as IPCAM_TIME_OUT, so the handler
	       			// treats this as a failed upgrade and opens the main screen.
	       			Message msg = hand.obtainMessage();
	        		msg.what = IPCAM_GET_TIMEOUT;
	        		hand.sendMessage(msg);
            	}
            	
            }
        });
    }
    /**
     * Forces a reconnect cycle: drops the session, marks the device offline, waits 5 s, then
     * checks every 5 s whether the device is online again, posting success or, after 60 s, a
     * time-out.
     */
    private class ConnectDeviceThread extends  Thread{
    	private  boolean isRun = false;
    	/**
    	 * Start of the 60 s window, taken when the thread object is created rather than when it
    	 * starts.
    	 */
    	private long times = System.currentTimeMillis();
    	public ConnectDeviceThread(){
    		isRun = true;
    	}
    	
		@Override
		public void run() {
			if(mCamera != null){
				mCamera.disconnect();
				 mCamera.stop(0);
				 mDevice.Online = false;
				 try
				 {
				   Thread.sleep(5000);
				 }	
				 catch (InterruptedException e)
				 {
					 e.printStackTrace();
				 }
				 // isRun is checked before each sleep, so clearing it and interrupting ends the
				 // thread on the next pass; the interrupt itself is swallowed.
				 while(true)
				 {
					 if(isRun == false) return;
					 if(System.currentTimeMillis() - times > 60000L){
						 Log.i("bing","GET_TIMEOUT");
						 isRun = false;
						 Message msg = hand.obtainMessage();
						 msg.what = IPCAM_GET_TIMEOUT;
						 hand.sendMessage(msg);
						 return ;
					 }
					 try
					 {
					   Thread.sleep(5000);
					 }	
					 catch (InterruptedException e)
					 {
						 e.printStackTrace();
					 }
					 Log.i("bing","start");
					 if(mDevice.Online){
						 isRun = false;
						 Log.i("bing","RECONNECT_CAMERA_SUCCES");
							Message msg = hand.obtainMessage();
							msg.what = IPCAM_RECONNECT_CAMERA_SUCCES;
							hand.sendMessage(msg);
							break;
					 }
				 }
			}
		}
    	
    }
    /**
     * These local codes share the handler's switch with the IOCtrl reply types below, which
     * receiveIOCtrlData passes through as msg.what.
     */
    private final static int IPCAM_UPDATA_START = 0x75;
    private final static int IPCAM_UPDATA_SUCCEED = 0x9A;
    private final static int IPCAM_TIME_OUT = 0x89;
    private final static int IPCAM_RECONNECT_CAMERA = 0xba;
    private final static int IPCAM_RECONNECT_CAMERA_SUCCES = -41;
    private final static int IPCAM_RECONNECT_CAMERA_FAILED = 0x9B;
    /**
     * Same value as IPCAM_TIME_OUT, so both reach the same case.
     */
    private final static int IPCAM_GET_TIMEOUT = 0x89;
    private final static int IOTYPE_USER_IPCAM_DEVINFO_REQ = 816;
    private final static int IOTYPE_USER_IPCAM_DEVINFO_RESP = 817;
    private final static int IOTYPE_INNER_SND_UPDATA_START_REQ = 1921;
    private final static int IOTYPE_INNER_SND_UPDATA_START_RESP = 1922;
    /**
     * Posted 7 s after the device-info request; fails the upgrade if no reply has cleared
     * isReceive first.
     */
    private Runnable runnable_timeout = new Runnable() {
		public void run() {
			if(isReceive){
				 isReceive = false;
				 Message msg = hand.obtainMessage();
				 msg.what = IPCAM_TIME_OUT;
				 hand.sendMessage(msg);
			}

		}
	};
    /**
     * Runs on the main thread, where all state changes from the worker threads and IOTC callbacks
     * are applied and the UI is touched.
     */
    private Handler hand = new Handler() {

        @Override
        public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			data.getString("requestDevice");
			byte[] avData = data.getByteArray("data");
			switch(msg.what){
				case IPCAM_UPDATA_START:
					if(!running){   
						progress = 0;   
						mSetProgress = 100;
						if (mSetProgress > 100) {   
							mSetProgress = 0;   
						}   
						pw_two.resetCount();   
						thread = new Thread(progressRunnable);
						thread.start(); 
					}
					Toast.makeText(FirmwareUpgradeActivity_Setting.this, getResources().getString(R.string.txtCameraStartUpdate), Toast.LENGTH_SHORT).show();
					break;
				case IPCAM_TIME_OUT:
					MyUtils.stopLoadingDialog();
					updateInfoReceice = false;
					updateSucceed = false;
					Log.i("bing", "data[21] == 1");
					stopThreads();
					Toast.makeText(FirmwareUpgradeActivity_Setting.this, getResources().getString(R.string.txtCameraUpdateFailed), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(FirmwareUpgradeActivity_Setting.this, FragmentMainActivity.class);
					startActivity(intent);
					finish();
			        MyUtils.animationRunOut(FirmwareUpgradeActivity_Setting.this);
					break;
				// Swaps any open loading dialog for a fresh one while the reconnect poll runs.
				case IPCAM_RECONNECT_CAMERA:
					MyUtils.stopLoadingDialog();
					MyUtils.creatLoadingDialog(FirmwareUpgradeActivity_Setting.this);
					break;
				case IPCAM_RECONNECT_CAMERA_SUCCES:
					if(connectDeviceThread != null){
						connectDeviceThread.isRun = false;
						connectDeviceThread.interrupt();
						connectDeviceThread = null;
					}
					// Without an earlier acknowledgement the version must be checked; with one,
					// success is reported at once and the server version is stored.
					if(!updateInfoReceice){
						// ask the device for its version to check whether the upgrade took effect
						updateSucceed = true;
						if(mCamera != null){
							mCamera.sendIOCtrl(
									Camera.DEFAULT_AV_CHANNEL,
									IOTYPE_USER_IPCAM_DEVINFO_REQ,
									AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
							// Removed by removeCallbacksAndMessages in onDestroy; otherwise
							// isReceive decides whether it still acts.
							hand.postDelayed(runnable_timeout, 7000);
						}
						break;
					}
					MyUtils.stopLoadingDialog();
					if(thread != null){
						thread.interrupt();
						thread = null;
					}
					editor.putInt("version", ver_server);
					editor.commit();
					Toast.makeText(FirmwareUpgradeActivity_Setting.this, getResources().getString(R.string.txtCameraUpdateSuccessful), Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
			        MyUtils.animationRunOut(FirmwareUpgradeActivity_Setting.this);
					break;
				case IPCAM_RECONNECT_CAMERA_FAILED:
					MyUtils.stopLoadingDialog();
					if(thread != null){
						thread.interrupt();
						thread = null;
					}
					if(connectDeviceThread != null){
						connectDeviceThread.isRun = false;
						connectDeviceThread.interrupt();
						connectDeviceThread = null;
					}
					Toast.makeText(FirmwareUpgradeActivity_Setting.this, getResources().getString(R.string.txtCameraReConnectFailed), Toast.LENGTH_SHORT).show();
					Intent intent2 = new Intent();
					intent2.setClass(FirmwareUpgradeActivity_Setting.this, FragmentMainActivity.class);
					startActivity(intent2);
					finish();
			        MyUtils.animationRunOut(FirmwareUpgradeActivity_Setting.this);
					break;
				// Reached when the wheel completes: starts a reconnect poll so the version can be
				// checked once the device is online again.
				case IPCAM_UPDATA_SUCCEED: 
					Log.i("bing", "IPCAM_UPDATA_SUCCEED");
					if(connectDeviceThread != null){
						connectDeviceThread.isRun = false;
						connectDeviceThread.interrupt();
						connectDeviceThread = null;
					}
					Toast.makeText(FirmwareUpgradeActivity_Setting.this, getResources().getString(R.string.txtCameraReConnecting), Toast.LENGTH_LONG).show();
					MyUtils.creatLoadingDialog(FirmwareUpgradeActivity_Setting.this);
					connectDeviceThread = new ConnectDeviceThread();
					connectDeviceThread.start();
					break;
			   case IOTYPE_INNER_SND_UPDATA_START_RESP:
					// Byte 21 of the reply selects the branch; replies of 21 bytes or fewer are
					// ignored.
					if(avData != null && avData.length > 21){
						if(avData[21] == 0){
							updateInfoReceice = true;
							updateSucceed = true;
							Log.i("bing", "data[21] == 0");
							stop = true;
							// Rescales the step delay so the remaining steps take about 40 s; e.g.
							// at progress 20 the delay becomes 40 / 80 * 1000 = 500 ms for the 80
							// steps left.
							time = (int)((float)40 / (100 - progress) * 1000);
						}
						
						// Abandons the count and goes straight to the reconnect poll, leaving the
						// version check to decide the outcome.
						if(avData[21] == 1){
							updateInfoReceice = false;
							updateSucceed = false;
							stop = false;
							Log.i("bing", "data[21] == 1");
							if(thread != null){
								thread.interrupt();
								thread = null;
							}
							Toast.makeText(FirmwareUpgradeActivity_Setting.this, getResources().getString(R.string.txtCameraReConnecting), Toast.LENGTH_LONG).show();
							MyUtils.creatLoadingDialog(FirmwareUpgradeActivity_Setting.this);
							connectDeviceThread = new ConnectDeviceThread();
							connectDeviceThread.start();
						}
						if(avData[21] == 2){
							Log.i("bing", "data[21] == 2");
						}
					}
					break;
			   case IOTYPE_USER_IPCAM_DEVINFO_RESP:
					if(isReceive){
						isReceive = false;
						byte[] model = new byte[16];
						byte[] vendor = new byte[16];
						// Reply layout read here: 16 bytes, then 16 more, then a little-endian int
						// at offset 32 holding the version; only the version is used.
						System.arraycopy(avData,0,model,0,16);
						System.arraycopy(avData,16,vendor,0,16);
						version_current = Packet.byteArrayToInt_Little(avData, 32);
						// Any version strictly above the stored one counts as success, e.g. 5
						// after 4; an equal or lower value counts as failure.
						if(version_current > version_before){
							updateInfoReceice = true;
							updateSucceed = true;
							Toast.makeText(FirmwareUpgradeActivity_Setting.this, getResources().getString(R.string.txtCameraUpdateSuccessful), Toast.LENGTH_SHORT).show();
							MyUtils.stopLoadingDialog();
							editor.putInt("version", version_current);
							editor.commit();
							Intent intent1 = new Intent();
							intent1.setClass(FirmwareUpgradeActivity_Setting.this, CameraMainSettingsActivity.class);
							setResult(RESULT_OK);
							finish();
					        MyUtils.animationRunOut(FirmwareUpgradeActivity_Setting.this);
						}else{
							updateInfoReceice = false;
							updateSucceed = false;
							if(thread != null){
								thread.interrupt();
								thread = null;
							}
							Toast.makeText(FirmwareUpgradeActivity_Setting.this, getResources().getString(R.string.txtCameraUpdateFailed), Toast.LENGTH_SHORT).show();
							MyUtils.stopLoadingDialog();
							if(connectDeviceThread != null){
								connectDeviceThread.isRun = false;
								connectDeviceThread.interrupt();
								connectDeviceThread = null;
							}
							Intent intent1 = new Intent();
							intent1.setClass(FirmwareUpgradeActivity_Setting.this, FragmentMainActivity.class);
							setResult(RESULT_OK);
							finish();
					        MyUtils.animationRunOut(FirmwareUpgradeActivity_Setting.this);
						}
					}
					break;
            }
        }
    }; 

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}

	@Override
	public void receiveSessionInfo(Camera camera, int error) {
		// Passes the session status on as the message code with the camera's UUID attached, so the
		// work runs on the handler's thread.
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera)camera).getUUID());
		Message msg = hand.obtainMessage();
		msg.what = error;
		msg.setData(bd);
		hand.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] arg3) {
		// Forwards only once a camera was matched in onCreate; the reply type becomes msg.what so
		// the handler can match IOCtrl types directly.
		if(mCamera != null){
			Bundle bd = new Bundle();
			bd.putInt("sessionChannel", avChannel);
			bd.putByteArray("data", arg3);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			hand.sendMessage(msg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// When the back button is hidden during the upgrade, the key is not passed to
			// super.onKeyDown.
			if(back.isShown()){
				setResult(RESULT_CANCELED);
				finish();
			}else{
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}
	@Override
    protected void onDestroy() {
		// Unregisters the listener, stops both threads and drops pending messages and the 7 s
		// time-out, so none of them acts after the screen is gone.
		MyUtils.stopLoadingDialog();
		if(mCamera != null){
			mCamera.unregisterIOTCListener(this);
		}
		stopThreads();
		hand.removeCallbacksAndMessages(null);
    	super.onDestroy();
    }

	/** Ends the progress thread and the reconnect polling. */
	private void stopThreads() {
		// Cleared before interrupting so the progress loop exits instead of resuming after its
		// interrupted sleep.
		stop = false;
		if(thread != null){
			thread.interrupt();
			thread = null;
		}
		if(connectDeviceThread != null){
			connectDeviceThread.isRun = false;
			connectDeviceThread.interrupt();
			connectDeviceThread = null;
		}
	}
}
