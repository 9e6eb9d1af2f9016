/*
 * Polls every second until FriendsMode is not busy, then resets its grammars while holding the
 * busy flag.
 */
package com.mellano.voicerec;

class ResetTask implements Runnable {

	final FriendsMode bot;
	
	ResetTask(FriendsMode activity) {
		bot = activity;
	}
	   
	@Override
	public void run() {
		while (bot.busy) {
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {}
			continue;
		}
		bot.busy = true;
		bot.resetGrammars2();
		bot.busy = false;
	}
}
