/*
 * Undoes the last recorded batch by removing batchSize items starting at batchStart. It then moves
 * scrollPosition back by the same count and resets the batch markers to -1 and 0. When batchStart
 * is negative, nothing changes, including removalPending. Example: scrollPosition 12 with
 * batchSize 3 becomes 9, and the list scrolls to item 9 with a 10-pixel offset from the top.
 */
package com.mellano.voicerec;

/**
 * Removes the last added batch of items from the response list and refreshes it.
 */
class ActivityMain$78 implements Runnable {

    final ActivityMain activity;

    ActivityMain$78(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        if (this.activity.batchStart >= 0) {
            ActivityMain.scrollPosition = ActivityMain.scrollPosition - this.activity.batchSize;
            ActivityMain.responseAdapter.removeItems(this.activity.batchStart, this.activity.batchSize);
            this.activity.batchStart = -1;
            this.activity.batchSize = 0;
            // A visible index greater than the new item count is moved to count − 1.
            if (this.activity.firstVisibleItem > ActivityMain.responseAdapter.getCount()) {
                this.activity.firstVisibleItem = ActivityMain.responseAdapter.getCount() - 1;
            }
            if (this.activity.lastVisibleItem > ActivityMain.responseAdapter.getCount()) {
                this.activity.lastVisibleItem = ActivityMain.responseAdapter.getCount() - 1;
            }
            this.activity.responseList.setAdapter(ActivityMain.responseAdapter);
            this.activity.responseList.invalidateViews();
            this.activity.responseList.setSelectionFromTop(ActivityMain.scrollPosition, 10);
            this.activity.removalPending = false;
        }
    }
}
