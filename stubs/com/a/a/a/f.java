package com.a.a.a;

import java.io.File;

import org.apache.thrift.transport.TMemoryBuffer;

// Stand-in for the note service's HTTP transport: the stand-in stores in com.a.b.c/e answer in
// this process, so nothing goes over the wire.
public class f extends TMemoryBuffer {

	public f(String url, String userAgent, File storageDir) {
		super(0);
	}
}
