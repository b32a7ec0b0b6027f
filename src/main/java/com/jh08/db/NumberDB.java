/*
 * Opens the SQLite database NotifiNUmber.db at version 1, creating table notifinumber with an
 * autoincrement _id and an integer phonenumber column when the file is first made.
 */
package com.jh08.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NumberDB extends SQLiteOpenHelper{
	
	 private static final String DATABASE_NAME ="NotifiNUmber.db";
	 private static final int DATABASE_VERSION = 1;
	 

	public NumberDB(Context context) {
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		 db.execSQL("CREATE TABLE IF NOT EXISTS notifinumber"+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, phonenumber INTEGER)");
	    }
	 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){  
        // Runs when DATABASE_VERSION is raised above the stored version and adds the column other
        // to the existing table.
        db.execSQL("ALTER TABLE notifinumber ADD COLUMN other STRING");  
    }
}
