/*
 * One second-level row under a shared camera, holding the sharing user's email with a user icon
 * and a delete icon.
 */
package com.jh08.bean;

import android.graphics.drawable.Drawable;

public class ShareFromCamera_TwoStatus {
	private String share_from_email;
	private Drawable delete_icon;
	private Drawable user_icon;
	
	public Drawable getUser_icon() {
		return user_icon;
	}
	public void setUser_icon(Drawable user_icon) {
		this.user_icon = user_icon;
	}
	public String getShare_from_email() {
		return share_from_email;
	}
	/**
	 * Stored as given, with no format check or null check.
	 */
	public void setShare_from_email(String share_from_email) {
		this.share_from_email = share_from_email;
	}
	public Drawable getDelete_icon() {
		return delete_icon;
	}
	public void setDelete_icon(Drawable delete_icon) {
		this.delete_icon = delete_icon;
	}
	

}
