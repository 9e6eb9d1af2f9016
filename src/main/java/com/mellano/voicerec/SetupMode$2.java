/*
 * Intro timeline started when a first-run first-name list choice completes setup. It waits 5
 * seconds under quickIntro or 75 otherwise, shows the initial suggestion list and marks
 * introListDone at once. It sets introTimedOut 200 seconds later.
 */
package com.mellano.voicerec;

class SetupMode$2 implements Runnable {
	final SetupMode this$0;
	private final VoiceRecognitionHandler listener;

	SetupMode$2(final SetupMode this$0, VoiceRecognitionHandler listener) {
		super();
		this.this$0 = this$0;
		this.listener = listener;
	}

	public void run() {
		try {
			if (ActivityMain.quickIntro) {
				Thread.sleep(5000);
			}
			else {
				Thread.sleep(75000);
			}
		}
		catch (Exception ex) {
		}

		String selectoptionspeak = this.this$0.getResponse(this.this$0.modeName + "/InitialSuggestionList", -3);
		this.this$0.parent.showListPrompt(selectoptionspeak, 7, this.listener, "InitialItems");
		ActivityMain.introListDone = true;
		
		try {
			Thread.sleep(200000);
		}
		catch (Exception ex2) {}
		
		ActivityMain.introTimedOut = true;
	}
}
