/*
 * SQLite helper for one apps table of name, package and icon text; syncAllApps replaces the whole
 * table, and the installed flag is not stored.
 */
package com.hd.factory.cool.car.wallpapers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Keeps the last apps list read from the apps server.
 */
public class MyDatabase extends SQLiteOpenHelper {
	static final String DB_NAME = "apps.db";
	static final int DB_VERSION = 1;

	public MyDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE apps (name TEXT, package TEXT, icon TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Replaces the stored apps with the given list.
	 */
	public void syncAllApps(List<AppUnit> apps) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction: if an insert throws,
			// endTransaction runs without setTransactionSuccessful, the work rolls back and the
			// old rows stay. An empty list leaves the table empty.
			db.delete("apps", null, null);
			for (AppUnit app : apps) {
				// The values travel as bind arguments, so quotes in a name are stored as they are.
				db.execSQL("INSERT INTO apps (name, package, icon) VALUES (?, ?, ?)",
						new Object[] { app.appName, app.appPKGName, app.appIconURL });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
