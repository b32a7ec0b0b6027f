/*
 * Lets the user pick a video quality for the current device and hands the choice back to the
 * calling screen. On creation it reads the stored "quality" for the device, builds one row per
 * entry of the quality name and value arrays, and ticks the row whose value matches. A tap moves
 * the tick to that row, remembers its value and uploads a usage log entry. Leaving through the
 * back icon or the back key returns the remembered value as "quality_temp" with RESULT_OK; this
 * screen never writes the preference itself.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.bean.SetBean;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;
import com.jh08.utils.UploadUseLogUtil;

import java.util.ArrayList;

public class VideoQualityActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private TextView title;
	private ListView listView;
	/**
	 * One entry per quality option, in resource-array order; the adapter reads it by position.
	 */
	private ArrayList<SetBean> mDatas = new ArrayList<SetBean>();
	private MyAdapter adapter;
	/**
	 * Value loaded from preferences; only used to pick the initially ticked row.
	 */
	private int quality;
	/**
	 * Value to return to the caller, starting equal to quality and replaced on each tap.
	 */
	private int quality_value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		setContentView(R.layout.night_version_activity);
		MyApplication.getInstance().addActivity(this);
		// Preferences are kept per device, in a file named after the device UID; with no stored
		// value the default is 3.
		SharedPreferences share = getSharedPreferences(CameraMainSettingsActivity.devUID, 0);
		quality = share.getInt("quality", 3);
		
		
		// initView must run first, because initData uses the list view and adapter it creates.
		initView();
		initData();
		initEvent();
	}
	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Exactly one row (the tapped one) keeps the tick icon and all others are cleared,
				// so the list never shows two selections.
				for (int i = 0 ; i < mDatas.size();i++){
					if (i == position){
						mDatas.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
					}else{
						mDatas.get(i).setIcon(null);
					}
				}
				quality_value = mDatas.get(position).getValue();
				
				adapter.notifyDataSetChanged();
				
				// Values 2 and 6 are logged with action code "11", and every other value with
				// "12".
				if (quality_value == 2 || quality_value == 6) {
					UploadUseLogUtil.get_instance(getApplicationContext(), 
							CameraMainSettingsActivity.devUID,
							"11",
							FragmentMainActivity.locationUtil).uploadUseLog();// 存储操作日志并上传
				} else {
					UploadUseLogUtil.get_instance(getApplicationContext(),
							CameraMainSettingsActivity.devUID, 
							"12",
							FragmentMainActivity.locationUtil).uploadUseLog();// 存储操作日志并上传
				}
			}
		});
	}

	private void initData() {
		// Seeding from the stored value means leaving without a tap returns the unchanged setting.
		quality_value = quality;
		Resources res = getResources();
		String[] name = res.getStringArray(R.array.Video_Quality_Name);
		String[] value = res.getStringArray(R.array.Video_Quality_Normal_Value);
		// The value array must have at least as many entries as the name array, and each entry
		// must parse as an integer, or this loop throws.
		for (int i = 0 ;i < name.length ; i++){
			SetBean bean = new SetBean();
			bean.setName(name[i]);
			bean.setValue(Integer.parseInt(value[i]));
			mDatas.add(bean);
		}
		// Every row whose value equals the stored quality is ticked; if none match, no row shows a
		// tick.
		for (int i = 0 ; i < mDatas.size();i++){
			if (mDatas.get(i).getValue() == quality){
				mDatas.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
			}
		}
		// The adapter is attached only after mDatas is filled, and the height is computed
		// afterwards so it measures all rows.
		listView.setAdapter(adapter);
		MyUtils.setListViewHeightBasedOnChildren(listView);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.txtVideoQuality));
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		adapter  = new MyAdapter();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()){
		case R.id.back:
			// The caller receives the last tapped value, or the stored one if nothing was tapped.
			intent.putExtra("quality_temp", quality_value);
			setResult(RESULT_OK, intent);
			finish();
			MyUtils.animationRunOut(VideoQualityActivity.this);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same result as the back icon; after finish() the event still goes on to the default
			// key handling.
			intent.putExtra("quality_temp", quality_value);
			setResult(RESULT_OK, intent);
			finish();
			MyUtils.animationRunOut(VideoQualityActivity.this);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Draws each SetBean as its name plus its icon, where a null icon shows no tick.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDatas.size();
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
			ViewHold viewHold = null;
			// Recycled rows keep their ViewHold in the tag, so inflation and view lookup run only
			// for new rows.
			if (convertView == null){
				convertView = LayoutInflater.from(VideoQualityActivity.this).inflate(R.layout.night_listview_activity_item, null);
				viewHold = new ViewHold();
				viewHold.name = (TextView) convertView.findViewById(R.id.name);
				viewHold.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(viewHold);
			}else{
				viewHold = (ViewHold) convertView.getTag();
			}
			viewHold.name.setText(mDatas.get(position).getName());
			viewHold.icon.setImageDrawable(mDatas.get(position).getIcon());
			return convertView;
		}
		
		class ViewHold{
			public TextView name;
			public ImageView icon;
		}
	}
}
