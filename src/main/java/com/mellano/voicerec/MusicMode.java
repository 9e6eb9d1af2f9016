package com.mellano.voicerec;

import android.content.Context;

// The history table (rows {_id, Entry, EntryType, EntryDate}); building it makes sure the table exists.
public class MusicMode extends EntryTable {

	public MusicMode(Context context) {
		super(context, "History", new String[] { "Entry", "EntryType", "EntryDate" });
	}

	public MusicMode(ContextHolder holder) {
		this(holder.service);
	}
}
