/*
 * Lets the user tick days of the week and returns the choice to the caller as a text label and a
 * seven-entry flag array. The initial flags arrive as the "StringArray" extra, one string per day
 * with "0" meaning off. They are copied into the static FragmentMainActivity.list, and from there
 * into the static CameraMainSettingsActivity.isSelected map keyed by day name. Taps toggle both of
 * these static stores. The back icon and the back key then read the map in list order to build the
 * result. Index 0 is Sunday and index 6 is Saturday.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.bean.JH08Camera;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;
import com.jh08.view.ListItemView;

import java.util.ArrayList;
import java.util.HashMap;

public class WeekActivity extends Activity{
	/**
	 * Initial per-day flags from the caller; it must be non-null and no longer than the week name
	 * array.
	 */
	private String[] stringArray = null;
	private String[] week;
	private ImageView back;
	private TextView title;
	private MyAdapter adapter;
	private String setTitle;
	private String nameText;
	private CheckBox check;
	private String weekName;
	/**
	 * Each day's label stays empty unless that day is selected, and the label is then concatenated
	 * into text.
	 */
	private String textSun = "";
	private String textMon = "";
	private String textTue = "";
	private String textWed = "";
	private String textThu = "";
	private String textFri = "";
	private String textSat = "";
	private String text = "";
	/**
	 * Result flags, index 0 Sunday to 6 Saturday, where 1 means selected.
	 */
	private byte[] day = new byte[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_time_zone);
		MyApplication.getInstance().addActivity(this);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			stringArray = bundle.getStringArray("StringArray");
			setTitle = bundle.getString("title");
			nameText = bundle.getString("nameText");
		}
		initView();
	}
	private void initView() {
		// Day names come from resources and become the row names and the keys into isSelected.
		week = getResources().getStringArray(R.array.alarm_week_set);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(clickListener);
		title = (TextView) findViewById(R.id.title);
		title.setText(setTitle);
		nameText.split(",");
		final ListView listView = (ListView) findViewById(R.id.listView);
		// The shared list is emptied so rows from an earlier use do not remain.
		FragmentMainActivity.list.clear();
		// 添加信息
		for (int i = 0; i < stringArray.length; i++) {
			JH08Camera camera = new JH08Camera();
			camera.setName(week[i]);
			// Any value that parses to non-zero counts as checked, for example "1" or "2"; only
			// "0" is unchecked.
			if (Integer.parseInt(stringArray[i]) == 0) {
				camera.setCheck(false);
			} else {
				camera.setCheck(true);
			}
			FragmentMainActivity.list.add(camera);
		}
		adapter = new MyAdapter();
		// setData also rebuilds the isSelected map from the list, so the map and the list start
		// out in agreement.
		adapter.setData(FragmentMainActivity.list);
		listView.setAdapter(adapter);
		MyUtils.setListViewHeightBasedOnChildren(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// Each row is a ListItemView, so its checkbox is toggled directly and the new
				// state is written to both the map and the list.
				check = ((ListItemView) v).getCheckBox();
				if (check.isChecked()) {
					check.setChecked(false);
					CameraMainSettingsActivity.isSelected.put(FragmentMainActivity.list.get(position).getName(), false);
					FragmentMainActivity.list.get(position).setCheck(false);
				} else {
					check.setChecked(true);
					CameraMainSettingsActivity.isSelected.put(FragmentMainActivity.list.get(position).getName(), true);
					FragmentMainActivity.list.get(position).setCheck(true);
				}
				// Re-setting the data rebuilds the map from the updated list, and re-attaching the
				// adapter redraws every row.
				adapter.setData(FragmentMainActivity.list);
				listView.setAdapter(adapter);
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Runs once per map entry; because the map is keyed by name, duplicate day names would
			// leave fewer entries than rows.
			for (int i = 0; i < CameraMainSettingsActivity.isSelected.size(); i++) {
				// The Boolean is unboxed in the checks below, so every row name must have an entry
				// in the map.
				Boolean isSelect = CameraMainSettingsActivity.isSelected.get(FragmentMainActivity.list.get(i).getName());
				if (i == 0) {
					if (isSelect) {
						textSun = getResources().getString(R.string.textSun);
						day[0] = 1;
					}
				}
				if (i == 1) {
					if (isSelect) {
						textMon = getResources().getString(R.string.textMon);
						day[1] = 1;
					}
				}
				if (i == 2) {
					if (isSelect) {
						textTue = getResources().getString(R.string.textTue);
						day[2] = 1;
					}
				}
				if (i == 3) {
					if (isSelect) {
						textWed = getResources().getString(R.string.textWed);
						day[3] = 1;
					}
				}
				if (i == 4) {
					if (isSelect) {
						textThu = getResources().getString(R.string.textThu);
						day[4] = 1;
					}
				}
				if (i == 5) {
					if (isSelect) {
						textFri = getResources().getString(R.string.textFri);
						day[5] = 1;
					}
				}
				if (i == 6) {
					if (isSelect) {
						textSat = getResources().getString(R.string.textSat);
						day[6] = 1;
					}
				}
			}
			// Labels join in Sunday-to-Saturday order; for example, selecting Monday and Wednesday
			// gives textMon followed by textWed.
			text = textSun + textMon + textTue + textWed + textThu + textFri
					+ textSat;
			// When all seven days are selected, the joined labels are replaced by the single
			// "every day" string.
			if (!textSun.equals("") && !textMon.equals("")
					&& !textTue.equals("") && !textWed.equals("")
					&& !textThu.equals("") && !textFri.equals("")
					&& !textSat.equals("")) {
				text = getResources().getString(R.string.txtEveryDay);
			}
			// Monday to Friday with neither weekend day gives the "week day" string instead.
			if (!textMon.equals("") && !textTue.equals("")
					&& !textWed.equals("") && !textThu.equals("")
					&& !textFri.equals("") && textSun.equals("")
					&& textSat.equals("")) {
				text = getResources().getString(R.string.txtWeekDay);
			}
			if (!text.equals("")) {
				// If the joined text begins with a comma, that one character is removed.
				if (text.substring(0, 1).equals(",")) {
					text = text.substring(1);
				}
			}
			intent.putExtra("name", text);
			// The byte array goes back alongside the label, so the caller gets both a display
			// string and per-day flags.
			intent.putExtra("day", day);
			setResult(RESULT_OK, intent);
			finish();
			MyUtils.animationRunOut(WeekActivity.this);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This path clears every flag before rebuilding, so only the days selected now are
			// marked 1.
			for (int j = 0;j<day.length; j++){
				day[j] = 0;
			}
			Intent intent = new Intent();
			// Builds the label and the flags the same way as the back-key path, one fixed index
			// per day.
			for (int i = 0; i < CameraMainSettingsActivity.isSelected.size(); i++) {
				Boolean isSelect = CameraMainSettingsActivity.isSelected.get(FragmentMainActivity.list.get(i).getName());
				FragmentMainActivity.list.get(i).getName();
				if (i == 0) {
					if (isSelect) {
						textSun = getResources().getString(R.string.textSun);
						day[0] = 1;
					}
				}
				if (i == 1) {
					if (isSelect) {
						textMon = getResources().getString(R.string.textMon);
						day[1] = 1;
					}
				}
				if (i == 2) {
					if (isSelect) {
						textTue = getResources().getString(R.string.textTue);
						day[2] = 1;
					}
				}
				if (i == 3) {
					if (isSelect) {
						textWed = getResources().getString(R.string.textWed);
						day[3] = 1;
					}
				}
				if (i == 4) {
					if (isSelect) {
						textThu = getResources().getString(R.string.textThu);
						day[4] = 1;
					}
				}
				if (i == 5) {
					if (isSelect) {
						textFri = getResources().getString(R.string.textFri);
						day[5] = 1;
					}
				}
				if (i == 6) {
					if (isSelect) {
						textSat = getResources().getString(R.string.textSat);
						day[6] = 1;
					}
				}
			}
			text = textSun + textMon + textTue + textWed + textThu + textFri
					+ textSat;
			if (!textSun.equals("") && !textMon.equals("")
					&& !textTue.equals("") && !textWed.equals("")
					&& !textThu.equals("") && !textFri.equals("")
					&& !textSat.equals("")) {
				text = getResources().getString(R.string.txtEveryDay);
			}
			if (!textMon.equals("") && !textTue.equals("")
					&& !textWed.equals("") && !textThu.equals("")
					&& !textFri.equals("") && textSun.equals("")
					&& textSat.equals("")) {
				text = getResources().getString(R.string.txtWeekDay);
			}
			if (!text.equals("")) {
				if (text.substring(0, 1).equals(",")) {
					text = text.substring(1);
				}
			}
			intent.putExtra("name", text);
			intent.putExtra("day", day);
			setResult(RESULT_OK, intent);
			finish();
			MyUtils.animationRunOut(WeekActivity.this);
		}
	};

	private class MyAdapter extends BaseAdapter {

		/**
		 * This is the same list object as FragmentMainActivity.list, not a copy.
		 */
		private ArrayList<JH08Camera> list; // 数据源

		@Override
		public int getCount() {
			// 返回有效的数据集合大小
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

		/**
		 * Swapping the data always replaces the static selection map with a fresh one built from
		 * the new list.
		 */
		public void setData(ArrayList<JH08Camera> list) {
			this.list = list;
			init();
		}


		public HashMap<String, Boolean> getIsSelected() {
			return CameraMainSettingsActivity.isSelected;
		}

		private void init() {
			// A new map object is created on each call, so anything holding the old map no longer
			// sees updates.
			CameraMainSettingsActivity.isSelected = new HashMap<String, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				CameraMainSettingsActivity.isSelected.put(list.get(i).getName(), list
						.get(i).isCheck());
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = new ListItemView(WeekActivity.this);
			}
			// A row's checked state is looked up by its name in the shared map, not read from the
			// JH08Camera itself.
			Boolean isSelect = CameraMainSettingsActivity.isSelected.get(list.get(position).getName());
			((ListItemView) convertView).updateView(list.get(position), isSelect);
			return convertView;
		}

		class ViewHold {
			public CheckBox check;
			public TextView name;
		}
	}
}
