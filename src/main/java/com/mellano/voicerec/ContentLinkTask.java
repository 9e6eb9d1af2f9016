/*
 * Opens what a tapped feed link points to: a web view of the link for rows without photo ids, or
 * the image viewer loaded with the row's photos.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

class ContentLinkTask implements Runnable {
	private final FacebookFeedMode view;
    private final String resetCmd;

    private final int rowId;

    ContentLinkTask(FacebookFeedMode viewArg, String tagArg, int cmdArg) {
        view = viewArg;
        resetCmd = tagArg;
        rowId = cmdArg;
    }

    @Override
    public void run() {
		// The link sits between the first colon found from index 10 and the last colon, which
		// comes before the row id; "CONTENTLINK:abc:7" gives "abc".
		String tmpStr = resetCmd.substring(resetCmd.indexOf(":", 10) + 1);
		String resetHref = tmpStr.substring(0, tmpStr.lastIndexOf(":"));
		
		Intent intent = null;
	     
		if (view.parent == null) {
			return;
		}
		FeedItem fi = view.parent.getFeedItem(rowId);
		if (fi.photoIds == null || fi.photoIds.equals("")) {
			intent = new Intent();  
			intent.setAction(Intent.ACTION_VIEW);  
			intent.addFlags(    
					Intent.FLAG_ACTIVITY_SINGLE_TOP 
					| Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setData(Uri.parse(resetHref));  
		} else {
			// This fills view.photoUrls and view.photoPids, which the bundle below reads.
			view.loadPhotos(fi.photoIds, true);
			intent = new Intent(view.parent, ImageViewer.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("images", view.photoUrls);
			bundle.putStringArrayList("pids", view.photoPids);
			intent.putExtras(bundle);
		}
		
		if (view.parent != null) {              
				view.parent.startIntent(intent);
		}
    }
}
