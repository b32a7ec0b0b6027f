/*
 * Stand-in for the camera maker's SDK (com.tutk.IOTC, not served): the session information that
 * IOTCAPIs.IOTC_Session_Check fills in.
 */
package com.tutk.IOTC;

public class St_SInfo {
	public byte NatType;
}
