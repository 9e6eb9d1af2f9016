/*
 * Stores list items, each with an entry text, the id of its list, a date and a status, and puts an
 * EvernoteClient cache in front of a local SQLite table. Reads, inserts, updates and deletes ask
 * the cache first and use the table only when the cache reports no result or failure, while the
 * direct flag of queryItems reads the table alone. syncToCache copies every local item into the
 * cache, looking up list names through the activity's ListStore. Each table operation opens and
 * closes its own handle through DatabaseOpener, and a failing query creates the table and returns
 * an empty list.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class ListItemStore  extends SQLiteOpenHelper {
	private static final String listItemTableName = "ListItem";
	
	
	/**
	 * Same value as listItemTableName; the methods of this class use the private name.
	 */
	static final String tableName = "ListItem";
	static final String idColumn = "_id";
	static final String listIdColumn = "ListID";
	static final String entryColumn = "Entry";
	static final String entryDateColumn = "EntryDate";
	static final String entryStatusColumn = "EntryStatus";
	/**
	 * Built by every constructor, so the cache calls in the write methods rely on it being
	 * non-null.
	 */
	public EvernoteClient itemCache;
   
    ActivityMain activity;
    BackgroundService service;
    
    public ListItemStore(Context context) {
        super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
    	// Run before the cache is built, so this query hits the table directly and, if the table
    	// is missing, creates it.
    	findItems("_id = 0",null);
    	itemCache = new EvernoteClient(context);
    }

    public ListItemStore(ActivityMain context) {
        super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
    	activity = context; 
    	findItems("_id = 0",null);
    	itemCache = new EvernoteClient(activity);
    }

    public ListItemStore(ContextHolder context) {
        super(context.service, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
    	service = context.service;
    	findItems("_id = 0",null);
    	itemCache = new EvernoteClient(context);
    }

    /**
     * Requires activity to be set, since the list names come from activity.listStore.
     * Hashtable rejects nulls, so a row with a NULL _id or Entry makes this throw. Returns the
     * number of local rows passed to the cache, or -1 without a cache.
     */
    public int syncToCache()
    {
    	if (itemCache != null)
    	{
    		Hashtable aHash = new Hashtable();
    		// The lists are read directly from the table, bypassing the cache, and keyed by their
    		// _id (index 0) with their name (index 1) as the value.
    		ArrayList aList = activity.listStore.queryEntries("", null, true);
    		Iterator iterator1 = aList.iterator();
    		while (iterator1.hasNext()) {
    			String[] listItem = (String[]) iterator1.next();  
    			aHash.put(listItem[0], listItem[1]);
    		}
    			
    		
    		// The local items are also read directly; each row is _id, Entry, ListID, EntryDate,
    		// EntryStatus.
    		aList = queryItems("", null, true);
            if (aList != null)
	    		{
	           		Iterator iterator = aList.iterator();
	        		while (iterator.hasNext()) {
	        			String[] listItem = (String[]) iterator.next();  
		        		// Each local row's ListID is looked up among the lists' _id keys. A miss
		        		// passes null as the first argument.
		        		itemCache.saveNote((String) aHash.get(listItem[2]), "List Item", listItem[1], "", listItem[3], listItem[4]);
	        		}
	    		}
		   	return aList.size();
    	}
    	return -1;
    }
    
    /**
     * When the cache accepts the update, 1 is returned and the local table is left unchanged.
     * Otherwise only non-null arguments are written, and the result is the changed-row count, or
     * -1 for a null tempId.
     */
    public synchronized int updateItem(String tempId, String tempEntry, String tempList, String tempDate, String tempStatus) {
	        ContentValues values = new ContentValues();
	        // Assign values for each row.
	        // If don't want to update the value, don't assign values
    	    //first update the local cache
	        if (itemCache.updateNote(tempId, null, tempEntry, tempList, tempDate, tempStatus))
	        	return 1;
	    	
    	
	        if (tempEntry != null)
	        	values.put(entryColumn, tempEntry);        
	        
	        if (tempList != null)
	        	values.put(listIdColumn, tempList);        
	        
	        if (tempDate != null)
	        	values.put(entryDateColumn, tempDate);

	        if (tempStatus != null)
	        	values.put(entryStatusColumn, tempStatus);
	        
	        int success = -1;
	        if (tempId != null)
	        {
	        	String[] wherePart = {tempId};
	        	SQLiteDatabase db = DatabaseOpener.openWritable(this);
	        	success = db.update(listItemTableName, values, "_id=?", wherePart);
	        	closeDatabase(db);   
	        }
	        return success;
	 }

	public synchronized long insertItem(String tempItem, String tempList, String tempDate, String tempStatus)
    {        
		// The list id is passed with a "GUID:" prefix; if the cache saves the note, 1 is returned
		// and no local row is written.
		if (itemCache.saveNote("GUID:" + tempList, "List Item", tempItem, tempList, tempDate, tempStatus))
	    	return 1;
		
      ContentValues values = new ContentValues();
      if (tempItem != null)
      	values.put(entryColumn, tempItem);        
      
      if (tempList != null)
      	values.put(listIdColumn, tempList);        
      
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
          success = db.insert(listItemTableName, idColumn, values);
          closeDatabase(db);
      }
      catch (Exception e) {
    	  reportError(e);
      }
      return success;
    }
    
	 /**
	  * The list id is bound as a parameter, so a null listId binds NULL and matches no rows.
	  */
	 public ArrayList findItemsByList(String listId) {
		 return findItems("ListID = ?",new String[]{listId});
	 }

 public ArrayList findItems(String selection, String[] selectionArgs) {
  	 return queryItems(selection, selectionArgs, false);
   }

	
	 /**
	  * With direct false the cache's listNotes is tried first and its list is returned as is; only
	  * a null from the cache falls back to the table. Table rows come back as String[5] in the
	  * order _id, Entry, ListID, EntryDate, EntryStatus, sorted by EntryDate.
	  */
	 public synchronized ArrayList queryItems(String where, String[] whereArgs, boolean direct)
	 {
		 if (!direct)
		 {			 
	           if (itemCache != null)
	           {			   
	        	   ArrayList aList = itemCache.listNotes(null,  where,  whereArgs);
	           	   if (aList != null)
	           		   return aList;
	           }
		 }
	   	
		 ArrayList items = new ArrayList();
	     SQLiteDatabase db = DatabaseOpener.openReadable(this);  
     	 Cursor c;
		 try {
			 // return all results ordered by entry date
			 c = db.query(true, listItemTableName, new String[]{idColumn,entryColumn, listIdColumn, entryDateColumn, entryStatusColumn}, where, whereArgs, null, null, entryDateColumn, null);
		 }
       	 catch (Exception e) {
		   // As in the other stores, a failing query is treated as a missing table: it is created
		   // on a writable handle and an empty list is returned.
		   closeDatabase(db);
		   db = DatabaseOpener.openWritable(this);
		   onCreate(db);
		   closeDatabase(db);
		   return items;
       	 }

	 
		  if (c.moveToFirst())
		  {
			  while (!c.isAfterLast())
			  {
			      String[]  listItem = {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)};
			          // add to list
			      items.add(listItem);
			          // get next message record
			      c.moveToNext();
			  }
			  c.close();
	          closeDatabase(db);
			  return items;	
		  }
		  c.close();
          closeDatabase(db);
		  return items;	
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

/**
 * This deletes matching items and reports whether any were removed. An item named without an id is
 * looked up on its list (in any case) and deleted by its id; with neither, every item of the list
 * is deleted. A null strListId is matched as the text "null".
 */
public boolean itemExists(String strListId, String strEntry, String anItemId) {
	if (strEntry != null) {
		// When several items of the list match the entry text, the last one in the list wins,
		// since each match overwrites anItemId.
		if (anItemId == null || anItemId.equals(""))
			for (String[] item : (ArrayList<String[]>) findItemsByList(strListId))
				if (item[1].equalsIgnoreCase(strEntry)) anItemId = item[0];
		if (anItemId == null || anItemId.equals(""))
			return false;
		// From here on the item is addressed by id only.
		strEntry = null;
	}
	//first try to delete from the local cache
    if (itemCache.deleteNotes(strListId,anItemId) != 0)
    	return true;	
	String strSelection = "ListID = ?";
	ArrayList<String> strArgs = new ArrayList<String>();
	strArgs.add(String.valueOf(strListId));
	if (strEntry !=null)
	{
		strSelection = strSelection + " AND Entry = ?";
		strArgs.add(strEntry);
	}
	else if (anItemId != null && !anItemId.equals(""))
	{
		strSelection = strSelection + " AND _id = ?";
		strArgs.add(anItemId);
	}
	// Returns true only when at least one local row was deleted.
	int del = deleteItemsWhere(strSelection, strArgs.toArray(new String[0]));
   return del > 0 ? true : false;
}

	
	 /**
	  * The cache marks the item with status "C" instead of removing it; only if the cache refuses
	  * is the local row deleted. Returns 1 for the cache path, the deleted-row count, or -1 for a
	  * null id.
	  */
	 public synchronized  int deleteItem(String tempId) {
         int success = -1;
         //first work with the cache
         if (itemCache.updateNote(tempId, null, null, null, null, "C"))
        	 return 1;
         if (tempId != null)
         {
         	String[] wherePart = {tempId};
         	SQLiteDatabase db = DatabaseOpener.openWritable(this);
         	success = db.delete(listItemTableName, "_id=?", wherePart);
	        closeDatabase(db);   
         }
         return success;       	
	 }
	 
	 
	 /**
	  * A null filter deletes every row in the table, following SQLiteDatabase.delete.
	  */
	 public synchronized int deleteItemsWhere(String tempFilter, String[] tempArgs) {

        SQLiteDatabase db = DatabaseOpener.openWritable(this);
        
        int success = db.delete(listItemTableName, tempFilter, tempArgs);
        
        closeDatabase(db);
        return success;
    }


	 public void reset() {
	 }

	
	/**
	 * Messages to the service are spoken, not written.
	 */
	public void logInfo(String aMessage)
{
    if (activity != null)
    	activity.logMessage(aMessage);
    if (service != null)
    	service.speakText(aMessage);
}

@Override
public void onCreate(SQLiteDatabase db) {
try {
// The column order here differs from the order queryItems selects, which reads columns by name, so
// result arrays keep the query's order.
db.execSQL("CREATE TABLE " + listItemTableName + " (" +
  "_id INTEGER PRIMARY KEY , " + listIdColumn + " TEXT, " +
  entryColumn + " TEXT, " + entryDateColumn + " TEXT, " + entryStatusColumn + " TEXT)"
        );
}
catch (Exception e) {
}  
}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// only one schema version exists
}
}
