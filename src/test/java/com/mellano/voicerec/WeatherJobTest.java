/*
 * Asks for the weather three ways and checks the spoken answers. The degrees and conditions are
 * exact, so they must match what the weather lookup returns in the test run.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// weather forecast for a city or here
@RunWith(RobolectricTestRunner.class)
public class WeatherJobTest {
	@Test
	public void forecast() throws Exception {
		AppHost app = AppHost.startAs("John");
		String london = app.say("weather forecast for London this week");
		assertTrue(london, london.contains("said: It is 54 degrees and Partly Cloudy in London.") && london.contains("Light rain, high 55, low 45."));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.8566);
		here.setLongitude(2.3522);
		here.setTime(System.currentTimeMillis());
		// A fresh GPS fix at Paris's coordinates, stamped now, is pushed to LocationManager so
		// "what is the weather" answers for Paris.
		shadowOf((LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		String h = app.say("what is the weather");
		assertTrue(h, h.contains("said: It is 61 degrees and Sunny in Paris."));
		assertTrue(app.say("weather in Atlantis").contains("said: Sorry, I couldn't get the weather right now."));
	}
}
