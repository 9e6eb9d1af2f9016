/*
 * Remembers the touch-down x and, on release, pages only when the view is not zoomed in and the
 * finger moved more than 100 pixels.
 */
package com.mellano.voicerec;

import android.view.MotionEvent;
import android.view.View;

// Swipes through the viewer's images: right to left shows the next one, left to right the previous.
public class ImageViewerListener implements View.OnTouchListener {
	ImageViewer viewer;
	float downX;

	public ImageViewerListener(ImageViewer viewer) {
		this.viewer = viewer;
	}

	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) downX = e.getX();
		else if (e.getAction() == MotionEvent.ACTION_UP && v.getScaleX() <= 1f) {
			float dx = e.getX() - downX;
			if (dx < -100) viewer.showNextImage();
			else if (dx > 100) viewer.showPreviousImage();
		}
		// Consuming ACTION_DOWN is what makes the matching ACTION_UP arrive.
		return true;
	}
}
