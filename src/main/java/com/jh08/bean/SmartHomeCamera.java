/*
 * Holds one camera group for the sensor list: its name, UID, platform id, location, snapshot URL,
 * position in the camera list and its sensor children.
 */
package com.jh08.bean;

import java.util.ArrayList;

public class SmartHomeCamera {
	//  设备名
	public String mName = "";
	
	// 设备UID
	public String mUID;

	// 平台ID
	public int platform;
	
	public String Location;
	
	public String camera_iconUrl;
	
	public static class AddCamera{
		public int type;//设备类型
		public String cameraName;//设备名字
		public int cameraddr1;
		public int cameraddr2;
	}
	
	/**
	 * Child rows, one per sensor reported by the camera; SmartHomeFragment clears and refills this
	 * list when the camera answers.
	 */
	public ArrayList<AddCamera> groupItemList = new ArrayList<AddCamera>();// 子item
	/**
	 * Position of this camera in FragmentMainActivity.CameraList, used to find the group of the
	 * camera that answered.
	 */
	public int index;
}
