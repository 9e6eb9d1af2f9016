/*
 * Builds the car-mode screen on the first run that finds the activity in car mode, then on every
 * run shows or hides it and its pages; taps and long taps on its buttons go to the car mode
 * handler with the holding page's tag.
 */
package com.mellano.voicerec;

import android.view.View;
import android.view.ViewGroup;

/**
 * The car-mode screen above the conversation: the car-mode row and the page of buttons named by
 * carModePage. A tap goes to the car mode handler with the name of the button's page; a long tap
 * re-assigns a slot.
 */
class CarScreen implements Runnable, View.OnClickListener, View.OnLongClickListener {
	final ActivityMain activity;

	CarScreen(ActivityMain activity) {
		this.activity = activity;
	}

	// Shows the screen and its page while in car mode, else hides it.
	public void run() {
		ViewGroup screen = (ViewGroup) activity.findViewById(R.id.carScreen);
		// Nothing is built outside car mode; once added, the found screen is reused.
		if (screen == null) {
			if (!activity.isInCarMode()) return;
			screen = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.car_mode, null);
			((ViewGroup) activity.responseList.getParent()).addView(screen, 0);
			for (int p = 0; p < screen.getChildCount(); p++) {
				ViewGroup page = (ViewGroup) screen.getChildAt(p);
				for (int i = 0; i < page.getChildCount(); i++) {
					View button = page.getChildAt(i);
					String tag = (String) button.getTag();
					button.setOnClickListener(this);
					button.setOnLongClickListener(this);
					// State code: 0 for untagged buttons, 1 for tags starting "Custom", 2 for
					// other tags.
					activity.carModeHandler.initButtonState(button, tag == null ? 0 : tag.startsWith("Custom") ? 1 : 2);
				}
			}
		}
		screen.setVisibility(activity.isInCarMode() ? View.VISIBLE : View.GONE);
		// Starts at 1, so child 0, the car-mode row, follows only the screen's visibility.
		for (int p = 1; p < screen.getChildCount(); p++) {
			View page = screen.getChildAt(p);
			page.setVisibility(page.getTag().equals(activity.carModePage) ? View.VISIBLE : View.GONE);
		}
	}

	String page(View button) {
		// Buttons must sit directly inside a tagged page.
		return (String) ((View) button.getParent()).getTag();
	}

	public void onClick(View v) {
		activity.carModeHandler.handleClick(page(v), v);
	}

	public boolean onLongClick(View v) {
		return activity.carModeHandler.onToggleOn(page(v), v);
	}
}
