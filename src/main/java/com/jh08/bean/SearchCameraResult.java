/*
 * Mutable pair of strings whose meaning depends on the search that produced it. Only the first
 * value can be replaced after construction.
 */
package com.jh08.bean;

/**
 * A pair found while searching for cameras: the UID and IP address of a camera on the LAN, or
 * the SSID and signal level of a camera's access point.
 */
public class SearchCameraResult {
	private String firstValue;
	private String secondValue;

	public SearchCameraResult(String firstValue, String secondValue) {
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}

	public String getFirstValue() {
		return firstValue;
	}

	public void setFirstValue(String firstValue) {
		this.firstValue = firstValue;
	}

	public String getSecondValue() {
		return secondValue;
	}
}
