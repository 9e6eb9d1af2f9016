/*
 * Runs the list commands in order and checks each spoken reply: a list is created after
 * confirming, items are added by name or to the current list, and the list is shown and shared.
 * Items are then removed, the list is cleared after confirming, and finally it is deleted. The
 * share is checked through the chooser intent the activity starts.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// lists created and removed after confirmation, items added, removed and cleared, lists and items shown
@RunWith(RobolectricTestRunner.class)
public class ListsJobTest {
	@Test
	public void lists() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("create a new list called shopping").contains("said: Do you want to create a new list called shopping?"));
		assertTrue(app.say("yes").contains("said: I created the Shopping list."));
		assertTrue(app.say("add milk to shopping list").contains("said: I added milk to your Shopping list."));
		// the list means the list used last, so bread joins Shopping.
		app.say("add bread to the list");
		String shown = app.say("select shopping list");
		// Items are shown in the order they were added.
		assertTrue(shown, shown.contains("shown: milk\nshown: bread\n"));
		app.say("share this list");
		// Sharing starts a chooser, and the send intent itself sits in its EXTRA_INTENT.
		Intent share = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is each item followed by a newline.
		assertEquals("milk\nbread\n", share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(app.say("remove milk from the list").contains("said: I removed milk"));
		// Removing an item that isn't there gets a spoken apology.
		assertTrue(app.say("remove cheese from the list").contains("said: Sorry, I could not find cheese"));
		app.say("clear the list");
		assertTrue(app.say("yes").contains("said: I removed all items"));
		assertTrue(app.say("show the list").contains("said: There are no items"));
		// The lowercase name still finds the list stored as Shopping.
		app.say("delete shopping list");
		assertTrue(app.say("yes").contains("said: I removed the shopping list."));
		assertTrue(app.say("show my lists").contains("said: You have not yet defined any lists."));
	}
}
