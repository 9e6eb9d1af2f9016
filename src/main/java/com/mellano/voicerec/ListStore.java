/*
 * Stores named lists (entry text, type, date and status) with an EvernoteClient cache in front of
 * a local SQLite table, mirroring ListItemStore for the items those lists hold. Deletes and
 * inserts ask the cache first and touch the table only when the cache does not handle the call,
 * while updateEntry writes to the table alone. Reads through findEntries try the cache's notebooks
 * first; queryEntries with direct set reads the table only, as ListItemStore.syncToCache does.
 * Each table operation opens and closes its own handle, and a failing query creates the table and
 * returns an empty list.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

public class ListStore extends SQLiteOpenHelper {
	private static final String listTableName = "List";
	
	
	static final String tableName = "List";
	static final String idColumn = "_id";
	static final String entryTypeColumn = "EntryType";
	static final String entryColumn = "Entry";
	static final String entryDateColumn = "EntryDate";
	static final String entryStatusColumn = "EntryStatus";

    public EvernoteClient itemCache;

    ActivityMain activity;
    BackgroundService service;
    
    public ListStore(Context context) {
        super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
    	// Runs before itemCache is assigned, so this goes straight to the table and creates it if
    	// missing.
    	findEntries("_id = 0",null);
    	itemCache = new EvernoteClient(context);
    }

    public ListStore(ActivityMain context) {
        super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
    	activity = context;  	
    	findEntries("_id = 0",null);
    	itemCache = new EvernoteClient(activity);
     
    }

    public ListStore(ContextHolder context) {
        super(context.service, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
    	service = context.service;
    	findEntries("_id = 0",null);
    	itemCache = new EvernoteClient(context);
    }

  /**
   * A nonzero result from the cache is returned as is; only 0 falls back to deleting the local
   * row, giving the deleted-row count, or -1 for a null id.
   */
  public synchronized int deleteEntry(String tempId) {
		int success = itemCache.deleteNotebook(tempId);
		if (success == 0)
		{
		    if (tempId != null)
		    {
		    	String[] wherePart = {tempId};
		    	SQLiteDatabase db = DatabaseOpener.openWritable(this);
		    	success = db.delete(listTableName, "_id=?", wherePart);
		    	closeDatabase(db);   
		    }
	      else
	    	  success = -1;
		}
	     return success;    	
    }

    
  /**
   * Only the table is updated; the cache is not consulted. Null arguments leave their columns
   * unchanged, and a null tempId returns -1.
   */
  public synchronized int updateEntry(String tempId, String tempEntry, String tempEntryType, String tempDate, String tempStatus) {

      ContentValues values = new ContentValues();
      // Assign values for each row.
      // If don't want to update the value, don't assign values
      if (tempEntry != null)
      	values.put(entryColumn, tempEntry);        
      
      if (tempEntryType != null)
      	values.put(entryTypeColumn, tempEntryType);        
      
      if (tempDate != null)
      	values.put(entryDateColumn, tempDate);

      if (tempStatus != null)
      	values.put(entryStatusColumn, tempStatus);
      
      int success = -1;
      if (tempId != null)
      {
      	String[] wherePart = {tempId};
      	SQLiteDatabase db = DatabaseOpener.openWritable(this);
      	success = db.update(listTableName, values, "_id=?", wherePart);
      	closeDatabase(db);   
      }
      return success;
  }

  public synchronized long insertEntry(String tempEntry, String tempEntryType, String tempDate, String tempStatus)
  {        
    	// When the cache already knows a notebook by this name, 1 is returned and no local row is
    	// added.
    	String guid = itemCache.getNotebookGuid(tempEntry);
    	
    	if (guid != null)
    		return 1;
    	
      ContentValues values = new ContentValues();
      if (tempEntry != null)
      	values.put(entryColumn, tempEntry);        
      
      if (tempEntryType != null)
      	values.put(entryTypeColumn, tempEntryType);        
      
      if (tempDate != null)
      	values.put(entryDateColumn, tempDate);
      else
      	values.put(entryDateColumn, FormatUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

      if (tempStatus != null)
      	values.put(entryStatusColumn, tempStatus);
      else
       	values.put(entryStatusColumn, "");
      
      long success = -1;
      try {
          SQLiteDatabase db = DatabaseOpener.openWritable(this);
          // Save the new record once all the values are assigned.
          success = db.insert(listTableName, idColumn, values);
          closeDatabase(db);
      }
      catch (Exception e) {
          reportError(e);
      }
      return success;
  }

  /**
   * Expects an item row from ListItemStore: index 0 is the item's id, used for the cache lookup,
   * and index 2 its ListID, matched against the list table's _id. Returns the list's Entry column,
   * or null when neither finds it.
   */
  public String findListName(String[] listItem)
  {
      // try the cache first, then look the list up by its id
      String name = itemCache.getNotebookName(listItem[0]);
      if (name == null)
      {
          ArrayList aList = findEntries("_id = ?", new String[]{listItem[2]});
          if (aList.size() > 0)
              name = ((String[]) aList.get(0))[1];
          else
              name = null;
      }
      return name;
  }
    
  public ArrayList findEntries(String selection, String[] selectionArgs) {
  	 return queryEntries(selection, selectionArgs, false);
   }

	
	 /**
	  * Rows come back as String[5] in the order _id, Entry, EntryType, EntryDate, EntryStatus,
	  * sorted by EntryDate, so index 1 is the list name that syncToCache and findListName read.
	  */
	 public synchronized ArrayList queryEntries(String where, String[] whereArgs, boolean direct)
	 {
		 if (!direct)
		 {
  	         if (itemCache != null)
  	         {
  	        	 ArrayList aList = itemCache.listNotebooks(where,  whereArgs);
          	     if (aList != null)
          	    	 return aList;
          	 }
		 }
		 ArrayList lists= new ArrayList();
		 SQLiteDatabase db = DatabaseOpener.openReadable(this);  
     	 Cursor c;
		 try {
			 // return all results ordered by entry date
			 c = db.query(true, listTableName, 
                   new String[]{idColumn, entryColumn, entryTypeColumn, entryDateColumn, entryStatusColumn}, 
                   where, 
                   whereArgs, 
                   null, null, 
                   entryDateColumn, null);
		 }
      	catch (Exception e) {
		  closeDatabase(db);
		  // A separate variable holds the writable handle so the readable one, already closed, is
		  // not reused.
		  SQLiteDatabase writable = DatabaseOpener.openWritable(this);
		  onCreate(writable);
		  closeDatabase(writable);
		  return lists;
      	}

	  if (c.moveToFirst())
	  {
		  while (!c.isAfterLast())
		  {
			  String[]  listItem = {c.getString(0), c.getString(1), c.getString(2), c.getString(3), 
		                        c.getString(4)};
                
              // add to list
		      lists.add(listItem);
		          // get next message record
		      c.moveToNext();
		  }
		  c.close();
		  closeDatabase(db);    
	  }
	  else {
		  c.close();
		  closeDatabase(db);
	  }
	  return lists;	
	}

	 public void reset() {
	 }

    public void closeDatabase(SQLiteDatabase aDatabase)
    {
    	try {
    		aDatabase.close();
    	}
    	catch (Exception e)
    	{
    		//do nothing
    	}
    }
    
    public void reportError(Exception ex)
    {
        if (activity != null)
        	activity.logException(ex);
        if (service != null)
        	service.logException(ex);
    }

    public void logInfo(String aMessage)
    {
        if (activity != null)
        	activity.logMessage(aMessage);
        if (service != null)
        	service.speakText(aMessage);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table is created on the passed handle, which the caller owns.
		try {
			// EntryType comes before Entry in the table, while queries select Entry first; callers
			// rely on the query order, not this one.
			db.execSQL("CREATE TABLE " + listTableName + " (" +
					"_id INTEGER PRIMARY KEY , " + entryTypeColumn + " TEXT, " +
            entryColumn + " TEXT, " + entryDateColumn + " TEXT, " + entryStatusColumn + " TEXT)"
            );
		}
		catch (Exception e) {
      // table already exists
		}  
  }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only one schema version exists
	}
	
}
