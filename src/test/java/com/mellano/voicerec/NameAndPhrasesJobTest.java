/*
 * Checks that renaming the user asks for a yes or no first, that a spoken wake-up phrase must be
 * tapped from a list, and that the "use ..." form of the let-go change takes effect at once and
 * ends the question.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// the user's name, the wake-up phrase and the let-go phrase changed, with confirmation
@RunWith(RobolectricTestRunner.class)
public class NameAndPhrasesJobTest {
	@Test
	public void changeNameAndPhrases() throws Exception {
		AppHost app = AppHost.startAs("John");
		// The proposed name is capitalised in the question.
		assertTrue(app.say("call me bob").contains("said: Do you want me to call you Bob?"));
		assertTrue(app.say("yes").contains("said: OK, from now on I will call you Bob."));
		app.say("call me alice");
		// Answering no keeps the name set by the earlier yes.
		assertTrue(app.say("no").contains("said: OK, I will keep calling you Bob."));
		app.say("change the wake up phrase");
		assertTrue(app.say("hello computer").contains("said: Please choose the phrase from the list."));
		assertTrue(app.tap("hello computer").contains("said: Your wake up phrase is now Hello Computer."));
		// The phrase is stored lower-case even though it is spoken back in title case.
		assertEquals("hello computer", app.activity.settings.getSetting("WakeUpPhrase"));
		app.say("change the let go phrase");
		// With "use" the phrase is taken directly; only its first word is capitalised in the
		// reply.
		assertTrue(app.say("use goodbye computer").contains("said: Your let go phrase is now Goodbye computer."));
		// the phrase question is over, so a plain yes is no new phrase
		assertTrue(app.say("yes").contains("said: Try saying again"));
	}
}
