/*
 * Shows a single-choice list of recording modes for one camera and returns the chosen value to the
 * calling screen. onCreate reads the device identifiers and the stored recordType from
 * preferences, then finds the matching MyCamera and DeviceInfo in FragmentMainActivity's static
 * lists. initData picks the option arrays by platform and firmware version. A tap moves the check
 * icon and updates recordType in memory only. Back or goBack sends recordType back as the result
 * and finishes.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.bean.SetBean;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;

import java.util.ArrayList;

public class RecordingSettingActivity extends Activity implements OnClickListener{
	
	private String devUID;
	private String devUUID;
	private ListView listView;
	private ArrayList<SetBean> mDatas = new ArrayList<SetBean>();
	private TextView title;
	/**
	 * Current selection. It starts from the stored preference, changes on each tap, and is the
	 * value returned on exit.
	 */
	private int recordType=-1;
	private int recordType_temp = -1;
	private ImageView goBack;
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	private int platform=-1;
	private MyAdapter adapter;
	private int version=-1;
	private String[] name ;
	private String[] value ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dropboxt_setting_activity);
		MyApplication.getInstance().addActivity(this);
		// The preferences file is named by CameraMainSettingsActivity's static devUID. Missing
		// keys give "" or 0, so a fresh file preselects any option whose value is 0.
		SharedPreferences preferences = getSharedPreferences(CameraMainSettingsActivity.devUID,MODE_PRIVATE);
		devUID = preferences.getString("dev_uid","");
		devUUID = preferences.getString("dev_uuid","");
		recordType = preferences.getInt("recordType", 0);
		platform = preferences.getInt("platform", 0);
		version = preferences.getInt("version", 0);
		recordType_temp = recordType;
		// Both lookups need UID and UUID to match, ignoring case. With no match, mCamera or
		// mDevice stays null, and a null mCamera leads initData to the older arrays.
		if (FragmentMainActivity.CameraList != null) {
			for (MyCamera myCamera : FragmentMainActivity.CameraList) {
				if (devUUID.equalsIgnoreCase(myCamera.getUUID())&&devUID.equalsIgnoreCase(myCamera.getUID())) {
					mCamera = myCamera;
					break;
				}
			}
		}
		if (FragmentMainActivity.DeviceList != null) {
			for (DeviceInfo myCamera : FragmentMainActivity.DeviceList) {
				if (devUUID.equalsIgnoreCase(myCamera.UUID)&&devUID.equalsIgnoreCase(myCamera.UID)) {
					mDevice = myCamera;
					break;
				}
			}
		}
		// Order matters: initView must find listView before initData sets its adapter and
		// initEvent adds its listener.
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the tapped row keeps the check icon. The new value is not written to
				// preferences here; it only leaves through the result on exit.
				for (int i = 0; i < mDatas.size(); i++) {
					if (i == arg2) {
						mDatas.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
					}else{
						mDatas.get(i).setIcon(null);
					}
				}
				recordType = mDatas.get(arg2).getValue();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initData() {
		Resources rs = getResources();
		if (mCamera != null) Log.i("getFirmvareVersion", "相机版本mCamera.getFirmvareVersion():" +mCamera.getFirmvareVersion());
		// Platform 108 always uses its own arrays. Otherwise, firmware at or below 131421, or no
		// matched camera, uses the original arrays; for example, 131422 picks the _new pair.
		if (platform==108) {
			name  = rs.getStringArray(R.array.Record_018_Name2);  
			value = rs.getStringArray(R.array.Record_018_Value2);  
			
		}else{
			if (mCamera == null || mCamera.getFirmvareVersion() <= 131421) {
				name  = rs.getStringArray(R.array.Record_018_Name);  
				value = rs.getStringArray(R.array.Record_018_Value);  
			}else{
				name  = rs.getStringArray(R.array.Record_018_Name_new);  
				value = rs.getStringArray(R.array.Record_018_Value_new);  
			}
		}
		// name and value are paired by index and value drives the loop, so name must be at least
		// as long. Each value must parse as an int, or parseInt throws.
		for (int i = 0; i < value.length; i++) {
			SetBean bean = new SetBean();
			bean.setName(name[i]);
			bean.setValue(Integer.parseInt(value[i]));
			mDatas.add(bean);
		}
		// If no option equals recordType, no row shows the check icon.
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i).getValue() == recordType) {
				mDatas.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
			}else{
				mDatas.get(i).setIcon(null);
			}
		}
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		MyUtils.setListViewHeightBasedOnChildren(listView);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.txtRecordSettings));
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();  
		Bundle bundle = new Bundle();   
		switch (v.getId()) {
		case R.id.goBack:
			// The caller receives the current selection under the key "recordType_temp" with
			// RESULT_OK.
			bundle.putInt("recordType_temp", recordType);
			intent.putExtras(bundle);  
			this.setResult(RESULT_OK, intent);  
			finish();
			MyUtils.animationRunOut(this);
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int arg0, KeyEvent arg1) {
		Intent intent = new Intent();  
	    Bundle bundle = new Bundle();  
	    switch (arg0) {
	    // The back key repeats the goBack path. super.onKeyDown still runs afterwards, for this
	    // key as well as all others.
	    case KeyEvent.KEYCODE_BACK:
	    	bundle.putInt("recordType_temp", recordType);
			intent.putExtras(bundle);  
			this.setResult(RESULT_OK, intent);  
			finish();
			MyUtils.animationRunOut(this);
	    	break;

	    default:
	    	break;
	    }
	    
		return super.onKeyDown(arg0, arg1);
	}
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDatas==null?0:mDatas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mDatas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A recycled row carries its HoldView as a tag, so findViewById runs only when a row
			// is first inflated.
			HoldView hold = null;
			if (arg1==null) {
				arg1 =  LayoutInflater.from(RecordingSettingActivity.this).inflate(R.layout.dropbox_setting_activity_item, null);
				hold = new HoldView();
				hold.name = (TextView) arg1.findViewById(R.id.name);
				hold.icon = (ImageView) arg1.findViewById(R.id.icon);
				arg1.setTag(hold);
			}else {
				hold = (HoldView) arg1.getTag();
			}
			hold.name.setText(mDatas.get(arg0).getName());
			hold.icon.setImageDrawable(mDatas.get(arg0).getIcon());
			return arg1;
		}
		class HoldView{
			public TextView name;
			public ImageView icon;
		}
		
	}
	
	/**
	 * Shows the live video tip as a long toast when a message with what equal to 0x00ac arrives;
	 * all other messages are ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x00ac:
				Toast.makeText(RecordingSettingActivity.this, getResources().getString(R.string.txtReltimeVideoTip), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
