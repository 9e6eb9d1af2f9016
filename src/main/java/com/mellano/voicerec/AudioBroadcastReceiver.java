/*
 * Acts only on the release of the headset hook key: it asks the running BackgroundService to open
 * the activity, then ends an ordered broadcast so no later receiver handles the same press.
 */
package com.mellano.voicerec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Registered by BackgroundService while HeadphoneActivates is "On": a press of the wired headset
 * button opens the app.
 */
public class AudioBroadcastReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	{
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only the key-up is taken, so one click leads to one launch and not two.
		if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK || event.getAction() != KeyEvent.ACTION_UP)
			return;

		if (BackgroundService.instance != null)
			BackgroundService.instance.launchActivity();

		// keep the press from the media players below
		if (isOrderedBroadcast())
			abortBroadcast();
	}
}
