package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J12: settings switched on or off and their state asked by voice
@RunWith(RobolectricTestRunner.class)
public class SettingsVoiceJobTest {
	@Test
	public void switchAndAsk() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("is beep on").contains("said: The beep sound is On."));
		assertTrue(app.say("turn beep off").contains("said: The beep sound is Off."));
		assertEquals("Off", app.activity.settings.getSetting("SpeakBeepSound"));
		assertTrue(app.say("turn wifi off").contains("said: WiFi is Off."));
		assertTrue(app.say("is wifi on").contains("said: WiFi is Off."));
		assertTrue(app.say("is speech on").contains("said: Speech is On."));
		String refused = app.say("turn mobile data on");
		assertTrue(refused, refused.contains("said: Sorry, I can't change mobile data") && refused.split("said:").length == 2);
	}
}
