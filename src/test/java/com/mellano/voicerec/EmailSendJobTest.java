package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;

import standin.ContactsStore;

// an e-mail composed step by step and sent through the default account's server; a received one answered with reply all
@RunWith(RobolectricTestRunner.class)
public class EmailSendJobTest {
	@Test
	public void composeAndReply() throws Exception {
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		new ContactDirectory(RuntimeEnvironment.getApplication()).addContact("Mary Jones", null, null, null, "mary@example.com", null, null, null,
				null, null, null, null, null, null, null);
		AppHost app = AppHost.startAs("John");
		// Creates the mailbox the account logs into; the returned user is kept so a mail can be
		// delivered straight into it later.
		GreenMailUser john = AppHost.mail.setUser("john@localhost", "john", "secret");
		// Inserts the account directly through the database rather than through the set-up dialog,
		// with both servers on GreenMail's SSL ports passed as strings.
		new AccountDatabase(BackgroundService.commandProcessor).insertAccount("work", "john@localhost", "secret", "IMAP", "john", "localhost", "SSL",
				"" + AppHost.mail.getImaps().getPort(), "Other", "localhost", "SSL", "" + AppHost.mail.getSmtps().getPort(), "NotifyPrompt", "Yes",
				"Yes", "Yes", "On", "5 minutes", "John Smith");
		assertTrue(app.say("send an email").contains("said: Who do you want to send it to?"));
		// An unknown name is refused and the recipient step stays open, so the next name still
		// lands there.
		assertTrue(app.say("Bob").contains("said: I don't know that contact."));
		app.say("Mary");
		assertTrue(app.say("done").contains("said: What is the subject?"));
		app.say("lunch plans");
		assertTrue(app.say("done").contains("said: What is your message?"));
		app.say("see you at noon");
		// Each done closes the current part (recipients, then subject, then body), and the last
		// one sends the mail.
		assertTrue(app.say("done").contains("said: Your email has been sent."));
		assertTrue(AppHost.mail.waitForIncomingEmail(5000, 1));
		MimeMessage sent = AppHost.mail.getReceivedMessages()[0];
		// Subject and body come back capitalised and the body gains a closing period, so lunch
		// plans and see you at noon become Lunch plans: See you at noon.
		assertEquals("Lunch plans: See you at noon.", sent.getSubject() + ": " + GreenMailUtil.getBody(sent).trim());
		app.say("help"); // the list on screen goes with the mail
		app.say("email this list to mary");
		app.say("help topics");
		assertTrue(app.say("done").contains("said: Your email has been sent."));
		assertTrue(AppHost.mail.waitForIncomingEmail(5000, 2));
		assertTrue(GreenMailUtil.getBody(AppHost.mail.getReceivedMessages()[1]).contains("- GENERAL"));
		while (BackgroundService.screenWatcher.idleWatchers.isEmpty()) Thread.sleep(200);
		// Built only after the loop above sees an idle watcher, so the new mail arrives while the
		// service is listening; it carries a cc address for reply all to copy.
		MimeMessage in = GreenMailUtil.createTextEmail("john@localhost", "mary@example.com", "Dinner", "At seven?", AppHost.mail.getSmtp().getServerSetup());
		in.addRecipient(Message.RecipientType.CC, new InternetAddress("tom@example.com"));
		john.deliver(in);
		String heard = "";
		// Gathers output for up to 40 rounds of waitUntil(1000), stopping once the assistant asks
		// whether to read the new mail.
		for (int i = 0; i < 40 && !heard.contains("read it?"); i++) {
			app.waitUntil(1000);
			heard += app.report();
		}
		// The two answers take the reading prompt and the one after it, leaving the mail just read
		// as the one reply all acts on.
		app.answer("yes");
		app.answer("no");
		app.say("reply to all");
		app.say("see you then");
		assertTrue(app.say("done").contains("said: Your email has been sent."));
		// Five received messages means the reply has arrived, so it is taken as the last one.
		assertTrue(AppHost.mail.waitForIncomingEmail(5000, 5));
		MimeMessage[] all = AppHost.mail.getReceivedMessages();
		MimeMessage reply = all[all.length - 1];
		// The reply keeps the subject behind a Re: prefix and copies the original cc address into
		// its own cc.
		assertEquals("Re: Dinner", reply.getSubject());
		assertEquals("tom@example.com", ((InternetAddress) reply.getRecipients(Message.RecipientType.CC)[0]).getAddress());
	}
}
