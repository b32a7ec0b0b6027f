/*
 * Answers whether the phone is online and whether the current connection fits the user's data
 * setting. isConformNetWork first checks for any connected network, then reads the shared mode
 * field FragmentMainActivity.NetWorkState and, in the Wi-Fi-only mode, asks isWifi about the same
 * active network.
 */
package com.jh08.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jh08.oem_11.activity.FragmentMainActivity;

/**
 * Network state checks. isConformNetWork weighs the connection against the user's choice in
 * FragmentMainActivity.NetWorkState (1 Wi-Fi only, 2 always, 3 never).
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service the phone is treated as offline.
		if (cm == null) {
			return false;
		}
		// The active network is null when nothing is connected, hence the null check before
		// isConnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * @return 4 no network, 0 the mode is "never", 3 the connection does not fit the mode (mobile
	 *         data while the mode is Wi-Fi only), 1 allowed
	 */
	public static int isConformNetWork(Context context) {
		if (!isNetworkAvailable(context)) {
			return 4;
		}
		int state = FragmentMainActivity.NetWorkState;
		// Mode 1 on Wi-Fi is allowed, while mode 1 on mobile data falls through to 3; any mode
		// value other than 1, 2 or 3 also ends in 3.
		if (state == 1 && isWifi(context)) {
			return 1;
		} else if (state == 2) {
			return 1;
		} else if (state == 3) {
			return 0;
		}
		return 3;
	}
}
