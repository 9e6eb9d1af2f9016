/*
 * Puts one contact with a home number and an e-mail, and a group holding it, into the contacts
 * provider. It then drives the contact's card: showing it with its group, calling and starting an
 * e-mail by tapping lines, listing its groups, changing its e-mail and removing it. A no keeps the
 * contact, a yes removes it, and after that the contact list is empty.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ContactsStore;

// a contact and its groups shown; call or e-mail from its card; changed; removal asks first
@RunWith(RobolectricTestRunner.class)
public class ContactFindJobTest {
	@Test
	public void findChangeRemove() throws Exception {
		// Registers ContactsStore under the contacts authority so both the setup and the app use
		// it.
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		// addContact returns a Uri whose last segment serves as the raw contact id for the
		// membership row.
		String raw = new ContactDirectory(RuntimeEnvironment.getApplication()).addContact("Mary Jones", "555-1234", null, null,
				"mary@example.com", null, null, null, null, null, null, null, null, null, null).getLastPathSegment();
		ContentValues group = new ContentValues();
		group.put(ContactsContract.Groups.TITLE, "Family");
		// The group's row id is the last segment of the Uri the insert returns.
		String groupId = RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, group).getLastPathSegment();
		// Membership is a data row of the GroupMembership MIME type that ties the raw contact to
		// the group row.
		ContentValues member = new ContentValues();
		member.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		member.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
		member.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, member);
		AppHost app = AppHost.startAs("John");
		String card = app.say("show Mary");
		assertTrue(card.contains("shown: Email: mary@example.com") && card.contains("shown: Group: Family"));
		assertTrue(app.tap("Home: 555-1234").contains("said: Calling Mary Jones."));
		Intent call = shadowOf(app.activity).getNextStartedActivity();
		// The tapped number has its dash removed in the tel URI.
		assertEquals("tel:5551234", call.getDataString());
		assertTrue(app.tap("Email: mary@example.com").contains("said: Who do you want to send it to?"));
		// Cancel ends the e-mail dialog so the next command is taken fresh.
		app.say("cancel");
		assertTrue(app.say("what groups is Mary in").contains("shown: Family"));
		assertTrue(app.say("change Mary's email to mary at test dot com").contains("said: I updated Mary Jones."));
		// A first name alone finds the contact, and removal asks before acting.
		assertTrue(app.say("delete Mary").contains("said: Do you want to remove Mary Jones"));
		assertTrue(app.say("no").contains("said: OK, I kept Mary Jones."));
		app.say("delete Mary Jones");
		assertTrue(app.say("yes").contains("said: I removed Mary Jones from your contacts."));
		assertTrue(app.say("list contacts").contains("said: You have no contacts yet."));
	}
}
