/*
 * Empties the response list, and clears modeRules along with it. ActivityMain$7 maps tapped item
 * indices to handlers through those rules, so they would no longer match the list. entryCount goes
 * to zero and batchStart to -1, so ActivityMain$78 has no batch left to remove.
 */
package com.mellano.voicerec;

/**
 * Clears all items from the response list.
 */
class ActivityMain$79 implements Runnable {

    final ActivityMain activity;

    ActivityMain$79(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void run() {
        this.activity.modeRules.clear();
        ActivityMain.entryCount = 0;
        this.activity.batchStart = -1;
        this.activity.responseList.setSelected(false);
        ActivityMain.responseAdapter.removeItems(0, ActivityMain.responseAdapter.getCount());
        ActivityMain.responseAdapter.notifyDataSetChanged();
        this.activity.responseList.invalidateViews();
    }
}
