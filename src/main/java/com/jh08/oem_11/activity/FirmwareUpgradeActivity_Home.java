/*
 * Runs a camera firmware upgrade from one screen. The start button sends an upgrade request over
 * the IOTC channel, a background Runnable moves a progress wheel, and a reconnect thread waits for
 * the camera to come back online. Camera callbacks arrive on other threads and are forwarded as
 * Messages to the Handler, which makes every state decision on the main thread. The flag fields
 * are shared by the Handler, the progress Runnable and the reconnect thread. Success is reported
 * only after the camera reconnects, either because a 1922 reply already carried status 0 or
 * because the device then reports a higher firmware version than the one passed in.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;
import com.jh08.utils.ProgressWheel;
import com.jh08.utils.Urls;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.Timer;

//固件升级
public class FirmwareUpgradeActivity_Home extends Activity implements IRegisterIOTCListener {
	private String devUID,devUUID;
	private ImageView back;
	private TextView txtBack;
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	private Timer timer;
	/**
	 * progress is the current wheel step, mSetProgress is the last step the loop runs to, and time
	 * is the delay in milliseconds between steps. It starts at 2000 and is shortened once the
	 * device accepts the upgrade.
	 */
	private int progress,mSetProgress,time;
	private ProgressWheel pw_two;
	private TextView start;
	private boolean stop=true,running;
	private int	version_before,version_current;
	private Thread thread;
	private ConnectDeviceThread connectDeviceThread;
	/**
	 * updateSucceed starts true so the progress loop can run. updateInfoReceice turns true only on
	 * a status-0 reply or a higher reported version. isReceive marks a pending device-info
	 * request, so that only one of the response and the timeout acts on it.
	 */
	private Boolean updateSucceed=true,updateInfoReceice=false,isReceive = false;
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firmware_upgrade);
		MyApplication.getInstance().addActivity(this);
		Bundle param = this.getIntent().getExtras(); 
		if(param!=null){
			devUID = param.getString("dev_uid");
			devUUID = param.getString("dev_uuid");
			// version_before is the firmware version before the upgrade. The version read back
			// after reconnecting must be strictly greater for the upgrade to count as successful.
			version_before = param.getInt("version");
		}
		
		// The camera and device entries are matched on both UUID and UID, ignoring case, in the
		// shared lists. mCamera stays null if no camera matches, and then the start button sends
		// nothing.
		for(MyCamera mCamera : FragmentMainActivity.CameraList){
			if(devUUID.equalsIgnoreCase(mCamera.getUUID())&&devUID.equalsIgnoreCase(mCamera.getUID())){
					this.mCamera = mCamera;
					break;
			}
		}
		
		for(DeviceInfo mDeviceInfo : FragmentMainActivity.DeviceList){				//寻找对应设备对象
			if(devUUID.equalsIgnoreCase(mDeviceInfo.UUID)&&devUID.equalsIgnoreCase(mDeviceInfo.UID)){
					mDevice = mDeviceInfo;
					break;
			}
		}
		
		if(mCamera!=null){
			// Registering here routes session and IOCtrl callbacks to this activity. onDestroy
			// removes the registration.
			mCamera.registerIOTCListener(this);
			password = mCamera.getPassword();
		}
		
		timer = new Timer();
		time = 2000;
		pw_two = (ProgressWheel)findViewById(R.id.progressBarTwo);
		
		back = (ImageView)findViewById(R.id.back);
		txtBack = (TextView)findViewById(R.id.txtBack);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				MyUtils.animationRunOut(FirmwareUpgradeActivity_Home.this);
			}
		});
		
		
		start = (TextView)findViewById(R.id.start);
		start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back.setVisibility(View.GONE);
				txtBack.setVisibility(View.GONE);
				start.setVisibility(View.GONE);
				if (mCamera != null) {
					Log.i("bing", "sendIOCtrl");
					byte[] b = Urls.IP_SERVER.getBytes();
					// The extra byte stays 0 because new Java arrays are zero-filled, and that is
					// what terminates the address.
					byte[] buffer = new byte[b.length+1];		//以0结尾的服务器地址
					System.arraycopy(b, 0,  buffer, 0, b.length);
					mCamera.sendIOCtrl(0, 1921, buffer);		//升级请求
					Message send = hand.obtainMessage();
					send.what = 117;		//开始显示升级进度
					hand.sendMessage(send);
				}
			}
		});
	}
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUUID());
		Message msg = hand.obtainMessage();
		msg.what = resultCode;
		msg.setData(bd);
		hand.sendMessage(msg);
	}

	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}
	
	/**
	 * Called off the main thread. It copies the channel and payload into a Bundle and posts the
	 * message type as msg.what, so the Handler's switch sees IOCtrl types and session result codes
	 * in the same space.
	 */
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		if (this.mCamera != null) {
			Bundle bd = new Bundle();
			bd.putInt("sessionChannel", sessionChannel);
			bd.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			hand.sendMessage(msg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When back is hidden, an upgrade is running. Returning false there skips the superclass,
		// which is where the default back handling lives, so the key does nothing.
		Intent intent = new Intent();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(back.isShown()){
				intent.setClass(this, FragmentMainActivity.class);
				startActivity(intent);
				finish();
				MyUtils.animationRunOut(this);
			}else{
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		MyUtils.stopLoadingDialog();
		if(mCamera!=null){
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}
	
	
	private Runnable r = new Runnable() {
		
		@Override
		public void run() {
			// running guards against case 117 starting a second progress thread while this one is
			// looping.
			running = true;
			while(true){
				// Steps advance only while both stop and updateSucceed are true; clearing either
				// one ends the progress thread.
				if(stop&&updateSucceed){
					// With mSetProgress at 100, steps 0 through 100 are drawn, and the loop exits
					// once progress reaches 101. At the default 2000 ms per step, step 99 is
					// reached after about 198 seconds.
					if(progress<=mSetProgress){
						pw_two.incrementProgress(progress);
						// Step 99 is the deadline. If no status-0 reply has arrived by then,
						// updateSucceed is cleared to halt this loop, a loading dialog is shown,
						// and the camera is reconnected to check its version.
						if(progress==99){		//进度到99时仍未收到升级结果则重新连接设备
							if(!updateInfoReceice){	
								updateSucceed = false;
								if(connectDeviceThread!=null){
									connectDeviceThread.isRun = false;
									connectDeviceThread.interrupt();
									connectDeviceThread = null;
								}
								Message msg = hand.obtainMessage();
								msg.what = 186;		//开始重新连接
								hand.sendMessage(msg);
								connectDeviceThread = new ConnectDeviceThread();
								connectDeviceThread.start();
								return ;
							}else
								updateSucceed = true;
						}
						Log.i("bing", "progress:"+progress+"  time:"+time);
						progress++;
						try {
							Thread.currentThread().sleep(time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						// When the wheel completes, message 154 is sent. It reconnects the camera
						// rather than declaring success.
						stop = false;				//停止进行
						Message msg = hand.obtainMessage();
						msg.what = 154;		//进度完成
						hand.sendMessage(msg);
						running = false;
						return ;
					}
				}else
					return ;
			}
			
		}
	};

	/**
	 * Posted 7000 ms after a device-info request. If the response has not cleared isReceive by
	 * then, the upgrade is reported as failed.
	 */
	private Runnable runnable_timeout = new Runnable() {
		
		@Override
		public void run() {
			if(isReceive){
				isReceive = false;
				Message send = hand.obtainMessage();
				send.what = 137;		//升级失败
				hand.sendMessage(send);
			}
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so it handles messages on the
	 * main looper. It is the only place that touches views other than the wheel.
	 */
	private Handler hand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			String requestDevice = data.getString("requestDevice");
			byte[] byDat = data.getByteArray("data");
			Intent intent = new Intent();
			switch(msg.what){
			case 186:		//开始重新连接
				MyUtils.stopLoadingDialog();
				MyUtils.creatLoadingDialog(FirmwareUpgradeActivity_Home.this);
				break;
			case -41:					//重新连接成功，发送报文获取最新信息
				if(connectDeviceThread!=null){
					connectDeviceThread.isRun = false;
					connectDeviceThread.interrupt();
					connectDeviceThread = null;
				}
				// After reconnecting, if no status-0 reply was seen, the version is checked
				// instead. isReceive is set before the request, so that the response or the
				// 7-second timeout can claim it, whichever comes first.
				if(!updateInfoReceice){
					updateSucceed = true;
					if(mCamera!=null){
						isReceive = true;
						mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
						hand.postDelayed(runnable_timeout, 7000);
					}
					break;
				}
				MyUtils.stopLoadingDialog();
				if(thread!=null){
					thread.interrupt();
					thread = null;
				}
				Toast.makeText(FirmwareUpgradeActivity_Home.this, getResources().getString(R.string.txtCameraUpdateSuccessful), Toast.LENGTH_SHORT).show();
				intent.setClass(FirmwareUpgradeActivity_Home.this, FragmentMainActivity.class);
				FirmwareUpgradeActivity_Home.this.startActivity(intent);
				FirmwareUpgradeActivity_Home.this.finish();
				MyUtils.animationRunOut(FirmwareUpgradeActivity_Home.this);
				break;
				
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
				if(isReceive){
					isReceive = false;
					// The response is read as a 16-byte model, a 16-byte vendor, and a
					// little-endian int at offset 32 holding the firmware version.
					byte[] model = new byte[16];
					byte[] vender = new byte[16];
					System.arraycopy(byDat, 0, model, 0, model.length);
					System.arraycopy(byDat, 16, vender, 0, vender.length);
					
					version_current = Packet.byteArrayToInt_Little(byDat, 32);
					if(version_current>version_before){
						updateInfoReceice = true;
						updateSucceed = true;
						Toast.makeText(FirmwareUpgradeActivity_Home.this, getResources().getString(R.string.txtCameraUpdateSuccessful), Toast.LENGTH_SHORT).show();
						MyUtils.stopLoadingDialog();
						intent.setClass(FirmwareUpgradeActivity_Home.this, FragmentMainActivity.class);
						FirmwareUpgradeActivity_Home.this.startActivity(intent);
						FirmwareUpgradeActivity_Home.this.finish();
						MyUtils.animationRunOut(FirmwareUpgradeActivity_Home.this);
					}else{
						updateInfoReceice = false;
						updateSucceed = false;
						if(thread!=null){
							thread.interrupt();
							thread = null;
						}
						Toast.makeText(FirmwareUpgradeActivity_Home.this, getResources().getString(R.string.txtCameraUpdateFailed), Toast.LENGTH_SHORT).show();
						MyUtils.stopLoadingDialog();
						if(connectDeviceThread!=null){
							connectDeviceThread.isRun = false;
							connectDeviceThread.interrupt();
							connectDeviceThread = null;
						}
						
						intent.setClass(FirmwareUpgradeActivity_Home.this, FragmentMainActivity.class);
						FirmwareUpgradeActivity_Home.this.startActivity(intent);
						FirmwareUpgradeActivity_Home.this.finish();
						MyUtils.animationRunOut(FirmwareUpgradeActivity_Home.this);
					}
				}
				
				break;
				
			case 1922:			//升级指令回复
				// The length check ensures that index 21, the status byte, exists.
				if(byDat!=null&&byDat.length>21){
					if(byDat[21]==0x00){
						updateInfoReceice = true;
						updateSucceed = true;
						Log.i("bing", "data[21] == 0");
						stop = true;
						// The delay is spread so that the remaining steps take about 40 seconds in
						// total. For example, at progress 60 the delay is 40/40*1000 = 1000 ms,
						// and 40 more steps take 40 s.
						time = (int)(40.0f/(100-progress)*1000);
					}
						
					// Status 1 halts the progress loop through stop and goes straight to
					// reconnecting. The later version check then decides the outcome.
					if(byDat[21]==0x01){
						updateInfoReceice = false;
						updateSucceed = false;
						stop = false;		//停止进行
						Log.i("bing", "data[21] == 1");
						if(thread!=null){
							thread.interrupt();
							thread = null;
						}
						Toast.makeText(FirmwareUpgradeActivity_Home.this, getResources().getString(R.string.txtCameraReConnecting), Toast.LENGTH_LONG).show();
						MyUtils.creatLoadingDialog(FirmwareUpgradeActivity_Home.this);
						connectDeviceThread = new ConnectDeviceThread();
						connectDeviceThread.start();
					}
					if(byDat[21]==0x02)
						Log.i("bing", "data[21] == 2");
				}
				break;
			case 117:		//开始显示升级进度
				// Resets the wheel and counters for a fresh run. The toast is shown even when a
				// thread is already running.
				if(!running){
					progress = 0;
					mSetProgress = 100;
					if (mSetProgress > 100){
						mSetProgress = 0;
					}
					pw_two.resetCount();
					thread = new Thread(r);
					thread.start();
				}
				Toast.makeText(FirmwareUpgradeActivity_Home.this, getResources().getString(R.string.txtCameraStartUpdate), Toast.LENGTH_SHORT).show();
				break;
			case 154:		//进度完成
				Log.i("bing", "IPCAM_UPDATA_SUCCEED");
				if(connectDeviceThread!=null){
					connectDeviceThread.isRun = false;
					connectDeviceThread.interrupt();
					connectDeviceThread = null;
				}
				Toast.makeText(FirmwareUpgradeActivity_Home.this, getResources().getString(R.string.txtCameraReConnecting), Toast.LENGTH_LONG).show();
				MyUtils.stopLoadingDialog();
				MyUtils.creatLoadingDialog(FirmwareUpgradeActivity_Home.this);
				connectDeviceThread = new ConnectDeviceThread();
				connectDeviceThread.start();
				break;
			case 137:		//升级失败
				MyUtils.stopLoadingDialog();
				updateInfoReceice = false;
				updateSucceed = false;
				stop = false;		//停止进行
				Log.i("bing", "data[21] == 1");
				if(thread!=null){
					thread.interrupt();
					thread = null;
				}
				if(connectDeviceThread!=null){
					connectDeviceThread.isRun = false;
					connectDeviceThread.interrupt();
					connectDeviceThread = null;
				}
				Toast.makeText(FirmwareUpgradeActivity_Home.this, getResources().getString(R.string.txtCameraUpdateFailed), Toast.LENGTH_SHORT).show();
				intent.setClass(FirmwareUpgradeActivity_Home.this, FragmentMainActivity.class);
				FirmwareUpgradeActivity_Home.this.startActivity(intent);
				FirmwareUpgradeActivity_Home.this.finish();
				MyUtils.animationRunOut(FirmwareUpgradeActivity_Home.this);
				break;
			case 155:		//重新连接失败
				MyUtils.stopLoadingDialog();
				if(thread!=null){
					thread.interrupt();
					thread = null;
				}
				if(connectDeviceThread!=null){
					connectDeviceThread.isRun = false;
					connectDeviceThread.interrupt();
					connectDeviceThread = null;
				}
				Toast.makeText(FirmwareUpgradeActivity_Home.this, getResources().getString(R.string.txtCameraReConnectFailed), Toast.LENGTH_SHORT).show();
				Intent mIntent = new Intent();
				mIntent.setClass(FirmwareUpgradeActivity_Home.this, FragmentMainActivity.class);
				FirmwareUpgradeActivity_Home.this.startActivity(mIntent);
				FirmwareUpgradeActivity_Home.this.finish();
				MyUtils.animationRunOut(FirmwareUpgradeActivity_Home.this);
				break;
			}
			
		};
		

	};
	
	/**
	 * Disconnects the camera and polls until the shared device entry reports Online, then posts
	 * -41. It posts 137 if 60 seconds pass. Setting isRun to false ends the loop at its next
	 * check, and interrupting only cuts a sleep short.
	 */
	private class ConnectDeviceThread extends Thread {
		
		private boolean isRun = false;
		private long times;
		
		public ConnectDeviceThread() {
			super();
			isRun = true;
			times = System.currentTimeMillis();
		}
	
		
		@Override
		public void run() {
			if (mCamera != null) {
				
				mCamera.disconnect();
				mCamera.stop(0);
				// Marking the device offline first means a later Online value of true reflects a
				// reconnection made after this point.
				mDevice.Online = false;
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				while (true) {
					if (!isRun){
						return ;
					}
					
					// times is taken in the constructor, so the 60-second limit includes the
					// initial 5-second wait. Checks happen about every 5 seconds, so roughly 11
					// polls occur before the timeout.
					if(System.currentTimeMillis()-times>1*60*1000){		//操作60s超时
						Log.i("bing", "GET_TIMEOUT");
						isRun = false;
						Message msg = hand.obtainMessage();
						msg.what = 137;		//升级失败
    					hand.sendMessage(msg);
						break;
					}
					Log.i("bing", "start");
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(mDevice.Online){
						Log.i("bing", "RECONNECT_CAMERA_SUCCES");
						isRun = false;
						Message msg = hand.obtainMessage();
						msg.what = -41;		//重新连接成功
    					hand.sendMessage(msg);
						break;
					}
				}
			}
		}
	}

}
