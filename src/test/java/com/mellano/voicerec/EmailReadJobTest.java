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

// J31: new mail from a contact is polled over IMAP, announced and read out on request; held mail waits until released
@RunWith(RobolectricTestRunner.class)
public class EmailReadJobTest {
	@Test
	public void pollAndRead() throws Exception {
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		new ContactDirectory(RuntimeEnvironment.getApplication()).addContact("Mary Jones", null, null, null, "mary@example.com", null, null, null,
				null, null, null, null, null, null, null);
		AppHost app = AppHost.startAs("John");
		GreenMailUser john = AppHost.mail.setUser("john@localhost", "john", "secret");
		new AccountDatabase(BackgroundService.commandProcessor).insertAccount("work", "john@localhost", "secret", "IMAP", "john", "localhost", "SSL",
				"" + AppHost.mail.getImaps().getPort(), "Other", "localhost", "SSL", "" + AppHost.mail.getSmtps().getPort(), "NotifyPrompt", "Yes",
				"Yes", "Yes", "On", "5 minutes", "John Smith");
		while (BackgroundService.screenWatcher.idleWatchers.isEmpty()) Thread.sleep(200);
		assertTrue(app.say("hold my emails").contains("said: OK, I will hold your emails."));
		john.deliver(GreenMailUtil.createTextEmail("john@localhost", "mary@example.com", "Lunch", "See you at noon.", AppHost.mail.getSmtp().getServerSetup()));
		assertFalse(wait(app, 5).contains("new email"));
		assertTrue(app.say("release my emails").contains("said: OK, I will read your emails again."));
		assertTrue(wait(app, 20).contains("said: You have a new email from Mary Jones."));
		assertTrue(app.answer("yes").contains("said: Lunch : See you at noon."));
		assertTrue(app.say("read my last email").contains("said: See you at noon."));
	}

	// what the app showed and said within the seconds given, until it asks something
	String wait(AppHost app, int seconds) {
		String out = "";
		for (int i = 0; i < seconds && !out.contains("?"); i++) {
			app.waitUntil(1000);
			out += app.report();
		}
		return out;
	}
}
