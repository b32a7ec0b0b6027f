/*
 * Chooses the language code that is sent to the server. A build-level LanguageType string resource
 * equal to one of the codes checked there is sent as is. Any other value falls back to the device
 * locale, mapped to "0" for English and other languages or to "1" for Chinese. The two boolean
 * helpers use the same locale test.
 */
package com.jh08.utils;

import android.content.Context;

import com.jh08.oem_11.activity.R;

import java.util.Locale;

/**
 * 语言工具类
 * 
 * 
 */
public class LanguageUtil {

	/**
	 * 通用
	 */
	public static final String GENERAL_LIVE = "101";

	/**
	 * corvital
	 */
	public static final String COR_VITAL = "100";

	/**
	 * jimiliv
	 */
	public static final String JIMILIVEPRO = "102";

	/**
	 * walltio
	 */
	public static final String WAITTOAPP = "105";

	/**
	 * easylive
	 */
	public static final String EASYLIVE = "103";

	/**
	 * BatApp
	 */
	public static final String BATAPP = "104";
	
	/**
	 * JhtCamera
	 */
	public static final String JHTCAMERA = "106";
	/**
	 * ToessLive
	 */
	public static final String TOESSLIVE = "108";

	/**
	 * 看门狗
	 */
	public static final String WATCHDOG = "109";
	
	/**
	 * 智能灯杆
	 */
	public static final String SMART_POLE = "112";

	/**
	 * 获取上传给服务器要提交的语言类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getUploadLanguageType(Context context) {
		String type;

		// Each branch reads the resource again; e.g. LanguageType "106" returns "106", while an
		// unlisted value such as "107" goes on to the locale check.
		if (context.getResources().getString(R.string.LanguageType).equals(GENERAL_LIVE)) {// 通用
			type = GENERAL_LIVE;
		} else if (context.getResources().getString(R.string.LanguageType).equals(COR_VITAL)) { // corvital
			type = COR_VITAL;
		} else if (context.getResources().getString(R.string.LanguageType).equals(EASYLIVE)) { // easylive
			type = EASYLIVE;
		} else if (context.getResources().getString(R.string.LanguageType).equals(BATAPP)) {// batapp
			type = BATAPP;
		} else if (context.getResources().getString(R.string.LanguageType).equals(WAITTOAPP)) {// Walltio
			type = WAITTOAPP;
		} else if (context.getResources().getString(R.string.LanguageType).equals(JHTCAMERA)) {// JhtCamera
			type = JHTCAMERA;
		} else if (context.getResources().getString(R.string.LanguageType).equals(TOESSLIVE)) {// ToessLive
			type = TOESSLIVE;
		} else if (context.getResources().getString(R.string.LanguageType).equals(WATCHDOG)) {// 看门狗
			type = WATCHDOG;
		}else if(context.getResources().getString(R.string.LanguageType).equals(SMART_POLE)){
			type = SMART_POLE;
		} else {
			//android语言判断			
			type = getLanguageType(context);
		}
		return type;
	}

	/**
	 * 获取手机当前语言
	 * 
	 * @return
	 */
	public static String getLanguageType(Context context) {

		// Reads the locale from the resources' configuration rather than from Locale.getDefault(),
		// so it follows the app's resource configuration.
		Locale locale = context.getResources().getConfiguration().locale;

		String language = locale.getLanguage();
		
		String type = "0";
		// Matching is by suffix of the language code: "en" gives "0", "zh" gives "1", and any
		// other code such as "fr" keeps the default "0".
		if (language.endsWith("en")) {
			type = "0";
		} else if (language.endsWith("zh")) {
			type = "1";
		}
		return type;
	}

	/**
	 * 是否为英文
	 * 
	 * @return
	 */
	public static boolean isEnglishLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;

		String language = locale.getLanguage();

		// Same suffix test as getLanguageType, so this is true exactly when that method's English
		// branch would match.
		return language.endsWith("en");

	}

	/**
	 * 是否为中文
	 * 
	 * @return
	 */
	public static boolean isChineseLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;

		String language = locale.getLanguage();

		return language.endsWith("zh");
	}
}
