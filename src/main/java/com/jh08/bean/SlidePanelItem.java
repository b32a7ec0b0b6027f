/*
 * Holds a text and an icon for one panel entry; the text setter is named setText while its getter
 * is getTxt.
 */
package com.jh08.bean;

import android.graphics.drawable.Drawable;

public class SlidePanelItem {

	
	private String txt;
	private Drawable  icon;
	
	public SlidePanelItem(){}
	
	
	
	public String getTxt() {
		return txt;
	}
	public void setText(String txt) {
		this.txt = txt;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	
	
	
}
