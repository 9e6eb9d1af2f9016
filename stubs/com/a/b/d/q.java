package com.a.b.d;

// Stand-in for the note service's notebook record.
public class q {
	public String guid, name;

	public String b() {
		return guid;
	}

	public void b(String name) {
		this.name = name;
	}

	public String e() {
		return name;
	}
}
