/*
 * Uses one BroadcastReceiver for the screen-on, screen-off and user-present broadcasts.
 * requestScreenStateUpdate stores the listener and registers the receiver on the given context;
 * stopScreenStateUpdate clears the listener and unregisters. A non-null listener is what marks the
 * receiver as registered, so calling stop without an earlier request does nothing. isScreenLocked
 * is a separate static check and needs no registration.
 */
package com.jh08.bean;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen goes on or off and when the user unlocks it.
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenStateListener mScreenStateListener;

	public ScreenObserver(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
	}

	/**
	 * Starts reporting screen changes to the listener, until stopScreenStateUpdate.
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// The screen on and off broadcasts reach only receivers that are registered in code, which
		// is why the filter is built here at run time.
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public void stopScreenStateUpdate() {
		if (mScreenStateListener != null) {
			mScreenStateListener = null;
			mContext.unregisterReceiver(mScreenReceiver);
		}
	}

	/**
	 * True while the lock screen is shown.
	 */
	public static boolean isScreenLocked(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// If there is no keyguard service, the screen counts as unlocked.
		return keyguardManager != null && keyguardManager.isKeyguardLocked();
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The listener is read once into a local, so a stop that runs between the check and
			// the call can't turn it null.
			ScreenStateListener listener = mScreenStateListener;
			if (listener == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				listener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				listener.onUserPresent();
			}
		}
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}
}
