/*
 * Watches the accelerometer, orientation and proximity sensors, the phone call state and screen
 * on/off broadcasts, and turns them into shake and near/far events for whichever of the main
 * activity or background service its constructor received. Most state is static, so shake
 * counters, thresholds, sensitivity, the screen-lock flag and the receiver are shared by every
 * instance. onSensorChanged keeps the pitch, ignores readings while the device is held upright,
 * runs proximity readings through a min/max comparison and feeds fast accelerometer changes to
 * onShake, which counts them in a time window before acting. setEnabled, updateSensors and the
 * screen callbacks register and unregister the listeners.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

public class ProximityMonitor extends PhoneStateListener implements SensorEventListener {

	public ActivityMain activity;
	private SensorManager sensorManager;
	Sensor accelerometer;
	private float x;
	private float y;
	private float z;
	private float lx;
	private float ly;
	private float lz;
	public float distance;
	Sensor proximity;
	/**
	 * minProximity of -1 marks that no reading has been seen, so the first reading becomes the
	 * minimum; maxProximity starts at 0.
	 */
	private float maxProximity;
	private float minProximity = -1;
	private boolean near;
	TelephonyManager telephony;
	private static long lastFarTime;
	private static int shakeCount = 0;
	private static long shakeWindowStart = -1;
	private static long lastActionTime = -1;
	private static long lastShakeTime = -1;
	/**
	 * Base speed limit for a shake; the activity constructor lowers it to 500, and being static
	 * that also holds for any service instance created later.
	 */
	private static int shakeThreshold = 800;
	/**
	 * Added to the shake count target in onShake; the activity constructor resets it to 0.
	 */
	private static int shakeBase = 0;
	private static int lastOrientation = -1;
	Sensor orientationSensor;
	private boolean sensorsRegistered = false;
	/**
	 * Static, so orientation readings from any instance drive every instance's upright check.
	 */
	private static float pitch;
	/**
	 * Accelerometer and orientation listeners are registered only while both active and
	 * sensorsEnabled are true.
	 */
	private static boolean active = true;
	private static boolean sensorsEnabled = true;
	/**
	 * Starts true and follows the last screen broadcast: true after screen off, false after screen
	 * on.
	 */
	private static boolean screenLocked = true;
	private static ScreenReceiver screenReceiver;
	/**
	 * A higher value lowers both the speed limit in onSensorChanged and the shake count needed in
	 * onShake.
	 */
	private static int sensitivity = 5;
	public static boolean callActive;
	public BackgroundService service;

	// -------------------------------------------------------------------------
	public ProximityMonitor(ActivityMain activity) {
		// activity must be set before updateProximity, which reads the ProximityEnabled setting
		// through it.
		this.activity = activity;
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		updateProximity();
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		display = activity.getWindowManager().getDefaultDisplay();
		lastOrientation = display.getOrientation();
		lastShakeTime = System.currentTimeMillis();
		lastActionTime = System.currentTimeMillis();
		// Only this constructor sets shakeThreshold and shakeBase.
		shakeThreshold = 500;
		shakeBase = 0;
		telephony = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Passing this makes onCallStateChanged receive call state changes.
		telephony.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
		registerScreenReceiver();
	}

	// -------------------------------------------------------------------------
	public ProximityMonitor(BackgroundService service) {
		// Same wiring as the activity constructor, with settings read through
		// BackgroundService.settings and the static shake thresholds left as they are.
		this.service = service;
		sensorManager = (SensorManager)service.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		updateProximity();
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		display = ((WindowManager)service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		lastOrientation = display.getOrientation();
		lastShakeTime = System.currentTimeMillis();
		lastActionTime = System.currentTimeMillis();
		telephony = (TelephonyManager)service.getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
		registerScreenReceiver();
	}

	// -------------------------------------------------------------------------
	public void registerScreenReceiver() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		// The receiver reference is static, so a newer monitor replaces it and only the latest one
		// can be unregistered through unregisterScreenReceiver.
		screenReceiver = new ScreenReceiver(this);
		if(service != null) {
			service.registerReceiver(screenReceiver, intentFilter);
		}
		if(activity != null) {
			// The application context registers it here, the same context used to unregister it.
			activity.getApplicationContext().registerReceiver(screenReceiver, intentFilter);
		}
	}

	//--------------------------------------------------------------------------
	public void setSensitivity(int sens) {
		sensitivity = sens;
	}

    // -------------------------------------------------------------------------
    public void sendMessage(String message) {
        // Activity instances log the message; service instances speak it.
        if (activity != null) {
        	activity.logMessage(message);
        }
        if (service != null) {
        	service.speakText(message);
        }
    }

    //--------------------------------------------------------------------------
    Display display;
    public void setEnabled(boolean onState)  {
        active = onState;
    	// Passing active sets sensorsEnabled to the same value, so both flags end up equal.
    	updateSensors(active);
    }

    //--------------------------------------------------------------------------
    public void updateProximity()  {
    	// Called at construction and on screen on, so a changed ProximityEnabled setting takes
    	// effect then; only the exact value "On" enables it, and turning it off drops the sensor
    	// reference so onSensorChanged ignores later proximity events.
    	String setting = getProximitySetting();
    	if (setting != null && setting.equals("On")) {
    		if (proximity == null) {
    			proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    		}
    		sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_UI);
    	} else {
    		if (proximity != null) {
    			sensorManager.unregisterListener(this, proximity);
    			proximity = null;
    		}
    	}
    }

    //--------------------------------------------------------------------------
    public void updateSensors(boolean sensorEnabled)  {
    	// Registering resets both timestamps so the first accelerometer sample and the action
    	// cooldown count from now. Unregistering leaves the proximity listener in place;
    	// updateProximity and the screen callbacks handle that one.
    	sensorsEnabled = sensorEnabled;
    	if (sensorsEnabled && active) {
    		if (!sensorsRegistered) {
	    		lastShakeTime = System.currentTimeMillis();
	    		lastActionTime = System.currentTimeMillis();
	    		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	    		if (proximity != null) {
	        		sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_UI);
	    		}
	    		sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
	    		sensorsRegistered = true;
    		}
    	} else {
    		if (sensorsRegistered) {
	    		sensorManager.unregisterListener(this, accelerometer);
		    	sensorManager.unregisterListener(this, orientationSensor);
		    	sensorsRegistered = false;
    		}
    	}

    }

    //--------------------------------------------------------------------------
    protected void onScreenOn() {
        // For an activity the proximity listener returns on every screen on; motion listeners
        // return only on a locked-to-unlocked change while enabled.
        if (activity != null && proximity != null) {
        	sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_UI);
        }
    	if (sensorsEnabled && active && screenLocked) {
    		lastShakeTime = System.currentTimeMillis();
    		lastActionTime = System.currentTimeMillis();
    		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    		sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
    		updateProximity();
    		sensorsRegistered = true;
    	}
        screenLocked = false;
    }

    //--------------------------------------------------------------------------
   public void setNear(boolean near) {
        this.near = near;
    }

    //--------------------------------------------------------------------------
    protected void onScreenOff() {
        // For an activity the proximity listener is dropped while the screen is off, while a
        // service keeps it; motion listeners go only on an unlocked-to-locked change while
        // enabled.
        if (activity != null && proximity != null) {
        	sensorManager.unregisterListener(this, proximity);
        }
        if (sensorsEnabled && active && !screenLocked) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager.unregisterListener(this, orientationSensor);
            sensorsRegistered = false;
        }
        screenLocked = true;
    }

    //--------------------------------------------------------------------------
    public void unregisterScreenReceiver() {
		// Any exception from unregistering is ignored, and the reference is cleared either way.
		if (screenReceiver != null) {
			try {
				if(activity != null) {
					activity.getApplicationContext().unregisterReceiver(screenReceiver);
				}
				if(service != null) {
					service.unregisterReceiver(screenReceiver);
				}
			} catch (Exception e) {
			}
			screenReceiver = null;
		}
    }

    //--------------------------------------------------------------------------
    public boolean isScreenLocked() {
        return screenLocked;
    }

    // -------------------------------------------------------------------------
    public boolean isHeldUpright() {
        // Pitch strictly between 30 and 150 degrees counts as upright, and both proximity and
        // shake handling stop while it holds.
        return (pitch > 30 && pitch < 150);
    }

    // -------------------------------------------------------------------------
    public boolean isNear() {
        return near;
    }

    // -------------------------------------------------------------------------
    public boolean isInCall() {
        // True when the telephony service reports a non-idle state or the call-state callback has
        // set callActive.
        return (telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE || callActive);
    }

    //--------------------------------------------------------------------------
    public String getProximitySetting() {
    	String proximity = null;
    	// When both owners are set, the service's value wins because it is read last; null when
    	// neither is set or the setting is absent.
    	if (activity != null) {
    		proximity = activity.settings.getSetting("ProximityEnabled");
    	}
    	if (service != null) {
    		proximity = BackgroundService.settings.getSetting("ProximityEnabled");
    	}
    	return proximity;
    }

    // -------------------------------------------------------------------------
    public void onShake() {
        if (!isInCall()) {
	        int newOrientation = display.getOrientation();
	        if (lastOrientation != newOrientation) {
	        	lastOrientation = newOrientation;
	        }
	    	// count shakes within a 1.5 second window
	        long now = System.currentTimeMillis();
	        // Zeroing shakeWindowStart after a trigger makes the next shake open a new window,
	        // since now minus 0 exceeds 1500.
	        if ((now - shakeWindowStart) > 1500) {
	        	shakeCount = 0;
	        	shakeWindowStart = now;
	        }
	        // Post-increment compares the count before this shake: with sensitivity 5 and
	        // shakeBase 0 the target is (11-5)/2 = 3, so the fourth shake in a window fires; at
	        // sensitivity 10 the target is 0 and every shake fires.
	        if (shakeCount++ >= shakeBase + ((11 - sensitivity) / 2)) {
	        	shakeCount = 0;
	        	shakeWindowStart = 0;

	        	if (activity != null) {
	        		// Two second cooldown; lastActionTime is updated before the busy checks, so a
	        		// shake ignored while busy still restarts it.
	        		if ((now - lastActionTime) < 2000) { return; }
		        	lastActionTime = now;
		        	if (ActivityMain.isProcessing || ActivityMain.isListening || ActivityMain.isSpeaking || ActivityMain.isPaused) {
		        		return;
		        	}
		        	// Either the activity's own car mode or UI mode type 3 suppresses the shake.
		        	if (!activity.isInCarMode() && activity.uiModeManager.getCurrentModeType() != 3) {
		        		activity.handleShake();
		        	}
	        	} else if (service != null) {
	        		// The service waits 5 seconds between actions and skips the launch only when
	        		// InCarMode is "On" and the mode type is 3 together.
	        		if ((now - lastActionTime) < 5000) { return; }
		        	lastActionTime = now;
		        	if (!sensorsEnabled) {
		        		return;
		        	}
	        		String inCarMode = BackgroundService.settings.getSetting("InCarMode");
			    	if (inCarMode == null || !inCarMode.equals("On") || service.uiModeManager.getCurrentModeType() != 3) {
			    		service.launchActivity();
			    	}

	        	}
	        }
        }
    }

    //--------------------------------------------------------------------------
    public int getOrientation() {
        return display.getOrientation();
    }

    //--------------------------------------------------------------------------
    public boolean isScreenOn() {
    	// Without a registered receiver the screen is taken as on.
    	if (screenReceiver == null) {
    		return true;
    	}
        return screenReceiver.isScreenOn();
    }

    // -------------------------------------------------------------------------
    @Override
    public void onAccuracyChanged(Sensor s, int accuracy) {
        // can be safely ignored
    }

	// -------------------------------------------------------------------------
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			callActive = false;
			break;
		// Off-hook and ringing both count as an active call.
		case TelephonyManager.CALL_STATE_OFFHOOK:
			callActive = true;
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			callActive = true;
			break;
		}
	}

    // -------------------------------------------------------------------------
    @Override
    public void onSensorChanged(SensorEvent e) {
    	try {
            if (e.sensor == orientationSensor) {
                // values[1] of the orientation sensor is the pitch read by isHeldUpright.
                pitch = e.values[1];
            } else if (proximity != null && e.sensor == proximity) {
                if (isHeldUpright()) {
                    return;
                }
            	if (activity != null && activity.isMuted()) {
            		return;
            	}
            	if (activity != null && !ActivityMain.isActive) {
            		return;
            	}
                x = e.values[0];
                // Tracking the lowest and highest readings handles sensors that report only two
                // values: with readings 5 then 0, the first sets both min and max to 5 and counts
                // as far, the second lowers min to 0 and, being below max, counts as near.
                if (x < minProximity || minProximity == -1) {
                    minProximity = x;
                }
                if (x > maxProximity) {
                    maxProximity = x;
                }
                if (x == minProximity && minProximity < maxProximity) {
                    // Only the far-to-near change acts; repeated near readings stop here.
                    if (near) {
                    	return;
                    }
                    String proximity = getProximitySetting();
                    // A null setting does not block; only a value other than "On" does.
                    if (proximity != null && !proximity.equals("On")) {
                        return;
                    }
                    near = true;
                    if (activity != null && ActivityMain.isInForeground && !screenLocked) {
                    	// If the screen is on, check the "on top" setting
		                proximity = activity.settings.getSetting("ProximityActivation");
		                if (proximity != null && proximity.equals("On")) {
		                	activity.onProximityNear();
		                }
                    }
                } else {
                    if (near) {
                    	// distance is not assigned in this class; a nonzero value is applied only
                    	// when leaving near while the activity is in front and the screen
                    	// unlocked.
                    	if (distance != 0 && activity != null && ActivityMain.isInForeground && !screenLocked) {
                    		activity.applyProximityDistance(distance);
                    	}
                        if (activity != null) {
                        	activity.onProximityFar();
                        }
                    }
                    near = false;
                    lastFarTime = System.currentTimeMillis();
                }
            } else if (e.sensor == accelerometer) {
            	// For an activity, shakes count only while the screen is unlocked and the activity
            	// is in the foreground; the service has neither limit.
            	if (activity != null && screenLocked) {
            		return;
            	}
                if ((activity != null) && !ActivityMain.isInForeground) {
                    return;
                }
                if (isHeldUpright()) {
                    return;
                }
            	if (activity != null && activity.isMuted()) {
            		return;
            	}
            	if (activity != null && !ActivityMain.isActive) {
            		return;
            	}
                float[] values = e.values;
                long curTime = System.currentTimeMillis();
                // Samples within 70 ms of the last accepted one are dropped, and lx, ly, lz move
                // only on accepted samples.
                if ((curTime - lastShakeTime) > 70) {
                    long diffTime = (curTime - lastShakeTime);
                    lastShakeTime = curTime;
                    x = values[0];
                    y = values[1];
                    z = values[2];
                    // Speed is the change in the sum of the three axes per millisecond, times
                    // 10000; with threshold 500 and sensitivity 5 the limit is 500 + 2*100 = 700,
                    // so a sum change of 6 over 80 ms gives 750 and counts.
                    float speed = Math.abs(x + y + z - lx - ly - lz) / diffTime * 10000;
                    if (speed > (shakeThreshold + ((7 - sensitivity) * 100))) {
                        onShake();
                    }
                    lx = x;
                    ly = y;
                    lz = z;
                }
            }
        } catch (Exception err) {
        }

    }

}
