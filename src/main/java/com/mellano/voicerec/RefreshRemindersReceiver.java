/*
 * onReceive only starts a new thread running the nested runnable bound to this receiver, so the
 * broadcast returns at once.
 */
package com.mellano.voicerec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The five-minute alarm of BackgroundService.scheduleRefreshReminders: the next calendar reminder
 * is looked up again off the main thread.
 */
public class RefreshRemindersReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	{
		new Thread(new RefreshRemindersReceiver$1(this)).start();
	}
}
