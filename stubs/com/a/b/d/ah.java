package com.a.b.d;

// Stand-in for the note service's user record: its shard names the user's note store.
public class ah {
	public String shard;

	public String F() {
		return shard;
	}
}
