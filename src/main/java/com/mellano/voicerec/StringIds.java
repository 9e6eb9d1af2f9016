/*
 * Holds fifteen int constants filling 2131558400 to 2131558414 with no gaps or repeats, in
 * shuffled field order, plus two names taken from R.string.
 */
package com.mellano.voicerec;

public final class StringIds {
    public static final int string0 = 2131558405;
    public static final int string1 = 2131558400;
    public static final int string2 = 2131558406;
    public static final int string3 = 2131558402;
    public static final int string4 = 2131558404;
    public static final int string5 = 2131558403;
    public static final int string6 = 2131558413;
    public static final int string7 = 2131558414;
    public static final int string8 = 2131558409;
    public static final int string9 = 2131558410;
    public static final int string10 = 2131558411;
    public static final int string11 = 2131558408;
    public static final int string12 = 2131558407;
    public static final int string13 = 2131558401;
    public static final int string14 = 2131558412;
    /**
     * These two follow R.string and change with it, while the literals above stay fixed until
     * edited here.
     */
    public static final int serviceStarted = R.string.service_started;
    public static final int serviceStopped = R.string.service_stopped;
}
