package com.mellano.voicerec;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.mellano.voicerec.facebook.DialogListenerAdapter;
import com.mellano.voicerec.facebook.SessionStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

// The Facebook session (kept in SessionStore) and the FQL and graph requests made through it.
public class FacebookClient {
	public Facebook session;
	public Context context;
	ContextHolder holder;
	AsyncFacebookRunner runner;
	StatusCallback status;

	public FacebookClient(ContextHolder holder) {
		this((Context) holder.service);
		this.holder = holder;
	}

	// Built by an activity while Facebook is enabled, it signs in when there is no valid session or a
	// new sign-in was asked for.
	public FacebookClient(Context context) {
		this.context = context;
		session = new Facebook(context.getPackageName());
		runner = new AsyncFacebookRunner(session);
		status = new StatusCallback(this);
		SessionStore.restore(session, context);
		if (context instanceof Activity) {
			SettingsStore settings = new SettingsStore(context);
			if ("Yes".equals(settings.getSetting("FacebookEnabled"))
					&& (!isLoggedIn() || "true".equals(settings.getValue("FacebookForceAuth", true)))) {
				settings.storeValue("FacebookForceAuth", "false");
				login((Activity) context);
			}
		}
	}

	void login(Activity activity) {
		status.pending = true;
		session.authorize(activity, new String[] { "read_stream", "publish_stream", "friends_birthday", "user_groups" },
			new DialogListenerAdapter() {
				public void onComplete(Bundle values) {
					status.onAuthComplete();
				}

				public void onCancel() {
					status.onAuthCancel();
				}
			});
	}

	// The service's client reads the session that the activity stored at sign-in.
	public boolean isLoggedIn() {
		if (holder != null) SessionStore.restore(session, context);
		return session.b();
	}

	public void logMessage(String message) {
		if (holder != null) holder.logMessage(message);
		else Log.d("bullet", message);
	}

	// Seconds between feed checks, from FacebookFeedInterval ("30 minutes").
	public int getPollInterval() {
		SettingsStore settings = holder != null ? holder.settingsStore : new SettingsStore(context);
		try {
			return Integer.parseInt(settings.getSetting("FacebookFeedInterval").split(" ")[0]) * 60;
		} catch (Exception e) {
			return 1800;
		}
	}

	// Runs an FQL query in the background; false when not signed in.
	public boolean runQuery(String fql, AsyncFacebookRunner.RequestListener listener) {
		if (!isLoggedIn()) return false;
		query(fql, listener);
		return true;
	}

	public void query(String fql, AsyncFacebookRunner.RequestListener listener) {
		if (holder != null) SessionStore.restore(session, context);
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", fql);
		runner.request(params, listener);
	}

	// Runs an FQL query and returns its rows as the given fields; empty on any error.
	public ArrayList query(String[] fields, String fql) {
		ArrayList rows = new ArrayList();
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", fql);
		try {
			JSONArray result = new JSONArray(session.request(params));
			for (int i = 0; i < result.length(); i++) {
				JSONObject o = result.getJSONObject(i);
				String[] row = new String[fields.length];
				for (int f = 0; f < fields.length; f++) row[f] = o.isNull(fields[f]) ? "" : o.optString(fields[f]);
				rows.add(row);
			}
		} catch (Exception e) {
		}
		return rows;
	}

	// Posts on a wall, comments on an entry, or with neither updates the user's status; 1 when done, -1 if not.
	public int post(String wallId, String entryId, String message) {
		Bundle params = new Bundle();
		params.putString("message", message);
		try {
			String path = wallId != null ? wallId + "/feed" : entryId != null ? entryId + "/comments" : "me/feed";
			return new JSONObject(session.request(path, params, "POST")).has("id") ? 1 : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	// Likes an object; 1 when done, negative on an error (see RequestResultHandler).
	public int likeObject(String id) {
		RequestResultHandler handler = new RequestResultHandler(this);
		runner.request(id + "/likes", new Bundle(), "POST", handler, null);
		for (int i = 0; i < 300 && handler.result == 0; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		return handler.result == 1 && !"true".equals(handler.resultText) ? -4 : handler.result;
	}

	// Feed row prefix: every field of every record followed by " \u0003".
	public static String formatRecords(ArrayList records) {
		StringBuilder sb = new StringBuilder();
		for (Iterator i = records.iterator(); i.hasNext();)
			for (String field : (String[]) i.next()) sb.append(field == null ? "" : field).append(" \u0003");
		return sb.toString();
	}

	// "5 minutes ago" for a time in seconds; "" under a minute; other text as given.
	public static String formatTimeAgo(String seconds) {
		long min;
		try {
			min = (System.currentTimeMillis() / 1000 - Long.parseLong(seconds.trim())) / 60;
		} catch (Exception e) {
			return seconds;
		}
		if (min < 1) return "";
		long n = min < 60 ? min : min < 1440 ? min / 60 : min / 1440;
		String unit = min < 60 ? "minute" : min < 1440 ? "hour" : "day";
		return n + " " + unit + (n > 1 ? "s" : "") + " ago";
	}

	// A field of a JSON object as text; "" when missing or not JSON.
	public static String getJsonField(String json, String field) {
		try {
			JSONObject o = new JSONObject(json);
			return o.isNull(field) ? "" : o.get(field).toString();
		} catch (Exception e) {
			return "";
		}
	}
}
