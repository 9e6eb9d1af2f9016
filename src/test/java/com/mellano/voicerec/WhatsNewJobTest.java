/*
 * Checks each list's speech and entries. Entries are shown one per line, hence the newline after
 * "Profiles (new)".
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// what's new and the FAQ shown as lists of tips
@RunWith(RobolectricTestRunner.class)
public class WhatsNewJobTest {
	@Test
	public void whatsNewAndFaq() throws Exception {
		AppHost app = AppHost.startAs("John");
		String news = app.say("what's new");
		assertTrue(news, news.contains("said: Here is what is new") && news.contains("shown: Profiles (new)\n"));
		// a tapped tip opens and is read out
		String tip = app.tap("Profiles (new)");
		// Any speech passes unless the tap was taken as an unrecognized answer.
		assertTrue(tip, tip.contains("said: ") && !tip.contains("Try saying again"));
		String faq = app.say("show me the frequently asked questions");
		assertTrue(faq, faq.contains("said: Here are the answers") && faq.contains("shown: Why are words misheard? (FAQ)"));
		// FAQ entries lack the "(new)" mark.
		assertTrue(!faq.contains("(new)"));
	}
}
