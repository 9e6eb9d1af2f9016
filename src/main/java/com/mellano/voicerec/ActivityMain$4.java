/*
 * Endless background loop that makes the eva image blink. Each cycle waits, shows the blink image,
 * sleeps 50 ms and restores the open image. Each UI change goes through the view's handler, or
 * through runOnUiThread when that handler is null. The static flags running, musicPlaying and
 * evaVisible control the timing, and refreshPending forces a new view lookup.
 */
package com.mellano.voicerec;

import android.os.Handler;
import android.widget.ImageView;

class ActivityMain$4 implements Runnable {
    final ActivityMain activity;

    ActivityMain$4(ActivityMain main) {
        super();
        this.activity = main;
    }

    @Override
    public void run() {
        int sleepTime;
        ImageView evaView = (ImageView) this.activity.findViewById(ViewIds.evaImage);
        Handler handler = evaView.getHandler();
        boolean started = false;
        while (true) {
            try {
                // Polls every 10 s until running is set.
                while (!ActivityMain.running) {
                    Thread.sleep(10000);
                }
                // Set by this loop after a failure, so the next cycle fetches the view and its
                // handler again.
                if (this.activity.refreshPending) {
                    evaView = (ImageView) this.activity.findViewById(ViewIds.evaImage);
                    handler = evaView.getHandler();
                    this.activity.refreshPending = false;
                }
                if (!started) {
                    Thread.sleep(1000);
                    started = true;
                } else if (!ActivityMain.musicPlaying && ActivityMain.evaVisible) {
                    // Random pause of 2 to 11 s: nextInt(10) gives 0 to 9, plus 2, times 1000; for
                    // example, 5 gives 7000 ms.
                    sleepTime = (ActivityMain.random.nextInt(10) + 2) * 1000;
                    Thread.sleep((long) sleepTime);
                } else {
                    Thread.sleep(30000);
                }
                // When hidden, no blink is posted and the loop goes back to sleeping.
                if (!ActivityMain.evaVisible) {
                    continue;
                }
                if (handler != null) {
                    handler.post(new ActivityMain$4$1(this, evaView));
                } else {
                    this.activity.runOnUiThread(new ActivityMain$4$2(this, evaView));
                }
            } catch (Exception e3) {
                // A failure marks the view for a fresh lookup and skips the restore step for this
                // cycle.
                this.activity.refreshPending = true;
                continue;
            }
            // show the blink image briefly, then switch back
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
            try {
                if (handler != null) {
                    handler.post(new ActivityMain$4$3(this, evaView));
                } else {
                    this.activity.runOnUiThread(new ActivityMain$4$4(this, evaView));
                }
            } catch (Exception e2) {
                this.activity.refreshPending = true;
            }
        }
    }
}
