/*
 * Gathers device, app, network and location details and sends them, with the stored account email
 * and password, to the device-log upload call on a worker thread. get_instance builds a fresh
 * object on every call, and the constructor stores uid and type in static fields shared by all
 * instances. ThreadUploadUseLog carries its own uid and type, skips the upload when no network is
 * available, and calls release after a successful send. release interrupts the static thread
 * reference and clears the static uid and type.
 */
package com.jh08.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.location.LocationUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UploadUseLogUtil {
	/**
	 * Replaced by every get_instance call, so it always holds the most recently built instance.
	 */
	private volatile static UploadUseLogUtil _unique_instance = null;
	private Context context;
	private LocationUtil locationUtil;
	private SharedPreferences preferences;

	private static ThreadUploadUseLog threadUploadUseLog;

	private static String type;
	private static String uid;

	private static String SERVER_IP = "http://203.0.113.10:8899";

	/**
	 * The endpoint is SERVER_IP with the upload path appended.
	 */
	public static final String UPLOAD_USE_LOG_URLS = SERVER_IP
			+ "/cameraServer2/v2/uploaddevicelog.api";

	// 获得手机型号
	private String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	// 获得手机操作系统
	private String getPhoneOs() {
		// The OS is always reported as code "1".
		return "1";
	}

	private String getFirmwareVersion(String gid, Context context) {
		String firmwareVersion = "";
		// An empty gid reports the literal "null"; otherwise the int "version" (default 0) is read
		// from the preferences file named after gid and formatted by MyUtils.getVersion. gid must
		// not be null.
		if (gid.equals("")) {
			firmwareVersion = "null";
		} else {
			SharedPreferences mSharedPreferences = context
					.getSharedPreferences(gid, 0);
			if (mSharedPreferences != null) {
				int version = mSharedPreferences.getInt("version", 0);
				firmwareVersion = MyUtils.getVersion(version);
			}
		}
		return firmwareVersion;
	}

	/**
	 * 获取app版本
	 */
	private String getAppVersion(Context ctx) {
		String appVersion = "";
		PackageManager packageManager = ctx.getApplicationContext()
				.getPackageManager();
		PackageInfo info;
		try {
			info = packageManager.getPackageInfo(ctx.getPackageName(), 0);
			// Reports "0" when versionCode is 0 or the name is empty, and stays "" if the package
			// lookup throws.
			if (info == null || info.versionCode == 0
					|| info.versionName.equals("")) {
				appVersion = "0";
			} else {
				appVersion = info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	// 获取手机操作系统的版本
	private String getPhoneOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	// 获取手机的网络类型
	private String getNetworkType(Context context) {
		String netWorkType = "";
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Codes: "null" when there is no active network, "1" for Wi-Fi, "2" for EDGE/GPRS/CDMA,
		// "3" for UMTS/HSDPA/EVDO and "4" for LTE; any other mobile subtype or network type leaves
		// "".
		if (info == null) {
			netWorkType = "null";
		} else {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				netWorkType = "1";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				int subType = info.getSubtype();
				if (subType == TelephonyManager.NETWORK_TYPE_EDGE
						|| subType == TelephonyManager.NETWORK_TYPE_GPRS
						|| subType == TelephonyManager.NETWORK_TYPE_CDMA) {
					netWorkType = "2";
				} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
						|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
					// 3g 待分析
					netWorkType = "3";
				} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
					// 4g
					netWorkType = "4";
				}
			}
		}
		return netWorkType;
	}

	/**
	 * 获得位置信息
	 */
	private String getLoaction() {
		String loaction = locationUtil.getLocation();
		return loaction;
	}

	public UploadUseLogUtil(Context context, String uid, String type,
			LocationUtil locationUtil) {
		UploadUseLogUtil.type = type;
		UploadUseLogUtil.uid = uid;
		this.context = context;
		this.locationUtil = locationUtil;
		// The credentials sent with each upload come from the private "account" preferences file.
		this.preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	/**
	 * Despite its name, this does not reuse an instance: each call constructs a new one and
	 * overwrites the static uid and type.
	 */
	public static UploadUseLogUtil get_instance(Context context, String uid,
			String type, LocationUtil locationUtil) {
		_unique_instance = new UploadUseLogUtil(context, uid, type,
				locationUtil);
		return _unique_instance;
	}

	public void uploadUseLog() {
	}

	public static void release() {
		if (threadUploadUseLog != null) {
			threadUploadUseLog.interrupt();
			threadUploadUseLog = null;
		}
		uid = null;
		type = null;
	}

	public class ThreadUploadUseLog extends Thread {
		/**
		 * These per-thread copies are not touched when release clears the static uid and type.
		 */
		private String uid;
		private String type;

		private JSONObject jsonObject;
		private JSONTokener jsonParser;
		private int ret = -1;

		public ThreadUploadUseLog(String uid, String type) {
			this.uid = uid;
			this.type = type;
		}

		@Override
		public void run() {
			// With no network available, nothing is sent and release is not called.
			if (NetworkUtil.isNetworkAvailable(context.getApplicationContext())) {
				try {
					HttpConnectUtilV2.uploaddevicelog(
							preferences.getString("email", ""),
							preferences.getString("pass", ""),
							uid,
							getFirmwareVersion(uid,context), getAppVersion(context), getPhoneModel(),
							getPhoneOs(), getPhoneOsVersion(), getNetworkType(context),
							getLoaction(), type);

					// Reached only when the upload call does not throw; on an exception, the
					// static uid and type are kept.
					release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
