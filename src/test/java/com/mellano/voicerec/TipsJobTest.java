/*
 * Walks help topics, quick start and keyword tips in one ordered run. Each tap picks from the list
 * the previous answer showed.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// the help topics and quick start menus, and tips asked for by keyword
@RunWith(RobolectricTestRunner.class)
public class TipsJobTest {
	@Test
	public void tips() throws Exception {
		AppHost app = AppHost.startAs("John");
		String help = app.say("help");
		assertTrue(help, help.contains("said: Here are the help topics") && help.contains("shown: SETTINGS"));
		app.tap("SETTINGS");
		assertTrue(app.tap("Change your name (new)").contains("said: Say call me"));
		assertTrue(app.say("quick start").contains("shown: Profiles"));
		app.say("select item 2");
		// Quick start item 2 is expected to put a bold General heading on screen, and screen() is
		// compared as markup.
		assertTrue(app.screen().contains("<b>General</b><br>"));
		assertTrue(app.say("how do i use profiles").contains("said: Say show my profiles"));
		String found = app.say("help with profiles");
		// A keyword hit lists matching tips, one of which mentions "switch to the".
		assertTrue(found, found.contains("said: Here is what you can say about that") && found.contains("switch to the"));
		assertTrue(app.say("help with zebras").contains("said: Sorry, I found no help about that."));
		assertTrue(app.say("help with the flashlight").contains("said: Sorry, I found no help about that.")); // "with" and "the" are no keywords
	}
}
