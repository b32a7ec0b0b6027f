/*
 * Wraps the notifinumber table in NumberDB's database, which stores phone numbers. The constructor
 * opens one writable database that every method reuses, so closeDB must be called last. Calls made
 * after closeDB fail on the closed handle.
 */
package com.jh08.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh08.db.NumberDB;

public class DBManger {

	private NumberDB numberdb;
	private SQLiteDatabase db;

	public DBManger(Context context) {
		numberdb = new NumberDB(context);
		db = numberdb.getWritableDatabase();
	}

	public Cursor queryAllNUmber() {
		return db.query("notifinumber", new String[] { "_id", "phonenumber" }, null, null, null, null, null);
	}

	public int deleteNUmber(String number) {
		// Returns how many rows were removed; every row holding that exact number is deleted, not
		// just the first.
		return db.delete("notifinumber", "phonenumber==?", new String[] { number });
	}

	public long addNumber(String number) {
		ContentValues c = new ContentValues();
		c.put("phonenumber", number);
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return db.insert("notifinumber", null, c);
	}

	public void update(String number) {
		ContentValues c = new ContentValues();
		c.put("phonenumber", number);
		db.update("notifinumber", c, "phonenumber==?", new String[] { number });
	}

	public void closeDB() {
		db.close();
	}

}
