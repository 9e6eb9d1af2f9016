/*
 * Sends headset-hook key events as ordered media-button broadcasts and checks which activity, if
 * any, each one starts. Before the setting is changed a key release opens nothing. After it is
 * turned on, a press alone still opens nothing, and only the release starts the main activity.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// the headset button opens the app once the user has turned it on in the settings
@RunWith(RobolectricTestRunner.class)
public class HeadsetJobTest {
	/**
	 * the key event travels as the media-button extra; the two-second wait gives receivers time to
	 * act before the caller looks for a started activity
	 */
	static void press(AppHost app, int action) {
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(button, null);
		app.waitUntil(2000);
	}

	@Test
	public void headsetButtonOpensTheApp() throws Exception {
		AppHost app = AppHost.startAs("John");
		press(app, KeyEvent.ACTION_UP);
		// while the setting still reads Off, the release starts nothing
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		app.say("settings");
		app.tap("INTERFACE");
		// tapping the row that reads Off turns the setting on
		app.tap("Wired headphone button activates : Off");
		// the key-down alone starts nothing; the key-up that follows opens the app
		press(app, KeyEvent.ACTION_DOWN);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		press(app, KeyEvent.ACTION_UP);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), opened.getComponent().getClassName()); // the entry to the main activity that only this app starts
	}
}
