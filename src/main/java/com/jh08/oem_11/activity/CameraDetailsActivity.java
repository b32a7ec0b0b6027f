/*
 * Lets the user rename a camera, edit its description and pick a time zone, for the camera chosen
 * by the static devUID/devUUID fields of CameraMainSettingsActivity. onCreate reads stored values
 * from the per-device SharedPreferences file named by the UID and finds the matching MyCamera in
 * FragmentMainActivity.CameraList; initView then fills the widgets. Leaving by the back arrow or
 * the back key starts a background thread. That thread sends the new name to the server and, when
 * the reply's ret is 0, pushes the name to the camera and stores it. Both exits return timeZoneID
 * and the description with result -1, and the time-zone choice arrives from TimeZoneActivity under
 * request code 0x66.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.bean.MyCamera;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CameraDetailsActivity extends Activity implements OnClickListener {

	private EditText cameraName;
	private TextView selectTimeZone;
	private ImageView autoTimeZoneSwitch;
	private RelativeLayout getPwdLin, cameraInformationRel, cameraTimeZoneLin;

	private EditText cameraDescription;
	private ThreadUpdateDeviceName threadUpdateDeviceName;
	private String dev_nickname;
	private MyCamera mCamera;
	/**
	 * Passed to TimeZoneActivity as the "StringArray" extra, which holds the list of labels it
	 * offers.
	 */
	private String[] timeZone = { "Hawaii", "Alaska", "Pacific", "Mountain",
			"Arizona", "Central", "Eastern" };
	private ImageView goBack;
	private boolean autoTimeZone;
	/**
	 * Stays -1 until TimeZoneActivity returns RESULT_OK, and goes back to -1 when that screen is
	 * cancelled, so the caller can tell whether a zone was picked.
	 */
	private int timeZoneID = -1;
	private SharedPreferences settings;
	private Editor editor;
	private String description;
	private String timeZoneName;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_details_activity);

		MyApplication.getInstance().addActivity(this);
		preferences = getSharedPreferences("account", Context.MODE_PRIVATE);
		// The file name is the static devUID, so CameraMainSettingsActivity must set it before
		// this screen opens. The rename thread later writes dev_nickname into the same file
		// through editor.
		settings = getSharedPreferences(CameraMainSettingsActivity.devUID,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		description = settings.getString("description", "");
		dev_nickname = settings.getString("dev_nickname", "");
		timeZoneName = settings.getString("timeZoneName", "");

		// A camera matches only when both UUID and UID are equal, ignoring case. With no match,
		// mCamera stays null: the name field stays empty and the rename thread skips the server
		// call.
		for (MyCamera camera : FragmentMainActivity.CameraList) {
			if (CameraMainSettingsActivity.devUUID.equalsIgnoreCase(camera
					.getUUID())
					&& CameraMainSettingsActivity.devUID
							.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				break;
			}
		}
		// Must run after mCamera is resolved, because initView decides from it what to show.
		initView();
	}

	private void initView() {
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same exit sequence as the back branch of onKeyDown, so keep the two in step. A
				// name that is blank after trimming starts no thread.
				String devName = cameraName.getText().toString().trim();
				if (devName != null && !devName.equals("")) {
					threadUpdateDeviceName = new ThreadUpdateDeviceName(devName);
					threadUpdateDeviceName.start();
				}
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("timeZoneID", timeZoneID);
				b.putString("description", cameraDescription.getText()
						.toString());
				intent.putExtras(b);
				// -1 is Activity.RESULT_OK.
				setResult(-1, intent);
				finish();
				MyUtils.animationRunOut(CameraDetailsActivity.this);
			}
		});

		cameraName = (EditText) findViewById(R.id.cameraName);
		selectTimeZone = (TextView) findViewById(R.id.selectTimeZone);

		if (mCamera != null) {
			// Shows the zone name stored in preferences, not one read from the camera.
			selectTimeZone.setText(timeZoneName);
			cameraName.setText(mCamera.getName());
		} else {
			selectTimeZone.setText("");
		}
		autoTimeZoneSwitch = (ImageView) findViewById(R.id.autoTimeZoneSwitch);
		// The switch image always starts in the off state.
		autoTimeZoneSwitch.setImageDrawable(getResources().getDrawable(
				R.drawable.tooglebutton_off));
		autoTimeZoneSwitch.setOnClickListener(this);

		getPwdLin = (RelativeLayout) findViewById(R.id.getPwdLin);
		getPwdLin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CameraDetailsActivity.this,
						CameraGetPasswordActivity.class);
				// onActivityResult handles only 0x66, so the result from the password screen is
				// ignored.
				startActivityForResult(intent, 0);
				MyUtils.animationRunIn(CameraDetailsActivity.this);
			}
		});

		cameraInformationRel = (RelativeLayout) findViewById(R.id.cameraInformationRel);
		cameraInformationRel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CameraDetailsActivity.this,
						CameraInformationActivity.class);
				// Request code 0x9e is not handled in onActivityResult either.
				startActivityForResult(intent, 0x9e);
				MyUtils.animationRunIn(CameraDetailsActivity.this);
			}
		});

		cameraTimeZoneLin = (RelativeLayout) findViewById(R.id.cameraTimeZoneLin);
		cameraTimeZoneLin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				Intent intent = new Intent(CameraDetailsActivity.this,
						TimeZoneActivity.class);
				b.putStringArray("StringArray", timeZone);
				b.putString("title", getResources().getString(R.string.txtTimeZone));
				intent.putExtras(b);
				startActivityForResult(intent, 0x66);
				MyUtils.animationRunIn(CameraDetailsActivity.this);
			}
		});

		
		cameraDescription = (EditText) findViewById(R.id.cameraDescription);
		cameraDescription.setText(description);
	}

	/**
	 * Turns a NUL-terminated byte buffer into a String by casting each byte to a char, stopping at
	 * the first 0 or the array end. For example, {'G','M','T',0,'x'} gives "GMT". No charset
	 * decoding is done.
	 */
	private static String getString(byte[] temp) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; ((i < temp.length) && temp[i] != '\0'); i++) {
			sBuilder.append((char) temp[i]);
		}
		return sBuilder.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Intent intent = new Intent();
		Bundle b = new Bundle();

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			String devName = cameraName.getText().toString().trim();
			if (devName != null && !devName.equals("")) {
				threadUpdateDeviceName = new ThreadUpdateDeviceName(devName);
				threadUpdateDeviceName.start();
			}
			b.putInt("timeZoneID", timeZoneID);
			b.putString("description", cameraDescription.getText().toString());
			intent.putExtras(b);
			setResult(-1, intent);
			finish();
			MyUtils.animationRunOut(this);
			break;
		}

		// Every key, back included and even after finish(), is still passed to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the blocking HTTP rename off the UI thread. Each exit starts a new instance, and it
	 * usually finishes after the activity has already closed.
	 */
	private class ThreadUpdateDeviceName extends Thread {
		private String deviceName;

		public ThreadUpdateDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}

		public void run() {
			String strResult = "";
			int ret = -1;

			// With no network nothing happens, and the name is not saved locally either.
			if (NetworkUtil
					.isNetworkAvailable(getApplicationContext())) {

				if (mCamera != null) {
					String username = "";
					// When CustomAppUtils reports the custom build, a fixed domain is appended to
					// the stored email to form the username; otherwise the email is used as is.
					if(CustomAppUtils.isWattioCustom(CameraDetailsActivity.this)){
						username = preferences.getString("email", "")+"@partner.example";
					}else{
						username = preferences.getString("email", "");
					}
							
					strResult = HttpConnectUtilV2.updateCameraName(
							username,
							preferences.getString("pass", ""),
							mCamera.getUID(), deviceName);
				}
				// strResult stays empty when mCamera is null, so nothing below runs.
				if (strResult != null && !strResult.equals("")) {
					try {
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject nDevListArray = (JSONObject) jsonParser
								.nextValue();

						// Any parse failure leaves ret at -1, which blocks every update below.
						ret = nDevListArray.getInt("ret");
						Log.i("app", ret + "");
					} catch (Exception e) {
					}

					// Only on ret 0 is the name applied: an extra server update for the custom
					// build, the in-memory MyCamera name, IOCTRL 2307 carrying the name in
					// SetUserInfoReq, and dev_nickname in preferences.
					if (ret == 0) {
						if(CustomAppUtils.isWattioCustom(getApplicationContext()))
							HttpConnectUtilV2.waittoUpdateCamera(mCamera.getUID(), deviceName, getApplicationContext());
						
						mCamera.setName(deviceName);
						mCamera.sendIOCtrl(0,
								2307,
								AVIOCTRLDEFs.SMsgAVIoctrlSetUserInfoReq.parseContent("", "",
										"", mCamera.getName()));
						editor.putString("dev_nickname", deviceName);
						editor.commit();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
	
		

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x66 is the only request code handled here.
		if (requestCode == 0x66) {

			if (resultCode == -1) {
				// selectedID falls back to 0 when the extra is missing.
				timeZoneID = data.getIntExtra("selectedID", 0);
				String name = data.getStringExtra("timeZoneName");
				// An empty returned name falls back to the camera's own time-zone bytes, decoded
				// by getString.
				if (!name.equals("")) {
					selectTimeZone.setText(name);
				} else {
					if (mCamera != null) {
						selectTimeZone.setText(getString(mCamera
								.getTimeZoneString()));
					} else {
						selectTimeZone.setText("");
					}
				}
			}
			
			// 0 is RESULT_CANCELED: the stored name is shown again and the pending choice is
			// dropped.
			if(resultCode==0) {
				
				timeZoneID = -1;
				selectTimeZone.setText(timeZoneName);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
