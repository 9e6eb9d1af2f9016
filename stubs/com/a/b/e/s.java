package com.a.b.e;

import java.util.Hashtable;
import java.util.UUID;

import org.apache.thrift.protocol.TProtocol;

import com.a.b.a.a_2;
import com.a.b.a.f;
import com.a.b.d.ah;

// Stand-in for the note service's user store, kept in this process: a name signs up on its first
// login and must give the same password later; each login gets a token valid for one hour.
public class s {
	static final short MAJOR = 1, MINOR = 20;
	static Hashtable passwords = new Hashtable(), users = new Hashtable();

	public s(TProtocol in, TProtocol out) {
	}

	public boolean a(String clientName, short major, short minor) {
		return major == MAJOR && minor <= MINOR;
	}

	public com.a.b.e.a_2 a(String username, String password, String consumerKey, String consumerSecret) throws f {
		synchronized (passwords) {
			if (passwords.get(username) == null) passwords.put(username, password);
			if (!passwords.get(username).equals(password)) throw new f(a_2.INVALID_AUTH);
		}
		com.a.b.e.a_2 r = new com.a.b.e.a_2();
		r.token = UUID.randomUUID().toString();
		r.currentTime = System.currentTimeMillis();
		r.expiration = r.currentTime + 60 * 60 * 1000;
		r.user = new ah();
		r.user.shard = "s1";
		users.put(r.token, username);
		return r;
	}

	// The user a token was given to.
	public static String user(String token) throws f {
		String user = (String) users.get(token);
		if (user == null) throw new f(a_2.INVALID_AUTH);
		return user;
	}
}
