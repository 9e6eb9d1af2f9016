/*
 * Stores diary entries, each an id, text, type and date string, through an EvernoteClient cache or
 * in a local SQLite table. Insert, update and delete offer the change to the cache first, and
 * touch the local table only when the cache call returns false. Queries also ask the cache first
 * unless told to read the local table. Each constructor probes the table, and a failing probe
 * creates it.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

public class DiaryDatabaseHelper extends SQLiteOpenHelper {

	// Table name
	private static final String DIARY_TABLE = "Diary";
	static final String TABLE_NAME = DIARY_TABLE;
	// Column names
	static final String ID_COLUMN = "_id";
	static final String TYPE_COLUMN = "EntryType";
	static final String ENTRY_COLUMN = "Entry";
	static final String DATE_COLUMN = "EntryDate";

	//Background service
	BackgroundService service;
	//Main activity
	ActivityMain activity;
	
	public EvernoteClient cache;
	
	public DiaryDatabaseHelper(ContextHolder context) {
		super(context.service, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		this.service = context.service;
		// Runs before cache is assigned, so it reads the local table; if that query throws,
		// queryEntries creates the table.
		this.queryEntries(ID_COLUMN + " = 0", null);
		cache = new EvernoteClient(context);
	}
	public DiaryDatabaseHelper(ActivityMain context) {
		super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		this.activity = context;
		this.queryEntries(ID_COLUMN + " = 0", null);
		cache = new EvernoteClient(activity);
	}	
	public DiaryDatabaseHelper(Context context) {
		super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		this.queryEntries(ID_COLUMN + " = 0", null);
		cache = new EvernoteClient(context);
	}
	/**
	 * Bypasses the cache to read local rows, then saves each one to the journal notebook. Slots 1,
	 * 2 and 3 are passed as entry, type and date, matching the column order built in queryEntries.
	 * Returns the row count, or -1 without a cache.
	 */
	public int syncToJournal(){
		if (cache != null){
			ArrayList<String[]> results = queryEntries("", null, true);
			if (results != null)
				for (String [] entry : results)
					cache.saveNote(ActivityMain.notebookPrefix + "_Journal", "Journal", entry[1], entry[2], entry[3], "");
			return results.size();
		}
		return -1;
	}
	/**
	 * If the cache accepts the change, 1 is returned and the local table is left alone. Otherwise
	 * the local deleted-row count is returned, or -1 for a null id.
	 */
	public synchronized int deleteEntry(String id) {
		if (cache.updateNote(id, null, null, null, null, "C"))
			return 1;
		else if (id != null) {
			String selection = ID_COLUMN + "=?";
			String[] whereArgs = new String[] { id };
			SQLiteDatabase db = DatabaseOpener.openWritable(this);
			int ret = db.delete(TABLE_NAME, selection, whereArgs);
			closeDatabase(db);
			return ret;
		} else
			return -1;
	}
	
	/**
	 * Only non-null arguments are written, so a null leaves that column unchanged.
	 */
	public synchronized int updateEntry(String id, String entry, String type, String date) {
		if (cache.updateNote(id, null, entry, type, date, ""))
			return 1;
		else {
			ContentValues values = new ContentValues();
			if (type != null)
				values.put(TYPE_COLUMN, type);
			if (entry != null)
				values.put(ENTRY_COLUMN, entry);
			if (date != null)
				values.put(DATE_COLUMN, date);
			if (id != null) {
				String selection = ID_COLUMN + "=?";
				String[] whereArgs = new String[] { id };
				SQLiteDatabase db = DatabaseOpener.openWritable(this);
				int ret = db.update(TABLE_NAME, values, selection, whereArgs);
				closeDatabase(db);
				return ret;
			} else
				return -1;
		}
	}
	
	/**
	 * Returns 1 when the cache saved the note; otherwise it returns the new local row id, or -1 if
	 * the insert failed or threw.
	 */
	public synchronized long insertEntry(String entry, String type, String date) {
		long temp = -1;
		if (cache.saveNote(ActivityMain.notebookPrefix + "_Journal", "Journal", entry, type, date, ""))
			return 1;
		else {
			ContentValues values = new ContentValues();
			if (type != null)
				values.put(TYPE_COLUMN, type);
			if (entry != null)
				values.put(ENTRY_COLUMN, entry);
			if (date != null)
				values.put(DATE_COLUMN, date);
			else
				values.put(DATE_COLUMN, FormatUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			try {
				SQLiteDatabase db = DatabaseOpener.openWritable(this);
				temp = db.insert(TABLE_NAME, ID_COLUMN, values);
				closeDatabase(db);
			} catch (Exception e) {
				reportError(e);
			}
		}
		return temp;
	}

	public ArrayList queryEntries(String selection, String[] selectionArgs) {
		return queryEntries(selection, selectionArgs, false);
	}
	// Unless the flag is set, the cache is asked first; the local table is the fallback
	public synchronized ArrayList queryEntries(String selection, String[] selectionArgs, boolean deleted) {
		if (!deleted && cache != null){
			ArrayList<String[]> results = cache.listNotes(ActivityMain.notebookPrefix + "_Journal", selection, selectionArgs);
			if (results != null)
				return results;
		}
		Cursor cursor = null;
		String[] columns = { ID_COLUMN, 
			ENTRY_COLUMN, 
			TYPE_COLUMN, 
			DATE_COLUMN };
		ArrayList<String[]> results = new ArrayList<String[]>();
		SQLiteDatabase db = DatabaseOpener.openReadable(this);
		try {
			String orderBy = DATE_COLUMN ;
			// Returns distinct rows sorted by date text; each array holds id, entry, type and date
			// in that order.
			cursor = db.query(true, (String) TABLE_NAME, (String[]) columns,
				(String) selection, (String[]) selectionArgs, (String) null,
				(String) null, (String) orderBy, (String) null);
		} catch (Exception e) {
			// Any query failure is treated as a missing table: the table is created on a writable
			// handle and an empty list is returned.
			closeDatabase(db);
			db = DatabaseOpener.openWritable(this);
			onCreate(db);
			closeDatabase(db);
			return results;
		}
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				String[] entry = {
						cursor.getString(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3), };
				results.add(entry);
				cursor.moveToNext();
			}
			cursor.close();
			closeDatabase(db);
		} else {
			cursor.close();
			closeDatabase(db);
		}
		return results;
	}

	/**
	 * Close failures are swallowed, so callers always reach their return.
	 */
	public void closeDatabase(SQLiteDatabase db){
		try {
			db.close();
		}catch (Exception e) { }
	}
	
	/**
	 * With the plain Context constructor neither target is set, and the error is dropped.
	 */
	public void reportError(Exception e){
		if (activity != null)
			activity.logException(e);
		if (service != null)
			service.logException(e);
	}

	public void release() {
	}
	
    /**
     * The activity logs the text while the service speaks it.
     */
    public void showMessage(String msg){
    	if (activity != null)
    		activity.logMessage(msg);
    	if (service != null)
    		service.speakText(msg);
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
    	// The table is created on the db argument, which its opener closes. A failing CREATE, such as
    	// for an existing table, is silently ignored.
    	try { 
    		db.execSQL("CREATE TABLE " +
                DIARY_TABLE + " (" +
                ID_COLUMN + " INTEGER PRIMARY KEY , " +
                TYPE_COLUMN + " TEXT, " + 
                ENTRY_COLUMN + " TEXT, " +
                DATE_COLUMN + " TEXT)");
    	} catch (Exception e){
    	}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing to migrate
	}

}
