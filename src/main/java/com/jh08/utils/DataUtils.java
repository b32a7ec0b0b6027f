/*
 * Makes eight-character passwords from a 56-character set drawn with SecureRandom, and packs an
 * int into four bytes, low byte first.
 */
package com.jh08.utils;

import java.security.SecureRandom;

/**
 * Small data helpers: random camera passwords and int packing.
 */
public class DataUtils {

	/**
	 * Leaves out l, o, I, O, 0 and 1, which are easy to misread.
	 */
	private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final int PASSWORD_LENGTH = 8;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A new 8-character camera password of letters and digits. */
	public static String getRandomPassword() {
		StringBuilder sb = new StringBuilder(PASSWORD_LENGTH);
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			sb.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
		}
		return sb.toString();
	}

	/** The int as 4 bytes, low byte first, like the other fields of the camera records. */
	public static byte[] intToByteArray2(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) (value & 0xff);
		b[1] = (byte) ((value >> 8) & 0xff);
		b[2] = (byte) ((value >> 16) & 0xff);
		// 0x12345678 becomes 78 56 34 12. The masks keep each byte to its own eight bits, even for
		// negative values.
		b[3] = (byte) ((value >> 24) & 0xff);
		return b;
	}
}
