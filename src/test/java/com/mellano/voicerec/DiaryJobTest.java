/*
 * Dictates a diary entry in several sentences, removes one with again and saves it. A second entry
 * is saved from a single phrase and a third is cancelled. The store is then read directly: it
 * holds two entries, the first joined into sentences.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// a diary entry dictated sentence by sentence ("again" drops the last one) or in one phrase, and saved
@RunWith(RobolectricTestRunner.class)
public class DiaryJobTest {
	@Test
	public void diary() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("new diary entry").contains("said: What would you like to write in your diary?"));
		app.say("today I went to the park");
		app.say("it was sunny");
		assertTrue(app.say("again").contains("said: I removed the last sentence."));
		app.say("it was warm");
		assertTrue(app.say("done").contains("said: Your diary entry has been saved."));
		assertTrue(app.say("write in my diary saying I met an old friend").contains("has been saved"));
		app.say("start a journal entry");
		assertTrue(app.say("cancel").contains("said: OK, the diary entry was cancelled."));
		ArrayList rows = app.activity.diaryStore.queryEntries("", null);
		assertEquals(2, rows.size());
		assertEquals("Today i went to the park. It was warm.", ((String[]) rows.get(0))[1]);
	}
}
