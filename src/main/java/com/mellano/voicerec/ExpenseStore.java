/*
 * Keeps expenses as rows of an entry table named Expense with five text columns; addExpense passes
 * its values in column order and writes the amount as text through String.valueOf.
 */
package com.mellano.voicerec;

import android.content.Context;

// Expenses: rows {_id, Entry, Notes, EntryDate, EntryStatus, Amount (dollars)}.
public class ExpenseStore extends EntryTable {

	public ExpenseStore(Context context) {
		super(context, "Expense", new String[] { "Entry", "Notes", "EntryDate", "EntryStatus", "Amount" });
	}

	// Returns the new row id, or -1.
	public long addExpense(String entry, String notes, String date, String status, Float amount) {
		return insert(new String[] { entry, notes, date, status, String.valueOf(amount) });
	}
}
