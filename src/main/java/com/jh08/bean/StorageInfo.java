/*
 * Public fields; isRemoveable starts false until the caller sets it.
 */
package com.jh08.bean;

/**
 * A storage volume of the phone: its mount path and whether it is removable (an SD card).
 */
public class StorageInfo {
	public String path;
	public boolean isRemoveable;

	public StorageInfo(String path) {
		this.path = path;
	}
}
