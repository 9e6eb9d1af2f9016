/*
 * Walks the new account dialog by voice, taps and typed text. The first attempt is cancelled at
 * the name step, and the second is completed with a POP3 incoming server and SMTP, both on
 * GreenMail's unencrypted ports. The account is then checked three ways: in the spoken list, in
 * the stored row, and by the background service registering a timer for it.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// an e-mail account set up step by step (type, name, typed fields, servers) and listed; saying cancel at the name stops it
@RunWith(RobolectricTestRunner.class)
public class EmailSetupJobTest {
	@Test
	public void setUpAndList() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("list my email accounts").contains("said: You have no email accounts yet."));
		assertTrue(app.say("add a new email account").contains("said: What type of account is it?"));
		assertTrue(app.tap("Other").contains("said: What name would you like to give this account?"));
		assertTrue(app.say("cancel").contains("said: OK, the new account was cancelled."));
		app.say("add a new email account");
		app.tap("Other");
		app.say("work");
		// The spoken name is offered as a choice, and tapping it confirms it.
		assertTrue(app.tap("work").contains("said: What is your full name?"));
		// Full name, address and password are typed in that order; the password's answer moves on
		// to the server type.
		app.type("John Smith");
		app.type("john@localhost");
		assertTrue(app.type("secret").contains("said: Is the incoming server IMAP or POP3?"));
		app.tap("POP3");
		app.type("john");
		app.type("localhost");
		// None is the security choice, matching the unencrypted POP3 port typed next; the same
		// holds for the SMTP port below.
		app.tap("None");
		app.type("" + AppHost.mail.getPop3().getPort());
		app.type("localhost");
		app.tap("None");
		assertTrue(app.type("" + AppHost.mail.getSmtp().getPort()).contains("said: Your account has been created."));
		assertTrue(app.say("list my email accounts").contains("shown: work - john@localhost"));
		// Column 6 of the first stored row holds localhost, one of the server hosts typed in the
		// dialog.
		assertEquals("localhost", new AccountDatabase(app.activity).queryAccounts("", null).get(0)[6]);
		// the service's mail poller takes the new account up: it is checked three seconds later and then at its interval
		for (int i = 0; i < 100 && BackgroundService.screenWatcher.timers.isEmpty(); i++) Thread.sleep(100);
		// Exactly one timer exists, for the single account created here.
		assertEquals(1, BackgroundService.screenWatcher.timers.size());
	}
}
