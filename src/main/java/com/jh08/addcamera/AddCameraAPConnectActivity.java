/*
 * Guides the user to join the camera's own Wi-Fi access point and moves on to
 * AddCameraBindingActivity once the phone is on it. initData reads the home Wi-Fi SSID, password,
 * capabilities, device UID, SCAN_NET and add-way from the intent and sets the button label and a
 * locale-specific picture. The connect button opens the system Wi-Fi settings; onResume checks the
 * current SSID when the user returns, and the success button runs the same check on demand. On a
 * match, both paths forward all six values to the binding screen and finish; back goes through a
 * wait/exit dialog.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;
import com.jh08.utils.WifiAdmin;

import java.util.Locale;

public class AddCameraAPConnectActivity extends Activity implements OnClickListener
{
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView title_name;
	private TextView bt_succeed;
	private String wifi_ssid;
	private String wifi_pass;
	private int capabilities;
	private String mDev_UID;
	private int SCAN_NET;
	private int mAddWay;
	private Button bt_connectAP;
	private ImageView icon;
	private WifiAdmin wifiAdmin;
	/**
	 * Matches "JH", at least two uppercase letters or digits, an underscore, then exactly six
	 * uppercase letters or digits; for example "JH08_ABC123" matches and "jh08_abc123" does not.
	 */
	private static final String REGEXP = "^JH[A-Z0-9]{2,}_[A-Z0-9]{6}$";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_add_camera_connect_ap);

		initView();
		initEvents();
		initData();
	}


	private void initData()
	{
		// 获取外部系统发送的intent消息中的bundle
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			wifi_ssid = bundle.getString("wifi_ssid");
			wifi_pass = bundle.getString("wifi_pass");  
			capabilities = bundle.getInt("capabilities");

			mDev_UID = bundle.getString("dev_uid");
			SCAN_NET = bundle.getInt("SCAN_NET");

			mAddWay = bundle.getInt("add_way");
		}

		// Created after the bundle is read so that onResume and the success button can query the
		// current connection; onResume runs after onCreate, so the field is set by then.
		wifiAdmin = new WifiAdmin(AddCameraAPConnectActivity.this);

		// 设置按钮上的提示
		String text = getResources().getString(R.string.add_camera_connect_device_ap);
		// The "*" placeholder gets the expected access-point name only when the UID has at least
		// 20 characters; a UID beginning "ABC123" gives "JH08_ABC123". Shorter, empty or missing
		// UIDs fall back to the generic camera word.
		if (mDev_UID != null && !mDev_UID.equals("") && mDev_UID.length() >= 20)
		{
			text = text.replace("*", "JH08_"+mDev_UID.substring(0, 6));
		}
		else
		{
			text = text.replace("*", getResources().getString(R.string.camera));	
		}
		bt_connectAP.setText(text);


		Locale currentLocale = getResources().getConfiguration().locale;        
		String temp = currentLocale.getLanguage();  

		// Only the language code is checked; for any language other than Chinese or English the
		// icon stays as the layout declares it.
		if (temp.endsWith("zh"))
		{
			icon.setImageResource(R.drawable.add_camera_connect_ap);
		}
		
		if (temp.endsWith("en"))
		{
			icon.setImageResource(R.drawable.add_camera_connect_ap_en);
		}
		
	}


	private void initEvents()
	{
		iv_left.setOnClickListener(this);
		bt_succeed.setOnClickListener(this);
		bt_connectAP.setOnClickListener(this);
	}


	private void initView()
	{
		// 设置标题栏的左键属性
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);

		// 设置标题栏中显示的标题
		title_name = (TextView) findViewById(R.id.title_name);
		String text = getResources().getString(R.string.add_camera_connect_device_ap);
		// The title always shows the generic camera word, because the UID is not read until
		// initData, which runs after initView.
		text = text.replace("*", getResources().getString(R.string.camera));

		title_name.setText(text);
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
		title_name.getPaint().setFakeBoldText(true);

		// 设置标题栏的右键属性
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE); // 隐藏右键
		iv_right.setImageResource(R.drawable.tab_right_btn_selector);

		
		icon = (ImageView) findViewById(R.id.icon);
		bt_succeed = (TextView) findViewById(R.id.bt_succeed);
		bt_connectAP = (Button) findViewById(R.id.bt_connectAP);
	}


	/**
	 * Runs on first display and again whenever the user returns from the Wi-Fi settings opened by
	 * bt_connectAP, so joining the right network there advances the flow without another tap.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		String ssid = "";
		WifiInfo wifiInfo = null;
		if (wifiAdmin != null)
		{
			if (wifiAdmin.mWifiManager != null)
			{
				wifiInfo = wifiAdmin.mWifiManager.getConnectionInfo();
				if (wifiInfo != null)
				{
					ssid = wifiInfo.getSSID();
					// 去掉SSID两端的引号
					if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
					{
						ssid = ssid.substring(1, ssid.length() - 1);
					}
				}
			}
		}
		
		
		// The pattern first filters out unrelated networks; the exact comparison then demands the
		// name built from the first six UID characters, so another camera's access point does not
		// advance the flow.
		if (ssid != null && ssid.matches(REGEXP)) // 匹配成功
		{
			if (ssid.equals("JH08_"+mDev_UID.substring(0, 6)))
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(AddCameraAPConnectActivity.this, AddCameraBindingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				bundle.putInt("SCAN_NET", SCAN_NET);
				bundle.putString("dev_uid", mDev_UID);
				bundle.putString("wifi_ssid", wifi_ssid);
				bundle.putString("wifi_pass", wifi_pass);
				bundle.putInt("capabilities", capabilities); 
				bundle.putInt("add_way", mAddWay);
				intent.putExtras(bundle);
				AddCameraAPConnectActivity.this.startActivity(intent);
				AddCameraAPConnectActivity.this.finish();
				AnimationUtils.animationRunIn(AddCameraAPConnectActivity.this);
			}
		}
	}



	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();


		switch (v.getId())
		{

		case R.id.iv_left:
			goBack();
			break;
		case R.id.bt_connectAP:
			// Opens the system Wi-Fi settings without finishing this activity, so the user comes
			// back here and onResume repeats the SSID check.
			intent.setAction("android.settings.WIFI_SETTINGS");
			startActivity(intent);
			AnimationUtils.animationRunIn(AddCameraAPConnectActivity.this);	
			break;
		case R.id.bt_succeed: 
			String ssid = "";
			WifiInfo wifiInfo = null;
			if (wifiAdmin != null)
			{
				if (wifiAdmin.mWifiManager != null)
				{
					wifiInfo = wifiAdmin.mWifiManager.getConnectionInfo();
					if (wifiInfo != null)
					{
						ssid = wifiInfo.getSSID();
						if (ssid.startsWith("\"") && ssid.endsWith("\""))
						{
							ssid = ssid.substring(1, ssid.length() - 1);
						}
					}
				}
			}

			
			// An empty SSID, or any name other than the expected access point, keeps the user here
			// and shows a toast naming the network to join.
			if (ssid.equals("") || !ssid.equals("JH08_"+mDev_UID.substring(0, 6))) 
			{  
				String text = getResources().getString(R.string.add_camera_connect_ap);
				if (mDev_UID != null && !mDev_UID.equals("") && mDev_UID.length() >= 20)
				{
					text = text.replace("*", "JH08_"+mDev_UID.substring(0, 6));
				}
				else
				{
					text = text.replace("*", getResources().getString(R.string.camera));
				}

				Toast.makeText(AddCameraAPConnectActivity.this, text, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Forwards the same six values read in initData unchanged, including the home
				// Wi-Fi SSID, password and capabilities for the binding screen.
				intent.setClass(AddCameraAPConnectActivity.this, AddCameraBindingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				bundle.putInt("SCAN_NET", SCAN_NET);
				bundle.putString("dev_uid", mDev_UID);
				bundle.putString("wifi_ssid", wifi_ssid);
				bundle.putString("wifi_pass", wifi_pass);
				bundle.putInt("capabilities", capabilities);
				bundle.putInt("add_way", mAddWay);
				intent.putExtras(bundle);
				AddCameraAPConnectActivity.this.startActivity(intent);
				AddCameraAPConnectActivity.this.finish();
				AnimationUtils.animationRunIn(AddCameraAPConnectActivity.this);
			}
			break;
		}
	}


	// 点击手机上的返回按钮调用的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * 点击返回按钮 ，弹出对话框 【退出添加】 【继续配置】
	 */
	private void goBack() 
	{
		// Uses the wait/exit labels: the first button only closes the dialog, the second returns
		// to FragmentMainActivity and finishes this screen.
		DialogUtils.creatDialog_twoButton(AddCameraAPConnectActivity.this,
				getResources().getString(R.string.add_camera_back_dialog_text),
				getResources().getString(R.string.add_camera_back_diaolg_wait),
				getResources().getString(R.string.add_camera_back_diaolg_exit),
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogUtils.stopDialog_twoButton();
					}
				},
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogUtils.stopDialog_twoButton();

						Intent intent = new Intent();
						intent.setClass(AddCameraAPConnectActivity.this, FragmentMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						AddCameraAPConnectActivity.this.startActivity(intent);
						AddCameraAPConnectActivity.this.finish();
						AnimationUtils.animationRunOut(AddCameraAPConnectActivity.this);
					}
				});
	}




}
