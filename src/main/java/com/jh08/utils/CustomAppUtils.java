/*
 * Tells which customized build is running by comparing the integer resource JpushID with AppType
 * codes. Each check reads the resource again, so the checks can be called in any order.
 * isWattioCustom returns false whatever context it gets.
 */
package com.jh08.utils;

import android.content.Context;

import com.jh08.oem_11.activity.R;

/**
 * 定制App进行工具类
 * 
 * 
 */
public class CustomAppUtils {
	
	/**
	 * Wattio定制
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWattioCustom(Context context) {
		return false;
	}
	
	/**
	 * jpush id 7 定制JHTCamera
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isJHTCamera(Context context) {
		return (context.getResources().getInteger(R.integer.JpushID)) == AppType.JHTCAMERA;
	}
	
	// jpush id 8 定制JHTCamera_CID
	public static boolean isJHTCamera_CID(Context context){
		return (context.getResources().getInteger(R.integer.JpushID)) == AppType.JHTCAMERA_CID;
	}
	
	// jpush id 10 定制IH009_3G
	public static boolean isIH009_3G(Context context){
		return (context.getResources().getInteger(R.integer.JpushID)) == AppType.IH009_3G;
	}
	
	
}
