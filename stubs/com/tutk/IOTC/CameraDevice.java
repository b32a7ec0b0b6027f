/*
 * Stand-in for the camera maker's SDK (com.tutk.IOTC, not served): the device a Camera reaches.
 * (Behaviour being filled in.)
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

class CameraDevice {

	static class Reply {
		final int type;
		final byte[] data;

		Reply(int type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	final String uid;
	String password;

	CameraDevice(String uid, String password) {
		this.uid = uid;
		this.password = password;
	}

	static CameraDevice find(String uid) {
		return null;
	}

	static st_LanSearchInfo[] searchLan() {
		return new st_LanSearchInfo[0];
	}

	boolean checkPassword(String pwd) {
		return password.equals(pwd);
	}

	Reply answer(Camera camera, int channel, int type, byte[] data) {
		return null;
	}

	Bitmap frame(int channel, long elapsed) {
		Bitmap b = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		return b;
	}

	void writeThumbnails(int channel, String dir) {
	}

	byte[] openedRecord(int channel) {
		return null;
	}

	static void appendTo(String file, byte[] data, int off, int len, boolean truncate) throws IOException {
		FileOutputStream out = new FileOutputStream(file, !truncate);
		try {
			out.write(data, off, len);
		} finally {
			out.close();
		}
	}
}
