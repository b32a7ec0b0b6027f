/*
 * Result codes of an account and device service: OK is 0, and the success states LOGIN_SUCCEED and
 * GET_VALIDATE_EMAIL_SUCCEED are -1 and -2. Errors are positive and grouped by hundreds: 100 to
 * 103 are general and validation errors, 200 to 204 are email and login errors, and 300 to 306 are
 * device binding and sharing errors. ERROR_EMAIL_NO_VALIDATE2 sits apart at 2011.
 */
package com.jh08.utils;

public class MsgV2 {
	/**
	 * 参数不正确
	 */
	public static final int ERROR_PARAMETERS = 101;
	/**
	 * 系统错误
	 */
	public static final int ERROR_SYSTEM = 100;
	/**
	 * 邮箱已经被注册
	 */
	public static final int ERROR_EMAIL_ALREADY_REGISTER = 200;
	/**
	 * 邮箱没有点击验证链接，请前往该邮箱进行验证
	 */
	public static final int ERROR_EMAIL_NO_VALIDATE = 201;
	/**
	 * 两次密码不一致
	 */
	public static final int ERROR_PASSWORD_NOT_SAME = 202;
	/**
	 * 邮箱没有获取验证邮件，请重新获取
	 */
	public static final int ERROR_EMAIL_NO_VALIDATE2 = 2011;
	/**
	 * 邮箱还没有注册过
	 */
	public static final int ERROR_EMAIL_NO_REGISTER = 203;

	/**
	 * 登录失败,邮箱和或密码不正确
	 */
	public static final int ERROR_LOGIN_FAILED = 204;
	/**
	 * 无效的UID
	 */
	public static final int ERROR_DEVICE_NO_FOUND = 301;
	/**
	 * 这个摄像头已经被绑定
	 */
	public static final int ERROR_DEVICE_ALREADY_BIND = 300;
	/**
	 * 邮箱不存在
	 */
	public static final int ERROR_SHARE_EMAIL_NO_REGISTER = 303;
	
	/**
	 * 此设备未绑定到您的帐户
	 */
	public static final int ERROR_DEVICE_NO_BIND = 302;

	
	public static final int ERROR_DEVICE_NOT_BELONG_TO_YOU = 305;

	
	public static final int OK = 0;

	/**
	 * 获取验证邮件
	 */
	public static final int GET_VALIDATE_EMAIL_SUCCEED = -2;
	/**
	 * 已成功登录
	 */
	public static final int LOGIN_SUCCEED = -1;

	/**
	 * 验证链接失效，请重新获取验证邮件
	 */
	public static final int ERROR_VALIDATE_TIMEOUT = 102;
	public static final int ERROR_VALIDATE_LINK_LOSS = 103;
	public static final int ERROR_REPEAT_SHARE = 306;//你已经分享给过这个人了
	
}
