package com.mellano.voicerec;

/**
 * Waits a few seconds for listening to stop, then shows the pending messages.
 */
class ActivityMain$53 implements Runnable {

    final ActivityMain activity;

    ActivityMain$53(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        // Waits at most 10 × 500 ms, about 5 seconds. The messages are shown even if listening has
        // not stopped.
        int count = 0;
        // Wait for listening to stop
        while (ActivityMain.isListening) {
            if (count >= 10) break;
            count++;
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
        }
        
        this.activity.setProcessing(false);
        this.activity.showMessages(10000, this.activity.pendingMessages, false);
        // Cleared after showing so the same messages are not shown twice.
        this.activity.pendingMessages = null;
    }
}
