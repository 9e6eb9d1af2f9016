/*
 * Stores named, dated text entries in the Application table of the shared settings database,
 * following the same scheme as AppDatabase. Each constructor probes with a query whose failure
 * makes queryEntries create the table, and each synchronized call opens and closes its own
 * connection via DatabaseOpener. Inserts stamp the current time when no date is given, and queries
 * return rows oldest first. Insert and close failures go to logError.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

public class EntryDatabase extends SQLiteOpenHelper {
	ActivityMain activity;
	BackgroundService service;
	static final String TABLE_NAME = "Application";
	static final String COLUMN_ID = "_id";
	static final String COLUMN_ENTRY_NAME = "EntryName";
	static final String COLUMN_ENTRY = "Entry";
	static final String COLUMN_ENTRY_DATE = "EntryDate";
	private static final String TABLE_NAME_ALT = "Application";

	/**
	 * No activity or service is stored, so logging from this instance does nothing.
	 */
	public EntryDatabase(Context context) {
		super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		// a failing query creates the table
		queryEntries(COLUMN_ID + " = 0", null);
	}

	public EntryDatabase(ActivityMain activity) {
		super(activity, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		this.activity = activity;
		queryEntries(COLUMN_ID + " = 0", null);
	}
	
	public EntryDatabase(ContextHolder ch) {
		super(ch.service, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		this.service = ch.service;
		queryEntries(COLUMN_ID + " = 0", null);
	}

	/**
	 * Deletes the row with this id and returns the count removed; a null id returns -1 and deletes
	 * nothing.
	 */
	public synchronized int deleteEntry(String id) {
		ContentValues values = new ContentValues();
		int result = -1;
		if (id != null) {
			SQLiteDatabase db = DatabaseOpener.openWritable(this);
			String[] args = new String[1];
			args[0] = id;
			result = db.delete(TABLE_NAME, "_id=?",
					args);
			closeDatabase(db);
		}
		return result;
	}

	/**
	 * Only non-null fields are written, and a null id returns -1 without touching the database. At
	 * least one field must be non-null, since SQLiteDatabase.update rejects empty values.
	 */
	public synchronized int updateEntry(String id, String entry, String entryName,
			String entryDate) {
		int result = -1;
		ContentValues values = new ContentValues();
		if (entry != null) {
			values.put(COLUMN_ENTRY, entry);
		}
		if (entryName != null) {
			values.put(COLUMN_ENTRY_NAME, entryName);
		}
		if (entryDate != null) {
			values.put(COLUMN_ENTRY_DATE, entryDate);
		}
		if (id != null) {
			String[] args = new String[1];
			args[0] = id;
			SQLiteDatabase db = DatabaseOpener.openWritable(this);
			result = db.update(TABLE_NAME, values, "_id=?",
					args);
			closeDatabase(db);
		}
		return result;

	}

	/**
	 * A null entryDate becomes the current local time as yyyy-MM-dd HH:mm:ss, a zero-padded form
	 * whose text order is time order, which the EntryDate sort in queryEntries needs. Returns the
	 * new row id or -1, and exceptions are logged, not thrown.
	 */
	public synchronized long insertEntry(String entry, String entryName,
			String entryDate) {
		long result = -1;
		ContentValues values = new ContentValues();
		if (entry != null) {
			values.put(COLUMN_ENTRY, entry);
		}
		if (entryName != null) {
			values.put(COLUMN_ENTRY_NAME, entryName);
		}
		if (entryDate != null) {
			values.put(COLUMN_ENTRY_DATE, entryDate);
		}
		else {
			values.put(COLUMN_ENTRY_DATE, FormatUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		}
		try {
			SQLiteDatabase db = DatabaseOpener.openWritable(this);
			result = db.insert(TABLE_NAME, "_id", values);
			closeDatabase(db);
		} catch (Exception e) {
			logError(e);
		}
		
		return result;
	}

	/**
	 * Rows come back as String[4] {id, entry, name, date}, the column order of this select rather
	 * than of the CREATE statement, sorted by EntryDate ascending as text. A failing query is
	 * treated as a missing table: the table is created and an empty list returned.
	 */
	public synchronized ArrayList queryEntries(String criteria, String[] criteriaArgs) {
		ArrayList results = new ArrayList();
		SQLiteDatabase db = null;
		Cursor cu = null;
		db = DatabaseOpener.openReadable(this);
			try {
				String[] columns = new String[] { COLUMN_ID, COLUMN_ENTRY,
						COLUMN_ENTRY_NAME, COLUMN_ENTRY_DATE };
				cu = db.query(true, TABLE_NAME, columns, criteria, criteriaArgs,
						null, null, COLUMN_ENTRY_DATE, null);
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
	 * Close failures are logged, not thrown.
	 */
	public void closeDatabase(SQLiteDatabase db) {
		try {
			db.close();
		} catch (Exception f) {
			logError(f);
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
	 * Unlike AppDatabase, messages only reach the activity, so an instance built from a service
	 * drops them.
	 */
	public void logMessage(String text) {
		if (activity != null) {
			activity.logMessage(text);
		}
	}

	/**
	 * Creates the table on the database passed in, which its opener closes. If the table already
	 * exists, CREATE fails and the error is swallowed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE Application (" + COLUMN_ID
					+ " INTEGER PRIMARY KEY , " + COLUMN_ENTRY_NAME + " TEXT, " + COLUMN_ENTRY
					+ " TEXT, " + COLUMN_ENTRY_DATE + " TEXT" + ")");
		} catch (Exception e) {
		}
	}

	public void reset() {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
