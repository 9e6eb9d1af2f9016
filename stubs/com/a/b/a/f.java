package com.a.b.a;

// Stand-in for the note service's user exception, carrying its error code.
public class f extends Exception {
	a_2 code;

	public f(a_2 code) {
		super(code.name());
		this.code = code;
	}

	public a_2 b() {
		return code;
	}
}
