/*
 * Callback that receives a camera and its device info once connected.
 */
package com.jh08.listener;

import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;

public interface CameraControlCallbackListener {
	public void onConnected(MyCamera cam, DeviceInfo dev);
}
