/*
 * Lets the user pick a notification mode for the camera with UID devUID. Row names and integer
 * values come from two parallel string-array resources. The row whose value equals the stored
 * "notify_mode" (default 0) starts checked. onCreate must call initView, initData and initEvent in
 * that order: initView creates the list view and adapter, initData fills and binds them, and
 * initEvent attaches the tap listener. A tap moves the check icon and sets notify_type_temp to
 * that row's value. The back image or back key returns this value as "notify_type_temp" with
 * RESULT_OK, and the activity does not write the preference itself.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.bean.JH08Camera;
import com.jh08.bean.SetBean;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationSettingActivity extends Activity implements
		View.OnClickListener {
	private ImageView goBack;
	private TextView title;
	private ImageView PhoneSwitch;
	private ImageView SMSSwitch;
	private RelativeLayout PhoneNotifiRel;
	private RelativeLayout PhoneNotifiNumberSettingRel;
	private RelativeLayout SMSNotifiNumberSettingRel;
	private ListView listView;
	private Context mContext;
	private SharedPreferences settings;
	private int platformId ;
	private LinearLayout phone_ll;
	private LinearLayout sms_ll;
	private ArrayList<String> arrayList =  new ArrayList<String>();
	private ArrayList<SetBean> mDatas =  new ArrayList<SetBean>();
	/**
	 * Read in onCreate before initView runs, because initView copies it into notify_type_temp.
	 */
	private int notify_mode  = -1 ;  //通知模式
	private MyAdapter adapter ;
	/**
	 * Starts as the stored mode value. A tap replaces it with the tapped row's value.
	 */
	private int notify_type_temp = -1;
	
	/**
	 * Neither map nor list is read or filled in the code shown.
	 */
	private HashMap<Integer,JH08Camera> map = new HashMap<Integer,JH08Camera>();
	private ArrayList<JH08Camera> list = new ArrayList<JH08Camera>();
	
	private boolean isSmSOpen = false;
	private int smsswitch_off_temp = -1 ;  //短信暂时的开关状态
	private boolean isPhoneOpen = false;
	private int phoneswitch_off_temp = -1 ;   //电话暂时的开关状态
	
	
	  private int PLATFORM_MTK6582 = 8 ;
	  private int PLATFORM_MTK6582_NIGHT_VISION = 9 ;
	  private int PLATFORM_MTK6582_IRCUT = 108 ;
	  private int PLATFORM_MTK6582_NIGHT_VISION_IRCUT = 109 ;
	  private int PLATFORM_MTK6582_IRCUT_433 = 122 ;
	  private int PLATFORM_MTK6582_NIGHT_VISION_IRCUT_433 = 123 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_activity);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		settings = this.getSharedPreferences(CameraMainSettingsActivity.devUID,0);
		//read mode from shared preferences
		notify_mode =  settings.getInt("notify_mode", 0) ;
		initView();
		initData() ;
		initEvent();
	}

	private void initEvent(){
		
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			for (int i = 0; i < mDatas.size(); i++) {
				if (i == position) {
					mDatas.get(i).setIcon(
							getResources().getDrawable(R.drawable.confirm_0));
				} else {
					mDatas.get(i).setIcon(null);
				}
			}
			// Stores the row's resource value rather than its position, so the result follows the
			// value array even if rows are reordered.
			notify_type_temp = mDatas.get(position).getValue()  ;
			adapter.notifyDataSetChanged();
		}
	});

	}
	// init data
	private void initData() {
		 Resources res = getResources() ;
		 // The two arrays are paired by index. The loop runs over value.length, so name needs at
		 // least that many entries, and each value must parse as an int or parseInt throws
		 // NumberFormatException.
		 String[]  name = res.getStringArray(R.array.Notification_Name) ;
		 String[]  value = res.getStringArray(R.array.Notification_Value) ;
		 
		 for (int i = 0 ; i < value.length ; i ++){
			 SetBean b = new SetBean() ;
			 b.setName(name[i]) ;
			 b.setValue(Integer.parseInt(value[i])) ;
			 mDatas.add(b) ;
		 }
		 for (int i = 0; i< mDatas.size(); i++) {
				// If no value equals the stored mode, no row is checked, and notify_type_temp
				// still returns the stored mode until a row is tapped.
				if (mDatas.get(i).getValue() == notify_mode) {
					mDatas.get(i).setIcon(
							getResources().getDrawable(R.drawable.confirm_0));
				} else {
					mDatas.get(i).setIcon(null);
				}
			}
		 // Relies on initView having created adapter; binding a null adapter here would leave the
		 // list empty.
		 listView.setAdapter(adapter);
		 MyUtils.setListViewHeightBasedOnChildren(listView);
	}

	private void initView() {
		notify_type_temp = notify_mode ;
		
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.txtNotificationMode));
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView) ;
		// Only constructed here; initData binds it once mDatas is filled.
		adapter = new MyAdapter() ;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.goBack:
			// Without any tap this is still the stored mode copied in initView.
			bundle.putInt("notify_type_temp", notify_type_temp);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			NotificationSettingActivity.this.finish();
			MyUtils.animationRunOut(this);
			break;
		
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		 switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same result as the goBack image, including the exit animation; super.onKeyDown still
			// runs afterwards.
			bundle.putInt("notify_type_temp", notify_type_temp);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			NotificationSettingActivity.this.finish();
			MyUtils.animationRunOut(this);
			break;
		
		}
		return super.onKeyDown(keyCode, event);
	}


	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 instead of throwing if mDatas were null.
			return (mDatas == null) ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HoldView holdView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(NotificationSettingActivity.this).inflate(
						R.layout.dropbox_setting_activity_item, null);
				holdView = new HoldView();
				holdView.name = (TextView) convertView.findViewById(R.id.name);
				holdView.icon = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			holdView.name.setText(mDatas.get(position).getName());

			// A null icon clears a check mark left on a recycled row.
			holdView.icon.setImageDrawable(mDatas.get(position).getIcon());
			return convertView;
		}

		class HoldView {
			public TextView name;
			public ImageView icon;
		}
	}
}
