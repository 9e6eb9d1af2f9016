/*
 * Stores bookmark rows in one SQLite table, Bookmark, whose columns hold an entry text, a name and
 * a date string. Each constructor runs a probe query so that a missing table is created through
 * the failure path of queryBookmarks. Insert, update and delete then each open their own
 * connection and close it before returning, and the public data methods are synchronized on this
 * helper. Errors and messages go to whichever of the activity or the service the object was built
 * with.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

public class BookmarkDatabase extends SQLiteOpenHelper {

    /**
     * Set only by the ActivityMain constructor; reportError and reportMessage skip it while it is
     * null.
     */
    ActivityMain activity;
    /**
     * Set only by the ContextHolder constructor, from the holder's service, which is also the
     * helper's context.
     */
    BackgroundService service;
    static final String COLUMN_ENTRY = "Entry";
    static final String COLUMN_ENTRY_DATE = "EntryDate";
    static final String COLUMN_ENTRY_NAME = "EntryName";
    static final String COLUMN_ID = "_id";
    static final String BOOKMARK_TABLE = "Bookmark";
    private static final String DEFAULT_TABLE_NAME = "Bookmark";

    /**
     * Leaves both activity and service null, so reportError and reportMessage do nothing for this
     * instance.
     */
    public BookmarkDatabase(Context context) {
        super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);

        // The selection matches at most the row with id 0, and the result is ignored; the call is
        // made for the table creation that queryBookmarks does when its query throws.
        queryBookmarks("_id = 0", null);
    }

    public BookmarkDatabase(ContextHolder contextHolder) {
        super(contextHolder.service, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
        service = contextHolder.service;
        queryBookmarks("_id = 0", null);
    }

    public BookmarkDatabase(ActivityMain activity) {
        super(activity, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
        this.activity = activity;
        queryBookmarks("_id = 0", null);
    }

    /**
     * Deletes the row whose _id equals s and returns the count SQLite reports, or -1 without
     * touching the database when s is null.
     */
    public synchronized int deleteBookmark(String s) {
        int i;
        ContentValues contentvalues = new ContentValues();
        i = -1;
        if (s != null) {
            String as[] = { s };
            SQLiteDatabase sqlitedatabase = DatabaseOpener.openWritable(this);
            i = sqlitedatabase.delete("Bookmark", "_id=?", as);
            closeDatabase(sqlitedatabase);
        }
        return i;
    }

    /**
     * Writes only the non-null ones of s1 (Entry), s2 (EntryName) and s3 (EntryDate) into the row
     * whose _id is s, so a null leaves that column as it was; returns the affected row count, or
     * -1 when s is null.
     */
    public synchronized int updateBookmark(String s, String s1, String s2, String s3) {
        int i;
        ContentValues contentvalues = new ContentValues();
        if (s1 != null)
            contentvalues.put("Entry", s1);
        if (s2 != null)
            contentvalues.put("EntryName", s2);
        if (s3 != null)
            contentvalues.put("EntryDate", s3);
        i = -1;
        if (s != null) {
        	String as[] = { s };
            SQLiteDatabase sqlitedatabase = DatabaseOpener.openWritable(this);
            i = sqlitedatabase.update("Bookmark", contentvalues, "_id=?", as);
            closeDatabase(sqlitedatabase);
        }
        return i;
    }

    /**
     * A null date is replaced by the current time as yyyy-MM-dd HH:mm:ss, whose fixed-width fields
     * run from year to second, so text order follows time order for the EntryDate sort in
     * queryBookmarks. Returns the new row id, or -1 when insert fails or opening throws; a thrown
     * exception is passed to reportError.
     */
    public synchronized long insertBookmark(String s, String s1, String s2) {
        long l;
        ContentValues contentvalues = new ContentValues();
        if (s != null)
            contentvalues.put("Entry", s);
        if (s1 != null)
            contentvalues.put("EntryName", s1);
        if (s2 != null)
            contentvalues.put("EntryDate", s2);
        else
            contentvalues.put("EntryDate", FormatUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        l = -1L;
        try {
            SQLiteDatabase sqlitedatabase = DatabaseOpener.openWritable(this);
            l = sqlitedatabase.insert("Bookmark", "_id", contentvalues);
            closeDatabase(sqlitedatabase);
        } catch (Exception exception) {
            reportError(exception);
        }
        return l;
    }

    /**
     * Returns one String[] of {_id, Entry, EntryName, EntryDate} per matching row, in EntryDate
     * order, with duplicate rows dropped by the distinct flag; s is the WHERE clause and as holds
     * its ? arguments, and a null s matches all rows.
     */
    public synchronized ArrayList queryBookmarks(String s, String as[]) {
        ArrayList arraylist = new ArrayList();
        SQLiteDatabase sqlitedatabase = DatabaseOpener.openReadable(this);
        Cursor cursor = null;
        try {
            cursor = sqlitedatabase.query(true, "Bookmark", new String[] {
                "_id", "Entry", "EntryName", "EntryDate"
            }, s, as, null, null, "EntryDate", null);
        } catch (Exception exception) {
            // Query failed (e.g. table missing): create the table and return an empty list
            closeDatabase(sqlitedatabase);
            SQLiteDatabase sqlitedatabase1 = DatabaseOpener.openWritable(this);
            onCreate(sqlitedatabase1);
            closeDatabase(sqlitedatabase1);
            return arraylist;
        }
        // moveToFirst is false for an empty result, so the list stays empty; otherwise rows are
        // copied until the cursor passes the last one.
        if (cursor.moveToFirst()) {
            do {
                if (cursor.isAfterLast())
                    break;
                arraylist.add(new String[] {
                    cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)
                });
                cursor.moveToNext();
            } while (true);
            cursor.close();
            closeDatabase(sqlitedatabase);
        } else {
            cursor.close();
            closeDatabase(sqlitedatabase);
        }
        return arraylist;
    }

    public void noOp() {
    }

    /**
     * Swallows any failure from close, so callers can use it on every path without their own try
     * block.
     */
    public void closeDatabase(SQLiteDatabase sqlitedatabase) {
        try {
            sqlitedatabase.close();
        } catch (Exception exception) {
        }
    }

    /**
     * Forwards the exception to the activity's log, the service's log, or both, depending on which
     * fields are set.
     */
    public void reportError(Exception exception) {
        if (activity != null)
            activity.logException(exception);
        if (service != null)
            service.logException(exception);
    }

    /**
     * The activity logs the text, while the service is handed it through speakText.
     */
    public void reportMessage(String s) {
        if (activity != null)
            activity.logMessage(s);
        if (service != null)
            service.speakText(s);
    }

    public void onCreate(SQLiteDatabase sqlitedatabase) {
        // The table is created on the given connection, which its opener closes. A failure, such as the
        // table already existing, is swallowed.
        try {
            sqlitedatabase.execSQL("CREATE TABLE Bookmark (_id INTEGER PRIMARY KEY , EntryName TEXT, Entry TEXT, EntryDate TEXT)");
        } catch (Exception exception) {
        }
    }

    /**
     * Does nothing, so a change of SettingsStore.DATABASE_VERSION leaves the existing table as it
     * is.
     */
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j) {
    }
}
