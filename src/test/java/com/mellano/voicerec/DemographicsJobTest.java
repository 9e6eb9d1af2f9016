/*
 * Primes SettingsStore so that the greeting at start asks the demographics questions. It then
 * answers them: the interest choice, a birth year that is refused and a valid one. Finally it
 * checks the stored settings.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// three days after the first greeting, a greeting soon after the last one asks the two demographics questions instead
@RunWith(RobolectricTestRunner.class)
public class DemographicsJobTest {
	@Test
	public void demographics() throws Exception {
		SettingsStore settings = new SettingsStore(RuntimeEnvironment.getApplication());
		settings.storeValue("RequestDemoGraphicsDateTime", "1");
		// Records a welcome now, so the start's greeting comes soon after the last one.
		settings.updateLastWelcome();
		AppHost app = AppHost.startAs("John");
		assertTrue(app.report().contains("said: To give you better suggestions"));
		assertTrue(app.say("women").contains("said: Thanks. In what year were you born?"));
		// A year still in the future is refused with the retry prompt.
		assertTrue(app.say("2999").contains("said: Try saying again"));
		assertTrue(app.say("1980").contains("said: Thank you, I saved that."));
		// The answer women is stored as W.
		assertEquals("W", app.activity.settings.getSetting("MaleOrFemaleInterests"));
		assertTrue(app.activity.settings.getSetting("BirthDateApprox").startsWith("1980"));
		// The request time is set to 0 once both answers are saved.
		assertEquals("0", app.activity.settings.getSetting("RequestDemoGraphicsDateTime"));
	}
}
