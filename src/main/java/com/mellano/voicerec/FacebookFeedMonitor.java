/*
 * Polls a Facebook news feed with a stream query, filters and merges the returned posts, and hands
 * each one to the app to be spoken or shown. pollFeed calls fetchFeed, which builds the query from
 * stored settings and the last check time; queryFeed runs it through FacebookClient, waits for
 * FeedListCollector to fill a response list, drops ignored posts, merges reshares of one source
 * post and sorts by time. Each result is queued as a batch in the static pendingBatches;
 * startProcessing drains batches on a worker thread into Bundles in pendingMessages via
 * storeFeedItems, then startDelivery drains those through deliverPending. Settings such as
 * FacebookLastCheckTime, LastFacebookSecondsDiff and facebookSeqNum carry state from one poll to
 * the next. start2, run by the constructor and by restart, schedules a Timer with PeriodicSyncTask
 * when automatic polling is wanted.
 */
package com.mellano.voicerec;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFeedMonitor  {
	static final String FEED_NAME = "FacebookFeed";
	/**
	 * Reloaded from the stored facebookSeqNum before each item in storeFeedItems, so the in-memory
	 * value only holds the next number to store.
	 */
	public static int seqNum = 1;
	/**
	 * Each entry is a Vector of the feed JSONArray, "Timed" or "Instant", and "Current" or
	 * "History", added by pollFeed and removed from the front by the startProcessing thread.
	 */
	static ArrayList pendingBatches = new ArrayList (); 
	/**
	 * Bundles built by storeFeedItems; deliverPending removes them only after sending, or clears
	 * them all when DiscardingMessages is "true".
	 */
	static ArrayList pendingMessages = new ArrayList ();
	boolean muted = false;
	/**
	 * Each flag is set when its worker thread starts and cleared when that thread's loop ends; a
	 * new thread starts only while the flag is clear, and restart also clears both.
	 */
	static boolean feedBusy, deliveryBusy;
	static boolean pollerStarted;
	/**
	 * Every Timer created by schedulePolling, kept so restart can cancel them.
	 */
	ArrayList timers  = new ArrayList(); 
	SettingsStore settings;
	FacebookClient fetcher;
	ArrayList messageList;
	BackgroundService service;
	int pollSeconds;
	FacebookFriendManager friendCache;
	FacebookGroups contactCache;
	FacebookPages profileCache;

	static boolean sendingPaused;
	private boolean fetchInProgress;
	/**
	 * Maps post_id to "OK" or "ignore"; queryFeed replaces it with an empty table on each run.
	 */
	private Hashtable postDecisions;
	private ArrayList friendIds;
	/**
	 * Colon-delimited ignored friend, group and page IDs, rebuilt by buildIgnoreFilter while
	 * fetchFeed builds the query, then read by isIgnoredPost.
	 */
	private String ignoredIds;
	FacebookFeedMonitor self;
	/**
	 * start2 does its work on a new thread, so settings may still be null when the constructor
	 * returns; pollFeed creates it if needed.
	 */
	public FacebookFeedMonitor(BackgroundService backgroundService) {
		service = backgroundService;
		self = this;
		start2();
	}

	/**
	 * Returns the "time" of a comment in comments.comment_list whose fromid is a known friend, as
	 * a string; when several friends commented, the last one in list order wins. Returns null when
	 * the comments object or list is missing or no friend commented. A missing fromid is looked up
	 * as "0".
	 */
	private String findCommentTime(JSONObject obj)
	{
		String comments = null;
		JSONArray items = null;
		
		try {
			JSONObject testItem = obj.getJSONObject("comments");
			items = testItem.getJSONArray("comment_list");
			if (items == null)
			{
				return null;
			}
			
		} catch (Exception e) {
			return null;
		}
		// The three caches are taken from the command processor on first use only.
		if (friendCache == null)
		{
			friendCache = BackgroundService.commandProcessor.facebookFriendManager;
			contactCache = BackgroundService.commandProcessor.facebookGroups;
			profileCache = BackgroundService.commandProcessor.facebookPages;
		}
		
		for (int i = 0; i < items.length(); i++)
		{
			try {
				obj = items.getJSONObject(i);
				long fromId = 0;
				try
				{
					fromId = obj.getLong("fromid");
				} catch (JSONException e)
				{
					
				}
				if (friendCache.getFriendInfo(Long.toString(fromId)) != null)
				{
					comments = Integer.toString(obj.getInt("time"));
				}
			} catch (JSONException e) {
			}
		}
		return comments;
	}
	
	private void speakWithType(String toSpeak, int type)
	{
		BackgroundService.instance.speakTextWithType(toSpeak, type);
		
	}
	

	/**
	 * Turns each feed item into a Bundle of the fields the delivery side reads and appends it to
	 * pendingMessages. A missing required field (actor_id, source_id, message, post_id, the orig_*
	 * fields set by queryFeed, created_time, anon, updated_time) ends the whole batch, since one
	 * try wraps the loop; each optional field has its own try and is simply left out when absent.
	 */
	@SuppressWarnings("rawtypes")
	final void storeFeedItems(String processMode, JSONArray feedItems, boolean startedFromTimer, String currentOrHistory)
	{
		long minDiff = -1;
		
		long newLastCheckTime = System.currentTimeMillis();
		
		try {			
			
			// Window length in seconds that fetchFeed stored just before running the query for
			// this batch.
			String secondsDiffStr = settings.getSetting("LastFacebookSecondsDiff");
			
			for (int i = 0; i < feedItems.length(); i++)
			{
				JSONObject obj = feedItems.getJSONObject(i);

				final String FriendID = obj.getString("actor_id");
				String SourceID = obj.getString("source_id");
				
				Bundle args = new Bundle();
				args.putString("FriendID", FriendID);
				args.putString("SourceID", SourceID);
				String postText = obj.getString("message");
				if (postText==null || postText.equals("null"))
				{
					postText = "";
				}
				postText = FormatUtils.cleanText(postText);
				args.putString("message", postText);
				args.putString("post_id", obj.getString("post_id"));
				args.putString("orig_post_id", obj.getString("orig_post_id"));
				args.putString("orig_actor_id", obj.getString("orig_actor_id"));
				args.putString("orig_description", obj.getString("orig_description"));

				String cTime = obj.getString("created_time");
				// The "anon" value, stored as "now", is treated as the server's current time in
				// the same seconds scale as created_time.
				String anon = obj.getString("anon");
				args.putString("now", anon);
				// diff is the post's age by the server clock, and baseTime moves the creation time
				// onto the device clock in seconds; e.g. anon 1000 and created 940 give diff 60,
				// and a device time of 5,000,000 ms gives (5,000,000 - 60,000) / 1000 = 4940.
				long diff = Long.parseLong(anon) - Long.parseLong(cTime);
				long baseTime = (System.currentTimeMillis() - 1000 * diff) / 1000L;
				
				args.putString("created_time", Long.toString(baseTime));

				args.putString("updated_time", obj.getString("updated_time"));

				// Current messages record the start of the checked period
				
				long since = (Long.valueOf(anon) - Long.valueOf(secondsDiffStr));
				// Current items carry the server-time start of the checked window, e.g. anon 1000
				// with a 300 second window gives 700; History items get an empty string.
				if (currentOrHistory.equals("Current"))
				{
					args.putString("checkFromTime", Long.toString(since));
				}
				else
				{
					args.putString("checkFromTime", "");
				}
				
				// Keeps the smallest age, that of the newest item in the batch.
				if (minDiff < 0  || diff < minDiff)
				{
					minDiff = diff;
				}
				
				try
				{
					String atr = obj.getString("attribution");
					args.putString("attribution", atr);
				} catch (Exception e)
				{

				}
				try
				{
					JSONObject links = obj.getJSONObject("action_links");
					args.putString("actionLinks", links.toString());
				} catch (Exception e)
				{

				}
				try
				{
					JSONObject attachment = obj.getJSONObject("attachment");
					args.putString("attachment", attachment.toString());
				} catch (Exception e)
				{

				}
				try
				{
					JSONObject app_data = obj.getJSONObject("app_data");
					args.putString("app_data", app_data.toString());
				} catch (Exception e)
				{

				}
				try
				{
					JSONObject comments = obj.getJSONObject("comments");
					args.putString("comments", comments.toString());
				} catch (Exception e)
				{

				}
				try
				{
					JSONObject likes = obj.getJSONObject("likes");
					args.putString("likes", likes.toString());
				} catch (Exception e)
				{

				}
				try
				{
					String perma = obj.getString("permalink");
					args.putString("permalink", perma);
				} catch (Exception e)
				{

				}
				try
				{
					String descr = obj.getString("description");
					if (descr==null || descr.equals("null"))
					{
						descr = "";
					}
					descr = FormatUtils.cleanText(descr);
					
					// The cleaned description stands in for the message only when the cleaned
					// message is empty.
					if (postText.equals(""))
					{
						args.putString("message",descr);
					}
					args.putString("description", descr);
				} catch (Exception e)
				{

				}
				
				try
				{
					int type = obj.getInt("type");
					args.putInt("type", type);
				} catch (Exception e)
				{

				}
				args.putString("HandleMode", processMode);
				args.putString("CheckMode", startedFromTimer?"Timed":"Instant");
				args.putString("CurrentOrHistory", currentOrHistory);
				
				// A stored 0 means no number yet, so numbering starts at 1; the incremented value
				// is stored after each item so numbering continues across batches and restarts.
				seqNum = settings.getInt("facebookSeqNum");

				if (seqNum == 0)
				{
					seqNum = 1;
				}
				args.putInt("FacebookseqNum", seqNum++);
				settings.storeInt("facebookSeqNum", seqNum);
				synchronized (pendingMessages) { pendingMessages.add(args); }
			}
		} catch (Exception e) {
			logException(e);
		}
		
		// Moves the timed check point back to now minus (minDiff - 1) seconds, overriding the
		// value fetchFeed stored after its query; e.g. a newest post 30 seconds old gives now -
		// 29,000 ms, so the next timed window starts roughly just after that post was created.
		if (startedFromTimer && minDiff > 0)
		{
			settings.storeLong("FacebookLastCheckTime", newLastCheckTime - ((minDiff - 1) * 1000L));
		}
	}
	
	/**
	 * Inserts obj1 into the ascending list sorted, with keys as the parallel list of sort times as
	 * strings. The sort time is updated_time when it is later than created_time and a friend
	 * commented, else created_time; if parsing fails it stays 0 and the post goes first. Insertion
	 * is before the first strictly larger key, e.g. keys 100 and 200 with 150 puts it at index 1,
	 * and equal keys keep arrival order.
	 */
	@SuppressWarnings("unchecked")
	private void insertSorted(ArrayList<String> keys, ArrayList sorted, JSONObject obj1) {
		long sortTime=0L;
		
		try {
			String updated, created;
			updated = obj1.getString("updated_time");
			created = obj1.getString("created_time");

			String commentTime = null;
			if (!updated.equals(created))
			{
				commentTime = findCommentTime(obj1); 
			}

			if (Long.parseLong(updated) > Long.parseLong(created) && commentTime != null)
			{
				sortTime = Long.parseLong(updated); 
			}
			else
			{
				sortTime = Long.parseLong(created); 
			}
		} catch (Exception e2) {
		}
		int insertPoint = 0;
		
		for (String updated : keys)
		{
			if (sortTime < Long.parseLong(updated))
			{
				try {
					sorted.add(insertPoint, obj1);
					keys.add(insertPoint, Long.toString(sortTime));
					return;
				} catch (Exception e) {
					break;
				}
				
			}
			else
			{
				insertPoint++;
			}
		}

		sorted.add(obj1);
		keys.add(Long.toString(sortTime));
	}

	final void logFacebook(String message)
	{
		BackgroundService.instance.speakText("FacebookRec>"+message);
	}
	
	/**
	 * Returns true only when FacebookActive is set and not "No" and the current time in millis
	 * lies between the values FormatUtils.parseTimeOfDay returns for FacebookCheckAfter and
	 * FacebookCheckUntil; any missing setting gives false.
	 */
	final boolean isFeedActive()
	{
		boolean active = false;
		String adActive = settings.getValue("FacebookActive", true);
		String adTimesAfter = settings.getValue("FacebookCheckAfter", true);
		String adTimesUntil = settings.getValue("FacebookCheckUntil", true);
		
		if (adActive != null && !adActive.equals("No") && adTimesAfter != null && adTimesUntil != null)
		{
			long curTime = System.currentTimeMillis();
			
			active = (curTime >= FormatUtils.parseTimeOfDay(adTimesAfter) && curTime <= FormatUtils.parseTimeOfDay(adTimesUntil));
		}
		return active;
	}
	
	/**
	 * start2 schedules a timer only when the interval read here is above zero.
	 */
	final void refreshPollInterval()
	{
		if (fetcher == null)
		{
			fetcher = new FacebookClient(BackgroundService.commandProcessor);
		}
		pollSeconds = fetcher.getPollInterval();
	}
	
	/**
	 * Caches one decision per post_id, so queryFeed's inner loop can ask about the same post again
	 * without rechecking. A post whose actor or source is a friend is kept; otherwise it is
	 * ignored when any ID in likes.friends appears colon-wrapped in ignoredIds, e.g. a like from
	 * 34 with ignoredIds ":12:34:" matches ":34:". A missing likes object throws and leaves ok
	 * true, so the post is kept.
	 */
	private boolean isIgnoredPost(String post_id, JSONObject obj1) {
		boolean isIgnored = false;
		String currentDecision = (String) postDecisions.get(post_id);
		
		if (currentDecision != null)
		{
			isIgnored = currentDecision.equals("ignore");
		}
		else
		{
			boolean ok = true;
			try
			{				
				// Posts from or to a friend are always kept
				
				String actorId = obj1.getString("actor_id");
				String sourceId = obj1.getString("source_id");
								
				if (!(friendIds.contains(actorId) || friendIds.contains(sourceId)))
				{					
					// Ignore the post if one of the friends who liked it is ignored
					JSONObject likes = obj1.getJSONObject("likes");
					JSONArray userIds = likes.getJSONArray("friends");
					ok=true;
					for (int j = 0; j < userIds.length(); j++)
					{
						String userId = ":" + Long.toString(userIds.getLong(j)) + ":";
						if (ignoredIds.contains(userId))
						{
							ok=false;
						}
					}
				}
			}
			catch (Exception e2)
			{						
			}
			if (ok)
			{
				postDecisions.put(post_id, "OK");
			}
			else
			{
				isIgnored = true;
				postDecisions.put(post_id, "ignore");
			}
		}

		return isIgnored;
	}
	
	
	/**
	 * A desiredCount of 0 forces a timed check. The window is the seconds since
	 * FacebookLastCheckTime, or four hours when unset, capped by FacebookMaxPostAge, and it is
	 * stored as LastFacebookSecondsDiff for storeFeedItems.
	 */
	private JSONArray fetchFeed(boolean timedCheck, int desiredCount) {
		JSONArray feedItems = null;
		JSONArray result = null;
		boolean descendingOrder = false;
		if (desiredCount == 0)
		{
			timedCheck=true;
		}
		String postLimit = settings.getValue("FacebookMaxPosts", true);
		String ageLimit = settings.getValue("FacebookMaxPostAge", true);
		
		// Only fetch items that have arrived since our last fetch
		long lastCheckTime = settings.getLong("FacebookLastCheckTime");
		if (lastCheckTime==0)
		{
			// Prime with last 4 hours worth of data
			lastCheckTime = System.currentTimeMillis() - (4 * 60 * 60 * 1000);
		}
	
		long currentCheckTime = System.currentTimeMillis();
		long newDiffTime = (currentCheckTime - lastCheckTime)/1000L;

		
		// Restrict it by the maximum age if it has been set
		if  (ageLimit != null && !ageLimit.equals("No max"))
		{
			int sinceSeconds;
			
			sinceSeconds = parseDurationSeconds(ageLimit);
			
			if (newDiffTime > sinceSeconds)
			{
				newDiffTime = sinceSeconds;
			}

		}

		settings.storeValue("LastFacebookSecondsDiff", Long.toString(newDiffTime));

		// Record the time that we started to check for new messages
		
		long newLastCheckTime = System.currentTimeMillis();

		String query = "SELECT post_id, source_id, actor_id, target_id, created_time, updated_time, now(), message, attribution, action_links, attachment, app_data, comments, likes, permalink, description, type FROM stream WHERE filter_key in (SELECT filter_key FROM stream_filter WHERE uid=me() AND type='newsfeed') AND is_hidden = 0 "
				+ buildIgnoreFilter();
	
		// A timed query takes posts created in the window, or updated in it with a friend's
		// comment, newest created first; an untimed query has no window and sorts by updated_time.
		if (timedCheck)
		{
			query+= " AND (created_time > ( now() - " + Long.toString(newDiffTime) + ") OR (updated_time > ( now() - " 
			+ Long.toString(newDiffTime) + " ) AND comments.comment_list.fromid IN (select uid2 from friend where uid1=me())) ) ORDER BY created_time DESC";
			descendingOrder = true;
		}
		else
		{
			query+= " ORDER BY updated_time DESC";
		}
		
			
		// Twice the wanted count is fetched because queryFeed drops ignored posts and merged
		// reshares before trimming to desiredCount; e.g. FacebookMaxPosts "5" gives LIMIT 10 and a
		// trim to 5. When desiredCount ends as 0 no trim happens, since the result length is never
		// 0 after a put.
		if (!timedCheck && desiredCount > 0)
		{
			query+= " LIMIT " + Integer.toString(desiredCount * 2); // Request double the number of posts as required
		}
		else if (postLimit != null && !postLimit.equals("No max"))
		{
			query+= " LIMIT " + Integer.toString(Integer.parseInt(postLimit) * 2); // Request double the number of posts as required
			desiredCount = Integer.parseInt(postLimit);
		}
		else if (!timedCheck && desiredCount==0)
		{
			query+=" LIMIT 15";
			desiredCount=10;
		}
		else
		{
			desiredCount = 0;
		}
		
		feedItems = queryFeed(query, desiredCount, descendingOrder);
		
		// Record the time this check started
		if (timedCheck)
		{
			settings.storeLong("FacebookLastCheckTime", newLastCheckTime);
			settings.getLong("FacebookLastCheckTime");
		}
		
		result = feedItems;
		return result;
	}

	/**
	 * The handleMode of the caller that starts the thread applies to every batch that thread
	 * drains. An exception on a batch drops that batch and the loop goes on; delivery starts only
	 * once the batch list is empty.
	 */
	private void startProcessing(final String handleMode) {
		if (!feedBusy)
		{
			feedBusy = true;
			new Thread (new Runnable()
			{
				public void run()
				{
					while (pendingBatches.size() > 0)
					{
						try
						{
							Vector batchData;
							synchronized (pendingBatches) { batchData = (Vector) pendingBatches.remove(0); }
							JSONArray feedItems = (JSONArray) batchData.elementAt(0);
							String tCheckMode = (String) batchData.elementAt(1);
							String thistoryOrCurrent = (String) batchData.elementAt(2);
							storeFeedItems(handleMode, feedItems, tCheckMode.equals("Timed"), thistoryOrCurrent);
						} catch (Exception e)
						{

						}
					}
					startDelivery();
					feedBusy = false;;
				}
			}
			).start();
		}
	}

	/**
	 * Reads the number before the first space as minutes, multiplying by 60 once more when the
	 * text contains "hour"; e.g. "2 hours" gives 7200 and "30 minutes" gives 1800. Text with no
	 * space throws.
	 */
	private int parseDurationSeconds(String ageLimit) {
		int seconds;
		
		seconds = Integer.parseInt(ageLimit.substring(0,ageLimit.indexOf(" ")));
		if (ageLimit.contains("hour"))
		{
			seconds *= 60;
		}
		seconds *= 60;
		return seconds;
	}
	
	/**
	 * While messages remain, each failed pass (muted, held, silent, in a call) waits ten seconds
	 * before retrying, so the thread runs until the queue is empty.
	 */
	final void startDelivery()
	{
		if (!deliveryBusy)
		{
			deliveryBusy = true;
			new Thread (new Runnable()
			{
				public void run()
				{
					while (pendingMessages.size() > 0)
					{						
						if (!deliverPending())
						{
							try
							{
								Thread.sleep (10000L);
							} catch (Exception e)
							{

							}
						}
					}
					deliveryBusy = false;;
				}
			}
			).start();
		}
	}


		
	/**
	 * Returns true only when a pass over the queue was made; muting, the hold flag, a non-normal
	 * ringer when ObserveSilentModeFacebook is "On", or a non-idle call state each return false
	 * with nothing sent.
	 */
	final boolean deliverPending()
	{
		boolean result = false;
		
		String mode;
		
		mode = settings.getValue("IamMuted", true);
		if (mode != null && mode.equals("On"))
		{
			return false;
		}
		
		// Check to see if the "Hold Facebook Notifications" flag is set
		
		mode = settings.getValue("HoldFacebookMessages", true);
		if (mode != null && mode.equals("Yes"))
		{
			return result;
		}
			
		// If we're honouring Silent mode, check to see if notifications are enabled
		
		if (true)
		{
			mode = settings.getValue("ObserveSilentModeFacebook", true);
			if (mode != null && mode.equals("On"))
			{
				AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);  
				if (audioManager.getRingerMode()!=AudioManager.RINGER_MODE_NORMAL)
				{
					return result;
				}
			}
		}
		
		// If we're on a call, don't deliver any notifications
		
		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE)
		{
			String packageName = service.getPackageName();
			String activityName = packageName + ".ActivityMain";
			PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock lock = null;
				
			if (pm != null)
			{
				// The wake lock turns the screen on for the pass and is released 60 seconds after
				// it on a separate thread.
				lock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());
			}
	        if (lock!=null)
	        {
	        	lock.acquire();
	        }
			
			if (true)
			{
				
				ArrayList sentList = new ArrayList();
				
				// The count is taken once, so messages appended during the pass wait for the next
				// one; reading by index is valid because removal waits until after the loop,
				// except for the discard case, which breaks at once.
				int messageCount = pendingMessages.size();
				for (int i = 0; i < messageCount; i++)
				{
					Bundle extras;
					synchronized (pendingMessages) { extras = (Bundle) pendingMessages.get(i); }
					final String thisHandleMode = extras.getString("HandleMode"); 

					// Discarding empties the whole queue, ends the pass and still returns true.
					String discarding  = settings.getValue("DiscardingMessages", true);
					if (discarding != null && discarding.equals("true"))
					{
						synchronized (pendingMessages) { pendingMessages.clear(); }
						sentList.clear();
						break;
					}

					// SpeakSoftly*, Notify* and *Prompt modes go to the feed mode's queue; every
					// other mode opens the main activity with the Bundle as extras.
					if (thisHandleMode.startsWith("SpeakSoftly") 
							|| thisHandleMode.startsWith("Notify")
							|| thisHandleMode.endsWith("Prompt")
					)
					{

						if (BackgroundService.commandProcessor==null || BackgroundService.instance==null)
						{
							// make sure the background services are up and running

							Intent serviceIntent = new Intent("com.mellano.voicerec.BACKGROUND_SERVICE").setPackage(service.getPackageName());
							service.startService(serviceIntent);
							// Wait until it's been created
							try {
								Thread.sleep (5*1000L);
							} catch (Exception e)
							{

							}
						}

						// Checks up to 100 times, a second apart, for the feed mode; after that a
						// failure is logged, yet the message is still added to sentList and
						// removed.
						int attempts = 0;
						while (true)
						{
							if ((attempts++) < 100)
							{
								if (BackgroundService.commandProcessor == null || BackgroundService.commandProcessor.facebookFeedMode == null)
								{
									try {
										Thread.sleep(1000);
									} catch (Exception e)
									{

									}
								}
								else
								{
									// Get the list manager to announce the Facebook message
									if (true)
									{
										FacebookFeedMode mode1 = (FacebookFeedMode) BackgroundService.commandProcessor.facebookFeedMode;
										mode1.enqueue (extras);
									}
									break;
								}
							}
							else
							{
								logFacebook("Failed to deliver message to " + FEED_NAME);
								break;
							}
						}
					}
					else
					{

						Intent intent = new Intent("android.intent.action.MAIN");  
						intent.setComponent(new ComponentName(service.getPackageName(), activityName));

						intent.putExtras(extras); 

						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

						service.startActivity(intent);

					}
					// Ten seconds pass between messages.
					sentList.add(extras);
					try {
						Thread.sleep (10*1000L);
					} catch (Exception e)
					{

					}
				}
				// Sent Bundles are removed by object after the loop so indexes stay valid during
				// it.
				for (Bundle a : (ArrayList <Bundle>) sentList)
				{
					synchronized (pendingMessages) { pendingMessages.remove(a); }
				}
				final PowerManager.WakeLock hold = lock;
				if (hold!=null)
				{
					new Thread (new Runnable ()
			  		{
						public void run ()
						{
							try
							{
								Thread.sleep (60000L);
							} catch (Exception e)
							{
								
							}
							hold.release();;
						}
			  		}
			  		).start();
				}
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Returns -2 while a fetch runs, -5 when FacebookEnabled is unset or "No", -3 for a timed
	 * check while FacebookMessages is unset or "Ignore", -4 when the command processor has no feed
	 * mode, and otherwise the number of items fetched, 0 when the query gave nothing. A maxEntries
	 * of 0 makes the check timed.
	 */
	public int pollFeed(boolean checkTimed, int maxEntries)
	{	
		if (fetchInProgress)
		{
			return -2;
		}	
		
		if (settings==null)
		{
			settings = new SettingsStore(service);
		}
		
		String userPref;
		
		userPref = settings.getValue("FacebookEnabled", true);
		if (userPref==null || userPref.equals("No"))
		{
			return -5;
		}
		
		String mode;
		
		mode = settings.getValue("FacebookMessages", true);

		if (checkTimed && (mode == null || mode.equals("Ignore")))
		{
			// If we aren't speaking/notifying, we'll only be calling in manually
			// so if the request is marked as being timed (that is, a timer) quietly exit
			
			return -3;
		}
		
		if (maxEntries == 0)
		{
			checkTimed = true;
		}
		
		// Let the feed mode know it will have to clear any messages
		
		if (BackgroundService.commandProcessor.facebookFeedMode == null)
		{
			return -4;
		}
		else
		{
			fetchInProgress = true;
			
			BackgroundService.commandProcessor.facebookFeedMode.messageProcessingCompleted();
		}
		
		int itemsFetched = 0;

		// If we're only storing Facebook messages, ignore the fact that
		// we don't want to speak, and enqueue them with prompt
		
		if (mode == null || mode.equals("Ignore"))
		{
			mode = "SpeakPrompt";
		}
		// Make sure the "Hold Facebook Notifications" flag is reset
		settings.storeValue("HoldFacebookMessages", "No");
		
		JSONArray feedItems = fetchFeed(checkTimed, maxEntries);

		if (feedItems != null)
		{
			itemsFetched = feedItems.length();
			
			if (itemsFetched > 0)
			{
				String prompt = null;
				
				// One of two response texts is chosen by whether more than one item came back, and
				// "&count" becomes the count, with " new" added for timed checks.
				if (itemsFetched > 1)
				{
					prompt = BackgroundService.commandProcessor.facebookFeedMode.getResponse("FacebookFeed/FacebookFeed", 12);
				}
				else
				{
					prompt = BackgroundService.commandProcessor.facebookFeedMode.getResponse("FacebookFeed/FacebookFeed", 11);
				}
				if (checkTimed)
				{
					prompt = prompt.replace("&count", Integer.toString(itemsFetched) + " new");				
				}
				else
				{
					prompt = prompt.replace("&count", Integer.toString(itemsFetched));				
				}
				service.speakWithListener(prompt, 0, null);
							
			}
			
			Vector batchData = new Vector();
			batchData.add (feedItems);
			batchData.add (checkTimed?"Timed":"Instant");
			// Timed checks are marked Current, so storeFeedItems gives their items a
			// checkFromTime.
			batchData.add ((checkTimed || maxEntries == 0)?"Current":"History");
			
			synchronized (pendingBatches) { pendingBatches.add(batchData); }
			
			startProcessing (mode);
		}

		fetchInProgress = false;
		return itemsFetched;
	}
	
	/**
	 * Runs the query and waits up to 60 seconds, checking once a second, for the collector to add
	 * a response; only the first response is parsed. Returns null when the query could not be
	 * sent, nothing arrived, or parsing failed.
	 */
	public JSONArray queryFeed(String query, int desiredCount, boolean descendingOrder) {
		JSONArray result = null;
		
		
		
		try
		{
			if (friendCache==null)
			{
				friendCache = BackgroundService.commandProcessor.facebookFriendManager;
			}
			
			// Post decisions and friend IDs are refreshed on each run, so changes to friends show
			// up at the next poll.
			postDecisions = new Hashtable();
			friendIds = friendCache.getFriendIds();
			ArrayList responses = new ArrayList();
			
			if (fetcher==null)
			{
				fetcher = new FacebookClient(BackgroundService.commandProcessor);
			}
			
			if (fetcher.runQuery(query, new FeedListCollector(this, responses)))
			{
				
				
				int attempts = 0;
				while (true)
				{
					
					if (responses.size() == 0  && (attempts++) < 60)
					{
						try {
							Thread.sleep(1000);
						} catch (Exception e)
						{

						}
						continue;
					}
					else
					{
						break;
					}
				}
				String resp = null;
				if (responses.size()>0)
				{
					resp = (String) responses.get(0);
				}

				if (resp != null)
				{
					
					try {
						ArrayList affectedPosts = new ArrayList();
						JSONArray all = new JSONArray(resp);

						ArrayList <String> keys = new ArrayList ();
						ArrayList sortedList = new ArrayList();
						
						for (int i = 0; i < all.length(); i++)
						{
							JSONObject obj1 = all.getJSONObject(i);

							String comboId1 = obj1.getString("post_id");

							if (isIgnoredPost(comboId1, obj1))
							{
								continue;
							}
							
							// Skips a post already merged as the partner of an earlier one.
							if (affectedPosts.contains(comboId1))
							{
								// We've already handled this item
								continue;
							}

							
							// Now check to see whether the post_ids match
							// Posts with the same part after the "_" are the same
							// source post shared by different users
							
							boolean handled = false;

							// Posts whose IDs share the part from "_" onward are one source post
							// shared by different users, and only the first later match is paired.
							// If the later entry was created at or after this one and this ID does
							// not start with "0_", this post is kept with the other as its
							// original; otherwise the other is kept; e.g. "11_99" at 100 and
							// "22_99" at 150 keep "11_99" with orig_post_id "22_99".
							int idx = comboId1.indexOf("_"); 
							if (idx > 0)
							{
								String sourceId1 = comboId1.substring(idx);
								
								for (int j = i + 1; j < all.length(); j++)
								{
									JSONObject obj2 = all.getJSONObject(j);
									int idx2;

									String comboId2 = obj2.getString("post_id");

									if (isIgnoredPost(comboId2, obj2))
									{
										continue;
									}
									
									idx2 = comboId2.indexOf("_"); 
									if (idx2 > 0)
									{
										String sourceId2 = comboId2.substring(idx2);
										if (sourceId1.equals(sourceId2))
										{
											String firstTimevS = obj1.getString("created_time");
											String secondTimeVS  =  obj2.getString("created_time");
											long firstTime = Long.parseLong(firstTimevS);
											long secondTime = Long.parseLong(secondTimeVS);
											
											
											if ((secondTime >= firstTime) && !comboId1.startsWith("0_"))
											{
												obj1.put("orig_post_id", comboId2);
												obj1.put("orig_actor_id", obj2.getString("actor_id"));
												obj1.put("orig_description", obj2.getString("description"));
												insertSorted(keys, sortedList, obj1);
											}
											else
											{
												obj2.put("orig_post_id", comboId1);
												obj2.put("orig_actor_id", obj1.getString("actor_id"));
												obj2.put("orig_description", obj1.getString("description"));
												insertSorted(keys, sortedList, obj2);
											}
											handled = true;
											affectedPosts.add(comboId2);
											break;
										}
									}
								}
							}
							if (!handled)
							{
								obj1.put("orig_post_id", "");
								obj1.put("orig_actor_id", "");
								obj1.put("orig_description", "");
								insertSorted(keys, sortedList, obj1);
							}
						}
						
						JSONArray finalFilteredArray;
						
						
						// sortedList is ascending, so timed results are emitted oldest first and
						// others newest first; both stop once desiredCount items are taken.
						if (descendingOrder)
						{
							finalFilteredArray = new JSONArray ();

							for (int j = 0; j < sortedList.size(); j++)
							{
								finalFilteredArray.put(sortedList.get(j));
								if (finalFilteredArray.length() == desiredCount)
								{
									return finalFilteredArray;
								}
							}
						}
						else
						{
							finalFilteredArray = new JSONArray();
							for (int j = sortedList.size() - 1; j >= 0; j--)
							{
								finalFilteredArray.put(sortedList.get(j));
								if (finalFilteredArray.length() == desiredCount)
								{
									return finalFilteredArray;
								}

							}
						}
						result = finalFilteredArray;
						
					} catch (Exception e)
					{
						// A response containing "error_" that failed to parse sets
						// FacebookForceAuth.
						if (resp.contains("error_"))
						{
							settings.storeValue("FacebookForceAuth", "true");
						}

						logException(e);
					}
				}
			}
		} catch (Exception e)
		{
			logFacebook("Exception occured trying to get feed data for query:"+query);
			logException(e);
		}
	
	
		
		return result;
	}
	
	/**
	 * Runs on a new thread: loads settings and, only when FacebookEnabled and FacebookActive are
	 * set and not "No" and FacebookMessages is set and not "Ignore", waits five seconds, reads the
	 * poll interval and starts a timer.
	 */
	public void start2() {
		new Thread (new Runnable ()
		{
			public void run ()
			{
				messageList = new ArrayList ();
				
				settings = new SettingsStore(service);
				muted = settings.isDebugEnabled();
				String adState;

				adState = settings.getValue("FacebookEnabled", true);
				if (adState != null && !adState.equals("No"))
				{
					adState = settings.getValue("FacebookActive", true);
					if (adState != null && !adState.equals("No"))
					{
						adState = settings.getValue("FacebookMessages", true);
						if (adState != null && !adState.equals("Ignore"))
						{
							// If we are using the automatic method of polling the Facebook feed, then
							// we will need to start timers to check for new messages
							try
							{
								Thread.sleep (5000L);
							} catch (Exception e)
							{
								
							}
							
							refreshPollInterval();

							if (pollSeconds > 0)
							{
								logFacebook("Monitoring Facebook");
								schedulePolling(pollSeconds * 1000);
							}
						}									
						
					}
				}

			}
		}).start();
	}
	
	
	/**
	 * The first run is three seconds after scheduling, then once per given period; the Timer is
	 * kept so restart can cancel it.
	 */
	public void schedulePolling(long milliseconds)
	{
		try
		{
			Timer timer = new Timer();
			timers.add(timer);
			timer.schedule(new PeriodicSyncTask(this), 3000 /* 3 seconds */, milliseconds);
		} catch (Exception e)
		{
			logException(e);
		}
	}

	
	/**
	 * Speaks the message and then the stack trace, one frame per line.
	 */
	public void logException (Exception e)
	{
		logFacebook(e.getMessage());
		StringBuffer res = new StringBuffer();
		StackTraceElement[] a = e.getStackTrace();
		
		for (StackTraceElement b : a)
		{
			res.append(b.toString());
			res.append("\n");
		}
		logFacebook(res.toString());
	}

	public void cancelTimer(Timer timer) {
		if (timer != null)
		{
			timer.cancel();
		}
	}
	
	/**
	 * Matches the colon-wrapped ID in IgnoredFacebookFriends; returns false while settings is not
	 * yet loaded.
	 */
	public boolean isFriendIgnored(String checkFriend)
	{
		boolean result = false;

		if (settings != null)
		{
			String friendMode = settings.getValue("IgnoredFacebookFriends", true);
			if (friendMode != null && friendMode.contains(":" + checkFriend + ":"))
			{
				result = true;
			}
		}
		return result;
		
	}
	
	/**
	 * Cancels all timers, clears the busy flags and runs start2 again; on an exception it waits
	 * five seconds and tries again.
	 */
	public void restart ()
	{
		while (true)
		{
			try {
				
				if (timers != null)
				{
					for (Timer timer : (ArrayList <Timer>) timers)
					{
						cancelTimer(timer);
					}
					timers.clear();
					feedBusy = false;
					deliveryBusy = false;
					
					start2();
					
				}
				break;
			}
			catch (Exception e)
			{
				try {
					Thread.sleep (5*1000L);
				} catch (Exception e2) {
				}

			}
		}
	}
	
	
	/**
	 * Builds the query clause excluding ignored IDs as actor or source and sets ignoredIds as a
	 * side effect; with settings null both stay empty. Each setting is expected to be
	 * colon-wrapped, e.g. ":12:" and ":34:" join to ":12::34:", collapse to ":12:34:", and end as
	 * " AND actor_id != '12' AND actor_id != '34'" followed by the same clause for source_id.
	 */
	public String buildIgnoreFilter() {
		String f = "";
		ignoredIds = "";
		
		if (settings == null)
		{
			return f;
		}
		String friendMode = settings.getValue("IgnoredFacebookFriends", true);
		String groupMode = settings.getValue("IgnoredFacebookGroups", true);
		String pageMode = settings.getValue("IgnoredFacebookPages", true);
		
		if (friendMode == null)
		{
			friendMode = "";
		}
		if (groupMode == null)
		{
			groupMode = "";
		}
		if (pageMode == null)
		{
			pageMode = "";
		}
		
		// ignoredIds keeps the uncollapsed join; "::" between settings does not stop ":id:"
		// matches.
		ignoredIds = friendMode + groupMode + pageMode;
		
		String fullMode = friendMode + groupMode + pageMode;
		fullMode = fullMode.replace("::", ":");
		if (fullMode.equals(""))
		{
			f = "";
		}
		else
		{
			// Dropping the final colon and turning each remaining colon into a clause boundary
			// leaves one stray leading quote, removed next.
			f = fullMode.substring(0, fullMode.length() - 1).replace(":", "\' AND actor_id != \'");
			f = f.substring(1) + "\'";
			
			fullMode = f.replace("actor_id", "source_id");
			fullMode = " " + fullMode;
			f = f + fullMode;
		}
		return f;
	}
}
