/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.jh08.oem_11.activity;

public final class Manifest { 
  public static final class permission { 
    public static final String JPUSH_MESSAGE="com.jh08.oem_11.activity.permission.JPUSH_MESSAGE";
  }
}
