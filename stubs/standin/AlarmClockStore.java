package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

// Stand-in for the alarm provider of the alarm clock app (authority com.vp.alarmClockPlusDock), which
// the host lacks: the alarms the user set in that app, in SQLite.
public class AlarmClockStore extends ContentProvider {
	SQLiteDatabase db;

	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE alarm (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER, daysofweek INTEGER, vibrate INTEGER, "
				+ "message TEXT, alert TEXT, enabled INTEGER)");
		return true;
	}

	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query("alarm", projection, selection, args, null, null, order);
	}

	public synchronized Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("alarm", null, values));
	}

	public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("alarm", values, selection, args);
	}

	public synchronized int delete(Uri uri, String selection, String[] args) {
		return db.delete("alarm", selection, args);
	}

	public String getType(Uri uri) {
		return null;
	}
}
