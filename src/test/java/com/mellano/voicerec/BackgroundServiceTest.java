/*
 * Checks that BackgroundService returns its binder only for an intent whose action is the
 * IBackgroundService interface name, and that this binder survives
 * BackgroundServiceStub.asInterface.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
	// the activity gets the service's binder only for the IBackgroundService action
	@Test
	public void bindsOnlyForItsInterface() throws Exception {
		BackgroundService service = Robolectric.buildService(BackgroundService.class).get();
		IBinder binder = service.onBind(new Intent(IBackgroundService.class.getName()));
		// assertSame shows that wrapping the binder and asking for it back gives the very same
		// object.
		assertSame(binder, BackgroundServiceStub.asInterface(binder).asBinder());
		assertNull(service.onBind(new Intent("com.mellano.voicerec.BACKGROUND_SERVICE")));
	}
}
