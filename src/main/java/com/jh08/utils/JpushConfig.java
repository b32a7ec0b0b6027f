/*
 * Holds the push service's app key and master secret strings, plus the integer codes for three
 * notify interfaces; nothing here computes anything.
 */
package com.jh08.utils;

/**
 * 极光配置
 * 
 * 
 */
public class JpushConfig {
	 
	 /**
		 * JimiLive
		 */
		public static final String JPUSH_APPKEY = "YOUR_JPUSH_APPKEY";

		public static final String JPUSH_MASTERSECRET = "YOUR_JPUSH_MASTERSECRET";

		public static final int AVIOCTRL_NOTIFY_INTERFACE_AVIOCTRL = 0;

		public static final int AVIOCTRL_NOTIFY_INTERFACE_PUSH_JIMILIVE = 2;

		public static final int AVIOCTRL_NOTIFY_INTERFACE_PUSH_GENERAL = 3;

	 
}
