/*
 * Static wrappers that pass the application context to JPushInterface rather than an activity.
 * getTag builds the tag set from FragmentMainActivity.CameraList as it stands at the time of the
 * call. Callers pass that set, or the empty set from getNullTag, to setAliasAndTags.
 */
package com.jh08.jpush;

import android.app.Activity;
import android.content.Context;

import com.jh08.bean.MyCamera;
import com.jh08.oem_11.activity.FragmentMainActivity;

import java.util.LinkedHashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * Calls into the push SDK. The device is tagged with the UID of each camera of the account, so
 * that an alarm pushed to a camera's UID reaches this phone.
 */
public class JPushUtil {

	public static void init(Context context) {
		JPushInterface.init(context.getApplicationContext());
	}

	public static void onResume(Activity activity) {
		JPushInterface.onResume(activity);
	}

	public static void onPause(Activity activity) {
		JPushInterface.onPause(activity);
	}

	public static void stopPush(Context context) {
		JPushInterface.stopPush(context.getApplicationContext());
	}

	/** Starts push again after a logout stopped it. */
	public static void resumePush(Context context) {
		// Checking first makes resumePush a no-op while push is already running.
		if (JPushInterface.isPushStopped(context.getApplicationContext())) {
			JPushInterface.resumePush(context.getApplicationContext());
		}
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.setAliasAndTags(context.getApplicationContext(), alias, tags);
	}

	/** One tag per camera in the main list: its UID. */
	public static Set<String> getTag() {
		// LinkedHashSet keeps the list order and drops repeated UIDs, so two entries for one
		// camera yield a single tag.
		Set<String> tags = new LinkedHashSet<String>();
		if (FragmentMainActivity.CameraList != null) {
			for (MyCamera camera : FragmentMainActivity.CameraList) {
				// Null and empty UIDs are skipped, and a null list gives an empty set.
				if (camera != null && camera.getUID() != null && !camera.getUID().equals("")) {
					tags.add(camera.getUID());
				}
			}
		}
		return tags;
	}

	/** No tags: clears the registration, as on logout. */
	public static Set<String> getNullTag() {
		return new LinkedHashSet<String>();
	}
}
