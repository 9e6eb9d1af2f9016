/*
 * Asks the running background service, if there is one, to schedule its next reminder.
 */
package com.mellano.voicerec;

class RefreshRemindersReceiver$1 implements Runnable {
	final RefreshRemindersReceiver receiver;

	RefreshRemindersReceiver$1(RefreshRemindersReceiver Receiver) {
		receiver = Receiver;
	}

	@Override
	public void run() {
		if (BackgroundService.instance != null) BackgroundService.instance.scheduleNextReminder();
	}
}
