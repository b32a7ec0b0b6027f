/*
 * Holds one camera's display name, share flag, UID, password and device type as a mutable bean.
 */
package com.jh08.bean;

public class MyCameraInfo {
	// 摄像机名字
	private String deviceName;
	// 是否为共享摄像机
	private String isShare;
	// 摄像机UID
	private String uid;
	//摄像机密码
	private String devicePass;
	
	//设备类型
	private int deviceType;
	
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getIsShare() {
		return isShare;
	}
	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getDevicePass() {
		return devicePass;
	}
	public void setDevicePass(String devicePass) {
		this.devicePass = devicePass;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	/**
	 * Fills every field except deviceType, which keeps the int default 0 until setDeviceType is
	 * called.
	 */
	public MyCameraInfo(String deviceName, String isShare, String uid,
			String devicePass) {
		super();
		this.deviceName = deviceName;
		this.isShare = isShare;
		this.uid = uid;
		this.devicePass = devicePass;
	}
	/**
	 * Leaves all String fields null and deviceType 0.
	 */
	public MyCameraInfo() {
		super();
	}
	
	
}
