/*
 * Plays one ordered voice dialog and checks each reply. The first answer only works because the
 * start greeting asked how the user is.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// small talk: the greeting's "how are you" and its reply, thank you, how are you and moods
@RunWith(RobolectricTestRunner.class)
public class SmallTalkJobTest {
	@Test
	public void smallTalk() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.report().contains("John, how are you?"));
		assertTrue(app.say("just chilling").contains("said: That's cool"));
		String thanks = app.say("thank you");
		// Either wording passes, so the reply to thanks is picked from more than one.
		assertTrue(thanks.contains("said: You're welcome John.") || thanks.contains("said: Any time."));
		// the greeting's reply is heard only once
		assertTrue(app.say("just chilling").contains("said: Try saying again"));
		assertTrue(app.say("how are you").contains("said: I'm fine, thanks for asking"));
		assertTrue(app.say("I'm very tired").contains("take a nap"));
	}
}
