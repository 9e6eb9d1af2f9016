/*
 * Contact groups built on ContactDirectory's query. Membership comes from data rows of the
 * group-membership MIME type. members filters those rows by either the contact id or the group row
 * id, sorted by display name. getContactGroups and getGroupMembers therefore return rows of the
 * same shape from opposite directions. getGroup reads the group's own row from the groups table.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import java.util.ArrayList;

// Contact groups. Membership rows are {group id, contact id, contact name}.
public class ContactGroupStore extends ContactDirectory {

	public ContactGroupStore(Context context) {
		super(context);
	}

	public ContactGroupStore(ContextHolder holder) {
		super(holder);
	}

	ArrayList<String[]> members(String column, String id) {
		// column is put into the selection text, while id is bound as an argument. Callers pass
		// only the two column constants used below.
		return query(Data.CONTENT_URI, new String[] { GroupMembership.GROUP_ROW_ID, Data.CONTACT_ID, Data.DISPLAY_NAME },
			Data.MIMETYPE + " = ? AND " + column + " = ?", new String[] { GroupMembership.CONTENT_ITEM_TYPE, id }, Data.DISPLAY_NAME);
	}

	public ArrayList<String[]> getContactGroups(String contactId) {
		return members(Data.CONTACT_ID, contactId);
	}

	public ArrayList<String[]> getGroupMembers(String groupId) {
		return members(GroupMembership.GROUP_ROW_ID, groupId);
	}

	// {id, title, account, system id}; the system id is null for groups the user made.
	public ArrayList<String[]> getGroup(String groupId) {
		return query(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.SYSTEM_ID }, Groups._ID + " = ?",
			new String[] { groupId }, null);
	}
}
