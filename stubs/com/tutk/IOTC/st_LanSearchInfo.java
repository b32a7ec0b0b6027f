/*
 * Stand-in for the camera maker's SDK (com.tutk.IOTC, not served): one answer of Camera.SearchLAN(),
 * the UID and IP address of a camera of the stand-in's data file, as zero-padded byte strings.
 */
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID = new byte[21];
	public byte[] IP = new byte[16];
}
