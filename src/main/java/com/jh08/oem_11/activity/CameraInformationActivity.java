/*
 * Shows read-only device details for the device whose UID names the per-device preferences file
 * set by CameraMainSettingsActivity. onCreate reads every value from that file and looks up the
 * matching MyCamera and DeviceInfo in FragmentMainActivity's static lists by UUID and UID.
 * initView then fills the text views, taking model and vendor from string resources when those are
 * non-empty and from stored values otherwise. Both the back arrow and the back key finish with
 * result -1.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.LanguageUtil;
import com.jh08.utils.MyUtils;

public class CameraInformationActivity extends Activity {
	private TextView txtCamModel, txtCamVersion, txtCamVendor, txtCamTotalSize,
			txtCamFreeSize, txtCamIPAddress, txtCamMACAddress, txtUID;
	private ImageView  ip_line,mac_line;
	private RelativeLayout camIPAddress, camMACAddress;
	private int freeFlash, totalFlash, version;
	private String devUID, devUUID, mode, IPAddress, MacAddress, vendor,
			dev_uid;
	private DeviceInfo mDevice;
	private int platform;
	private MyCamera mCamera;
	private ImageView goBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_info);
		MyApplication.getInstance().addActivity(this);
		// Values are whatever was last stored in the file; nothing is fetched from the device
		// here.
		SharedPreferences settings = getSharedPreferences(
				CameraMainSettingsActivity.devUID, Context.MODE_PRIVATE);
		devUID = settings.getString("dev_uid", "");
		devUUID = settings.getString("dev_uuid", "");
		mode = settings.getString("mode", "");
		platform = settings.getInt("platform", 0);
		vendor = settings.getString("vendor", "");
		version = settings.getInt("version", 0);
		totalFlash = settings.getInt("totalFlash", 0);
		freeFlash = settings.getInt("freeFlash", 0);
		IPAddress = settings.getString("IP", "");
		MacAddress = settings.getString("MAC", "");
		dev_uid = settings.getString("dev_uid", "");

		// Each list is checked for null, and mCamera or mDevice stays null when no entry matches
		// both UUID and UID.
		if (FragmentMainActivity.CameraList != null) {
			for (MyCamera camera : FragmentMainActivity.CameraList) {
				if (devUUID.equalsIgnoreCase(camera.getUUID())
						&& devUID.equalsIgnoreCase(camera.getUID())) {
					mCamera = camera;
					break;
				}
			}
		}

		if (FragmentMainActivity.DeviceList != null) {
			for (DeviceInfo dev : FragmentMainActivity.DeviceList) {
				if (devUUID.equalsIgnoreCase(dev.UUID)
						&& devUID.equalsIgnoreCase(dev.UID)) {
					mDevice = dev;
					break;
				}
			}
		}
		initView();
	}

	private void initView() {
		
		goBack = (ImageView)findViewById(R.id.goBack);
		goBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This intent carries no extras, and the caller does not handle request code 0x9e.
				Intent intent = new Intent(CameraInformationActivity.this,
						CameraDetailsActivity.class);
				setResult(-1, intent);
				finish();
				MyUtils.animationRunOut(CameraInformationActivity.this);
			}
		});
		
		txtCamModel = (TextView) findViewById(R.id.txtCamModel);
		txtCamVersion = (TextView) findViewById(R.id.txtCamVersion);
		txtCamVendor = (TextView) findViewById(R.id.txtCamVendor);
		txtCamTotalSize = (TextView) findViewById(R.id.txtCamTotalSize);
		txtCamFreeSize = (TextView) findViewById(R.id.txtCamFreeSize);
		txtCamIPAddress = (TextView) findViewById(R.id.txtCamIPAddress);
		txtCamMACAddress = (TextView) findViewById(R.id.txtCamMACAddress);
		txtUID = (TextView) findViewById(R.id.txtUID);
		camIPAddress = (RelativeLayout) findViewById(R.id.camIPAddress);
		camMACAddress = (RelativeLayout) findViewById(R.id.camMACAddress);
		ip_line=(ImageView)findViewById(R.id.ip_line);
		mac_line=(ImageView)findViewById(R.id.mac_line);
		
		String current = LanguageUtil.getUploadLanguageType(this);
		// The model label comes from the platform code only for language type "112". For example,
		// 108 gives "Smart Pole 3G", 103 gives "Smart Pole IR", and 2 gives "Smart Pole AIR".
		if(current.equals("112")){
			if (platform == 108 || platform == 109) {
				txtCamModel.setText("Smart Pole 3G");
			} else if (platform == 1 || platform == 3 || platform == 5
					|| platform == 7 || platform == 101 || platform == 103
					|| platform == 105 || platform == 107) {
				txtCamModel.setText("Smart Pole IR");
			} else {
				txtCamModel.setText("Smart Pole AIR");
			}
		}else {
			
			// A non-empty CamMode resource overrides the stored mode.
			if(getResources().getString(R.string.CamMode)!=null&&!getResources().getString(R.string.CamMode).equals("")){
				
				txtCamModel.setText(getResources().getString(R.string.CamMode));
			}else{
				txtCamModel.setText(mode);
			}
		}
		
		// The stored integer version is turned into display text by MyUtils.getVersion.
		txtCamVersion.setText(MyUtils.getVersion(version));
		if(getResources().getString(R.string.CamVendor)!=null&&!getResources().getString(R.string.CamVendor).equals("")){
			
			txtCamVendor.setText(getResources().getString(R.string.CamVendor));
		}else{
			
			txtCamVendor.setText(vendor);
		}
		// Only platform 108 hides the IP and MAC rows and their separator lines; 109 shares the 3G
		// label but keeps them.
		if (platform == 108) {
			camIPAddress.setVisibility(View.GONE);
			camMACAddress.setVisibility(View.GONE);
			ip_line.setVisibility(View.GONE);
			mac_line.setVisibility(View.GONE);
			
		}
		// Flash sizes are shown as raw stored numbers, with no unit conversion.
		txtCamTotalSize.setText(totalFlash + "");
		txtCamFreeSize.setText(freeFlash + "");
		txtCamIPAddress.setText(IPAddress);
		txtCamMACAddress.setText(MacAddress);
		txtUID.setText(dev_uid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key gives the same result as the back arrow.
			Intent intent = new Intent(this, CameraDetailsActivity.class);
			setResult(-1, intent);
			finish();
			MyUtils.animationRunOut(this);
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
