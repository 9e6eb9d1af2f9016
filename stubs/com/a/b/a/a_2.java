package com.a.b.a;

// Stand-in for the note service's error codes.
public enum a_2 {
	BAD_DATA_FORMAT, LIMIT_REACHED, PERMISSION_DENIED, INVALID_AUTH
}
