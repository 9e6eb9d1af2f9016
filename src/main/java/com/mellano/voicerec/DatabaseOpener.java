package com.mellano.voicerec;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//opens databases, retrying while they are unavailable
public class DatabaseOpener {
    /**
     * Up to 20 attempts 500 ms apart, about ten seconds, before returning null, so callers must
     * check for null; a recursive open returns null at once. Exceptions from the helper are swallowed. Static and synchronized, so opens
     * across all helpers run one at a time.
     */
    static synchronized SQLiteDatabase openReadable(SQLiteOpenHelper helper) {
        SQLiteDatabase db = null;
        int iAttempt = 0;

        while (db == null) {
            iAttempt++;
            try {
                db = helper.getReadableDatabase();
            } catch (IllegalStateException ex) {
                // opened again from inside the helper's own onCreate: waiting can't help
                break;
            } catch (Exception ex) {
            }

            if (db == null) {
                try {
                    Thread.sleep(500);
                } catch (Exception x) {
                }

                if (iAttempt == 20) {
                    break;
                }
            }
        }

        if (db == null) {
            Log.e("bullet", "failed to get a readable database");
        }

        return db;
    }

    /**
     * Same retry policy as openReadable; the last exception is printed only when every attempt
     * fails.
     */
    static synchronized SQLiteDatabase openWritable(SQLiteOpenHelper helper) {
        SQLiteDatabase db = null;
        int iAttempt = 0;
        Exception lastException = null;

        while (db == null) {
            iAttempt++;
            try {
                db = helper.getWritableDatabase();
            } catch (IllegalStateException ex) {
                // opened again from inside the helper's own onCreate: waiting can't help
                lastException = ex;
                break;
            } catch (Exception ex) {
                lastException = ex;
            }

            if (db == null) {
                try {
                    Thread.sleep(500);
                } catch (Exception x) {
                }

                if (iAttempt == 20) {
                    break;
                }
            }
        }

        if (db == null) {
            Log.e("bullet", "failed to get a writable database");
            if (lastException != null) {
                lastException.printStackTrace();
            }
        }

        return db;
    }
}
