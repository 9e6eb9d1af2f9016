/*
 * Checks each switch through the system service it changes. wake is called before every phrase so
 * the phrase reaches a listening service.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Switches [10022] (the wake phrase's "enable/disable" shortcut): while wake listening, Wi-Fi, Bluetooth or silent mode turned on or off
@RunWith(RobolectricTestRunner.class)
public class SwitchesJobTest {
	AppHost app;

	@Test
	public void enableAndDisable() throws Exception {
		app = AppHost.startAs("John");
		WifiManager wifi = (WifiManager) app.activity.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is turned off first so "enable wifi" has a change to show.
		wifi.setWifiEnabled(false);
		assertTrue(wake("enable wifi").contains("said: OK, wifi is on."));
		assertTrue(wifi.isWifiEnabled());
		assertTrue(wake("disable bluetooth").contains("said: OK, bluetooth is off."));
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(wake("enable silent mode").contains("said: OK, silent mode is on."));
		// Silent mode is expected as vibrate, not RINGER_MODE_SILENT.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, ((AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
	}

	// the service stops listening 3 s after its answer; the user turns wake listening on again
	String wake(String phrase) throws Exception {
		app.activity.startWakeListening();
		app.waitUntil(3000);
		String said = app.answer(phrase);
		// 3.5 s outlasts the 3 s timeout, so the next wake starts from stopped listening.
		Thread.sleep(3500);
		return said;
	}
}
