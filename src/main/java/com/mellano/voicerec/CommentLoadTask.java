/*
 * Worker that loads a feed row's comments: the null comment list makes addComments query them by
 * the item's key and replace the row below rowId.
 */
package com.mellano.voicerec;

class CommentLoadTask implements Runnable {
    private final FacebookFeedMode view;
    private final FeedItem feedItem;
    private final int rowId;

    CommentLoadTask(FacebookFeedMode viewArg, FeedItem feedItemArg, int rowIdArg) {
        view = viewArg;
        feedItem = feedItemArg;
        rowId = rowIdArg;
    }

    @Override
    public void run() {
		view.addComments(null, feedItem.key, null, rowId);
    }
}
