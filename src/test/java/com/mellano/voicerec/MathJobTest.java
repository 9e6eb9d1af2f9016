/*
 * Checks spoken arithmetic, reuse of the previous result as "that", and a reprompt on an
 * unreadable number.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// spoken sums; "that" is the last answer; numbers that can't be read ask again
@RunWith(RobolectricTestRunner.class)
public class MathJobTest {
	@Test
	public void arithmetic() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("what is 12 plus 30").contains("said: 42"));
		// "that" is the 42 from the line before, so 42 times 2 gives 84.
		assertTrue(app.say("what is that times 2").contains("said: 84"));
		// "1.2.3" has two decimal points and cannot be read as a number.
		assertTrue(app.say("what is 1.2.3 plus 4").contains("can you say that again"));
	}
}
