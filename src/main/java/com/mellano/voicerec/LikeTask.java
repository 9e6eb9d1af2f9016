/*
 * Likes the last recorded comment if there is one, otherwise the last received post, then
 * refreshes the feed mode and resumes listening.
 */
package com.mellano.voicerec;

class LikeTask implements Runnable {
    private final FacebookFeedMode view;

    LikeTask(FacebookFeedMode viewArg) {
        view = viewArg;
    }

    @Override
    public void run() {
 	   String fromCommentId = view.parent.settings.getValue("FacebooklastReceivedCommentID", true);
 	
 	   String nodeId = FacebookFeedMode.lastMessageNumber;
 	   if (fromCommentId != null && !fromCommentId.equals("")) {
 		   nodeId = fromCommentId;
 	   }
 	
 	   int results = view.parent.facebookClient.likeObject(nodeId);
 	   // Zero or less means the like failed, and response 8 of the feed grammar is spoken.
 	   if (results <= 0) {
 		   String statusPrompt = view.getResponse(view.modeName + "/" + view.modeName, 8);
		   view.parent.respond(statusPrompt, 0);
 	   }
 	   view.parent.refreshMode(10037);
 	   view.parent.resumeListening();
 	   view.parent.notifyEvent(view.modeIdentifier);
    }
}
