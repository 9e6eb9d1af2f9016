/*
 * Stores location reminders in a LocationReminder SQLite table and returns rows as String arrays
 * ordered like COLUMNS and sorted by _id. Each call opens its own database through DatabaseOpener
 * and closes it before returning, and the methods that touch the database are synchronized on this
 * helper. When a query fails, the table is created and an empty list is returned; the constructor
 * relies on this to make sure the table exists.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Location reminders. Rows are {id, text ("CMD<n>:command" for commands), movement, delay, time
 * condition, latitude, longitude, location id, status}; status "A" fires once, "E" every time and
 * "C" is cleared.
 */
public class ReminderDbHelper extends SQLiteOpenHelper {

	/**
	 * Index i of every row array is column i here, and toValues relies on the same order.
	 */
	static final String[] COLUMNS = { "_id", "Entry", "Movement", "Delay", "TimeCondition", "Latitude", "Longitude", "LocationID", "Status" };

	public ReminderDbHelper(Context context) {
		super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		// creates the table when it is missing
		queryReminders("_id = 0", null);
	}

	public ArrayList getActiveReminders() {
		// Rows whose Status is NULL are left out too, because SQL treats NULL != 'C' as not true.
		return queryReminders("Status != ?", new String[] { "C" });
	}

	public ArrayList listReminders() {
		return queryReminders(null, null);
	}

	public String[] findReminder(String id) {
		ArrayList rows = queryReminders("_id = ?", new String[] { id });
		// Returns null when no row has that id.
		return rows.size() == 0 ? null : (String[]) rows.get(0);
	}

	public synchronized long addReminder(String text, String movement, String delay, String condition,
			String latitude, String longitude, String locationId, String status) {
		SQLiteDatabase db = DatabaseOpener.openWritable(this);
		// Passing null for _id lets SQLite assign the key; insert returns -1 on failure.
		long id = db.insert("LocationReminder", null, toValues(new String[] { null, text, movement, delay, condition, latitude, longitude, locationId, status }));
		db.close();
		return id;
	}

	/**
	 * Only non-null values change their column.
	 */
	public synchronized int updateReminder(String id, String text, String movement, String delay, String condition,
			String latitude, String longitude, String locationId, String status) {
		SQLiteDatabase db = DatabaseOpener.openWritable(this);
		int count = db.update("LocationReminder", toValues(new String[] { id, text, movement, delay, condition, latitude, longitude, locationId, status }), "_id = ?", new String[] { id });
		db.close();
		return count;
	}

	public synchronized int deleteReminder(String id) {
		SQLiteDatabase db = DatabaseOpener.openWritable(this);
		int count = db.delete("LocationReminder", "_id = ?", new String[] { id });
		db.close();
		return count;
	}

	private ContentValues toValues(String[] row) {
		ContentValues values = new ContentValues();
		// Starting at 1 keeps _id out of the values, so an update never rewrites the key.
		for (int i = 1; i < COLUMNS.length; i++)
			if (row[i] != null)
				values.put(COLUMNS[i], row[i]);
		return values;
	}

	public synchronized ArrayList queryReminders(String selection, String[] args) {
		ArrayList rows = new ArrayList();
		SQLiteDatabase db = DatabaseOpener.openReadable(this);
		Cursor cursor;
		try {
			cursor = db.query("LocationReminder", COLUMNS, selection, args, null, null, "_id");
		} catch (Exception ex) {
			// Any query failure is taken to mean a missing table: the table is created and the
			// empty list is returned.
			db.close();
			db = DatabaseOpener.openWritable(this);
			onCreate(db);
			db.close();
			return rows;
		}
		while (cursor.moveToNext()) {
			String[] row = new String[COLUMNS.length];
			for (int i = 0; i < row.length; i++)
				row[i] = cursor.getString(i);
			rows.add(row);
		}
		cursor.close();
		db.close();
		return rows;
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS LocationReminder (_id INTEGER PRIMARY KEY, Entry TEXT, Movement TEXT, Delay TEXT, TimeCondition TEXT, Latitude TEXT, Longitude TEXT, LocationID TEXT, Status TEXT)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
