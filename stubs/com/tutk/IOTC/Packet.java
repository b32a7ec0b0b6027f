/*
 * Stand-in for the camera maker's SDK (com.tutk.IOTC, not served): little-endian conversions between
 * numbers and the bytes of ioctrl payloads.
 */
package com.tutk.IOTC;

public class Packet {

	public static int byteArrayToInt_Little(byte[] b) {
		return byteArrayToInt_Little(b, 0);
	}

	public static int byteArrayToInt_Little(byte[] b, int from) {
		if (b == null || b.length < from + 4) {
			return 0;
		}
		return (b[from] & 0xff) | (b[from + 1] & 0xff) << 8 | (b[from + 2] & 0xff) << 16 | (b[from + 3] & 0xff) << 24;
	}

	public static short byteArrayToShort_Little(byte[] b, int from) {
		if (b == null || b.length < from + 2) {
			return 0;
		}
		return (short) ((b[from] & 0xff) | (b[from + 1] & 0xff) << 8);
	}

	public static byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}
}
