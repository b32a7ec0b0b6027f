/*
 * Keeps the application Context taken from whatever Context it is built with, so the instance does
 * not retain a passed Activity.
 */
package com.jh08.utils;

import android.content.Context;

public class PermissionsCheckerUtils {

    private final Context mContext;
    /**
     * 通过 Context 实例化一个 PermissionsChecker
     */
    public PermissionsCheckerUtils(Context context) {
        mContext = context.getApplicationContext();
    }
}
