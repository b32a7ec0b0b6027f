/*
 * Shared int and string codes for media kind, operation, edit state, camera model and add mode,
 * plus a DeviceType enum for the two models.
 */
package com.jh08.bean;

public class Flag {

	public enum DeviceType {
		JH08, JH09
	}

	public static final int PICTURE = 0;
	public static final int VIDEO = 1;

	public static final int OPERATION_CAMERA = 2;
	public static final int OPERATION_DYN = 3;
	public static final int EDIT_MODE = 0;// 编辑中
	public static final int NONE_MODE = 1;// 非编辑中

	public static final int CAMERA_09 = 9;
	public static final int MOBILE_MODE_09 = 4;
	public static final int QR_MODE_09 = 3;

	public static final int CAMERA_08 = 8;
	/**
	 * The wait-config screen reads and forwards this as add_way, and receivers that compare
	 * against 2 take the AP-mode path.
	 */
	public static final int AP_MODE_08 = 2;// AP模式配置
	public static final int AP_MODE_WRONG_PASSWORD = 5;// AP模式密码验证出错
	public static final int QR_MODE_08 = 1;// 二维码配置

	public static final String CAMERA_TYPE_09 = "09";
	/**
	 * String codes for the camera models, alongside the int codes CAMERA_08 (8) and CAMERA_09 (9).
	 */
	public static final String CAMERA_TYPE_08 = "08";

	public static final int OLD_CAMERA_UID = 20;
	public static final int NEW_CAMERA_UID = 22;
	public static final int ADD_RECORD_TIME_08_V100_VERSION = 131421;
}
