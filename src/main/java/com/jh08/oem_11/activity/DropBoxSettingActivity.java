/*
 * Shows a list of three upload modes for the camera whose ID is in
 * CameraMainSettingsActivity.devUID, and returns the user's choice to the calling screen. The
 * saved mode is read once from that camera's SharedPreferences and marked with a check icon.
 * Tapping a row only moves the check and records the pending choice. On leaving, a changed choice
 * is passed back as a result extra, and the caller is left to store it.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.HashMap;

/**
 * 云存储设置界面
 *
 */
public class DropBoxSettingActivity extends Activity implements View.OnClickListener {
	private ArrayList<String> arrayList;
	private ImageView goBack;
	/**
	 * Saved mode, used as a row index in the order rows are added: 0 off, 1 alarm picture, 2 alarm
	 * video.
	 */
	private int upload_type = -1;
	/**
	 * Row currently checked on screen. It is compared with upload_type when the screen closes.
	 */
	private int upload_type_temp = -1;

	/**
	 * map and list hold the same JH08Camera objects. An icon set through map is therefore what the
	 * adapter later draws from list.
	 */
	private HashMap<Integer, JH08Camera> map;
	private ArrayList<JH08Camera> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dropboxt_setting_activity);

		MyApplication.getInstance().addActivity(this);

		arrayList = new ArrayList<String>();
		map = new HashMap<Integer, JH08Camera>();
		list = new ArrayList<JH08Camera>();
		SharedPreferences sp = getSharedPreferences(
				CameraMainSettingsActivity.devUID, Activity.MODE_PRIVATE);
		// With no stored value the default of 0 checks the first row, "off".
		upload_type = sp.getInt("upload_type", 0);

		initView();
	}

	private void initView() {
		// Starting equal to the saved mode means leaving without a tap returns a canceled result.
		upload_type_temp = upload_type;
		arrayList.add(getResources().getString(R.string.txtOffUpload));
		arrayList.add(getResources().getString(R.string.txtAlarmPictureUpload));
		arrayList.add(getResources().getString(R.string.txtAlarmVideoUpload));

		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.listView);
		for (int j = 0; j < arrayList.size(); j++) {
			JH08Camera jc = new JH08Camera();
			jc.setName(arrayList.get(j));
			map.put(j, jc);
			list.add(jc);
		}

		// For example, upload_type 2 checks the third row and clears the other two. A stored value
		// outside 0..2 leaves every row unchecked.
		for (int i = 0; i < map.size(); i++) {
			if (i == upload_type) {
				map.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
			} else {
				map.get(i).setIcon(null);
			}
		}

		final MyAdapter adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// Runs after setAdapter because the height is measured from the adapter's child views.
		MyUtils.setListViewHeightBasedOnChildren(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				for (int i = 0; i < list.size(); i++) {
					if (i == position) {
						list.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
					} else {
						list.get(i).setIcon(null);
					}
				}
				// 指示组件需要重绘
				upload_type_temp = position;
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.goBack:
			// Example: saved 0 and row 2 tapped gives RESULT_OK (-1) with extra upload_type_temp =
			// 2. Tapping row 0 again gives RESULT_CANCELED (0) and no extra.
			if (upload_type_temp != -1 && upload_type_temp != upload_type) {
				bundle.putInt("upload_type_temp", upload_type_temp);
				intent.putExtras(bundle);
				setResult(-1, intent);
			} else {
				setResult(0);
			}
			finish();
			MyUtils.animationRunOut(DropBoxSettingActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key applies the same result rule as the goBack button.
			if (upload_type_temp != -1 && upload_type_temp != upload_type) {
				bundle.putInt("upload_type_temp", upload_type_temp);
				intent.putExtras(bundle);
				setResult(-1, intent);
			} else {
				setResult(0);
			}
			finish();
			MyUtils.animationRunOut(DropBoxSettingActivity.this);
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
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
			// Recycled rows reuse the HoldView stored as their tag, so findViewById runs only when
			// a row is first inflated.
			HoldView holdView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(DropBoxSettingActivity.this).inflate(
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
