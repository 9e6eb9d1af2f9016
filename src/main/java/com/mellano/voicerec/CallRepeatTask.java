package com.mellano.voicerec;

/**
 * After delay ms, speaks the message up to repeatCount times, 1 s apart, starting after 1 s. It
 * stops early once the call is answered.
 */
class CallRepeatTask implements Runnable {
	private final long repeatCount;
	private final long delay;
	private final String message;
	final ServiceCallStateListener owner;

	CallRepeatTask(ServiceCallStateListener owner, long repeatCount, long delay, String message) {
		this.owner = owner;
		this.repeatCount = repeatCount;
		this.delay = delay;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(delay);
		} catch (Exception e) {
		}
		for (int i = 0; i < repeatCount; i++) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			if (owner.callEnded) {
				owner.handlingRing = false;
				break;
			}
			owner.service.speakWithListener(message, 0, owner.service);
		}
	}
}
