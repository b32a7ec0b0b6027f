/*
 * Mutable record for one camera as shown on screen: name, UID, SSID, IP, state text, avatar, lock
 * and signal drawables, a bitmap, an arming flag, a weekday byte array and a personalization
 * string. It has only the no-argument constructor, so each field stays null or false until its
 * setter is called. Getters and setters store and return references as they are.
 */
package com.jh08.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class JH08Camera implements Serializable {
	public JH08Camera() {
	}

	private Drawable icon;// 设备的头像
	private String name;
	private String UID;
	private Drawable lock;//是否有密码
	private Drawable signal;// 信号强度
	private String SSID;
	private String state;
	private Bitmap bmp;
	private String ip;
	/**
	 * Read and written through isCheck and setCheck.
	 */
	private boolean isCheck;//摄像头布防
	private byte[] weekDay;
	private String personalize;// 个性化设置

	public byte[] getWeekDay() {
		return weekDay;
	}

	/**
	 * Keeps the caller's array, so edits made to it after the call are seen through getWeekDay.
	 */
	public void setWeekDay(byte[] weekDay) {
		this.weekDay = weekDay;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUID() {
		return UID;
	}

	/**
	 * The parameter name differs from the field only in case, which is why the field is assigned
	 * without this.
	 */
	public void setUID(String uID) {
		UID = uID;
	}

	public Drawable getLock() {
		return lock;
	}

	public void setLock(Drawable lock) {
		this.lock = lock;
	}

	public Drawable getSignal() {
		return signal;
	}

	public void setSignal(Drawable signal) {
		this.signal = signal;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String sSID) {
		SSID = sSID;
	}

	public String getPersonalize() {
		return personalize;
	}

	public void setPersonalize(String personalize) {
		this.personalize = personalize;
	}

}
