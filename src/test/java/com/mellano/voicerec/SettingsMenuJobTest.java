/*
 * Walks the settings menu by taps. A heading lists its settings as "name : value" rows, and
 * tapping a row either toggles it or opens a text dialog. type() fills the latest dialog and
 * confirms it, so the tap that opens a dialog must come before each call.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// the settings menu by voice; a tapped heading opens its settings, a tapped setting changes; Evernote and e-mail credentials
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuJobTest {
	@Test
	public void settingsMenu() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("settings").contains("said: Here are your settings."));
		// Each row reads "label : current value".
		assertTrue(app.tap("MISC").contains("shown: Play Yes... greeting : Yes"));
		app.tap("Play Yes... greeting : Yes");
		// Tapping a Yes setting flips it, and the change is stored under the setting's key.
		assertEquals("No", app.activity.settings.getSetting("PlayHelloGreet"));
		app.tap("EVERNOTE");
		// An unset text setting shows nothing after the colon; tapping it asks for text.
		assertTrue(app.tap("Evernote Username : ").contains("said: Please type your Evernote username."));
		assertTrue(type(app, "jsmith").contains("said: I saved your Evernote username."));
		app.tap("Evernote Password : ");
		assertTrue(type(app, "secret").contains("said: I saved your Evernote password."));
		assertEquals("jsmith", app.activity.settings.getSetting("EvernoteUsername"));
		assertEquals("secret", app.activity.settings.getSetting("EvernotePassword"));
		app.tap("EMAIL");
		// With no accounts the count shows 0, and opening it offers to add one.
		assertTrue(app.tap("Configured Accounts : 0").contains("shown: Add a new account"));
	}

	static String type(AppHost app, String text) {
		// Takes the most recent dialog and casts its view to EditText, so it throws if the dialog
		// holds any other view.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits up to five seconds after the positive button for the app to confirm the save.
		app.waitUntil(5000);
		return app.report();
	}
}
