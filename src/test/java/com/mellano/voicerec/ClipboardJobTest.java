/*
 * Checks reading the clipboard aloud, first in the app with an empty and then a filled clipboard.
 * It then checks wake listening, where a recognizer result is injected into the background
 * service's static SpeechRecognizer through its Robolectric shadow. The wake result is spoken by
 * the service's own TextToSpeech, so the last check reads that engine's last spoken text rather
 * than the transcript.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// the clipboard read aloud, in the app and by the wake-phrase shortcut of the background service
@RunWith(RobolectricTestRunner.class)
public class ClipboardJobTest {
	@Test
	public void readClipboard() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("read the clipboard").contains("said: The clipboard is empty."));
		((ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "Buy milk"));
		assertTrue(app.say("read me the clipboard").contains("said: Buy milk"));
		// wake listening: the background service listens with its own recognizer
		app.activity.startWakeListening();
		// Gives the service time to create its recognizer before the shadow is taken.
		app.waitUntil(3000);
		Bundle results = new Bundle();
		ArrayList heard = new ArrayList();
		heard.add("what's on the clipboard");
		// Results are a string list under RESULTS_RECOGNITION, the form SpeechRecognizer delivers
		// them in.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, heard);
		shadowOf(BackgroundService.speechRecognizer).triggerOnResults(results);
		app.waitUntil(5000);
		assertEquals("Buy milk", shadowOf(BackgroundService.tts).getLastSpokenText());
	}
}
