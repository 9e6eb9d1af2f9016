/*
 * Shows the friend behind the feed row at rowId through the given friends list, and does nothing
 * if the row has no item.
 */
package com.mellano.voicerec;

class FriendTask implements Runnable {
	private final FacebookFeedMode view;
	private final FriendsMode userList;
	private final int rowId;

    FriendTask(FacebookFeedMode viewArg, int rowArg, FriendsMode list) {
        view = viewArg;
        rowId = rowArg;
        userList = list;
    }

    @Override
    public void run() {
    	FeedItem fi = view.parent.getFeedItem(rowId);
    	if (fi != null) {
    		userList.displayFriend(0, fi.friendId);
    	}
    }
}
