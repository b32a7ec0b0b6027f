/*
 * Lists time zones read from the timeZone.csv asset and returns the user's pick to the caller as
 * an activity result. onCreate reads the device UUID, UID and saved zone name from preferences
 * named by CameraMainSettingsActivity.devUID and finds the matching camera and device in
 * FragmentMainActivity's shared lists. It then loads the CSV in two passes: getConut sizes
 * timeZoneList and getCSVdata fills it. Each row becomes a TimeZone with column 0 as the name and
 * column 5 as the offset, and the row matching the saved name is checked and scrolled to. Tapping
 * a row moves the check; leaving returns that row's index and name with RESULT_OK, or
 * RESULT_CANCELED if no row was tapped.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jh08.Application.MyApplication;
import com.jh08.adapter.TimeZoneAdapter;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.bean.TimeZone;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.IntentTools;
import com.jh08.utils.MyUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 实现时区列表
 */
public class TimeZoneActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	//数据
	private ArrayList<TimeZone> list = new ArrayList<TimeZone>();
	//选中的位置
	private int selectedID= -1;
	//数值
	private HashMap<Integer, TimeZone> map = new HashMap<Integer, TimeZone>();
	//Adpater
	private TimeZoneAdapter adapter;
	//ImageView
	private ImageView back;
	//ListView
	private ListView listView;
	//摄像机对象
	private MyCamera mCamera;
	//设备对象
	private DeviceInfo mDevice;
	//接受该界面的Key
	private SharedPreferences preferences;
	//所有时区信息
	private String[] timeZoneList = null;
	//Postion
	private int mPostition = -1;
	//摄像机的UUID    UID     时区信息
	private String devUUID, devUID, timeZoneName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_time_zone);
		MyApplication.getInstance().addActivity(this);
		//取得数据
		preferences = getSharedPreferences(CameraMainSettingsActivity.devUID, Activity.MODE_PRIVATE);
		devUUID = preferences.getString("dev_uuid", "");
		devUID = preferences.getString("dev_uid", "");
		timeZoneName = preferences.getString("timeZoneName", "");
		//取得摄像机对象
		for (MyCamera item : FragmentMainActivity.CameraList) {
			// A match needs both UUID and UID, compared case-insensitively; with no match mCamera
			// stays null, and the same holds for mDevice below.
			if (devUUID.equalsIgnoreCase(item.getUUID()) && devUID.equalsIgnoreCase(item.getUID())) {
				mCamera = item;
				break;
			}
		}
		//取得设备对象
		for (DeviceInfo item : FragmentMainActivity.DeviceList) {
			if (devUUID.equalsIgnoreCase(item.UUID) && devUID.equalsIgnoreCase(item.UID)) {
				mDevice = item;
				break;
			}
		}
		//初始化时区
		initTimeZone();
		//生成数据列表
		for(int i = 0; i < timeZoneList.length; i++){
			TimeZone timeZone = new TimeZone();
			String[] timeZoneListTemp = timeZoneList[i].split(",");
			timeZone.setName(timeZoneListTemp[0]);
			timeZone.setOffSet(timeZoneListTemp[5]);
			timeZone.setIcon(null);
			map.put(i, timeZone);
			list.add(timeZone);
		}
		//设置默认的POSTION
		if (timeZoneList != null) {
			for (int j = 0; j < timeZoneList.length; j++) {
				String[] timeZoneListTemp = timeZoneList[j].split(",");
				// The last row whose name matches wins; with no match mPostition stays -1 and no
				// row gets the check icon.
				if (timeZoneName.equals(timeZoneListTemp[0])) {
					mPostition = j;
				}
			}
		}
		//ListView
		listView = (ListView) findViewById(R.id.listView);
		//adapter
		adapter = new TimeZoneAdapter(TimeZoneActivity.this, list);
		listView.setAdapter(adapter);
		//选中默认的选项
		listView.setSelection(mPostition);
		listView.setOnItemClickListener(TimeZoneActivity.this);
		//返回
		back = (ImageView) findViewById(R.id.back);
		//添加监听事件
		back.setOnClickListener(this);
		//设置默认的图片
		for (int i = 0; i < map.size(); i++) {
			if(i == mPostition){
				map.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
			}else{
				map.get(i).setIcon(null);
			}
		}
		//更新列表
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 将byte[]转换为String字符串
	 *
	 * @param b 字节数组
	 * @return 返回String字符串
	 */
	private static String getString(byte[] b) {
		// Copies bytes up to the first zero byte or the array end, casting each to a char; e.g.
		// {65, 66, 0, 67} yields "AB".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (b[i] == 0) {
				break;
			}
			sb.append((char) b[i]);
		}
		return sb.toString();
	}
	
	/**
	 * 初始化时区
	 * 
	 * @return void
	 */
	private void initTimeZone()
	{
		//获取时区列表
		getTimeZoneCSV();
	}
	
	/**
	 * 取得所有时区信息
	 * 
	 * @return void
	 */
	private void getTimeZoneCSV(){
		java.util.TimeZone cal = java.util.TimeZone.getDefault();
		String currentTimeZone = cal.getDisplayName(false, java.util.TimeZone.SHORT);
		String currentTimeZoneID = cal.getID();
		String[] fileName = {"timeZone.csv"};
		// nCount[i] is the running total after the first i files, with each getConut call
		// continuing from the previous total; e.g. one file with 101 counted lines gives nCount =
		// {0, 101}.
		int[] nCount = new int[fileName.length + 1];
		for (int i = 1; i <= fileName.length; i++) {
			nCount[i] = getConut(fileName[i - 1], nCount[i - 1]);
		}
		// The length is the final total minus one, leaving no slot for the header line.
		timeZoneList = new String[nCount[fileName.length] - 1];
		for (int i = 0; i < fileName.length; i++) {
			getCSVdata(fileName[i], nCount[i] - 1);
		}
	}
	
	/**
	 * 读CSV文件数据
	 * 
	 * @param sFileName 文件名
	 * @param nCount 当前长度页
	 * @return void
	 */
	private void getCSVdata ( String sFileName, int nCount){
		InputStream fis = null;
		BufferedReader reader = null;
		try {
			fis = getResources().getAssets().open(sFileName);
			// The asset is decoded as GBK text.
			reader = new BufferedReader(new InputStreamReader(fis, "GBK"));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		try {
			String line;
			int i = 0;
			int nIndex = 0;
			//逐行读取直到文件结束
			while ((line = reader.readLine()) != null) {
				String[] RowData = line.split(",");
				// The first line is skipped as a header; every later line is rebuilt from its
				// first eleven fields, so rows need at least eleven columns.
				if(i > 0){
					timeZoneList[nIndex] = RowData[0] + "," + RowData[1] + "," + RowData[2] + "," + RowData[3]
							+ "," + RowData[4] + "," + RowData[5] + "," + RowData[6] + "," + RowData[7] + "," + RowData[8]
							+ "," + RowData[9] + "," + RowData[10];
					nIndex++;
				}
				i++;
			}
		} catch (IOException e) {
			//读取出错时保留已读取的数据
		} finally {
			try {
				fis.close();
				reader.close();
			} catch (IOException e) {
				return;
			}
		}
	}
		
	/**
	 * Count CSV行数
	 * 
	 * @param sFileName 文件名
	 * @param count 当前页一共有的元素个数
	 * @return int
	 */
	private int getConut(String sFileName, int count){
		InputStream fis = null;
		BufferedReader reader = null;
		try {
			fis = getResources().getAssets().open(sFileName);
			reader = new BufferedReader(new InputStreamReader(fis));
		} catch (IOException e) {
			e.printStackTrace();
			// If the asset cannot be opened, the incoming total is returned unchanged.
			return count;
		}
		try {
			String line;
			//逐行读取直到文件结束
			while ((line = reader.readLine()) != null) {
				// Counts only lines whose third field is not "--"; every line needs at least three
				// fields.
				if(!line.split(",")[2].equals("--")){
					count++;
				}
			}
		} catch (IOException e) {
			//读取出错时返回已统计的行数
		} finally {
			try {
				fis.close();
				reader.close();
			} catch (IOException e) {
				return count;
			}
		}
		return count;
	}

	@Override
	public void onClick(View v) {
		//Bundle
		Bundle bundle = new Bundle();
		//Intent
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			//判断选择列表框的选项
			if (selectedID != -1) {//设置时区名称和POSTION
				bundle.putInt("selectedID", selectedID);
				bundle.putString("timeZoneName", list.get(selectedID).getName());
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				setResult(Activity.RESULT_CANCELED);
                finish();
			}
			//Activity切换动画
			MyUtils.animationRunOut(TimeZoneActivity.this);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//设置默认的图片
		for (int i = 0; i < list.size(); i++) {
			if(i == position){
				// After a tap exactly one row carries confirm_0, and notifyDataSetChanged redraws
				// the list to show it.
				list.get(i).setIcon(getResources().getDrawable(R.drawable.confirm_0));
			}else{
				list.get(i).setIcon(null);
			}
		}
		//记录POSTION
		selectedID = position;
		//更新list列表
		adapter.notifyDataSetChanged();
	}
	
	/** 捕捉手机返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same result logic as the back button in onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			//判断选择列表框的选项
			if (selectedID != -1) {//设置时区名称和POSTION
				bundle.putInt("selectedID", selectedID);
				bundle.putString("timeZoneName", list.get(selectedID).getName());
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				setResult(Activity.RESULT_CANCELED);
                finish();
			}
			MyUtils.animationRunOut(TimeZoneActivity.this);
		}
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			startActivity(IntentTools.startHOMEActivity(this));
		}
		return super.onKeyDown(keyCode, event);
	}

}
