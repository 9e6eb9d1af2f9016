/*
 * Checks the licence flags after a start in which the licence is refused, and finds that the app
 * keeps running as a trial. It then backdates the first-use setting by 30 days and runs the check
 * again with the app's callback. That ends the trial, and the screen says so.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.licensing.LicenseChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// the licence server refuses; the app runs as a trial, and says so once the trial is over
@RunWith(RobolectricTestRunner.class)
public class LicenceJobTest {
	@Test
	public void refusedLicenceKeepsTheTrial() throws Exception {
		AppHost app = AppHost.start();
		assertFalse(ActivityMain.licenseValid);
		assertTrue(ActivityMain.trialVersion && ActivityMain.hasTrial);
		assertFalse(app.activity.isFinishing());

		// 30 days of 86400000 ms each, counted back from now.
		long monthAgo = System.currentTimeMillis() - 30L * 86400000;
		// The key depends on the edition, so the backdated date lands where the running edition
		// reads it.
		app.activity.settings.storeValue(ActivityMain.avxVersion ? "FirstUseDateAVX" : "FirstUseDate", Long.toString(monthAgo));
		// A fresh check with the app's own callback judges the trial against the stored date.
		new LicenseChecker(app.activity).checkAccess(new LicenseCallback(app.activity));
		assertFalse(ActivityMain.hasTrial);
		assertTrue(app.report().contains("shown: The trial period has ended."));
	}
}
