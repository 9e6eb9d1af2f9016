/*
 * Runnable showing the current friend's details with response id "DisplayFriend" and empty email,
 * address and location.
 */
package com.mellano.voicerec;

class ShowFriendTask implements Runnable {
	
	final FriendsMode bot;

	ShowFriendTask(FriendsMode rm6)
	{
		bot = rm6;
	}
    
	@Override
	public void run()
	{
    	bot.showFriendDetails(10000, bot.friendId, null, "DisplayFriend", "", "", "");
	}

}
