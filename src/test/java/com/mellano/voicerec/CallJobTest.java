/*
 * Drives incoming-call handling through Robolectric's TelephonyManager shadow. A ringing call from
 * a known contact is only shown until announcing is turned on. After that, an unknown number is
 * said both with its digits joined and as it came. It then places a call on speaker and checks
 * that the speakerphone follows the off-hook and idle states. The phone helper sets the state,
 * pauses and returns the transcript, so each change is checked after the app has reacted.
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
	/**
	 * Set in the test before phone is first called; phone reads it.
	 */
	AppHost host;

	// the telephony host tells the listeners of the activity and the service; a call rings for three seconds
	String phone(int state, String number) throws Exception {
		shadowOf((TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		// Only a ringing state sleeps, for three seconds; other states move on at once.
		Thread.sleep(state == CALL_STATE_RINGING ? 3000 : 0);
		host.waitUntil(5000);
		return host.report();
	}

	@Test
	public void announceAndSpeaker() throws Exception {
		// Registers ContactsStore under the contacts authority, so the contact added below and the
		// lookups by number use it.
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		new ContactDirectory(RuntimeEnvironment.getApplication()).addContact("Anna Smith", null, null, "555-123-4567", null, null, null, null,
				null, null, null, null, null, null, null);
		host = AppHost.startAs("John");
		// The ringing number carries a country code and spaces, yet it is matched to the stored
		// contact.
		String ring = phone(CALL_STATE_RINGING, "+1 555 123 4567");
		assertTrue(ring.contains("shown: Call from Anna Smith") && !ring.contains("said: Call"));
		// Off-hook then idle ends the call before the next ring.
		phone(CALL_STATE_OFFHOOK, null);
		phone(CALL_STATE_IDLE, null);
		assertTrue(host.say("announce incoming calls").contains("I will announce incoming calls."));
		ring = phone(CALL_STATE_RINGING, "555 765 4321");
		// An unknown number is said twice: once with its digits joined and once as it came.
		assertTrue(ring.contains("said: Call from 5557654321") && ring.contains("said: Call from 555 765 4321"));
		phone(CALL_STATE_OFFHOOK, null);
		phone(CALL_STATE_IDLE, null);
		assertTrue(host.say("call anna on speaker").contains("Shall I call anna"));
		assertTrue(host.say("yes").contains("Calling anna"));
		// The dialed number has its dashes removed.
		assertEquals("tel:5551234567", shadowOf(host.activity).getNextStartedActivity().getDataString());
		phone(CALL_STATE_OFFHOOK, null);
		// The speaker turns on only once the call goes off-hook, and off again at idle.
		assertTrue(host.activity.audioManager.isSpeakerphoneOn());
		phone(CALL_STATE_IDLE, null);
		assertFalse(host.activity.audioManager.isSpeakerphoneOn());
	}
}
