/*
 * Delivers hand-built SMS PDUs through the SMS_RECEIVED broadcast and answers the app by voice,
 * checking speech, screen text and what ShadowSmsManager records as sent. receive and waitForApp
 * use the host field, so the host must be started before the first text arrives. The contact is
 * added first so the sender's number resolves to Anna Smith.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import standin.ContactsStore;

// incoming SMS read out or notified, reply and compose SMS
@RunWith(RobolectricTestRunner.class)
public class SmsJobTest {
	AppHost host;

	// the radio delivers a text: an SMS-DELIVER PDU (sender digits, a time stamp, the text in UCS-2)
	String receive(String from, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
		// The header's third byte is the digit count, 10 here. Digits follow two per byte, low
		// nibble first, and an odd count pads the last high nibble with 15. For example,
		// "5551234567" gives 0x55, 0x15, 0x32, 0x54, 0x76.
		for (int i = 0; i < from.length(); i += 2)
			pdu.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 15) << 4 | from.charAt(i) - '0');
		// The text length in bytes closes the header: 46 for "Are you coming tonight?".
		byte[] body = text.getBytes("UTF-16BE");
		pdu.write(new byte[] { 0, 8, 0x21, 0x21, 0x51, 0x21, 0, 0, 0, (byte) body.length });
		pdu.write(body);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		return waitForApp();
	}

	String waitForApp() throws Exception {
		// Runs the main looper's pending work so the broadcast reaches its receivers, then waits
		// for the service to react.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(5000);
		host.waitUntil(5000);
		Intent next = shadowOf(host.activity).getNextStartedActivity(); // brought to the front with a text or a command
		// Robolectric only records a started activity, so the intent is handed to onNewIntent by
		// hand.
		if (next != null) host.activity.onNewIntent(next);
		host.waitUntil(5000);
		return host.report();
	}

	@Test
	public void readReplyCompose() throws Exception {
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		new ContactDirectory(RuntimeEnvironment.getApplication()).addContact("Anna Smith", null, null, "555-123-4567", null, null, null, null,
				null, null, null, null, null, null, null);
		host = AppHost.startAs("John");
		String read = receive("5551234567", "Are you coming tonight?");
		assertTrue(read.contains("said: New text message from Anna Smith\nsaid: Are you coming tonight?\nsaid: Would you like to reply?"));
		Bundle yes = new Bundle();
		yes.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList(java.util.Arrays.asList("yes")));
		// The service's static recognizer gets "yes" as its only result, which answers the reply
		// question directly.
		shadowOf(BackgroundService.speechRecognizer).triggerOnResults(yes);
		assertTrue(waitForApp().contains("What is your message to Anna Smith?"));
		assertTrue(host.say("I will be there at six").contains("Say more, or say done to send."));
		assertTrue(host.say("done").contains("Your text to Anna Smith has been sent."));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("5551234567", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The dictated line is expected as the first part, with a full stop added.
		assertEquals("I will be there at six.", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
		assertTrue(host.say("send a text to bob saying hi").contains("I could not find a phone number for bob."));
		// Spoken digit groups are joined into one number, 5552223333.
		assertTrue(host.say("send a text to 555 222 3333 saying see you soon").contains("Your text to 5552223333 has been sent."));
		assertEquals("5552223333", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		host.say("display incoming text messages");
		assertTrue(receive("5551234567", "Bring some bread").contains("shown: New text message from Anna Smith: Bring some bread"));
	}
}
