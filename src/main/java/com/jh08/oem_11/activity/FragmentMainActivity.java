package com.jh08.oem_11.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.location.LocationUtil;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.JH08Camera;
import com.jh08.bean.MyCamera;
import com.jh08.bean.MyCameraInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: tabs for the camera list, smart home, account and about.
 */
public class FragmentMainActivity extends FragmentActivity {

	/** The account's cameras; DeviceList holds the record of the camera at the same index. */
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();
	/** Cameras of the login reply, filled by the login screen. */
	public static List<MyCameraInfo> devicelist = new ArrayList<MyCameraInfo>();
	/** Week-day choices of the schedule screens. */
	public static ArrayList<JH08Camera> list = new ArrayList<JH08Camera>();
	/** Mobile-data use for media: 1 Wi-Fi only, 2 always, 3 never. */
	public static int NetWorkState = 1;
	public static LocationUtil locationUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
