/*
 * Plays, snoozes and dismisses the alarm for one Reminder. startAlarm picks a sound from settings,
 * starts playback, vibration and an optional volume ramp, and posts a timeout message to its
 * AlarmHandler. stopAlarm tears all of that down and then either re-arms the reminder through
 * AlarmManager after the snooze delay or removes it. isPlaying, player and volume are shared with
 * AlarmHandler and with VolumeRampTask, which reads and writes them from a Timer thread.
 */
package com.mellano.voicerec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;

public class AlarmController {
	/**
	 * True from the end of startAlarm until stopAlarm, even if playback failed; VolumeRampTask
	 * stops stepping once it turns false, and stopAlarm only releases the player and snoozes while
	 * it is set.
	 */
	boolean isPlaying = false;
	Reminder reminder;
	/**
	 * Created lazily by startAlarm and released and nulled by stopAlarm, so each alarm after a
	 * stop gets a fresh MediaPlayer.
	 */
	MediaPlayer player;
	ActivityMain activity;
	/**
	 * Current left/right playback level for the ramp, starting at 0.05 and rising in 0.05 steps;
	 * written here and by VolumeRampTask on its Timer thread.
	 */
	float volume = 0;
	private String pendingLabel;
	AlarmListener listener;
	private int alarmId;
	private Vibrator vibrator;

	/**
	 * AlarmHandler matches these as the literals 1000 and 1001, so both places must change
	 * together.
	 */
	private static final int MSG_TIMEOUT = 1000;
	private static final int MSG_START_ALARM = 1001;
	/**
	 * Off/on durations for Vibrator: wait 500 ms, then vibrate 500 ms. With repeat index 0 the
	 * pattern cycles until cancel().
	 */
	private static final long [] VIBRATE_PATTERN = { 500, 500 };
	static final int DEFAULT_TIMEOUT = 300; // time in seconds to stop an alarm if it
											// is not dismissed by the user
	static final int DEFAULT_SNOOZE = 300; // time in seconds to snooze an alarm
	/**
	 * Incremented by AlarmHandler on each timeout; while its old value is below 4 the timeout
	 * snoozes, otherwise it dismisses.
	 */
	int snoozeCount = 0;
	
	private Timer rampTimer;
	
	/**
	 * Handler() binds to the Looper of the thread that constructs this controller, so timeout
	 * messages run on that thread, which must have a Looper.
	 */
	private Handler handler = new AlarmHandler(this);

	public AlarmController(ActivityMain activity, Reminder reminder) {
		this.activity = activity;
		this.reminder = reminder;
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * One-off reminders (null or empty recurrence) are deleted from the calendar provider by id,
	 * while recurring ones stay stored. In both cases the reminder is dropped from
	 * activeReminders, the current alarm is cleared and lastReminderSeqNum is reset to 0.
	 */
	private void cancelReminder() {
		Reminder reminder = this.reminder;
        if (reminder.recurrence==null || reminder.recurrence.equals("")) {
        	activity.calendarProvider.deleteReminder(reminder, "_id = ?", new String[]{reminder.id});
        }
        ActivityMain.activeReminders.remove(reminder.id);
		ActivityMain.instance.currentAlarm = null;
        ActivityMain.instance.settings.storeInt("lastReminderSeqNum", 0);
	}
	
	/**
	 * Raw resources sit inside the package file, so the player is given the descriptor plus start
	 * offset and length rather than a whole file; the descriptor may be closed once setDataSource
	 * returns.
	 */
	private void playRawResource(Resources resources, MediaPlayer mp, int soundId) throws IOException, IllegalArgumentException, IllegalStateException {
        AssetFileDescriptor afd = resources.openRawResourceFd(soundId);
        if (afd != null) {
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        }
	}
	
	/**
	 * The source is chosen in order: the ringtone uri if given, else the filename path if
	 * non-empty, else the bundled default alarm. Looping is on unless defaultSound is true, as in
	 * the in-call case. prepare() is synchronous, so start() runs only on a ready source, and any
	 * failure propagates to startAlarm.
	 */
	private void startPlayback(MediaPlayer player, Uri uri, String filename, boolean defaultSound) throws IllegalArgumentException, IllegalStateException, IOException {
		if (uri == null) {
			if (filename != null && !filename.equals("")) {
				player.setDataSource(filename);
			} else {
				playRawResource(activity.getResources(), player, SoundDefaults.defaultAlarm);
			}
		} else {
			player.setDataSource(activity, uri);
		}
        // The alarm stream makes playback follow the alarm volume rather than the media volume; it
        // must be set before prepare().
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        if (!defaultSound) {
        	player.setLooping(true);
        }
		player.prepare();
		player.start();
	}
	
    /**
     * AlarmTimeout is read as minutes from the text before its first space. For example, a value
     * starting "10 " gives 600 s and a 600000 ms delay. A missing space or a non-number leaves the
     * 300 s default.
     */
    private void scheduleTimeout() {
    		int timeout = DEFAULT_TIMEOUT;
		String t = activity.settings.getSetting("AlarmTimeout");
		if (t != null) {
			try {
				timeout = Integer.parseInt(t.substring(0,t.indexOf(" ")))*60;
			} catch (Exception e) {
			}
		}
		handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMEOUT), timeout*1000);
    }
    
    private void cancelTimeout() {
    		handler.removeMessages(MSG_TIMEOUT);
    }

    /**
     * Each call creates a new Timer and runs one VolumeRampTask after 1.5 s; that task calls back
     * here to chain the next step.
     */
    final void scheduleVolumeRamp() {
        new Timer().schedule(new VolumeRampTask(this), 1500);
    }
	
	/**
	 * A still-playing alarm is first stopped without snoozing, which also runs cancelReminder.
	 * During a phone call the default sound plays once at 0.125 volume, with no ramp or vibration.
	 * Otherwise the ramp starts at 0.05 when AlarmIncreasingVolume is unset or On, the configured
	 * sound plays looping, and vibration follows AlarmVibrate. Exceptions are only logged, and the
	 * timeout and isPlaying are still set, so the alarm still ends through stopAlarm.
	 */
	public void startAlarm(Context context, int notifyId) {
		if (isPlaying) {
			stopAlarm(context, false);
		}
		if (player == null) {
			player = new MediaPlayer();
		}
		alarmId = notifyId;
        try {
        		final TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	        	final String x = activity.settings.getSetting("AlarmIncreasingVolume");
	    		final String alarmRingtone = activity.settings.getSetting("defaultAlarmRingTone");
	    		final String alarmMusic = activity.settings.getSetting("defaultAlarmMusic");
	    		Uri uri = null;
	    		if (alarmRingtone != null && !alarmRingtone.equals("")) {
	    			uri = Uri.parse(alarmRingtone);
	    		}
	    		int callState = telephony.getCallState();
	    		// Any non-idle state, ringing or off-hook, counts as being in a call.
	    		if (callState != TelephonyManager.CALL_STATE_IDLE) {
	    			player.setVolume(0.125f, 0.125f);
	    			startPlayback(player, null, null, true);
	    		} else {
		        	if (x==null || x.equals("On")) {
		        		volume = 0.05f;
		        		player.setVolume(volume, volume);
		        		scheduleVolumeRamp();
		        	}
		        	startPlayback(player, uri, alarmMusic, false);
		        	final String vibrate = activity.settings.getSetting("AlarmVibrate");
			if (vibrate == null || vibrate.equals("On")) {
				 vibrator.vibrate(VIBRATE_PATTERN, 0);
			} else {
				 vibrator.cancel();
			}
	    		}
        } catch  (Exception e) {
        		activity.logMessage("Failed to play alarm");
        }
		scheduleTimeout();
        isPlaying = true;
	}
	
	public void setListener(AlarmListener listener) {
	    this.listener = listener;
	}
	
	/**
	 * Sets a one-shot RTC_WAKEUP alarm at wall-clock time when, in ms since the epoch, which
	 * broadcasts to ReminderReceiver with the reminder id in the extras. The result is always
	 * true.
	 */
	public boolean scheduleAlarm(long when) {
      Intent intent = new Intent(activity, ReminderReceiver.class);
      Bundle bundle = new Bundle();
      if (reminder.id.length()<0) {
          bundle.putInt("reminderRecNum", Integer.parseInt(reminder.id));
      } else {
          bundle.putString("reminderRecNumString", reminder.id);
      }
      intent.putExtras(bundle);
      
      PendingIntent sender = PendingIntent.getBroadcast(activity, 0, intent, 0);
      
      AlarmManager aManager = ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
      
      aManager.set(AlarmManager.RTC_WAKEUP, when, sender);
      new Date(when);
      return true;
	}
	
	/**
	 * Returns true only when an alarm was playing. A playing alarm has its player released,
	 * vibration cancelled, screen lock released and lock-screen window flags cleared, and is then
	 * snoozed or dismissed through cancelReminder. A call with nothing playing still dismisses the
	 * reminder. The timeout message is removed in every case.
	 */
	public boolean stopAlarm(Context context, boolean doSnooze) {
		boolean result = false;
		if (isPlaying) {
			result = true;
			isPlaying = false;
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			vibrator.cancel();
			activity.releaseScreenLock();
			// The three flags are separate bits, so their sum equals OR-ing them; they match the
			// flags AlarmHandler adds on MSG_START_ALARM.
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED + WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON + WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// The snooze delay is AlarmSnoozeTime minutes, parsed like the timeout; for example, a
			// value starting "5 " gives 300 s. The notification and active entry are cleared, but
			// the reminder record is kept and re-armed delay*1000 ms from now.
			if (doSnooze) {
				int delay = DEFAULT_SNOOZE;
				String t = activity.settings.getSetting("AlarmSnoozeTime");
				if (t != null) {
					try {
						delay = Integer.parseInt(t.substring(0,t.indexOf(" ")))*60;
					} catch (Exception e) {
					}
				}
				int notifyId = activity.getLastIndex();
	    			activity.cancelNotification(notifyId);
	    			ActivityMain.activeReminders.remove(reminder.id);
	    			ActivityMain.instance.settings.storeInt("lastReminderSeqNum", 0);
				scheduleAlarm(System.currentTimeMillis()+delay*1000);
			} else {
				cancelReminder();
			}
		} else {
			cancelReminder();
		}
		cancelTimeout();
		return result;
	}
}
