package com.a.b.c;

// Stand-in for the note service's note filter.
public class i {
	public String words, notebookGuid;
	public boolean ascending, inactive;

	public void a(String words) {
		this.words = words;
	}

	public void b(String notebookGuid) {
		this.notebookGuid = notebookGuid;
	}

	public void b(boolean ascending) {
		this.ascending = ascending;
	}

	public void i(boolean inactive) {
		this.inactive = inactive;
	}
}
