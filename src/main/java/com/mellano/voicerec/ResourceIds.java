/*
 * Collects integer constants in one place: two fixed view identifiers, then aliases for the
 * microphone state drawables, the two eva images and the app icon. Callers can then refer to these
 * resources through this class.
 */
package com.mellano.voicerec;

public final class ResourceIds {
    public static final int VIEW_ID_FIRST = 0x7f050000;
    public static final int VIEW_ID_SECOND = 0x7f050001;
    /**
     * The drawable aliases take their values from the generated R class, unlike the two view IDs
     * above, which are fixed literals.
     */
    public static final int micIdle = R.drawable.mic_idle;
    public static final int micListening = R.drawable.mic_listening;
    public static final int micProcessing = R.drawable.mic_processing;
    public static final int micSpeaking = R.drawable.mic_speaking;
    public static final int micReady = R.drawable.mic_ready;
    public static final int micPaused = R.drawable.mic_paused;
    public static final int micMuted = R.drawable.mic_muted;
    public static final int micError = R.drawable.mic_error;
    public static final int micActive = R.drawable.mic_active;
    public static final int evaOpen = R.drawable.eva_open;
    public static final int evaBlink = R.drawable.eva_blink;
    public static final int appIcon = R.drawable.icon;
}
