/*
 * Places phone calls by voice, in two steps when confirmation is on. A CallContact parse resolves
 * the number, from the spoken digits or else from the contact's phones. It then either calls at
 * once or stores the call in numberToCall, callName, phoneType and useSpeaker and switches the
 * parser to the confirmcall rule. The next matching utterance reaches the confirmcall branch,
 * which releases that rule and then places or drops the stored call. speakerRouted is static and
 * is shared with CallStateListener.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Phone calls: calls a contact (a given phone type, else a mobile one first) or a spoken number,
 * after confirmation when "ConfirmCalls" is on, optionally on the speakerphone, and switches the
 * speakerphone during a call.
 */
public class PhoneCallsMode extends VoiceRecognitionHandler {

	/** set for a call asked for on speaker; CallStateListener turns the speaker on and off */
	public static boolean speakerRouted = false;

	private static String confirmCallClass = "com.mellano.ConfirmCall";

	String numberToCall;
	String callName;
	String phoneType;
	boolean useSpeaker;

	public PhoneCallsMode(ActivityMain main, GrammarLoader loader) {
		super(main, loader);
		modeIdentifier = 10009;
		modeName = "PhoneCalls";
		loader.register(this);
	}

	public PhoneCallsMode(ContextHolder c, GrammarLoader loader) {
		super(c, loader);
		modeIdentifier = 10009;
		modeName = "PhoneCalls";
		try {
			RuleGrammar grammar = loader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			grammar.setKeywords(new String[] { "call", "phone", "ring", "speaker", "speakerphone" });
			ruleGrammars.add(grammar);

			// enabled only while a call waits for confirmation
			RuleGrammar confirm = loader.loadGrammar(modeName + "/ConfirmCall.jsgf", this);
			confirm.setEnabled(false);
			ruleGrammars.add(confirm);
		} catch (Exception e) {
			c.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			c.logException(e);
		}
	}

	/**
	 * The number of a contact's phone of the asked type, else a mobile one, else any.
	 */
	private String findNumber(String contactId) {
		// If a type was asked for, that type is tried first and then any phone; if none was asked
		// for, mobile is tried and then any. The number is the first column of the first row.
		ArrayList phones = parent.contactDirectory.getPhoneNumbers(contactId, phoneType.equals("") ? "mobile" : phoneType);
		if (phones.size() == 0)
			phones = parent.contactDirectory.getPhoneNumbers(contactId, "");
		return (phones.size() == 0) ? null : ((String[]) phones.get(0))[0];
	}

	private String placeCall() {
		speakerRouted = useSpeaker;
		// For a spoken number, callName is the number itself, so it is what fills &contactname.
		String response = getResponse(modeName + "/" + modeName, 0).replace("&contactname", callName).replace("&phoneType", phoneType);
		logHistory("call " + callName + " " + phoneType, response);
		// Spaces and hyphens are removed for the tel: URI, so "555-12 34" dials tel:5551234.
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numberToCall.replace(" ", "").replace("-", "")));
		parent.startIntent(call);
		// Clearing the number means a later confirmation finds nothing to call.
		numberToCall = null;
		return response;
	}

	@Override
	public boolean processParseResults(String text, Vector parses, boolean doNotPrint) {
		String response = null;
		Iterator it = parses.iterator();
		while (it.hasNext()) {
			RuleParse rp = (RuleParse) it.next();
			if (!checkRuleParse(rp))
				continue;
			String rule = rp.getRuleName().getSimpleRuleName();
			String action = (String) parser.getTagValue("action", rp);

			if (rule.equals("confirmcall")) {
				// The parser leaves the confirmation rule whatever the answer, so one yes or no
				// ends the confirmation step.
				parser.setActiveGrammar(this, null);
				parser.setActiveRule(this, null);
				if (numberToCall != null && ((String) parser.getTagValue("confirmCall", rp)).equals("true")) {
					response = placeCall();
				} else {
					numberToCall = null;
					response = getResponse(modeName + "/" + modeName, 3);
				}
			} else if (action.equals("CallContact")) {
				String number = ((String) parser.getTagValue("number", rp)).replace(" ", "");
				String id = (String) parser.getTagValue("ID", rp);
				phoneType = ((String) parser.getTagValue("phoneType", rp)).toLowerCase();
				useSpeaker = ((String) parser.getTagValue("useSpeaker", rp)).equals("true");
				callName = number.equals("") ? (String) parser.getTagValue("contactname", rp) : number;
				numberToCall = number.equals("") ? (id.equals("") ? null : findNumber(id)) : number;
				if (numberToCall == null) {
					response = getResponse(modeName + "/" + modeName, 2).replace("&contactname", callName);
					break;
				}
				// a missing setting counts as on
				String confirm = currentState.getValue("ConfirmCalls", true);
				// A stored value other than "On" places the call at once.
				if (confirm == null || confirm.equals("On")) {
					parser.setActiveGrammar(this, confirmCallClass);
					parser.setActiveRule(this, "confirmcall");
					response = getResponse(modeName + "/" + modeName, 1).replace("&contactname", callName).replace("&phoneType", phoneType);
				} else {
					response = placeCall();
				}
			} else if (action.equals("Speakerphone")) {
				// Anything but "off" turns the speaker on, and the static flag is set to match the
				// AudioManager call.
				speakerRouted = !((String) parser.getTagValue("onOff", rp)).equals("off");
				parent.audioManager.setSpeakerphoneOn(speakerRouted);
				response = getResponse(modeName + "/" + modeName, 4).replace("&onOrOff", speakerRouted ? "on" : "off");
			} else {
				continue;
			}
			break;
		}

		// response is null when no parse matched.
		return reply(text, response, 0, doNotPrint);
	}
}
