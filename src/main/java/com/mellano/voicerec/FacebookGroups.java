/*
 * Looks up the user's Facebook groups with one FQL query that joins the group table to the user's
 * memberships, and keeps an ignore list as a single setting. The table, id column, membership
 * table and setting key are plain fields, so a subclass can point the same queries at other
 * tables. Each constructor sets either an activity or a service holder, and that side supplies the
 * Facebook client and the settings.
 */
package com.mellano.voicerec;

import java.util.ArrayList;

// The user's Facebook groups: lookups through FQL and an ignore list kept in the settings.
// Rows are {id, name, small picture, big picture, link}.
public class FacebookGroups {
	ContextHolder holder;
	ActivityMain activity;
	String table = "group", idField = "gid", memberTable = "group_member", ignoreKey = "IgnoredFacebookGroups";

	public FacebookGroups(ContextHolder holder) {
		this.holder = holder;
	}

	public FacebookGroups(ActivityMain activity) {
		this.activity = activity;
	}

	/**
	 * Each constructor sets only one of activity and holder, so this returns the client of
	 * whichever side built the object.
	 */
	FacebookClient client() {
		return activity != null ? activity.facebookClient : holder.facebookClient;
	}

	SettingsStore settings() {
		return activity != null ? activity.settings : holder.settingsStore;
	}

	// where may hold "?" for each of args.
	public ArrayList query(String where, String[] args) {
		ArrayList rows = new ArrayList();
		if (client() == null) return rows;
		// Each arg fills the next "?" in order. It is wrapped in single quotes, and inner quotes
		// are backslash-escaped; quoteReplacement keeps any "$" or "\" in the arg literal for
		// replaceFirst.
		if (args != null) for (String arg : args) where = where.replaceFirst("\\?", java.util.regex.Matcher.quoteReplacement("'" + arg.replace("'", "\\'") + "'"));
		String fql = "SELECT " + idField + ", name, pic_small, pic_big FROM " + table + " WHERE " + idField + " IN (SELECT " + idField
			+ " FROM " + memberTable + " WHERE uid = me())" + (where == null || where.equals("") ? "" : " AND " + where) + " ORDER BY name";
		rows = client().query(new String[] { idField, "name", "pic_small", "pic_big" }, fql);
		for (int i = 0; i < rows.size(); i++) {
			String[] r = (String[]) rows.get(i);
			// Every row gets a fifth slot, a facebook.com link built from the id, so callers read
			// the link at index 4.
			rows.set(i, new String[] { r[0], r[1], r[2], r[3], "https://www.facebook.com/" + r[0] });
		}
		return rows;
	}

	public String[] findById(String id) {
		ArrayList rows = query(idField + " = ?", new String[] { id });
		return rows.size() > 0 ? (String[]) rows.get(0) : null;
	}

	// Like findById, but null for an ignored one.
	public String[] getDetails(String id) {
		return isIgnored(id) ? null : findById(id);
	}

	public String getName(String id) {
		String[] row = findById(id);
		return row == null ? "Unknown" : row[1];
	}

	// Ignored ids are kept as ":id1:id2:".
	public void setIgnored(String id, boolean ignored) {
		String list = settings().getSetting(ignoreKey);
		if (list == null) list = ":";
		// The id is removed first, so ignoring an id that is already ignored never lists it twice;
		// for example ":5:7:" with 5 ignored again becomes ":7:5:".
		list = list.replace(":" + id + ":", ":");
		settings().storeValue(ignoreKey, ignored ? list + id + ":" : list);
	}

	public boolean isIgnored(String id) {
		String list = settings().getSetting(ignoreKey);
		return list != null && list.contains(":" + id + ":");
	}
}
