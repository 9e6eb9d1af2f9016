/*
 * Posts a status update and a wall post by dictation once Facebook is on. It first checks that
 * posting is refused while the add-on flag is off and again while Facebook is disabled. One wall
 * post is cancelled at confirmation and another confirmed, and the surviving posts are read back
 * from the client's stream. has covers the friend lookups, which answer late.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Facebook post: a status update and a wall post dictated and posted after confirmation
@RunWith(RobolectricTestRunner.class)
public class FacebookPostJobTest {
	AppHost app;

	@Test
	public void post() throws Exception {
		app = AppHost.startAs("John");
		app.say("settings");
		app.tap("FACEBOOK");
		app.tap("Facebook Enabled : No");
		// the AVX launcher is the lite edition: posting stays locked until the add-on is bought
		assertTrue(app.say("update my facebook status").contains("said: Try saying again"));
		ActivityMain.addOnUnlocked = true; // bought
		// Tapping the Yes label turns Facebook off again, so the next command meets the disabled
		// check instead of the lock.
		app.tap("Facebook Enabled : Yes");
		assertTrue(app.say("post to facebook").contains("said: Facebook is turned off."));
		app.tap("Facebook Enabled : No");
		assertTrue(app.say("post to facebook").contains("said: What would you like your Facebook status update to say?"));
		// Each dictated part is echoed back formatted, and the dialog waits for more until done.
		assertTrue(app.say("hello from the kitchen").contains("said: Hello from the kitchen. Say more, or say done to post it."));
		assertTrue(app.say("done").contains("said: Shall I post it?"));
		assertTrue(app.say("yes").contains("said: Posting your Facebook status update"));
		// The first name matches more than one friend, so the app asks which; the tap picks one.
		assertTrue(has(app.say("write on jamie's wall"), "said: Which friend do you mean?"));
		assertTrue(has(app.tap("Jamie Lee"), "said: What would you like your wall post to say?"));
		app.say("see you at the lake");
		app.say("done");
		assertTrue(app.say("no").contains("said: OK, your wall post has been cancelled."));
		// This name matches a single friend, so the dialog goes straight to the message without
		// asking.
		app.say("write on sam's wall");
		app.say("congratulations on the new job");
		app.say("done");
		assertTrue(app.say("yes").contains("said: Posting your wall post on Sam Patel's wall"));
		Thread.sleep(1000);
		// The user's newest post is the confirmed wall post; the cancelled one was never posted.
		String[] wall = (String[]) app.activity.facebookClient.query(new String[] { "message" },
				"select message from stream where actor_id = me() order by created_time desc").get(0);
		assertEquals("Congratulations on the new job.", wall[0]);
		// The status update is the user's post whose source is the user's own wall.
		assertEquals("Hello from the kitchen.", ((String[]) app.activity.facebookClient.query(new String[] { "message" },
				"select message from stream where source_id = me() and actor_id = me()").get(0))[0]);
	}

	// friend lookups answer after the friend manager's one-second polls: waits up to 10 s for the expected line
	boolean has(String out, String expected) {
		// Makes up to 10 more rounds of waitUntil(2000) and returns whether the text ever
		// appeared.
		for (int i = 0; i < 10 && !out.contains(expected); i++) {
			app.waitUntil(2000);
			out += app.report();
		}
		return out.contains(expected);
	}
}
