/*
 * Shared constants and defaults: a server domain and address, default camera and access-point
 * credentials, test and restore account names, and a bind type number. Only the two server fields
 * are final. The rest are public static and can be reassigned by any code at run time, which
 * changes the value for every later reader.
 */
package com.jh08.bean;

/**
 * 配置数据
 */
public class Config {
	public static final String SERVER_DOMAIN = "www.server.example";
	public static final String SERVER_IP = "203.0.113.10";
	public static String CAMERA_USERNAME = "admin";
	public static String CAMERA_PASSWORD = "88888888";
	public static String CAMERA_PASSWORD_ICHANO = "123456";

	public static String AP_DEFUALT_PASSWORD = "88888888";
	public static String AP_DEFUALT_IP_ADDR = "192.168.253";
	public static String TEST_USER = "test@mail.example";
	public static String CAMERA_USERNAME_RESTORE = "restore_default";
	public static String CAMERA_PASSWORD_RESTORE = "restore_default";

	public static int SUPER_BIND_TYPE = 100;
}
