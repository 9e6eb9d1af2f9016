/*
 * Checks the map, directions and navigation commands by reading the data URI of each started
 * activity. One contact with only a home postal address is written into a shadow contacts provider
 * first, so that possessive place names can resolve to it. Each next() call consumes one started
 * activity, so the order of the assertions has to follow the order of the commands.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ContactsStore;

// map, directions or navigation to a spoken place or a contact's address
@RunWith(RobolectricTestRunner.class)
public class MapsJobTest {
	@Test
	public void mapsAndDirections() throws Exception {
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		new ContactDirectory(RuntimeEnvironment.getApplication()).addContact("Mary Jones", null, null, null, null, "1 Main Street", "Springfield",
				"IL", "62701", null, null, null, null, null, null);
		AppHost app = AppHost.startAs("John");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.8566);
		here.setLongitude(2.3522);
		// Directions build their start point from this fix.
		shadowOf((LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		assertTrue(app.say("directions to the train station").contains("said: Getting directions to the train station."));
		// A spoken place that is not an address is sent as a query near the current coordinates.
		assertEquals("http://maps.google.com/maps?&saddr=48.8566,2.3522&daddr=the train station near 48.8566,2.3522", next());
		assertTrue(app.say("show me Mary's house on the map").contains("said: Loading a map of mary's house."));
		// The contact's address fields are joined with ", " into one geo query.
		assertEquals("geo:0,0?q=1 Main Street, Springfield, IL, 62701", next());
		assertTrue(app.say("navigate to 10 Downing Street London").contains("said: Navigating to 10 downing street london."));
		// The spoken destination is passed on lower-cased, as recognised.
		assertEquals("google.navigation:q=10 downing street london", next());
		assertTrue(app.say("show me a map").contains("said: What place do you want to see on the map?"));
		// With no place given, the app keeps adding words to the place until the user says "done".
		assertTrue(app.say("the louvre").contains("said: the louvre. Say more, or say done."));
		assertTrue(app.say("done").contains("said: Loading a map of the louvre."));
		assertEquals("geo:0,0?q=the louvre", next());
		// The contact has a home address only, so asking for a work address fails with no intent
		// started.
		assertTrue(app.say("directions to Mary's work address").contains("said: Mary Jones has no address of that type."));
	}

	/**
	 * Throws NullPointerException when the command started no activity, because
	 * getNextStartedActivity then returns null.
	 */
	static String next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
	}
}
