/*
 * Reads a four-post Facebook feed aloud and answers the posts in turn with like, no and comment,
 * leaving the last one unanswered. Answers go through answer, after which the service starts the
 * activity. reply hands that intent to the activity before reading its output, and next waits for
 * the following post's prompt. Afterwards the client is queried to confirm that the like and the
 * comment landed on the right posts.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Facebook feed read out, with like, skip and comment
@RunWith(RobolectricTestRunner.class)
public class FacebookFeedJobTest {
	/**
	 * Shared by the helpers, so they read the same host the test started.
	 */
	AppHost app;

	@Test
	public void feed() throws Exception {
		app = AppHost.startAs("John");
		app.say("settings");
		app.tap("FACEBOOK");
		app.tap("Facebook Enabled : No");
		assertTrue(app.say("check facebook").contains("said: You have 4 new Facebook posts."));
		assertTrue(next().contains("said: Chris O'Neil posted on Facebook. 2 hours ago"));
		app.answer("like");
		assertTrue(reply().contains("said: OK, I liked it."));
		assertTrue(next().contains("said: Jamie Lee on Alex Morgan's wall posted on Facebook. 1 hour ago"));
		// A plain no is checked straight from answer's output, without the activity round trip
		// that reply performs.
		assertTrue(app.answer("no").contains("said: OK"));
		assertTrue(next().contains("said: Anyone know a good taco place in Austin?"));
		ActivityMain.addOnUnlocked = true; // the add-on bought: posting is locked in the lite edition
		app.answer("comment");
		assertTrue(reply().contains("said: What would you like your comment to say?"));
		app.say("try the market");
		app.say("done");
		assertTrue(app.say("yes").contains("said: Posting your comment"));
		assertTrue(next().contains("said: Just finished a great book about sailing"));
		Thread.sleep(1000);
		// The like and the comment are read back from the client by post id; the comment is stored
		// capitalised and with a closing period.
		assertEquals("100", ((String[]) app.activity.facebookClient.query(new String[] { "user_id" }, "select user_id from like where object_id = '103_3'").get(0))[0]);
		assertEquals("Try the market.", ((String[]) app.activity.facebookClient.query(new String[] { "text" }, "select text from comment where post_id = '102_2' and fromid = me()").get(0))[0]);
	}

	// waits for the next post the service reads out
	String next() throws Exception {
		String out = "";
		// Up to 30 rounds of a one-second sleep plus waitUntil(2000), stopping once a read-out
		// ends with its prompt.
		for (int i = 0; i < 30 && !out.contains("or like it?"); i++) {
			Thread.sleep(1000);
			app.waitUntil(2000);
			out += app.report();
		}
		return out;
	}

	// the service hands the answer to the activity, as Android delivers it to the running activity
	String reply() {
		app.activity.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		app.waitUntil(10000);
		return app.report();
	}
}
