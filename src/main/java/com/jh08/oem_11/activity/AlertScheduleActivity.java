/*
 * Schedule settings screen with a schedule switch, an add-entry row and a location switch. The
 * schedule switch flips isAlarmOpen, shows or hides the add row and saves the flag at once in the
 * SharedPreferences file named by CameraMainSettingsActivity.devUID. The add row opens
 * AddEntryActivity and closes this screen. The location switch only shows or hides the location
 * row and keeps its state in memory. Back, by button or key, returns RESULT_OK with a
 * reorder-to-front flag.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;

public class AlertScheduleActivity extends Activity implements View.OnClickListener
{
	private ImageView goBack;
	private RelativeLayout addLin, locationLin;
	private ImageView scheduleSwitch, locationSwitch;
	/**
	 * isLocationOpen is not saved, so it starts as false on every creation.
	 */
	private boolean isScheduleOpen = false, isLocationOpen = false;
	private boolean isAlarmOpen;
	private String devUID;
	private String devUUID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_schedule_activity);
		isAlarmOpen = getSharedPreferences(CameraMainSettingsActivity.devUID,
				Context.MODE_PRIVATE).getBoolean("isAlarmOpen", false);
		MyApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView()
	{
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		TextView scheduleByTime = (TextView) findViewById(R.id.scheduleByTime);
		TextView add = (TextView) findViewById(R.id.add);
		TextView tips1 = (TextView) findViewById(R.id.tips1);
		TextView controlByLocation = (TextView) findViewById(R.id.controlByLocation);
		TextView location = (TextView) findViewById(R.id.location);

		addLin = (RelativeLayout) findViewById(R.id.addLin);
		addLin.setOnClickListener(this);
		locationLin = (RelativeLayout) findViewById(R.id.locationLin);
		locationLin.setOnClickListener(this);
		// Starts hidden to match isLocationOpen being false.
		locationLin.setVisibility(View.GONE);
		scheduleSwitch = (ImageView) findViewById(R.id.scheduleSwitch);
		scheduleSwitch.setOnClickListener(this);
		// Only the switch image reflects the saved flag here; addLin keeps its layout visibility
		// until the switch is tapped.
		if (isAlarmOpen)
		{
			scheduleSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.tooglebutton_on));
		}
		else
		{
			scheduleSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.tooglebutton_off));
		}
		locationSwitch = (ImageView) findViewById(R.id.locationSwitch);
		locationSwitch.setImageDrawable(getResources().getDrawable(
				R.drawable.tooglebutton_off));
		locationSwitch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId())
		{
			case R.id.goBack:
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				setResult(RESULT_OK, intent);
				finish();
				MyUtils.animationRunOut(this);
				break;
			case R.id.scheduleSwitch:
				// Tests the old value, then flips and commits it below, so the saved flag matches
				// the new image.
				if (!isAlarmOpen)
				{
					scheduleSwitch.setImageDrawable(getResources().getDrawable(
							R.drawable.tooglebutton_on));
					addLin.setVisibility(View.VISIBLE);
				}
				else
				{
					scheduleSwitch.setImageDrawable(getResources().getDrawable(
							R.drawable.tooglebutton_off));
					addLin.setVisibility(View.GONE);
				}
				isAlarmOpen = !isAlarmOpen;
				getSharedPreferences(CameraMainSettingsActivity.devUID, Context.MODE_PRIVATE)
						.edit().putBoolean("isAlarmOpen", isAlarmOpen).commit();
				break;
			case R.id.addLin:
				// The switch state is already saved, each time it is toggled.
				intent.setClass(this, AddEntryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				// Closes this screen after starting the editor, so it is not left on the back
				// stack.
				finish();
				MyUtils.animationRunIn(this);
				break;

			// Changes visibility and the in-memory flag only; nothing is stored.
			case R.id.locationSwitch:
				if (!isLocationOpen)
				{
					locationSwitch
							.setImageDrawable(getResources().getDrawable(
									R.drawable.tooglebutton_on));
					locationLin.setVisibility(View.VISIBLE);
				}
				else
				{
					locationSwitch.setImageDrawable(getResources()
							.getDrawable(R.drawable.tooglebutton_off));
					locationLin.setVisibility(View.GONE);
				}
				isLocationOpen = !isLocationOpen;
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Intent intent = new Intent();
		switch (keyCode)
		{
			// Same result as the on-screen back button.
			case KeyEvent.KEYCODE_BACK:
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				setResult(RESULT_OK, intent);
				finish();
				MyUtils.animationRunOut(this);
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
