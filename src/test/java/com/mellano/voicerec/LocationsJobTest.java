/*
 * Checks the saved-places commands end to end. A place gets its name by a spoken word that must
 * then be tapped, directions and display use the stored coordinates, and a place chosen on the map
 * screen comes back into the same naming dialogue. The helper next() consumes the app-wide queue
 * of started activities, so each call reads the intent the preceding command launched.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// save the current location under a name; list and show saved locations; pick one on the map
@RunWith(RobolectricTestRunner.class)
public class LocationsJobTest {
	@Test
	public void saveListPick() throws Exception {
		AppHost app = AppHost.startAs("John");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.8566);
		here.setLongitude(2.3522);
		// The fix carries the current time, so it is fresh when the save command reads it.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		assertTrue(app.say("save my current location").contains("said: What name do you want to give this location?"));
		assertTrue(app.say("home").contains("said: Which of these names did you say?"));
		// Three steps are needed: ask for a name, offer the heard word as a choice, and save only
		// when the choice is tapped.
		assertTrue(app.tap("home").contains("said: The location has been saved."));
		assertTrue(app.say("directions to home").contains("said: Getting directions to home."));
		// Start and destination are both the saved spot, since the phone has not moved; the
		// destination uses the "loc:" form so the maps app treats it as coordinates.
		assertEquals("http://maps.google.com/maps?&saddr=48.8566,2.3522&daddr=loc:48.8566,2.3522", next().getDataString());
		app.say("pick a place on the map");
		// Cancelling here leaves nothing saved; the second attempt starts the pick over from the
		// top.
		assertTrue(app.say("cancel").contains("said: OK, cancelled."));
		app.say("pick a place on the map");
		app.say("the eiffel tower");
		// The description grows turn by turn until "done" sends it to the map screen.
		assertTrue(app.say("done").contains("said: Showing the eiffel tower on the map. Pick the exact spot to save."));
		// the map screen opens; the user taps a spot north-east of the centre and goes back
		Intent open = next();
		// Builds the map screen from the very intent the app started, so it gets the app's extras.
		MapsActivity map = Robolectric.buildActivity(MapsActivity.class, open).setup().get();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle(); // the map is centred on the UI thread
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
		map.finish();
		// Even with RESULT_CANCELED and no data, the app goes on to ask for a name for the tapped
		// spot.
		shadowOf(app.activity).receiveResult(open, Activity.RESULT_CANCELED, null);
		Thread.sleep(2500);
		// Waits up to five seconds for the app's reply to the returned result before reading it.
		app.waitUntil(5000);
		assertTrue(app.report().contains("said: What name do you want to give this location?"));
		app.say("tower");
		app.tap("tower");
		String list = app.say("list my saved locations");
		assertTrue(list, list.contains("shown: tower") && list.contains("shown: home"));
		assertTrue(app.tap("tower").contains("said: Displaying tower on the map."));
		// The tapped spot lies north-east of home: latitude 48.859621 is 0.003021 above 48.8566
		// and longitude 2.358208 is 0.006008 above 2.3522.
		assertEquals("geo:0,0?q=loc:48.859621,2.358208", next().getDataString());
	}

	/**
	 * Returns null once no started activity is left, so the callers above fail at once if a
	 * command started nothing.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
