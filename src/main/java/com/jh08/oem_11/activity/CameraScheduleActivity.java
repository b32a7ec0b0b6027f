/*
 * Shows two on/off image toggles, one for arming by time and one for arming by location, each of
 * which flips a boolean flag and swaps its toggle image. The add-time-range row is hidden at start
 * and shown only while the time toggle is on. Both flags live only in this activity and are not
 * stored or passed on. Leaving by the back image or by the add row starts another screen and
 * finishes this one.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.oem_11.activity.R;

/**
 * 摄像机布防
 * 
 * @explain:按时间布防，按位置布防；
 */
public class CameraScheduleActivity extends Activity implements View.OnClickListener {

	private ImageView goBack;
	private RelativeLayout addScheduleTime;// 添加布防时间段
	private ImageView scheduleSwitch;// 按时间布防开关
	private ImageView locationSwitch;// 按位置布防开关
	/**
	 * Starts false to match the off image set in initView, because the click handler relies on the
	 * image and the flag agreeing.
	 */
	private boolean isScheduleOpen = false;// 按时间布防是否开启
	private boolean isLocationOpen = false;// 按位置布放是否开启

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_schedule_activity);
		MyApplication.getInstance().addActivity(this);

		initView();

	}

	private void initView() {
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		TextView scheduleByTime = (TextView) findViewById(R.id.scheduleByTime);
		TextView tips1 = (TextView) findViewById(R.id.tips1);
		TextView controlByLocation = (TextView) findViewById(R.id.controlByLocation);
		addScheduleTime = (RelativeLayout) findViewById(R.id.addScheduleTime);
		addScheduleTime.setOnClickListener(this);
		// Hidden until the time toggle is switched on, so a time range can only be added while
		// arming by time is enabled.
		addScheduleTime.setVisibility(View.GONE);
		scheduleSwitch = (ImageView) findViewById(R.id.scheduleSwitch);
		scheduleSwitch.setImageDrawable(getResources().getDrawable(R.drawable.tooglebutton_off));
		scheduleSwitch.setOnClickListener(this);
		locationSwitch = (ImageView) findViewById(R.id.locationSwitch);
		locationSwitch.setImageDrawable(getResources().getDrawable(R.drawable.tooglebutton_off));
		locationSwitch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One intent is shared by whichever branch needs to navigate.
		final Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.goBack:
			intent.setClass(this, CameraMainSettingsActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.scheduleSwitch:
			// The view is updated from the old flag before the flag is inverted, so the first tap
			// (flag false) shows the on image and reveals the add row.
			if (!isScheduleOpen) {
				scheduleSwitch.setImageDrawable(getResources().getDrawable(R.drawable.tooglebutton_on));
				addScheduleTime.setVisibility(View.VISIBLE);
			} else {
				scheduleSwitch.setImageDrawable(getResources().getDrawable(R.drawable.tooglebutton_off));
				addScheduleTime.setVisibility(View.GONE);
			}
			isScheduleOpen = isScheduleOpen ? false : true;
			break;

		case R.id.locationSwitch:
			// No row depends on this toggle; only the image and the flag change.
			if (!isLocationOpen) {
				locationSwitch.setImageDrawable(getResources().getDrawable(R.drawable.tooglebutton_on));
			} else {
				locationSwitch.setImageDrawable(getResources().getDrawable(R.drawable.tooglebutton_off));
			}
			isLocationOpen = isLocationOpen ? false : true;
			break;
		case R.id.addScheduleTime:
			intent.setClass(this, AddEntryActivity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so leaving the entry screen does
			// not return here.
			finish();
			break;

		default:
			break;
		}
	}
}
