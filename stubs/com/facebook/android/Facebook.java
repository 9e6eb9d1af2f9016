package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;

// Stand-in for the social network SDK's session and request class. Sign-in needs no server:
// authorize() starts a session at once. Requests are answered by the local Graph.
// Shrunk names: c() token, d() expiry, b(String) set token, a(long) set expiry, b() valid.
public class Facebook {

	private String accessToken;
	private long accessExpires;

	/**
	 * The app id is ignored here, while the SDK's constructor throws IllegalArgumentException when
	 * it is null.
	 */
	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = "session-" + Graph.get().me;
		accessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	public String c() {
		return accessToken;
	}

	public long d() {
		return accessExpires;
	}

	public void b(String token) {
		accessToken = token;
	}

	public void a(long time) {
		accessExpires = time;
	}

	// Expiry 0 means the session never expires.
	public boolean b() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	// Old REST call: only method "fql.query" with its "query".
	public String request(Bundle parameters) throws IOException {
		// The SDK throws IllegalArgumentException when no method is given and sends any other
		// method on, but here both cases give an error reply.
		if (!"fql.query".equals(parameters.getString("method"))) return Graph.error("Unknown method " + parameters.getString("method"));
		if (!b()) return Graph.error("No valid session");
		try {
			return Graph.get().fql(parameters.getString("query"));
		} catch (Exception e) {
			return Graph.error("Bad query: " + e.getMessage());
		}
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		if (!b()) return Graph.error("No valid session");
		try {
			return Graph.get().call(graphPath, parameters, httpMethod);
		} catch (Exception e) {
			return Graph.error("Bad request: " + e.getMessage());
		}
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}
}
