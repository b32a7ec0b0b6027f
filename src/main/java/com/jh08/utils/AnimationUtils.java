/*
 * Sets an activity's pending enter and exit animations, one slide pair for going in and the
 * mirrored pair for going out; call straight after startActivity or finish.
 */
package com.jh08.utils;

import android.app.Activity;

import com.jh08.oem_11.activity.R;

/**
 * 动画管理类
 *
 */
public class AnimationUtils {
	/**
	 * 动画进去效果
	 * @param activity
	 */
	public static void animationRunIn(Activity activity){
		activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	/**
	 * 动画退出效果
	 * @param activity
	 */
	public static void animationRunOut(Activity activity){
		activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
