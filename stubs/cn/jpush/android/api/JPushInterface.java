/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which is not served.
 * No push service is run: it only records, in the private preferences file "jpush_standin", what
 * the app asks of the SDK: initialised, stopped or running, the alias and tags the device is
 * registered under, and the activity last resumed or paused.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static final String PREFS = "jpush_standin";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		prefs(context).edit().putBoolean("initialised", true).commit();
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	/** Registers the device under the alias and exactly these tags, replacing the earlier ones. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		// Written at once here. The JPush SDK applies alias and tags asynchronously over the
		// network and can report the result through a callback.
		SharedPreferences.Editor editor = prefs(context).edit();
		if (alias != null) {
			editor.putString("alias", alias);
		}
		if (tags != null) {
			editor.putStringSet("tags", new LinkedHashSet<String>(tags));
		}
		editor.commit();
	}

	public static void onResume(Context context) {
		prefs(context).edit().putString("resumed", context.getClass().getName()).commit();
	}

	public static void onPause(Context context) {
		prefs(context).edit().putString("paused", context.getClass().getName()).commit();
	}
}
