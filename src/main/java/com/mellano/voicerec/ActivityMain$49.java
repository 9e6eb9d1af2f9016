/*
 * Polls getMode for the given index every two seconds until a handler appears. It then calls
 * handleReturnFromOtherActivity once and ends; while getMode keeps returning null, it keeps
 * polling.
 */
package com.mellano.voicerec;

class ActivityMain$49 implements Runnable {
    final ActivityMain activity;

    private final int index;

    ActivityMain$49(ActivityMain main, int i) {
        super();
        this.activity = main;
        this.index = i;
    }

    @Override
    public void run() {
        while (true) {
            VoiceRecognitionHandler handler = this.activity.getMode(this.index);
            if (handler != null) {
                handler.handleReturnFromOtherActivity();
                return;
            } else {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                }
            }
        }
    }
}
