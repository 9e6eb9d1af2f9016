/*
 * Runnable that toggles a Flashlight view inside the flashlight container. When the shared field
 * is null it creates the view and adds it; otherwise it removes the view and clears the field.
 */
package com.mellano.voicerec;

import android.widget.LinearLayout;

class RecognitionModeTwentyFive$4 implements Runnable {
	final SettingsMode this$0;

	RecognitionModeTwentyFive$4(final SettingsMode this$0) {
		super();
		this.this$0 = this$0;
	}

	public void run() {
		// Any exception is swallowed, leaving the field as it stood when the failure happened.
		try {
			LinearLayout lay = (LinearLayout)this.this$0.parent.findViewById(ViewIds.flashlightContainer);
			
			if (this.this$0.flashlight == null)
			{
				this.this$0.flashlight = new Flashlight(this.this$0.parent);
				lay.addView(this.this$0.flashlight);
			}
			else
			{
				lay.removeView(this.this$0.flashlight);
				this.this$0.flashlight = null;
			}
		}		
		catch (Exception e) {}
	}
}
