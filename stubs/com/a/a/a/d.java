package com.a.a.a;

import java.io.File;

// Stand-in for the note SDK's file data: the bytes of an attached file.
public class d {
	byte[] body;

	public d(byte[] body, File file) {
		this.body = body;
	}

	public byte[] c() {
		return body;
	}
}
