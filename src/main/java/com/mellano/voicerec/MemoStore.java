/*
 * Stores memos either in the note cache or in the Memo table. Every operation tries the cache
 * first and falls back to the table when the cache does not take the call.
 */
package com.mellano.voicerec;

import android.content.Context;

import java.util.ArrayList;

// Memos: rows {_id, Entry, EntryType (category), EntryDate, EntryStatus ("C" when done)}. While the
// note cache is signed in, they live in its <prefix>_Memos notebook instead, as the diary does.
public class MemoStore extends EntryTable {
	EvernoteClient cache;

	public MemoStore(Context context) {
		super(context, "Memo", new String[] { "Entry", "EntryType", "EntryDate", "EntryStatus" });
		cache = new EvernoteClient(context);
	}

	// Returns the new row id (1 when kept in the cache), or -1.
	public long addMemo(String entry, String category, String date, String status) {
		// When saveNote returns false, the memo goes to the table, and insert gives the new row
		// id.
		if (cache.saveNote(ActivityMain.notebookPrefix + "_Memos", "Memo", entry, category, date, status)) return 1;
		return insert(new String[] { entry, category, date, status });
	}

	public int update(String id, String entry, String category, String date, String status) {
		if (cache.updateNote(id, null, entry, category, date, status)) return 1;
		return update(id, new String[] { entry, category, date, status });
	}

	int delete(String id) {
		// A cache delete that removed at least one note counts as one deleted row.
		if (cache.deleteNotes(null, id) > 0) return 1;
		return super.delete(id);
	}

	ArrayList query(String where, String[] args) {
		ArrayList rows = cache.listNotes(ActivityMain.notebookPrefix + "_Memos", where, args);
		// A null list from the cache means the table is queried instead.
		return rows != null ? rows : super.query(where, args);
	}
}
