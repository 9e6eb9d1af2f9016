/*
 * Checks settings switched and asked about by voice, along with the stored values and the
 * service's wake mode. Turning speech off moves replies to screen only, and a setting the app
 * cannot change is refused with a single spoken line.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// settings switched on or off and their state asked by voice; keyboard mode, shake sensitivity, voice-response level
@RunWith(RobolectricTestRunner.class)
public class SettingsVoiceJobTest {
	@Test
	public void switchAndAsk() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("is beep on").contains("said: The beep sound is On."));
		assertTrue(app.say("turn beep off").contains("said: The beep sound is Off."));
		// Switched settings are stored as the strings "On" and "Off".
		assertEquals("Off", app.activity.settings.getSetting("SpeakBeepSound"));
		assertTrue(app.say("turn wifi off").contains("said: WiFi is Off."));
		// A question about a switch gets the same sentence as setting it.
		assertTrue(app.say("is wifi on").contains("said: WiFi is Off."));
		assertTrue(app.say("is speech on").contains("said: Speech is On."));
		app.say("turn speech off");
		String silent = app.say("what is 2 plus 2") + app.say("is voice output on");
		// With speech off, no reply is spoken and answers appear only as shown text.
		assertTrue(silent, !silent.contains("said:") && silent.contains("shown: Speech is Off."));
		assertTrue(app.say("turn speech on").contains("said: Speech is On."));
		app.say("switch on wake mode");
		assertTrue(app.service.wakeMode); // the background service listens
		app.say("disable wake mode");
		assertFalse(app.service.wakeMode);
		assertTrue(app.say("toggle keyboard").contains("said: Keyboard mode is on."));
		// The sensitivity is raised by one step from its stored value.
		assertTrue(app.say("increase the shake sensitivity").contains("said: Shake sensitivity is now 6."));
		assertTrue(app.say("set the voice responses to 1").contains("said: Voice responses are now set to 1."));
		// The level is stored as the string "1".
		assertEquals("1", app.activity.settings.getSetting("VoiceResponses"));
		String refused = app.say("turn mobile data on");
		// Exactly one "said:" means two pieces after the split, as in "x said: y", so the refusal
		// is the only spoken line.
		assertTrue(refused, refused.contains("said: Sorry, I can't change mobile data") && refused.split("said:").length == 2);
	}
}
