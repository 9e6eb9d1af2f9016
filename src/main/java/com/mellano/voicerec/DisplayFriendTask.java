/*
 * Shows a friend's details using FriendsMode's current fields, which are read when the task runs
 * rather than when it is built.
 */
package com.mellano.voicerec;

class DisplayFriendTask implements Runnable {
	
	final FriendsMode bot;

	DisplayFriendTask(FriendsMode rm6)
	{
		bot = rm6;
	}
    
	@Override
	public void run()
	{
    	bot.showFriendDetails(10000, bot.friendId, null, bot.responseId, bot.displayEmail, bot.displayAddress, bot.locationDescription);
	}

}
