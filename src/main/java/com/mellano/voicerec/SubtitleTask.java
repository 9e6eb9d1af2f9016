/*
 * Shows the profile for a source id taken from a tapped subtitle tag, on a worker thread.
 */
package com.mellano.voicerec;

class SubtitleTask implements Runnable {
    private final FacebookFeedMode view;
    private final FriendsMode userList;
    private final String userId;

    SubtitleTask(FacebookFeedMode viewArg, FriendsMode list, String identifier) {
        view = viewArg;
        userList = list; 
        userId = identifier;
    }

    @Override
    public void run() {
		userList.displayFriend(0, userId);
    }
}
