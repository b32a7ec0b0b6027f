/*
 * Data holder for one camera row, whose public fields the lists and activities read and write
 * directly, with no copying or checks. Both constructors fill the same fields; Mode is left at 0
 * and Online starts false.
 */
package com.jh08.bean;

import android.graphics.Bitmap;

/**
 * One camera as the lists show it, index-parallel to its MyCamera in FragmentMainActivity.
 * Status is the text shown for the connection, Online whether the session and channel are up, Mode
 * the session mode the camera reported.
 */
public class DeviceInfo {
	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	public Bitmap Snapshot;
	public int EventNotification;
	public int ChannelIndex;
	public int Mode;
	public boolean Online;

	/** The last argument is not kept: every caller passes null. */
	public DeviceInfo(long dbid, String uuid, String nickname, String uid, String viewAccount, String viewPassword,
			String status, int eventNotification, int channelIndex, Bitmap snapshot, Object unused) {
		// Delegates to the other constructor, so the two differ only in the dropped argument.
		this(dbid, uuid, nickname, uid, viewAccount, viewPassword, status, eventNotification, channelIndex, snapshot);
	}

	public DeviceInfo(long dbid, String uuid, String nickname, String uid, String viewAccount, String viewPassword,
			String status, int eventNotification, int channelIndex, Bitmap snapshot) {
		DBID = dbid;
		UUID = uuid;
		NickName = nickname;
		UID = uid;
		View_Account = viewAccount;
		View_Password = viewPassword;
		Status = status;
		EventNotification = eventNotification;
		ChannelIndex = channelIndex;
		Snapshot = snapshot;
		// Every new entry starts offline, whatever Status text it was given.
		Online = false;
	}
}
