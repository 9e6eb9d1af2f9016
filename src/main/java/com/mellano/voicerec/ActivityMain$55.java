package com.mellano.voicerec;

/**
 * Inner class for handling return from other activity.
 * Waits for command type to be available and triggers return handling.
 */
class ActivityMain$55 implements Runnable {

    private final int commandId;
    final ActivityMain activity;

    ActivityMain$55(ActivityMain activity2, int i) {
        this.activity = activity2;
        this.commandId = i;
    }

    /**
     * Polls every 2 seconds with no upper limit. The thread runs until a command type for
     * commandId exists, then handles the return once.
     */
    public void run() {
        boolean waiting = true;
        while (waiting) {
            VoiceRecognitionHandler commandType = this.activity.getMode(this.commandId);
            if (commandType != null) {
                commandType.handleReturnFromOtherActivity();
                waiting = false;
            } else {
                try {
                    Thread.sleep(2000L);
                } catch (Exception e) {
                }
            }
        }
    }
}
