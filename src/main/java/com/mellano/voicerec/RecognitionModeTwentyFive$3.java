/*
 * Runnable that adds the parent's pending note, task and list counts and queues a spoken response
 * only when that sum is above zero.
 */
package com.mellano.voicerec;

class RecognitionModeTwentyFive$3 implements Runnable {
	final SettingsMode this$0;

	RecognitionModeTwentyFive$3(final SettingsMode this$0) {
		super();
		this.this$0 = this$0;
	}

	public void run() {
		int total = this.this$0.parent.pendingNotes.count()+this.this$0.parent.pendingTasks.count()+this.this$0.parent.pendingLists.count();
		
		if (total > 0) {
		String speakstring = this.this$0.getResponse(this.this$0.modeName + "/ChangeEvernoteUsername", 3);
		// For example, 2 notes, 1 task and 0 lists give a total of 3, so "&itemcount" becomes "3".
		speakstring = speakstring.replace("&itemcount", Integer.toString(total));
		this.this$0.parent.respondQueued(speakstring, 0, 1);
		}
 	}
}
