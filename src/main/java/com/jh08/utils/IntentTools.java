/*
 * Helpers for task navigation: one builds a home-screen intent, and the other brings this app's
 * task back to the front when another app is on top. The second reads the top running task. If
 * that task belongs to another package, it scans the recent tasks, resolves each task's base
 * intent, and acts on every one that resolves to this package.
 */
package com.jh08.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * intent设置
 * 
 * 
 */
public class IntentTools {
	/**
	 * 新建一个intent设置桌面属性
	 * 
	 * @return
	 */
	public static Intent startHOMEActivity(Context context) {

		// Only builds the intent; the caller starts it. NEW_TASK lets it be started from a context
		// that is not an activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		return intent;
	}

	// 当前前台不是本应用时，将本应用的任务切回前台
	public static void showHistoryIntentActivity(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = am
				.getRunningTasks(Integer.MAX_VALUE);
		RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
		ComponentName componentName = runningTaskInfo.topActivity;
		if (!componentName.getPackageName().equals(context.getPackageName())) {
			List<ActivityManager.RecentTaskInfo> recentTasks = am
					.getRecentTasks(Integer.MAX_VALUE,
							ActivityManager.RECENT_IGNORE_UNAVAILABLE);
			PackageManager pm = context.getPackageManager();
			for (int i = 0; i < recentTasks.size(); i++) {
				ActivityManager.RecentTaskInfo recentTaskInfo = recentTasks
						.get(i);
				Intent intentTemp = new Intent(recentTaskInfo.baseIntent);

				// & binds tighter than |, so this clears RESET_TASK_IF_NEEDED first and then sets
				// NEW_TASK.
				intentTemp.setFlags(intentTemp.getFlags()
						& ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				ResolveInfo resolveInfo = pm.resolveActivity(intentTemp, 0);
				if (resolveInfo != null) {
					ActivityInfo activityInfo = resolveInfo.activityInfo;
					if (activityInfo.packageName.equals(context
							.getPackageName())) {
						// A non-negative id means the task is still running and can be moved to
						// the front; otherwise its base intent is relaunched above the home
						// screen.
						if (recentTaskInfo.id >= 0) {
							am.moveTaskToFront(recentTaskInfo.id,
									ActivityManager.MOVE_TASK_WITH_HOME);
						} else if (intentTemp != null) {
							intentTemp
									.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
											| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
							try {
								context.startActivity(intentTemp);
							} catch (ActivityNotFoundException e) {
							}
						}
					}
				}
			}
		}

	}

}
