/*
 * Turns on Facebook and birthday announcements through the settings screen and reads the feed to
 * its end. It then fires the daily reminder alarm the app scheduled and follows the birthday
 * prompt through to a wall post. The heard helper gathers output until an expected phrase appears,
 * because the feed and the reminder speak from the background service. The post is checked by
 * querying the Facebook client's stream.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

// Facebook birthdays announced daily, with a wish posted on the friend's wall
@RunWith(RobolectricTestRunner.class)
public class FacebookBirthdayJobTest {
	@Test
	public void birthdays() throws Exception {
		AppHost app = AppHost.startAs("John");
		app.say("settings");
		app.tap("FACEBOOK");
		// Tapping a toggle whose label ends in No switches it on.
		app.tap("Facebook Enabled : No");
		app.tap("Announce birthdays : No");
		app.say("check facebook");
		for (int i = 0; i < 4; i++) { // the feed read, each post answered "no": the birthday's "yes" below is still a wish
			heard(app, "or like it?");
			app.answer("no");
		}
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Finds the alarm whose pending intent targets the reminder receiver, checks that it
		// repeats once a day, and fires it once.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("FacebookReminderReceiver")) {
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
				alarms.fireAlarm(alarm);
				break;
			}
		assertTrue(heard(app, "Happy Birthday?").contains("said: It's Jamie Lee's Birthday today. Would you like to wish her a Happy Birthday?"));
		ActivityMain.addOnUnlocked = true; // the add-on bought: posting is locked in the lite edition
		app.answer("yes");
		// The service starts the activity with the answer, and handing that intent to onNewIntent
		// delivers it as Android would to the running activity.
		app.activity.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		app.waitUntil(10000);
		assertTrue(app.report().contains("said: What would you like your wall post to say?"));
		app.say("happy birthday");
		app.say("done");
		assertTrue(app.say("yes").contains("said: Posting your wall post on Jamie Lee's wall"));
		// Gives the post time to reach the client before it is queried.
		Thread.sleep(1000);
		// The message on the friend's wall is the dictated text, capitalised and with a closing
		// period.
		assertEquals("Happy birthday.", ((String[]) app.activity.facebookClient.query(new String[] { "message" },
				"select message from stream where source_id = '101' and actor_id = me()").get(0))[0]);
	}

	// what the app showed and said within 30 s, until it says the text given
	String heard(AppHost app, String text) throws Exception {
		String out = "";
		// Each round calls waitUntil(1000), appends the report, then sleeps a second. The loop
		// stops early once the text appears, and otherwise returns everything heard, so the
		// caller's assertion fails.
		for (int i = 0; i < 30 && !out.contains(text); i++, Thread.sleep(1000)) {
			app.waitUntil(1000);
			out += app.report();
		}
		return out;
	}
}
