package com.a.b.c;

import java.util.List;

// Stand-in for the note service's search result: one page of notes.
public class m {
	List notes;

	m(List notes) {
		this.notes = notes;
	}

	public List j() {
		return notes;
	}
}
