/*
 * An SQLiteOpenHelper that creates both tables on first open and, on any version change, drops and
 * recreates them, so all stored rows are lost. Each public method opens the writable database,
 * runs one statement and closes it. Removing a camera's device row does not touch its snapshot
 * rows, so callers clear both with the two remove methods.
 */
package com.jh08.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local device database: the "device" table holds each camera's login and notification
 * settings, the "snapshot" table the snapshot files taken of it.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DB_FILE = "IOTCamViewer.db";
	/**
	 * Raising this runs onUpgrade, which deletes all device and snapshot data.
	 */
	private static final int DB_VERSION = 1;

	public static final String TABLE_DEVICE = "device";
	public static final String TABLE_SNAPSHOT = "snapshot";

	private static final String CREATE_DEVICE = "CREATE TABLE " + TABLE_DEVICE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "dev_nickname TEXT, dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, "
			+ "view_acc TEXT, view_pwd TEXT, event_notification INTEGER, camera_channel INTEGER, "
			+ "snapshot BLOB)";
	private static final String CREATE_SNAPSHOT = "CREATE TABLE " + TABLE_SNAPSHOT + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "dev_uid TEXT, file_path TEXT, time INTEGER)";

	public DatabaseManager(Context context) {
		super(context, DB_FILE, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DEVICE);
		db.execSQL(CREATE_SNAPSHOT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SNAPSHOT);
		onCreate(db);
	}

	public void updateDeviceInfoByDBID(long dbid, String dev_uid, String dev_nickname,
			String dev_name, String dev_pwd, String view_acc, String view_pwd,
			int event_notification, int camera_channel) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dev_uid", dev_uid);
		values.put("dev_nickname", dev_nickname);
		values.put("dev_name", dev_name);
		values.put("dev_pwd", dev_pwd);
		values.put("view_acc", view_acc);
		values.put("view_pwd", view_pwd);
		values.put("event_notification", event_notification);
		values.put("camera_channel", camera_channel);
		// Matches on the row's _id only and leaves the snapshot blob column unchanged. Every other
		// column is overwritten, so null arguments store nulls.
		db.update(TABLE_DEVICE, values, "_id = ?", new String[] { String.valueOf(dbid) });
		db.close();
	}

	public void removeDeviceByUID(String dev_uid) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes every row with this uid, so duplicate rows go together. No match deletes
		// nothing.
		db.delete(TABLE_DEVICE, "dev_uid = ?", new String[] { dev_uid });
		db.close();
	}

	public void removeSnapshotByUID(String dev_uid) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_SNAPSHOT, "dev_uid = ?", new String[] { dev_uid });
		db.close();
	}
}
