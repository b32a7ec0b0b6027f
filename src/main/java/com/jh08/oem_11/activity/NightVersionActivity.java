/*
 * Lets the user choose a night-vision mode for the camera whose UID is in
 * CameraMainSettingsActivity.devUID. The list shows three rows, off, on and auto, and the stored
 * "nightVision" int picks which row starts with the check icon. A tap moves the icon and records
 * that row's label and index. Leaving by the back image or the hardware back key returns both to
 * the caller as "stateName" and "mPosition" with RESULT_OK. The click listener and the adapter
 * share the same bean list.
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
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;

import java.util.ArrayList;

public class NightVersionActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private ArrayList<JH08Camera> list = new ArrayList<JH08Camera>();
	/**
	 * Stored mode, read as a row index (default 0). Only 0 to 2 match a row; a stored 5 leaves
	 * every row unchecked and is returned as mPosition unless a row is tapped.
	 */
	private int nightVision;
	/**
	 * Holds its initial value until a row is tapped, then holds that row's label.
	 */
	private String state = "";
	private ArrayList<String> arrayList = new ArrayList<String>();
	/**
	 * Starts as the stored mode, so leaving without a tap returns the value that was read.
	 */
	private int mPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.night_version_activity);
		MyApplication.getInstance().addActivity(this);
		// Preferences are kept in a file named after the device UID, so each camera has its own
		// settings; 0 is MODE_PRIVATE.
		SharedPreferences settings = this.getSharedPreferences(CameraMainSettingsActivity.devUID,
				0);
		nightVision = settings.getInt("nightVision", 0);
		initView();
	}

	private void initView() {
		// The order of these rows defines the index meaning: 0 is off, 1 is on and 2 is auto,
		// which must agree with the stored "nightVision" value.
		arrayList.add(getResources().getString(R.string.txtNightOff)) ;
		arrayList.add(getResources().getString(R.string.txtNightOn)) ;
		arrayList.add(getResources().getString(R.string.txtNightAuto)) ;
		mPosition = nightVision;
		
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		final ListView listView = (ListView) findViewById(R.id.listView);
		for (int i = 0; i < arrayList.size(); i++) {
			JH08Camera camera = new JH08Camera();
			camera.setName(arrayList.get(i));
			if (nightVision == i) {
				camera.setIcon(getResources().getDrawable(
						R.drawable.confirm_0));
			} else {
				camera.setIcon(null);
			}
			list.add(camera);
		}
		final MyAdapter adapter = new MyAdapter();
		listView.setAdapter(adapter);
		MyUtils.setListViewHeightBasedOnChildren(listView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Clears every other row's icon so that only the tapped row shows the check mark.
				for (int i = 0; i < list.size(); i++) {
					if (i == position) {
						list.get(i).setIcon(
								getResources().getDrawable(R.drawable.confirm_0));
					} else {
						list.get(i).setIcon(null);
					}
				}
				state = list.get(position).getName();
				mPosition = position;
				// Redraws the rows so getView picks up the changed icons.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			if (state != null) {
				intent.putExtra("stateName", state);
			} 
			intent.putExtra("mPosition", mPosition);
			NightVersionActivity.this.setResult(RESULT_OK, intent);
			NightVersionActivity.this.finish();
			// Only the back image plays the exit animation; the hardware back key path below
			// finishes without it.
			MyUtils.animationRunOut(this);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent();
		switch (keyCode) {
		// The hardware back key returns the label and the index, as the back button does, then
		// still passes the key on to super.
		case KeyEvent.KEYCODE_BACK:
			if (state != null) {
				intent.putExtra("stateName", state);
			} 
			intent.putExtra("mPosition", mPosition);
			NightVersionActivity.this.setResult(RESULT_OK, intent);
			NightVersionActivity.this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the activity's list directly, so changes made in the click listener show after
	 * notifyDataSetChanged.
	 */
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHold viewHold = null;
			// A new row is inflated only when no recycled view is given; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(NightVersionActivity.this)
						.inflate(R.layout.night_listview_activity_item, null);
				viewHold = new ViewHold();
				viewHold.name = (TextView) convertView.findViewById(R.id.name);
				viewHold.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			viewHold.name.setText(list.get(position).getName());
			// A null icon clears any check mark left on a recycled row.
			viewHold.icon.setImageDrawable(list.get(position).getIcon());

			return convertView;
		}

		class ViewHold {
			public TextView name;
			public ImageView icon;
		}
	}

	

}
