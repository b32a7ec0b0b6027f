/*
 * Extends the SDK Camera with the account's data for one camera and with values parsed from the
 * camera's own replies. Each instance registers a private listener both when it is constructed and
 * when it is deserialized, because the listener field is transient. readReport writes the parsed
 * values into volatile fields, so a value written by the listener is visible to readers on other
 * threads. Until a matching reply arrives, each getter returns its field's initial value.
 */
package com.jh08.bean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

/**
 * A camera of the user's list: the SDK Camera plus the account data the app keeps for it (name,
 * UID, view account and password, whether it is shared) and what the camera itself reported in its
 * replies (platform, firmware, battery, network type, time zone). Once channel 0 is open it asks
 * the camera for its settings record (2113) and its time (2135), and it reads every settings record
 * (2114), device info (817) and time reply (2136) that comes back, whoever asked.
 */
public class MyCamera extends Camera implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName;
	private String mUID;
	private String mAcc;
	private String mPwd;
	/**
	 * Final and random for each instance; default serialization carries it, so a restored camera
	 * keeps the same UUID.
	 */
	private final String mUUID;
	/**
	 * Starts as "1" (owned) until setIsShare changes it.
	 */
	private String mIsShare = "1";
	private int mDeviceType;

	private volatile int mPlatformId = -1;
	private volatile int mFirmwareVersion;
	private volatile int mBatteryLevel;
	private volatile int mNetworkType;
	private volatile int mIsSupportTimeZone;
	/**
	 * Starts empty, never null, so callers can read its length before any time reply has come in.
	 */
	private volatile byte[] mTimeZoneString = new byte[0];
	private volatile int mTimeZoneId = -1;

	private boolean mAppInfoSetSuccess;
	private boolean mDeviceNameSetSuccess;
	private boolean mTimeZoneSetSuccess;

	/**
	 * Marked transient because the anonymous listener is not serialized, so readObject has to
	 * build a new one.
	 */
	private transient IRegisterIOTCListener mReportReader;

	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		mUID = uid;
		mAcc = acc;
		mPwd = pwd;
		mUUID = UUID.randomUUID().toString();
		listenToReports();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Constructors don't run on deserialization, so the report listener is registered again
		// here.
		listenToReports();
	}

	private void listenToReports() {
		mReportReader = new IRegisterIOTCListener() {
			@Override
			public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
				if (avChannel == DEFAULT_AV_CHANNEL && resultCode == CONNECTION_STATE_CONNECTED) {
					// Both requests are sent each time channel 0 reports connected, so the values
					// are refreshed after every reconnection.
					sendIOCtrl(DEFAULT_AV_CHANNEL, 2113, new byte[4]);
					sendIOCtrl(DEFAULT_AV_CHANNEL, 2135, new byte[4]);
				}
			}

			@Override
			public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
				// Every IO control reply on any channel is passed on; readReport picks out the
				// types it knows by their type value and length.
				readReport(type, data);
			}

			@Override
			public void receiveSessionInfo(Camera camera, int resultCode) {
			}

			@Override
			public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
			}

			@Override
			public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
					int frameCount, int incompleteFrameCount) {
			}
		};
		registerIOTCListener(mReportReader);
	}

	/**
	 * 2114 settings record: byte 14 battery (%, 0 on mains), 15 network type (1 Wi-Fi, 2 3G/4G), 43
	 * platform, 128..131 firmware version. 817 device info: firmware version at 32. 2136 time reply:
	 * time zone support flag at 4, zone name from 12 (zero-terminated).
	 */
	private void readReport(int type, byte[] data) {
		if (data == null) {
			return;
		}
		// The length checks cover each fixed offset. 140 bytes covers the 4-byte read at 128, and
		// 36 bytes covers the read at 32. A shorter payload is ignored and the previous values are
		// kept.
		if (type == 2114 && data.length >= 140) {
			mBatteryLevel = data[14];
			mNetworkType = data[15];
			mPlatformId = data[43];
			// Read little-endian: bytes 128..131 of 01 02 03 04 give 0x04030201.
			mFirmwareVersion = Packet.byteArrayToInt_Little(data, 128);
		} else if (type == 817 && data.length >= 36) {
			mFirmwareVersion = Packet.byteArrayToInt_Little(data, 32);
		} else if (type == 2136 && data.length > 12) {
			mIsSupportTimeZone = Packet.byteArrayToInt_Little(data, 4);
			int end = 12;
			// Scans for the first zero byte from offset 12; if there is none, the name runs to the
			// end of data. Example: data[12..14] = 'U','T','C' and data[15] = 0 give end = 15 and
			// a 3-byte name.
			while (end < data.length && data[end] != 0) {
				end++;
			}
			// copyOfRange makes a fresh array, so the stored name doesn't depend on the buffer the
			// SDK passed in.
			mTimeZoneString = Arrays.copyOfRange(data, 12, end);
		}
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

	/** The zone the user picked for this camera (0x1000000 + row of timeZone.csv). */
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
