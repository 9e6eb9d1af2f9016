/*
 * Drives the alarm feature end to end under Robolectric. It picks a ringtone from a shown list,
 * sets an alarm one hour ahead, fires it through the shadow AlarmManager, lets it snooze,
 * dismisses it and then cancels alarms. fire finds the scheduled ReminderReceiver alarm, checks
 * its trigger time, fires it, and hands the activity start that the receiver requested to
 * onNewIntent.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

// the chosen ringtone sounds at the alarm's time, snoozes when nobody answers, stops on a tap; alarms listed and cancelled
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {
	/**
	 * Shared by the test method and fire.
	 */
	AppHost app;

	@Test
	public void alarmSoundsSnoozesAndIsDismissed() throws Exception {
		app = AppHost.startAs("John");
		assertTrue(app.say("show alarm ringtones").contains("shown: Sunrise"));
		String ringtone = app.activity.settings.getSetting("defaultAlarmRingTone");
		app.tap("Sunrise");
		// Arguments are evaluated left to right, so the old tone is compared with the new one, and
		// ringtone then holds the chosen tone for the later checks.
		assertNotEquals(ringtone, ringtone = app.activity.settings.getSetting("defaultAlarmRingTone"));
		assertTrue(app.say("wake me up in 1 hour").contains("said: OK, your alarm is set for"));
		assertTrue(app.say("list my alarms").contains("shown: Alarm : "));
		// 3600000 ms is the one hour just requested.
		assertTrue(fire(3600000).contains("tap to dismiss"));
		assertEquals(ringtone, shadowOf(app.activity.alarmController.player).getSourceUri().toString());
		// Five idle minutes with no tap must release the player, leaving it null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertNull(app.activity.alarmController.player);
		// The snooze alarm is expected 300000 ms, which is five minutes, ahead.
		assertTrue(fire(300000).contains("tap to dismiss"));
		// A second start while the alarm sounds must keep the same ringtone source.
		app.activity.alarmController.startAlarm(app.activity, app.activity.getLastIndex()); // started again while it sounds
		assertEquals(ringtone, shadowOf(app.activity.alarmController.player).getSourceUri().toString());
		app.tap(app.activity.getItem(app.activity.getLastIndex()));
		assertFalse(app.activity.alarmController.isPlaying);
		assertTrue(app.say("cancel my alarm").contains("said: You have no alarms set."));
		app.say("set an alarm for 7 am");
		app.say("set an alarm for 8 am");
		// With two alarms a list is shown, and tapping its last item cancels that one alone.
		app.say("cancel my alarm"); // two: the one tapped is cancelled
		app.tap(app.activity.getItem(app.activity.getLastIndex()));
		// One alarm is left, so cancelling answers directly without a list.
		assertTrue(app.say("cancel my alarm").contains("said: Your alarm has been cancelled."));
	}

	// fires the ReminderReceiver alarm due in ms and opens the activity with what the receiver starts
	String fire(long ms) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm due = null;
		// Polls up to 50 times at 100 ms, about 5 s, until the alarm is scheduled.
		for (int i = 0; i < 50 && due == null; i++, Thread.sleep(100))
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
				if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("ReminderReceiver")) due = alarm;
		// The trigger must fall within 10 s of now plus ms.
		assertTrue(Math.abs(due.getTriggerAtMs() - System.currentTimeMillis() - ms) < 10000);
		alarms.fireAlarm(due);
		app.waitUntil(3000);
		// Delivers the intent the receiver started, as the system would for a running activity.
		app.activity.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		app.waitUntil(3000);
		return app.report();
	}
}
