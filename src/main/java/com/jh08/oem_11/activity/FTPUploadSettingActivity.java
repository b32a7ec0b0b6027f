/*
 * Shows a single-choice list built from two parallel resource arrays (display names and integer
 * values) and puts a check icon on the row of the stored value. When the screen is left, it
 * returns the chosen value only if that value differs from the stored one. The stored value is
 * read before initView, because initView copies it into ftp_upload_temp and uses it to place the
 * first check. Taps only move the check and update ftp_upload_temp. Both the back key and goBack
 * go through quit, which sets the result and finishes.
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
import com.jh08.bean.JH08Camera;
import com.jh08.utils.MyUtils;

import java.util.ArrayList;

/**
 * FTP上传设置：lists ftp_upload_set_Name and hands the picked ftp_upload_set_Value back to
 * CameraMainSettingsActivity (request 182) as "ftp_upload_temp", which it writes to byte 13 of
 * the settings record. As on the Dropbox screen, a result is reported only for a changed choice.
 */
public class FTPUploadSettingActivity extends Activity implements View.OnClickListener {

	private ImageView goBack;
	private ListView listView;
	private ArrayList<JH08Camera> list = new ArrayList<JH08Camera>();
	private int[] values;
	private MyAdapter adapter;
	/**
	 * Both fields are -1 until onCreate reads the preference, which happens before any tap can
	 * occur.
	 */
	private int ftp_upload = -1;
	private int ftp_upload_temp = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ftp_upload_accessibility);
		MyApplication.getInstance().addActivity(this);
		// Stored by the main settings screen from the camera's settings record; 0 is off.
		SharedPreferences sp = getSharedPreferences(CameraMainSettingsActivity.devUID, Activity.MODE_PRIVATE);
		ftp_upload = sp.getInt("ftp_upload", 0);

		initView();
	}

	private void initView() {
		// The pending choice starts equal to the stored one, so leaving without a tap reports a
		// cancel.
		ftp_upload_temp = ftp_upload;
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);

		Resources res = getResources();
		String[] name = res.getStringArray(R.array.ftp_upload_set_Name);
		String[] value = res.getStringArray(R.array.ftp_upload_set_Value);
		// values[i] is parsed from value[i], so the value array must be at least as long as the
		// name array and hold only integers, or this loop throws.
		values = new int[name.length];
		for (int i = 0; i < name.length; i++) {
			values[i] = Integer.parseInt(value[i]);
			JH08Camera row = new JH08Camera();
			row.setName(name[i]);
			// Only the row whose value equals the stored one is checked; if no value matches, no
			// row starts checked.
			row.setIcon(values[i] == ftp_upload ? res.getDrawable(R.drawable.confirm_0) : null);
			list.add(row);
		}
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		MyUtils.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < list.size(); i++) {
					// Every other row loses its icon, so exactly one row stays checked.
					list.get(i).setIcon(i == position ? getResources().getDrawable(R.drawable.confirm_0) : null);
				}
				ftp_upload_temp = values[position];
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void quit() {
		// For example, stored 0 and picked 2 gives RESULT_OK with 2, while picking 0 again gives
		// RESULT_CANCELED.
		if (ftp_upload_temp != -1 && ftp_upload_temp != ftp_upload) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("ftp_upload_temp", ftp_upload_temp);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
		MyUtils.animationRunOut(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			quit();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			// Returning true stops the default back handling, so only quit finishes the screen and
			// sets its result.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			// View-holder pattern: the two child views are found once per inflated row and kept in
			// its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(FTPUploadSettingActivity.this).inflate(
						R.layout.dropbox_setting_activity_item, null);
				holdView = new HoldView();
				holdView.name = (TextView) convertView.findViewById(R.id.name);
				holdView.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			holdView.name.setText(list.get(position).getName());
			holdView.icon.setImageDrawable(list.get(position).getIcon());
			return convertView;
		}

		class HoldView {
			public TextView name;
			public ImageView icon;
		}
	}
}
