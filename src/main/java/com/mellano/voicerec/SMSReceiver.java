/*
 * Receives text-message broadcasts, both the platform SMS action and the Google Voice action, and
 * queues each one for spoken or on-screen delivery. onReceive moves to a worker thread, where it
 * reads the handling mode from settings and builds a Bundle. It drops the message if the mode is
 * "Ignore" or the sender matches no contact; otherwise it stamps a persisted sequence number,
 * appends the Bundle to the static queue and starts the delivery thread. That thread keeps calling
 * deliverPending, waiting 10 s after each refusal. Each delivery hands a Bundle either to
 * BackgroundService's SmsMode or to ActivityMain. The static fields are shared by every receiver
 * instance the platform creates.
 */
package com.mellano.voicerec;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class SMSReceiver extends BroadcastReceiver {
	/**
	 * Set by onReceive before any other method runs; every helper uses it for services and
	 * settings.
	 */
	Context context;
	SettingsStore settings;
	/**
	 * Only when debug is enabled does logToService actually speak its text through the service.
	 */
	boolean forwardToService;
	/**
	 * Guards against a second delivery thread; the running thread clears it once the queue is
	 * empty.
	 */
	static boolean handlingMessages;
	static int seqNum=1;
	/**
	 * Bundles waiting for delivery, oldest first; an entry is removed only after deliverPending
	 * has handled it.
	 */
	static ArrayList pendingMessages=new ArrayList();
	
	/**
	 * The loop ends only when the queue is empty. A refused pass (false) waits 10 s before
	 * retrying. A successful pass rechecks at once, which picks up messages queued while it ran.
	 */
	final void startDeliveryThread()
	{
		if(handlingMessages) return;
		handlingMessages=true;
		new Thread(new Runnable() {
			public void run() {
				while(pendingMessages.size()>0) {
					if(deliverPending()==false) {
						try {
							Thread.sleep(10000);
						}
						catch(Exception e) {}
					}
				}
				handlingMessages=false;
			}}).start();
	}

	/**
	 * Starts the background service whenever it is not up, even when nothing will be spoken, and
	 * then blocks the calling thread for 5 s. Callers must therefore run off the main thread.
	 */
	final void logToService(final String message) {
		
		if(BackgroundService.commandProcessor==null || BackgroundService.instance==null) {
			context.startService(new Intent("com.mellano.voicerec.BACKGROUND_SERVICE").setPackage(context.getPackageName()));
			try { Thread.sleep(5000); }
			catch(Exception e) {}
		}
		if(forwardToService) {
			if(BackgroundService.instance!=null) {
			  BackgroundService.instance.speakText("SMSRec>"+message);
			}
		}
	}
	
	
	/**
	 * Returns false and leaves the queue untouched while delivery must wait: muted, messages held,
	 * silent mode observed, or a call active. Otherwise it delivers every message queued when it
	 * started and returns true.
	 */
	final boolean deliverPending()
	{
	  String tmpString=settings.getValue("IamMuted",true);
      if(tmpString!=null && tmpString.equals("On")) return(false);
	  tmpString=settings.getValue("HoldTextMessages", true);
      if(tmpString!=null && tmpString.equals("Yes")) return(false);
	  
		
	  tmpString=settings.getSetting("ObserveSilentModeText");
      if(tmpString!=null && tmpString.equals("On")) {
   		AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int mode=audioManager.getRingerMode();
		// Both vibrate and silent ringer modes count as non-normal, so either one holds the
		// messages.
		if(mode!=AudioManager.RINGER_MODE_NORMAL) {
		  return(false);
		} 
  	  }
       TelephonyManager telephonyManager = 
    	        (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

	   int callState = telephonyManager.getCallState();
	   // Ringing and off-hook both differ from idle, so a call in either state defers delivery.
	   if (callState != TelephonyManager.CALL_STATE_IDLE) {
	    	return(false);
	   }
	  String activityName=context.getPackageName()+".ActivityMain";
	  PowerManager powmgr=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
	  // The full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on for delivery. A separate
	  // thread releases it 60 s after the loop.
	  final PowerManager.WakeLock lock=(powmgr!=null)
				?powmgr.newWakeLock(PowerManager.FULL_WAKE_LOCK|
					PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().getName())
				:null;
	  if(lock!=null) lock.acquire();

	  //Deliver each queued message
	  ArrayList delivered=new ArrayList();
	  // The size is captured once, so bundles added during this loop wait for the delivery
	  // thread's next pass.
	  int qlen=pendingMessages.size();
	  for(int i=0;i<qlen;i++) {
		  Bundle bundle=(Bundle)pendingMessages.get(i);
		  logToService("deliver SMS message:"+Integer.toString(bundle.getInt("SMSseqNum")));
		  String mode=bundle.getString("HandleMode");
		  // The default mode "NotifyPrompt" matches this test, so such messages go to SmsMode. Any
		  // other mode, including an empty one, launches ActivityMain instead.
		  if(mode.startsWith("SpeakSoftly") ||
				  mode.startsWith("Notify") ||
				  mode.endsWith("Prompt")) {
			  //make sure background service is running
			  if(BackgroundService.commandProcessor==null || BackgroundService.instance==null) {
				  context.startService(new Intent("com.mellano.voicerec.BACKGROUND_SERVICE").setPackage(context.getPackageName()));
				  try { Thread.sleep(5000); }
				  catch(Exception e) {}
			  }
			  //give SMSRec time to load
			  int z=0;
			  // Polls up to 100 times, 1 s apart, for SmsMode to exist. Trace: success on attempt
			  // k leaves z at k, and when every attempt fails z ends at 101.
			  while(z++<100) {
			    if(BackgroundService.commandProcessor!=null && 
			    	BackgroundService.commandProcessor.smsMode != null) {
					SmsMode smsrec =(SmsMode)BackgroundService.commandProcessor.smsMode;
					smsrec.onMessageReceived(bundle);
			    	break;
			    }
      		    try {
     			  Thread.sleep(1000);
   			   }
 			   catch(Exception e) {
  			   }
			  }
			 
			  if(z>=100) {
				  logToService("Failed to deliver message to SMSRec");
			  }
		  } else {
			  // NEW_TASK is needed because the start comes from a non-activity context.
			  // SINGLE_TOP|CLEAR_TOP reuse an existing ActivityMain, which receives the bundle as
			  // extras.
			  Intent resultActivity=new Intent(Intent.ACTION_MAIN);
			  resultActivity.setComponent(new ComponentName(context.getPackageName(),activityName));
	   	      resultActivity.putExtras(bundle);
	   		  resultActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					 	 	  |Intent.FLAG_ACTIVITY_SINGLE_TOP
					 	 	  |Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   		  context.startActivity(resultActivity);    
		  }
		  // The bundle counts as delivered even when SmsMode never appeared, so it leaves the
		  // queue either way.
		  delivered.add(bundle);
		  // 10 s pause between consecutive messages.
		  try {
     			 Thread.sleep(10000);
   		  }
 		  catch(Exception e) {
  			}
	  }
	  
	  //Remove delivered messages from the queue
	  for(int j=0;j<delivered.size();j++) 
		  pendingMessages.remove(delivered.get(j));
	  // The lock is held for a further minute so the screen stays on after the last message.
	  if(lock!=null) {
		  Thread unlock=new Thread(new Runnable() {
			  public void run() {
				  try {
					  Thread.sleep(60000);
				  }
				  catch(Exception e){}
				  lock.release();
			  }});
		  unlock.start();
	  }
	  return(true);
	}
	
	/**
	 * Google Voice bundles carry "number". Platform bundles carry a "pdus" array instead, and each
	 * PDU's sender is tried in turn until one matches. On a match it adds ContactID and
	 * ContactName and returns true. false makes onReceive drop the message.
	 */
	public boolean resolveContact(Bundle bundle) {
	     String[] contactData;
	     String num=bundle.getString("number");
	     if(num==null) {
	       Object[] messages = (Object[]) bundle.get("pdus");
	       boolean r=false;
	       for(int i=0;i<messages.length;i++) {
	         SmsMessage message=SmsMessage.createFromPdu((byte[])messages[i]);
	         contactData=lookupContact(message.getOriginatingAddress());
	         if(!contactData[0].equals("")) {
	           bundle.putString("ContactID", contactData[0]);
	           bundle.putString("ContactName",contactData[1]);
	           r=true;
	           break;
	         }
	       }
	       if(r==false) {
	    	   logToService("No contact was found");
	       }
	       return(r);
	     } else {
	       contactData=lookupContact(num);
	       if(!contactData[0].equals("")) {
	         bundle.putString("ContactID", contactData[0]);
	         bundle.putString("ContactName",contactData[1]);
	         return(true);
	       } else
	       return(false);
	     }
	    }
	
	  	  /**
	  	   * Returns {id, name}, with {"", ""} meaning not found. A number that normalizes to empty
	  	   * is looked up as an email address, which sets only the id. Otherwise the exact digits
	  	   * are tried first, then, for ten digits, several display formats.
	  	   */
	  	  public String[] lookupContact(String num) {
	        logToService("SMS number:"+num);
	        ContactDirectory lookup=new ContactDirectory(context);
	        String id="";
	        String name="";
	        String normalizedNumber=FormatUtils.normalizeNumber(num);
	        
	        ArrayList list;
	        if(normalizedNumber.equals("")) {
	        	list=lookup.findByEmail(num);
	        	if(list.size()>0) {
	        		id=((String[])list.get(0))[0];
	        	} else {
	        		id="";
        		}
	        	name="";
	        } else {
	        
	          if(normalizedNumber.startsWith("+"))
	        	  normalizedNumber=normalizedNumber.substring(1);
	          // Keeps the last ten digits. For example, "+15551234567" becomes "15551234567" and
	          // then "5551234567".
	          if(normalizedNumber.length()>10) 
	        	  normalizedNumber=normalizedNumber.substring(normalizedNumber.length()-10);
		      
	          //If the number isn't at least a 7 digit number, then return a "not found" result
	        	if(normalizedNumber.length()<7) {
	        		// Numbers under seven digits after trimming are never looked up.
	        		return(new String[]{"",""});
	        	}
	        
	          list=lookup.findByNumber(normalizedNumber);
	          if(list.size()>0) {
	        	   id=((String[])list.get(0))[0];
	        	  name=((String[])list.get(0))[1];
	          } else if(normalizedNumber.length()>=10) {
	        	  //check for other formats
					String fmt=normalizedNumber.substring(0,3)+"-"+
				   normalizedNumber.substring(3,6)+"-"+
				   normalizedNumber.substring(6);
			// Tried in order for "5551234567": "555-123-4567", "555 123 4567", "(555) 123 4567",
			// "(555) 123-4567", "(555)123-4567". The first hit wins.
			list=lookup.findByNumber(fmt);
			  if(list.size()>0) {
				   id=((String[])list.get(0))[0];
				  name=((String[])list.get(0))[1];
			  } else {
			  fmt=normalizedNumber.substring(0,3)+" "+
				   normalizedNumber.substring(3,6)+" "+
				   normalizedNumber.substring(6);
			  list=lookup.findByNumber(fmt);
			  if(list.size()>0) {
				   id=((String[])list.get(0))[0];
				  name=((String[])list.get(0))[1];
			  } else {
			  fmt="("+normalizedNumber.substring(0,3)+") "+
					  normalizedNumber.substring(3,6)+" "+
					  normalizedNumber.substring(6);
			  list=lookup.findByNumber(fmt);
			  if(list.size()>0) {
				   id=((String[])list.get(0))[0];
				  name=((String[])list.get(0))[1];
			  } else {
				  fmt="("+normalizedNumber.substring(0,3)+") "+
					  normalizedNumber.substring(3,6)+"-"+
					  normalizedNumber.substring(6);
				  list=lookup.findByNumber(fmt);
				  if(list.size()>0) {
					   id=((String[])list.get(0))[0];
					  name=((String[])list.get(0))[1];
				  } else {
					  fmt="("+normalizedNumber.substring(0,3)+")"+
						  normalizedNumber.substring(3,6)+"-"+
						  normalizedNumber.substring(6);
					  list=lookup.findByNumber(fmt);
					  if(list.size()>0) {
						   id=((String[])list.get(0))[0];
						  name=((String[])list.get(0))[1];
					  }
			  }}}}}}
	      return(new String[]{id,name});
	}
  
	
	/**
	 * The work runs on a new thread because logToService and contact lookup can block for seconds.
	 */
	public void onReceive(final Context c,final Intent intent)
	{
     this.context=c;
	 
	 new Thread(new Runnable() {
	      public void run() {
	        String handleMode="";

	 	    try {
	         settings=new SettingsStore(context);
	 	     forwardToService=settings.isDebugEnabled();
	         logToService("New SMS Received");
	         // Google Voice messages use their own setting. A missing mode defaults to
	         // "NotifyPrompt", which is also saved.
	         if(intent.getAction().equals("com.google.android.apps.googlevoice.SMS_RECEIVED")) {
	           handleMode=settings.getSMSMessagesGoogle();
	           if(handleMode==null) {
	             handleMode="NotifyPrompt";
	             settings.setSMSMessagesGoogle("NotifyPrompt");
	           }
	         } else {
	          handleMode=settings.getSMSMessages();
	          if(handleMode==null) {
		        handleMode="NotifyPrompt";
		        settings.setSMSMessages("NotifyPrompt");
		      }
	         } 
	         // If settings throw, the exception is swallowed and handleMode stays empty. An empty
	         // mode matches no SmsMode test, so ActivityMain would receive the message.
	         if(handleMode.equals("Ignore")) return;
	        } catch(Exception e) {}
	       
	        Bundle bundle=null;
	        if(intent.getAction().equals("com.google.android.apps.googlevoice.SMS_RECEIVED")) {
	     	  String number=intent.getExtras().getString("com.google.android.apps.googlevoice.PHONE_NUMBER");
	  			String text = intent.getExtras().getString("com.google.android.apps.googlevoice.TEXT");
	  			bundle=new Bundle();
	  			bundle.putString("number", number);
	  			bundle.putString("message", text);
	  			
	  			bundle.putString("HandleMode", handleMode);
	        }else if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
	      	   // Platform SMS reuses the intent's own extras, which hold the "pdus" that
	      	   // resolveContact reads.
	      	   bundle = intent.getExtras();
	           bundle.putString("HandleMode", handleMode);
	        }
	 
	   		//check if this number is in the Android contact database
	  	    if(!resolveContact(bundle)) return;
			// The stored value is the next number to use, and 0 means unset. Example: stored 5
			// gives this message 5 and stores 6.
			seqNum=settings.getInt("smsSeqNum");
			if(seqNum==0) seqNum=1;
			bundle.putInt("SMSseqNum", seqNum++);
			settings.storeInt("smsSeqNum",seqNum);
	   		pendingMessages.add(bundle);	
	   		startDeliveryThread();
	      }}).start();
	}
}
