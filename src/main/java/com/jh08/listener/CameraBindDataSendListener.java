/*
 * Callback that receives a camera and its device info when bind data is sent.
 */
package com.jh08.listener;

import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;

public interface CameraBindDataSendListener {
	public void onCameraBindDataSend(MyCamera mCamera, DeviceInfo dev);
}
