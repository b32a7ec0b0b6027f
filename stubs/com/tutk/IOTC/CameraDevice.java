/*
 * Stand-in for the camera maker's SDK (com.tutk.IOTC, not served): the camera a Camera object
 * reaches. It is a plain stand-in written from the app's callers, not a rebuilt camera. Cameras
 * come from a JSON data file (system property camera.standin.data, default stubs/cameras.json; the
 * format is described in stubs/README-cameras.md). Each device keeps its state in memory for the
 * JVM's lifetime: what a set request carries is stored and returned by the matching get. Each ioctrl
 * is answered with its reply type and a payload laid out as the app parses it; a type the device
 * does not know gets no reply.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps a registry per data-file path, built once by devices() and keyed by the upper-cased UID,
 * which find and searchLan read. Each device guards its mutable state with its own monitor:
 * answer() maps an ioctrl type to a handler and returns zero or more Replies, one of them delayed
 * for sensor pairing, and restoreIfAsked re-runs reset(). Channels handed out by freeChannel for
 * 794 and 2133 requests are later read by openedRecord, writeThumbnails and isPaused, and cleared
 * by release. Event times are camera-local fields read as UTC, with mClockDelta tying them to the
 * host clock so time-zone changes shift it. frame() copies pan and seek under the lock, then draws
 * outside it.
 */
final class CameraDevice {

	static final String DATA_PROPERTY = "camera.standin.data";
	static final String DEFAULT_DATA = "stubs/cameras.json";

	/** The view account and password that ask the camera for a factory reset. */
	static final String RESTORE_ACCOUNT = "restore_default";

	static final int RECORD_SIZE = 160;
	static final int FRAME_W = 320;
	static final int FRAME_H = 180;
	static final int POST_W = 8;

	/* Event types as the app names them (bean/EventType). */
	static final int EVENT_MOTION = 1;
	static final int EVENT_INSTANT = 21;
	static final int EVENT_FULL_TIME = 22;

	/* Settings record offsets (reply 2114, request 2115), as CameraMainSettingsActivity reads them. */
	private static final int R_PASSWORD = 0;
	private static final int R_TIMEZONE = 8;
	private static final int R_BATTERY = 14;
	private static final int R_NETWORK = 15;
	private static final int R_IP = 32;
	private static final int R_MAC = 36;
	private static final int R_TZ_OFFSET = 42;
	private static final int R_PLATFORM = 43;
	private static final int R_DEVINFO = 96;
	private static final int R_DST = 140;

	/** Named fields of the settings record that the data file may preset ("settings"). */
	private static final Map<String, Integer> SETTINGS = new HashMap<String, Integer>();
	static {
		SETTINGS.put("ftpUpload", 13);
		SETTINGS.put("position", 44);
		SETTINGS.put("recordType", 45);
		SETTINGS.put("uploadType", 46);
		SETTINGS.put("quality", 48);
		SETTINGS.put("showTimestamp", 49);
		SETTINGS.put("flip", 50);
		SETTINGS.put("dayBrightness", 52);
		SETTINGS.put("nightBrightness", 53);
		SETTINGS.put("ledOff", 56);
		SETTINGS.put("nightVision", 58);
		SETTINGS.put("volume", 59);
		SETTINGS.put("alerts", 60);
		SETTINGS.put("motionSensitivity", 61);
		SETTINGS.put("soundSensitivity", 62);
		SETTINGS.put("notifyMode", 65);
		SETTINGS.put("mic", 66);
	}

	/** Loaded data files: path -> (upper-case UID -> device). */
	private static final Map<String, Map<String, CameraDevice>> sFiles = new HashMap<String, Map<String, CameraDevice>>();

	static final class Reply {
		final int type;
		final byte[] data;
		final long delayMs;

		Reply(int type, byte[] data, long delayMs) {
			this.type = type;
			this.data = data;
			this.delayMs = delayMs;
		}
	}

	private static final class Event {
		int index;
		int type;
		byte[] time; // STimeDay, camera-local fields
		long key; // the fields read as UTC, for ordering and range checks
	}

	private static final class Network {
		String ssid;
		int enctype;
		int signal;
		String password;
	}

	private static final class Sensor {
		byte type;
		byte addr1;
		byte addr2;
	}

	final String uid;
	private final JSONObject mSpec;

	/* Read-only identity. */
	private boolean mOnline;
	private String mIp;
	private byte[] mMac;
	private int mPlatform;
	private String mModel;
	private String mVendor;
	private int mBattery;
	private int mNetworkType;
	private int mColor;

	/* State kept for the JVM's lifetime. */
	private String mPassword;
	private String mName;
	private int mFirmware;
	private final byte[] mRecord = new byte[RECORD_SIZE];
	private int mTzIndex;
	private int mTzOffset; // minutes east of GMT
	private String mTzName;
	private long mClockDelta; // camera-local fields (as UTC millis) minus now
	private boolean mSdCard;
	private boolean mSdSlot;
	private int mSdTotal;
	private int mSdFree;
	private final List<Network> mNetworks = new ArrayList<Network>();
	private String mCurrentSsid;
	private final List<Event> mEvents = new ArrayList<Event>();
	private int mNextIndex = 1;
	private final List<Sensor> mSensorsInRange = new ArrayList<Sensor>();
	private final List<Sensor> mSensors = new ArrayList<Sensor>();
	private byte[] mPushInfo;
	private String mDropboxToken;
	private int mPan;
	private long mRecordingUntil;
	private final Map<Integer, Integer> mThumbChannels = new HashMap<Integer, Integer>();
	private final Map<Integer, Event> mRecordChannels = new HashMap<Integer, Event>();
	private final java.util.Set<Integer> mPaused = new java.util.HashSet<Integer>();
	private Event mSeek; // the recording the live channel plays after a timeline seek, null = live

	private CameraDevice(JSONObject spec) throws JSONException {
		uid = spec.getString("uid").trim();
		mSpec = spec;
		reset();
	}

	/** (Re)reads the file's description: at load and on a factory reset. */
	private void reset() throws JSONException {
		JSONObject s = mSpec;
		mOnline = s.optBoolean("online", true);
		mPassword = s.optString("password", "88888888");
		mName = s.optString("name", "Camera");
		mIp = s.optString("ip", "192.168.1.100");
		mMac = parseMac(s.optString("mac", "00:00:00:00:00:00"));
		mPlatform = s.optInt("platform", 107);
		mModel = s.optString("model", "IPCAM");
		mVendor = s.optString("vendor", "JH08");
		mFirmware = parseVersion(s.optString("firmware", "1.0.0"));
		mBattery = s.optInt("battery", 0);
		mNetworkType = s.optInt("networkType", 1);
		mColor = s.has("color") ? (int) Long.parseLong(s.getString("color").replace("#", ""), 16) | 0xff000000
				: 0xff000000 | (uid.hashCode() & 0x7f7f7f);
		mTzIndex = s.optInt("timeZoneIndex", 243);
		mTzOffset = s.optInt("timeZoneOffset", 0);
		mTzName = s.optString("timeZoneName", gmtName(mTzOffset));
		mClockDelta = s.optBoolean("clockSet", true) ? mTzOffset * 60000L
				: utcFields(2014, 1, 1, 0, 0, 0) - System.currentTimeMillis();
		JSONObject sd = s.optJSONObject("sdCard");
		mSdCard = sd != null;
		mSdSlot = s.optBoolean("sdSlot", true);
		mSdTotal = sd == null ? 0 : sd.optInt("total", 7600);
		mSdFree = sd == null ? 0 : sd.optInt("free", mSdTotal);

		mNetworks.clear();
		JSONArray wifi = s.optJSONArray("wifi");
		for (int i = 0; wifi != null && i < wifi.length(); i++) {
			JSONObject w = wifi.getJSONObject(i);
			Network n = new Network();
			n.ssid = w.getString("ssid");
			n.enctype = w.optInt("enctype", 4);
			n.signal = w.optInt("signal", 80);
			n.password = w.has("password") ? w.getString("password") : null;
			mNetworks.add(n);
		}
		mCurrentSsid = s.optString("currentWifi", mNetworks.isEmpty() ? "" : mNetworks.get(0).ssid);

		mEvents.clear();
		mNextIndex = 1;
		JSONArray events = s.optJSONArray("events");
		for (int i = 0; events != null && i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i);
			addEvent(parseLocal(e.getString("time")), e.optInt("type", EVENT_MOTION));
		}

		mSensorsInRange.clear();
		mSensors.clear();
		readSensors(s.optJSONArray("sensorsInRange"), mSensorsInRange);
		readSensors(s.optJSONArray("sensors"), mSensors);

		java.util.Arrays.fill(mRecord, (byte) 0);
		JSONObject settings = s.optJSONObject("settings");
		if (settings != null) {
			Iterator<String> keys = settings.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				Integer off = SETTINGS.get(k);
				if (off != null) {
					mRecord[off] = (byte) settings.getInt(k);
				}
			}
		}
		mPushInfo = null;
		mDropboxToken = null;
		mPan = 0;
		mRecordingUntil = 0;
		mSeek = null;
	}

	private static void readSensors(JSONArray a, List<Sensor> into) throws JSONException {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Sensor x = new Sensor();
			x.type = (byte) o.getInt("type");
			x.addr1 = (byte) o.getInt("addr1");
			x.addr2 = (byte) o.getInt("addr2");
			into.add(x);
		}
	}

	/* ---------------------------------------------------------------- registry */

	/** The device with this UID in the current data file, or null. */
	static CameraDevice find(String uid) {
		if (uid == null) {
			return null;
		}
		return devices().get(uid.trim().toUpperCase(Locale.US));
	}

	static st_LanSearchInfo[] searchLan() {
		List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
		for (CameraDevice d : devices().values()) {
			synchronized (d) {
				if (!d.mOnline) {
					continue;
				}
				st_LanSearchInfo info = new st_LanSearchInfo();
				AVIOCTRLDEFs.putText(info.UID, 0, 20, d.uid.getBytes(StandardCharsets.US_ASCII));
				AVIOCTRLDEFs.putText(info.IP, 0, 15, d.mIp.getBytes(StandardCharsets.US_ASCII));
				found.add(info);
			}
		}
		return found.toArray(new st_LanSearchInfo[found.size()]);
	}

	private static synchronized Map<String, CameraDevice> devices() {
		String path = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
		Map<String, CameraDevice> map = sFiles.get(path);
		if (map == null) {
			map = load(path);
			sFiles.put(path, map);
		}
		return map;
	}

	private static Map<String, CameraDevice> load(String path) {
		Map<String, CameraDevice> map = new java.util.LinkedHashMap<String, CameraDevice>();
		try {
			JSONObject root = new JSONObject(new String(readAll(new FileInputStream(path)), StandardCharsets.UTF_8));
			JSONArray cams = root.getJSONArray("cameras");
			for (int i = 0; i < cams.length(); i++) {
				CameraDevice d = new CameraDevice(cams.getJSONObject(i));
				map.put(d.uid.toUpperCase(Locale.US), d);
			}
		} catch (IOException e) {
			System.err.println("camera stand-in: cannot read " + path + ": " + e);
		} catch (JSONException e) {
			System.err.println("camera stand-in: bad data in " + path + ": " + e);
		}
		return map;
	}

	/* ---------------------------------------------------------------- session */

	synchronized boolean isOnline() {
		return mOnline;
	}

	synchronized boolean checkPassword(String pwd) {
		return mPassword.equals(pwd);
	}

	/** A start with the restore account and password: the camera goes back to its file state. */
	synchronized boolean restoreIfAsked(String account, String pwd) {
		if (!RESTORE_ACCOUNT.equals(account) || !RESTORE_ACCOUNT.equals(pwd)) {
			return false;
		}
		try {
			reset();
			mPassword = mSpec.optString("factoryPassword", "88888888");
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	synchronized void release(int channel) {
		mThumbChannels.remove(channel);
		mRecordChannels.remove(channel);
		mPaused.remove(channel);
	}

	/** Whether the record played on this channel is paused (it sends no frames then). */
	synchronized boolean isPaused(int channel) {
		return mPaused.contains(channel);
	}

	/* ---------------------------------------------------------------- ioctrl */

	synchronized List<Reply> answer(int type, byte[] req) {
		List<Reply> out = new ArrayList<Reply>();
		switch (type) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ:
			out.add(reply(817, deviceInfo()));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ: {
			// old (32), new (32): 819 carries 0 when the old one matched and the new one is kept.
			String oldPwd = text(req, 0, 32);
			String newPwd = text(req, 32, 32);
			int result = -1;
			if (oldPwd.equals(mPassword) && newPwd.length() > 0) {
				mPassword = newPwd;
				result = 0;
			}
			out.add(reply(819, ints(result, 0)));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ:
			out.add(reply(833, wifiList()));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ:
			out.add(reply(835, ints(setWifi(req), 0)));
			break;
		case 794:
			out.add(reply(795, playRecord(req)));
			break;
		case 896: {
			// storage (4); 897: storage (4), result byte (0 done, 1 failed), 3 reserved.
			byte[] b = new byte[8];
			System.arraycopy(req, 0, b, 0, Math.min(4, req.length));
			if (mSdCard) {
				mEvents.clear();
				mSdFree = mSdTotal;
			} else {
				b[4] = 1;
			}
			out.add(reply(897, b));
			break;
		}
		case 1921:
			out.add(reply(1922, upgrade(text(req, 0, req.length))));
			break;
		case 1925:
			out.add(reply(1926, ints(syncClock(text(req, 0, req.length)))));
			break;
		case 1927:
			out.add(reply(1928, ints(0)));
			break;
		case 1937:
			// The app's stream statistics: taken, not answered.
			break;
		case 2087:
			out.add(reply(2088, ints(startRecording())));
			break;
		case 2113:
			out.add(reply(2114, settingsRecord()));
			break;
		case 2115:
			storeSettings(req);
			out.add(reply(2116, ints(0)));
			break;
		case 2117:
			out.addAll(thumbnailPackets(req));
			break;
		case 2129:
		case 2131:
		case 2151:
			out.addAll(eventList(type + 1, req));
			break;
		case 2133:
			out.add(reply(2134, snapPicture(req)));
			break;
		case 2135:
			out.add(reply(2136, timeInfo()));
			break;
		case 2183:
			mPushInfo = req.clone();
			out.add(reply(2184, ints(0)));
			break;
		case 2195:
			// PTZ: left/right turn the view, which the generated frames show.
			if (req.length > 0 && req[0] == AVIOCTRLDEFs.SMsgAVIoctrlPTZ.PTZ_LEFT) {
				mPan--;
			} else if (req.length > 0 && req[0] == AVIOCTRLDEFs.SMsgAVIoctrlPTZ.PTZ_RIGHT) {
				mPan++;
			}
			break;
		case 2199:
			seek(req);
			break;
		case 2307: {
			String name = text(req, 192, 64);
			if (name.length() > 0) {
				mName = name;
			}
			out.add(reply(2308, ints(0)));
			break;
		}
		case 2329:
			setTimeZone(req);
			out.add(reply(2336, ints(0)));
			break;
		case 2337:
			out.addAll(pairSensor(req));
			break;
		case 2339:
			out.add(reply(2340, new byte[] { (byte) removeSensor(req), 0, 0, 0 }));
			break;
		case 2341:
			out.add(reply(2342, sensorList()));
			break;
		case 2385:
			mDropboxToken = text(req, 0, req.length);
			out.add(reply(2386, ints(mDropboxToken.length() > 0 ? 0 : -1)));
			break;
		default:
			break;
		}
		return out;
	}

	private static Reply reply(int type, byte[] data) {
		return new Reply(type, data, 0);
	}

	/** 817 / device-info block of 2114: model (16), vendor (16), version, total MB, free MB. */
	private byte[] deviceInfo() {
		byte[] b = new byte[44];
		AVIOCTRLDEFs.putText(b, 0, 16, mModel.getBytes(StandardCharsets.US_ASCII));
		AVIOCTRLDEFs.putText(b, 16, 16, mVendor.getBytes(StandardCharsets.US_ASCII));
		AVIOCTRLDEFs.putInt(b, 32, mFirmware);
		AVIOCTRLDEFs.putInt(b, 36, mSdCard ? mSdTotal : 0);
		AVIOCTRLDEFs.putInt(b, 40, mSdCard ? mSdFree : 0);
		return b;
	}

	/** 833: count (4), then per access point SSID (32), mode, enctype, signal, status (1 = joined). */
	private byte[] wifiList() {
		int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
		byte[] b = new byte[4 + mNetworks.size() * size];
		AVIOCTRLDEFs.putInt(b, 0, mNetworks.size());
		for (int i = 0; i < mNetworks.size(); i++) {
			Network n = mNetworks.get(i);
			int pos = 4 + i * size;
			AVIOCTRLDEFs.putText(b, pos, 32, n.ssid.getBytes(StandardCharsets.UTF_8));
			b[pos + 32] = 1;
			b[pos + 33] = (byte) n.enctype;
			b[pos + 34] = (byte) n.signal;
			b[pos + 35] = (byte) (n.ssid.equals(mCurrentSsid) ? 1 : 0);
		}
		return b;
	}

	/** 834: joins the network if the camera sees it and the password fits; the 835 result code. */
	private int setWifi(byte[] req) {
		String ssid = text(req, 0, 32);
		String pwd = text(req, 32, 32);
		if (ssid.length() == 0) {
			return AVIOCTRLDEFs.AVIOTC_WIFI_SSID_IS_NULL;
		}
		Network n = null;
		for (Network x : mNetworks) {
			if (x.ssid.equals(ssid)) {
				n = x;
			}
		}
		if (n == null) {
			return AVIOCTRLDEFs.AVIOTC_WIFI_SSID_NOT_EXIST;
		}
		if (n.enctype != 1) { // 1 is an open network
			if (pwd.length() < 8 || pwd.length() > 63) {
				return AVIOCTRLDEFs.AVIOTC_WIFI_PASSWD_WRONG_LENGTH;
			}
			if (n.password != null && !n.password.equals(pwd)) {
				return AVIOCTRLDEFs.AVIOTC_WIFI_PASSWD_WRONG_FORMAT;
			}
		}
		mCurrentSsid = ssid;
		return AVIOCTRLDEFs.AVIOTC_WIFI_RECEIVE_SUCCESS;
	}

	/**
	 * 794 (channel, command, parameter = event type, event time, offset) -> 795: command, result,
	 * record size. 16 (play) and 256 (download) open a channel carrying the event's record (result =
	 * channel, -1 if there is no such record); 0 pauses or resumes the playing record (result 0, or
	 * -1); 1 (stop) and 258 (stop download) close it (result = the channel); 257 deletes the event
	 * (result 0, or -1).
	 */
	private byte[] playRecord(byte[] req) {
		int command = Packet.byteArrayToInt_Little(req, 4);
		int param = Packet.byteArrayToInt_Little(req, 8);
		byte[] time = new byte[8];
		System.arraycopy(req, 12, time, 0, Math.min(8, Math.max(0, req.length - 12)));
		Event e = findEvent(time, param);
		int result = -1;
		int size = 0;
		switch (command) {
		case 16:
		case 256:
			if (e != null) {
				result = freeChannel();
				mRecordChannels.put(result, e);
				size = record(e).length;
			}
			break;
		case 0:
			// pause / go on: the channel playing this record stops or resumes its frames
			for (Map.Entry<Integer, Event> en : mRecordChannels.entrySet()) {
				if (en.getValue() == e) {
					result = 0;
					if (!mPaused.remove(en.getKey())) {
						mPaused.add(en.getKey());
					}
				}
			}
			break;
		case 1:
		case 258:
			for (Map.Entry<Integer, Event> en : new ArrayList<Map.Entry<Integer, Event>>(mRecordChannels.entrySet())) {
				if (e == null || en.getValue() == e) {
					result = en.getKey();
					mRecordChannels.remove(en.getKey());
					mPaused.remove(en.getKey());
				}
			}
			break;
		case 257:
			if (e != null) {
				mEvents.remove(e);
				if (mSdCard) {
					mSdFree = Math.min(mSdTotal, mSdFree + 1);
				}
				result = 0;
			}
			break;
		default:
			break;
		}
		return ints(command, result, size);
	}

	private Event findEvent(byte[] time, int type) {
		Event any = null;
		for (Event e : mEvents) {
			if (java.util.Arrays.equals(e.time, time)) {
				if (e.type == type) {
					return e;
				}
				any = any == null ? e : any;
			}
		}
		return any;
	}

	private int freeChannel() {
		for (int ch = 1; ch < 32; ch++) {
			if (!mRecordChannels.containsKey(ch) && !mThumbChannels.containsKey(ch)) {
				return ch;
			}
		}
		return 31;
	}

	/**
	 * 1921 (update server address, zero-terminated): the camera reads the version file the app's
	 * server offers for its model and installs it when newer. 1922: byte 21 = 0 accepted, 1 failed,
	 * 2 already up to date.
	 */
	private byte[] upgrade(String server) {
		byte[] b = new byte[24];
		String url = server + (server.endsWith("/") ? "" : "/") + "upgrade/ipc/" + (mPlatform == 108 ? "ih009" : "ih008")
				+ "/version.txt";
		int offered = -1;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			if (c.getResponseCode() == 200) {
				offered = parseVersion(new String(readAll(c.getInputStream()), StandardCharsets.US_ASCII));
			}
			c.disconnect();
		} catch (IOException e) {
			offered = -1;
		}
		if (offered <= 0) {
			b[21] = 1;
		} else if (offered <= mFirmware) {
			b[21] = 2;
		} else {
			mFirmware = offered;
			b[21] = 0;
		}
		return b;
	}

	/** 1925 ("yyyy-MM-dd HH:mm:ss" in the camera's zone): sets the clock. 1926: 0, or -1 if unreadable. */
	private int syncClock(String text) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			mClockDelta = f.parse(text.trim()).getTime() - System.currentTimeMillis();
			return 0;
		} catch (ParseException e) {
			return -1;
		}
	}

	/**
	 * 2087: starts a manual recording onto the SD card, listed afterwards as an instant event (21).
	 * 2088: 0 started, -1 no SD card, -2 already recording, -3 the model has no card slot.
	 */
	private int startRecording() {
		if (!mSdSlot) {
			return -3;
		}
		if (!mSdCard) {
			return -1;
		}
		long now = System.currentTimeMillis();
		if (now < mRecordingUntil) {
			return -2;
		}
		mRecordingUntil = now + 30000;
		addEvent(cameraNow(), EVENT_INSTANT);
		mSdFree = Math.max(0, mSdFree - 1);
		return 0;
	}

	/** 2114: the settings record (layout in the offsets above; 160 bytes). */
	private byte[] settingsRecord() {
		byte[] b = mRecord.clone();
		java.util.Arrays.fill(b, R_PASSWORD, R_PASSWORD + 8, (byte) 0);
		AVIOCTRLDEFs.putText(b, R_PASSWORD, 8, mPassword.getBytes(StandardCharsets.UTF_8));
		AVIOCTRLDEFs.putInt(b, R_TIMEZONE, 0x01000000 | (mTzIndex & 0xffffff));
		b[R_BATTERY] = (byte) mBattery;
		b[R_NETWORK] = (byte) mNetworkType;
		String[] ip = mIp.split("\\.");
		for (int i = 0; i < 4 && i < ip.length; i++) {
			b[R_IP + i] = (byte) Integer.parseInt(ip[i].trim());
		}
		System.arraycopy(mMac, 0, b, R_MAC, 6);
		b[R_TZ_OFFSET] = (byte) (mTzOffset / 10);
		b[R_PLATFORM] = (byte) mPlatform;
		System.arraycopy(deviceInfo(), 0, b, R_DEVINFO, 44);
		return b;
	}

	/** 2115: keeps the writable parts of the record; identity, firmware and card data stay the camera's. */
	private void storeSettings(byte[] req) {
		if (req.length < R_DEVINFO) {
			return;
		}
		// The zone index, with or without the 0x01000000 mark the camera reports it with.
		mTzIndex = Packet.byteArrayToInt_Little(req, R_TIMEZONE) & 0xffffff;
		if (req.length > R_TZ_OFFSET) {
			int offset = req[R_TZ_OFFSET] * 10;
			if (offset != mTzOffset) {
				mClockDelta += (offset - mTzOffset) * 60000L;
				mTzOffset = offset;
				mTzName = gmtName(offset);
			}
		}
		copy(req, 12, 14);
		copy(req, 16, 32);
		copy(req, 44, R_DEVINFO);
		copy(req, R_DST, RECORD_SIZE);
	}

	private void copy(byte[] req, int from, int to) {
		int end = Math.min(to, req.length);
		if (end > from) {
			System.arraycopy(req, from, mRecord, from, end - from);
		}
	}

	/**
	 * 2329: support flag (4), offset minutes (4), zone index (4), DST flag (4), DST start (8), DST
	 * end (8). Kept; the next 2114 and 2136 report it.
	 */
	private void setTimeZone(byte[] req) {
		if (req.length < 12) {
			return;
		}
		int offset = Packet.byteArrayToInt_Little(req, 4);
		mTzIndex = Packet.byteArrayToInt_Little(req, 8) & 0xffffff;
		mClockDelta += (offset - mTzOffset) * 60000L;
		mTzOffset = offset;
		mTzName = gmtName(offset);
		if (req.length >= 32) {
			System.arraycopy(req, 16, mRecord, R_DST, 16);
		}
	}

	/**
	 * 2136: the camera clock's year (4; 2014 while its clock was never set), time zone support (4,
	 * 1), offset from GMT in minutes (4), time zone name (64).
	 */
	private byte[] timeInfo() {
		byte[] b = new byte[76];
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(System.currentTimeMillis() + mClockDelta);
		AVIOCTRLDEFs.putInt(b, 0, c.get(Calendar.YEAR));
		AVIOCTRLDEFs.putInt(b, 4, 1);
		AVIOCTRLDEFs.putInt(b, 8, mTzOffset);
		AVIOCTRLDEFs.putText(b, 12, 63, mTzName.getBytes(StandardCharsets.UTF_8));
		return b;
	}

	/**
	 * 2198, sent when the live stream starts: the recording timeline of the last three days.
	 * Canvas start (0:00 two days ago) and stop (now), each as minute, hour, day, month, year (4);
	 * then 72 hours as little-endian longs whose bit m is set when minute m of that hour holds a
	 * recording (an event's minute), up to now.
	 */
	synchronized byte[] timeline() {
		long now = cameraNow();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(now);
		byte[] b = new byte[16 + 72 * 8];
		putClock(b, 8, c);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -2);
		putClock(b, 0, c);
		long start = c.getTimeInMillis();
		long[] hours = new long[72];
		for (Event e : mEvents) {
			long minute = (e.key - start) / 60000;
			if (e.key >= start && e.key <= now && minute < 72 * 60) {
				hours[(int) (minute / 60)] |= 1L << (minute % 60);
			}
		}
		for (int h = 0; h < 72; h++) {
			for (int i = 0; i < 8; i++) {
				b[16 + h * 8 + i] = (byte) (hours[h] >>> (8 * i));
			}
		}
		return b;
	}

	private static void putClock(byte[] b, int off, Calendar c) {
		b[off] = (byte) c.get(Calendar.MINUTE);
		b[off + 1] = (byte) c.get(Calendar.HOUR_OF_DAY);
		b[off + 2] = (byte) c.get(Calendar.DAY_OF_MONTH);
		b[off + 3] = (byte) (c.get(Calendar.MONTH) + 1);
		AVIOCTRLDEFs.putInt(b, off + 4, c.get(Calendar.YEAR));
	}

	/**
	 * 2199 (minute, hour, day, month, year (4), as in 2198): the live channel plays the recording of
	 * that minute from then on; a minute without one (the app sends year 2030 when there is none
	 * after the point chosen) goes back to the live picture.
	 */
	private void seek(byte[] req) {
		mSeek = null;
		if (req.length < 8) {
			return;
		}
		long t = utcFields(Packet.byteArrayToInt_Little(req, 4), req[3], req[2], req[1], req[0], 0);
		for (Event e : mEvents) {
			if (e.key >= t && e.key < t + 60000) {
				mSeek = e;
			}
		}
	}

	/**
	 * 2129/2131/2151 -> 2130/2132/2152: the events whose time lies in the asked range, oldest first,
	 * in packets of at most 100: channel (4), total (4), packet index, end flag, count, reserved,
	 * then per event its time (8), type, status, index (short). Type 0 asks for every alarm event
	 * (all but 21 and 22).
	 */
	private List<Reply> eventList(int replyType, byte[] req) {
		List<Reply> out = new ArrayList<Reply>();
		if (req.length < 22) {
			return out;
		}
		int channel = Packet.byteArrayToInt_Little(req, 0);
		long start = new AVIOCTRLDEFs.STimeDay(slice(req, 4, 8)).getTimeInMillis();
		long end = new AVIOCTRLDEFs.STimeDay(slice(req, 12, 8)).getTimeInMillis();
		int kind = req[20] & 0xff;
		List<Event> found = new ArrayList<Event>();
		for (Event e : mEvents) {
			boolean match = kind == 0 ? e.type != EVENT_INSTANT && e.type != EVENT_FULL_TIME : e.type == kind;
			if (match && e.key >= start && e.key <= end) {
				found.add(e);
			}
		}
		Collections.sort(found, new Comparator<Event>() {
			@Override
			public int compare(Event a, Event b) {
				return a.key < b.key ? -1 : a.key == b.key ? 0 : 1;
			}
		});
		int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
		int packets = Math.max(1, (found.size() + 99) / 100);
		for (int p = 0; p < packets; p++) {
			int n = Math.min(100, found.size() - p * 100);
			byte[] b = new byte[12 + n * size];
			AVIOCTRLDEFs.putInt(b, 0, channel);
			AVIOCTRLDEFs.putInt(b, 4, found.size());
			b[8] = (byte) p;
			b[9] = (byte) (p == packets - 1 ? 1 : 0);
			b[10] = (byte) n;
			for (int i = 0; i < n; i++) {
				Event e = found.get(p * 100 + i);
				int pos = 12 + i * size;
				System.arraycopy(e.time, 0, b, pos, 8);
				b[pos + 8] = (byte) e.type;
				b[pos + 9] = 2; // EVENT_RECORD: the event has a recording to play
				b[pos + 10] = (byte) e.index;
				b[pos + 11] = (byte) (e.index >> 8);
			}
			out.add(reply(replyType, b));
		}
		return out;
	}

	/**
	 * 2133 (command 16 = send thumbnails, picture type 1 alarm / 21 instant / 22 all-day) -> 2134:
	 * command, the channel they will come on, the picture type (byte 8). The app then starts that
	 * channel and calls startDownLoadThumbnail.
	 */
	private byte[] snapPicture(byte[] req) {
		int command = Packet.byteArrayToInt_Little(req, 0);
		int kind = req.length > 8 ? req[8] & 0xff : 1;
		int channel = -1;
		if (command == 16) {
			channel = freeChannel();
			mThumbChannels.put(channel, kind);
		}
		byte[] b = ints(command, channel, 0);
		b[8] = (byte) kind;
		return b;
	}

	/**
	 * Writes the thumbnails of the kind asked for on this channel into dir as
	 * "<index, 4 digits>_<yyyyMMddHHmmss>.jpg"; returns the 2134 that tells the transfer ended
	 * (command 7 and the channel), or null if nothing was asked on that channel. The channel keeps
	 * serving its pictures, to each download started on it, until it is stopped.
	 */
	synchronized Reply writeThumbnails(int channel, String dir) {
		Integer kind = mThumbChannels.get(channel);
		if (kind == null) {
			return null;
		}
		File folder = new File(dir);
		folder.mkdirs();
		for (Event e : mEvents) {
			boolean match = kind == 1 ? e.type != EVENT_INSTANT && e.type != EVENT_FULL_TIME : e.type == kind;
			if (!match) {
				continue;
			}
			File f = new File(folder, thumbnailName(e));
			try {
				FileOutputStream out = new FileOutputStream(f);
				try {
					out.write(picture(e));
				} finally {
					out.close();
				}
			} catch (IOException ex) {
				System.err.println("camera stand-in: cannot write " + f + ": " + ex);
			}
		}
		return reply(2134, ints(7, channel, 0));
	}

	private static String thumbnailName(Event e) {
		AVIOCTRLDEFs.STimeDay t = new AVIOCTRLDEFs.STimeDay(e.time);
		return String.format(Locale.US, "%04d_%04d%02d%02d%02d%02d%02d.jpg", e.index, (int) t.year, (int) t.month,
				(int) t.day, (int) t.hour, (int) t.minute, (int) t.second);
	}

	/**
	 * 2117 (event type, event index) -> 2118 packets: packet 0 = 0, picture length (4), 21 reserved,
	 * file name (107), first 900 picture bytes; packet k = k, next 900 bytes. The picture is padded
	 * to whole packets.
	 */
	private List<Reply> thumbnailPackets(byte[] req) {
		List<Reply> out = new ArrayList<Reply>();
		if (req.length < 2) {
			return out;
		}
		Event e = null;
		for (Event x : mEvents) {
			if ((x.index & 0xff) == (req[1] & 0xff) && (req[0] == 0 || x.type == req[0])) {
				e = x;
			}
		}
		if (e == null) {
			return out;
		}
		byte[] jpg = picture(e);
		int packets = Math.max(2, (jpg.length + 899) / 900);
		byte[] pic = new byte[packets * 900];
		System.arraycopy(jpg, 0, pic, 0, jpg.length);
		byte[] first = new byte[133 + 900];
		AVIOCTRLDEFs.putInt(first, 1, pic.length);
		AVIOCTRLDEFs.putText(first, 26, 106, thumbnailName(e).getBytes(StandardCharsets.US_ASCII));
		System.arraycopy(pic, 0, first, 133, 900);
		out.add(reply(2118, first));
		for (int k = 1; k < packets; k++) {
			byte[] b = new byte[901];
			b[0] = (byte) k;
			System.arraycopy(pic, k * 900, b, 1, 900);
			out.add(reply(2118, b));
		}
		return out;
	}

	/**
	 * 2337 (sensor type 36 door / 37 smoke / 38 body): 2338 with -1 when one of that type is paired
	 * already; else 1 (pairing), then 0 two seconds later if a sensor of that type is in range.
	 */
	private List<Reply> pairSensor(byte[] req) {
		List<Reply> out = new ArrayList<Reply>();
		byte kind = req.length > 0 ? req[0] : 0;
		for (Sensor s : mSensors) {
			if (s.type == kind) {
				out.add(reply(2338, new byte[] { -1, 0, 0, 0 }));
				return out;
			}
		}
		out.add(reply(2338, new byte[] { 1, 0, 0, 0 }));
		for (Sensor s : mSensorsInRange) {
			if (s.type == kind) {
				mSensors.add(s);
				out.add(new Reply(2338, new byte[] { 0, 0, 0, 0 }, 2000));
				break;
			}
		}
		return out;
	}

	/** 2339 (type, addr1, addr2): 0 when that sensor was paired and is now removed, else -1. */
	private int removeSensor(byte[] req) {
		if (req.length < 3) {
			return -1;
		}
		for (Iterator<Sensor> it = mSensors.iterator(); it.hasNext();) {
			Sensor s = it.next();
			if (s.type == req[0] && s.addr1 == req[1] && s.addr2 == req[2]) {
				it.remove();
				return 0;
			}
		}
		return -1;
	}

	/** 0x925 -> 0x926: count, then type, addr1, addr2 per paired sensor. */
	private byte[] sensorList() {
		byte[] b = new byte[1 + mSensors.size() * 3];
		b[0] = (byte) mSensors.size();
		for (int i = 0; i < mSensors.size(); i++) {
			b[1 + i * 3] = mSensors.get(i).type;
			b[2 + i * 3] = mSensors.get(i).addr1;
			b[3 + i * 3] = mSensors.get(i).addr2;
		}
		return b;
	}

	/* ---------------------------------------------------------------- media */

	/**
	 * A plain frame: the camera's colour with a light band that moves with time, and a dark post
	 * standing in the scene, which moves across the picture as the camera pans (16 pixels a step).
	 */
	Bitmap frame(int channel, long elapsedMs) {
		int pan;
		int color;
		synchronized (this) {
			pan = mPan;
			color = channel == 0 && mSeek != null ? pictureColor(mSeek) : mColor;
		}
		Bitmap b = Bitmap.createBitmap(FRAME_W, FRAME_H, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		int band = FRAME_W / 8;
		int x = (int) (((elapsedMs / 25) + pan * 16L) % FRAME_W + FRAME_W) % FRAME_W;
		int[] column = new int[band * FRAME_H];
		java.util.Arrays.fill(column, 0xffffffff);
		int w = Math.min(band, FRAME_W - x);
		b.setPixels(column, 0, band, x, 0, w, FRAME_H);
		if (w < band) {
			b.setPixels(column, 0, band, 0, 0, band - w, FRAME_H);
		}
		int[] post = new int[POST_W * FRAME_H];
		java.util.Arrays.fill(post, 0xff000000);
		b.setPixels(post, 0, POST_W, postX(pan), 0, POST_W, FRAME_H);
		return b;
	}

	/** Left edge of the scene's post in a frame taken at this pan. */
	static int postX(int pan) {
		return ((FRAME_W / 2 - pan * 16) % (FRAME_W - POST_W) + (FRAME_W - POST_W)) % (FRAME_W - POST_W);
	}

	/** The picture of an event as JPEG bytes: the camera's colour, darker for alarm events. */
	private byte[] picture(Event e) {
		Bitmap b = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
		b.eraseColor(pictureColor(e));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		b.recycle();
		return out.toByteArray();
	}

	/** The colour of an event's pictures: the camera's colour, darker for alarm events. */
	private int pictureColor(Event e) {
		return e.type == EVENT_INSTANT || e.type == EVENT_FULL_TIME ? mColor : (mColor & 0xff7f7f7f) | 0xff000000;
	}

	/** The record bound to this channel by a 794 request, or null. */
	synchronized byte[] openedRecord(int channel) {
		Event e = mRecordChannels.get(channel);
		return e == null ? null : record(e);
	}

	/** A small AVI-like file: RIFF header, then bytes derived from the event. */
	private static byte[] record(Event e) {
		byte[] b = new byte[32 * 1024 + e.index * 16];
		System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 4);
		AVIOCTRLDEFs.putInt(b, 4, b.length - 8);
		System.arraycopy("AVI ".getBytes(StandardCharsets.US_ASCII), 0, b, 8, 4);
		for (int i = 12; i < b.length; i++) {
			b[i] = (byte) (i * 31 + e.index + e.type);
		}
		return b;
	}

	static void appendTo(String file, byte[] data, int off, int len, boolean truncate) throws IOException {
		File f = new File(file);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(f, !truncate);
		try {
			out.write(data, off, len);
		} finally {
			out.close();
		}
	}

	/* ---------------------------------------------------------------- helpers */

	private void addEvent(long localFieldsAsUtc, int type) {
		Event e = new Event();
		e.index = mNextIndex++;
		e.type = type;
		e.key = localFieldsAsUtc;
		e.time = AVIOCTRLDEFs.STimeDay.fromMillis(localFieldsAsUtc);
		mEvents.add(e);
	}

	private long cameraNow() {
		return (System.currentTimeMillis() + mClockDelta) / 1000 * 1000;
	}

	private static long parseLocal(String text) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(text).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("camera stand-in: bad event time " + text);
		}
	}

	private static long utcFields(int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		return c.getTimeInMillis();
	}

	private static String gmtName(int minutes) {
		int a = Math.abs(minutes);
		return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", a / 60, a % 60);
	}

	/** "a.b.c" (each part's leading digits) as the app's version number a*0x10000 + b*0x100 + c. */
	static int parseVersion(String text) {
		String[] parts = text.trim().split("\\.");
		if (parts.length < 3) {
			return -1;
		}
		int v = 0;
		for (int i = 0; i < 3; i++) {
			String p = parts[i].replaceAll("^(\\d*).*$", "$1");
			if (p.length() == 0) {
				return -1;
			}
			v = v * 0x100 + (Integer.parseInt(p) & 0xff);
		}
		return v;
	}

	private static byte[] parseMac(String text) {
		byte[] b = new byte[6];
		String[] parts = text.split("[:-]");
		for (int i = 0; i < 6 && i < parts.length; i++) {
			b[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return b;
	}

	private static byte[] ints(int... values) {
		byte[] b = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++) {
			AVIOCTRLDEFs.putInt(b, i * 4, values[i]);
		}
		return b;
	}

	private static byte[] slice(byte[] b, int from, int len) {
		byte[] r = new byte[len];
		System.arraycopy(b, from, r, 0, Math.min(len, Math.max(0, b.length - from)));
		return r;
	}

	/** A zero-terminated text field. */
	private static String text(byte[] b, int from, int len) {
		int end = from;
		while (end < Math.min(b.length, from + len) && b[end] != 0) {
			end++;
		}
		return end <= from ? "" : new String(b, from, end - from, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
