package com.mellano.voicerec;

import android.content.Context;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.LinearLayout;

// A white panel that lights the screen; turnOn and turnOff switch the camera torch.
public class Flashlight extends View {

	public Flashlight(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void turnOn() {
		setTorch(true);
	}

	public void turnOff() {
		setTorch(false);
	}

	void setTorch(boolean on) {
		try {
			CameraManager cm = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
			cm.setTorchMode(cm.getCameraIdList()[0], on);
		} catch (Exception e) {
		}
	}
}
