/*
 * Adds a replacement word in two tapped steps, proves it rewrites later input through a sum,
 * deletes it by list number, and cancels a fresh attempt.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// a misheard word gets its replacement, which then mends what the user says; the list shows it and deletes it by number; cancel stops
@RunWith(RobolectricTestRunner.class)
public class ReplaceWordJobTest {
	@Test
	public void replacement() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("add a replacement word").contains("said: Which word do I mishear?"));
		assertTrue(app.say("tree").contains("shown: tree"));
		// The misheard word is offered as a choice and only accepted when tapped; the replacement
		// follows the same pattern.
		assertTrue(app.tap("tree").contains("said: Now say the word it should be replaced by."));
		app.say("3");
		assertTrue(app.tap("3").contains("said: I saved the replacement word."));
		// "tree" is rewritten to 3 before the sum is read, so 3 plus 2 gives 5.
		assertTrue(app.say("what is tree plus 2").contains("said: 5"));
		assertTrue(app.say("show my replacement words").contains("shown: tree is replaced by 3"));
		// Numbers count from 1, so item 1 is the only replacement shown.
		assertTrue(app.say("delete item 1").contains("said: I deleted the replacement for tree."));
		assertFalse(app.say("what is tree plus 2").contains("said: 5"));
		app.say("add a replacement word");
		assertTrue(app.say("cancel").contains("said: OK, cancelled."));
	}
}
