/*
 * Exercises incoming-call handling under Robolectric by setting the call state on the shadow
 * TelephonyManager. It covers shown versus spoken announcements, matching a contact by number, an
 * announcement delayed for Bluetooth, the speakerphone during an outgoing call, and pausing and
 * resuming wake listening. phone sets a state, waits for the listeners and returns what the host
 * reported.
 */
package com.mellano.voicerec;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ContactsStore;

// incoming call announced (activity and service), speakerphone on answer
@RunWith(RobolectricTestRunner.class)
public class CallJobTest {
	AppHost host;

	// the telephony host tells the listeners of the activity and the service; a call rings for three seconds
	String phone(int state, String number) throws Exception {
		shadowOf((TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		// A ringing state waits 3 s so the announcements can run before the report is read.
		Thread.sleep(state == CALL_STATE_RINGING ? 3000 : 0);
		host.waitUntil(5000);
		return host.report();
	}

	@Test
	public void announceAndSpeaker() throws Exception {
		// Registers the contacts provider under the "com.android.contacts" authority, so
		// ContactDirectory adds and lookups reach it.
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		new ContactDirectory(RuntimeEnvironment.getApplication()).addContact("Anna Smith", null, null, "555-123-4567", null, null, null, null,
				null, null, null, null, null, null, null);
		host = AppHost.startAs("John");
		// "+1 555 123 4567" is cut to "5551234567" and then matched in the "555-123-4567" form
		// used by the stored contact.
		String ring = phone(CALL_STATE_RINGING, "+1 555 123 4567");
		// By default a call is shown, not spoken.
		assertTrue(ring.contains("shown: Call from Anna Smith") && !ring.contains("said: Call"));
		phone(CALL_STATE_OFFHOOK, null);
		phone(CALL_STATE_IDLE, null);
		assertTrue(host.say("announce incoming calls").contains("I will announce incoming calls."));
		ring = phone(CALL_STATE_RINGING, "555 765 4321");
		// An unknown number is announced, and both the digits-only form and the form as dialled
		// must appear.
		assertTrue(ring.contains("said: Call from 5557654321") && ring.contains("said: Call from 555 765 4321"));
		phone(CALL_STATE_OFFHOOK, null);
		phone(CALL_STATE_IDLE, null);
		// with Bluetooth audio the announcement waits for the headset, and the ringing callback returns at once
		shadowOf(host.activity.audioManager).setIsBluetoothScoAvailableOffCall(true);
		host.activity.audioManager.setBluetoothA2dpOn(true);
		long start = System.currentTimeMillis();
		shadowOf((TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(CALL_STATE_RINGING, "555 765 4321");
		shadowOf(Looper.getMainLooper()).idle();
		// The ringing callback must return well before the 8 s delay ends.
		assertTrue(System.currentTimeMillis() - start < 4000);
		ring = "";
		// Collects reports for up to about 15 s, until the delayed announcement arrives.
		for (int i = 0; i < 15 && !ring.contains("said: Call from 555 765 4321"); i++) {
			host.waitUntil(1000);
			ring += host.report();
		}
		assertTrue(ring, ring.contains("said: Call from 555 765 4321"));
		phone(CALL_STATE_OFFHOOK, null);
		phone(CALL_STATE_IDLE, null);
		host.activity.audioManager.setBluetoothA2dpOn(false);
		assertTrue(host.say("call anna on speaker").contains("Shall I call anna"));
		assertTrue(host.say("yes").contains("Calling anna"));
		// The dialled number is the contact's number in digits only.
		assertEquals("tel:5551234567", shadowOf(host.activity).getNextStartedActivity().getDataString());
		phone(CALL_STATE_OFFHOOK, null);
		// Answering the speaker call turns the speakerphone on, and idle turns it off again.
		assertTrue(host.activity.audioManager.isSpeakerphoneOn());
		phone(CALL_STATE_IDLE, null);
		assertFalse(host.activity.audioManager.isSpeakerphoneOn());
	}

	@Test
	public void wakeListeningPausedForCalls() throws Exception {
		// Clears the static listener so that this test's service registers its own.
		BackgroundService.callStateListener = null; // as in a new process: the listener of the test before stays with its own service
		host = AppHost.startAs("John");
		host.say("settings");
		host.tap("WAKE MODE");
		host.tap("Wake Up Mode : Off");
		host.tap("Wake Up Mode : Ignore");
		// Waits up to about 10 s until wake listening is active and not paused.
		for (int i = 0; i < 100 && (host.service.speechPaused || !host.service.recognizerActive); i++) Thread.sleep(100);
		// a call pauses wake listening, which resumes five seconds after it
		phone(CALL_STATE_RINGING, "555 765 4321");
		assertTrue(host.service.speechPaused);
		phone(CALL_STATE_IDLE, null);
		// Six seconds outlast the five-second resume delay.
		Thread.sleep(6000);
		assertFalse(host.service.speechPaused);
		// paused before the call, it stays paused after it
		host.service.setWakeListening(true);
		phone(CALL_STATE_RINGING, "555 765 4321");
		phone(CALL_STATE_IDLE, null);
		Thread.sleep(6000);
		assertTrue(host.service.speechPaused);
	}
}
