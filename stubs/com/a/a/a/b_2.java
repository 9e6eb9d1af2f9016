package com.a.a.a;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

// Stand-in for the note SDK's file helper: reads a stream and gives the MD5 hex of a body.
public class b_2 {

	public static byte[] a(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	public static String a(byte[] body) throws Exception {
		StringBuffer hex = new StringBuffer();
		for (byte b : MessageDigest.getInstance("MD5").digest(body)) hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
