package com.mellano.voicerec;

import android.widget.AbsListView;

/**
 * Inner class for tracking visible items in response list view.
 * Updates scroll position indices when the user scrolls the response list.
 */
class ActivityMain$6 implements AbsListView.OnScrollListener {

    final ActivityMain activity;

    ActivityMain$6(ActivityMain activity2) {
        this.activity = activity2;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row. For example, first 5 with 4 visible gives 8, and no
        // visible rows gives first − 1.
        this.activity.lastVisibleItem = (firstVisibleItem + visibleItemCount) - 1;
        this.activity.firstVisibleItem = firstVisibleItem;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
