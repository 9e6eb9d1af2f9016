/*
 * Runs on its own thread. It waits 5 s, then, if wake mode is still on, enabled and not ready,
 * clears speechPaused and resumes wake listening.
 */
package com.mellano.voicerec;

class ResumeAfterDelayTask implements Runnable {
	final ServiceCallStateListener owner;

	ResumeAfterDelayTask(ServiceCallStateListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5000);
		} catch (Exception e) {
		}
		if (owner.service.wakeMode && !owner.service.wakeReady && owner.service.wakeEnabled) {
			owner.service.speechPaused = false;
			owner.service.resumeWakeListening();
		}
	}
}
