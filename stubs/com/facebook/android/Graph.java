/*
 * Loads graph.json from this class's resource folder once, into a singleton whose tables map each
 * array's name to a list of its JSONObject rows. Every post's comment and like summaries are then
 * built by refresh. fql passes queries to Fql. call handles only POST to feed, comments or likes:
 * it adds rows and rebuilds the affected post. Any other request returns an error JSON string
 * instead of throwing. New ids come from a counter that starts at the start-up time in seconds.
 * Both entry points are synchronized on the instance.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the social network's server: the tables of graph.json (user, friend, stream,
// stream_filter, comment, like, group, group_member, page, page_fan, ...) kept in memory,
// answering FQL queries and graph calls; posts, comments and likes change the tables.
// In graph.json a negative "...time" is seconds before start-up and a birthday_date of
// "+N/yyyy" is N days from today (the birthday text then says that day).
class Graph {
	private static Graph instance;

	final Hashtable tables = new Hashtable();
	final String me;
	private long next = now();

	static synchronized Graph get() {
		if (instance == null) {
			try {
				InputStream in = Graph.class.getResourceAsStream("graph.json");
				instance = new Graph(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
				in.close();
			} catch (Exception e) {
				throw new RuntimeException("graph.json", e);
			}
		}
		return instance;
	}

	private Graph(JSONObject data) throws JSONException {
		me = data.getString("me");
		for (Iterator i = data.keys(); i.hasNext();) {
			String name = (String) i.next();
			if (!(data.get(name) instanceof JSONArray)) continue;
			JSONArray rows = data.getJSONArray(name);
			ArrayList table = new ArrayList();
			for (int r = 0; r < rows.length(); r++) {
				fix(rows.get(r));
				table.add(rows.get(r));
			}
			tables.put(name, table);
		}
		for (Iterator i = table("stream").iterator(); i.hasNext();) refresh((JSONObject) i.next());
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	ArrayList table(String name) {
		ArrayList table = (ArrayList) tables.get(name);
		if (table == null) {
			table = new ArrayList();
			tables.put(name, table);
		}
		return table;
	}

	private void fix(Object v) throws JSONException {
		if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++) fix(((JSONArray) v).get(i));
		} else if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (Iterator i = o.keys(); i.hasNext();) {
				String key = (String) i.next();
				Object x = o.get(key);
				if (key.endsWith("time") && x instanceof Number && ((Number) x).longValue() < 0) {
					o.put(key, now() + ((Number) x).longValue());
				} else if (key.equals("birthday_date") && x.toString().startsWith("+")) {
					String s = x.toString();
					Calendar day = Calendar.getInstance();
					day.add(Calendar.DATE, Integer.parseInt(s.substring(1, s.indexOf('/'))));
					o.put(key, String.format("%1$tm/%1$td", day) + s.substring(s.indexOf('/')));
					o.put("birthday", String.format("%1$tB %1$te, ", day) + s.substring(s.indexOf('/') + 1));
				} else {
					fix(x);
				}
			}
		}
	}

	private JSONObject find(String table, String key, String id) {
		for (Iterator i = table(table).iterator(); i.hasNext();) {
			JSONObject row = (JSONObject) i.next();
			if (id.equals(row.optString(key))) return row;
		}
		return null;
	}

	private ArrayList rows(String table, String key, String id) {
		ArrayList found = new ArrayList();
		for (Iterator i = table(table).iterator(); i.hasNext();) {
			JSONObject row = (JSONObject) i.next();
			if (id.equals(row.optString(key))) found.add(row);
		}
		return found;
	}

	// Rebuilds a post's comments and likes from the comment and like tables.
	private void refresh(JSONObject post) throws JSONException {
		String id = post.getString("post_id");
		ArrayList comments = rows("comment", "post_id", id);
		post.put("comments", new JSONObject().put("count", comments.size()).put("can_post", true)
				.put("comment_list", new JSONArray(comments)));
		JSONArray friends = new JSONArray();
		boolean mine = false;
		ArrayList likes = rows("like", "object_id", id);
		for (Iterator i = likes.iterator(); i.hasNext();) {
			String uid = ((JSONObject) i.next()).getString("user_id");
			if (uid.equals(me)) mine = true;
			else friends.put(uid);
		}
		post.put("likes", new JSONObject().put("count", likes.size()).put("friends", friends).put("user_likes", mine));
	}

	synchronized String fql(String query) throws JSONException {
		return new Fql(this, query).select().toString();
	}

	// A graph call: POST to feed, comments or likes.
	synchronized String call(String path, Bundle params, String method) throws JSONException {
		String[] parts = path.replaceAll("^/+", "").split("/");
		String id = parts[0].equals("me") ? me : parts[0];
		String edge = parts.length > 1 ? parts[1] : "";
		String message = params == null ? null : params.getString("message");
		JSONObject post = find("stream", "post_id", id);
		if (method.equals("POST") && edge.equals("feed") && message != null) {
			long time = now();
			String postId = id + "_" + (next++);
			table("stream").add(new JSONObject().put("post_id", postId).put("source_id", id)
					.put("actor_id", me).put("target_id", id.equals(me) ? null : id)
					.put("created_time", time).put("updated_time", time).put("message", message)
					.put("description", "").put("type", id.equals(me) ? 46 : 56).put("is_hidden", 0)
					.put("filter_key", "nf").put("attachment", new JSONObject()).put("permalink", "")
					.put("attribution", ""));
			refresh(find("stream", "post_id", postId));
			return new JSONObject().put("id", postId).toString();
		}
		if (method.equals("POST") && edge.equals("comments") && post != null && message != null) {
			String commentId = id + "_" + (next++);
			post.put("updated_time", now());
			table("comment").add(new JSONObject().put("id", commentId).put("post_id", id)
					.put("fromid", me).put("username", "").put("time", now())
					.put("text", message).put("likes", 0).put("is_private", 0));
			refresh(post);
			return new JSONObject().put("id", commentId).toString();
		}
		if (method.equals("POST") && edge.equals("likes")) {
			boolean liked = false;
			for (Iterator i = rows("like", "object_id", id).iterator(); i.hasNext();) {
				if (me.equals(((JSONObject) i.next()).optString("user_id"))) liked = true;
			}
			if (!liked) table("like").add(new JSONObject().put("object_id", id).put("user_id", me));
			if (post != null) refresh(post);
			return "true";
		}
		return error("Unsupported " + method + " request: " + path);
	}

	static String error(String message) {
		return "{\"error\":{\"type\":\"GraphMethodException\",\"message\":" + JSONObject.quote(message) + "}}";
	}
}
