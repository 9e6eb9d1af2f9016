/*
 * Intro timeline used when a first-run last-name list choice completes setup. After 75 seconds it
 * shows the initial suggestion list, sets introListDone 20 seconds later, then sets introTimedOut
 * after 200 more. Unlike SetupMode$1, it does not clear introListDone first.
 */
package com.mellano.voicerec;

class SetupMode$3 implements Runnable {
	final SetupMode this$0;
	private final VoiceRecognitionHandler listener;

	SetupMode$3(final SetupMode this$0, VoiceRecognitionHandler listener) {
		super();
		this.this$0 = this$0;
		this.listener = listener;
	}

	public void run() {
		try {
				Thread.sleep(75000);
		}
		catch (Exception ex) {
		}

		String selectoptionspeak = this.this$0.getResponse(this.this$0.modeName + "/InitialSuggestionList", -3);
		this.this$0.parent.showListPrompt(selectoptionspeak, 7, this.listener, "InitialItems");
		
		try {
			Thread.sleep(20000);
		}
		catch (Exception ex2) {
		}
		
		ActivityMain.introListDone = true;

		try {
			Thread.sleep(200000);
		}
		catch (Exception ex3) {
		}
		
		ActivityMain.introTimedOut = true;
	}
}
