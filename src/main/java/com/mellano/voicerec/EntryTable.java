/*
 * Wraps one table of a shared SQLite database as a store of positional string rows keyed by _id.
 * The constructor builds and runs its own CREATE TABLE statement, so onCreate and onUpgrade do
 * nothing. Each operation opens a connection through DatabaseOpener, closes it before returning,
 * and is synchronized on the instance. values turns a positional array into ContentValues for both
 * insert and update.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

// A table of BulletProof.db with an _id and text columns, created on first use. Rows come back
// as String[] in column order, _id first; a null EntryDate is stored as now.
class EntryTable extends SQLiteOpenHelper {
	String table;
	String[] columns;

	EntryTable(Context context, String table, String[] columns) {
		super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		this.table = table;
		this.columns = columns;
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		// Column names are pasted in unquoted. For columns {"Title","EntryDate"} this yields "(_id
		// INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, EntryDate TEXT)".
		for (String c : columns) sql.append(", ").append(c).append(" TEXT");
		SQLiteDatabase db = DatabaseOpener.openWritable(this);
		db.execSQL(sql.append(")").toString());
		db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	ContentValues values(String[] values) {
		ContentValues cv = new ContentValues();
		// values must have at least columns.length entries. Null entries are left out of the
		// ContentValues rather than written as SQL NULL.
		for (int i = 0; i < columns.length; i++) if (values[i] != null) cv.put(columns[i], values[i]);
		return cv;
	}

	synchronized long insert(String[] values) {
		ContentValues cv = values(values);
		if (!cv.containsKey("EntryDate")) cv.put("EntryDate", FormatUtils.toDbDate(new Date()));
		SQLiteDatabase db = DatabaseOpener.openWritable(this);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long id = db.insert(table, null, cv);
		db.close();
		return id;
	}

	// Null values leave their columns unchanged.
	synchronized int update(String id, String[] values) {
		SQLiteDatabase db = DatabaseOpener.openWritable(this);
		int n = db.update(table, values(values), "_id = ?", new String[] { id });
		db.close();
		return n;
	}

	synchronized int delete(String id) {
		SQLiteDatabase db = DatabaseOpener.openWritable(this);
		int n = db.delete(table, "_id = ?", new String[] { id });
		db.close();
		return n;
	}

	// An empty or null where returns every row, newest first.
	synchronized ArrayList query(String where, String[] args) {
		ArrayList rows = new ArrayList();
		SQLiteDatabase db = DatabaseOpener.openReadable(this);
		// Every query sorts by EntryDate, so each table used through this class needs that column.
		Cursor c = db.query(table, null, where == null || where.equals("") ? null : where, args, null, null, "EntryDate DESC");
		while (c.moveToNext()) {
			// The row has one slot more than columns, because _id sits at index 0. With two
			// columns a row is {_id, Title, EntryDate}.
			String[] row = new String[columns.length + 1];
			row[0] = c.getString(c.getColumnIndex("_id"));
			for (int i = 0; i < columns.length; i++) row[i + 1] = c.getString(c.getColumnIndex(columns[i]));
			rows.add(row);
		}
		c.close();
		db.close();
		return rows;
	}
}
