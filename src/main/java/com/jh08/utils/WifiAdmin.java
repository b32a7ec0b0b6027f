/*
 * Holds the system WifiManager and the last connection info for one caller. A typical sequence is
 * openWifi, getWifiList, getCapabilities to turn an access point's capability string into the
 * app's security code, CreateWifiInfo to build a configuration for that code, and addNetWork to
 * join it. Each method checks for a missing WifiManager before using it.
 */
package com.jh08.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wraps the phone's WifiManager: switching Wi-Fi on, listing access points and joining one.
 * Security types follow the app's codes: 1 open, 2 WEP, 3 WPA/WPA2.
 */
public class WifiAdmin {

	public WifiManager mWifiManager;
	public WifiInfo mWifiInfo;

	/**
	 * The application context is used to obtain the Wi-Fi service.
	 */
	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager != null) {
			mWifiInfo = mWifiManager.getConnectionInfo();
		}
	}

	public void openWifi() {
		if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
			// Enabling is only requested; Wi-Fi may still be off when this returns.
			mWifiManager.setWifiEnabled(true);
		}
	}

	/** The latest scan results; a new scan is asked for on each call. */
	public List<ScanResult> getWifiList() {
		if (mWifiManager == null) {
			return null;
		}
		// startScan only requests a scan, while getScanResults returns what the system already
		// holds, so a fresh list may appear only on a later call.
		mWifiManager.startScan();
		return mWifiManager.getScanResults();
	}

	/** The security code of the access point named ssid in list: 3 WPA, 2 WEP, else 1. */
	public int getCapabilities(List<ScanResult> list, String ssid) {
		String capabilities = "";
		if (list != null) {
			for (ScanResult result : list) {
				// The first access point with exactly that name wins; an unknown name leaves the
				// string empty and gives 1.
				if (result.SSID != null && result.SSID.equals(ssid)) {
					capabilities = result.capabilities == null ? "" : result.capabilities;
					break;
				}
			}
		}
		String upper = capabilities.toUpperCase();
		// WPA is tested before WEP and also matches WPA2 entries, so "[WPA2-PSK-CCMP][ESS]" gives
		// 3.
		if (upper.contains("WPA")) {
			return 3;
		} else if (upper.contains("WEP")) {
			return 2;
		}
		return 1;
	}

	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// The platform expects a plain SSID wrapped in double quotes.
		config.SSID = "\"" + ssid + "\"";
		if (mWifiManager != null) {
			List<WifiConfiguration> existing = mWifiManager.getConfiguredNetworks();
			if (existing != null) {
				// Saved networks with the same quoted name are removed first, so building a
				// configuration already changes the phone's saved networks.
				for (WifiConfiguration c : existing) {
					if (config.SSID.equals(c.SSID)) {
						mWifiManager.removeNetwork(c.networkId);
					}
				}
			}
		}
		if (type == 2) {
			config.hiddenSSID = true;
			// The key is quoted, which marks it as text rather than hex digits; the WPA passphrase
			// below is quoted for the same reason.
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;
		} else {
			// Any other code, including 1, builds an open network.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/** Adds the network, switches to it and refreshes mWifiInfo. */
	public boolean addNetWork(WifiConfiguration config) {
		if (mWifiManager == null || config == null) {
			return false;
		}
		int netId = mWifiManager.addNetwork(config);
		// enableNetwork is skipped when adding failed (-1); true as its second argument disables
		// the other saved networks so that this one is chosen.
		boolean ok = netId != -1 && mWifiManager.enableNetwork(netId, true);
		mWifiManager.reconnect();
		// The info read right after reconnect may still describe the previous connection.
		mWifiInfo = mWifiManager.getConnectionInfo();
		return ok;
	}
}
