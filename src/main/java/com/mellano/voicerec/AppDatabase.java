/*
 * Stores app rows (name, path, last-run date) in the App table of the shared settings database.
 * Every constructor runs a probe query, and if that query fails, queryApps creates the table via
 * onCreate, so the table appears on first use. Each synchronized operation opens its own
 * connection through DatabaseOpener and closes it after use. logError and logMessage route to
 * whichever of activity or service was supplied.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AppDatabase extends SQLiteOpenHelper {
	ActivityMain activity;
	BackgroundService service;
	static final String TABLE_NAME = "App";
	static final String COLUMN_ID = "_id";
	static final String COLUMN_APP_NAME = "AppName";
	static final String COLUMN_APP_PATH = "AppPath";
	static final String COLUMN_LAST_RUN = "LastRunDate";
	private static final String TABLE_NAME_ALT = "App";

	/**
	 * No activity or service is stored, so logError and logMessage do nothing for this instance.
	 */
	public AppDatabase(Context context) {
		super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		// a failing query creates the table
		queryApps(COLUMN_ID + " = 0", null);
	}

	public AppDatabase(ActivityMain activity) {
		super(activity, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		this.activity = activity;
		queryApps(COLUMN_ID + " = 0", null);
	}
	
	/**
	 * The ContextHolder's service serves both as the database Context and as the logging target.
	 */
	public AppDatabase(ContextHolder ch) {
		super(ch.service, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		this.service = ch.service;
		queryApps(COLUMN_ID + " = 0", null);
	}

	/**
	 * A null id deletes every row. Returns the number of rows removed, or -1 if no database could
	 * be opened.
	 */
	public synchronized int deleteApp(String id) {
		int result = -1;
		SQLiteDatabase db = DatabaseOpener.openWritable(this);
		if (db != null) {
			if (id != null) {
				result = db.delete(TABLE_NAME, "_id=?",	new String[] { id });
			} else {
				result = db.delete(TABLE_NAME, null, null);
			}
			closeDatabase(db);
		}
		return result;
	}

	/**
	 * Only non-null fields are written, so null means leave unchanged, and a null id returns -1
	 * without opening the database. At least one field must be non-null, since
	 * SQLiteDatabase.update rejects empty values.
	 */
	public synchronized int updateApp(String id, String appName, String appPath, String lastRun) {
		int result = -1;
		ContentValues values = new ContentValues();
		if (appName != null) {
			values.put(COLUMN_APP_NAME, appName);
		}
		if (appPath != null) {
			values.put(COLUMN_APP_PATH, appPath);
		}
		if (lastRun != null) {
			values.put(COLUMN_LAST_RUN, lastRun);
		}
		if (id != null) {
			String[] args = new String[1];
			args[0] = id;
			SQLiteDatabase db = DatabaseOpener.openWritable(this);
			result = db.update(TABLE_NAME, values, "_id=?", args);
			closeDatabase(db);
		}
		return result;

	}

	/**
	 * Null fields are left out. The "_id" null-column hack lets an all-null call still insert a
	 * row, and SQLite assigns _id because it is INTEGER PRIMARY KEY. Returns the new row id, or -1
	 * when the insert fails, with exceptions swallowed.
	 */
	public synchronized long insertApp(String appName, String appPath, String lastRun) {
		long result = -1;
		ContentValues values = new ContentValues();
		if (appName != null) {
			values.put(COLUMN_APP_NAME, appName);
		}
		if (appPath != null) {
			values.put(COLUMN_APP_PATH, appPath);
		}
		if (lastRun != null) {
			values.put(COLUMN_LAST_RUN, lastRun);
		}
		try {
			SQLiteDatabase db = DatabaseOpener.openWritable(this);
			result = db.insert(TABLE_NAME, "_id", values);
			closeDatabase(db);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Runs a DISTINCT select with the given where clause and arguments, newest LastRunDate first
	 * (compared as text), and returns each row as String[4] {id, name, path, lastRun}; no match
	 * gives an empty list. A failing query is treated as a missing table: the table is created and
	 * an empty list returned.
	 */
	public synchronized ArrayList queryApps(String criteria, String[] criteriaArgs) {
		ArrayList results = new ArrayList();
		Cursor cu = null;
		SQLiteDatabase db = DatabaseOpener.openReadable(this);
		try {
			String[] columns = new String[] { COLUMN_ID, COLUMN_APP_NAME, COLUMN_APP_PATH, COLUMN_LAST_RUN };
			cu = db.query(true, TABLE_NAME, columns, criteria, criteriaArgs, null, null, COLUMN_LAST_RUN+" DESC", null);
		} catch (Exception e) {
			closeDatabase(db);
			db = DatabaseOpener.openWritable(this);
			onCreate(db);
			closeDatabase(db);
			return results;
		}
		if (cu.moveToFirst()) {
			while (cu.isAfterLast() == false) {
				String rowid = cu.getString(0);
				String[] values = new String[4];
				values[0] = rowid;
				for (int i = 1; i < 4; i++) {
					values[i] = cu.getString(i);
				}
				results.add(values);
				cu.moveToNext();
			}
			cu.close();
			closeDatabase(db);
		}
		else {
			cu.close();
			closeDatabase(db);
		}
		return results;
	}
	
	/**
	 * Close failures are ignored, so callers can close unconditionally.
	 */
	public void closeDatabase(SQLiteDatabase db) {
		try {
			db.close();
		} catch (Exception f) {
		}
	}
	
	public void logError(Exception e) {
		if (activity != null) {
			activity.logException(e);
		}
		if (service != null) {
			service.logException(e);
		}
	}

	/**
	 * Messages are logged by the activity but spoken aloud through the service.
	 */
	public void logMessage(String text) {
		if (activity != null) {
			activity.logMessage(text);
		}
		if (service != null) {
			service.speakText(text);
		}
	}

	/**
	 * Creates the table on the database passed in, which its opener closes. If the table already
	 * exists, CREATE fails and the error is swallowed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE App (" + COLUMN_ID + " INTEGER PRIMARY KEY , "
					+ COLUMN_APP_NAME + " TEXT, " + COLUMN_APP_PATH + " TEXT, " + COLUMN_LAST_RUN + " TEXT"
					+ ")");
		} catch (Exception e) {
		}
	}

	public void reset() {
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
