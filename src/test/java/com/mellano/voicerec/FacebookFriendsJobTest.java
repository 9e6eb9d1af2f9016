/*
 * Lists and selects Facebook friends, groups and pages by voice after turning Facebook on, and
 * checks the details shown for a selected friend. Every answer goes through has, which keeps
 * collecting output because lookups answer late. Tapping a group or a page opens its web address,
 * read from the data of the next started activity.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Facebook friends, groups and pages listed and selected
@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsJobTest {
	AppHost app;

	@Test
	public void friends() throws Exception {
		app = AppHost.startAs("John");
		// While the setting is off, friend commands are refused.
		assertTrue(app.say("list friends").contains("said: Facebook is turned off."));
		app.say("settings");
		app.tap("FACEBOOK");
		app.tap("Facebook Enabled : No");
		assertTrue(has(app.say("list my friends"), "shown: Chris O'Neil\nshown: Dana Cruz\nshown: Jamie Fox\nshown: Jamie Lee\nshown: Sam Patel"));
		assertTrue(has(app.say("list my friends named jamie"), "said: Here are your friends containing jamie."));
		assertTrue(has(app.tap("Jamie Lee"), "shown: Email: jamie.lee@example.org"));
		// The first name matches two friends, so selecting by it asks which one is meant.
		assertTrue(has(app.say("select jamie"), "said: I found more than one jamie. Which one do you mean?"));
		assertTrue(has(app.say("select sam"), "shown: <b>Current Location</b> : Austin, Texas"));
		assertTrue(has(app.say("what is his email address"), "shown: sam.patel@example.org"));
		// The expected date is tomorrow's full month name and unpadded day, with the year 1990,
		// built from now plus one day in milliseconds.
		assertTrue(has(app.say("when is sam's birthday"), String.format("shown: %1$tB %1$te, 1990", System.currentTimeMillis() + 86400000L)));
		assertTrue(has(app.say("list my groups"), "shown: Book Club\nshown: Portland Runners"));
		app.tap("Book Club");
		// Tapping a group starts an activity whose data is the group's web address.
		assertEquals("http://www.facebook.com/groups/301", shadowOf(app.activity).getNextStartedActivity().getDataString());
		assertTrue(has(app.say("list my facebook pages"), "shown: City Symphony\nshown: Green Valley Farm"));
		app.tap("City Symphony");
		assertEquals("https://www.facebook.com/400", shadowOf(app.activity).getNextStartedActivity().getDataString());
	}

	// lookups answer after the friend manager's one-second polls: waits up to 10 s for the expected lines
	boolean has(String out, String expected) {
		// Makes up to 10 more rounds of waitUntil(2000) after the first output and returns whether
		// the text ever appeared.
		for (int i = 0; i < 10 && !out.contains(expected); i++) {
			app.waitUntil(2000);
			out += app.report();
		}
		return out.contains(expected);
	}
}
