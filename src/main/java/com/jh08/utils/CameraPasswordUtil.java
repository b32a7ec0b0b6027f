/*
 * Makes an eight-character camera password from the first eight characters of a random UUID's
 * text, which are hex digits.
 */
package com.jh08.utils;

import java.util.UUID;

/**
 * 摄像机密码工具类
 * 
 * 
 */
public class CameraPasswordUtil {
	
	/**
	 * 生成摄像机随机密码
	 * 
	 * @return
	 */
	public static String getRandomPassword() {
		UUID id = UUID.randomUUID();
		String suid = id.toString();
		String password = suid.substring(0, 8);
		return password;
	}
}
