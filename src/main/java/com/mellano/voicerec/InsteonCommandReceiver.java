/*
 * Receives a broadcast carrying controller, device and command extras and sends the command
 * through DeviceStore on a new thread, so onReceive returns at once. A null result or any
 * non-empty result is reported through log, which speaks the text via the running
 * BackgroundService or, without one, writes it to the debug log.
 */
package com.mellano.voicerec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class InsteonCommandReceiver extends BroadcastReceiver
{
	public void log(String text)
	{
		if (BackgroundService.instance != null)
		{
			BackgroundService.instance.speakText("INST:" + text);
		}
		else
		{
			Log.d("bullet", text);
		}
	}
	
	public void onReceive(final Context context, Intent intent)
	{
		// Recover the key variables from the intent
		Bundle bundle = intent.getExtras();
		final String address = bundle.getString("controller");
		final String device = bundle.getString("dev");
		final String command = bundle.getString("command");
		
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				String result = (new DeviceStore(context)).sendDeviceCommand(address, device, command);
				// An empty result counts as quiet success and is not reported; only null or
				// non-empty results are logged.
				if (result == null)
				{
					log("Result was null executing: " + command + " on device: " + device + " at address: " + address);
				}
				else if (!result.equals(""))
				{
					log("Result: " + result + "\nexecuting: " + command + " on device: " + device + " at address: " + address);
				}
			}
		});
		thread.start();
	}
}
