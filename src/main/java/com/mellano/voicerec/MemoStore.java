package com.mellano.voicerec;

import android.content.Context;

// Memos: rows {_id, Entry, EntryType (category), EntryDate, EntryStatus ("C" when done)}.
public class MemoStore extends EntryTable {

	public MemoStore(Context context) {
		super(context, "Memo", new String[] { "Entry", "EntryType", "EntryDate", "EntryStatus" });
	}

	// Returns the new row id, or -1.
	public long addMemo(String entry, String category, String date, String status) {
		return insert(new String[] { entry, category, date, status });
	}

	public int update(String id, String entry, String category, String date, String status) {
		return update(id, new String[] { entry, category, date, status });
	}
}
