/*
 * Checks the farewell replies and the mute that good night turns on. While muted, answers are
 * shown but not spoken, until the user says it may talk again.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// good bye and good night replies; good night also mutes, until the user lets it talk again
@RunWith(RobolectricTestRunner.class)
public class GoodNightJobTest {
	@Test
	public void goodByeAndGoodNight() throws Exception {
		AppHost app = AppHost.startAs("John");
		String bye = app.say("good bye");
		// Either of two goodbye phrasings is accepted.
		assertTrue(bye, bye.contains("said: Goodbye John") || bye.contains("said: See you later John"));
		String night = app.say("good night");
		assertTrue(night, night.contains("shown: ") && night.contains("stay quiet until you need me"));
		assertFalse(night, night.contains("said:"));
		// The mute is kept in the IamMuted setting as On.
		assertEquals("On", app.activity.settings.getSetting("IamMuted"));
		// While muted, even a sum gets no spoken answer.
		assertFalse(app.say("what is 1 plus 1").contains("said:"));
		app.say("you can talk again");
		assertTrue(app.say("what is 1 plus 1").contains("said: 2"));
	}
}
