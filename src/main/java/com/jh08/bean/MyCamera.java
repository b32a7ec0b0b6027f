package com.jh08.bean;

import java.io.Serializable;
import java.util.UUID;

import com.tutk.IOTC.Camera;

/**
 * A camera of the user's list: the SDK Camera plus the account data the app keeps for it (name,
 * UID, view account and password, whether it is shared) and what the camera itself reported in its
 * replies (platform, firmware, battery, network type, time zone).
 */
public class MyCamera extends Camera implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName;
	private String mUID;
	private String mAcc;
	private String mPwd;
	private final String mUUID;
	private String mIsShare = "1";
	private int mDeviceType;

	private volatile int mPlatformId = -1;
	private volatile int mFirmwareVersion;
	private volatile int mBatteryLevel;
	private volatile int mNetworkType;
	private volatile int mIsSupportTimeZone;
	private volatile byte[] mTimeZoneString = new byte[0];
	private volatile int mTimeZoneId = -1;

	private boolean mAppInfoSetSuccess;
	private boolean mDeviceNameSetSuccess;
	private boolean mTimeZoneSetSuccess;

	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		mUID = uid;
		mAcc = acc;
		mPwd = pwd;
		mUUID = UUID.randomUUID().toString();
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getAccount() {
		return mAcc;
	}

	public String getPassword() {
		return mPwd;
	}

	public void setPassword(String pwd) {
		mPwd = pwd;
	}

	/** "0" when the camera is shared with this account by its owner, "1" when the account owns it. */
	public String getIsShare() {
		return mIsShare;
	}

	public void setIsShare(String isShare) {
		mIsShare = isShare;
	}

	public void setDeviceType(int deviceType) {
		mDeviceType = deviceType;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	/** The platform id the camera reported, -1 until it has. */
	public int getPlatformId() {
		return mPlatformId;
	}

	public int getFirmvareVersion() {
		return mFirmwareVersion;
	}

	public int getBatteryLevel() {
		return mBatteryLevel;
	}

	public int getNetworkType() {
		return mNetworkType;
	}

	public int getIsSupportTimeZone() {
		return mIsSupportTimeZone;
	}

	public byte[] getTimeZoneString() {
		return mTimeZoneString;
	}

	public void setTimeZoneId(int id) {
		mTimeZoneId = id;
	}

	public boolean isAppInfoSetSuccess() {
		return mAppInfoSetSuccess;
	}

	public void setIsAppInfoSetSuccess(boolean success) {
		mAppInfoSetSuccess = success;
	}

	public boolean isDeviceNameSetSuccess() {
		return mDeviceNameSetSuccess;
	}

	public void setIsDeviceNameSetSuccess(boolean success) {
		mDeviceNameSetSuccess = success;
	}

	public boolean isTimeZoneSetSuccess() {
		return mTimeZoneSetSuccess;
	}

	public void setIsTimeZoneSetSuccess(boolean success) {
		mTimeZoneSetSuccess = success;
	}
}
