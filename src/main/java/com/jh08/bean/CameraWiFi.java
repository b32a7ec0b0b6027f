/*
 * Serializable holder for one Wi-Fi network entry: its SSID, an encryption type code and a signal
 * value. The no-argument constructor leaves ssid null and both numbers at 0, and the other
 * constructor sets all three.
 */
package com.jh08.bean;

import java.io.Serializable;

public class CameraWiFi implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ssid;
	private int enctype;
	private int signal;

	public CameraWiFi() {
	}

	public CameraWiFi(String ssid, int enctype, int signal) {
		this.ssid = ssid;
		this.enctype = enctype;
		this.signal = signal;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getEnctype() {
		return enctype;
	}

	public void setEnctype(int enctype) {
		this.enctype = enctype;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}
}
