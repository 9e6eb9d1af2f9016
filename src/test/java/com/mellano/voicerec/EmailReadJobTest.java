package com.mellano.voicerec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;

import standin.ContactsStore;

// new mail from a contact is polled over IMAP and Exchange, announced and read out on request; held mail waits until released
@RunWith(RobolectricTestRunner.class)
public class EmailReadJobTest {
	@Test
	public void pollAndRead() throws Exception {
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		new ContactDirectory(RuntimeEnvironment.getApplication()).addContact("Mary Jones", null, null, null, "mary@example.com", null, null, null,
				null, null, null, null, null, null, null);
		AppHost app = AppHost.startAs("John");
		GreenMailUser john = AppHost.mail.setUser("john@localhost", "john", "secret");
		AccountDatabase accounts = new AccountDatabase(BackgroundService.commandProcessor);
		accounts.insertAccount("work", "john@localhost", "secret", "IMAP", "john", "localhost", "SSL",
				"" + AppHost.mail.getImaps().getPort(), "Other", "localhost", "SSL", "" + AppHost.mail.getSmtps().getPort(), "NotifyPrompt", "Yes",
				"Yes", "Yes", "On", "5 minutes", "John Smith");
		// a second account at once (two changes within seconds), on the Exchange server the start runs
		accounts.insertAccount("office", "john@localhost", "secret", "EXCHANGE", "john", "127.0.0.1:" + AppHost.exchange, "SSL", "", "Exchange", "",
				"", "", "NotifyPrompt", "Yes", "Yes", "Yes", "On", "1 minute", "John Smith");
		while (BackgroundService.screenWatcher.timers.isEmpty()) Thread.sleep(200); // set up: IMAP watched, Exchange polled
		Thread.sleep(5000); // as long as a second setup would take
		assertTrue(app.say("hold my emails").contains("said: OK, I will hold your emails."));
		john.deliver(GreenMailUtil.createTextEmail("john@localhost", "mary@example.com", "Lunch", "See you at noon.", AppHost.mail.getSmtp().getServerSetup()));
		assertFalse(wait(app, 5).contains("new email"));
		assertTrue(app.say("release my emails").contains("said: OK, I will read your emails again."));
		assertTrue(wait(app, 20).contains("said: You have a new work email from Mary Jones."));
		assertTrue(app.answer("yes").contains("said: Lunch : See you at noon."));
		app.answer("no"); // no reply: the reading ends
		assertTrue(app.say("read my last email").contains("said: See you at noon."));
		standin.ExchangeServer.deliver("mary@example.com", "john@localhost", "Budget", "The numbers are in.");
		String later = wait(app, 70); // the Exchange account is checked every minute
		assertFalse(later.contains("work email")); // the IMAP mail announced once: one watcher however quick the account changes
		assertTrue(later.contains("said: You have a new office email from Mary Jones."));
		assertTrue(app.answer("yes").contains("said: Budget : The numbers are in."));
	}

	// what the app showed and said within the seconds given, until it asks something
	static String wait(AppHost app, int seconds) {
		String out = "";
		for (int i = 0; i < seconds && !out.contains("?"); i++) {
			app.waitUntil(1000);
			out += app.report();
		}
		return out;
	}
}
