/*
 * Checks the browser commands: a site spoken with the word dot is turned into an http URL and
 * opened, and a bookmark is saved, listed, opened and deleted. The test ends by reading the
 * bookmark database directly.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Browser [10025] (not in jobs.md): a spoken site opened; bookmarks saved, listed, opened and deleted
@RunWith(RobolectricTestRunner.class)
public class BrowserJobTest {
	@Test
	public void sitesAndBookmarks() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("go to website cnn dot com").contains("said: OK, opening cnn dot com."));
		assertEquals("http://cnn.com", shadowOf(app.activity).getNextStartedActivity().getDataString());
		// Before anything is saved, listing bookmarks gives the not-found reply.
		assertTrue(app.say("list my bookmarks").contains("said: Sorry, I found no such bookmark."));
		assertTrue(app.say("bookmark site bbc dot co dot uk as news").contains("said: OK, bbc dot co dot uk is saved as your bookmark news."));
		assertTrue(app.say("list my bookmarks").contains("shown: news"));
		assertTrue(app.say("open bookmark news").contains("said: OK, opening news."));
		assertEquals("http://bbc.co.uk", shadowOf(app.activity).getNextStartedActivity().getDataString());
		assertTrue(app.say("delete bookmark news").contains("said: OK, I removed your bookmark news."));
		// The store is read directly, so the check does not rely on the voice listing.
		assertTrue(new BookmarkDatabase(app.activity).queryBookmarks(null, null).isEmpty());
	}
}
