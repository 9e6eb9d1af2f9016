/*
 * Keeps word replacement pairs in a ReplaceWord table of the settings database and applies them to
 * text. queryWords reads rows ordered by date. It also rebuilds replacementPairs as lowercase,
 * space-padded pairs, which applyReplacements uses for whole-word substitution. Each constructor
 * runs a query, so the table or the pairs exist right away. Each write opens and closes its own
 * database handle through DatabaseOpener.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ReplaceWordDatabase extends SQLiteOpenHelper {

	ActivityMain activity;
	BackgroundService service;
	
	/**
	 * Selects only the row with _id 0, so replacementPairs holds at most that row until
	 * reloadWords runs.
	 */
	public ReplaceWordDatabase(Context context) {
		super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		queryWords("_id = 0", null);
	}

	/**
	 * Selects every row, so the replacement pairs are loaded at once.
	 */
	public ReplaceWordDatabase(ActivityMain activity) {
		super(activity, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		this.activity = activity;
		queryWords("_id >= 0", null);
	}

	public ReplaceWordDatabase(ContextHolder holder) {
		super(holder.service, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		this.service = holder.service;
		queryWords("_id = 0", null);
	}

	private static final String TABLE_NAME = "ReplaceWord";
	static final String TABLE = TABLE_NAME;
	static final String ID_COLUMN = "_id";
	static final String NAME_COLUMN = "EntryName";
	static final String ENTRY_COLUMN = "Entry";
	static final String DATE_COLUMN = "EntryDate";
	
	/**
	 * Each element is a String[2] {" from ", " to "}, lowercased. It is rebuilt on every
	 * queryWords call, including filtered ones.
	 */
	ArrayList replacementPairs;

	
	public synchronized int deleteWord(String id) {
		ContentValues values = new ContentValues();
		int result = -1;
		if (id != null) {
			String[] whereArgs = { id };
			SQLiteDatabase db = DatabaseOpener.openWritable(this);
			result = db.delete(TABLE, ID_COLUMN + "=?", whereArgs);
			closeDatabase(db);
		}
		return result;
	}

	/**
	 * Maps newName to Entry, newPriority to EntryName and newExpirationDate to EntryDate. A null
	 * argument leaves that column unchanged, and a null id returns -1 without touching the
	 * database.
	 */
	public synchronized int updateWord(String id, String newName,
			String newPriority, String newExpirationDate) {
		ContentValues values = new ContentValues();
		int result = -1;
		if (newName != null) {
			values.put(ENTRY_COLUMN, newName);
		}
		if (newPriority != null) {
			values.put(NAME_COLUMN, newPriority);
		}
		if (newExpirationDate != null) {
			values.put(DATE_COLUMN, newExpirationDate);
		}
		if (id != null) {
			String[] whereArgs = { id };
			SQLiteDatabase db = DatabaseOpener.openWritable(this);
			result = db.update(TABLE, values, ID_COLUMN + "=?", whereArgs);
			closeDatabase(db);
		}
		return result;
	}

	/**
	 * A missing date defaults to the current time; returns -1 when the insert fails or throws.
	 */
	public synchronized long insertWord(String newName, String newPriority,
			String newExpirationDate) {
		ContentValues values = new ContentValues();
		if (newName != null) {
			values.put(ENTRY_COLUMN, newName);
		}
		if (newPriority != null) {
			values.put(NAME_COLUMN, newPriority);
		}
		if (newExpirationDate != null) {
			values.put(DATE_COLUMN, newExpirationDate);
		} else {
			values.put(DATE_COLUMN, FormatUtils.formatDate(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
		}
		long insertId = -1;
		try {
			SQLiteDatabase db = DatabaseOpener.openWritable(this);
			insertId = db.insert(TABLE, ID_COLUMN, values);
			closeDatabase(db);
		} catch (Exception e) {
			logException(e);
		}
		return insertId;
	}

	/**
	 * Returns each distinct row as {id, Entry, EntryName, EntryDate}. If the query throws, the
	 * table is created and an empty list is returned, which leaves replacementPairs empty.
	 */
	public synchronized ArrayList queryWords(String selection,
			String[] selectionArgs) {

		String[] columns = new String[] { ID_COLUMN, ENTRY_COLUMN, NAME_COLUMN,
				DATE_COLUMN };

		ArrayList itemList = new ArrayList();
		replacementPairs = new ArrayList();
		SQLiteDatabase db = DatabaseOpener.openReadable(this);
		Cursor cursor = null;
		try {
			cursor = db.query(true, TABLE, columns, selection, selectionArgs,
					null, null, DATE_COLUMN, null);
		} catch (Exception e) {
			// the table may not exist yet
			closeDatabase(db);
			db = DatabaseOpener.openWritable(this);
			onCreate(db);
			closeDatabase(db);
			return itemList;
		}
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				String[] entry = new String[] { cursor.getString(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3) };
				itemList.add(entry);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			cursor.close();
			closeDatabase(db);
			return itemList;
		}
		closeDatabase(db);

		Iterator iter = itemList.iterator();
		while (iter.hasNext()) {
			String[] pair = (String[]) iter.next();
			// Entry is the text to match and EntryName is its replacement. For example, Entry
			// "Jon" with EntryName "John" becomes the pair " jon " to " john ".
			String[] entry = new String[] { " " + pair[1].toLowerCase() + " ",
					" " + pair[2].toLowerCase() + " " };
			replacementPairs.add(entry);
		}
		return itemList;
	}

	public void reloadWords() {
		queryWords("_id >= 0", null);
	}

	public void onOpen() {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates the table on the given handle, which its opener closes; an error such as an
		// existing table is swallowed.
		try {
			db
					.execSQL("CREATE TABLE "
							+ TABLE_NAME
							+ " (_id INTEGER PRIMARY KEY , EntryName TEXT, Entry TEXT, EntryDate TEXT)");
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int j) {
	}

	/**
	 * Forwards to whichever of the activity and the service was set by the constructor used.
	 */
	public void logException(Exception e) {
		if (activity != null) {
			activity.logException(e);
		}
		if (service != null) {
			service.logException(e);
		}
	}

	/**
	 * Errors while closing are swallowed.
	 */
	public void closeDatabase(SQLiteDatabase db) {
		try {
			db.close();
		} catch (Exception e) {
		}
	}

	public void notifyMessage(String msg) {
		if (activity != null) {
			activity.logMessage(msg);
		}
		if (service != null) {
			service.speakText(msg);
		}		
	}

	/**
	 * Pairs are applied in order, so later pairs also see the output of earlier ones. The source
	 * is not lowercased, so only lowercase words match. For example, "call jon" becomes " call jon
	 * ", then " call john ", and is returned as "call john".
	 */
	public String applyReplacements(String source) {
		if ((replacementPairs == null) || (replacementPairs.size() == 0)) {
			return source;
		}
		// pad with spaces so whole words at the ends also match
		String sourceString = " " + source + " ";
		Iterator iter = replacementPairs.iterator();
		while (iter.hasNext()) {
			String[] pair = (String[]) iter.next();
			sourceString = sourceString.replace(pair[0], pair[1]);
		}
		// Strips the two padding spaces added above.
		return sourceString.substring(1, sourceString.length() - 1);
	}

}
