package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
	// the activity gets the service's binder only for the IBackgroundService action
	@Test
	public void bindsOnlyForItsInterface() throws Exception {
		BackgroundService service = Robolectric.buildService(BackgroundService.class).get();
		IBinder binder = service.onBind(new Intent(IBackgroundService.class.getName()));
		assertSame(binder, BackgroundServiceStub.asInterface(binder).asBinder());
		assertNull(service.onBind(new Intent("com.mellano.voicerec.BACKGROUND_SERVICE")));
	}

	// J53: releasing the headset button opens the app, pressing it does not
	@Test
	public void headsetButtonOpensTheApp() {
		BackgroundService service = Robolectric.buildService(BackgroundService.class).get();
		BackgroundService.instance = service;
		AudioBroadcastReceiver receiver = new AudioBroadcastReceiver();
		Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON);

		receiver.onReceive(service, press.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		receiver.onReceive(service, press.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(service.getPackageName() + ".ActivityMain", started.getComponent().getClassName());
		BackgroundService.instance = null;
	}
}
