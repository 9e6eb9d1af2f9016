/*
 * Background intro timeline started after a first-run spoken last name. It waits 75 seconds,
 * clears introListDone and shows the initial suggestion list with the held listener. It sets
 * introListDone 20 seconds later, then sets introTimedOut after another 200 seconds.
 */
package com.mellano.voicerec;

class SetupMode$1 implements Runnable {
	final SetupMode this$0;
	private final VoiceRecognitionHandler listener;

	SetupMode$1(final SetupMode this$0, VoiceRecognitionHandler listener) {
		super();
		this.this$0 = this$0;
		this.listener = listener;
	}

	public void run() {
		try {
				Thread.sleep(75000);
		}
		catch (Exception ex) {}

		ActivityMain.introListDone = false;
		String selectoptionspeak = this.this$0.getResponse(this.this$0.modeName + "/InitialSuggestionList", -3);
		this.this$0.parent.showListPrompt(selectoptionspeak, 7, this.listener,
		"InitialItems");
		
		try {
			Thread.sleep(20000);
		}
		catch (Exception ex2) {}
		
		ActivityMain.introListDone = true;

		try {
			Thread.sleep(200000);
		}
		catch (Exception ex3) {}
		
		ActivityMain.introTimedOut = true;
	}
}
