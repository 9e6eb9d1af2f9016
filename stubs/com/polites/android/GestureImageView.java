package com.polites.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// Stand-in for the gesture image library's view: an ImageView that zooms with a pinch;
// l() puts the zoom back to fit, a(..) sets the listener that also gets every touch.
public class GestureImageView extends ImageView {
	private OnTouchListener listener;
	private final ScaleGestureDetector scaler;

	public GestureImageView(Context context) {
		super(context);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			public boolean onScale(ScaleGestureDetector d) {
				// A pinch scales the whole view, 1x to 5x about its center; unlike the library, a
				// drag never pans.
				float scale = Math.max(1f, Math.min(5f, getScaleX() * d.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	public void l() {
		setScaleX(1f);
		setScaleY(1f);
	}

	public void a(OnTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaler.onTouchEvent(event);
		if (listener != null) listener.onTouch(this, event);
		return true;
	}
}
