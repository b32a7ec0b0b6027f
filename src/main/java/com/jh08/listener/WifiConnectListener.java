/*
 * Callback that reports a Wi-Fi connection result as an integer status code.
 */
package com.jh08.listener;

public interface WifiConnectListener {
	public void OnWifiConnect(int status);
}
