/*
 * Describes one top-level row of a two-level list of cameras shared from others. It holds the
 * camera's identity and icons, the row's click, expand and arrow display state, an expiry flag, a
 * count, and the list of second-level entries shown under it. All state is mutable and set field
 * by field through setters. No setter derives one field from another, so callers keep related
 * fields in agreement.
 */
package com.jh08.bean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ShareFromCamera_OneStatus {
	
	/**
	 * Set independently of twoList; nothing here checks it against whether that list is empty.
	 */
	private boolean isExistChild;
	private boolean isClick;
	private String name;
	private String camera_icon_url;
	private Drawable camera_icon;
	private String UID;//设备的UID
	private Drawable icon_up;//icon向上或者向下箭头
	private boolean isVisibilityIcon;//向上或者向下箭头的显示与否
	private boolean isExpand;//点击时候是否放大
	/**
	 * Null until setTwoList is called. The setter stores the caller's list reference, so later
	 * changes made through that list show up here.
	 */
	private ArrayList<ShareFromCamera_TwoStatus> twoList;//NO.2 级信息管理
	/**
	 * The count is kept as text, so arithmetic needs a parse first.
	 */
	private String  num;//第一级摄像机分享自摄像机个数
	private boolean isTimeOut;//分享摄像机是否过期。
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Drawable getCamera_icon() {
		return camera_icon;
	}
	public void setCamera_icon(Drawable camera_icon) {
		this.camera_icon = camera_icon;
	}
	public Drawable getIcon_up() {
		return icon_up;
	}
	public void setIcon_up(Drawable icon_up) {
		this.icon_up = icon_up;
	}
	/**
	 * The icon URL and the camera_icon Drawable are separate fields, and neither one is filled
	 * from the other in this class.
	 */
	public String getCamera_icon_url() {
		return camera_icon_url;
	}
	public void setCamera_icon_url(String camera_icon_url) {
		this.camera_icon_url = camera_icon_url;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public boolean isVisibilityIcon() {
		return isVisibilityIcon;
	}
	public void setVisibilityIcon(boolean isVisibilityIcon) {
		this.isVisibilityIcon = isVisibilityIcon;
	}
	public boolean isExistChild() {
		return isExistChild;
	}
	public void setExistChild(boolean isExistChild) {
		this.isExistChild = isExistChild;
	}
	public boolean isClick() {
		return isClick;
	}
	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}
	public boolean isExpand() {
		return isExpand;
	}
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
	public ArrayList<ShareFromCamera_TwoStatus> getTwoList() {
		return twoList;
	}
	public void setTwoList(ArrayList<ShareFromCamera_TwoStatus> twoList) {
		this.twoList = twoList;
	}
	public boolean isTimeOut() {
		return isTimeOut;
	}
	public void setTimeOut(boolean isTimeOut) {
		this.isTimeOut = isTimeOut;
	}
}
