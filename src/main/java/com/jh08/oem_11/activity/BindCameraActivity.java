/*
 * Lets the user give a newly found camera a room name, binds it to the user's account, then hands
 * it to the main screen. Picking a preset room starts BindDeviceThread at once, while a typed name
 * first goes through GetBindStatusThread. Both worker threads report back only by posting codes to
 * handler, which runs each next step on the main thread. After a successful bind, cameras that
 * pass the CID check are saved at once; the rest are first switched to cameraPassword by
 * ThreadChangeCameraPassword, which retries for twenty seconds and saves the camera on a reply or
 * on timeout. saveCamera adds the camera to FragmentMainActivity's static lists, notifies the
 * listener and opens the time zone screen.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.JH08Camera;
import com.jh08.bean.MyCamera;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.CameraPasswordUtil;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.DatabaseManager;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.jh08.view.ReboundScrollView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BindCameraActivity extends Activity implements IRegisterIOTCListener{
	/**
	 * One entry per preset room name, built in initView; only its personalize text is used, as the
	 * row label and as the nickname on click.
	 */
	private ArrayList<JH08Camera> list = new ArrayList<JH08Camera>();
	private String[] locale;
	/**
	 * Worker threads are kept in fields so the handler and onDestroy can interrupt and drop them.
	 */
	private GetBindStatusThread getBindStatusThread;
	private BindDeviceThread bindDeviceThread;
	private ThreadChangeCameraPassword threadChangeCameraPassword;
	private ImageView goBack, OK;
	private TextView txtOK;
	private ReboundScrollView scrollView;
	private SharedPreferences preferences;
	private EditText inputPwd;
	private TextView other;
	private SharedPreferences.Editor editor;
	/**
	 * cameraPassword is the password the camera is switched to and stored with; initView takes it
	 * from preferences, or from CameraPasswordUtil when none is saved.
	 */
	private String dev_nickname = "", dev_uid, cameraPassword;
	/**
	 * ret is written by both worker threads from the server's JSON reply and read right after. It
	 * starts at -1 and is not reset before parsing, so a reply that fails to parse is judged by
	 * the previous value.
	 */
	private int ret = -1, channel = 0, video_quality = 0;
	private String view_acc = Config.CAMERA_USERNAME;
	private String view_pwd = Config.CAMERA_PASSWORD;
	/**
	 * Passed unchanged, together with channel, into the DeviceInfo built by saveCamera.
	 */
	private int event_notification = 3;
	/**
	 * Static, so it must be set through setNotifyFragmentListener before a bind finishes;
	 * saveCamera calls it without a null check.
	 */
	public static OnNotifyFragmentListener notifyFragmentListener;
	private DatabaseManager manager = new DatabaseManager(BindCameraActivity.this);
	private MyCamera mCamera;
    /**
     * Set once the camera answers the set-password request; it stops further requests and keeps
     * runnable from reporting a timeout.
     */
    private boolean isReceive=false;
    
	
	/**
	 * Builds the LastFrame folder path under the DCIM directory of external storage; only the path
	 * is returned, and the folder is not created here.
	 */
	public static String getSnapPath() {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ Environment.DIRECTORY_DCIM + "/LastFrame/";
		File file2 = new File(dir);
		return file2.getAbsolutePath();
	}
	public static void setNotifyFragmentListener(OnNotifyFragmentListener notifyFragmentListener) {
		BindCameraActivity.notifyFragmentListener = notifyFragmentListener;
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personalize_activity);
		MyApplication.getInstance().addActivity(this);
		initView();

	}
	private void initView() {
		// Room names come from string resources so they follow the device language; the one the
		// user picks becomes dev_nickname.
		locale = new String[] { getResources().getString(R.string.txtLivingRoom), getResources().getString(R.string.txtKitchen), 
				getResources().getString(R.string.txtEntryway), getResources().getString(R.string.txtOffice), 
				getResources().getString(R.string.txtFamilyRoom), getResources().getString(R.string.txtGarage), 
				getResources().getString(R.string.txtBedroom), getResources().getString(R.string.txtKidsRoom), 
				getResources().getString(R.string.txtBasement), getResources().getString(R.string.txtUpstairs), 
				getResources().getString(R.string.txtDownstairs), getResources().getString(R.string.txtDiningRoom), 
				getResources().getString(R.string.txtDen), getResources().getString(R.string.txtMasterBedroom), 
				getResources().getString(R.string.txtHallway) };
		
		preferences = getSharedPreferences("account", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// The fallback is not written back here, so each opening of the screen without a saved
		// value asks CameraPasswordUtil for a new one.
		cameraPassword = preferences.getString("cameraPassword", CameraPasswordUtil.getRandomPassword());
        // The camera object is built only when the intent carries a non-empty uid. Its first
        // connection uses the password stored under that uid, or else a fixed default chosen by
        // the CID check.
        if (null != getIntent().getExtras().getString("uid") && !getIntent().getExtras().getString("uid").equals("")){
			dev_uid =  getIntent().getExtras().getString("uid");
			if(!preferences.getString(dev_uid, "").equals("")){
				mCamera = new MyCamera("Camera",dev_uid,Config.CAMERA_USERNAME,preferences.getString(dev_uid, ""));
			}else {
				if(CustomAppUtils.isJHTCamera_CID(getApplicationContext())){
				mCamera = new MyCamera("Camera",dev_uid,Config.CAMERA_USERNAME,Config.CAMERA_PASSWORD_ICHANO);
				}else {
					mCamera = new MyCamera("Camera",dev_uid,Config.CAMERA_USERNAME,Config.CAMERA_PASSWORD);
				}
			}
		}
		ListView listView = (ListView) findViewById(R.id.listView);
		goBack = (ImageView) findViewById(R.id.goBack);
		OK = (ImageView) findViewById(R.id.OK);
		txtOK = (TextView) findViewById(R.id.txtOK);
		other = (TextView) findViewById(R.id.other);
		inputPwd = (EditText) findViewById(R.id.inputPwd);
		scrollView = (ReboundScrollView) findViewById(R.id.scrollView);
		for (int i = 0; i < locale.length; i++) {
			JH08Camera camera = new JH08Camera();
			camera.setPersonalize(locale[i]);
			list.add(camera);
		}
		listView.setAdapter(new MyAdapter());
		MyUtils.setListViewHeightBasedOnChildren(listView);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Without a network, the click only posts 147, which shows a toast; nothing else
				// changes.
				if(!NetworkUtil.isNetworkAvailable(BindCameraActivity.this)){
					Message message = handler.obtainMessage();
					message.what = 147;
					handler.sendMessage(message);
				}else{
					MyUtils.creatLoadingDialog(BindCameraActivity.this);
					// A preset room skips the bind-status check that the typed-name path makes and
					// goes straight to BindDeviceThread.
					dev_nickname = list.get(position).getPersonalize();
					if (getBindStatusThread != null) {
						getBindStatusThread.interrupt();
						getBindStatusThread = null;
					}
					bindDeviceThread = new BindDeviceThread();
					bindDeviceThread.start();
				}
			}
		});

		// Switches from the room list to the free-text name field and opens the keyboard on it;
		// goBack and the back key switch back.
		other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				other.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				OK.setVisibility(View.VISIBLE);
				txtOK.setVisibility(View.VISIBLE);
				inputPwd.setVisibility(View.VISIBLE);
				inputPwd.setFocusableInTouchMode(true);
		        inputPwd.requestFocus();
		        InputMethodManager inputManager =(InputMethodManager)inputPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.showSoftInput(inputPwd,0);
				
			}
		});

		goBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the name field is shown, back only returns to the room list; otherwise it
				// opens FragmentMainActivity and finishes this screen.
				if (inputPwd != null && inputPwd.isShown()) {
					other.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.VISIBLE);
					OK.setVisibility(View.GONE);
					txtOK.setVisibility(View.GONE);
					inputPwd.setVisibility(View.GONE);
					MyUtils.animationRunOut(BindCameraActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(BindCameraActivity.this, FragmentMainActivity.class);
					startActivity(intent);
					finish();
					MyUtils.animationRunOut(BindCameraActivity.this);
				}
			}
		});
		OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera connection is opened before the name is checked, so it is already
				// coming up while the server is asked; saveCamera or onDestroy stops it later.
				mCamera.registerIOTCListener(BindCameraActivity.this);
				mCamera.connect(mCamera.getUID());
				mCamera.start(0, Config.CAMERA_USERNAME, mCamera.getPassword());
				// An empty or blank name posts 130 for a toast, and no thread is started.
				if(inputPwd.getText().toString().trim().equals("")){
					Message message = handler.obtainMessage();
					message.what = 130;
					handler.sendMessage(message);
				}else
				{
					MyUtils.creatLoadingDialog(BindCameraActivity.this);
					// The untrimmed text becomes the nickname; only the emptiness test trims.
					dev_nickname = inputPwd.getText().toString();
					if (getBindStatusThread != null) {
						getBindStatusThread.interrupt();
						getBindStatusThread = null;
					}
					// Status check first; the code it posts decides in handler whether
					// BindDeviceThread follows.
					getBindStatusThread = new GetBindStatusThread(mCamera.getUID());
					getBindStatusThread.start();
				}
			}
		});
		
	}
	
	
	

	/**
	 * 
	 * this thread for bind device
	 * 
	 */
	public class BindDeviceThread extends Thread {

		@Override
		public void run() {
			super.run();
			String strResult = "";
			String email;
			// Under the custom-build check, the stored email gets a fixed domain suffix before it
			// is sent; otherwise it is sent as stored.
			if(CustomAppUtils.isWattioCustom(BindCameraActivity.this)){
				 email = preferences.getString("email", "")+"@oem-partner.example";
			}else{
				 email = preferences.getString("email", "");
			}
			try {
				// CID cameras are registered with a fixed password constant; all others get
				// cameraPassword, which the camera is switched to after the bind.
				if(CustomAppUtils.isJHTCamera_CID(BindCameraActivity.this))
				{
					strResult = HttpConnectUtilV2.addDevice(email,
							preferences.getString("pass", ""), 
							dev_uid, 
							dev_nickname,
							Config.CAMERA_PASSWORD_ICHANO, 
							Config.SUPER_BIND_TYPE,
							"08");
				}else{
					strResult = HttpConnectUtilV2.addDevice(email,
							preferences.getString("pass", ""), 
							dev_uid, 
							dev_nickname,
							cameraPassword, 
							Config.SUPER_BIND_TYPE,
							"08");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null or empty reply posts -7. Otherwise ret 0 posts -31 and any other value of ret
			// posts -32.
			if (strResult != null && !strResult.equals("")) {
				try {
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					ret = jsonObject.getInt("ret");
					Log.i("ret", ret+ "");
				} catch (Exception e) {

				}
				if (ret == 0) {
					Log.i("debug", "\ufffd\u8c78\ufffd\udb9a\ude33\u0279\ufffd");
					if(CustomAppUtils.isWattioCustom(BindCameraActivity.this)){
						 // Under the custom-build check, the uid and nickname are also passed to
						 // waittoAddCamera before success is posted.
						 HttpConnectUtilV2.waittoAddCamera(dev_uid, dev_nickname, BindCameraActivity.this);
						}
					Message msg = handler.obtainMessage();
					msg.what = -31;
					handler.sendMessage(msg);
				} else {
					Log.i("debug", "\ufffd\u8c78\ufffd\ufffd\u02a7\ufffd\ufffd");
					Message msg = handler.obtainMessage();
					msg.what = -32;
					handler.sendMessage(msg);
				}

			} else {
				Log.i("debug", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
				Message msg = handler.obtainMessage();
				msg.what = -7;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 
	 * this thread for get bind status
	 * 
	 */
	public class GetBindStatusThread extends Thread {

		private String uid;

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public GetBindStatusThread(String uid) {
			this.uid = uid;
		}

		@Override
		public void run() {
			String strResult = "";
			try {
				// Only the uid is sent for this check; the account is not.
				strResult = HttpConnectUtilV2.getBindStatu(uid);

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (strResult != null && !strResult.equals("")) {
				try {
					JSONTokener jsonParser = new JSONTokener(strResult);
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					ret = jsonObject.getInt("ret");
					Log.i("ret", ret+ "");
				} catch (Exception e) {

				}

				// Worked cases: ret 300 posts -37 (already bound), 301 or 302 post 0 so handler
				// starts BindDeviceThread, and every other value, including the starting -1, posts
				// -7.
				if (ret == 300) {
					Log.i("debug", "\ufffd\u8c78\ufffd\ufffd\u02a7\ufffd\ufffd");
					Message msg = handler.obtainMessage();
					msg.what = -37;
					handler.sendMessage(msg);

				} else if (ret != 301 && ret != 302) {
					Log.i("debug", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
					Message msg = handler.obtainMessage();
					msg.what = -7;
					handler.sendMessage(msg);

				} else {
					Log.i("debug", "\ufffd\u8c78\u03b4\ufffd\ufffd\ufffd\ufffd");
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			} else {
				Log.i("debug", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
				Message msg = handler.obtainMessage();
				msg.what = -7;
				handler.sendMessage(msg);
			}
		}
	}



	/**
	 * One row per entry of list, showing its room name; recycled rows reuse their TextView through
	 * the ViewHold tag.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHold viewHold = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(BindCameraActivity.this).inflate(R.layout.personalize_listview_item, null);
				viewHold = new ViewHold();
				viewHold.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			viewHold.name.setText(list.get(position).getPersonalize());

			return convertView;
		}

		class ViewHold {
			public TextView name;
		}

	}

	public interface OnNotifyFragmentListener {
		/*
		 * when new camera added, notify Fragment to refresh
		 */
		public void onNewCameraAdd(MyCamera camera,DeviceInfo dev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Finishes a bind. It gives the camera its nickname, removes the password preference saved
	 * under its uid, and records a DeviceInfo with the password the camera should now have. It
	 * then publishes both to FragmentMainActivity and moves on to the time zone screen. CID
	 * cameras keep their connection; the others are first stopped, disconnected and unregistered
	 * from this activity.
	 */
	private void saveCamera(){
		if(mCamera!=null){
			//set my camera name
			mCamera.setName(dev_nickname);
			if(CustomAppUtils.isJHTCamera_CID(this)){
				
			}else{
				mCamera.stop(0);
				mCamera.disconnect();
				mCamera.unregisterIOTCListener(this);
			}
			//drop the password stored for this uid
			editor.remove(mCamera.getUID());
			editor.commit();
			// DeviceInfo gets id 0 and the password of its branch: the fixed constant for CID
			// cameras and cameraPassword otherwise. mCamera is set to the same value so later
			// connections use it.
			DeviceInfo dev;
			if(CustomAppUtils.isJHTCamera_CID(getApplicationContext())){
			    dev = new DeviceInfo(0L, mCamera.getUUID(),
						dev_nickname, 
						dev_uid, 
						view_acc
						, Config.CAMERA_PASSWORD_ICHANO, "", event_notification, channel, null);
				mCamera.setPassword(Config.CAMERA_PASSWORD_ICHANO);
			}else{
			    dev = new DeviceInfo(0L, mCamera.getUUID(),
						dev_nickname, 
						dev_uid, 
						view_acc
						, cameraPassword, "", event_notification, channel, null);
				mCamera.setPassword(cameraPassword);
			}
			mCamera.setIsShare("1");
		    // Added to the static lists before the listener is notified, so the listener already
		    // finds the camera there; onDestroy also checks CameraList and leaves this camera
		    // connected.
		    FragmentMainActivity.DeviceList.add(dev);
		    FragmentMainActivity.CameraList.add(mCamera);
		    notifyFragmentListener.onNewCameraAdd(mCamera, dev);
			Bundle bundle = new Bundle();
			// Only the uid and uuid go to the time zone screen; REORDER_TO_FRONT brings an
			// existing instance of it forward if the task has one.
			bundle.putString("dev_uid", dev.UID);
			bundle.putString("dev_uuid", dev.UUID);
			Intent intent = new Intent(BindCameraActivity.this,BindCameraSetTimeZoneActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			MyUtils.animationRunIn(this);
		}
	}
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType,byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUID());
		bundle.putInt("sessionChannel", sessionChannel);
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.setData(bundle);
        msg.what = avIOCtrlMsgType;
        handler.sendMessage(msg);
	}
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}
	/**
	 * 监听返回键
	 */
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			// Back is handled like goBack and returns false; other keys get the default handling.
			boolean bRet = false;

			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (inputPwd != null && inputPwd.isShown()) {
					other.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.VISIBLE);
					OK.setVisibility(View.GONE);
					txtOK.setVisibility(View.GONE);
					inputPwd.setVisibility(View.GONE);
					MyUtils.animationRunOut(BindCameraActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(BindCameraActivity.this, FragmentMainActivity.class);
					startActivity(intent);
					finish();
					MyUtils.animationRunOut(BindCameraActivity.this);
				}
				break;
			default:
				bRet = super.onKeyDown(keyCode, event);
				break;
			}

			return bRet;
		}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (threadChangeCameraPassword != null) {
			threadChangeCameraPassword.isRun = false;
			threadChangeCameraPassword.interrupt();
			threadChangeCameraPassword = null;
		}
		if (bindDeviceThread != null) {
			bindDeviceThread.interrupt();
			bindDeviceThread = null;
		}
		if (getBindStatusThread != null) {
			getBindStatusThread.interrupt();
			getBindStatusThread = null;
		}
		MyUtils.stopLoadingDialog();
		// A camera that saveCamera put in CameraList stays connected for the main screen; one that
		// was never saved is shut down here.
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			if (!FragmentMainActivity.CameraList.contains(mCamera)) {
				mCamera.stop(0);
				mCamera.disconnect();
			}
		}
		if(handler!=null&&runnable!=null){
			handler.removeCallbacks(runnable);
		}
	}
	/**
	 * Posts 142, the same code as the password-change timeout, but only if no set-password reply
	 * has arrived; onDestroy removes any pending post of it.
	 */
	private Runnable runnable = new Runnable(){
		@Override
		public void run() {
			if(!isReceive){
				Log.i("bing", "runnable cameraPassword:"+cameraPassword);
				Message message = handler.obtainMessage();
				message.what = 142;
				handler.sendMessage(message);
			}
			
		}
	};
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// data comes only with messages posted by receiveIOCtrlData; the internal codes carry
			// none, so it is null for them.
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			// reply of the camera to the set-password request
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP:
			    isReceive=true;
				MyUtils.stopLoadingDialog();
				// The first byte of the reply is the result, and 0 saves the camera at once. With
				// another value, the dialog closes and no more requests go out because isReceive
				// is set. The thread's 20-second timeout still posts 142, which then saves the
				// camera.
				if (data != null && data[0] == 0) {
					if (threadChangeCameraPassword != null) {
						threadChangeCameraPassword.isRun = false;
						threadChangeCameraPassword.interrupt();
						threadChangeCameraPassword = null;
					}
					saveCamera();
				}
				break;
			case 130:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.camera_set_name), Toast.LENGTH_SHORT).show();
				break;
			case -37:
				MyUtils.stopLoadingDialog();
				if (getBindStatusThread != null) {
					getBindStatusThread.interrupt();
					getBindStatusThread = null;
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.camera_has_been_bound), Toast.LENGTH_SHORT).show();
				break;
			// Posted by both worker threads when the server reply is missing or the status code is
			// unexpected.
			case -7:
				MyUtils.stopLoadingDialog();
				if (bindDeviceThread != null) {
					bindDeviceThread.interrupt();
					bindDeviceThread = null;
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_server_exception), Toast.LENGTH_SHORT).show();
				break;
			// addDevice answered with ret 0
			case -31:
				if (bindDeviceThread != null) {
					bindDeviceThread.interrupt();
					bindDeviceThread = null;
				}
				if (threadChangeCameraPassword != null) {
					threadChangeCameraPassword.isRun = false;
					threadChangeCameraPassword.interrupt();
					threadChangeCameraPassword = null;
				}
				// CID cameras keep the fixed password, so no change is sent and saving happens at
				// once; the loading dialog stays up until this screen is destroyed.
				if(CustomAppUtils.isJHTCamera_CID(getApplicationContext())){
					saveCamera();
				}else
				{
				  threadChangeCameraPassword = new ThreadChangeCameraPassword();
				  threadChangeCameraPassword.start();
				}
				break;
			case -32:
				MyUtils.stopLoadingDialog();
				if (bindDeviceThread != null) {
					bindDeviceThread.interrupt();
					bindDeviceThread = null;
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_server_exception), Toast.LENGTH_SHORT).show();
				break;
			// bind status 301 or 302: go on with binding
			case 0:
				if (getBindStatusThread != null) {
					getBindStatusThread.interrupt();
					getBindStatusThread = null;
				}
				if (bindDeviceThread != null) {
					bindDeviceThread.interrupt();
					bindDeviceThread = null;
				}
				bindDeviceThread = new BindDeviceThread();
				bindDeviceThread.start();
				break;
			case 147:
				Toast.makeText(BindCameraActivity.this, getResources().getString(R.string.txtNoNetWork),Toast.LENGTH_SHORT).show();
				break;
			// password change timed out: save the camera anyway
			case 142:
                if (threadChangeCameraPassword != null) {
					threadChangeCameraPassword.isRun = false;
					threadChangeCameraPassword.interrupt();
					threadChangeCameraPassword = null;
				}
				MyUtils.stopLoadingDialog();
				// Records under this uid in the camera preferences that the password change timed
				// out, then saves the camera with cameraPassword as if the change had worked.
				SharedPreferences prefer = getSharedPreferences("camera",Context.MODE_PRIVATE);
				prefer.edit().putBoolean(mCamera.getUID(),true).commit();
				saveCamera();
				break;
			default:
				break;
			}

		}
	};
	
	private class ThreadChangeCameraPassword extends Thread {
		/**
		 * startTime fixes the 20-second window at construction, so the timeout counts from the
		 * successful bind, not from the first request.
		 */
		private long startTime = 0;
		/**
		 * Cleared by the handler and onDestroy to end the loop; an interrupt alone only cuts a
		 * sleep short, since the loop catches it and goes on.
		 */
		private boolean isRun = false;

		public ThreadChangeCameraPassword() {
			isRun = true;
			startTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			while (isRun) {
				// The timeout check comes first in each pass. After it fires, the rest of that
				// pass still runs once before the while test ends the loop.
				if (System.currentTimeMillis() - startTime > 20 * 1000) {
					isRun = false;
					Message message = handler.obtainMessage();
					message.what = 142;
					handler.sendMessage(message);
				}
				// The listener is registered again on each pass, and the camera reconnects only
				// when both the session and channel 0 are down.
				if (mCamera != null) {
					mCamera.registerIOTCListener(BindCameraActivity.this);
					if (!mCamera.isSessionConnected()&& !mCamera.isChannelConnected(0)) {
						mCamera.connect(mCamera.getUID());
						mCamera.start(0,Config.CAMERA_USERNAME, mCamera.getPassword());
					} 
					try {
						// The pause gives a fresh connection time to come up before the connected
						// check below; with it, a request goes out about every three seconds while
						// connected.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// 818: set-password request to the camera
					if(mCamera.isSessionConnected()&& mCamera.isChannelConnected(0)&&!isReceive){
					    // Sends the camera's current password as the old one and cameraPassword as
					    // the new one. Once isReceive is set, no more requests go out, though the
					    // loop runs until timeout or until isRun is cleared.
					    mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(mCamera.getPassword(), cameraPassword));
					}
					
					
				}
			}
		}
	};	
}
