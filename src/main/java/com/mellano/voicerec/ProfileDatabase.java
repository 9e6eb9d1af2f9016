/*
 * Stores named profiles in one SQLite table of id, name, entry text and date, which is created and
 * seeded with seven default rows on first open. Each constructor runs a query to force that open.
 * update, insertEntry, query and deleteEntry each get their own handle through DatabaseOpener and
 * close it before returning, and all four are synchronized on the instance. logError and
 * showMessage forward to whichever of activity or service the constructor set.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

public class ProfileDatabase extends SQLiteOpenHelper {

    static final String TABLE_PROFILES = "Profiles";
	static final String nameColumn = "EntryName";
	static final String entryColumn = "Entry";
	static final String dateColumn = "EntryDate";
	/**
	 * Declared INTEGER PRIMARY KEY in onCreate, so SQLite assigns it from 1 upward when an insert
	 * gives no value.
	 */
	static final String idColumn = "_id";
    
    /**
     * At most one of activity and service is set, depending on the constructor; the Context
     * constructor sets neither, so logError and showMessage then do nothing.
     */
    ActivityMain activity;
	BackgroundService service;
	
	/**
	 * The list returned by the constructor's query is discarded; only the open and a possible
	 * onCreate matter.
	 */
	public ProfileDatabase(Context a) {
		super(a, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		query(idColumn + " = 0",null);	// this triggers an open of the database and onCreate in case it doesn't exist
	}
	public ProfileDatabase (ActivityMain a) {
		super(a, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		activity = a;
		query(idColumn + " = 0",null);	// this triggers an open of the database and onCreate in case it doesn't exist
	}
	
	public ProfileDatabase(ContextHolder p) {
		// p.service serves both as the Context for the helper and as the target for logs and
		// speech.
		super(p.service, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		service = p.service;
		query(idColumn + " = 0",null);	// this triggers an open of the database and onCreate in case it doesn't exist
    }

	public void prepare() {
	}
	
    /**
     * A version change performs no migration, so the table keeps whatever schema it already has.
     */
    @Override 
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }

	/**
	 * Only non-null arguments are written, so a null leaves that column unchanged. Returns the
	 * number of rows changed, or -1 without opening the database when rowId is null.
	 */
	public synchronized int update(String rowId, String name, String entry, String date) {
        ContentValues values = new ContentValues();
        if (name != null) values.put(nameColumn,name);
        if (entry != null) values.put(entryColumn, entry);
        if(date!= null) values.put(dateColumn,date);
        if (rowId != null) {
	        SQLiteDatabase database = DatabaseOpener.openWritable(this);
	        int something = database.update(TABLE_PROFILES, values, idColumn + "=?", new String[] {rowId});
	        closeDatabase(database);	        
	        return something;
        }
        return -1;
	}

	public synchronized long insertEntry(String name, String entry, String date) {
        ContentValues values = new ContentValues();
        if (name != null) values.put(nameColumn,name);
        if (entry != null) values.put(entryColumn, entry);
        // The default date uses "yyyy-MM-dd HH:mm:ss", whose text order matches time order, the
        // same order query sorts by.
        if (date != null) {
        	values.put(dateColumn,date);
        } else {
        	values.put(dateColumn, FormatUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        }
        // Stays -1 if opening or inserting throws; SQLiteDatabase.insert also returns -1 on
        // failure.
        long rowId = -1;
        try {
	        SQLiteDatabase database = DatabaseOpener.openWritable(this);
	        rowId = database.insert(TABLE_PROFILES, idColumn, values);
	        closeDatabase(database);
        } catch (Exception e) {
        	logError(e);
        }
        return rowId;
	}
	
	
    /**
     * One ContentValues is reused, and each key is overwritten before every insert. If the Default
     * insert fails, nothing else is added; the results of the later inserts are not checked. In a
     * fresh table the rows get ids 1 to 7 in the order Default, Home, Work, Car, Night, Bluetooth,
     * Power Connected.
     */
    public void insertDefaultProfiles(SQLiteDatabase database) {
    	ContentValues values = new ContentValues();
    	values.put(nameColumn,"Default");
    	values.put(entryColumn,"");
    	values.put(dateColumn, "");
    	
    	long aLong = database.insert(TABLE_PROFILES,idColumn, values);
    			
    	if (aLong < 0) {	// if the insert fails do not insert any following records		
    	} else {
   	    	values.put(nameColumn,"Home");
	    	values.put(entryColumn,"");
	    	values.put(dateColumn, "");
	    	database.insert(TABLE_PROFILES,idColumn, values);
   	    	values.put(nameColumn,"Work");
	    	values.put(entryColumn,"");
	    	values.put(dateColumn, "");
	    	database.insert(TABLE_PROFILES,idColumn, values);
	    	values.put(nameColumn,"Car");
	    	values.put(entryColumn,"");
	    	values.put(dateColumn, "");
	    	database.insert(TABLE_PROFILES,idColumn, values);
   	    	values.put(nameColumn,"Night");
	    	values.put(entryColumn,"");
	    	values.put(dateColumn, "");
	    	database.insert(TABLE_PROFILES,idColumn, values);
  	    	values.put(nameColumn,"Bluetooth");
 	    	values.put(entryColumn,"");
	    	values.put(dateColumn, "");
	    	database.insert(TABLE_PROFILES,idColumn, values);
	    	values.put(nameColumn,"Power Connected");
	    	values.put(entryColumn,"");
	    	values.put(dateColumn, "");
	    	database.insert(TABLE_PROFILES,idColumn, values);

    	}
    }
    /**
     * Sends the exception to the activity log, to the service, or to both, whichever are set.
     */
    public void logError(Exception e) {
		if (activity != null) activity.logError(e);
		if (service != null) service.logException(e);
	}

  	@Override 
    public void onCreate(SQLiteDatabase initialDatabase) {

    	final SQLiteDatabase database = initialDatabase;

        // A failure while creating or inserting is not reported. The handle stays open for the helper.
        try {
            // Making _id an INTEGER PRIMARY KEY turns it into the row id; the other three columns
            // hold text.
            String createTableSql = "CREATE TABLE " + TABLE_PROFILES  + " ("
            		+ idColumn + " INTEGER PRIMARY KEY , "
                    + nameColumn + " TEXT, " 
                    + entryColumn + " TEXT, "
                    + dateColumn + " TEXT" + ")";
                    
            database.execSQL(createTableSql);
            insertDefaultProfiles(database);
        } 
        catch (Exception e) {
        }
    }

	/**
	 * Close failures are ignored, so a failing close does not stop the caller from returning its
	 * result.
	 */
	public void closeDatabase(SQLiteDatabase database) {
		try { database.close(); } catch (Exception e) {}
	}

	/**
	 * Logs the message through the activity and passes it to service.speakText, whichever are set.
	 */
	public void showMessage(String message) {
		if (activity != null) activity.logMessage(message);
		if (service != null) service.speakText(message);
	}

	/**
	 * Returns each matching row as a String[4] of id, name, entry and date, with duplicates
	 * removed by the distinct flag and rows sorted by the date text. If the query throws, for
	 * example because the table is missing, the table is created through onCreate and an empty
	 * list is returned.
	 */
	public synchronized ArrayList query(String selection, String[] selectionArgs) {
		  ArrayList result = new ArrayList();
		  SQLiteDatabase database = DatabaseOpener.openReadable(this);
		  Cursor cursor = null;
		  try {
		  cursor = database.query(true, TABLE_PROFILES,
	      		new String [] {idColumn, nameColumn, entryColumn, dateColumn},
	      		   selection,
	      		   selectionArgs,
			       null,
			       null,
			       dateColumn,
			       null);
		  } catch (Exception e) {
			  closeDatabase(database);
			  database = DatabaseOpener.openWritable(this);
			  onCreate(database);
			  closeDatabase(database);
			  return result;
		  }
		  // An empty cursor yields an empty list, and both branches close the cursor before the
		  // handle is closed.
		  if (cursor.moveToFirst()) {
		    while(!cursor.isAfterLast()) {
		      String[] entries = new String[4]; 
		      entries[0] = cursor.getString(0);
		      entries[1] = cursor.getString(1);
	  		  entries[2] = cursor.getString(2);
	  		  entries[3] = cursor.getString(3);
		      result.add(entries);
		      cursor.moveToNext();
		    }
			cursor.close();
		  } else {
		  	  cursor.close();
		  }
		  closeDatabase(database);
		  return result;
	}

	public String[] getProfile(String index) {
		// A null index falls back to "1", the Default row in a freshly seeded table.
		if (index == null) index = "1";
		ArrayList<String[]> temp = query(ProfileDatabase.idColumn + " = ?", new String[] {index});
		// _id is unique, so a size other than 1 means no row matched and null is returned.
		if (temp.size() == 1) {
	  	   return temp.get(0);
		}
		return null;		
	}

	public synchronized int deleteEntry(String index) {
		// index must be a decimal integer string, otherwise parseInt throws. Ids 1 to 7, the
		// seeded rows in a fresh table, and any lower id return -1 without deleting anything.
		// Otherwise the method returns the number of rows removed.
		if (Integer.parseInt(index) > 7) { 
	        ContentValues values = new ContentValues();
	        if (index != null) {
		        SQLiteDatabase database = DatabaseOpener.openWritable(this);
		        int something = database.delete(TABLE_PROFILES, idColumn + "=?", new String[] {index});
		        closeDatabase(database);
		        return something;
	        }
		} 
        return -1;
	}
    
}
