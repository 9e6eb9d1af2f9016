/*
 * Runnable that asks FriendsMode to display the currently selected friend when run.
 */
package com.mellano.voicerec;

class SelectFriendTask implements Runnable {
	
	final FriendsMode bot;

	SelectFriendTask(FriendsMode activity)
	{
		bot = activity;
	}
    
	@Override
	public void run()
	{
    	bot.displaySelectedFriend();
	}

}
