/*
 * Checks one built-in chit-chat answer and two knowledge questions sent to the answer web service,
 * one answered and one that gives the not-found reply.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// chit-chat answers, and knowledge questions answered by the answer web service
@RunWith(RobolectricTestRunner.class)
public class ConversationJobTest {
	@Test
	public void conversation() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("what is your name").contains("said: My name is AVX."));
		assertTrue(app.say("what is the capital of france").contains("said: Paris"));
		assertTrue(app.say("what is the population of mars").contains("said: Sorry, I could not find an answer"));
	}
}
