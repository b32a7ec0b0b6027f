/*
 * Integer codes for media events in two numbering sets, EVENT_ID_* and EVENT_TYPE_*, where one
 * event can have different numbers in each set; motion, for example, is 3 as an ID and 1 as a
 * type.
 */
package com.jh08.bean;

public class EventType {
	public static final int EVENT_ID_PICTURE = 0;
	public static final int EVENT_ID_INSTANT = 1;
	public static final int EVENT_ID_SOUND = 2;
	public static final int EVENT_ID_MOTION = 3;
	public static final int EVENT_ID_MANUAL = 4;
	public static final int EVENT_ID_IO = 5;
	/**
	 * Shares 4 with EVENT_ID_MANUAL, so a comparison cannot tell the two apart, and both cannot be
	 * case labels in one switch.
	 */
	public static final int EVENT_ID_FULL_TIME = 4;
	public static final int EVENT_EXIST_RECORD = 2;
	public static final int EVENT_TYPE_PICTURE = 0;
	public static final int EVENT_TYPE_MOTION = 1;
	public static final int EVENT_TYPE_IO = 3;
	public static final int EVENT_TYPE_SOUND = 18;
	public static final int EVENT_TYPE_MANUAL = 22;
	/**
	 * Likewise shares 22 with EVENT_TYPE_MANUAL.
	 */
	public static final int EVENT_TYPE_FULL_TIME = 22;
	public static final int EVENT_TYPE_INSTANT = 21;

}
