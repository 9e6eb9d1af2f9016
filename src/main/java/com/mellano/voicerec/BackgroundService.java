/*
 * Runs as a long-lived Android service that listens for a spoken wake phrase, speaks text through
 * TextToSpeech, and schedules reminder, birthday, location and refresh alarms. Recognizer and TTS
 * events come back through the SpeechCallback and TextToSpeech listener methods, and many state
 * changes are posted as messages to messageHandler instead of being applied directly. Wake
 * listening runs as a loop: setWakeMode turns it on, resumeWakeListening starts the recognizer
 * through setSpeechListener, and handleVoiceResults either launches ActivityMain or restarts
 * listening. speakMessage pauses that loop while it speaks. Broadcast receivers for screen, power
 * and Bluetooth events switch wake mode, the keyguard and the SCO flags, which are shared through
 * instance fields and statics.
 */
package com.mellano.voicerec;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.music.IMediaPlaybackService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

/**
 * The service acts as its own SpeechCallback, so wake-phrase results and speech completion come
 * back to this class. The static instance field lets other classes reach the running service.
 */
public class BackgroundService extends Service implements
				AudioManager.OnAudioFocusChangeListener,
				TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener,
				SpeechCallback
{
	/**
	 * Message codes posted to messageHandler. The send methods below put each message's payload in
	 * arg1, obj or its data bundle.
	 */
	private static final int MSG_CHECK_SPEECH = 13;
	private static final int MSG_IDLE = 1;
	private static final int MSG_HALT = 3;
	private static final int MSG_SPEAK = 4;
	private static final int MSG_SET_MODE = 5;
	private static final int MSG_SET_WAKE = 6;
	private static final int MSG_REFRESH = 7;
	private static final int MSG_STOP_RECOGNIZER = 9;
	private static final int MSG_WAKE_MODE = 8;
	private static final int MSG_STATE = 10;
	private static final int MSG_ENABLED = 11;
	private static final int MSG_TEXT = 12;

	private static String appVersion;
	static SpeechRecognizer speechRecognizer;
	static ProximityMonitor voiceController;
	static SettingsStore settings;

	// used to schedule reminders
	static PendingIntent reminderIntent;
	static PendingIntent birthdayIntent;
	static PendingIntent locationIntent;
	static PendingIntent alarmIntent;
	static BackgroundService instance;

	// the service's call-state listener, which registers itself for call-state changes
	public static ServiceCallStateListener callStateListener;

	static EmailPoller screenWatcher;
	static FacebookFeedMonitor bluetoothWatcher;

	// android music player controller
	static IMediaPlaybackService mediaService;

	// HTC music player controller
	static com.htc.music.IMediaPlaybackService htcMediaService;

	static ContextHolder commandProcessor;
	static boolean isRunning;
	public static TextToSpeech tts;

	private static long pendingAlarmTime = -1L;
	private static long pendingSpeakTime = -1L;
	/**
	 * Stamped into each ActivityMain launch intent. launchActivityWithText uses the value and then
	 * increments it, while startActivityWithCommands increments it before use.
	 */
	private static int sequenceNumber = 1;
	/**
	 * Used as the recognizer's EXTRA_LANGUAGE. onCreate replaces it from the RecognitionLanguage
	 * setting and falls back to this value when the setting is missing.
	 */
	private static String recognitionLanguage = "en-US";
	/**
	 * Killed in onDestroy so that every registered remote callback is dropped with the service.
	 */
	static final RemoteCallbackList callbackList = new RemoteCallbackList();

	Timer screenLockTimer;
	Timer periodicTimer;
	Timer speechTimer;
	/**
	 * Set true by setSpeechListener and cleared by the recognizer's onResults and onError.
	 * stopBluetoothAndWait polls this flag to know when the recognizer has finished.
	 */
	boolean recognizerActive;
	boolean recognizerStopping;
	/**
	 * wakeMode means wake listening is wanted, speechPaused means it is suspended while the
	 * service speaks, and wakeReady means the recognizer has reported it is ready for speech.
	 */
	boolean wakeMode;
	boolean speechPaused;
	boolean wakeReady;
	String wakePhrase;
	String letGoPhrase;
	Timer sleepTimer;
	Timer wakeTimer;
	Timer idleTimer;
	Timer screenTimer;
	Timer wakeOffTimer;
	NotificationManager notificationManager;
	/**
	 * Forms the first half of each utterance id, "counter:stream", so every spoken text gets its
	 * own key in utteranceListeners.
	 */
	private int utteranceCounter;
	private MediaPlayer beepPlayer;
	int retryCount;
	/**
	 * Counts how many times checkWakeRetry found music playing. It stops at 5 and is reset once
	 * music is no longer detected.
	 */
	private int wakeRetries;
	boolean wakeOnScreenPending;
	private Notification notification;
	private boolean audioFocused;
	/**
	 * Raised once per utterance queued by speakMessage and lowered in onUtteranceCompleted.
	 * isMusicPlaying ignores active music while this is non-zero, so the service's own speech is
	 * not taken for music.
	 */
	int pendingUtterances;
	Intent recognizerIntent;
	SpeechCallback speechListener;
	public UiModeManager uiModeManager;
	KeyInputService keyInputService;
	public AudioManager audioManager;
	public ClipboardManager clipboardManager;
	public boolean ignoreNextMessage;
	KeyguardManager keyguardManager;
	KeyguardManager.KeyguardLock keyguardLock;
	int lastState = 0;
	boolean bluetoothScoConnected = false;
	boolean bluetoothEnabled = false;
	private boolean useBluetoothMic = false;
	private boolean playBeep = false;
	/**
	 * Set when the double_beep sound cannot be registered with the TTS engine. speakMessage then
	 * tries to register it again before each beeped utterance.
	 */
	private boolean doubleBeepFailed = false;
	boolean screenOnFlag = false;
	public boolean wakeEnabled = true;
	/**
	 * Set to 1 by startActivityWithCommands. The next setWakeMode(true) call that would otherwise
	 * start listening only uses up this count.
	 */
	private int ignoreWakeCount = 0;
	int errorCount = 0;
	private final AudioBroadcastReceiver headsetReceiver = new AudioBroadcastReceiver();

	/**
	 * Run on the thread that onCreate starts. It only prepares a Looper there and logs any
	 * failure.
	 */
	Runnable r = new Runnable()
	{
		public void run()
		{
			try
			{
				Looper.prepare();
			}
			catch (Exception ex)
			{
				logException(ex);
			}
		}
	};

	/**
	 * Handed out only by onBind, and only when the bind intent's action is the IBackgroundService
	 * class name.
	 */
	final BackgroundServiceStub serviceBinder = new BackgroundServiceStub()
	{
	};

	final ServiceMessageHandler messageHandler = new ServiceMessageHandler(this);

	// utterance ids of the texts queued for speaking
	Vector pendingTexts = new Vector();

	// speech callbacks registered per utterance id
	private HashMap utteranceListeners = new HashMap();

	public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Tracks Bluetooth ACL links in bluetoothEnabled and SCO audio state in bluetoothScoConnected.
	 * waitForBluetoothSco busy-waits on the SCO flag, so this receiver must be registered before
	 * that wait can succeed.
	 */
	private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED))
			{
				bluetoothEnabled = true;
			}
			else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED))
			{
				// When a device asks to disconnect while A2DP is on, SCO is stopped first. Any
				// exception from stopping it is swallowed.
				if ((audioManager != null) && audioManager.isBluetoothA2dpOn())
				{
					try
					{
						audioManager.stopBluetoothSco();
					}
					catch (Exception ex)
					{
					}
				}
			}
			else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
			{
				bluetoothEnabled = false;
			}

			// ACL actions end here. Only the SCO state broadcast goes on to update the SCO flag.
			if (!action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED))
				return;

			// A missing extra gives -1, which matches neither case, so the flag keeps its previous
			// value.
			int sco = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
			switch (sco)
			{
				case AudioManager.SCO_AUDIO_STATE_CONNECTED:
					bluetoothScoConnected = true;
					break;

				case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
					bluetoothScoConnected = false;
					break;
			}
		}
	};

	PowerManager.WakeLock cpuWakeLock = null;
	PowerManager.WakeLock screenWakeLock = null;

	BroadcastReceiver screenReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, final Intent intent)
		{
			try
			{
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_SCREEN_ON))
				{
					screenOnFlag = true;

					// handleWakeOnScreen runs on a separate thread after a 5 second delay. This
					// keeps the receiver from blocking, and a following screen-off within that
					// window has already set screenOnFlag back to false.
					Thread cm = new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								Thread.sleep(5000);

								handleWakeOnScreen();
							}
							catch (Exception ex)
							{
								logException(ex);
							}
						}
					});
					cm.start();
				}
				else if (action.equals(Intent.ACTION_SCREEN_OFF))
				{
					screenOnFlag = false;

					// While the device is charging, wake mode is not timed out when the screen
					// goes off.
					if (!powerConnectedFlag)
						scheduleWakeOff();
				}
				else if (action.equals(Intent.ACTION_USER_PRESENT))
				{
					// Unlocking the device reapplies the ScreenLockState setting to the keyguard.
					applyScreenLock();
				}
			}
			catch (Exception ex)
			{
			}
		}
	};

	boolean powerConnectedFlag = false;

	BroadcastReceiver powerReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_POWER_CONNECTED))
			{
				handlePowerConnected();
			}
			else if (action.equals(Intent.ACTION_POWER_DISCONNECTED))
			{
				handlePowerDisconnected();
			}
		}
	};

	/**
	 * Called after a spoken command has been handled. Any pending screenLockTimer is cancelled on
	 * every call, and a value of Off disables the keyguard through setKeyguardDisabled(false).
	 */
	private void applyScreenLockSetting()
	{
		if (settings == null)
			settings = new SettingsStore(this);

		String val = settings.getValue("ScreenLockState", true);

		if (screenLockTimer != null)
			screenLockTimer.cancel();

		if (val != null && val.equals("Off"))
		{
			setKeyguardDisabled(false);

			if (val == null || val.equals("On"))
			{
				screenLockTimer = new Timer();
				screenLockTimer.schedule(new ScreenLockTask(this), 60000L);
			}
		}
	}

	/**
	 * Runs ScreenOffCheckTask every ten minutes, starting ten minutes after the call (600000 ms).
	 */
	private void startPeriodicTimer()
	{
		periodicTimer = new Timer();
		periodicTimer.schedule(new ScreenOffCheckTask(this), 600000L, 600000L);
	}

	/**
	 * 2198 is the id used by showNotification. Nulling the field lets the next showNotification
	 * build and post a fresh notification.
	 */
	final void cancelNotification()
	{
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2198);
		notification = null;
	}

	/**
	 * Polls up to 100 times at 50 ms, roughly 5 seconds, for the SCO receiver to report a
	 * connection. It returns false only in the second case, where a Bluetooth mic without A2DP
	 * never connects. Every other path returns true, even if SCO never came up.
	 */
	private boolean waitForBluetoothSco()
	{
		if (useBluetoothMic && isBluetoothMicActive() && audioManager.isBluetoothA2dpOn())
		{
			audioManager.startBluetoothSco();
			int cnt = 0;
			while (!bluetoothScoConnected)
			{
				if (cnt++ >= 100)
					break;

				try
				{
					Thread.sleep(50L);
				}
				catch (Exception e)
				{
				}
			}
		}

		// This is the headset-without-A2DP case, where SCO is the only route for the mic. A failed
		// connection here is reported to the caller.
		if (!bluetoothScoConnected &&
			isBluetoothMicActive() &&
			!audioManager.isBluetoothA2dpOn())
		{
			audioManager.startBluetoothSco();
			int cnt = 0;
			while (!bluetoothScoConnected)
			{
				if (cnt++ >= 100)
					break;

				try
				{
					Thread.sleep(50L);
				}
				catch (Exception e)
				{
				}
			}

			if (!bluetoothScoConnected)
				return false;
		}

		return true;
	}

	/**
	 * Returns true only in wake mode with no music playing. While music plays, it pauses
	 * listening, clears the notification and schedules a retry through scheduleWake in 10 seconds.
	 * This blocks the caller's thread for up to 10 seconds when retries exceed 3.
	 */
	final boolean checkWakeRetry()
	{
		if (wakeMode)
		{
			if (isMusicPlaying())
			{
				if (wakeRetries < 5)
					wakeRetries++;

				speechPaused = true;
				wakeReady = false;
				cancelNotification();
				scheduleWake(10000L);
			}
			else
			{
				// After more than three music-blocked retries, it waits another 10 seconds and
				// checks again. Music that restarts within that gap puts it back into the retry
				// path instead of resetting.
				if (wakeRetries > 3)
				{
					// check again after ten seconds before resetting the retry state
					try
					{
						Thread.sleep(10000L);
					}
					catch (Exception ex)
					{
					}

					if (isMusicPlaying())
					{
						speechPaused = true;
						wakeReady = false;
						cancelNotification();
						scheduleWake(10000L);
						return false;
					}
				}
				wakeRetries = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * Releases any existing partial wake lock and cancels its idle timer, then acquires a new
	 * lock. This keeps the CPU running while the recognizer listens. If PowerManager is
	 * unavailable, no lock is held.
	 */
	final void acquireCpuWakeLock()
	{
		if (cpuWakeLock != null)
		{
			cancelIdleTimer();

			try
			{
				cpuWakeLock.release();
			}
			catch (Exception ex)
			{
			}
			cpuWakeLock = null;
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pm != null)
			cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());

		if (cpuWakeLock != null)
			cpuWakeLock.acquire();
	}

	/**
	 * The 60 second MediaReleaseTask is only armed while a CPU wake lock is held.
	 */
	private void resetIdleTimer()
	{
		cancelIdleTimer();

		if (cpuWakeLock != null)
			startIdleTimer();
	}

	/**
	 * Same replace-and-acquire pattern as acquireCpuWakeLock, but with a full lock that turns the
	 * screen on. A WakeLockReleaseTask is scheduled 60 seconds later.
	 */
	void acquireScreenWakeLock()
	{
		if (screenWakeLock != null)
		{
			cancelScreenTimer();

			try
			{
				screenWakeLock.release();
			}
			catch (Exception ex)
			{
			}
			screenWakeLock = null;
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pm != null)
			screenWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, getClass().getName());

		if (screenWakeLock != null)
		{
			screenWakeLock.acquire();
			startScreenTimer();
		}
	}

	private void registerScreenReceiver()
	{
		IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, mIntentFilter);
	}

	private void unregisterScreenReceiver()
	{
		unregisterReceiver(screenReceiver);
	}

	/**
	 * Cancels any pending wake-off timeout first. Wake mode is switched on only when
	 * wakeOnScreenPending is set and the WakeOnScreen setting is present and not Off. The flag is
	 * cleared so that one screen-on event triggers at most once.
	 */
	final void handleWakeOnScreen()
	{
		if (wakeOffTimer != null)
			wakeOffTimer.cancel();

		wakeOffTimer = null;

		if (wakeOnScreenPending)
		{
			wakeOnScreenPending = false;

			String str = settings.getValue("WakeOnScreen", true);

			if (str == null || str.equals("Off"))
				return;

			settings.storeValue("WakeUpMode", "On");
			Message m = new Message();
			m.arg1 = 2;  // on
			// arg1 2 tells the handler that wake mode was turned on. setWakeMode then does the
			// actual work, unless wakeEnabled is false.
			m.what = MSG_WAKE_MODE;
			messageHandler.sendMessage(m);

			if (wakeEnabled)
				setWakeMode(true);
		}
	}

	/**
	 * Arms a WakeModeResetTask after the WakeOffAfter minutes. A blank or missing value is stored
	 * as the 20 minute default, and Never disables the timeout.
	 */
	final void scheduleWakeOff()
	{
		String str = settings.getValue("WakeOffAfter", true);

		if (str == null || str.equals(""))
		{
			// default to twenty minutes
			str = "20";
			settings.storeValue("WakeOffAfter", "20");
		}

		if (str.equals("Never"))
			return;

		if (wakeOffTimer != null)
			wakeOffTimer.cancel();
		wakeOffTimer = new Timer();
		// Minutes are converted to milliseconds, so "20" gives 20 × 60000 = 1,200,000 ms. A value
		// that is neither Never nor an integer throws NumberFormatException here.
		wakeOffTimer.schedule(new WakeModeResetTask(this), Integer.parseInt(str) * 60000);
	}

	private void registerPowerReceiver()
	{
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		mIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		registerReceiver(powerReceiver, mIntentFilter);
	}

	private void unregisterPowerReceiver()
	{
		unregisterReceiver(powerReceiver);
	}

	/**
	 * With AutoPowerProfile On, the current profile id is saved as ProfileAtPowerOn before
	 * switching to profile "7". handlePowerDisconnected restores the saved id later.
	 */
	final void handlePowerConnected()
	{
		// optionally switch to the power profile
		String ss = settings.getValue("AutoPowerProfile", true);
		if (ss != null && ss.equals("On"))
		{
			settings.storeValue("ProfileAtPowerOn", settings.loadCurrentProfileID());

			if (settings.setCurrentProfile("7", true))
			{
				// give the profile change time to settle
				try
				{
					Thread.sleep(2000L);
				}
				catch (Exception ex)
				{
				}
			}
		}

		// Set before the wake-mode step. The screen-off receiver reads this flag and skips the
		// wake-off timeout while power is connected.
		powerConnectedFlag = true;

		ss = settings.getValue("WakeModeOnPowerConnected", true);
		if (ss != null && ss.equals("On"))
		{
			if (wakeOffTimer != null)
				wakeOffTimer.cancel();
			wakeOffTimer = null;

			settings.storeValue("WakeUpMode", "On");
			Message m = new Message();
			m.arg1 = 2;  // on
			m.what = MSG_WAKE_MODE;
			messageHandler.sendMessage(m);

			if (wakeEnabled)
				setWakeMode(true);
		}
	}

	/**
	 * Restores the profile saved at power-on, or "1" if none was saved. It then either arms a
	 * wake-off timeout when the screen is already off, or turns wake mode off directly.
	 */
	final void handlePowerDisconnected()
	{
		// optionally revert to the profile used before power was connected
		String ss = settings.getValue("AutoPowerProfile", true);
		if (ss != null && ss.equals("On"))
		{
			String prof = settings.getSetting("ProfileAtPowerOn");
			if (prof == null)
				prof = "1";
			if (settings.setCurrentProfile(prof, true))
			{
				// give the profile change time to settle
				try
				{
					Thread.sleep(2000L);
				}
				catch (Exception ex)
				{
				}
			}
		}

		powerConnectedFlag = false;

		String ss2 = settings.getValue("WakeOnScreen", true);

		String str = settings.getValue("WakeOffAfter", true);

		if (str == null || str.equals(""))
			str = "20";

		// WakeOnScreen On with a finite WakeOffAfter only arms the timeout, and only if the screen
		// is currently off. The direct switch-off in the else branch runs only when
		// WakeModeOnPowerConnected is On.
		if (!str.equals("Never") && ss2 != null && ss2.equals("On"))
		{
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			if (!pm.isScreenOn())
			{
				if (wakeOffTimer != null)
					wakeOffTimer.cancel();
				wakeOffTimer = new Timer();
				wakeOffTimer.schedule(new WakeModeResetTask(this), Integer.parseInt(str) * 60000);
			}
		}
		else
		{
			ss = settings.getValue("WakeModeOnPowerConnected", true);
			if (ss != null && ss.equals("On"))
			{
				settings.storeValue("WakeUpMode", "Off");
				Message m = new Message();
				m.arg1 = 3;  // off
				m.what = MSG_WAKE_MODE;
				messageHandler.sendMessage(m);

				setWakeMode(false);
			}
		}
	}

	/**
	 * On API 11 and above, this thread replaces the engine's completion callback. It waits 500 ms
	 * for speech to begin, then polls isSpeaking every 100 ms. When speaking ends, or tts becomes
	 * null, it calls onUtteranceCompleted with the utterance id from params. Older versions rely
	 * on the listener set in speakMessage.
	 */
	private void startSpeechThread(final HashMap params)
	{
		if (Build.VERSION.SDK_INT >= 11)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					// report completion once the engine has finished speaking
					try
					{
						Thread.sleep(500);
						while (tts != null && tts.isSpeaking())
							Thread.sleep(100);
					}
					catch (Exception ex)
					{
					}
					onUtteranceCompleted((String) params.get("utteranceId"));
				}
			}).start();
		}
	}

	/**
	 * Posts the ongoing listening notification under id 2198. The notification opens ActivityMain
	 * when tapped. It does nothing while a notification is already shown, so cancelNotification
	 * must run before the text can change.
	 */
	private void showNotification(String msg)
	{
		if (notification == null)
		{
			if (notification == null)
				notification = new Notification(ResourceIds.appIcon, msg, System.currentTimeMillis());

			// the PendingIntent to launch our activity if the user selects this notification
			String className = getBaseContext().getPackageName() + ".ActivityMain";

			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setComponent(new ComponentName(getBaseContext().getPackageName(), className));

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);

			notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(ActivityMain.appName).setContentText(msg).setContentIntent(contentIntent).build();

			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(2198, notification);
		}
	}

	/**
	 * Tries the apps, calendar voice and photo modes in that order, and the first match wins.
	 * It runs only when appsMode is set. recognitionEnabled is left false on every path.
	 */
	private boolean tryOpenCommand(String cmd)
	{
		VoiceRecognitionHandler appsMode = commandProcessor.appsMode;
		VoiceRecognitionHandler calendarVoiceMode = commandProcessor.calendarVoiceMode;
		VoiceRecognitionHandler photoMode = commandProcessor.photoMode;

		// disable command recognizer while processing talking commands
		commandProcessor.recognitionEnabled = false;

		if (appsMode != null)
		{
			try
			{
				Vector alts = ContextHolder.engine.recognizeInMode(cmd, appsMode, false);
				if (alts.size() > 0 && appsMode.processParseResults(cmd, alts, false))
				{
					cancelNotification();
					acquireScreenWakeLock();
					applyScreenLockSetting();
					return true;
				}

				Vector alts2 = ContextHolder.engine.recognizeInMode(cmd, calendarVoiceMode, false);
				if (alts2.size() > 0 && calendarVoiceMode.processParseResults(cmd, alts2, false))
				{
					cancelNotification();
					acquireScreenWakeLock();
					applyScreenLockSetting();
					return true;
				}

				Vector alts3 = ContextHolder.engine.recognizeInMode(cmd, photoMode, false);
				if (alts3.size() > 0 && photoMode.processParseResults(cmd, alts3, false))
				{
					cancelNotification();
					acquireScreenWakeLock();
					applyScreenLockSetting();
					return true;
				}
			}
			catch (Exception ex)
			{
				logException(ex);
			}
		}

		return false;
	}

	/**
	 * The argument is inverted relative to the name: true re-enables the keyguard and drops the
	 * lock, and false disables it. A call acts only on a real change, meaning a disable with no
	 * lock held or a re-enable with one held. Repeated calls with the same value do nothing.
	 */
	final void setKeyguardDisabled(boolean val)
	{
		try
		{
			if ((!val && keyguardLock == null) ||
				(val && keyguardLock != null))
			{
				if (keyguardManager == null)
					keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

				if (keyguardLock == null)
					keyguardLock = keyguardManager.newKeyguardLock(ActivityMain.appName);

				if (val)
				{
					keyguardLock.reenableKeyguard();
					keyguardLock = null;
				}
				else
				{
					keyguardLock.disableKeyguard();
				}
			}
		}
		catch (Exception e)
		{
			logException(e);
		}
	}

	/**
	 * The first branch only records the flag when no restart is pending and the recognizer's ready
	 * state already matches. Enabling otherwise loads the wake and let-go phrases, lowercased and
	 * with defaults, takes a CPU wake lock and starts listening. Disabling stops timers and the
	 * recognizer.
	 */
	final void setWakeMode(boolean enabled)
	{
		if (wakeTimer == null && wakeReady == enabled)
		{
			wakeMode = enabled;
		}
		else if (enabled && ignoreWakeCount > 0)
		{
			// ignore the next wake command after the activity was launched
			ignoreWakeCount--;
		}
		else
		{
			wakeMode = enabled;

			if (enabled)
			{
				if (settings == null)
					settings = new SettingsStore(this);

				acquireCpuWakeLock();

				wakePhrase = settings.getValue("WakeUpPhrase", true);
				if (wakePhrase == null)
					wakePhrase = "hey android";
				wakePhrase = wakePhrase.toLowerCase();

				letGoPhrase = settings.getValue("LetGoPhrase", true);
				if (letGoPhrase == null)
					letGoPhrase = "let go";
				letGoPhrase = letGoPhrase.toLowerCase();

				speechPaused = false;
				resumeWakeListening();
			}
			else
			{
				resetIdleTimer();

				cancelSpeechTimer();

				// Captured before cancelWakeTimer clears the field. setWakeListening(false) is
				// only sent when no restart was pending.
				boolean restart = (wakeTimer == null);

				cancelWakeTimer();

				stopWakeListening();

				if (restart)
					setWakeListening(false);
			}
		}
	}

	public void cancelWakeTimer()
	{
		if (wakeTimer != null)
		{
			wakeTimer.cancel();
			wakeTimer = null;
		}
	}

	public boolean isVoiceBusy()
	{
		return voiceController != null ? voiceController.isInCall() : false;
	}

	/**
	 * Creating a timer only when none exists keeps repeated calls from stacking MediaReleaseTasks.
	 * The task fires once, 60 seconds after the first call.
	 */
	public void startIdleTimer()
	{
		if (idleTimer == null)
		{
			idleTimer = new Timer();
			idleTimer.schedule(new MediaReleaseTask(this), 60000L);
		}
	}

	public void cancelIdleTimer()
	{
		if (idleTimer != null)
		{
			idleTimer.cancel();
			idleTimer = null;
		}
	}

	/**
	 * Like startIdleTimer, this arms a single WakeLockReleaseTask 60 seconds out and ignores calls
	 * while one is pending.
	 */
	public void startScreenTimer()
	{
		if (screenTimer == null)
		{
			screenTimer = new Timer();
			screenTimer.schedule(new WakeLockReleaseTask(this), 60000L);
		}
	}

	public void cancelScreenTimer()
	{
		if (screenTimer != null)
		{
			screenTimer.cancel();
			screenTimer = null;
		}
	}

	/**
	 * Cached in a static after the first lookup. "?" is stored if the package cannot be found, so
	 * the lookup is not repeated.
	 */
	public String getAppVersion()
	{
		if (appVersion == null)
		{
			try
			{
				String myPackage = getPackageName();
				appVersion = getPackageManager().getPackageInfo(myPackage, 0).versionName;
			}
			catch (PackageManager.NameNotFoundException ex)
			{
				appVersion = "?";
			}
		}

		return appVersion;
	}

	// schedules the alarm for the next calendar reminder, action or alarm
	public void scheduleNextReminder()
	{
		if (tts == null)
			tts = new TextToSpeech(this, this);

		if (reminderIntent != null)
			reminderIntent = null;

		if (settings == null)
			settings = new SettingsStore(this);

		// A missing SpeakCalendarAlarms setting counts as Off, so ordinary calendar events are
		// then skipped and only Reminder, Action and Alarm entries are considered.
		String val = settings.getSetting("SpeakCalendarAlarms");
		String speakAlarms = val == null ? "Off" : val;

		CalendarProvider reader = new CalendarProvider(this);
		ArrayList events = reader.query(null, null, 50);
		long nextTime = 0L;
		CalendarEvent nextEvent = null;
		long current = System.currentTimeMillis();

		// Keeps the earliest future time across all events. Ordinary events contribute each timed,
		// non-all-day reminder offset, and Reminder, Action or Alarm entries contribute their
		// start time. Only the single earliest event is scheduled.
		for (CalendarEvent event : (ArrayList<CalendarEvent>) events)
		{
			if (speakAlarms.equals("On")
					&& (event.eventType == null || !event.eventType.equals("Reminder")
						&& !event.eventType.equals("Action") && !event.eventType.equals("Alarm")))
			{
				if (event.reminders == null)
					event.reminders = reader.getReminders(event.id);

				for (String[] reminder : (ArrayList<String[]>) event.reminders)
				{
					try
					{
						int minutes = Integer.parseInt(reminder[2]);
						long due = event.start.getTime() - minutes * 60000;
						// For example, an event starting at 10:00 with a reminder of "15" gives
						// due = 10:00 − 15 × 60000 ms = 9:45. It is kept if that is still ahead
						// and earlier than the best time found so far. Reminder values that fail
						// to parse are skipped.
						if (due > current && (event.allDay == 0 && (due < nextTime || nextTime == 0L)))
						{
							nextEvent = event;
							nextTime = due;
						}
					}
					catch (Exception ex)
					{
					}
				}
			}

			if (event.eventType != null
					&& (event.eventType.equals("Reminder") || event.eventType.equals("Action") || event.eventType.equals("Alarm"))
					&& event.start.getTime() > current)
			{
				if (event.start.getTime() < nextTime || nextTime == 0L)
				{
					nextTime = event.start.getTime();
					nextEvent = event;
				}

				// Each future Alarm entry also sends an ALARM_CHANGED broadcast with alarmSet
				// true, whether or not it is the earliest.
				if (event.eventType.equals("Alarm"))
				{
					Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
					intent.putExtra("alarmSet", true);
					sendBroadcast(intent);
				}
			}
		}

		if (nextEvent != null)
			scheduleReminder(nextEvent, nextTime);
	}

	/**
	 * Plays only when the SpeakBeepSound setting enabled it and audio is not going to a Bluetooth
	 * A2DP headset used as the mic. The player is created once and reused. Creation failure leaves
	 * it null, and the next call retries.
	 */
	public void playBeep(float volume)
	{
		if (!playBeep)
			return;

		if (useBluetoothMic && audioManager.isBluetoothA2dpOn())
			return;

		if (beepPlayer == null)
		{
			beepPlayer = MediaPlayer.create(this, SoundDefaults.beep);
			if (beepPlayer == null)
				return;

			beepPlayer.setLooping(false);
		}

		beepPlayer.setVolume(volume, volume);
		beepPlayer.start();
	}

	/**
	 * A pending wakeTimer blocks new schedules, so the first requested delay wins until the timer
	 * is cancelled with cancelWakeTimer.
	 */
	public void scheduleWake(long delay)
	{
		if (wakeTimer == null)
		{
			wakeTimer = new Timer();
			try
			{
				wakeTimer.schedule(new RestartListeningTask(this), delay);
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Must run before the recognizer starts. It sets the listener that receives onResults and
	 * onError, waits for Bluetooth SCO if needed, and then posts MSG_REFRESH. recognizerActive is
	 * marked true so that stopBluetoothAndWait will wait for a result.
	 */
	public void setSpeechListener(SpeechCallback cb)
	{
		speechListener = cb;
		waitForBluetoothSco();
		sendRefreshMessage();
		recognizerActive = true;
	}

	/**
	 * Reports the exception by speech: first its message, then the stack trace with one frame per
	 * line, each as a separate speakText message.
	 */
	public void logException(Exception ex)
	{
		speakText(ex.getMessage());

		StringBuffer msg = new StringBuffer();
		StackTraceElement[] stack = ex.getStackTrace();
		for (StackTraceElement trace : stack)
		{
			msg.append(trace.toString());
			msg.append("\n");
		}
		speakText(msg.toString());
	}

	public void speakWithListener(String speechText, int stream, SpeechCallback callback)
	{
		speakWithListenerAndPrefix(speechText, stream, callback, 2, "");
	}

	public void speakWithListenerAndPrefix(String speechText, int stream, SpeechCallback callback, int speechMode, String prefix)
	{
		speakMessage(speechText, stream, callback, speechMode, prefix, null, null);
	}

	/**
	 * Speaks text and calls the callback's speechCompleted when the utterance finishes. It pauses
	 * wake listening and waits 1 second first, then picks the audio stream from Bluetooth and
	 * proximity state. The utterance is queued behind any speech already pending. The
	 * ignoreNextMessage flag drops exactly one call.
	 */
	public void speakMessage(String speechText, int stream, SpeechCallback callback,
							int speechMode,
							String prefix,
							VoiceRecognitionHandler commandType,
							String listType)
	{
		cancelSleepTimer();

		if (ignoreNextMessage)
		{
			ignoreNextMessage = false;
			speakText("ignoreNextSentMessage in sendNewMessage");
		}
		else if (speechText == null)
		{
			speakText("message was null in sendNewMessage");
		}
		else
		{
			sendCheckMessage();

			cancelSpeechTimer();

			if (audioManager == null)
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// Transient focus asks other players to pause or duck for the duration of the speech.
			// It is requested on every call.
			audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

			// Pauses wake listening so the recognizer does not hear the service's own voice. The
			// one second sleep below gives the recognizer time to stop.
			setWakeListening(true);

			try
			{
				Thread.sleep(1000L);
			}
			catch (Exception ex)
			{
			}

			if (voiceController == null)
				voiceController = new ProximityMonitor(this);

			if (settings == null)
				settings = new SettingsStore(this);

			String val = settings.getSetting("BlueToothMic");
			useBluetoothMic = (val == null || val.equals("On"));

			speechListener = callback;

			val = settings.getSetting("SpeakBeepSound");
			playBeep = (val == null || val.equals("On"));

			HashMap<String, String> mSoundMap = new HashMap<String, String>();
			HashMap<String, String> mSoundMap2 = new HashMap<String, String>();

			// Utterance ids have the form "counter:stream". For example, counter 7 and stream 1
			// give "7:1", and onUtteranceCompleted later parses the 1 after the colon back out.
			String tokenId = new StringBuilder(Integer.toString(utteranceCounter++)).append(":").append(Integer.toString(stream)).toString();

			mSoundMap.put("utteranceId", tokenId);
			mSoundMap2.put("utteranceId", "-100");

			// register the listener for this utterance
			utteranceListeners.put(tokenId, callback);

			// With a Bluetooth mic active and BlueToothNoteStream Yes, speech goes to the
			// notification stream. Otherwise the voice call stream is used for an SCO-only headset
			// or when the phone is held near.
			String str = settings.getValue("BlueToothNoteStream", true);
			if (isBluetoothMicActive() && str != null && str.equals("Yes"))
			{
				mSoundMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
				mSoundMap2.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
			}
			else
			{
				// use the voice call stream over a bluetooth headset
				if (bluetoothScoConnected &&
					isBluetoothMicActive() &&
					!audioManager.isBluetoothA2dpOn())
				{
					mSoundMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
					mSoundMap2.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
				}

				// This check follows the SCO check, and both pick the voice call stream, so either
				// condition routes speech to the earpiece path.
				if (voiceController != null && voiceController.isNear() && !audioManager.isBluetoothA2dpOn())
				{
					mSoundMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
					mSoundMap2.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
				}
			}

			String speechPhrase = FormatUtils.formatForSpeech(speechText, false);

			if (tts == null)
			{
				speakText("mTts was null in sendNewMessage");
			}
			else
			{
				// older API levels need the completion listener set again
				if (Build.VERSION.SDK_INT < 11)
					tts.setOnUtteranceCompletedListener(this);

				// Besides speaking through TTS below, the prefixed text is also posted as an
				// MSG_SPEAK message through speakTextWithMode.
				speakTextWithMode(prefix + speechText, speechMode, commandType, listType);

				pendingUtterances++;
				pendingTexts.add(tokenId);

				// In the Bluetooth beep path, the phrase is queued with the ignored "-100" id and
				// the double beep carries the real token. The completion callback therefore fires
				// after the beep. If the beep still cannot be registered, only the phrase is
				// queued.
				if (stream != 0 &&
					useBluetoothMic &&
					playBeep &&
					audioManager.isBluetoothScoAvailableOffCall() &&
					audioManager.isBluetoothA2dpOn())
				{
					if (doubleBeepFailed)
					{
						if (tts.addSpeech("double_beep", getPackageName(), SoundDefaults.doubleBeep) == TextToSpeech.ERROR)
							doubleBeepFailed = true;
						else
							doubleBeepFailed = false;
					}

					tts.speak(speechPhrase, TextToSpeech.QUEUE_ADD, mSoundMap2);

					if (!doubleBeepFailed)
					{
						startSpeechThread(mSoundMap);

						tts.speak("double_beep", TextToSpeech.QUEUE_ADD, mSoundMap);
					}
				}
				else
				{
					startSpeechThread(mSoundMap);

					tts.speak(speechPhrase, TextToSpeech.QUEUE_ADD, mSoundMap);
				}
			}
		}
	}

	/**
	 * Does nothing while the IamMuted setting is On. Otherwise it starts ActivityMain with the
	 * given strings as EXTRA_TEXT, or none when null, plus a BGseqNum sequence number. The flags
	 * reuse an existing activity instance. Any failure is reported through logException.
	 */
	public void launchActivityWithText(ArrayList strings)
	{
		try
		{
			if (settings == null)
				settings = new SettingsStore(this);

			String muted = settings.getSetting("IamMuted");

			if (muted == null || !muted.equals("On"))
			{
				final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl;
				if (pm != null)
					wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, getClass().getName());
				else
					wl = null;

				String className = ActivityMain.class.getName(); // the entry only this app can start
				Intent activityIntent = new Intent(Intent.ACTION_MAIN);
				activityIntent.setComponent(new ComponentName(
						getBaseContext().getPackageName(),
						className));
				Bundle b = new Bundle();

				b.putInt("BGseqNum", sequenceNumber++);

				if (strings != null)
					activityIntent.putStringArrayListExtra(Intent.EXTRA_TEXT, strings);

				activityIntent.putExtras(b);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
										Intent.FLAG_ACTIVITY_SINGLE_TOP |
										Intent.FLAG_ACTIVITY_NEW_TASK);

				getApplication().startActivity(activityIntent);

				// The full wake lock is acquired after startActivity and released by a thread 3
				// seconds later, so the screen wakes and stays lit while the activity appears.
				if (wl != null)
				{
					wl.acquire();

					final PowerManager.WakeLock heldLock = wl;

					new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								// keep the screen on while the activity starts
								Thread.sleep(3000);

								heldLock.release();
							}
							catch (Exception e)
							{
							}
						}
					}).start();
				}
			}
		}
		catch (Exception ex)
		{
			logException(ex);
		}
	}

	public void setTtsLanguage(Locale curLocale)
	{
		if (tts != null)
			tts.setLanguage(curLocale);
	}

	/**
	 * Restarts the email and feed watchers, posts MSG_ENABLED with on, and creates a fresh
	 * TextToSpeech whose onInit comes back here. It then re-arms the birthday alarm and updates
	 * the headset receiver. onCreate calls it with false.
	 */
	public void restartWatchers(boolean on)
	{
		startScreenWatcher();
		startBluetoothWatcher();
		sendSleepMessage(on);
		tts = new TextToSpeech(this, this);
		scheduleBirthdayAlarm();
		registerHeadsetReceiver();
	}

	public boolean sendModeMessage(int mode)
	{
		Message m = new Message();
		m.arg1 = mode;
		m.what = MSG_SET_MODE;

		return messageHandler.sendMessage(m);
	}

	/**
	 * Always returns false, so key events are never consumed here.
	 */
	public boolean handleKeyEvent(int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * Returns false without scheduling when the time is less than 5 seconds ahead. Otherwise the
	 * reminder id is attached in one of two extras and an RTC_WAKEUP alarm is set to broadcast
	 * ReminderReceiver.
	 */
	public boolean scheduleReminder(CalendarEvent reminder, long time)
	{
		boolean retval;
		if (time < new Date().getTime() + 5000L)
		{
			retval = false;
		}
		else
		{
			Intent intent = new Intent(this, ReminderReceiver.class);
			Bundle b = new Bundle();

			// short ids are passed as numbers
			if (reminder.id.length() < 10)
				b.putInt("reminderRecNum", Integer.parseInt(reminder.id));
			else
				b.putString("reminderRecNumString", reminder.id);

			intent.putExtras(b);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call
			// replaces the previously scheduled reminder alarm instead of adding another.
			PendingIntent pi = reminderIntent = PendingIntent.getBroadcast(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, pi);

			new Date(time);

			retval = true;
		}
		return retval;
	}

	// starts a background thread to speak text asynchronously
	public boolean speakText(String text)
	{
		return speakTextWithType(text, 0);
	}

	public boolean speakTextWithType(String text, int type)
	{
		return speakTextWithMode(text, type, null, null);
	}

	public boolean speakTextWithMode(String text, int type, VoiceRecognitionHandler ct, String listType)
	{
		return sendVoiceMessage(text, type, ct, listType, 0, "");
	}

	/**
	 * Null text becomes "null" and empty text becomes "blank", so the handler always gets
	 * something to speak. With a handler ct, the fields are packed into one string: modeIdentifier
	 * 3, listType "news", mode 0, empty prefix and text "hi" give "rm:3|news |0| |hi".
	 */
	public boolean sendVoiceMessage(String message, int type, VoiceRecognitionHandler ct, String listType, int mode, String prefix)
	{
		if (message == null)
			message = "null";

		if (message.equals(""))
			message = "blank";

		Message m = new Message();
		m.arg1 = type;

		if (ct != null)
		{
			if (listType == null)
				listType = "";

			m.obj = "rm:" + Integer.toString(ct.modeIdentifier) + "|"
						+ listType + " |" + Integer.toString(mode)
							+ "|" + prefix + " |" + message;
		}
		else
			m.obj = message;

		if (listType != null)
		{
			m.getData().putString("listType", listType);
		}

		m.what = MSG_SPEAK;
		return (messageHandler == null) ? false : messageHandler.sendMessage(m);
	}

	/**
	 * Each string is followed by the \02 control character, including the last one. The joined
	 * text is sent as a single MSG_SPEAK message.
	 */
	public boolean sendVoiceList(ArrayList strings, int type, VoiceRecognitionHandler ct, String listType, int mode, String prefix)
	{
		StringBuffer sb = new StringBuffer();

		for (String s : (ArrayList<String>) strings)
			sb.append(s + "\02");

		return sendVoiceMessage(sb.toString(), type, ct, listType, mode, prefix);
	}

	/**
	 * Unlike launchActivityWithText, this call ignores the mute setting and takes no wake lock. It
	 * increments the sequence number before stamping it as ACTseqNum.
	 */
	public void startActivityWithCommands(ArrayList strings)
	{
		String className = ActivityMain.class.getName(); // the entry only this app can start
		Intent activityIntent = new Intent(Intent.ACTION_MAIN);
		activityIntent.setComponent(new ComponentName(
				getBaseContext().getPackageName(),
				className));
		Bundle b = new Bundle();

		b.putInt("ACTseqNum", ++sequenceNumber);

		if (strings != null)
			activityIntent.putStringArrayListExtra(Intent.EXTRA_TEXT, strings);

		activityIntent.putExtras(b);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP |
								Intent.FLAG_ACTIVITY_NEW_TASK);

		// Makes the next setWakeMode(true) a no-op, so a wake request that follows the launched
		// activity does not restart listening.
		ignoreWakeCount = 1;

		startActivity(activityIntent);
	}

	/**
	 * Broadcasts RefreshRemindersReceiver every 5 minutes (300000 ms), starting 5 minutes from
	 * now. Repeated calls replace the same alarm because the PendingIntent is reused.
	 */
	public boolean scheduleRefreshReminders()
	{
		Intent intent = new Intent(this, RefreshRemindersReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + (5 * 60 * 1000),
					5 * 60 * 1000, pi);

		return true;
	}

	public boolean sendStateMessage(int state)
	{
		Message m = new Message();
		m.arg1 = state;
		m.what = MSG_STATE;

		return messageHandler.sendMessage(m);
	}

	public boolean sendTextMessage(String text)
	{
		Message m = new Message();
		m.obj = text;
		m.what = MSG_TEXT;
		return messageHandler.sendMessage(m);
	}

	public boolean sendWakeMessage(boolean on)
	{
		Message m = new Message();
		m.arg1 = on ? 1 : 0;
		m.what = MSG_SET_WAKE;

		return messageHandler.sendMessage(m);
	}

	/**
	 * Cancels any previous birthday alarm first. A new one is set only when
	 * FacebookBirthdayAnnounce is present and not No. It then repeats daily at
	 * FacebookBirthdayAnnounceTime.
	 */
	public boolean scheduleBirthdayAlarm()
	{
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (birthdayIntent != null)
		{
			am.cancel(birthdayIntent);
			birthdayIntent = null;
		}

		String val = settings.getValue("FacebookBirthdayAnnounce", true);
		if (val == null || val.equals("No"))
			return false;

		val = settings.getValue("FacebookBirthdayAnnounceTime", true);

		PendingIntent pi = birthdayIntent = PendingIntent.getBroadcast(this, 0,
					new Intent(this, FacebookReminderReceiver.class),
					PendingIntent.FLAG_UPDATE_CURRENT);

		// If today's time has already passed, the first alarm is moved 86,400,000 ms (one day)
		// ahead.
		long due = FormatUtils.parseTimeOfDay(val);

		// if the time has passed, set for next day
		am.setRepeating(AlarmManager.RTC_WAKEUP,
					due < System.currentTimeMillis() ? due + (24 * 60 * 60 * 1000) : due,
					24 * 60 * 60 * 1000, pi);

		return true;
	}

	/**
	 * Handles results that begin with "enable " or "disable " in the switches mode. The first
	 * result that parses and is processed wins, and it wakes the screen and reapplies the lock
	 * setting. Returns false when switchesMode is null, nothing matches, or an exception is
	 * logged.
	 */
	public boolean handleEnableDisable(ArrayList mResults)
	{
		VoiceRecognitionHandler switchesMode = commandProcessor.switchesMode;

		// disable command recognizer while processing talking commands
		commandProcessor.recognitionEnabled = false;

		try
		{
			if (switchesMode != null)
			{
				for (String cmd : (ArrayList<String>) mResults)
				{
					if (!cmd.startsWith("enable ") && !cmd.startsWith("disable "))
						continue;

					Vector alts = ContextHolder.engine.recognizeInMode(cmd, switchesMode, false);
					if (alts.size() > 0 && switchesMode.processParseResults(cmd, alts, false))
					{
						cancelNotification();
						acquireScreenWakeLock();
						applyScreenLockSetting();
						return true;
					}
				}
			}
		}
		catch (Exception ex)
		{
			logException(ex);
		}
		return false;
	}

	public boolean sendSleepMessage(boolean on)
	{
		Message m = new Message();
		m.arg1 = on ? 1 : 0;
		m.what = MSG_ENABLED;

		return messageHandler.sendMessage(m);
	}

	/**
	 * Creates the EmailPoller on the first call and resets the existing one afterwards. Always
	 * returns true.
	 */
	public boolean startScreenWatcher()
	{
		if (screenWatcher == null)
		{
			screenWatcher = new EmailPoller(this);
		}
		else
		{
			screenWatcher.reset();
		}

		return true;
	}

	/**
	 * In wake mode, start=true pauses and stops the recognizer, even when already paused.
	 * start=false resumes listening only if no restart timer is pending. Outside wake mode, the
	 * request is posted as MSG_WAKE_MODE with arg1 1 or 0, and the send result is returned.
	 */
	public boolean setWakeListening(boolean start)
	{
		boolean retval = true;

		if (wakeMode)
		{
			if (speechPaused != start || start)
			{
				speechPaused = start;

				if (start)
					stopWakeListening();
				else if (wakeTimer == null)
					resumeWakeListening();
			}
		}
		else
		{
			Message m = new Message();
			m.arg1 = (start) ? 1 : 0;
			m.what = MSG_WAKE_MODE;

			retval = messageHandler.sendMessage(m);
		}

		return retval;
	}

	/**
	 * Screen off turns wake mode off and stores WakeUpMode Off. Screen on turns it on, unless a
	 * call is in progress. The handler is told the reason through arg1 5 or 4. Both switches are
	 * skipped when instance is null, though screen-on still stores the setting.
	 */
	public void onScreenStateChanged(boolean screenOn)
	{
		if (!screenOn)
		{
			cancelNotification();

			if (instance != null)
			{
				settings.storeValue("WakeUpMode", "Off");
				Message m = new Message();
				m.arg1 = 5;
				m.what = MSG_WAKE_MODE;
				messageHandler.sendMessage(m);

				setWakeMode(false);
			}
		}
		else if (!isVoiceBusy())
		{
			settings.storeValue("WakeUpMode", "On");
			if (instance != null)
			{
				Message m = new Message();
				m.arg1 = 4;
				m.what = MSG_WAKE_MODE;
				messageHandler.sendMessage(m);

				setWakeMode(true);
			}
		}
	}

	/**
	 * Creates the FacebookFeedMonitor on the first call and restarts the existing one afterwards.
	 * Always returns true.
	 */
	public boolean startBluetoothWatcher()
	{
		if (bluetoothWatcher == null)
		{
			bluetoothWatcher = new FacebookFeedMonitor(this);
		}
		else
		{
			bluetoothWatcher.restart();
		}

		return true;
	}

	/**
	 * With no active location reminders, any repeating check is cancelled. Otherwise a
	 * LocationCheckReceiver broadcast runs every 60 seconds, starting 30 seconds from now. Returns
	 * true while a check is scheduled.
	 */
	public boolean scheduleLocationCheck()
	{
		boolean retval = false;
		if (new ReminderDbHelper(this).getActiveReminders().size() == 0)
		{
			if (locationIntent != null)
			{
				// no more active location reminders
				((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(locationIntent);
				locationIntent = null;
			}
		}
		else if (locationIntent != null)
		{
			// don't set it twice
			retval = true;
		}
		else
		{
			locationIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, LocationCheckReceiver.class), 0);
			((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 30000,
					60000, locationIntent);
			retval = true;
		}

		return retval;
	}

	/**
	 * Registers headsetReceiver for media button and launcher main intents only when
	 * HeadphoneActivates is On. Any other value unregisters it.
	 */
	public void registerHeadsetReceiver()
	{
		String value = settings.getValue("HeadphoneActivates", true);
		if (value == null || !value.equals("On"))
		{
			// unregistering a receiver that is not registered throws
			try
			{
				unregisterReceiver(headsetReceiver);
			}
			catch (Exception ex)
			{
			}
			return;
		}

		IntentFilter mIntentFilter2 = new IntentFilter(Intent.ACTION_MAIN);
		mIntentFilter2.addCategory(Intent.CATEGORY_LAUNCHER);

		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// The very high priority lets this receiver see the media button broadcast ahead of
		// lower-priority receivers.
		mediaFilter.setPriority(1000000000);

		registerReceiver(headsetReceiver, mIntentFilter2);
		registerReceiver(headsetReceiver, mediaFilter);
	}

	public boolean sendHaltMessage()
	{
		Message m = new Message();
		m.arg1 = 0;
		m.what = MSG_HALT;

		return messageHandler.sendMessage(m);
	}

	// handles the results of the wake word recognizer
	@Override
	public boolean handleVoiceResults(ArrayList mResults)
	{
		// pause carries the let-go delay in seconds to the restart thread at the end. Returns
		// false only when wake mode is off. Every handled path returns true.
		int pause = 0;
		boolean retval = true;

		if (!wakeMode)
		{
			retval = false;
		}
		else
		{
			if (mResults != null && mResults.size() > 0 && !isVoiceBusy())
			{
				boolean launchWithResults = false;

				Iterator it = mResults.iterator();
				while (it.hasNext())
				{
					String cmd = ((String) it.next()).toLowerCase();

					// The first result that mentions the clipboard ends the scan. The clipboard
					// text, or the ReadClipboard response when it is empty, is spoken with stream
					// 1. Completion then reaches speechCompleted(1), which resumes listening.
					if (cmd.contains("clipboard") || cmd.contains("clip board"))
					{
						String cbText = null;

						try
						{
							cbText = clipboardManager.getText().toString();
						}
						catch (Exception ex)
						{
						}

						if (cbText == null || cbText.equals(""))
							cbText = commandProcessor.settingsMode.getResponse("General/ReadClipboard", 0);

						if (cbText != null && !cbText.equals(""))
						{
							wakeReady = false;
							cancelNotification();

							FormatUtils.resetSpeechState();

							speakWithListener(cbText, 1, this);

							return retval;
						}

						// nothing to read ends the search
						break;
					}

					// A missing ExtraWakeFunctions setting counts as On. An "open "/"close "
					// result that runs goes straight to the apps modes. "enable "/"disable " is
					// tried as a switch, and "call " or an unhandled switch marks the results for
					// a later launch.
					String val = settings.getSetting("ExtraWakeFunctions");
					if (val == null || val.equals("On"))
					{
						if ((cmd.startsWith("open ") || cmd.startsWith("close ")) && tryOpenCommand(cmd))
							return retval;

						if (cmd.startsWith("enable ") ||
								cmd.startsWith("disable ") ||
									cmd.startsWith("call "))
						{
							if ((cmd.startsWith("enable ") || cmd.startsWith("disable ")) && handleEnableDisable(mResults))
								return retval;

							launchWithResults = true;
						}
					}

					// give the let-go phrase priority over the wake phrase
					if (letGoPhrase != null && cmd.equals(letGoPhrase))
					{
						// keep wake off longer when this phrase is spoken
						String resume = settings.getSetting("LetGoResume");
						if (resume != null)
							pause = Integer.parseInt(resume) * 60;
						break;
					}

					// see if the phrase begins with the wake phrase
					if (wakePhrase != null && cmd.startsWith(wakePhrase))
					{
						// With the wake phrase "hey android" (11 characters), "hey android open
						// maps" gives rest = substring(12) = "open maps". The extra 1 skips the
						// space.
						if (cmd.length() > wakePhrase.length() + 1)
						{
							String rest = cmd.substring(wakePhrase.length() + 1);
							if ((rest.startsWith("open ") || rest.startsWith("close ")) && tryOpenCommand(rest))
								return retval;
						}

						wakeReady = false;
						wakeMode = false;
						if (audioManager != null)
							audioManager.abandonAudioFocus(instance);

						cancelNotification();

						applyScreenLockSetting();

						ArrayList mValues = null;

						// pass the text following the wake phrase on to the activity
						if (!cmd.equals(wakePhrase))
						{
							mValues = new ArrayList();

							for (String alt : (ArrayList<String>) mResults)
							{
								if (alt.toLowerCase().startsWith(wakePhrase) && alt.length() > wakePhrase.length() + 1)
									mValues.add(alt.substring(wakePhrase.length() + 1));
							}
						}

						launchActivityWithText(mValues);

						return retval;
					}
				}

				// Reached only when no wake or let-go phrase matched. The full recognizer results
				// are then passed to the activity.
				if (launchWithResults)
				{
					wakeReady = false;
					wakeMode = false;
					if (audioManager != null)
						audioManager.abandonAudioFocus(instance);

					cancelNotification();

					applyScreenLockSetting();

					launchActivityWithText(mResults);

					return retval;
				}
			}

			// Listening is restarted on a new thread so that the let-go pause, when set, does not
			// block the recognizer callback.
			if (wakeMode && !speechPaused && !isVoiceBusy())
			{
				final int pauseSeconds = pause;

				new Thread(new Runnable()
				{
					public void run()
					{
						if (pauseSeconds > 0)
						{
							try
							{
								Thread.sleep(pauseSeconds * 1000L);
							}
							catch (Exception ex)
							{
							}
						}

						resumeWakeListening();
					}
				}).start();
			}
		}

		return retval;
	}

	public boolean sendCheckMessage()
	{
		Message m = new Message();
		m.what = MSG_CHECK_SPEECH;
		return messageHandler.sendMessage(m);
	}

	public boolean sendRefreshMessage()
	{
		Message m = new Message();
		m.what = MSG_REFRESH;
		return messageHandler.sendMessage(m);
	}

	public boolean sendStopRecognizerMessage()
	{
		Message m = new Message();
		m.what = MSG_STOP_RECOGNIZER;
		return messageHandler.sendMessage(m);
	}

	/**
	 * A missing setting or Ignore leaves the keyguard untouched and returns false. On re-enables
	 * it, and any other value disables it.
	 */
	public boolean applyScreenLock()
	{
		if (settings == null)
			settings = new SettingsStore(this);

		String val = settings.getValue("ScreenLockState", true);
		if (val == null || val.equals("Ignore"))
			return false;

		setKeyguardDisabled(val.equals("On"));

		return true;
	}

	public void launchActivity()
	{
		launchActivityWithText((ArrayList) null);
	}

	public void launchActivityEmpty()
	{
		launchActivityWithText(new ArrayList());
	}

	/**
	 * True only while an ACL link is up, as tracked by bluetoothReceiver, and the adapter is
	 * enabled.
	 */
	public boolean isBluetoothMicActive()
	{
		return (bluetoothEnabled && bluetoothAdapter.isEnabled());
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		// Audio focus changes below zero are losses of focus. Zero and above count as holding
		// focus.
		if (focusChange < 0)
			audioFocused = false;
		else
			audioFocused = true;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return IBackgroundService.class.getName().equals(intent.getAction()) ?
				serviceBinder : null;
	}

	@Override
	public void onCreate()
	{
		// The order matters. instance and the receivers are set first, then settings, the
		// proximity monitor, recognitionLanguage and commandProcessor. setupSpeechRecognizer reads
		// recognitionLanguage, and restartWatchers needs settings, so both come later.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		instance = this;

		startForeground(StringIds.serviceStarted, new Notification(ResourceIds.appIcon, "EVA running", System.currentTimeMillis()));

		registerPowerReceiver();

		registerScreenReceiver();

		cancelNotification();

		if (audioManager == null)
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (clipboardManager == null)
			clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		if (uiModeManager == null)
			uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

		registerReceiver(bluetoothReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
		registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
		registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
		registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));

		try
		{
			new HistoryDbHelper(this);

			if (settings == null)
				settings = new SettingsStore(this);

			if (voiceController == null)
				voiceController = new ProximityMonitor(this);
			else
				voiceController.service = this;

			voiceController.setEnabled(settings.isShakeActivityOn());

			voiceController.updateSensors(true);

			voiceController.setSensitivity(settings.getShakeSensitivity());
		}
		catch (Exception ex)
		{
			logException(ex);
		}

		if (settings != null)
		{
			recognitionLanguage = settings.getSetting("RecognitionLanguage");
			if (recognitionLanguage == null)
				recognitionLanguage = "en-US";
		}

		commandProcessor = new ContextHolder(this);

		if (callStateListener == null)
			callStateListener = new ServiceCallStateListener(this);

		// Starts the thread that runs r, which prepares a Looper.
		new Thread(null, r, "BackgroundService").start();

		setupSpeechRecognizer();

		applyScreenLock();

		restartWatchers(false);

		scheduleLocationCheck();

		scheduleNextReminder();

		scheduleRefreshReminders();

		startPeriodicTimer();
	}

	@Override
	public void onDestroy()
	{
		// Restores the keyguard if this service disabled it and shuts down TTS before the
		// receivers are unregistered.
		notificationManager.cancel(StringIds.serviceStarted);

		if (tts != null)
		{
			tts.stop();
			tts.shutdown();
			tts = null;
		}

		setKeyguardDisabled(true);

		cancelNotification();

		unregisterPowerReceiver();

		unregisterScreenReceiver();

		if (periodicTimer != null)
			periodicTimer.cancel();

		// unregister all callbacks
		callbackList.kill();

		// tell the user we stopped
		Toast.makeText(this, StringIds.serviceStopped, Toast.LENGTH_SHORT).show();

		if (voiceController != null)
			voiceController.unregisterScreenReceiver();
	}

	@Override
	public void onInit(int status)
	{
		// Applies the speech locale and registers the double_beep sound that speakMessage queues
		// by name. A registration error sets doubleBeepFailed. Exceptions are swallowed.
		Locale locale = FormatUtils.getSpeechLocale(tts, this);
		try
		{
			if (tts == null)
			{
				speakText("Failed to start text to speech");
			}
			else
			{
				if (locale != null)
					tts.setLanguage(locale);

				if (tts.addSpeech("double_beep", getPackageName(), SoundDefaults.doubleBeep) == TextToSpeech.ERROR)
				{
					speakText("failed to add beep");
					doubleBeepFailed = true;
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (settings == null)
			settings = new SettingsStore(this);

		if (voiceController == null)
			voiceController = new ProximityMonitor(this);
		else
			voiceController.service = this;

		// WakeModeStateToggle 1 turns wake mode off, waits 2 seconds and then opens ActivityMain,
		// all on a separate thread.
		Bundle params = intent.getExtras();

		if (params != null && params.getInt("WakeModeStateToggle") == 1)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					settings.storeValue("WakeUpMode", "Off");
					Message m = new Message();
					m.arg1 = 0;
					m.what = MSG_WAKE_MODE;
					messageHandler.sendMessage(m);
					setWakeMode(false);

					try
					{
						Thread.sleep(2000);
					}
					catch (Exception ex)
					{
					}

					launchActivity();
				}
			}).start();
		}

		// Redelivery is requested only by a redeliver extra set to true. Otherwise the service is
		// not restarted with this intent after being killed.
		return intent.getBooleanExtra("redeliver", false) ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId)
	{
		// "-100" marks the phrase half of the Bluetooth beep pair. Only the beep's own id counts
		// as completion.
		if (utteranceId.equals("-100"))   // double toned beep
			return;

		if (pendingUtterances > 0)
			pendingUtterances--;

		// Removes the oldest queued id, on the assumption that utterances finish in the order they
		// were queued.
		if (pendingTexts.size() > 0)
			pendingTexts.remove(0);

		// call the speech completed handler if registered for this utterance
		SpeechCallback speechCallback = (SpeechCallback) utteranceListeners.remove(utteranceId);
		// The stream number after the colon is passed to the callback. For example, "7:1" calls
		// speechCompleted(1). A false result arms the 3 second AudioStopTask.
		if (speechCallback != null
				&& !speechCallback.speechCompleted(Integer.parseInt(utteranceId.substring(utteranceId.indexOf(":") + 1))))
		{
			scheduleSpeechTimeout();
		}
	}

	public boolean isTtsSpeaking()
	{
		// tts must be non-null here. It is cleared only in onDestroy.
		return tts.isSpeaking();
	}

	public boolean setupSpeechRecognizer()
	{
		// Builds the recognizer intent and listener once. Later calls return true at once, and a
		// later change to recognitionLanguage does not reach the intent. Free-form recognition
		// returns up to 6 alternatives.
		if (recognizerIntent == null)
		{
			if (!SpeechRecognizer.isRecognitionAvailable(this))
			{
				speakText("Recognition not available on service");
				return false;
			}

			recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, recognitionLanguage);
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 6);
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());

			try
			{
				if (speechRecognizer == null)
					speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
			}
			catch (Exception e)
			{
				logException(e);
			}

			RecognitionListener listener = new RecognitionListener()
			{
				public void onBeginningOfSpeech()
				{
				}

				public void onBufferReceived(byte[] buffer)
				{
				}

				public void onEndOfSpeech()
				{
				}

				// An error is reported as null results, so handleVoiceResults skips its parsing
				// and only restarts listening.
				public void onError(int error)
				{
					recognizerActive = false;
					cancelNotification();

					if (speechListener != null)
						speechListener.handleVoiceResults(null);
				}

				public void onEvent(int eventType, Bundle params)
				{
				}

				public void onPartialResults(Bundle partialResults)
				{
				}

				// Forwarded so that speechReady can mark the recognizer ready and post the
				// listening notification.
				public void onReadyForSpeech(Bundle params)
				{
					if (speechListener != null)
						speechListener.speechReady();
				}

				public void onResults(Bundle results)
				{
					recognizerActive = false;
					cancelNotification();

					ArrayList strings = null;
					if (results != null)
						strings = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

					if (speechListener != null)
						speechListener.handleVoiceResults(strings);
				}

				public void onRmsChanged(float rmsdB)
				{
				}
			};

			if (speechRecognizer != null)
				speechRecognizer.setRecognitionListener(listener);
		}

		return true;
	}

	/**
	 * Replaces any pending speech timer with an AudioStopTask that runs 3 seconds later.
	 */
	public void scheduleSpeechTimeout()
	{
		try
		{
			cancelSpeechTimer();

			speechTimer = new Timer();
			AudioStopTask task = new AudioStopTask(this);
			speechTimer.schedule(task, 3000L);
		}
		catch (Exception e)
		{
			logException(e);
		}
	}

	public void cancelSpeechTimer()
	{
		if (speechTimer != null)
			speechTimer.cancel();
	}

	@Override
	public boolean speechCompleted(int type)
	{
		// Type 1 is the stream speakWithListener uses for clipboard reading. Completion of that
		// speech unpauses and restarts wake listening. Other types return false, so
		// onUtteranceCompleted arms the speech timeout.
		if (type == 1)
		{
			speechPaused = false;
			setSpeechListener(instance);
			return true;
		}

		return false;
	}

	// called when the recognizer is ready for speech
	@Override
	public void speechReady()
	{
		wakeReady = true;

		// The notification quotes the wake phrase formatted by formatPhrase. It appears only if no
		// notification is already showing.
		showNotification("I am listening for '" +
				FormatUtils.formatPhrase(wakePhrase, true) + "...'");
	}

	public void resumeWakeListening()
	{
		// All four conditions must hold: wake mode on, not paused for speech, no call in progress,
		// and checkWakeRetry finding no music. checkWakeRetry may block for 10 seconds or schedule
		// a delayed retry. Exceptions from starting the recognizer are swallowed.
		if (wakeMode && !speechPaused && !isVoiceBusy() && checkWakeRetry())
		{
			try
			{
				setSpeechListener(this);
			}
			catch (Exception ex)
			{
			}
		}
	}

	public void stopWakeListening()
	{
		stopBluetoothAndWait();
		wakeReady = false;
	}

	public boolean isMusicPlaying()
	{
		// Music counts only while no utterances are pending, so the service's own speech never
		// counts as music.
		return audioManager.isMusicActive() && (pendingUtterances == 0);
	}

	public void stopSpeech()
	{
		if (tts != null)
			tts.stop();
	}

	public void stopBluetoothAndWait()
	{
		// SCO is stopped only while A2DP is on.
		if (audioManager.isBluetoothA2dpOn())
			audioManager.stopBluetoothSco();

		// Posts MSG_STOP_RECOGNIZER and then polls recognizerActive every 100 ms for up to 50
		// rounds, about 5 seconds. The recognizer listener clears that flag from onResults or
		// onError. recognizerStopping is true only during the wait.
		if (recognizerActive)
		{
			// ask the speech recognizer to stop and wait for it
			recognizerStopping = true;
			sendStopRecognizerMessage();

			int cnt = 0;
			while (recognizerActive)
			{
				if (cnt++ >= 50)
					break;

				try
				{
					Thread.sleep(100L);
				}
				catch (Exception e)
				{
				}
			}

			recognizerStopping = false;
		}

		cancelNotification();
	}

	/**
	 * Replaces any pending sleep timer with a WaitAndFlushTask 5 seconds out. speakMessage cancels
	 * it on each new message.
	 */
	public void scheduleSleepTimer()
	{
		cancelSleepTimer();

		sleepTimer = new Timer();
		sleepTimer.schedule(new WaitAndFlushTask(this), 5000L);
	}

	public void cancelSleepTimer()
	{
		if (sleepTimer != null)
		{
			sleepTimer.cancel();
			sleepTimer = null;
		}
	}
}
