package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J47: car mode screen, its commands and buttons
@RunWith(RobolectricTestRunner.class)
public class CarModeJobTest {
	AppHost host;

	// taps the button with that label on the car-mode screen
	String press(String label) throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		host.activity.findViewById(R.id.carScreen).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		host.report();
		found.get(0).performClick();
		Thread.sleep(1500); // the buttons work on their own threads
		host.waitUntil(5000);
		return host.report();
	}

	@Test
	public void carMode() throws Exception {
		host = AppHost.startAs("John");
		Thread.sleep(3000); // the app looks for a running player before it binds its own
		host.say("play music");
		host.say("turn on car mode");
		View screen = host.activity.findViewById(R.id.carScreen);
		assertEquals(View.VISIBLE, screen.getVisibility());
		press("Skip");
		assertEquals("Rise Up", MusicController.bulletproofPlayer.getTrackName());
		press("Shuffle");
		assertEquals(MusicController.SHUFFLE_NORMAL, MusicController.bulletproofPlayer.shuffleMode);
		host.say("turn on car mode custom buttons");
		assertTrue(press("Default").contains("said: Profile Default is active"));
		assertEquals("shown: Say the command for this button.\nsaid: Say the command for this button.\n", press("Custom"));
		press("Car Mode");
		assertFalse(host.activity.isInCarMode());
		assertEquals(View.GONE, screen.getVisibility());
	}
}
