/*
 * Searches places by name and city, then drives the buttons of the first result by tag and checks
 * each intent, the SMS it sends and the reply. A second search places a call after a yes, and a
 * search with no hits is refused. The click helper finds a button in the response list by tag and
 * returns the text produced by the tap.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// find businesses by name and city; call, map, navigate, share by SMS or open the web site
@RunWith(RobolectricTestRunner.class)
public class PlacesJobTest {
	@Test
	public void findAndUse() throws Exception {
		AppHost app = AppHost.startAs("John");
		String found = app.say("find pizza in Portland");
		// Each result row carries its index, so "0|" marks the first one.
		assertTrue(found, found.contains("said: Here is what I found for pizza in portland") && found.contains("0|Rosa's Pizzeria"));
		// Button tags read "C:<action>:<row index>".
		assertTrue(click(app, "C:MAP:0").contains("said: Showing Rosa's Pizzeria on the map."));
		assertEquals("geo:0,0?q=loc:45.5122,-122.6587", next());
		assertTrue(click(app, "C:NAV:0").contains("said: Navigating to Rosa's Pizzeria."));
		// Navigation takes bare coordinates, while the map view above uses the "loc:" form.
		assertEquals("google.navigation:q=45.5122,-122.6587", next());
		assertTrue(click(app, "C:WEB:0").contains("said: Opening the web site."));
		assertEquals("http://rosas-pizzeria.example.org", next());
		assertTrue(click(app, "C:SHARE:0").contains("said: Who do you want to send this place to?"));
		// The spoken digits are joined into one number before the text is sent.
		assertTrue(app.say("555 222 3333").contains("said: Your text to 5552223333 has been sent."));
		// The SMS holds the place name followed by its map link, sent as a one-part multipart
		// message.
		assertEquals("[Rosa's Pizzeria geo:0,0?q=loc:45.5122,-122.6587]", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().toString());
		// A named place with a city calls after a confirmation that names the number's label.
		assertTrue(app.say("call lone star tacos in austin").contains("said: Shall I call Lone Star Tacos, Main number?"));
		assertTrue(app.say("yes").contains("said: Dialing Lone Star Tacos."));
		assertEquals("tel:5125550121", next());
		assertTrue(app.say("find sushi in Portland").contains("said: I couldn't find any place like that."));
	}

	// taps the button of a found place
	static String click(AppHost app, String tag) {
		FeedAdapter rows = app.activity.responseAdapter;
		// Scans rows from last to first, so the newest row with the tag wins if an earlier row
		// shares it.
		for (int r = rows.getCount() - 1; r >= 0; r--) {
			// A null convertView makes the adapter build a fresh row view, so the tags are
			// searched on new views.
			android.view.View button = rows.getView(r, null, app.activity.responseList).findViewWithTag(tag);
			if (button != null) {
				// report() is read once before the click and once after it, so the returned text
				// is what followed the tap.
				app.report();
				button.performClick();
				app.waitUntil(10000);
				return app.report();
			}
		}
		// No row holds the tag, so the caller's contains check fails on the empty string.
		return "";
	}

	static String next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
	}
}
