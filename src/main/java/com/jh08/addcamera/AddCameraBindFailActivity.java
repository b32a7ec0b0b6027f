/*
 * Shown after a binding attempt fails; it asks which indicator state the camera shows and routes
 * the user accordingly. initData reads the device UID and add-way value, then picks the icon and
 * the two button labels: light wording when add-way is 1 or 2, voice wording otherwise. bt_voice
 * leads to AddCameraBindFailSolutionActivity. bt_no_voice retries AddCameraBindingActivity when
 * the phone has a network, and otherwise offers only a return to the main screen. Back goes
 * through a wait/exit dialog.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;
import com.jh08.utils.NetworkUtil;

public class AddCameraBindFailActivity extends Activity implements OnClickListener
{
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView title_name;
	private TextView tv_solid_red;
	private Button bt_no_voice;
	private Button bt_voice;
	private String mDev_UID;
	/**
	 * Starts at 2, but initData overwrites it whenever the intent has extras; Bundle.getInt then
	 * gives 0 for a missing "add_way", which selects the voice wording.
	 */
	private int mAddWay = 2;
	private ImageView icon;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_add_camera_fail);
		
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
			mDev_UID = bundle.getString("dev_uid");
			mAddWay = bundle.getInt("add_way");
		}
		
		
		// Only chooses the icon and labels shown; the click handlers below send fixed add-way
		// values, not this field.
		if (2 == mAddWay || 1 == mAddWay)
		{	
			icon.setImageResource(R.drawable.add_camera_bind_fail_icon2);
			bt_no_voice.setText(getResources().getString(R.string.add_camera_blue_light_flicker_1));	
			bt_voice.setText(getResources().getString(R.string.add_camera_blue_light_on_1));	
		}
		else
		{
			icon.setImageResource(R.drawable.camera_icon_09);
			bt_no_voice.setText(getResources().getString(R.string.add_camera_no_heard_voice));	
			bt_voice.setText(getResources().getString(R.string.add_camera_heard_voice));	
		}
	}



	private void initEvents()
	{
		iv_left.setOnClickListener(this);
		bt_voice.setOnClickListener(this);
		bt_no_voice.setOnClickListener(this);
	}
	
	private void initView()
	{
		// 设置标题栏的左键属性
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		
		// 设置标题栏中显示的标题
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.add_camera_bind_fail_title));
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
		title_name.getPaint().setFakeBoldText(true);
 
		// 设置标题栏的右键属性
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE); // 隐藏右键
		iv_right.setImageResource(R.drawable.confirm_bac_selector);

		icon = (ImageView) findViewById(R.id.icon);
		bt_no_voice = (Button) findViewById(R.id.bt_no_voice);
		bt_voice = (Button) findViewById(R.id.bt_voice);
		tv_solid_red = (TextView) findViewById(R.id.tv_solid_red);
		// Hidden for every add-way value; nothing in this class shows it again.
		tv_solid_red.setVisibility(View.GONE);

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
		// Always forwards add-way 2 to the solution screen, whatever value this screen received.
		case R.id.bt_voice:
			intent.setClass(AddCameraBindFailActivity.this, AddCameraBindFailSolutionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			bundle.putString("dev_uid", mDev_UID);
			bundle.putInt("add_way", 2);
			intent.putExtras(bundle);
			AddCameraBindFailActivity.this.startActivity(intent);
			AddCameraBindFailActivity.this.finish();
			AnimationUtils.animationRunIn(AddCameraBindFailActivity.this);
			break;
		case R.id.bt_no_voice: 
			// 判断手机是否具备网络连接功能
			boolean isNetConnected = NetworkUtil.isNetworkAvailable(this);
			if (!isNetConnected)
			{
				// With no network, the single OK button closes the dialog, opens
				// FragmentMainActivity and finishes this screen, so no retry is possible from
				// here.
				DialogUtils.creatDialog_oneButton(AddCameraBindFailActivity.this, getResources().getString(R.string.add_camera_no_network), getResources().getString(R.string.txtOK),
						new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								DialogUtils.stopDialog_oneButton();

								Intent intent = new Intent();
								intent.setClass(AddCameraBindFailActivity.this, FragmentMainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								AddCameraBindFailActivity.this.startActivity(intent);
								AddCameraBindFailActivity.this.finish();
								AnimationUtils.animationRunOut(AddCameraBindFailActivity.this);
							}
						});
			}
			else
			{
				// The retry passes add-way 1 and only the UID; unlike the access-point screen, no
				// Wi-Fi SSID, password or capabilities are put into the bundle.
				intent.setClass(AddCameraBindFailActivity.this, AddCameraBindingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				bundle.putString("dev_uid", mDev_UID);
				bundle.putInt("add_way", 1);
				intent.putExtras(bundle);
				AddCameraBindFailActivity.this.startActivity(intent);
				AddCameraBindFailActivity.this.finish();
				AnimationUtils.animationRunIn(AddCameraBindFailActivity.this);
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
		// The wait button only dismisses the dialog; the exit button dismisses it, brings
		// FragmentMainActivity to the front and finishes this screen.
		DialogUtils.creatDialog_twoButton(AddCameraBindFailActivity.this,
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
						intent.setClass(AddCameraBindFailActivity.this, FragmentMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						AddCameraBindFailActivity.this.startActivity(intent);
						AddCameraBindFailActivity.this.finish();
						AnimationUtils.animationRunOut(AddCameraBindFailActivity.this);
					}
				});
	}

}
