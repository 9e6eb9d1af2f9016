/*
 * Checks that "say that again" and "repeat that" give back the last reply, whatever command
 * produced it.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// "say that again" repeats the last answer
@RunWith(RobolectricTestRunner.class)
public class RepeatJobTest {
	@Test
	public void repeat() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("what is 12 plus 30").contains("said: 42"));
		assertTrue(app.say("say that again").contains("said: 42"));
		// The farewell uses the user's name, so it is recognisable when repeated.
		assertTrue(app.say("good bye").contains("John"));
		String again = app.say("repeat that");
		// The repeated reply is the farewell, so the remembered answer is the newest reply and no
		// longer 42.
		assertTrue(again, again.contains("said: ") && again.contains("John") && !again.contains("42"));
	}
}
