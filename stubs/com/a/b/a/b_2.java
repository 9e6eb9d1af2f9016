package com.a.b.a;

// Stand-in for the note service's not-found exception.
public class b_2 extends Exception {

	public b_2(String guid) {
		super(guid);
	}
}
