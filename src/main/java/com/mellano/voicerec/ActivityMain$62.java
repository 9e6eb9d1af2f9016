package com.mellano.voicerec;

import java.util.HashMap;

/**
 * Waits for the current utterance to finish speaking and then reports it as completed.
 */
class ActivityMain$62 implements Runnable {

    final ActivityMain activity;
    private final HashMap params;

    ActivityMain$62(ActivityMain activity2, HashMap map) {
        this.activity = activity2;
        this.params = map;
    }

    public void run() {
        // A map without "utteranceId" yields a null id, which is still reported.
        String uttId = (String) this.params.get("utteranceId");
        try {
            // Waits at most 50 × 100 ms, 5 seconds, for speech to start, so an utterance that
            // never plays still completes.
            int waitCount = 0;
            // Wait for speech to start
            while (!ActivityMain.textToSpeech.isSpeaking()) {
                if (waitCount >= 50) break;
                waitCount++;
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
            }
            // Wait for speech to complete
            while (ActivityMain.textToSpeech.isSpeaking()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e2) {
                }
            }
        } catch (Exception e3) {
        }
        // Runs even if polling threw, so completion is always reported.
        ActivityMain.lastSpeechTime = 0L;
        this.activity.onUtteranceCompleted(uttId);
    }
}
