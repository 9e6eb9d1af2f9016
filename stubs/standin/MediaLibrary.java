package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

// Stand-in for the device's media provider (authority media), which the host lacks: the audio files
// of each volume (internal/..., external/...); the internal one holds the sounds a new phone ships
// with, the external one the user's music and a playlist of it.
public class MediaLibrary extends ContentProvider {
	SQLiteDatabase db;

	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, album TEXT, album_id INTEGER, artist TEXT, artist_id INTEGER, _display_name TEXT, "
				+ "_size INTEGER, _data TEXT, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, "
				+ "is_music INTEGER DEFAULT 0, volume TEXT DEFAULT 'external')");
		String[] sounds = { "Bell Phone|1|0", "Sunrise|1|1", "Morning Flower|0|1" };
		for (int i = 0; i < sounds.length; i++) {
			String[] sound = sounds[i].split("\\|");
			db.execSQL("INSERT INTO audio (title, title_key, _data, is_ringtone, is_alarm, volume) VALUES (?, ?, ?, ?, ?, 'internal')", new Object[] { sound[0],
					sound[0].toLowerCase(), "/system/media/audio/" + sound[0].replace(" ", "") + ".ogg", sound[1], sound[2] });
		}
		db.execSQL("INSERT INTO audio (title, title_key, artist, album, _data, is_music) VALUES ('Morning Light', 'morning light', 'The Sunrays', "
				+ "'Early', '/sdcard/Music/MorningLight.mp3', 1), ('Rise Up', 'rise up', 'Anna Bell', 'Days', '/sdcard/Music/RiseUp.mp3', 1)");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
		db.execSQL("INSERT INTO playlists (name) VALUES ('Workout')");
		db.execSQL("INSERT INTO members (playlist_id, audio_id, play_order) SELECT 1, _id, 5 - _id FROM audio WHERE is_music = 1");
		return true;
	}

	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (uri.getPath().contains("/audio/playlists"))
			return db.query(uri.getPathSegments().size() > 3 ? "members" : "playlists", projection, selection, args, null, null, order);
		if (!uri.getPath().contains("/audio/media")) return null;
		String[] all = new String[args == null ? 1 : args.length + 1];
		all[0] = uri.getPathSegments().get(0);
		if (args != null) System.arraycopy(args, 0, all, 1, args.length);
		return db.query("audio", projection, selection == null ? "volume = ?" : "volume = ? AND (" + selection + ")", all, null, null, order);
	}

	/**
	 * Any URI, a playlist's included, inserts into the audio table; update and delete below ignore
	 * the URI and any id in it, unlike the real provider.
	 */
	public synchronized Uri insert(Uri uri, ContentValues values) {
		values.put("volume", uri.getPathSegments().get(0));
		return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
	}

	public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("audio", values, selection, args);
	}

	public synchronized int delete(Uri uri, String selection, String[] args) {
		return db.delete("audio", selection, args);
	}

	public String getType(Uri uri) {
		return null;
	}
}
