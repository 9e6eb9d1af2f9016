package com.mellano.voicerec;

import java.util.ArrayList;

/* 
 * Callback listener for speech recognition and playback events.
 */

public interface SpeechCallback {

    // This should be called when voice results are available.
    public abstract boolean handleVoiceResults(ArrayList<String> results);

    // This should be called when the speech engine is ready for input.
    public abstract void speechReady();

    // This should be called when the speech engine has finished playing back
    // all text.
    public abstract boolean speechCompleted(int queue);

}
