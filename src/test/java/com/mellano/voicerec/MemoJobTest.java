/*
 * Dictates one memo in a single phrase and another sentence by sentence, then reads both back from
 * the activity's memo store. Each sentence is capitalised and given a full stop before saving.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// a memo dictated sentence by sentence or in one phrase, and saved
@RunWith(RobolectricTestRunner.class)
public class MemoJobTest {
	@Test
	public void memo() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("take a note saying buy stamps").contains("said: Your memo has been saved."));
		assertTrue(app.say("new memo").contains("said: What would you like the memo to say?"));
		// "done" before any sentence saves nothing and asks again.
		assertTrue(app.say("done").contains("said: What would you like the memo to say?"));
		assertTrue(app.say("call the plumber").contains("said: Call the plumber. Say the next sentence"));
		app.say("ask about the price");
		assertTrue(app.say("done").contains("said: Your memo has been saved."));
		// An empty selection returns every row as a String[] whose column 1 holds the memo text.
		ArrayList rows = app.activity.memoStore.query("", null);
		assertEquals(2, rows.size());
		// Both texts are joined before matching, so the test does not depend on the order the
		// store returns rows in.
		String memos = ((String[]) rows.get(0))[1] + " | " + ((String[]) rows.get(1))[1];
		assertTrue(memos, memos.contains("Call the plumber. Ask about the price.") && memos.contains("Buy stamps."));
	}
}
