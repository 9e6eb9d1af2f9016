/*
 * Creates one widget of each provider through the shadow widget manager and reads their text views
 * after spoken commands change reminders and settings. The reminder view shows the next reminder's
 * title and time, and the status lines follow the shake and display settings. The first image
 * opens the launcher activity. The second sends a service intent; once that intent is handed to
 * onStartCommand, it turns wake mode off, stores Off and opens the main activity.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// the home-screen widgets show the next reminder and the status; taps open the app or toggle wake mode
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {
	/**
	 * finds the view tree the shadow manager rendered for a widget and returns the text of one
	 * TextView in it
	 */
	static String text(AppWidgetManager widgets, int widget, int id) {
		return ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(id)).getText().toString();
	}

	@Test
	public void widgets() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppHost app = AppHost.startAs("John");
		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		int avx = shadowOf(widgets).createWidget(AVXWidget.class, R.layout.avxwidget_layout);
		int eva = shadowOf(widgets).createWidget(EVAWidget.class, R.layout.evawidget_layout);
		// gives both providers time to draw their first content
		app.waitUntil(2000);
		assertEquals("No Reminders ", text(widgets, avx, R.id.reminderText));
		assertEquals("Shake On, Sensitivity 5", text(widgets, eva, R.id.statusLine1));
		app.say("remind me in 2 hours to water the plants");
		app.waitUntil(2000);
		// title-cased text and a full stop, then weekday, month, two-digit day, hh:mm and AM or
		// PM, each followed by a space
		assertTrue(text(widgets, avx, R.id.reminderText).matches("To Water The Plants\\. \\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d [AP]M "));
		app.say("display incoming text messages"); // a settings change updates both widgets
		app.say("set the shake sensitivity to 7");
		app.waitUntil(2000);
		assertEquals("Shake On, Sensitivity 7", text(widgets, eva, R.id.statusLine1));
		assertTrue(text(widgets, eva, R.id.statusLine2).startsWith("Display Texts"));
		app.say("turn off shake");
		app.waitUntil(2000);
		assertEquals("Shake Off", text(widgets, eva, R.id.statusLine1));
		shadowOf(widgets).getViewFor(avx).findViewById(R.id.imageA).performClick();
		assertEquals(com.mellano.voicerec.avx.ActivityMain.class.getName(), shadowOf(app.activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
		app.say("settings");
		app.tap("WAKE MODE");
		app.tap("Wake Up Mode : Off");
		app.tap("Wake Up Mode : Ignore");
		assertTrue(app.service.wakeMode);
		shadowOf(widgets).getViewFor(avx).findViewById(R.id.imageB).performClick();
		Intent toggle;
		while ((toggle = shadowOf(app.activity.getApplication()).getNextStartedService()).getExtras() == null);
		// the shadow only records the service start, so the test passes the intent to the running
		// service itself
		app.service.onStartCommand(toggle, 0, 1);
		Intent opened = null;
		// polls for up to ten seconds for the activity the toggle opens
		for (int i = 0; i < 100 && opened == null; i++, Thread.sleep(100)) opened = shadowOf(app.activity.getApplication()).getNextStartedActivity();
		assertFalse(app.service.wakeMode);
		assertEquals("Off", app.service.settings.getSetting("WakeUpMode"));
		assertEquals(ActivityMain.class.getName(), opened.getComponent().getClassName()); // the entry to the main activity that only this app starts
	}
}
