/*
 * Drives the app from the command line through a single JUnit test.
 */
package com.mellano.voicerec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start command (see README): launches the app under Robolectric and gives it each phrase of the system
// property "say" (phrases separated by ';'), printing what it showed and said.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		AppHost host = AppHost.start();
		System.out.println("== start\n" + host.report());
		String say = System.getProperty("say", "");
		// Blank pieces are skipped, whether from an unset property (default "") or a doubled ';'.
		// For example, "hi;;help" gives two phrases.
		for (String phrase : say.split(";")) {
			if (phrase.trim().length() == 0) continue;
			System.out.println("== you: " + phrase.trim() + "\n" + host.say(phrase.trim()));
		}
	}
}
