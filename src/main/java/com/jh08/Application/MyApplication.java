/*
 * Holds process-wide state for the app. onCreate stores the one instance, reads the package
 * versionCode into localVersion, installs the crash handler, configures ImageLoader and starts
 * push, in that order. Activities are recorded through addActivity into activityList, and exit()
 * walks that list to finish whatever is still open. The push fields and localVersion are plain
 * statics that other code sets and reads directly.
 */
package com.jh08.Application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.jh08.catchexception.UnCeHandler;
import com.jh08.jpush.JPushUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The application object: keeps the open activities so that exit() can close them all, holds
 * the push launch state and the app's version code, installs the crash handler and sets up the
 * image loader.
 */
public class MyApplication extends Application {

	/**
	 * Assigned in onCreate, so getInstance returns null until the application object has been
	 * created.
	 */
	private static MyApplication instance;

	/** Activities registered through addActivity, oldest first. */
	private List<Activity> activityList = new LinkedList<Activity>();

	/** Set when the app is opened from a push notification; jpushBundle then holds its extras. */
	public static boolean isFromJpush = false;
	public static Bundle jpushBundle = null;

	/** versionCode of this package, compared with the server's version by the about screen. */
	public static int localVersion = 0;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the crash handler, image loader and push are set up, so anything they
		// start already sees a non-null getInstance.
		instance = this;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 marks the version as unknown when the package info can't be read.
			localVersion = 0;
		}
		// Crashes show a toast, close the activities and restart the app through the splash screen.
		Thread.setDefaultUncaughtExceptionHandler(new UnCeHandler(this));
		// ImageLoader needs one init before any displayImage call; ImagePagerActivity checks
		// isInited for the same reason.
		initImageLoader(getApplicationContext());
		JPushUtil.init(getApplicationContext());
	}

	/**
	 * Album, message and smart-home lists load local snapshot files through ImageLoader; some call
	 * displayImage without options, so the defaults cache in memory.
	 */
	private void initImageLoader(Context context) {
		// RGB_565 stores two bytes per pixel instead of four, which halves the memory of cached
		// bitmaps but drops alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Decoding runs below normal thread priority, so it competes less with the UI. Each image
		// is kept in memory at one size only, disk cache files are named by the MD5 of the URI,
		// and LIFO loads the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/** Records an activity so that exit() can finish it; finished ones are dropped. */
	public void addActivity(Activity activity) {
		// Finished activities are pruned first, so the list doesn't keep holding activities that
		// have already closed.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		// The contains check makes adding the same activity twice a no-op, so each activity
		// appears in the list once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** Finishes every recorded activity that is still open. */
	public void exit() {
		// Activities that are already finishing are skipped. The list is then cleared, so a later
		// exit doesn't reach them again.
		for (Activity activity : activityList) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
