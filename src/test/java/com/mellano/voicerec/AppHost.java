package com.mellano.voicerec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import standin.AnswerServer;
import standin.WeatherServer;

// The host's part: starts the launcher activity as Android would, with BackgroundService bound to a real service
// instance, waits for start-up, then gives phrases to the app's own speech listener and reports what it showed and said.
public class AppHost {
	public com.mellano.voicerec.avx.ActivityMain activity;
	public BackgroundService service;
	private int shownSeen, spokenSeen;

	// a returning user: the first name is already stored, so the app greets instead of asking for it
	public static AppHost startAs(String firstName) throws Exception {
		new SettingsStore(RuntimeEnvironment.getApplication()).setFirstName(firstName);
		return start();
	}

	public static AppHost start() throws Exception {
		AnswerServer.start();
		WeatherServer.start();
		AppHost host = new AppHost();
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(IBackgroundService.class.getName()).setPackage(app.getPackageName());
		host.service = Robolectric.buildService(BackgroundService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, BackgroundService.class), host.service.onBind(bind));
		host.activity = Robolectric.buildActivity(com.mellano.voicerec.avx.ActivityMain.class).setup().get();
		host.waitUntil(20000);
		return host;
	}

	private boolean started() {
		return BackgroundService.commandProcessor != null && BackgroundService.commandProcessor.initialized
				&& activity.modeCreationFinished;
	}

	// runs the main looper until start-up is done and nothing new is shown or spoken for a second
	void waitUntil(long timeout) {
		long end = System.currentTimeMillis() + timeout, quietSince = System.currentTimeMillis();
		int last = -1;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			int now = activity.responseAdapter.getCount() * 1000 + spoken().size();
			if (now != last || !started() || activity.isProcessing || ActivityMain.busy) {
				last = now;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 1000) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	List spoken() {
		List all = new ArrayList();
		for (TextToSpeech tts : new TextToSpeech[] { ActivityMain.textToSpeech, BackgroundService.tts })
			if (tts != null) all.addAll(shadowOf(tts).getSpokenTextList());
		return all;
	}

	// what was shown and spoken since the last call
	public String report() {
		StringBuilder out = new StringBuilder();
		FeedAdapter adapter = activity.responseAdapter;
		for (; shownSeen < adapter.getCount(); shownSeen++) {
			FeedItem item = adapter.getEntry(shownSeen);
			out.append("shown: ").append(item.text).append('\n');
		}
		List said = spoken();
		for (; spokenSeen < said.size(); spokenSeen++)
			out.append("said: ").append(said.get(spokenSeen)).append('\n');
		return out.toString();
	}

	// gives the phrase to the app as a speech-recognition result and returns what it showed and said
	public String say(String phrase) {
		report();
		activity.startListeningNow();
		shadowOf(Looper.getMainLooper()).idle();
		Bundle results = new Bundle();
		ArrayList list = new ArrayList();
		list.add(phrase);
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, list);
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		recognizer.triggerOnResults(results);
		waitUntil(10000);
		return report();
	}
}
