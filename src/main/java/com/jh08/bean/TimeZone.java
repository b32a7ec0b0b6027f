/*
 * Mutable row model read by TimeZoneAdapter. All three fields start null, and the same objects are
 * rebound whenever the list redraws, so a setter's change shows on the next bind.
 */
package com.jh08.bean;

import android.graphics.drawable.Drawable;

/**
 * One row of the time-zone lists: the zone name (column 0 of assets/timeZone.csv), its offset
 * text (column 5, "+HH:MM") and the check mark shown on the selected row (null elsewhere).
 */
public class TimeZone {
	private String name;
	private String offSet;
	private Drawable icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOffSet() {
		return offSet;
	}

	public void setOffSet(String offSet) {
		this.offSet = offSet;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
