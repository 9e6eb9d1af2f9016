/*
 * Walks through profiles: listing with the active one marked, switching by tap and by voice,
 * creating one, refusing an unknown name, and the charger switch. The last part adds a command to
 * a profile and shows it runs when the profile is switched to again.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// profiles listed, created and switched by tap or by voice, their commands added and run on switching; with the setting on, the charger switches to the power profile and back
@RunWith(RobolectricTestRunner.class)
public class ProfilesJobTest {
	@Test
	public void profiles() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("show my profiles").contains("shown: Default (Active)"));
		assertTrue(app.tap("Work").contains("said: Profile Work is active"));
		assertTrue(app.say("switch to home profile").contains("said: Profile Home is active"));
		app.say("create a new profile");
		app.say("office");
		// The new name is only taken once its listed choice is tapped.
		assertTrue(app.tap("office").contains("said: I created the new profile."));
		assertTrue(app.say("switch to office profile").contains("said: Profile office is active"));
		assertTrue(app.say("switch to garden profile").contains("said: Try saying again"));
		app.say("settings");
		// The heading shows the active profile in italics, so its label has to match exactly.
		app.tap("PROFILES <i>office</i>");
		// The label shows the current value, so tapping "Off" turns the setting on.
		app.tap("Auto Switch Power Profile : Off");
		app.activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertTrue(app.say("show my profiles").contains("shown: Power Connected (Active)"));
		app.activity.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		// Unplugging goes back to the profile that was active before the charger, not to Default.
		assertTrue(app.say("show my profiles").contains("shown: office (Active)"));
		app.say("show the commands of my profile");
		app.tap("Add a new command");
		app.say("blorp");
		// A command the app cannot run is refused and not added.
		assertTrue(app.tap("blorp").contains("said: I don't know that command."));
		app.say("what is 2 plus 3");
		assertTrue(app.tap("what is 2 plus 3").contains("said: I added the command to the profile."));
		app.say("switch to home profile");
		// Switching away and back runs the stored sum, so the reply is its answer, 5.
		assertTrue(app.say("switch to office profile").contains("said: 5"));
	}
}
