/*
 * Stores conversation turns through EntryTable.insert, passing the four column values as strings
 * in column order. addEntry leaves EntryDate null, while addEntryAt formats the given date with
 * FormatUtils.toDbDate.
 */
package com.mellano.voicerec;

import android.content.Context;

import java.util.Date;

// The conversation history: rows {_id, Request, Reply, ModeId, EntryDate}.
public class HistoryDbHelper extends EntryTable {

	public HistoryDbHelper(Context context) {
		super(context, "History", new String[] { "Request", "Reply", "ModeId", "EntryDate" });
	}

	public HistoryDbHelper(ContextHolder holder) {
		this(holder.service);
	}

	public long addEntry(String request, String reply, int modeId) {
		return insert(new String[] { request, reply, String.valueOf(modeId), null });
	}

	public long addEntryAt(String request, String reply, int modeId, Date date) {
		return insert(new String[] { request, reply, String.valueOf(modeId), FormatUtils.toDbDate(date) });
	}
}
