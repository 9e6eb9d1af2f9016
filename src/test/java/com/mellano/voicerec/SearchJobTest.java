/*
 * Checks that a web search names its engine in the reply and launches the engine's own URL or
 * search intent.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// web search on a named engine
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
	@Test
	public void search() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("search google for cats").contains("said: Searching google for cats."));
		// The search words are appended as the q parameter.
		assertEquals("http://www.google.com/m/search?&q=cats", next().getDataString());
		assertTrue(app.say("look up dogs on wikipedia").contains("said: Searching wikipedia for dogs."));
		// The search words become the article path.
		assertEquals("http://en.wikipedia.org/wiki/dogs", next().getDataString());
		assertTrue(app.say("youtube funny cats").contains("said: Searching youtube for funny cats."));
		// This search passes the words in a "query" extra instead of a data URI.
		assertEquals("funny cats", next().getStringExtra("query"));
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
