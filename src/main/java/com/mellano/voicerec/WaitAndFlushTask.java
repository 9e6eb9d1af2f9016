/*
 * Timer task that polls up to ten times, one second apart, for text-to-speech to finish, returns
 * as soon as it is silent, and otherwise completes the service's pending utterances.
 */
package com.mellano.voicerec;

import java.util.TimerTask;

public class WaitAndFlushTask extends TimerTask {

    final BackgroundService service;

    public WaitAndFlushTask(BackgroundService service) {
        this.service = service;
    }

    public void run() {
        int i = 0;
        do {
            if (i >= 10)
                break;
            if (!service.isTtsSpeaking()) {
                return;
            }
            // An interrupted or failed sleep still counts as one poll, so the wait ends after ten
            // tries in every case.
            try {
                Thread.sleep(1000L);
                i++;
            } catch (Exception exception) {
                i++;
            }
        } while (true);
        // Timed out: complete whatever utterances are still pending
        while (service.pendingUtterances > 0)
            service.onUtteranceCompleted((String) service.pendingTexts.get(0));
    }
}
