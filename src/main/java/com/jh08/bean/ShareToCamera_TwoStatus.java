/*
 * Holds one child row: an email string with a user icon and a delete icon, set and read through
 * plain accessors without checks.
 */
package com.jh08.bean;

import android.graphics.drawable.Drawable;

public class ShareToCamera_TwoStatus {

	private String share_to_email;
	private Drawable delete_icon;
	private Drawable user_icon;

	public Drawable getUser_icon() {
		return user_icon;
	}

	public void setUser_icon(Drawable user_icon) {
		this.user_icon = user_icon;
	}

	public String getShare_to_email() {
		return share_to_email;
	}

	public void setShare_to_email(String share_to_email) {
		this.share_to_email = share_to_email;
	}

	public Drawable getDelete_icon() {
		return delete_icon;
	}

	public void setDelete_icon(Drawable delete_icon) {
		this.delete_icon = delete_icon;
	}

}
