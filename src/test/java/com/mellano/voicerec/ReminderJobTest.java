package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

// J20: a calendar reminder is scheduled and spoken at its time
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {
	@Test
	public void reminderSpokenAtItsTime() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("remind me in 2 hours to water the plants").contains("OK, I will remind you to water the plants"));
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm due = null;
		for (int i = 0; i < 50 && due == null; i++, Thread.sleep(100))
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
				if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("ReminderReceiver")) due = alarm;
		assertTrue(Math.abs(due.getTriggerAtMs() - System.currentTimeMillis() - 7200000) < 60000);
		alarms.fireAlarm(due);
		app.waitUntil(3000);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		app.activity.onNewIntent(opened);
		app.waitUntil(3000);
		assertTrue(app.report().contains("said: Reminder: To Water The Plants"));
	}
}
