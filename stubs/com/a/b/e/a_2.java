package com.a.b.e;

import com.a.b.d.ah;

// Stand-in for the note service's login result.
public class a_2 {
	public String token;
	public long currentTime, expiration;
	public ah user;

	public String e() {
		return token;
	}

	public long b() {
		return currentTime;
	}

	public long h() {
		return expiration;
	}

	public ah k() {
		return user;
	}
}
