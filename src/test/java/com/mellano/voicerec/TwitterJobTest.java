/*
 * Dictates a tweet line by line, then logs in by fetching the sign-in page and passing its
 * redirect back to the activity. It then posts a second tweet and reads both from the timeline,
 * newest first.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Twitter: log in and post a dictated tweet
@RunWith(RobolectricTestRunner.class)
public class TwitterJobTest {
	@Test
	public void tweet() throws Exception {
		AppHost host = AppHost.startAs("John");
		assertTrue(host.say("post a tweet").contains("What would you like to tweet?"));
		host.say("hello from the kitchen");
		// The dictated line is confirmed by tapping it; only then is "more or done" asked for.
		assertTrue(host.tap("hello from the kitchen").contains("Say more, or say done"));
		assertTrue(host.say("done").contains("You need to log in to Twitter first"));
		// the browser shows the sign-in page, which sends the app to its callback address
		Intent signIn = null;
		// Polls up to 100 times, 100 ms apart, for the intent that opens the sign-in page.
		for (int i = 0; i < 100 && signIn == null; i++, Thread.sleep(100)) signIn = shadowOf(host.activity).getNextStartedActivity();
		HttpURLConnection page = (HttpURLConnection) new URL(signIn.getDataString()).openConnection();
		// Redirects are not followed, so the Location header can be read and sent to the activity
		// as a VIEW intent.
		page.setInstanceFollowRedirects(false);
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
		host.activity.onNewIntent(callback);
		host.say("tweet");
		host.say("second one");
		host.tap("second one");
		host.say("who wants to join");
		host.tap("who wants to join?");
		assertTrue(host.say("done").contains("Your tweet has been sent."));
		Thread.sleep(2000);
		List timeline = host.activity.twitter.twitter.getFriendsTimeline();
		// Lines are joined as capitalized sentences, with a full stop added where none ends them.
		assertEquals("Second one. Who wants to join?", ((twitter4j.Status) timeline.get(0)).getText());
		assertEquals("Hello from the kitchen.", ((twitter4j.Status) timeline.get(1)).getText());
	}
}
