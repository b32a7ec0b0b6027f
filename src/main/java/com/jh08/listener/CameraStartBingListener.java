/*
 * Callback invoked with a header string when camera binding starts.
 */
package com.jh08.listener;

public interface CameraStartBingListener {
	public void onCameraStartBind(String Header);
}
