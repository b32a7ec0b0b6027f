/*
 * Stand-in for the camera maker's SDK (com.tutk.IOTC, not served), written from the app's callers:
 * the ioctrl type numbers the app names, and the builders/readers of the byte records it sends and
 * parses. Numbers are little-endian; texts are zero-padded byte fields. The request layouts here are
 * the ones the stand-in camera (CameraDevice) reads back.
 */
package com.tutk.IOTC;

import java.util.Calendar;
import java.util.TimeZone;

public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 816;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 817;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 818;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 819;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 832;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 833;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 834;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 835;

	/** Results of a set-Wi-Fi request (first int of the 835 reply). */
	public static final int AVIOTC_WIFI_RECEIVE_SUCCESS = 0;
	public static final int AVIOTC_WIFI_UNKNOWN_ERROR = -1;
	public static final int AVIOTC_WIFI_SSID_IS_NULL = -2;
	public static final int AVIOTC_WIFI_PASSWD_WRONG_LENGTH = -3;
	public static final int AVIOTC_WIFI_PASSWD_WRONG_FORMAT = -4;
	public static final int AVIOTC_WIFI_SSID_NOT_EXIST = -5;

	static void putText(byte[] dst, int off, int len, byte[] src) {
		if (src != null) {
			System.arraycopy(src, 0, dst, off, Math.min(len, src.length));
		}
	}

	static void putInt(byte[] dst, int off, int value) {
		System.arraycopy(Packet.intToByteArray_Little(value), 0, dst, off, 4);
	}

	/** A date and time in 8 bytes: year (2 bytes), month, day, week day, hour, minute, second. */
	public static class STimeDay {
		public short year;
		public byte month;
		public byte day;
		public byte wday;
		public byte hour;
		public byte minute;
		public byte second;

		public STimeDay(byte[] data) {
			year = Packet.byteArrayToShort_Little(data, 0);
			month = data[2];
			day = data[3];
			wday = data[4];
			hour = data[5];
			minute = data[6];
			second = data[7];
		}

		/** The fields read as a time in UTC. */
		public long getTimeInMillis() {
			return toMillis(TimeZone.getTimeZone("UTC"));
		}

		/** The fields read as a local time at the given offset from GMT ("+08:00"). */
		public long getTimeInMillis2(String offset) {
			String o = offset == null ? "" : offset.trim();
			if (o.length() > 6) {
				o = o.substring(0, 6);
			}
			return toMillis(TimeZone.getTimeZone("GMT" + o));
		}

		private long toMillis(TimeZone zone) {
			Calendar cal = Calendar.getInstance(zone);
			cal.clear();
			cal.set(year, month - 1, day, hour, minute, second);
			return cal.getTimeInMillis();
		}

		public byte[] toByteArray() {
			return parseContent(year, month, day, wday, hour, minute, second);
		}

		static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
			byte[] b = new byte[8];
			b[0] = (byte) year;
			b[1] = (byte) (year >>> 8);
			b[2] = (byte) month;
			b[3] = (byte) day;
			b[4] = (byte) wday;
			b[5] = (byte) hour;
			b[6] = (byte) minute;
			b[7] = (byte) second;
			return b;
		}

		/** A UTC time in milliseconds as 8 bytes, with its fields in UTC. */
		static byte[] fromMillis(long millis) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(millis);
			return parseContent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.DAY_OF_WEEK) - 1, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND));
		}
	}

	/** One record of an event list: time (8), event type, status, index (short). */
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}
	}

	/** One access point of a Wi-Fi list: SSID (32), mode, encryption, signal, status. */
	public static class SWifiAp {
		public byte[] ssid = new byte[32];
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			putText(this.ssid, 0, 32, ssid);
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}

	/** 834: SSID (32), password (32), mode, encryption, 10 reserved. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] b = new byte[76];
			putText(b, 0, 32, ssid);
			putText(b, 32, 32, password);
			b[64] = mode;
			b[65] = enctype;
			return b;
		}
	}

	/** 832: 4 reserved bytes. */
	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 816: 4 reserved bytes. */
	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 896: storage number (4), 4 reserved. */
	public static class SMsgAVIoctrlFormatExtStorageReq {
		public static byte[] parseContent(int storage) {
			byte[] b = new byte[8];
			putInt(b, 0, storage);
			return b;
		}
	}

	/** 818: old password (32), new password (32). */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPwd, String newPwd) {
			byte[] b = new byte[64];
			putText(b, 0, 32, oldPwd.getBytes());
			putText(b, 32, 32, newPwd.getBytes());
			return b;
		}
	}

	/** 2307: four texts of 64 bytes; the fourth is the device name. */
	public static class SMsgAVIoctrlSetUserInfoReq {
		public static byte[] parseContent(String user, String password, String email, String deviceName) {
			byte[] b = new byte[256];
			putText(b, 0, 64, user.getBytes());
			putText(b, 64, 64, password.getBytes());
			putText(b, 128, 64, email.getBytes());
			putText(b, 192, 64, deviceName.getBytes());
			return b;
		}
	}

	/** 2129/2131/2151: channel (4), start (8), end (8) as UTC fields, event type, status, 2 reserved. */
	public static class SMsgAVIoctrlListEventReq {
		public static byte[] parseConent(int channel, long startUTCTime, long endUTCTime, byte event, byte status) {
			byte[] b = new byte[24];
			putInt(b, 0, channel);
			System.arraycopy(STimeDay.fromMillis(startUTCTime), 0, b, 4, 8);
			System.arraycopy(STimeDay.fromMillis(endUTCTime), 0, b, 12, 8);
			b[20] = event;
			b[21] = status;
			return b;
		}
	}

	/** 794: channel (4), command (4), parameter (4), event time (8), offset (4), 4 reserved. */
	public static class SMsgAVIoctrlPlayRecord {
		public static byte[] parseContent(int channel, int command, int param, byte[] time) {
			return parseContent(channel, command, param, time, 0);
		}

		public static byte[] parseContent(int channel, int command, int param, byte[] time, int offset) {
			byte[] b = new byte[28];
			putInt(b, 0, channel);
			putInt(b, 4, command);
			putInt(b, 8, param);
			putText(b, 12, 8, time);
			putInt(b, 20, offset);
			return b;
		}
	}

	/** 2133: command (4), 4 reserved, picture type, 3 reserved, 80 selection bytes. */
	public static class SMsgAVIoctrlGetSnapPicture2 {
		public static byte[] parseContent(int command, int type, byte[] selection) {
			byte[] b = new byte[92];
			putInt(b, 0, command);
			b[8] = (byte) type;
			putText(b, 12, 80, selection);
			return b;
		}
	}

	/** 2134: command (4), channel the pictures come on (4), picture type flag (byte 8: 1 for alarm pictures). */
	public static class SMsgAVIoctrlGetSnapPictureResp2 {
		public static int getCommand(byte[] data) {
			return Packet.byteArrayToInt_Little(data, 0);
		}

		public static int getChanel(byte[] data) {
			return Packet.byteArrayToInt_Little(data, 4);
		}
	}

	/** 2195: PTZ control (PTZ_LEFT / PTZ_RIGHT), speed, 6 reserved. */
	public static class SMsgAVIoctrlPTZ {
		public static final byte PTZ_LEFT = 3;
		public static final byte PTZ_RIGHT = 6;

		public static byte[] parseLeft() {
			return new byte[] { PTZ_LEFT, 8, 0, 0, 0, 0, 0, 0 };
		}

		public static byte[] parseRight() {
			return new byte[] { PTZ_RIGHT, 8, 0, 0, 0, 0, 0, 0 };
		}
	}

	/** 2135: 4 reserved bytes (asks the device for its time). */
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}
}
