/*
 * Runnable that removes the shared flashlight view from its container but keeps the field, so
 * RecognitionModeTwentyFive$6 can add the same view back.
 */
package com.mellano.voicerec;

import android.widget.LinearLayout;

class RecognitionModeTwentyFive$5 implements Runnable {
	final SettingsMode this$0;

	RecognitionModeTwentyFive$5(final SettingsMode this$0) {
		super();
		this.this$0 = this$0;
	}

	public void run() {
		try {
			LinearLayout lay2 = (LinearLayout)this.this$0.parent.findViewById(ViewIds.flashlightContainer);
			lay2.removeView(this.this$0.flashlight);
		}
		catch (Exception e) {}
	}
}
