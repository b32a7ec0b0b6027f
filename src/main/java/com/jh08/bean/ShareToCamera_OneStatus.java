/*
 * Holds the state of one group row in a two-level list: a name, a UID, an icon given either as a
 * URL string or as a Drawable, a second Drawable, a count kept as a string, and five display
 * flags. Its children are ShareToCamera_TwoStatus entries held in twoList. Each getter returns its
 * field and each setter stores the value as given, with no checks and no link between fields, so
 * callers keep the flags and child list consistent themselves.
 */
package com.jh08.bean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ShareToCamera_OneStatus {

	private String name;
	private String UID;
	private String camera_icon_url;
	private Drawable camera_icon;
	private Drawable icon_up;
	private String num;
	private boolean isVisibilityIcon;
	private boolean isExistChild;
	private boolean isClick;
	private boolean isExpand;
	private boolean isTimeOut;
	
	/**
	 * Null until setTwoList is called; the getter returns this same list object, so changes made
	 * through it show up in this row.
	 */
	private ArrayList<ShareToCamera_TwoStatus> twoList;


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

	public String getCamera_icon_url() {
		return camera_icon_url;
	}

	public void setCamera_icon_url(String camera_icon_url) {
		this.camera_icon_url = camera_icon_url;
	}

	public Drawable getIcon_up() {
		return icon_up;
	}

	public void setIcon_up(Drawable icon_up) {
		this.icon_up = icon_up;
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
		this.UID = uID;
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

	public ArrayList<ShareToCamera_TwoStatus> getTwoList() {
		return twoList;
	}

	public void setTwoList(ArrayList<ShareToCamera_TwoStatus> twoList) {
		this.twoList = twoList;
	}
	
	public boolean isTimeOut() {
		return isTimeOut;
	}

	public void setTimeOut(boolean isTimeOut) {
		this.isTimeOut = isTimeOut;
	}

	
}
