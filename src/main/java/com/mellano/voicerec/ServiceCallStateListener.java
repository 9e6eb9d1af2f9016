/*
 * Watches the phone's call state for BackgroundService and registers itself in the constructor. A
 * ring stops speech, may pause wake listening and looks the caller up in contacts. When the
 * inbound-calls setting contains Speak, it announces the caller on a CallRepeatTask thread. Going
 * off-hook stops speech, may pause listening and sets callEnded so that task stops. The idle that
 * follows a pause by this listener starts ResumeAfterDelayTask to restore wake listening.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class ServiceCallStateListener extends PhoneStateListener {
	/**
	 * Key prefix for responder lookups; "/NewCall" is appended to fetch the announcement text.
	 */
	private String RESPONSE_PREFIX = "PhoneCalls";
	public BackgroundService service;
	private VoiceRecognitionHandler responder;
	/**
	 * Set on off-hook and cleared on idle; CallRepeatTask polls it to stop announcing once the
	 * call is picked up.
	 */
	boolean callEnded = false;
	/**
	 * When true, an IDLE is ignored. It is set false whenever this listener pauses wake
	 * listening, so the IDLE that follows resumes it, and true again by that IDLE.
	 */
	private boolean skipIdle = true;
	/**
	 * Guards the ringing branch against re-entry. It is cleared when that branch finishes and by
	 * CallRepeatTask when it stops early.
	 */
	boolean handlingRing = false;
	
	public ServiceCallStateListener(BackgroundService service) {
        this.service = service;
        this.responder = new VoiceRecognitionHandler(BackgroundService.commandProcessor, null);
        TelephonyManager telephonyManager = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Announces incoming callers and pauses wake listening while a call is active.
     */
    @Override
    public void onCallStateChanged(int callState, String callNumber) {
      switch (callState) {
				case TelephonyManager.CALL_STATE_RINGING:
					if (!handlingRing) {
					handlingRing = true;
					service.stopSpeech();
		    			if (service.wakeMode && !service.speechPaused && service.wakeEnabled) {
		    				service.speechPaused = true;
		    				service.stopWakeListening();
		    				skipIdle = false;
		    			}
		    			if (service.wakeEnabled) {
		    				String callText = BackgroundService.settings.getInboundCalls();
				    		String phone = callNumber;
				    		phone = FormatUtils.normalizePhoneNumber(phone);
				    		// Without a usable number the lookup and announcement are skipped;
				    		// break leaves the switch.
				    		if (phone.equals("")) {
				    			handlingRing = false;
				    			break;
				    		}
				    		// For example, if normalizing gives +15551234567, the + is dropped and
				    		// the last ten characters, 5551234567, are kept.
				    		if (phone.startsWith("+")) {
				    			phone = phone.substring(1);
				    		}
				    		if (phone.length()>10) {
				    			phone = phone.substring(phone.length()-10);
				    		}
						ContactDirectory cl = new ContactDirectory(service);
						ArrayList phones = cl.findByNumber(phone);
						// The raw incoming number is used as the name when no contact matches.
						String name = callNumber;
						if (phones.size()>0) {
							name = ((String[])phones.get(0))[1];
						}
						else if (phone.length()>=10) {
							phones = cl.findByNumber(phone.substring(0, 3)+"-"+phone.substring(3,6)+"-"+phone.substring(6));
							if (phones.size()>0) {
								name = ((String[])phones.get(0))[1];
							}
							else {
								phones = cl.findByNumber(phone.substring(0, 3)+" "+phone.substring(3,6)+" "+phone.substring(6));
								if (phones.size()>0) {
									name = ((String[])phones.get(0))[1];
								}
								else {
									phones = cl.findByNumber("("+phone.substring(0, 3)+") "+phone.substring(3,6)+" "+phone.substring(6));
									if (phones.size()>0) {
										name = ((String[])phones.get(0))[1];
									}
									else {
										phones = cl.findByNumber("("+phone.substring(0, 3)+") "+phone.substring(3,6)+"-"+phone.substring(6));
										if (phones.size()>0) {
											name = ((String[])phones.get(0))[1];
										}
										else {
											phones = cl.findByNumber("("+phone.substring(0, 3)+")"+phone.substring(3,6)+"-"+phone.substring(6));
											if (phones.size()>0) {
												name = ((String[])phones.get(0))[1];
											}
										}
									}
								}
							}
						}
		    				int ringRepeat = 3;
		    				long delay = 0;
		    				AudioManager audioManager = service.audioManager;
		    				if (audioManager.isBluetoothScoAvailableOffCall()) {
			    				if (audioManager.isBluetoothA2dpOn()) {
			    					ringRepeat = 4;
			    					// With Bluetooth audio on, the announcement waits 8 s and
			    					// repeats once more.
			    					delay = 8000; // turn on Bluetooth connection
			    				}
		    				}
		    				ActivityMain.continueListening = false;
		    				if (callText.contains("Speak")) {
		    					// The template's &contactname placeholder is replaced by the
		    					// matched name or the raw number.
		    					String reply = responder.getResponse(RESPONSE_PREFIX+"/NewCall", 0);
		    					reply = reply.replace("&contactname", name);
		    					new Thread(new CallRepeatTask(this, ringRepeat, delay, reply)).start();
		    				}
		    				else if (callText.contains("Display")) {
		    				}
		    			}
		    			// Cleared right after the announcement thread starts, so a later RINGING
		    			// is handled again.
		    			handlingRing = false;
					}
					break;
          case TelephonyManager.CALL_STATE_OFFHOOK:
				service.stopSpeech();
				// Tells a running CallRepeatTask to stop at its next 1 s check.
				callEnded = true;
				if (service.wakeMode && !service.speechPaused && service.wakeEnabled) {
					service.speechPaused = true;
					service.stopWakeListening();
					skipIdle = false;
				}
        break;
          case TelephonyManager.CALL_STATE_IDLE:
				callEnded = false;
				// Only an idle that follows a pause by this listener resumes listening, and
				// ResumeAfterDelayTask checks the same wake conditions again after its 5 s wait.
				if (!skipIdle) {
				skipIdle = true;
				if (service.wakeMode && !service.wakeReady && service.wakeEnabled) {
					new Thread(new ResumeAfterDelayTask(this)).start();
				}
				}
	            break;
      }
     }
}
