/*
 * Runnable that adds the existing shared flashlight view back into its container; any exception
 * thrown on the way is swallowed.
 */
package com.mellano.voicerec;

import android.widget.LinearLayout;

class RecognitionModeTwentyFive$6 implements Runnable {
	final SettingsMode this$0;

	RecognitionModeTwentyFive$6(final SettingsMode this$0) {
		super();
		this.this$0 = this$0;
	}

	public void run() {
		try {
			LinearLayout lay3 = (LinearLayout)this.this$0.parent.findViewById(ViewIds.flashlightContainer);
			lay3.addView(this.this$0.flashlight);
		}
		catch (Exception e) {}
	}
}
