/*
 * Exercises the car-mode screen. It covers turning it on by voice, the player buttons, a custom
 * button set up from a spoken command and label, and a contact button that asks before calling. It
 * also covers leaving car mode by its button and entering and leaving it on dock broadcasts. The
 * press helper finds a button by its text inside the car screen, clicks it and waits for the work
 * it starts. Button sets are switched by voice before their buttons are pressed.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ContactsStore;

// car mode screen, its commands and buttons
@RunWith(RobolectricTestRunner.class)
public class CarModeJobTest {
	/**
	 * Set in the test before the first press; press reads it.
	 */
	AppHost host;

	// taps the button with that label on the car-mode screen
	String press(String label) throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches text without regard to case and as a part of the label, so
		// the label must be distinct enough for the wanted button to come first.
		host.activity.findViewById(R.id.carScreen).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// Drains the transcript so the returned report holds only what the click produced.
		host.report();
		// get(0) throws if no button on the car screen carries the label.
		found.get(0).performClick();
		Thread.sleep(1500); // the buttons work on their own threads
		host.waitUntil(5000);
		return host.report();
	}

	@Test
	public void carMode() throws Exception {
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		new ContactDirectory(RuntimeEnvironment.getApplication()).addContact("Lena Park", null, null, "555-222-3333", null, null, null, null,
				null, null, null, null, null, null, null);
		host = AppHost.startAs("John");
		Thread.sleep(3000); // the app looks for a running player before it binds its own
		host.say("turn on car mode");
		View screen = host.activity.findViewById(R.id.carScreen);
		assertEquals(View.VISIBLE, screen.getVisibility());
		press("Play"); // nothing queued: the library's songs
		// bulletproofPlayer is a static field, so the test reads the player's state directly.
		assertTrue(MusicController.bulletproofPlayer.isPlaying());
		press("Skip");
		// With nothing queued, Skip moves to the next library track, expected to be Rise Up.
		assertEquals("Rise Up", MusicController.bulletproofPlayer.getTrackName());
		press("Shuffle");
		assertEquals(MusicController.SHUFFLE_NORMAL, MusicController.bulletproofPlayer.shuffleMode);
		host.say("turn on car mode custom buttons");
		assertTrue(press("Default").contains("said: Profile Default is active"));
		assertEquals("shown: Say the command for this button.\nsaid: Say the command for this button.\n", press("Custom"));
		host.say("blorp");
		// An unknown phrase is refused, and the dialog takes the next spoken command.
		assertTrue(host.tap("blorp").contains("said: That is not a command I know."));
		host.say("what is 2 plus 3");
		host.tap("what is 2 plus 3");
		host.say("sums");
		// The button takes the command first, then a spoken label, each confirmed by tapping it.
		assertTrue(host.tap("sums").contains("said: The button has been set up."));
		assertTrue(host.say("what is 1 plus 1").contains("said: 2")); // the dialog's grammar ended with it
		host.say("turn on car mode calls");
		press("Fav 1");
		host.say("quentin");
		// A name that matches no contact is refused, and the next spoken name is tried.
		assertTrue(host.tap("quentin").contains("said: I couldn't find that contact."));
		host.say("lena");
		host.tap("lena");
		// The contact is picked from a line that shows the name in bold, followed by the number.
		assertTrue(host.tap("<b>Lena Park</b> mobile: 555-222-3333").contains("said: The contact button has been set up."));
		press("Lena Park");
		Thread.sleep(5000); // the call waits until listening stops
		host.waitUntil(5000);
		assertTrue(host.report().contains("said: Shall I call Lena Park mobile?"));
		host.say("no");
		// The Car Mode button leaves car mode and hides the screen.
		press("Car Mode");
		assertFalse(host.activity.isInCarMode());
		assertEquals(View.GONE, screen.getVisibility());
		host.say("settings");
		host.tap("CAR MODE");
		// Taps the option shown as Off in the car mode settings, before the dock broadcasts are
		// sent.
		host.tap("In Car Mode On when Docked : Off");
		// A car dock state enters car mode; the undocked state below leaves it.
		host.activity.sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
		host.waitUntil(2000);
		assertTrue(host.activity.isInCarMode());
		host.activity.sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
		host.waitUntil(2000);
		assertFalse(host.activity.isInCarMode());
	}
}
