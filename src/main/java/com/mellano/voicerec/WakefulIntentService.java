/*
 * Base IntentService that keeps the CPU awake from the moment work is sent until doWork returns.
 * sendWakefulWork takes one static, reference-counted partial wake lock before starting the
 * service. onHandleIntent releases it in a finally block, so each acquire is paired with one
 * release even if doWork throws. Redelivered intents arrive without a matching sendWakefulWork
 * call, so onStartCommand acquires for them.
 */
package com.mellano.voicerec;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
	  private static final String WAKELOCK_NAME=
			    "com.mellano.voicerec.WakefulIntentService";
	  private static volatile PowerManager.WakeLock wakeLock = null;

	  protected abstract void doWork(Intent intent);

	  public WakefulIntentService(String name) {
	    super(name);
	    setIntentRedelivery(true);
	  }

	  /**
	   * Synchronized so that concurrent first calls create only one shared lock.
	   */
	  synchronized private static PowerManager.WakeLock
	  getWakeLock(Context context) {
		    if (wakeLock == null) {
		      PowerManager mgr=
		        (PowerManager)context.getSystemService(Context.POWER_SERVICE);

		      wakeLock=mgr
		          .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_NAME);
		      wakeLock.setReferenceCounted(true);
		    }

		    return(wakeLock);
	  }

	  public static void sendWakefulWork(Context context, Intent intent) {
	    getWakeLock(context).acquire();
	    context.startService(intent);
	  }

	  public static void sendWakefulWork(Context context, Class<?> clsService) {
	    sendWakefulWork(context, new Intent(context, clsService));
	  }

	  @Override
	  final protected void onHandleIntent(Intent intent) {
	    try {
	      doWork(intent);
	    }
	    finally {
	      getWakeLock(this).release();
	    }
	  }

	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
	    if (((flags & START_FLAG_REDELIVERY) != 0)) {
	        getWakeLock(this).acquire();
	    }

	    super.onStartCommand(intent, flags, startId);
	    return(START_REDELIVER_INTENT);
	  }
}
