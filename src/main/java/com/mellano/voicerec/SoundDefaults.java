/*
 * Resource ids of the sounds bundled with the app, kept as public constants.
 */
package com.mellano.voicerec;

/**
 * Built-in raw sounds.
 */
public final class SoundDefaults {
    public static final int beep = R.raw.beep;
    public static final int doubleBeep = R.raw.double_beep;
    public static final int defaultAlarm = R.raw.default_alarm;
}
