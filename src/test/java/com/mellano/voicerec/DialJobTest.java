/*
 * Checks the dial command. A spoken number is read back with its spaces removed and dialed only
 * after a yes. A no, or any other command, leaves it undialed. When asked for the speaker, the
 * speakerphone turns on as the call goes off-hook, and it is turned off again by voice.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// a spoken number dialed after confirmation, on the speaker when asked
@RunWith(RobolectricTestRunner.class)
public class DialJobTest {
	@Test
	public void dial() throws Exception {
		AppHost app = AppHost.startAs("John");
		// +1 555 1234 is joined into +15551234, with the plus sign kept.
		assertTrue(app.say("dial +1 555 1234").contains("said: Do you want me to dial +15551234?"));
		assertTrue(app.say("no").contains("said: OK, I will not dial it."));
		// other commands while a dial waits for its yes do not dial it
		assertTrue(app.say("dial 555 2222").contains("said: Do you want me to dial 5552222?"));
		// An unrelated command while the confirmation waits gets the retry prompt, and saying it
		// again still does not dial.
		assertTrue(app.say("share the list").contains("said: I'm sorry can you say that again?"));
		assertFalse(app.say("share the list").contains("said: Dialing"));
		// No activity was started, so no call intent went out.
		assertEquals(null, shadowOf(app.activity).getNextStartedActivity());
		assertTrue(app.say("dial 555 9876 on speaker").contains("said: Do you want me to dial 5559876?"));
		assertTrue(app.say("yes").contains("said: Dialing 5559876"));
		Intent call = shadowOf(app.activity).getNextStartedActivity();
		// ACTION_CALL places the call directly rather than opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5559876", call.getDataString());
		// the call is answered
		shadowOf((TelephonyManager) app.activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.waitUntil(5000);
		assertTrue(app.activity.audioManager.isSpeakerphoneOn());
		assertTrue(app.say("turn the speaker off").contains("said: The speakerphone is off."));
		assertFalse(app.activity.audioManager.isSpeakerphoneOn());
	}
}
