/*
 * Posted to the UI thread by ActivityMain$73. It re-checks awaitingFollowUp when it runs, because
 * the flag may change after posting. It marks listening as active and idle, resets the recognizer
 * and calls waitForBluetoothSco. Only after that does it clear stopRequested and start listening.
 */
package com.mellano.voicerec;

class ActivityMain$73$1 implements Runnable {
    final ActivityMain$73 parent;

    ActivityMain$73$1(final ActivityMain$73 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (!ActivityMain.awaitingFollowUp) {
            ActivityMain.isListening = true;
            ActivityMain.idleListening = true;
            this.parent.activity.resetRecognizer();
            this.parent.activity.waitForBluetoothSco();
            this.parent.activity.stopRequested = false;
            this.parent.activity.startListening();
        }
    }
}
