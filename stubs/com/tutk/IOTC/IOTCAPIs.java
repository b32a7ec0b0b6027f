/*
 * Stand-in for the camera maker's SDK (com.tutk.IOTC, not served): the two session queries the app
 * shows on its connection-info line. The stand-in connects directly, so the NAT type is 0.
 */
package com.tutk.IOTC;

public class IOTCAPIs {

	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		if (sid < 0 || info == null) {
			return -14;
		}
		info.NatType = 0;
		return 0;
	}

	public static int IOTC_Get_Nat_Type() {
		return 0;
	}
}
