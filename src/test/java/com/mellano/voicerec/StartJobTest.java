/*
 * Starts the app once and asserts on the state and report the launch leaves.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// the launcher opens its main screen, binds the service, creates the modes on both sides and greets
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
	@Test
	public void startGreets() throws Exception {
		AppHost app = AppHost.start();
		assertNotNull(app.activity.findViewById(R.id.micButton));
		assertNotNull(app.activity.backgroundService);
		// Both sides must hold 38 modes, so adding a mode means changing both numbers.
		assertEquals(38, app.activity.voiceModes.size());
		assertEquals(38, BackgroundService.commandProcessor.modes.size());
		String start = app.report();
		// The report is the failure message, so a failed run prints it.
		assertTrue(start, start.contains("shown: Hello"));
		assertTrue(start, start.contains("said: Hello"));
	}
}
