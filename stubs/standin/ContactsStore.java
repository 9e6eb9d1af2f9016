package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

// Stand-in for the device's contacts provider (authority com.android.contacts), which the host
// lacks: raw contacts (each its own contact), their data rows and groups in its SQLite file; contacts and
// data are read through views that add the contact id and the display name (the structured name).
public class ContactsStore extends ContentProvider {
	SQLiteDatabase db;

	public boolean onCreate() {
		db = getContext().openOrCreateDatabase("contacts2.db", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT, account_type TEXT, "
				+ "last_time_contacted INTEGER DEFAULT 0)");
		String cols = "";
		for (int i = 1; i <= 15; i++) cols += ", data" + i + " TEXT";
		db.execSQL("CREATE TABLE IF NOT EXISTS data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT" + cols + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS contact_groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT, system_id TEXT)");
		db.execSQL("CREATE VIEW IF NOT EXISTS contacts AS SELECT r.contact_id AS _id, n.data1 AS display_name FROM raw_contacts r LEFT JOIN data n "
				+ "ON n.raw_contact_id = r._id AND n.mimetype = 'vnd.android.cursor.item/name'");
		db.execSQL("CREATE VIEW IF NOT EXISTS data_view AS SELECT d.*, r.contact_id, c.display_name, r.last_time_contacted FROM data d "
				+ "JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN contacts c ON c._id = r.contact_id");
		return true;
	}

	String table(Uri uri) {
		String name = uri.getPathSegments().get(0);
		return name.equals("groups") ? "contact_groups" : name;
	}

	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String table = table(uri);
		if (uri.getPathSegments().size() > 1) {
			selection = "_id = ?";
			args = new String[] { Long.toString(ContentUris.parseId(uri)) };
		}
		return db.query(table.equals("data") ? "data_view" : table, projection, selection, args, null, null, order);
	}

	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		if (table(uri).equals("raw_contacts")) db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
		return ContentUris.withAppendedId(uri, id);
	}

	public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	/**
	 * Rows are removed at once here, while the real contacts provider only flags raw contacts as
	 * deleted unless the caller is a sync adapter; orphaned data rows are then dropped whichever
	 * table was named.
	 */
	public synchronized int delete(Uri uri, String selection, String[] args) {
		int n = db.delete(table(uri), selection, args);
		db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
		return n;
	}

	/**
	 * Always null here; the real provider returns MIME types for its URIs.
	 */
	public String getType(Uri uri) {
		return null;
	}
}
