/*
 * Likes the object with the given id, the feed item key from a left swipe, and speaks response 8
 * when likeObject returns zero or less.
 */
package com.mellano.voicerec;

class ProfileCheckTask implements Runnable {
    private final FacebookFeedMode view;
    private final String userId;

    ProfileCheckTask(FacebookFeedMode viewArg, String identifier) {
        view = viewArg;
        userId = identifier;
    }

    @Override
    public void run() {
		int details = view.parent.facebookClient.likeObject(userId);

		if (details <= 0) {
			String statusPrompt = view.getResponse(view.modeName + "/" + view.modeName, 8);
			view.parent.respond(statusPrompt, 0);
		}
    }
}
