/*
 * Mutable row model with no constructor arguments. The icon and name start null and the value
 * starts at 0 until the caller sets them, and the list shows which row is selected only through
 * the icon.
 */
package com.jh08.bean;

import android.graphics.drawable.Drawable;

/**
 * One choice of a settings list (recording mode, video quality, notification mode): the name
 * shown, the value sent to the camera and the check mark of the selected row (null elsewhere).
 */
public class SetBean {
	private Drawable icon;
	private String name;
	private int value;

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

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
