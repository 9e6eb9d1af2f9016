/*
 * Runs the first-run dialog in order, each answer moving it on, then reads the saved names back
 * through SettingsStore.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// the first run asks the first and last name ("skip" allowed) and stores them
@RunWith(RobolectricTestRunner.class)
public class SetupJobTest {
	@Test
	public void firstRun() throws Exception {
		AppHost app = AppHost.start();
		assertTrue(app.report().contains("What is your first name?"));
		// A bare "John" is not taken as the name. The "Try saying again" entry of the offered list
		// asks once more.
		assertTrue(app.say("John").contains("choose your first name from the list"));
		assertTrue(app.tap("Try saying again").contains("said: Please say your first name again."));
		assertTrue(app.say("my name is John").contains("say your last name, or say skip"));
		assertTrue(app.say("skip").contains("said: Nice to meet you john"));
		SettingsStore store = new SettingsStore(app.activity);
		assertEquals("john", store.loadFirstName());
		// The first name is expected saved in lower case, and "skip" leaves "Unknown" as the last
		// name.
		assertEquals("Unknown", store.loadLastName());
	}
}
