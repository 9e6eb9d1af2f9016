/*
 * Runnable that, when run, asks the parent activity to show its main panel.
 */
package com.mellano.voicerec;

class RecognitionModeTwentyFive$1 implements Runnable {
	final SettingsMode this$0;

	RecognitionModeTwentyFive$1(final SettingsMode this$0) {
		super();
		this.this$0 = this$0;
	}

	public void run() {
		this.this$0.parent.showPanel(ActivityMain.mainPanel);
	}
}
