/*
 * Shows a checkable list of alarm options for one camera. The camera's identity and current
 * settings come from the SharedPreferences file named by CameraMainSettingsActivity.devUID.
 * onCreate reads those values, finds the matching MyCamera and DeviceInfo in
 * FragmentMainActivity's static lists, then calls initView, initData and initEvent in that order,
 * because initData needs the adapter that initView creates. Row models live in the static
 * FragmentMainActivity.list, and their checked state is mirrored in the static
 * CameraMainSettingsActivity.isSelected map; both are shared with other screens. Tapping a row
 * flips its check, and under some record types it also offers a dialog that can rewrite the stored
 * recordType to 2.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

import com.jh08.Application.MyApplication;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.JH08Camera;
import com.jh08.bean.MyCamera;
import com.jh08.utils.MyUtils;
import com.jh08.view.ListItemView;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertSettingActivity extends Activity implements View.OnClickListener{

	private String devUUID;
	private String devUID;
	private ImageView goBack;
	private ListView listView;
	private MyAdapter adapter;
	private ArrayList<String> list =new ArrayList<String>();
	private SharedPreferences settings;
	private DeviceInfo mDevice;
	private MyCamera mCamera;
	/**
	 * Stored record type, or -1 when the preference is missing; the dialog's OK button sets it to
	 * 2, which moves later taps into the branch that shows no dialog.
	 */
	private int recordType;
	private byte[] alertSet = new byte[3];  // 报警设置值
	private byte[] isAlertSet = new byte[3]; // 已选中的 报警设置
	private boolean select = false;
	private int sensitivity_md;
	private int vol_alarm_sensitivity;
	private int platform;
	private int AVIOTC_RECORDTYPE_OFF = 0x00;
	private int AVIOTC_RECORDTYPE_FULLTIME = 0x01;
	private int AVIOTC_RECORDTYPE_ALARM = 0x02;
	private int AVIOTC_RECORDTYPE_MANUAL = 0x03;
	private int AVIOTC_RECORDTYPE_TIMELINE = 0x04;
	private int AVIOTC_RECORDTYPE_SNAP = 0x05;
	private int AVIOTC_RECORDTYPE_ALARM_3MIN = 0x65;
	private int AVIOTC_RECORDTYPE_ALARM_5MIN = 0x66;
	private CheckBox check;
	/**
	 * Read from preferences; when it is zero, showDialog does nothing.
	 */
	private int totalFlash;
	private boolean iscommit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.alert_setting_activity);
	    MyApplication.getInstance().addActivity(this);  
		settings = this.getSharedPreferences(CameraMainSettingsActivity.devUID, 0);
        devUID = settings.getString("dev_uid", "");
        devUUID = settings.getString("dev_uuid", "");
        platform = settings.getInt("platform", 0);
		recordType = settings.getInt("recordType", -1);
		sensitivity_md = settings.getInt("sensitivity_md", 0);
		totalFlash = settings.getInt("totalFlash", 0);
        vol_alarm_sensitivity = settings.getInt("vol_alarm_sensitivity", 0);
		// Only the first two slots are filled, so alertSet[2] keeps its zero default. The byte
		// cast keeps the low 8 bits as a signed value, so a stored 200 becomes -56.
		alertSet[0] = (byte)sensitivity_md;
		alertSet[1] = (byte)vol_alarm_sensitivity;

		   // Both lookups need UUID and UID to match, ignoring case; with no match, mCamera or
		   // mDevice stays null.
		   if(FragmentMainActivity.CameraList!=null){
				   for (MyCamera camera : FragmentMainActivity.CameraList) {
						if(devUUID.equalsIgnoreCase(camera.getUUID())&&devUID.equalsIgnoreCase(camera.getUID()))
						{
							mCamera=camera;
							break;
						}
				  }
		}
		if(FragmentMainActivity.DeviceList!=null){
		 for (DeviceInfo Device : FragmentMainActivity.DeviceList) {
				if(devUUID.equalsIgnoreCase(Device.UUID)&&devUID.equalsIgnoreCase(Device.UID))
				{
					mDevice=Device;
					break;
				}
		  }
		}
		initView();
		
		initData();
		
		initEvent();
	}
	/**
	 *  listView点击事件
	 */
	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(recordType == 101 || recordType == 102 || recordType == 2 || recordType == 104|| recordType == 105){ // 这些录像类型下选中时不弹出提示
					// Both branches update the same four stores: the row's CheckBox, the
					// name-keyed isSelected entry, the model's check flag and isAlertSet at the
					// row index.
					check = ((ListItemView)v).getCheckBox();
					if (check.isChecked()) {
						check.setChecked(false);
		                CameraMainSettingsActivity.isSelected.put(FragmentMainActivity.list.get(position).getName(), false);
		                isAlertSet[position] = 0;
		                FragmentMainActivity.list.get(position).setCheck(false);
					} else {
						check.setChecked(true);
		                CameraMainSettingsActivity.isSelected.put(FragmentMainActivity.list.get(position).getName(), true);
		                isAlertSet[position] = 1;
		                FragmentMainActivity.list.get(position).setCheck(true);
					}
					// setData rebuilds isSelected from the models' check flags, and setting the
					// adapter again redraws every row from that map.
					adapter.setData(FragmentMainActivity.list);
					listView.setAdapter(adapter);
				}else{
					check = ((ListItemView)v).getCheckBox();
					if (check.isChecked()) {
						check.setChecked(false);
		                CameraMainSettingsActivity.isSelected.put(FragmentMainActivity.list.get(position).getName(), false);
		                isAlertSet[position] = 0;
		                FragmentMainActivity.list.get(position).setCheck(false);
					} else {
						// The dialog only opens when an item is being turned on. The check is
						// applied right away, whether the user later picks OK or Cancel.
						showDialog();
						check.setChecked(true);
		                CameraMainSettingsActivity.isSelected.put(FragmentMainActivity.list.get(position).getName(), true);
		                isAlertSet[position] = 1;
		                FragmentMainActivity.list.get(position).setCheck(true);
					}
					adapter.setData(FragmentMainActivity.list);
					listView.setAdapter(adapter);
				}
			}
		});
	}
	public void showDialog(){
		// When totalFlash is zero no dialog appears, and the caller's toggle still goes ahead.
		if(totalFlash !=0){
			// Firmware below 131421 gets a different message text. mCamera is set only by the
			// UUID/UID match in onCreate; when it is null the newer text is shown.
			MyUtils.creatFunctionDialog(AlertSettingActivity.this,(mCamera != null && mCamera.getFirmvareVersion() < 131421 ? 
	        		R.string.txtUpdaterecordersetting : R.string.txtUpdaterecordersetting1), 
	        		R.string.txtCancle,R.string.txtOK,
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							MyUtils.stopFunctionDialog();
						}
					},
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Record type 2 is one of the values for which initEvent skips this
							// dialog. iscommit holds whether the preference write succeeded.
							recordType = 2;
			        		iscommit = settings.edit().putInt("recordType", recordType).commit();
							MyUtils.stopFunctionDialog();
						}
					});
		}
	}
	private void initData() {
		Resources res = getResources();
		String[] name = res.getStringArray(R.array.Alarm_Name);
		String[] value = res.getStringArray(R.array.Alarm_Value);
		// Names and values are paired by index, and every name becomes one row.
		for(int i=0;i<name.length;i++)
		{
			list.add(name[i]);
		}
		if(platform == 108){ // 平台 108 时不显示最后一项
			list.remove(list.size()-1);
		}
		// The shared list is emptied and refilled, so any other screen holding it sees these rows
		// afterwards.
		FragmentMainActivity.list.clear();
		for(int i=0;i<list.size();i++)
		{
			JH08Camera device=new JH08Camera();
			device.setName(list.get(i));
			
			// A row starts checked when its stored byte equals the number in Alarm_Value at the
			// same index; for example, sensitivity_md 0 against a value of "0" gives a checked
			// first row.
			if(alertSet[i] == Integer.parseInt(value[i])){
				device.setCheck(true);
			}
			else{
				device.setCheck(false);
			}
			FragmentMainActivity.list.add(device);
		}
		adapter.setData(FragmentMainActivity.list);
		listView.setAdapter(adapter);
		// Sizes the ListView so that all rows fit without inner scrolling.
		MyUtils.setListViewHeightBasedOnChildren(listView);
	}

	private void initView() {
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		// The adapter has no data yet; initData supplies it through setData.
		adapter = new MyAdapter();
	}
	
	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		Bundle mBundle = new Bundle();
		switch (v.getId()) {
		case R.id.goBack:
			// The goBack button and the back key both return RESULT_OK without extra data.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws rows from a list it receives by reference, and takes each row's checked state from
	 * CameraMainSettingsActivity.isSelected rather than from the model.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<JH08Camera> list;

		@Override
		public int getCount() {
			// Before setData is called there is no list, and the adapter reports zero rows.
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

		public void setData(ArrayList<JH08Camera> list) {
			this.list = list;
			init();
		}

		private void init() {
			// The map is replaced rather than cleared, and it is keyed by name, so two rows with
			// the same name share one entry holding the later row's state.
			CameraMainSettingsActivity.isSelected = new HashMap<String, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				CameraMainSettingsActivity.isSelected.put(list.get(i).getName(), list.get(i).isCheck());
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, and getView treats every row view as a ListItemView.
			if (convertView == null) {
				convertView = new ListItemView(AlertSettingActivity.this);
			}

			Boolean isSelect = CameraMainSettingsActivity.isSelected.get(list.get(position).getName());
			((ListItemView)convertView).updateView(list.get(position), isSelect);
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent mIntent = new Intent();
		Bundle mBundle = new Bundle();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Handles the back key the same way as the goBack button, then still passes the event
			// to the superclass.
			setResult(RESULT_OK);
			finish();
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}
}
