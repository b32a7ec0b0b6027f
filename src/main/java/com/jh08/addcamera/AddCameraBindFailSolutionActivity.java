/*
 * Shows the screen reached after binding a camera fails. It offers a Next button that restarts the
 * add flow at Wi-Fi selection. The back arrow and the Back key both ask for confirmation before
 * leaving. onCreate builds the views, then wires the listeners, then reads the device UID and add
 * way from the launching intent. Next forwards that UID, but always sends an add way of 2. Leaving
 * goes through a two-button dialog whose second button returns to the main screen.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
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

public class AddCameraBindFailSolutionActivity extends Activity implements OnClickListener
{
	private ImageView iv_left;
	private TextView title_name;
	private ImageView iv_right;
	private Button next;

	/**
	 * Comes from the "dev_uid" extra and stays null when the intent has no extras; it is passed on
	 * as "dev_uid" to the Wi-Fi selection screen.
	 */
	private String mDev_UID;
	private int mAddWay;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera_bindfail_solution);
		initView();
		initEvents();
		initData();
	}

	private void initData()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			mDev_UID = bundle.getString("dev_uid");
			mAddWay = bundle.getInt("add_way");
		}
	}

	private void initEvents()
	{
		iv_left.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	private void initView()
	{
		iv_left = (ImageView)findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.add_camera_bind_fail_solution_title));
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
        TextPaint tp = title_name.getPaint();
        tp.setFakeBoldText(true);
		iv_right = (ImageView)findViewById(R.id.iv_right);
		// INVISIBLE rather than GONE keeps the icon's space in the title bar, so the title sits
		// where it would with the icon shown.
		iv_right.setVisibility(View.INVISIBLE);
		iv_right.setImageResource(R.drawable.confirm_bac_selector);
		next = (Button)findViewById(R.id.next);
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (arg0.getId())
		{
			case R.id.iv_left:
				goBack();
				break;
			case R.id.next:
				intent.setClass(this, AddCameraSelectWifiActivity.class);
				// REORDER_TO_FRONT moves an existing Wi-Fi selection instance to the top instead
				// of creating a new one. The finish below removes this screen, so Back from there
				// does not return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				bundle.putString("dev_uid", mDev_UID);
				// The add way is fixed at 2 here, whatever value arrived in mAddWay.
				bundle.putInt("add_way", 2);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				AnimationUtils.animationRunIn(this);
				break;
			default:
				break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back is consumed here; other keys still go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// goBack only opens a confirmation dialog, so returning true stops the system from
			// closing the activity while the dialog is up.
			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void goBack()
	{
		// The first button (the "wait" string) only dismisses the dialog and stays here. The
		// second (the "exit" string) dismisses it, brings the main screen forward and finishes
		// this one without passing the UID back.
		DialogUtils.creatDialog_twoButton(this, getResources().getString(R.string.add_camera_back_dialog_text),
				getResources().getString(R.string.add_camera_back_diaolg_wait), getResources().getString(R.string.add_camera_back_diaolg_exit), new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogUtils.stopDialog_twoButton();
					}
				}, new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogUtils.stopDialog_twoButton();
						Intent intent = new Intent();
						intent.setClass(AddCameraBindFailSolutionActivity.this, FragmentMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						finish();
						AnimationUtils.animationRunOut(AddCameraBindFailSolutionActivity.this);
					}
				});
	}
}
