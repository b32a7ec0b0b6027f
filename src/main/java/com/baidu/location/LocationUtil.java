/*
 * Stub whose getLocation always returns an empty string and ignores its context.
 */
package com.baidu.location;

import android.content.Context;

public class LocationUtil {

	public LocationUtil(Context context) {
	}

	public String getLocation(){
		return "";
	}
}
