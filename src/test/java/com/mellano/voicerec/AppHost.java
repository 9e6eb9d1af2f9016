/*
 * Boots the app under Robolectric with local servers for answers, weather, tweets, mail, calendar,
 * contacts and media, then talks to it as a user would. start sets up the servers, the security
 * providers, the content providers, the music and background services and the recognizer entry,
 * builds the activity and reports the speech engine ready. say, answer, tap and type each call
 * report first to pass over old output. They then inject their input, run waitUntil until screen
 * and speech go quiet, and return only the new lines from report. shownSeen and spokenSeen hold
 * where the last report stopped.
 */
package com.mellano.voicerec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import standin.AnswerServer;
import standin.CalendarStore;
import standin.ContactsStore;
import standin.MediaLibrary;
import standin.TwitterServer;
import standin.WeatherServer;

// The host's part: starts the launcher activity as Android would, with BackgroundService bound to a real service
// instance, waits for start-up, then gives phrases to the app's own speech listener and reports what it showed and said.
public class AppHost {
	public com.mellano.voicerec.avx.ActivityMain activity;
	public BackgroundService service;
	public static GreenMail mail; // the mail server (SMTP, POP3, IMAP and their SSL forms) on loopback
	public static int exchange; // the port of the Exchange server, which holds john@localhost's mailbox
	private int shownSeen = -1, spokenSeen[] = new int[2]; // the last row id reported, the lines reported of each speech engine

	// a returning user: the first name is already stored, so the app greets instead of asking for it
	public static AppHost startAs(String firstName) throws Exception {
		// The name is stored before start, so the activity finds it on its first launch.
		new SettingsStore(RuntimeEnvironment.getApplication()).setFirstName(firstName);
		return start();
	}

	public static AppHost start() throws Exception {
		// The servers are started before the activity is built, so they are listening when the app
		// first reaches them.
		AnswerServer.start();
		WeatherServer.start();
		TwitterServer.start();
		exchange = standin.ExchangeServer.start("john@localhost");
		// Set before GreenMail starts, so default SSL sockets come from GreenMail's factory.
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
		mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.ALL));
		java.security.Provider conscrypt = Security.getProvider("Conscrypt"); // its SSL refuses GreenMail's server ciphers
		Security.removeProvider("Conscrypt");
		mail.start();
		javax.net.ssl.SSLContext.getDefault().createSSLEngine(); // the JDK's SSL for the server and the app's mail client
		javax.net.ssl.SSLSocketFactory.getDefault();
		// Conscrypt is put back in first place only after the JDK defaults exist, so other code
		// gets it again.
		if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
		// Each provider serves its authority, so the app's queries to these URIs reach the test's
		// data.
		Robolectric.setupContentProvider(CalendarStore.class, "com.android.calendar");
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		Robolectric.setupContentProvider(MediaLibrary.class, "media");
		Robolectric.setupContentProvider(standin.AlarmClockStore.class, "com.vp.alarmClockPlusDock");
		AppHost host = new AppHost();
		Application app = RuntimeEnvironment.getApplication();
		// the Insteon hub on the home network, and the settings the user gave for it
		SettingsStore hubSettings = new SettingsStore(app);
		hubSettings.storeValue("InsteonServerAddress", "127.0.0.1");
		hubSettings.storeValue("InsteonServerPort", Integer.toString(standin.InsteonHub.start()));
		// the app's own music service, bound as Android would, and a media player that can play any song file
		Intent music = new Intent().setClassName("com.mellano.voicerec", MediaPlaybackService.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(music, music.getComponent(),
				Robolectric.buildService(MediaPlaybackService.class, music).create().get().onBind(music));
		// Every media source reports a length of 180000 ms and no preparation delay.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(180000, 0));
		// the device's speech recognition service, which the background service looks for before it listens
		android.content.pm.ResolveInfo recognizer = new android.content.pm.ResolveInfo();
		recognizer.serviceInfo = new android.content.pm.ServiceInfo();
		recognizer.serviceInfo.packageName = "com.android.speech";
		recognizer.serviceInfo.name = "com.android.speech.Recognizer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(android.speech.RecognitionService.SERVICE_INTERFACE), recognizer);
		// the phone's SMS service, which SmsManager needs to divide and send a text
		org.robolectric.util.ReflectionHelpers.setStaticField(android.telephony.TelephonyManager.class, "sISms",
				org.robolectric.util.ReflectionHelpers.createNullProxy(com.android.internal.telephony.ISms.class));
		Intent bind = new Intent(IBackgroundService.class.getName()).setPackage(app.getPackageName());
		// The service is created first so that its binder can be registered for the bind intent
		// below.
		host.service = Robolectric.buildService(BackgroundService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, BackgroundService.class), host.service.onBind(bind));
		// setup takes the activity through create, start and resume, where it binds to the service
		// registered above.
		host.activity = Robolectric.buildActivity(com.mellano.voicerec.avx.ActivityMain.class).setup().get();
		shadowOf(ActivityMain.textToSpeech).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS); // the speech engine is ready
		// Allows up to 20 s for start-up.
		host.waitUntil(20000);
		return host;
	}

	/**
	 * Start-up is done when the service's command processor exists and is initialized and the
	 * activity has finished creating its modes.
	 */
	private boolean started() {
		return BackgroundService.commandProcessor != null && BackgroundService.commandProcessor.initialized
				&& activity.modeCreationFinished;
	}

	// runs the main looper until start-up is done and nothing new is shown or spoken for a second
	void waitUntil(long timeout) {
		// quietSince moves forward whenever output changes or the app is busy; one quiet second
		// ends the wait, and timeout bounds it.
		long end = System.currentTimeMillis() + timeout, quietSince = System.currentTimeMillis();
		int last = -1;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Each row counts 1000 so one number tracks both; for example, 3 rows and 5 spoken
			// lines give 3005.
			int now = activity.responseAdapter.getCount() * 1000 + spoken().size();
			if (now != last || !started() || activity.isProcessing || ActivityMain.busy) {
				last = now;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 1000) {
				return;
			}
			try {
				// The short sleep lets background threads progress between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	List spoken() {
		List all = new ArrayList();
		// Both engines are read because the activity and the service speak separately; an engine
		// not yet created is skipped.
		for (TextToSpeech tts : new TextToSpeech[] { ActivityMain.textToSpeech, BackgroundService.tts })
			if (tts != null) all.addAll(shadowOf(tts).getSpokenTextList());
		return all;
	}

	// what was shown and spoken since the last call
	public String report() {
		StringBuilder out = new StringBuilder();
		FeedAdapter adapter = activity.responseAdapter;
		// Rows are new when their id is above the last id reported; ids are compared, not
		// positions in the adapter.
		int last = shownSeen;
		for (int i = 0; i < adapter.getCount(); i++) {
			FeedItem item = adapter.getEntry(i);
			if (item.id <= shownSeen) continue;
			out.append("shown: ").append(item.text).append('\n');
			last = Math.max(last, item.id);
		}
		shownSeen = last;
		TextToSpeech[] engines = { ActivityMain.textToSpeech, BackgroundService.tts };
		for (int e = 0; e < engines.length; e++) {
			List said = engines[e] == null ? new ArrayList() : shadowOf(engines[e]).getSpokenTextList();
			// spokenSeen[e] moves past each line as it is written, so the next call starts after
			// it.
			for (; spokenSeen[e] < said.size(); spokenSeen[e]++)
				out.append("said: ").append(said.get(spokenSeen[e])).append('\n');
		}
		return out.toString();
	}

	// every row on screen, one per line
	public String screen() {
		String rows = "";
		for (int i = 0; i < activity.responseAdapter.getCount(); i++) rows += activity.responseAdapter.getEntry(i).text + "\n";
		return rows;
	}

	// taps the last row on screen that shows text and returns what the app showed and said
	public String tap(String text) {
		// Calling report first means the returned text holds only what this tap caused.
		report();
		FeedAdapter adapter = activity.responseAdapter;
		// The search runs from the bottom and stops at row 0, which is tapped when no other row
		// matches.
		int row = adapter.getCount() - 1;
		while (row > 0 && !text.equalsIgnoreCase(adapter.getEntry(row).text)) row--;
		// A view from getView is passed so that the list's click listener gets a real row.
		activity.responseList.performItemClick(adapter.getView(row, null, activity.responseList), row, row);
		waitUntil(10000);
		return report();
	}

	// types text into the input box the app shows and taps OK
	public String type(String text) {
		report();
		// Fills the most recent dialog, whose view must be an EditText.
		android.app.AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) shadowOf(box).getView()).setText(text);
		box.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(10000);
		return report();
	}

	// answers a question the background service asked (it listens with its own recognizer)
	public String answer(String phrase) {
		report();
		Bundle results = new Bundle();
		ArrayList list = new ArrayList();
		list.add(phrase);
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, list);
		// Results go to the service's own recognizer, not the activity's.
		shadowOf(BackgroundService.speechRecognizer).triggerOnResults(results);
		waitUntil(10000);
		return report();
	}

	// gives the phrase to the app as a speech-recognition result and returns what it showed and said
	public String say(String phrase) {
		report();
		activity.startListeningNow();
		// Idling lets the work queued by startListeningNow run before the latest recognizer is
		// taken.
		shadowOf(Looper.getMainLooper()).idle();
		Bundle results = new Bundle();
		ArrayList list = new ArrayList();
		list.add(phrase);
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, list);
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// A one-item result list, delivered as a single recognition hypothesis.
		recognizer.triggerOnResults(results);
		waitUntil(10000);
		return report();
	}
}
