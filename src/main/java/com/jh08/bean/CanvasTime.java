/*
 * Mutable holder of three float values and a byte array, with no constructor of its own, so the
 * floats start at 0 and the array starts as null.
 */
package com.jh08.bean;

public class CanvasTime {
	private float startTime;
	private float width;
	private float fTime;
	private byte[] useTime;

	public float getStartTime() {
		return startTime;
	}

	public void setStartTime(float startTime) {
		this.startTime = startTime;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getfTime() {
		return fTime;
	}

	public void setfTime(float fTime) {
		this.fTime = fTime;
	}

	public byte[] getUseTime() {
		return useTime;
	}

	/**
	 * Stores the caller's array reference, so later changes to that array show through getUseTime.
	 */
	public void setUseTime(byte[] useTime) {
		this.useTime = useTime;
	}

}
