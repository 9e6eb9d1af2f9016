/*
 * Two POP3 mailboxes on the same local mail server each receive one message from a known contact.
 * After each account is added, the test waits for the new-mail prompt that names the sender and
 * declines it, so the second box's message, also numbered 1, must still be reported.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.icegreen.greenmail.util.GreenMailUtil;

import standin.ContactsStore;

// new mail polled over POP3: two mailboxes on one host each number their messages from 1, and each is checked on its own
@RunWith(RobolectricTestRunner.class)
public class EmailPopJobTest {
	@Test
	public void popAccountsOnOneHost() throws Exception {
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		new ContactDirectory(RuntimeEnvironment.getApplication()).addContact("Mary Jones", null, null, null, "mary@example.com", null, null, null,
				null, null, null, null, null, null, null);
		AppHost app = AppHost.startAs("John");
		// Drains the greeting so that later reports hold only the mail prompt.
		app.report(); // the greeting
		AccountDatabase accounts = new AccountDatabase(BackgroundService.commandProcessor);
		for (String name : new String[] { "ann", "bob" }) {
			AppHost.mail.setUser(name + "@localhost", name, "secret").deliver(GreenMailUtil.createTextEmail(name + "@localhost",
					"mary@example.com", "Lunch", "See you at noon.", AppHost.mail.getSmtp().getServerSetup()));
			// The account uses POP3 over SSL on the server's POP3S port and sends through its
			// SMTPS port.
			accounts.insertAccount(name, name + "@localhost", "secret", "POP3", name, "localhost", "SSL", "" + AppHost.mail.getPop3s().getPort(),
					"Other", "localhost", "SSL", "" + AppHost.mail.getSmtps().getPort(), "NotifyPrompt", "Yes", "Yes", "Yes", "On", "5 minutes", "John Smith");
			assertTrue(EmailReadJobTest.wait(app, 60).contains("email from Mary Jones."));
			// Declines the prompt before the next account is added.
			app.answer("no");
		}
	}
}
