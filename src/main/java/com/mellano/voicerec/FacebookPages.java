/*
 * Reuses the group lookups for liked pages by switching the table, id column, membership table and
 * ignore-list key right after the parent constructor.
 */
package com.mellano.voicerec;

// The Facebook pages the user likes; works like the group manager.
public class FacebookPages extends FacebookGroups {

	public FacebookPages(ContextHolder holder) {
		super(holder);
		setPages();
	}

	public FacebookPages(ActivityMain activity) {
		super(activity);
		setPages();
	}

	void setPages() {
		table = "page";
		idField = "page_id";
		memberTable = "page_fan";
		ignoreKey = "IgnoredFacebookPages";
	}
}
