/*
 * Checks the screen-lock switch through the keyguard lock held by the service, and keep-awake
 * through the window's FLAG_KEEP_SCREEN_ON. It also checks the wake lock after the timeout task
 * and the keep-awake-in-car-mode setting.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;

// the screen lock turned off and on by voice, and the screen kept awake
@RunWith(RobolectricTestRunner.class)
public class ScreenLockJobTest {
	@Test
	public void screenLockAndKeepAwake() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("turn off screen lock").contains("said: The screen lock is Off."));
		// The service keeps a disabled keyguard lock while the screen lock is off.
		assertFalse(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(app.service.keyguardLock)).isEnabled());
		assertTrue(app.say("turn on screen lock").contains("said: The screen lock is On."));
		// Turning the lock back on drops the held keyguard lock, leaving the field null.
		assertNull(app.service.keyguardLock);
		assertTrue(app.say("turn on keep awake").contains("said: Keep awake is On."));
		// The flag is tested by bitmask, since the window sets other flags too.
		assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(app.say("turn off keep awake").contains("said: Keep awake is Off."));
		assertFalse((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		app.activity.acquireScreenLock();
		new ScreenTimeoutTask(app.activity).run(); // the screen may sleep again after the timeout
		// Passes whether the task released the wake lock or no lock exists at all.
		assertTrue(app.activity.wakeLock == null || !app.activity.wakeLock.isHeld());
		app.say("set keep awake in car mode on");
		app.say("turn car mode on");
		// Keep-awake was turned off above, so the flag can only come from the car-mode setting.
		assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
