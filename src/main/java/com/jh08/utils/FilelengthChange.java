/*
 * Picks the largest unit of 1024 the length reaches and prints it with two decimals: 1536 gives
 * 1.50K, 1023 gives 1023B, and a negative length gives 0B.
 */
package com.jh08.utils;

import java.text.DecimalFormat;

/**
 * Turns a byte count into a short readable size (B, K, M, G).
 */
public class FilelengthChange {

	public String fileLengthTrans(long length) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (length < 0) {
			length = 0;
		}
		if (length < 1024) {
			return length + "B";
		} else if (length < 1024L * 1024) {
			return df.format(length / 1024.0) + "K";
		} else if (length < 1024L * 1024 * 1024) {
			return df.format(length / (1024.0 * 1024)) + "M";
		}
		return df.format(length / (1024.0 * 1024 * 1024)) + "G";
	}
}
