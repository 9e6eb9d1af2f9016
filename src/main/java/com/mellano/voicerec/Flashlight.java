/*
 * Fills its parent with a white view. turnOn attaches it only while it is detached and turnOff
 * detaches it only while it is attached, so repeated calls never add it twice, but the torch call
 * runs every time. The context must be an Activity whose layout holds the flashlight container.
 */
package com.mellano.voicerec;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

// A white panel that lights the screen; turnOn shows it in the flashlight container and switches the camera torch on,
// turnOff takes it away and switches the torch off.
public class Flashlight extends View {

	public Flashlight(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void turnOn() {
		if (getParent() == null) ((ViewGroup) ((Activity) getContext()).findViewById(ViewIds.flashlightContainer)).addView(this);
		setTorch(true);
	}

	public void turnOff() {
		if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
		setTorch(false);
	}

	void setTorch(boolean on) {
		try {
			CameraManager cm = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
			// Uses the first camera id the system lists. Any failure, such as no camera or no
			// torch, is swallowed, so the screen light still works.
			cm.setTorchMode(cm.getCameraIdList()[0], on);
		} catch (Exception e) {
		}
	}
}
