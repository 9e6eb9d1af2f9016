/*
 * Polls isListening up to 100 times at 300 ms each, about 30,000 ms in all, and leaves early once
 * it turns false. If it is still true after that, listeningTimedOut is set before stopListening is
 * called.
 */
package com.mellano.voicerec;

/**
 * Stops listening if it is still active after about 30 seconds.
 */
class ActivityMain$64 implements Runnable {

    final ActivityMain activity;

    ActivityMain$64(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        int loopCount = 0;
        while (loopCount < 100 && ActivityMain.isListening) {
            loopCount++;
            try {
                Thread.sleep(300L);
            } catch (Exception e) {
            }
        }
        if (ActivityMain.isListening) {
            ActivityMain.listeningTimedOut = true;
            this.activity.stopListening();
        }
    }
}
