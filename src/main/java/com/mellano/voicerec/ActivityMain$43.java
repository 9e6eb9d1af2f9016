/*
 * Normalises recognised words and hands them to dispatchCommand. Each word is logged, stripped of
 * sentence punctuation and lower-cased in place in the shared list. It then waits while the
 * activity is busy or has pending work, clears processing and ignoreResults, and dispatches with
 * code 10000.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Iterator;

class ActivityMain$43 implements Runnable {
    final ActivityMain activity;

    private final ArrayList words;

    ActivityMain$43(ActivityMain main, ArrayList arrayList) {
        super();
        this.activity = main;
        this.words = arrayList;
    }

    @Override
    public void run() {
        ActivityMain.totalWords = this.words.size();
        this.activity.wordCount = this.words.size();
        int w = 0;
        Iterator it = this.words.iterator();
        while (it.hasNext()) {
            String word = (String) it.next();
            int score = this.activity.logEvent(word, 3);
            // Only the first word's logEvent result is kept, while firstWordIndex still holds -1.
            if (this.activity.firstWordIndex == -1) {
                this.activity.firstWordIndex = score;
            }
            if (word.endsWith(".") || word.contains("?") || word.contains("!")) {
                // The first punctuated word, when the feature is enabled and not yet confirmed,
                // sets confirmed; shouldAbort can then end the whole run before anything is
                // dispatched.
                if (!ActivityMain.confirmed && ActivityMain.enabled) {
                    ActivityMain.confirmed = true;
                    if (this.activity.shouldAbort()) {
                        return;
                    }
                }
                if (word.endsWith(".")) {
                    word = word.substring(0, word.length() - 1);
                }
                // Commas are removed only from words that already matched; for example, "Really?"
                // becomes "really", but "mom," alone keeps its comma.
                word = word.replace("?", "").replace("!", "").replace(",", "");
            }
            this.words.set(w, word.toLowerCase());
            w++;
        }
        // wait up to 20 rounds of 500 ms while the activity is busy
        int i = 0;
        while (true) {
            if (!ActivityMain.busy && this.activity.pendingCount <= 0) {
                break;
            }
            int i2 = i + 1;
            // At most 20 sleeps of 500 ms, about 10 s in total, before dispatching anyway.
            if (i >= 20) {
                break;
            }
            try {
                Thread.sleep(500);
                i = i2;
            } catch (Exception e) {
                i = i2;
            }
        }
        this.activity.setProcessing(false);
        ActivityMain.ignoreResults = false;
        this.activity.dispatchCommand(10000, this.words, false);
    }
}
