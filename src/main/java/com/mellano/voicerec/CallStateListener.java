/*
 * Reacts to phone call state changes. It pauses and resumes the main activity, announces an
 * incoming caller by speech or an on-screen message, and clears that announcement after the call
 * ends. The constructor registers the instance with TelephonyManager, so callbacks can arrive as
 * soon as it is built. onCallStateChanged branches on IDLE, OFFHOOK and RINGING. The branches
 * coordinate through static ActivityMain flags, PhoneCallsMode.speakerRouted, and the callActive
 * and handlingRing fields that the background threads read.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class CallStateListener extends PhoneStateListener {
	
	public ActivityMain activity;
	/**
	 * Prefix for the response key, so the ringing branch asks responses for "PhoneCalls/NewCall".
	 */
	private String section = "PhoneCalls";
	/**
	 * True between OFFHOOK and the next IDLE; the speaking thread checks it once per second and
	 * stops repeating the announcement as soon as it turns true.
	 */
	boolean callActive = false;
	
	/**
	 * While true, the next IDLE breaks out before the delayed clearing, clearNotification and
	 * startListeningTimeout. An OFFHOOK that starts an announcement sets it false, so the IDLE
	 * after that call is fully handled.
	 */
	private boolean ignoreFirstIdle = true;
	private VoiceRecognitionHandler responses; 
	/**
	 * Keeps a RINGING callback from re-entering the ringing branch while it runs; it is cleared at
	 * the end of the branch and by the speaking thread once the call is answered.
	 */
	boolean handlingRing = false;
	
	public CallStateListener(ActivityMain activityMain) {
		super();
		activity = activityMain;
		responses = new VoiceRecognitionHandler(activity,null);
		TelephonyManager tm = (TelephonyManager) activityMain.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers for call-state callbacks only, so other phone events are not delivered to this
		// listener.
		tm.listen(this, this.LISTEN_CALL_STATE);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// A null number is replaced by fallback text, and all spaces are removed before the lookup
		// formats below are built.
		String number = (incomingNumber!= null? incomingNumber : "unknown number").replace(" ", "");
		switch(state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Restores the speaker route on hangup and clears the shared flag, so a later
				// OFFHOOK does not switch the speakerphone on again.
				if (PhoneCallsMode.speakerRouted) {
					PhoneCallsMode.speakerRouted = false;
					activity.audioManager.setSpeakerphoneOn(false);
				}
				callActive = false;
				if (ignoreFirstIdle) {
					ignoreFirstIdle = false;
					break;
				} else {
					if (ActivityMain.callHandlingEnabled && !ActivityMain.callWaiting) {
						// starts a thread & only clear the call announcement after a delay
						new Thread(new Runnable(){ public void run(){
							try { Thread.sleep(8000l); } catch (Exception e) { }
							// The flags are read again after the 8 s sleep because they may have
							// changed while the thread was waiting.
							if (ActivityMain.callHandlingEnabled && !ActivityMain.callWaiting) {
								if (ActivityMain.announceCalls) {
									ActivityMain.callAnnounced = false;
									activity.clearCallAnnouncement(); 
							   	}
							}
						}}).start();
					}
				}
				// Reached on every IDLE except the skipped first one.
				activity.clearNotification(10011);
				activity.startListeningTimeout();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (PhoneCallsMode.speakerRouted) {
					activity.audioManager.setSpeakerphoneOn(true);
				}
				activity.pauseForCall();
				activity.resumeAfterCall();
				callActive = true;
				// callAnnounced prevents a second start when RINGING has already announced the
				// same call.
				if (ActivityMain.callHandlingEnabled && !ActivityMain.callAnnounced) {
					if (ActivityMain.announceCalls) {
						ActivityMain.callAnnounced = true;
						activity.startCallAnnouncement();
						ignoreFirstIdle = false;
					}
				}
				break;	
			case TelephonyManager.CALL_STATE_RINGING:
				if (!handlingRing) {
					handlingRing = true;
					activity.pauseForCall();
					activity.resumeAfterCall();
					if (ActivityMain.callHandlingEnabled && !ActivityMain.callAnnounced) {
						if (ActivityMain.announceCalls) {
							ActivityMain.callAnnounced = true;
							activity.startCallAnnouncement();
					    }
					}   
					if (ActivityMain.announceCalls) { 
						String callMode = activity.settings.getInboundCalls();
						// Normalizes the number, drops a leading plus and keeps at most the last
						// 10 characters. If normalization leaves it unchanged, "+10123456789"
						// becomes "10123456789" and then "0123456789".
						String incomingNumber2 = FormatUtils.normalizeNumber(number);	
						if (incomingNumber2.startsWith("+")) incomingNumber2 = incomingNumber2.substring(1);
						if (incomingNumber2.length() > 10) incomingNumber2 = incomingNumber2.substring(incomingNumber2.length()-10);
						
						// search contacts for this phone number in several common formats
						ArrayList<String[]> matchList = activity.contactDirectory.findByNumber(incomingNumber2);
						// The second element of the first match replaces number, and that value is
						// what replaces &contactname below.
						if (matchList.size() > 0) {
							number = matchList.get(0)[1];
						} else if (incomingNumber2.length() >= 10) {
							String incomingNumber3 = incomingNumber2.substring(0,3) + "-" + incomingNumber2.substring(3,6) + "-" + incomingNumber2.substring(6);
							matchList = activity.contactDirectory.findByNumber(incomingNumber3);
							if (matchList.size() > 0) {
								number = matchList.get(0)[1]; 	
							} else {
								String incomingNumber4 = incomingNumber2.substring(0,3) + " " + incomingNumber2.substring(3,6) + " " + incomingNumber2.substring(6);
								matchList = activity.contactDirectory.findByNumber(incomingNumber4);
								if (matchList.size() > 0) {
									number = matchList.get(0)[1]; 	
								} else {
									String incomingNumber5 = "(" + incomingNumber2.substring(0,3) + ") " + incomingNumber2.substring(3,6) + " " + incomingNumber2.substring(6);
									matchList = activity.contactDirectory.findByNumber(incomingNumber5);
									if (matchList.size() > 0) {
										number = matchList.get(0)[1]; 	
									} else {
										String incomingNumber6 = "(" + incomingNumber2.substring(0,3) + ") " + incomingNumber2.substring(3,6) + "-" + incomingNumber2.substring(6);
										matchList = activity.contactDirectory.findByNumber(incomingNumber6);
										if (matchList.size() > 0) {
											number = matchList.get(0)[1]; 	
										} else {
											String incomingNumber7 = "(" + incomingNumber2.substring(0,3) + ")" + incomingNumber2.substring(3,6) + "-" + incomingNumber2.substring(6);
											matchList = activity.contactDirectory.findByNumber(incomingNumber7);
											if (matchList.size() > 0) {
												number = matchList.get(0)[1]; 	
											} 
										}
									}
								}
							}
						}
						String response;
						// The number of speak attempts, one per second. With Bluetooth it is 5,
						// after an 8 s wait on the speaking thread.
						long counter = 4;
						long delay = 0;
						// With Bluetooth SCO available off call and A2DP on, the thread first
						// waits 8 s and then makes one more attempt.
						if (activity.audioManager.isBluetoothScoAvailableOffCall() && activity.audioManager.isBluetoothA2dpOn()) {
							counter = 5;
							delay = 8000l;
						}
						ActivityMain.waitingForCall = false;
						// Speak is checked before Display, so a mode text containing both speaks,
						// and a mode containing neither produces no announcement.
						if (callMode.contains("Speak")) {
							response = responses.getResponse(section+"/NewCall",0).replace("&contactname",number);
							// counter and delay are reassigned above, so final copies are needed
							// for the anonymous Runnable to capture them.
							final String response2 = response;
							final long counter2 = counter;
							final long delay2 = delay;
							new Thread(new Runnable(){ public void run(){
								if (delay2 > 0) {
									try { Thread.sleep(delay2); } catch (Exception e) { }
								}
								// Without Bluetooth, speaking happens at about 1, 2, 3 and 4 s;
								// with it, at about 9 to 13 s. An answered call, seen through
								// callActive, ends the loop before the next speak.
								for (int i = 0; i < counter2;i++) {
									try {
										Thread.sleep(1000l);
									} catch (Exception ex) { }
									if (callActive) {
										handlingRing = false;
										break;
									}
									activity.speakNow(response2,9999,1,5);
								}
							}}).start();
						} else if (callMode.contains("Display")) {
							response = responses.getResponse(section+"/NewCall",0).replace("&contactname",number);
							activity.showCallMessage(response,5);
						}
					}
					// Runs right after the thread is started, so the guard only covers the
					// synchronous part of this branch.
					handlingRing = false;
				}
		}
	}
}
