/*
 * Shows the image-flip choices as a single-select list and returns the chosen value to the caller
 * when the screen is left. onCreate reads the stored value, then initView binds the views and
 * creates the adapter. initData must run after both, because it fills the rows, attaches the
 * adapter and sets the click handler. Rows in list and entries in values share the same index, so
 * a clicked position maps straight to values[position].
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
 * 图像翻转设置：lists Image_Flip_Name and hands the picked value from Image_Flip_Value back to
 * CameraSettingActivity (request 181) as "imageFlip_temp". Nothing is saved here; the main settings
 * screen sends it to the camera.
 */
public class ImageFlipActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView title;
	private ListView listView;
	/**
	 * One row per entry of Image_Flip_Name, in array order; after initData only the icons change,
	 * marking the selected row.
	 */
	private ArrayList<JH08Camera> list = new ArrayList<JH08Camera>();
	private int[] values;
	private MyAdapter adapter;
	/**
	 * The value found in preferences at start; it is used only to pick the initially checked row
	 * and the default result.
	 */
	private int imageFlip;
	/**
	 * The value handed back in goBack; each row tap updates it.
	 */
	private int imageFlip_value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.night_version_activity);
		MyApplication.getInstance().addActivity(this);
		// The main settings screen stores the camera's flip value under "imageFlip" in the
		// preferences file named by the device UID.
		SharedPreferences share = getSharedPreferences(CameraMainSettingsActivity.devUID, 0);
		imageFlip = share.getInt("imageFlip", 0);

		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.txtImageFlip));
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
	}

	private void initData() {
		// Leaving without a tap returns the stored value unchanged.
		imageFlip_value = imageFlip;
		Resources res = getResources();
		String[] name = res.getStringArray(R.array.Image_Flip_Name);
		String[] value = res.getStringArray(R.array.Image_Flip_Value);
		values = new int[name.length];
		// Both string arrays must be the same length and Image_Flip_Value must hold integers; a
		// shorter value array throws ArrayIndexOutOfBoundsException and a non-number throws
		// NumberFormatException here.
		for (int i = 0; i < name.length; i++) {
			values[i] = Integer.parseInt(value[i]);
			JH08Camera row = new JH08Camera();
			row.setName(name[i]);
			// If no entry equals the stored value, no row starts checked. If several entries are
			// equal, each of them is checked.
			if (values[i] == imageFlip) {
				row.setIcon(res.getDrawable(R.drawable.confirm_0));
			} else {
				row.setIcon(null);
			}
			list.add(row);
		}
		listView.setAdapter(adapter);
		// Runs after setAdapter, once the rows exist.
		MyUtils.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < list.size(); i++) {
					// Clears every other icon so exactly one row is checked. Tapping the checked
					// row again keeps it checked and sets the same value.
					list.get(i).setIcon(i == position ? getResources().getDrawable(R.drawable.confirm_0) : null);
				}
				imageFlip_value = values[position];
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The back icon and the hardware back key both land here, so the result is always RESULT_OK,
	 * even when no row was tapped.
	 */
	private void goBack() {
		Intent intent = new Intent();
		intent.putExtra("imageFlip_temp", imageFlip_value);
		setResult(RESULT_OK, intent);
		finish();
		MyUtils.animationRunOut(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the key, so the default back handling, which would finish
			// without this result, never runs.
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
			ViewHold viewHold;
			// Recycled rows keep their ViewHold in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageFlipActivity.this).inflate(
						R.layout.night_listview_activity_item, null);
				viewHold = new ViewHold();
				viewHold.name = (TextView) convertView.findViewById(R.id.name);
				viewHold.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			viewHold.name.setText(list.get(position).getName());
			viewHold.icon.setImageDrawable(list.get(position).getIcon());
			return convertView;
		}

		class ViewHold {
			public TextView name;
			public ImageView icon;
		}
	}
}
