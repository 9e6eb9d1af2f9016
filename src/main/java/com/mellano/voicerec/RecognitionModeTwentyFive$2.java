/*
 * Runnable that hides the parent's panel, pauses about half a second (an interrupted sleep is
 * ignored), then calls showProfiles on the captured SettingsMode.
 */
package com.mellano.voicerec;

class RecognitionModeTwentyFive$2 implements Runnable {
	final SettingsMode this$0;

	RecognitionModeTwentyFive$2(final SettingsMode this$0) {
		super();
		this.this$0 = this$0;
	}

	public void run() {
        this.this$0.parent.hidePanel();
        try {
                Thread.sleep(500L);
        }
        catch (Exception e) {
        }
        this$0.showProfiles();
	}
}
