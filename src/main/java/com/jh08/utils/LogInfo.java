package com.jh08.utils;

/**
 * 获取日志相关信息并统一
 */
public class LogInfo {

	/**
	 * WIFI
	 */
	public static final String WIFI = "1";
	/**
	 * 2G
	 */
	public static final String MOBILE_2G = "2";
	/**
	 * 3G
	 */
	public static final String MOBILE_3G = "3";
	/**
	 * 4G
	 */
	public static final String MOBILE_4G = "4";
	/**
	 * anroid版本
	 */
	public static final String ANDROID = "1";
	/**
	 * 其它
	 */
	public static final String Other = "5";
	/**
	 * 用户登陆
	 */
	public static final String USER_LOGIN = "1";
	/**
	 * 设备登录
	 */
	public static final String DEVICE_LOGIN = "21";
	/**
	 * 注册
	 */
	public static final String REGISTER = "2";
	/**
	 * 查看即时图像
	 */
	public static final String LIVE_VIEW = "3";
	/**
	 * 设置
	 */
	public static final String SETTING = "4";
	/**
	 * 快照
	 */
	public static final String SNAPSHOT = "5";
	/**
	 * 录像
	 */
	public static final String RECORD = "6";
	/**
	 * 密码修改
	 */
	public static final String CHANGE_PASSWD = "7";
	/**
	 * 密码恢复
	 */
	public static final String RECOVER_PASSWD = "8";
	/**
	 * 报警设置
	 */
	public static final String ALERT_SETTING = "9";
	/**
	 * 录像设置
	 */
	public static final String RECORD_SETTING = "10";
	/**
	 * 视频质量设置——高清
	 */
	public static final String SETTING_VIDEO_QUALITY_HD = "11";
	/**
	 * 视频质量设置——流畅
	 */
	public static final String SETTING_VIDEO_QUALITY_FL = "12";
	/**
	 * 固件升级
	 */
	public static final String FIRMWARE_UPDATE = "13";
	/**
	 * 解除绑定
	 */
	public static final String DEBUND_CAMERA = "14";
	/**
	 * 分享观看权限
	 */
	public static final String SHARE_CAMERA = "15";
	/**
	 * 移除设备
	 */
	public static final String REMOVE_CAMERA = "16";
	/**
	 * 检查APP升级
	 */
	public static final String CHECK_APP_UPDATE = "17";
	/**
	 * 添加设备
	 */
	public static final String ADD_CAMERA = "18";
	/**
	 * 回放录像
	 */
	public static final String PLAY_BACK = "19";
	/**
	 * 即时视图对讲
	 */
	public static final String TALKING = "20";
}
