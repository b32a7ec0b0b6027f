/*
 * Lets the user type or scan a camera UID, then checks that the camera can be reached before
 * passing the UID on to BindCameraActivity. The OK listener validates the text and rejects UIDs
 * already in FragmentMainActivity.CameraList. It then starts ThreadCheckCameraPass, which connects
 * a MyCamera and polls it on a worker thread. Every outcome is posted as a Message to the one
 * handler, which shows toasts, stops the loading dialog, ends threads and navigates; these
 * outcomes are input errors, connection results and the server bind-status results of
 * GetBindStatusThread. The fields mCamera, threadCheckCameraPass, mUid and ret are shared between
 * those threads and the handler.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.Config;
import com.jh08.bean.MyCamera;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.MyUtils;
import com.jh08.zbar.CaptureActivity;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ScanQRCodeActivity extends Activity implements IRegisterIOTCListener {
	/**
	 * Passed to startActivityForResult for CaptureActivity and matched again in onActivityResult.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	
	/**
	 * Password dialog built by showDialog; it stays null until that runs, which is why the handler
	 * null-checks it before dismissing.
	 */
	private Dialog builder;

	/**
	 * Preferences file "account", keyed by camera UID with the password as value; showDialog
	 * writes entries and the -20009 path removes them.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	
	/**
	 * Camera being probed; it is created on the worker thread in ThreadCheckCameraPass and
	 * released by handler case -25 or by onDestroy.
	 */
	private MyCamera mCamera;
	private GetBindStatusThread getBindStatusThread = null;
	private ThreadCheckCameraPass threadCheckCameraPass = null;
	
	
	private EditText UID, password;
	private ImageView goBack;
	private ImageView OK;
	
	private Button scan;
	/**
	 * Written by GetBindStatusThread; it starts at -1, and a failed parse leaves the previous
	 * value in place.
	 */
	private int ret = -1;
	/**
	 * Trimmed UID saved once OK passes validation, so later password checks reuse it.
	 */
	private String mUid;
	
	/**
	 * Codes come from the worker threads (negative), the input checks (1xx), and any
	 * avIOCtrlMsgType forwarded by receiveIOCtrlData; codes with no case are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			// camera is not bound yet: check its password
			case 0:
				if (getBindStatusThread != null) {
					getBindStatusThread.interrupt();
					getBindStatusThread = null;
				}
				if (threadCheckCameraPass != null) {
					// Clearing isRun ends the polling loop at its next check, and interrupt cuts
					// short its 3-second sleep.
					threadCheckCameraPass.isRun = false;
					threadCheckCameraPass.interrupt();
					threadCheckCameraPass = null;
				}
				// Starts a new check with the default password, after stopping any running one so
				// that only one thread drives mCamera.
				threadCheckCameraPass = new ThreadCheckCameraPass(
						mUid,
						Config.CAMERA_PASSWORD);
				threadCheckCameraPass.start();
				
				break;
			// camera is already bound
			case -37:
				if (getBindStatusThread != null) {
					getBindStatusThread.interrupt();
					getBindStatusThread = null;
				}
				// The duration literal 1 is the value of Toast.LENGTH_LONG.
				Toast.makeText(ScanQRCodeActivity.this,
						getResources().getString(R.string.camera_has_bind), 1)
						.show();

				MyUtils.stopLoadingDialog();
				break;
			// bind status query failed
			case -7:
				MyUtils.stopLoadingDialog();
				if (getBindStatusThread != null) {
					getBindStatusThread.interrupt();
					getBindStatusThread = null;
				}

				Toast.makeText(getApplicationContext(),
						getResources()
								.getString(
										R.string.register_error_server_exception),
						Toast.LENGTH_SHORT).show();
				break;	
			// camera connected
			case -25:
				MyUtils.stopLoadingDialog();
				if (threadCheckCameraPass != null) {
					threadCheckCameraPass.isRun = false;
					threadCheckCameraPass.interrupt();
					threadCheckCameraPass = null;
				}
				// The UID is read before mCamera is nulled; if mCamera is already null, the extra
				// "uid" is null.
				String uid = null;
				// 检查摄像机密码通过后断开对话
				if (mCamera != null) {
					mCamera.stop(0);
					mCamera.disconnect();
					mCamera.unregisterIOTCListener(ScanQRCodeActivity.this);
					uid = mCamera.getUID();
				}
				MyUtils.stopLoadingDialog();
				mCamera = null;
				Intent intent = new Intent(ScanQRCodeActivity.this,
						BindCameraActivity.class);
				
				// Brings an existing BindCameraActivity to the front instead of stacking a new
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				MyUtils.animationRunIn(ScanQRCodeActivity.this);
				break;
			// camera connection timed out
			case -45:
				MyUtils.stopLoadingDialog();
				if (threadCheckCameraPass != null) {
					threadCheckCameraPass.isRun = false;
					threadCheckCameraPass.interrupt();
					threadCheckCameraPass = null;
				}

				Toast.makeText(ScanQRCodeActivity.this,
						getResources().getString(R.string.connect_fail),
						Toast.LENGTH_LONG).show();

				// Closes the password dialog, if one was shown, so the user returns to the UID
				// screen.
				if (builder != null) {
					builder.dismiss();
				}
				break;
			case 106:
				Toast.makeText(ScanQRCodeActivity.this,
						getResources().getString(R.string.txtCameraExist),
						Toast.LENGTH_SHORT).show();

				break;
			// wrong camera password
			case 132:
				MyUtils.stopLoadingDialog();
				if (threadCheckCameraPass != null) {
					threadCheckCameraPass.isRun = false;
					threadCheckCameraPass.interrupt();
					threadCheckCameraPass = null;
				}
				Toast.makeText(
						ScanQRCodeActivity.this,
						getResources().getString(
								R.string.txtCameraPasswordError),
						Toast.LENGTH_SHORT).show();

				if (builder != null) {
					builder.dismiss();
				}
				break;
			case 128:
				Toast.makeText(ScanQRCodeActivity.this,
						getResources().getString(R.string.txtPleaseInputUID),
						Toast.LENGTH_SHORT).show();

				break;
			case 129:
				Toast.makeText(ScanQRCodeActivity.this,
						getResources().getString(R.string.txtUIDLengthError),
						Toast.LENGTH_SHORT).show();

				break;
			case 130:
				Toast.makeText(
						ScanQRCodeActivity.this,
						getResources().getString(R.string.txtPleaseInputPassword),
						Toast.LENGTH_SHORT).show();
				break;
			case 136:
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.register_password_null),
						Toast.LENGTH_SHORT).show();
				break;

			}

		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manual_input_uid_activity);
		MyApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		preferences = getSharedPreferences("account", MODE_PRIVATE);
		editor = preferences.edit();
		UID = (EditText) findViewById(R.id.UID);
		UID.requestFocus();
		password = (EditText) findViewById(R.id.password);
		// While this stays GONE, isShown() is false, so the empty-password check (130) in the OK
		// listener cannot fire.
		password.setVisibility(View.GONE);
		scan = (Button) findViewById(R.id.scan);
		OK = (ImageView) findViewById(R.id.OK);
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(new OnClickListener(){
		public void onClick(View v){
			setResult(RESULT_CANCELED);
			finish();
			MyUtils.animationRunOut(ScanQRCodeActivity.this);
		}
		});
		scan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(ScanQRCodeActivity.this, CaptureActivity.class),
						REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
		  	}
		});

		OK.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Checks run in order: empty text gives 128, then fewer than 8 characters gives
				// 129 (e.g. "ABC1234" has 7), then an empty visible password gives 130. Length is
				// measured before trimming, so spaces count.
				if (UID.getText().toString().equals(
						"")){
					Message message = handler.obtainMessage();
					message.what = 128;
					handler.sendMessage(message);
				} else if (UID.getText().toString().length() < 8) {
					Message message = handler.obtainMessage();
					message.what = 129;
					handler.sendMessage(message);
				} else if (password.isShown() && password.getText().toString().equals("")) {
					Message message = handler.obtainMessage();
					message.what = 130;
					handler.sendMessage(message);
				} else {
					// Each saved camera's UID is compared with the trimmed input; a match posts
					// 106 and returns before any dialog or thread starts.
					mUid = UID.getText().toString().trim();
					if (FragmentMainActivity.CameraList != null && FragmentMainActivity.CameraList.size() > 0) {
						for (int j = 0; j < FragmentMainActivity.CameraList.size(); j++) {
							if (FragmentMainActivity.CameraList.get(j).getUID()
									.equals(mUid)){
								Message message = handler.obtainMessage();
								message.what = 106;
								handler.sendMessage(message);
								return;
							}
						}
						
					}
					
					// The loading dialog stays up until a handler case (-25, -45 or 132) stops it.
					MyUtils.creatLoadingDialog(ScanQRCodeActivity.this);
					threadCheckCameraPass = new ThreadCheckCameraPass(
							mUid,
							Config.CAMERA_PASSWORD);
					threadCheckCameraPass.start();
				}
			}

		});
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The polling thread is stopped before the camera is released, so it does not keep calling
		// a disconnected camera.
		if (threadCheckCameraPass != null) {
			threadCheckCameraPass.isRun = false;
			threadCheckCameraPass.interrupt();
			threadCheckCameraPass = null;
		}
		if (mCamera != null) {
			mCamera.stop(0);
			mCamera.disconnect();
			mCamera.unregisterIOTCListener(ScanQRCodeActivity.this);
		}


	}
	
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts like the goBack button, reporting RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			MyUtils.animationRunOut(ScanQRCodeActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks the server for the bind status of uid and turns the JSON reply into handler codes.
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

		public void run() {
			String strResult = "";

			try {
				strResult = HttpConnectUtilV2.getBindStatu(uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null or empty reply, including the "" left when the request throws, is reported as
			// -7.
			if (strResult == null || strResult.equals("")) {
				Log.i("debug", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
				Message msg = handler.obtainMessage();
				msg.what = -7;
				handler.sendMessage(msg);
				

			} else {
				try {
					
					JSONTokener jsonParser = new JSONTokener(strResult);      
			        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();  
			       
			        // ret is the activity field; if the reply is not an object or lacks "ret", the
			        // exception is swallowed and the old value stays.
			        ret = jsonObject.getInt("ret");
					
					Log.i("ret", ret+"");
				} catch (Exception e) {
				}
				
				// 300 maps to -37 (already bound), 301 or 302 maps to 0 (start the password
				// check); any other value posts nothing.
				if (ret == 300) {
					Message msg = handler.obtainMessage();
					msg.what = -37;
					handler.sendMessage(msg);
				} else if (ret == 301 || ret == 302) {
					Log.i("debug", "\ufffd\u8c78\u03b4\ufffd\ufffd\ufffd\ufffd");
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				}
				
			}

		}
	}

	/**
	 * Connects to m_uid with the given password and polls until connected, rejected or timed out,
	 * reporting the result to the handler.
	 */
	private class ThreadCheckCameraPass extends Thread {
		private String m_uid;
		private String pass;
		/**
		 * Set in the constructor, so the 30-second limit counts from creation, not from start().
		 */
		private long startTime = 0;
		public boolean isRun = false;

		public ThreadCheckCameraPass(String m_uid, String pass) {
			super();
			this.isRun = true;
			this.pass = pass;
			this.startTime = System.currentTimeMillis();
			this.m_uid = m_uid;
		}

		@Override
		public void run() {
			super.run();
			// mCamera is assigned on this worker thread and later read by the handler on the UI
			// thread.
			mCamera = new MyCamera("Camera", m_uid, Config.CAMERA_USERNAME,
					pass);
			mCamera.connect(m_uid);
			mCamera.start(0, Config.CAMERA_USERNAME,
					mCamera.getPassword());
			mCamera.registerIOTCListener(ScanQRCodeActivity.this);
			// Each pass checks timeout first, then the -20009 index, then connection. Polls fall
			// about 3 s apart, so at 30000 ms the test "> 30000" is still false and the timeout
			// usually fires on the poll near 33 s.
			while (isRun) {
				if (System.currentTimeMillis() - startTime > 30000) {
					mCamera.stop(0);
					mCamera.disconnect();
					mCamera.unregisterIOTCListener(ScanQRCodeActivity.this);
					Message msg = handler.obtainMessage();
					msg.what = -45;
					handler.sendMessage(msg);
					isRun = false;
					break;
				}else if(mCamera.gettempAvIndex() == -20009){
					isRun = false;
					mCamera.stop(0);
					mCamera.disconnect();
					mCamera.unregisterIOTCListener(ScanQRCodeActivity.this);
					// 删除已密码
					if (!preferences.getString(m_uid, "").equals("")) {
						editor.remove(m_uid);
						editor.commit();
					}
					Message msg = handler.obtainMessage();
					msg.what = 132;
					handler.sendMessage(msg);
					break;
				}else if (mCamera.isSessionConnected() == true
						&& mCamera.isChannelConnected(0) == true) {
					isRun = false;
					Message msg = handler.obtainMessage();
					msg.what = -25;
					handler.sendMessage(msg);
					break;
				} else {
					// An interrupt only ends the sleep early; the loop then exits only if isRun
					// was also cleared.
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}

		}
	}
	/**
	 * Prompts for the camera password and restarts the check with it for mUid.
	 */
	public void showDialog() {
		LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_input, null);
		builder = new Dialog(this);
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		builder.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.R.color.transparent));

		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView dialog_message = (TextView) layout
				.findViewById(R.id.dialog_message);
		dialog_message.setText(getResources().getString(
				R.string.txtPleaseEnterPass));
		final EditText passwd = (EditText) layout.findViewById(R.id.password);
		passwd.requestFocus();
		Button cancle = (Button) layout.findViewById(R.id.cancel);
		cancle.setText(getResources().getString(R.string.txtCancle));
		cancle.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				builder.dismiss();
			}
		});
		Button ok = (Button) layout.findViewById(R.id.ok);
		ok.setText(getResources().getString(R.string.txtOK));
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty password posts 136 and leaves the dialog open.
				if (passwd.getText().toString().equals("")) {
					Message message = handler.obtainMessage();
					message.what = 136;
					handler.sendMessage(message);
				} else {
					// The password is saved under mUid before the result is known; the -20009 path
					// deletes it again if it is rejected.
					MyUtils.creatLoadingDialog(ScanQRCodeActivity.this);
					String pass = passwd.getText().toString().trim();
					threadCheckCameraPass = new ThreadCheckCameraPass(
							mUid,
							pass);
					threadCheckCameraPass.start();
					editor.putString(mUid, pass);
					editor.commit();
					builder.dismiss();
				}
			}
		});

		builder.setContentView(layout);
		builder.show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE) {
			if (resultCode == RESULT_OK) {
				// Reads the "result" extra; a 25-character result keeps its first 20 characters, a
				// shorter one stays whole, and either is then trimmed.
				String scanResult = intent.getExtras().getString("result");
				if (scanResult.length()>=20) {
					scanResult = scanResult.substring(0, 20);
				}
				UID.setText(scanResult.trim());
			}
		}
	}

	/**
	 * Frame, session and channel callbacks do nothing here; connection state is read by polling
	 * instead.
	 */
	@Override
	public void receiveFrameData(Camera camera, int arg1, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long frameRate, int onlineNm, int frameCount, int incompleteFrameCount,
			int totalFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		// The IOCtrl type becomes msg.what, so a type equal to a handler case runs that branch;
		// the bundle of channel and data is not read by any case.
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);
		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
