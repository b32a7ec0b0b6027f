/*
 * Observable record of one media item: time strings, URI, file name, type ID, a video flag, a
 * picture index, selection flags, and an event time and status. Setters for the display fields
 * call setChanged and then notifyObservers, so each registered observer is called once per set.
 * The setters for event time, event status, selection and batch delete change state without
 * notifying. Observable itself is not Serializable, so a deserialized copy starts with no
 * observers.
 */
package com.jh08.bean;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.Serializable;
import java.util.Observable;

public class MediasData extends Observable implements Serializable {
	/**
	 * Values for the isVideo field.
	 */
	public static final int NOVIDEO = 0;//没有视频
	public static final int VIDEO = 1;//视频

	private static final long serialVersionUID = 1L;
	private String time;
	private String time_hms;
	private String uri;
	private int typeID;
	private String filename;
	private int isVideo;// 标识是否为视频0,无视频 1表示有视频
	private String pic_index;// 图片序号
	private boolean isSelected;
	private boolean isBatchDelete;

	private AVIOCTRLDEFs.STimeDay event_time;// 事件发生的时间
	private int EventStatus;//事件的状态

	public String getPic_Index() {
		return pic_index;
	}

	public void setPic_Index(String pic_index) {
		this.pic_index = pic_index;
		// setChanged must come first, because notifyObservers does nothing without it; observers
		// are notified even when the value did not change.
		setChanged();
		notifyObservers();
	}


	public String getFileName() {
		return filename;
	}

	public void setFileName(String filename) {
		this.filename = filename;
		setChanged();
		notifyObservers();
	}

	/**
	 * Returns the int flag, NOVIDEO or VIDEO, not a boolean.
	 */
	public int isVideo() {
		return isVideo;
	}

	public void setVideo(int isVideo) {
		this.isVideo = isVideo;
		setChanged();
		notifyObservers();
	}

	public String getTime_HMS() {
		return time_hms;
	}

	public void setTime_HMS(String time_hms) {
		this.time_hms= time_hms;
		setChanged();
		notifyObservers();
	}


	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
		setChanged();
		notifyObservers();
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
		setChanged();
		notifyObservers();
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
		setChanged();
		notifyObservers();
	}


	public AVIOCTRLDEFs.STimeDay getEvent_time() {
		return event_time;
	}

	public void setEvent_time(AVIOCTRLDEFs.STimeDay event_time) {
		this.event_time = event_time;
	}

	public int getEventStatus() {
		return EventStatus;
	}

	public void setEventStatus(int eventStatus) {
		EventStatus = eventStatus;
	}

	public boolean isBatchDelete() {
		return isBatchDelete;
	}

	public void setBatchDelete(boolean isBatchDelete) {
		this.isBatchDelete = isBatchDelete;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * No notification here, so observers are not told of selection changes.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
