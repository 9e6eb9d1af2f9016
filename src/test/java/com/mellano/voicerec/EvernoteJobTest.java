/*
 * Stores note-service credentials in settings, then runs list, diary and memo commands. Each
 * result is checked in two places: the stores' local tables stay empty, while reads through the
 * same stores still return the entries. The list view shows the account's default notebook beside
 * the created list, and no failure text.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// with note-service credentials set, lists, items, diary entries and memos are kept there, not in the local tables
@RunWith(RobolectricTestRunner.class)
public class EvernoteJobTest {
	@Test
	public void synced() throws Exception {
		// Written before the app starts, so the credentials are in place from the first command.
		SettingsStore settings = new SettingsStore(RuntimeEnvironment.getApplication());
		settings.storeValue("EvernoteUsername", "ann");
		settings.storeValue("EvernotePassword", "secret");
		AppHost app = AppHost.startAs("John");
		app.say("create a new list called shopping");
		app.say("yes");
		app.say("add milk to the list");
		app.say("add eggs to shopping list");
		assertTrue(app.say("remove eggs from the list").contains("said: I removed eggs"));
		// Removing eggs leaves milk as the only item shown.
		assertTrue(app.say("what's on shopping list").contains("shown: milk\nsaid:"));
		app.say("new diary entry saying hello world");
		app.say("take a note saying buy stamps");
		String lists = app.say("show my lists");
		assertTrue(lists, lists.contains("shown: ann's notebook\nshown: Shopping\nsaid:"));
		assertFalse(lists, lists.contains("Failed"));
		// The three-argument query with true finds no rows, while the two-argument query below
		// returns the entry; together they show the data lives outside the local table.
		assertEquals(0, app.activity.listItemStore.queryItems("", null, true).size());
		assertEquals(0, app.activity.diaryStore.queryEntries("", null, true).size());
		assertEquals("Hello world.", ((String[]) app.activity.diaryStore.queryEntries("", null).get(0))[1]);
		// The memo table is counted directly and is empty, yet the store's query still yields the
		// memo, capitalised and with a closing period.
		assertEquals(0, DatabaseUtils.queryNumEntries(app.activity.memoStore.getReadableDatabase(), "Memo"));
		assertEquals("Buy stamps.", ((String[]) app.activity.memoStore.query("", null).get(0))[1]);
	}
}
