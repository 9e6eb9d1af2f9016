package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Calendar;

// Stand-in for the device's calendar provider (authority com.android.calendar), which the host
// lacks: calendars (one, "My Calendar", as on a new phone), events, reminders and attendees in
// SQLite, and instances/when/<begin>/<end> with each event repeated by its FREQ/BYDAY rule.
public class CalendarStore extends ContentProvider {
	SQLiteDatabase db;

	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)");
		db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, eventLocation TEXT, "
				+ "dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER, hasAlarm INTEGER, eventTimezone TEXT, rrule TEXT)");
		db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
		db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY, event_id INTEGER, attendeeName TEXT, attendeeEmail TEXT, "
				+ "attendeeStatus INTEGER, attendeeType INTEGER, attendeeRelationship INTEGER)");
		db.execSQL("CREATE TABLE Instances (_id INTEGER, event_id INTEGER, calendar_id INTEGER, title TEXT, description TEXT, "
				+ "eventLocation TEXT, \"begin\" INTEGER, \"end\" INTEGER, allDay INTEGER, rrule TEXT, eventTimezone TEXT)");
		db.execSQL("INSERT INTO Calendars (calendar_displayName) VALUES ('My Calendar')");
		return true;
	}

	String table(Uri uri) {
		String name = uri.getPathSegments().get(0);
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String table = table(uri);
		if (table.equals("Instances")) {
			long begin = Long.parseLong(uri.getPathSegments().get(2)), end = Long.parseLong(uri.getPathSegments().get(3));
			db.delete("Instances", null, null);
			Cursor c = db.rawQuery("SELECT _id, calendar_id, title, description, eventLocation, dtstart, dtend, duration, allDay, rrule, eventTimezone FROM Events", null);
			while (c.moveToNext()) {
				String rule = c.isNull(9) ? "" : c.getString(9);
				// Only the digits of duration are read, as seconds: "P3600S" gives 3600000 ms but
				// "PT1H" gives 1000, unlike the platform provider.
				long length = c.isNull(6) ? (c.isNull(7) ? 0 : Long.parseLong(c.getString(7).replaceAll("\\D", "")) * 1000) : c.getLong(6) - c.getLong(5);
				Calendar at = Calendar.getInstance();
				at.setTimeInMillis(c.getLong(5));
				while (at.getTimeInMillis() <= end) {
					String day = "SU,MO,TU,WE,TH,FR,SA".substring(at.get(Calendar.DAY_OF_WEEK) * 3 - 3).substring(0, 2);
					if (at.getTimeInMillis() + length >= begin && (!rule.contains("BYDAY") || rule.contains(day))) {
						ContentValues row = new ContentValues();
						row.put("_id", c.getLong(0));
						row.put("event_id", c.getLong(0));
						row.put("calendar_id", c.getLong(1));
						row.put("title", c.getString(2));
						row.put("description", c.getString(3));
						row.put("eventLocation", c.getString(4));
						row.put("\"begin\"", at.getTimeInMillis());
						row.put("\"end\"", at.getTimeInMillis() + length);
						row.put("allDay", c.getInt(8));
						row.put("rrule", c.getString(9));
						row.put("eventTimezone", c.getString(10));
						db.insert("Instances", null, row);
					}
					// COUNT, UNTIL, INTERVAL and EXDATE are ignored, and any BYDAY steps daily, so
					// MONTHLY;BYDAY=2TU recurs every Tuesday, unlike the platform provider.
					if (rule.contains("DAILY") || rule.contains("BYDAY")) at.add(Calendar.DATE, 1);
					else if (rule.contains("WEEKLY")) at.add(Calendar.DATE, 7);
					else if (rule.contains("MONTHLY")) at.add(Calendar.MONTH, 1);
					else if (rule.contains("YEARLY")) at.add(Calendar.YEAR, 1);
					else break;
				}
			}
			c.close();
		}
		if (projection != null) {
			projection = (String[]) projection.clone();
			for (int i = 0; i < projection.length; i++) projection[i] = "\"" + projection[i] + "\"";
		}
		if (order != null) order = "\"" + order + "\"";
		return db.query(table, projection, selection, args, null, null, order);
	}

	public synchronized Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
		// An id at the uri's end is ignored, unlike the platform provider; only selection picks
		// rows, here and in query and delete.
		return db.update(table(uri), values, selection, args);
	}

	public synchronized int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	public String getType(Uri uri) {
		return null;
	}
}
