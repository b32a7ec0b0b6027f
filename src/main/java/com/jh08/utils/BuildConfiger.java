package com.jh08.utils;

/**
 * 编译配置文件
 * 
 * 
 */
public class BuildConfiger {
	
	/**
	 * 点击间隔时间右
	 */
	public static final int RIGHT_INTERVAL_TIME = 1000;
	
	/**
	 * 点击间隔时间左
	 */
	public static final int LEFT_INTERVAL_TIME = 1000;
	
	/**
	 * UDP服务器应用
	 */
	public static int UDP_Version = 1;

	/**
	 * 非UDP服务器应用
	 */
	public static int No_UDP_Version = 2;
}
