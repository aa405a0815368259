/*
 * Stores, for each share target id, the last time that target was used, in one SQLite table
 * reached through a single process-wide instance. The first call to getInstance or
 * getInstanceWithName opens the database. recordAccess and saveAccessTime write a target's time,
 * and getLastAccessTime reads it back, returning 0 when the target has no row.
 */
package com.netease.ps.unisharer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShareHistoryDb {
	/**
	 * Created lazily under the class lock. Once it is set, later calls return it whatever package
	 * name they pass.
	 */
	private static ShareHistoryDb instance = null;
	private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
	
	private ShareHistoryDb(Context context, String packageName) {
		dbHelper = new DatabaseHelper(context, packageName);
        // Opened writable once here and kept open for the life of the instance.
        database = dbHelper.getWritableDatabase();
	}
	
	public static synchronized ShareHistoryDb getInstance(Context context) {
		return getInstanceWithName(context, "com.netease.ps.unisharer");
	}
	
	public static synchronized ShareHistoryDb getInstanceWithName(Context context, String packageName) {
		if (instance == null) {
			instance = new ShareHistoryDb(context, packageName);
		}
		return instance;
	}
	
	public Long getLastAccessTime(String shareTarget) {
		final Cursor c = database.query(true, "atime",
				new String[]{"atime"},
				"share_target = ?",
				new String[]{shareTarget}, null, null, null, null);
		try {
			// 0 also means "never accessed", and callers treat 0 as having no history.
			if (c.getCount() == 0) {
				return 0L;
			}
			
			c.moveToFirst();
			long atime = c.getLong(c.getColumnIndex("atime"));
			return atime;
		} finally {
			c.close();
		}
	}
	
	public void recordAccess(String shareTarget) {
		saveAccessTime(shareTarget, System.currentTimeMillis());
	}
	
	public void saveAccessTime(String shareTarget, Long timeMillis) {
		final ContentValues values = new ContentValues();
		values.put("share_target", shareTarget);
		values.put("atime", timeMillis);
		// replace deletes any row with the same unique share_target before inserting, so each
		// target keeps exactly one row holding its latest time.
		database.replace("atime", null, values);
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String packageName) {
            // The package name becomes the database name, at schema version 1.
            super(context, packageName + "", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // share_target is UNIQUE so that replace in saveAccessTime overwrites a target's row
            // instead of adding a second one.
            db.execSQL("CREATE TABLE atime (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, share_target TEXT NOT NULL UNIQUE, atime INT NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
