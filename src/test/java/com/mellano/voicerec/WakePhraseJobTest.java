package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// the wake phrase in the background opens the app with the rest; open/close and enable/disable shortcuts; let-go pauses; the charger switches wake mode on
@RunWith(RobolectricTestRunner.class)
public class WakePhraseJobTest {
	static Intent opened() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// the service listens again once it has spoken
	static void listening(AppHost app) throws Exception {
		for (int i = 0; i < 100 && !app.service.recognizerActive; i++) Thread.sleep(100);
	}

	@Test
	public void wakePhraseAndShortcuts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppHost app = AppHost.startAs("John");
		app.say("settings");
		app.tap("WAKE MODE");
		app.tap("Let Go Resume after : 2 minutes");
		assertEquals("3", app.activity.settings.getSetting("LetGoResume"));
		// on the charger wake mode is on, and it goes off again when the charger is pulled
		app.tap("Enable when Power Connected : Off");
		context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		app.waitUntil(3000);
		assertTrue(app.service.wakeMode);
		context.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		app.waitUntil(3000);
		assertFalse(app.service.wakeMode);
		app.say("settings");
		app.tap("WAKE MODE");
		app.tap("Wake Up Mode : Off");
		app.tap("Wake Up Mode : Ignore");
		assertTrue(app.service.wakeMode);
		assertTrue(app.answer("open camera").contains("said: OK, camera."));
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, opened().getAction());
		listening(app);
		assertTrue(app.answer("disable wifi").contains("said: OK, wifi is off."));
		assertFalse(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		listening(app);
		app.answer("let go");
		assertNull(opened());
		Thread.sleep(4000);
		assertFalse(app.service.recognizerActive);
		app.answer("hey android remind me in 2 hours to water the plants");
		Intent intent = opened();
		assertEquals("remind me in 2 hours to water the plants", intent.getStringArrayListExtra(Intent.EXTRA_TEXT).get(0));
		// the same commands from another app, sent to the launcher, run nothing
		Intent other = new Intent(Intent.ACTION_MAIN).setClassName(context, "com.mellano.voicerec.avx.ActivityMain");
		app.activity.onNewIntent(other.putStringArrayListExtra(Intent.EXTRA_TEXT, intent.getStringArrayListExtra(Intent.EXTRA_TEXT)));
		app.waitUntil(3000);
		assertFalse(app.report().contains("water the plants"));
		app.activity.onNewIntent(intent);
		String shown = "";
		for (int i = 0; i < 20 && !shown.contains("said:"); i++) {
			app.waitUntil(1000);
			shown += app.report();
		}
		assertTrue(shown, shown.contains("said: OK, I will remind you to water the plants"));
	}
}
