package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.InsteonHub;

// Insteon devices and scenes on and off, delayed off; set-up of zones and scenes
@RunWith(RobolectricTestRunner.class)
public class InsteonJobTest {
	@Test
	public void insteon() throws Exception {
		// what the user set up earlier: a switch, a relay controller whose sprinkler relay goes off after 60 s and whose pump stays on, a scene
		Application app = RuntimeEnvironment.getApplication();
		String hub = "127.0.0.1:" + InsteonHub.start();
		// Set directly because the app is started with start, not startAs.
		new SettingsStore(app).setFirstName("John");
		DeviceStore devices = new DeviceStore(app);
		devices.insertDevice(hub, "1A2B3C", "porch light", "Device with single switch", null, null, null, null);
		// Relay names, states and delays are colon-separated and paired by position: sprinkler
		// with 60, pump with 0.
		devices.insertDevice(hub, "4D5E6F", "garden", "EZIO40", "sprinkler:pump", "On:On", "60:0", null);
		devices.insertDevice("", "", "evening", "Scene", null, null, null, ";1;");
		// Closed before the app opens the same store.
		devices.close();
		AppHost host = AppHost.start();
		assertTrue(host.say("list my devices").contains("shown: 4D5E6F (EZIO40@" + hub + ") : garden"));
		assertTrue(host.say("turn on the porch light").contains("said: OK, porch light is on."));
		String off = host.say("turn off evening"); // a scene's answer comes after each of its devices has answered
		// Gathers output for up to ten more rounds of waitUntil(1000), until the scene's answer
		// appears.
		for (int i = 0; i < 10 && !off.contains("said: OK, evening is off."); i++, host.waitUntil(1000)) off += host.report();
		assertTrue(off.contains("said: OK, evening is off."));
		assertTrue(host.say("turn on the sprinkler").contains("said: OK, sprinkler is on."));
		assertTrue(host.say("turn on the pump").contains("said: OK, pump is on."));
		// A name nobody set up falls through to the generic retry reply, both shown and said, and
		// sends nothing to the hub.
		assertEquals("shown: Try saying again\nsaid: Try saying again\n", host.say("turn on the garage"));
		// Exactly four commands, in the order spoken: porch light on, scene off, sprinkler on,
		// pump on. The first two carry the switch's address and the last two the controller's.
		assertEquals("[02621A2B3C0F12FF, 02621A2B3C0F14FF, 02624D5E6F0F4500, 02624D5E6F0F4501]", InsteonHub.commands.toString());
		// the minute is up: the alarm sends the relay's off command
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("InsteonCommandReceiver"))
				alarm.operation.send();
		host.waitUntil(3000);
		// The last command recorded is the relay's off, sent when the alarm above fired.
		assertEquals("02624D5E6F0F4600", InsteonHub.commands.lastElement());
		// an X10 zone set up, added to the scene, then deleted
		host.say("add a new zone");
		host.say("same"); // the hub's address
		host.say("A1");
		host.tap("A1");
		host.say("garage");
		assertTrue(host.tap("garage").contains("said: The zone has been saved."));
		host.say("list my scenes");
		host.tap("evening");
		host.tap("Tap here to select zones and devices to add to this scene");
		// The zone's label in the list is built from the InsteonServerPort setting.
		String zone = "A1 (X10 Zone@127.0.0.1:" + host.activity.settings.getSetting("InsteonServerPort") + ") : garage";
		host.tap(zone);
		String garden = "4D5E6F (EZIO40@" + hub + ") : garden";
		host.tap(garden); // a second one from the same list
		// The screen marks a picked entry as added while the list stays open.
		assertTrue(host.screen().contains(zone + " (added)"));
		host.say("list my scenes");
		String scene = host.tap("evening"); // opened again: both are kept
		assertTrue(scene.contains("shown: " + zone + "\n") && scene.contains("shown: " + garden + "\n"));
		host.say("list my zones");
		// The new zone is item 1 in the zones list, so deleting it names garage.
		assertTrue(host.say("delete item 1").contains("said: garage has been deleted."));
	}
}
