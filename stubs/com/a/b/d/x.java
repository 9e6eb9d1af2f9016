package com.a.b.d;

import com.a.a.a.d;

// Stand-in for the note service's resource (an attached file).
public class x {
	public d data;
	public String mime;

	public void a(d data) {
		this.data = data;
	}

	public void c(String mime) {
		this.mime = mime;
	}

	public d h() {
		return data;
	}
}
