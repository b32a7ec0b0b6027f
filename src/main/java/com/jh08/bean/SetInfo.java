/*
 * Mutable holder for one camera's settings: its identifiers, flip/mirror value, alarm flag, a
 * switch-on and switch-off time, and a text result. Every field is public and also has a getter
 * and setter, so both paths read and write the same value.
 */
package com.jh08.bean;

public class SetInfo {
	//camera's UUID
	public String UUID;
	//camera's UID
	public String UID;
	//flipMirror
	public int flipMirror;
	//Alarm flag
	public boolean isAlarmOpen;
	//Turn on hour
	public int TurnOnHour;
	//Turn on min
	public int TurnOnMin;
	//Turn off hour
	public int TurnOffHour;
	//Turn off min
	public int TurnOffMin;
	//初始化设备的返回值
	public String text;
	public String getUUID() {
		return UUID;
	}
	public void setUUID(String uUID) {
		UUID = uUID;
	}
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public int getFlipMirror() {
		return flipMirror;
	}
	public void setFlipMirror(int flipMirror) {
		this.flipMirror = flipMirror;
	}
	/**
	 * Named in boolean bean style, so the property reads as alarmOpen rather than isAlarmOpen.
	 */
	public boolean isAlarmOpen() {
		return isAlarmOpen;
	}
	public void setAlarmOpen(boolean isAlarmOpen) {
		this.isAlarmOpen = isAlarmOpen;
	}
	public int getTurnOffHour() {
		return TurnOffHour;
	}
	public void setTurnOffHour(int turnOffHour) {
		TurnOffHour = turnOffHour;
	}
	public int getTurnOffMin() {
		return TurnOffMin;
	}
	public void setTurnOffMin(int turnOffMin) {
		TurnOffMin = turnOffMin;
	}
	public int getTurnOnHour() {
		return TurnOnHour;
	}
	public void setTurnOnHour(int turnOnHour) {
		TurnOnHour = turnOnHour;
	}
	public int getTurnOnMin() {
		return TurnOnMin;
	}
	public void setTurnOnMin(int turnOnMin) {
		TurnOnMin = turnOnMin;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
}
