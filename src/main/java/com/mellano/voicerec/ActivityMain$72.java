/*
 * Records the batch size, marks where the batch starts and normalises each sentence in place
 * before showing the list. A sentence ending in "." or containing "?" or "!" loses its trailing
 * period and every "?", "!" and ",". Every sentence is lower-cased and written back into the
 * captured list. Example: "Hello, World." becomes "hello world", while "Hi, there" only becomes
 * "hi, there".
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Strips sentence punctuation, lower-cases the sentences and shows them.
 */
class ActivityMain$72 implements Runnable {

    final ActivityMain activity;
    private final ArrayList sentences;

    ActivityMain$72(ActivityMain activity2, ArrayList arrayList) {
        this.activity = activity2;
        this.sentences = arrayList;
    }

    public void run() {
        // Both the static and the instance batch size get the count. The instance pair batchStart
        // and batchSize is what ActivityMain$78 uses to remove this batch later.
        ActivityMain.lastBatchSize = this.sentences.size();
        this.activity.batchSize = this.sentences.size();
        int idx = 0;
        Iterator listIter = this.sentences.iterator();
        while (listIter.hasNext()) {
            String sentence = (String) listIter.next();
            // The word index comes from the sentence before any cleaning.
            int wordIdx = this.activity.resolveWordIndex(sentence, 3);
            // Only the first sentence sets batchStart, and only while it is -1, so the start is
            // never moved by later sentences.
            if (this.activity.batchStart == -1) {
                this.activity.batchStart = wordIdx;
            }
            if (sentence.endsWith(".") || sentence.contains("?") || sentence.contains("!")) {
                // The first qualifying sentence in intro mode goes to handleFirstSentence. If that
                // returns true, the run ends without showing anything, and the list is left
                // lower-cased only up to this point.
                if (!ActivityMain.introSentenceSeen && ActivityMain.introMode) {
                    ActivityMain.introSentenceSeen = true;
                    if (this.activity.handleFirstSentence()) {
                        return;
                    }
                }
                if (sentence.endsWith(".")) {
                    sentence = sentence.substring(0, sentence.length() - 1);
                }
                // Commas are removed only from sentences that passed the punctuation check above.
                sentence = sentence.replace("?", "").replace("!", "").replace(",", "");
            }
            this.sentences.set(idx, sentence.toLowerCase());
            idx++;
        }
        // Reached only if no early return happened; the list shown is the same object that was
        // modified.
        this.activity.setProcessing(false);
        this.activity.showMessages(10000, this.sentences, false);
    }
}
