/*
 * Voice mode for text messages, split between a service instance and an activity instance that
 * share the last received text through static fields and stored settings. On the service side,
 * onMessageReceived queues bundles and tryStartProcessing starts a single reader thread, guarded
 * by processing and BackgroundService.isRunning. readNextMessage then speaks the text, and
 * speechCompleted and handleVoiceResults carry the yes/reply exchange until
 * messageProcessingCompleted clears the flags. On the activity side, processParseResults steps
 * through recipient, message parts and confirmation. expect switches the active grammar and rule
 * between steps, and send or cancel ends the exchange through reset.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Text messages. The service twin reads incoming texts out and offers a reply. The activity twin
 * shows texts handed to the activity, replays the last one and composes and sends an SMS step by
 * step (recipient, message, confirmation), also to share a place.
 */
public class SmsMode extends VoiceRecognitionHandler {

	/**
	 * Grammar name that expect activates for the recipient and message steps.
	 */
	public static String smsDetailsClass = "com.mellano.SmsDetails";
	/**
	 * Grammar name activated for the confirmation step.
	 */
	private static String confSmsClass = "com.mellano.ConfSms";

	// last text received, shared by both twins and mirrored into settings
	static String lastFromName;
	static String lastFromNumber;
	static String lastMessage;
	/**
	 * Zero until a text is taken, so any stored time counts as newer in refresh.
	 */
	static long lastReceivedTime = 0;
	/**
	 * Static, so only one reader runs at a time across every SmsMode instance.
	 */
	static boolean processing = false;

	/**
	 * Set to SendSMS or ReplySMS before composing; send reads it to word the history entry.
	 */
	public String action = "";
	/**
	 * When non-null, it satisfies the message step on its own and is appended to the text.
	 */
	public PlaceResult sharedLocation;
	String recipientName;
	String recipientNumber;
	/**
	 * Dictated sentences in order; "again" removes the last one.
	 */
	ArrayList messageParts;
	/**
	 * Bundles wait here for the reader thread, which removes the oldest first.
	 */
	ArrayList pendingBundles = new ArrayList();
	// 1 while asking whether to read a notified text, 2 while offering a reply
	int awaiting = 0;
	/**
	 * Sequence number of the last bundle processPendingSms took, so the same intent is not shown
	 * twice.
	 */
	int lastSeqNum;

	public SmsMode(ActivityMain main, GrammarLoader loader) {
		super(main, loader);
		modeIdentifier = 10011;
		modeName = "Sms";
		// reset is called here so messageParts exists before any compose step uses it.
		reset();
		loader.register(this);
	}

	public SmsMode(ContextHolder c, GrammarLoader loader) {
		super(c, loader);
		modeIdentifier = 10011;
		modeName = "Sms";
		try {
			RuleGrammar grammar = loader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			grammar.setKeywords(new String[] { "text", "texts", "sms", "message", "reply", "replay" });
			ruleGrammars.add(grammar);

			// enabled only while a text is being composed
			RuleGrammar details = loader.loadGrammar(modeName + "/SmsDetails.jsgf", this);
			details.setEnabled(false);
			ruleGrammars.add(details);

			RuleGrammar conf = loader.loadGrammar(modeName + "/ConfSms.jsgf", this);
			conf.setEnabled(false);
			ruleGrammars.add(conf);
		} catch (Exception e) {
			c.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			c.logException(e);
		}
	}

	/**
	 * Drops the text being composed; action is kept, because callers set it first.
	 */
	public void reset() {
		recipientName = null;
		recipientNumber = null;
		sharedLocation = null;
		messageParts = new ArrayList();
	}

	/**
	 * Takes sender and text from an SMSReceiver bundle (the pdus of a text, or number and message
	 * of a Google Voice one) and stores them as the last text.
	 */
	private void takeMessage(Bundle bundle) {
		String number = bundle.getString("number");
		String text = bundle.getString("message");
		// With no number key, the bundle is a plain SMS and is read from its pdus.
		if (number == null) {
			Object[] pdus = (Object[]) bundle.get("pdus");
			StringBuffer body = new StringBuffer();
			// A long text arrives as several pdus; their bodies are joined in order and the sender
			// of the last one is kept.
			for (int i = 0; i < pdus.length; i++) {
				SmsMessage part = SmsMessage.createFromPdu((byte[]) pdus[i]);
				number = part.getOriginatingAddress();
				body.append(part.getMessageBody());
			}
			text = body.toString();
		}
		lastFromNumber = number;
		lastMessage = text;
		lastFromName = bundle.getString("ContactName");
		if (lastFromName == null || lastFromName.equals(""))
			lastFromName = number;
		// The time recorded is when the text was taken here, not when it was sent.
		lastReceivedTime = System.currentTimeMillis();
		// Stored so the other instance can pick up the text through refresh.
		currentState.storeValue("SmslastReceivedFromName", lastFromName);
		currentState.storeValue("SmslastReceivedFromNumber", lastFromNumber);
		currentState.storeValue("SmslastReceivedMessage", lastMessage);
		currentState.storeValue("SmslastMessageReceived", Long.toString(lastReceivedTime));
		// read by the email modes to tell which message came last
		currentState.storeValue("lastMessageReceived", Long.toString(lastReceivedTime));
	}

	/**
	 * Reloads the last text from settings when they hold a newer one.
	 */
	public void refresh() {
		String time = currentState.getValue("SmslastMessageReceived", true);
		// If the stored time is 1700 and the held time is 1500, all three fields are reloaded; an
		// equal or older stored time leaves them unchanged.
		if (time != null && Long.parseLong(time) > lastReceivedTime) {
			lastReceivedTime = Long.parseLong(time);
			lastFromName = currentState.getValue("SmslastReceivedFromName", true);
			lastFromNumber = currentState.getValue("SmslastReceivedFromNumber", true);
			lastMessage = currentState.getValue("SmslastReceivedMessage", true);
		}
	}

	private String announce() {
		// The sender is spoken by name, or by number when takeMessage found no name.
		return getResponse(modeName + "/" + modeName, 0).replace("&contactname", lastFromName);
	}

	/**
	 * Service side: queues a text from SMSReceiver and starts reading unless the service is busy.
	 */
	public synchronized void onMessageReceived(Bundle bundle) {
		// Queued first, so a reader that is already running finds the bundle too.
		pendingBundles.add(bundle);
		// While the service flag is set, the bundle waits for a later tryStartProcessing call.
		if (!BackgroundService.isRunning)
			tryStartProcessing();
	}

	/**
	 * True when reading is under way or was started for the next queued text.
	 */
	public synchronized boolean tryStartProcessing() {
		if (processing)
			return true;
		if (pendingBundles.size() == 0)
			return false;
		// Both flags are set before the thread starts, so a second call returns true without
		// starting another reader.
		BackgroundService.isRunning = true;
		processing = true;
		new Thread(new Runnable() {
			public void run() {
				readNextMessage();
			}
		}).start();
		return true;
	}

	/**
	 * Announces the sender; Notify modes ask before reading the text, the others read it. Prompt
	 * modes then offer a reply.
	 */
	void readNextMessage() {
		// Takes the oldest bundle; tryStartProcessing has checked that the queue is not empty.
		Bundle bundle = (Bundle) pendingBundles.remove(0);
		String handleMode = bundle.getString("HandleMode");
		// takeMessage must run before announce, which reads lastFromName.
		takeMessage(bundle);
		service.service.speakWithListener(announce(), 0, this);
		// Notify without Prompt only announces the sender and then finishes.
		if (handleMode.startsWith("Notify")) {
			if (handleMode.endsWith("Prompt")) {
				awaiting = 1;
				// Returns without finishing; the answer is handled in handleVoiceResults.
				service.service.speakWithListener(getResponse(modeName + "/" + modeName, 8), 1, this);
				return;
			}
		} else {
			service.service.speakWithListenerAndPrefix(lastMessage, 0, this, 12, "");
			if (handleMode.endsWith("Prompt")) {
				awaiting = 2;
				service.service.speakWithListener(getResponse(modeName + "/" + modeName, 1), 1, this);
				return;
			}
		}
		// Reached only when no question was asked.
		messageProcessingCompleted();
	}

	@Override
	public boolean speechCompleted(int prompt) {
		// prompt 1 is a question: listen for the answer
		if (prompt == 1 && awaiting != 0)
			service.service.setSpeechListener(this);
		return true;
	}

	@Override
	public void messageProcessingCompleted() {
		processing = false;
		// isRunning is cleared only when this instance has a service.
		if (service != null)
			BackgroundService.isRunning = false;
	}

	/**
	 * Answers to the service's questions: "yes" reads a notified text, "reply ..." or "yes" after
	 * a text opens the activity to reply; anything else ends.
	 */
	@Override
	public boolean handleVoiceResults(ArrayList results) {
		// A null result list counts as empty, which ends the exchange below.
		Iterator it = (results == null) ? new ArrayList().iterator() : results.iterator();
		while (it.hasNext()) {
			String result = ((String) it.next()).toLowerCase();
			// "ok sure" and "read it please" both count as yes.
			boolean yes = result.startsWith("yes") || result.startsWith("ok") || result.contains("please");
			if (awaiting == 1 && (yes || result.startsWith("read"))) {
				service.service.speakWithListenerAndPrefix(lastMessage, 0, this, 12, "");
				awaiting = 2;
				service.service.speakWithListener(getResponse(modeName + "/" + modeName, 1), 1, this);
				return true;
			}
			if (result.startsWith("reply") || result.startsWith("yes reply") || (awaiting == 2 && yes)) {
				ArrayList commands = new ArrayList();
				// "yes reply on my way" passes "reply on my way"; a plain yes after the text
				// passes "reply to that text".
				commands.add(result.startsWith("yes reply") ? result.substring(4) : result.startsWith("reply") ? result : "reply to that text");
				service.service.startActivityWithCommands(commands);
				awaiting = 0;
				messageProcessingCompleted();
				return true;
			}
		}
		// Nothing matched, or the list was empty: the question is dropped and the reader is
		// released.
		awaiting = 0;
		messageProcessingCompleted();
		return false;
	}

	/**
	 * Activity side: shows (Display) or shows and speaks (Speak) a text that SMSReceiver handed to
	 * the activity in its intent. A text already handled is skipped.
	 */
	public void processPendingSms() {
		Intent intent = parent.getIntent();
		Bundle bundle = (intent == null) ? null : intent.getExtras();
		// Zero means the intent holds no text; a number equal to the last one means this intent
		// was already handled.
		if (bundle == null || bundle.getInt("SMSseqNum") == 0 || bundle.getInt("SMSseqNum") == lastSeqNum)
			return;
		lastSeqNum = bundle.getInt("SMSseqNum");
		takeMessage(bundle);
		if (bundle.getString("HandleMode").startsWith("Display")) {
			// Display only adds the text to the conversation view; the other modes speak it as a
			// reply.
			parent.addConversationEntry(announce() + ": " + lastMessage, 12);
		} else {
			parent.respond(announce() + ": " + lastMessage, 0);
		}
	}

	/**
	 * Passing nulls, as cancel and send do, leaves no step active.
	 */
	private void expect(String rule, String grammar) {
		parser.setActiveGrammar(this, grammar);
		parser.setActiveRule(this, rule);
	}

	/**
	 * Takes a spoken number or the phone of a contact (a mobile one first) as the recipient.
	 */
	private boolean addRecipient(RuleParse rp) {
		// Spaces are removed, so "555 123 4567" becomes "5551234567".
		String number = ((String) parser.getTagValue("number", rp)).replace(" ", "");
		String id = (String) parser.getTagValue("ID", rp);
		// The spoken name is kept even when no number is found, for the not-found reply.
		recipientName = (String) parser.getTagValue("contactname", rp);
		// A spoken number takes precedence over a contact and also becomes the displayed name.
		if (!number.equals("")) {
			recipientNumber = number;
			recipientName = number;
		} else if (!id.equals("")) {
			ArrayList phones = parent.contactDirectory.getPhoneNumbers(id, "mobile");
			if (phones.size() == 0)
				phones = parent.contactDirectory.getPhoneNumbers(id, "");
			if (phones.size() > 0)
				recipientNumber = ((String[]) phones.get(0))[0];
		}
		// Fails for an unknown contact or for a contact with no phone numbers.
		return recipientNumber != null;
	}

	/**
	 * Asks for what is still missing (recipient, then message), then confirms or sends.
	 */
	private String nextStep() {
		// Each call asks for the first missing piece, so repeated calls walk through the steps in
		// order.
		if (recipientNumber == null) {
			expect("addrecipient", smsDetailsClass);
			return getResponse(modeName + "/" + modeName, 2);
		}
		if (messageParts.size() == 0 && sharedLocation == null) {
			expect("getmessage", smsDetailsClass);
			return getResponse(modeName + "/" + modeName, 4).replace("&contactname", recipientName);
		}
		// Confirmation is asked only when ConfirmTexts is exactly "On"; otherwise the text is sent
		// at once.
		String confirm = currentState.getValue("ConfirmTexts", true);
		if (confirm != null && confirm.equals("On")) {
			expect("confirmsms", confSmsClass);
			return getResponse(modeName + "/" + modeName, 6).replace("&contactname", recipientName).replace("&message", messageText());
		}
		return send();
	}

	/**
	 * The dictated sentences, followed by the shared place and its map location.
	 */
	private String messageText() {
		String text = FormatUtils.joinSentences(messageParts);
		if (sharedLocation != null)
			text = (text + " " + parent.placeHelper.getName(sharedLocation) + " geo:0,0?q=loc:" + parent.placeHelper.getLatLon(sharedLocation)).trim();
		return text;
	}

	private String send() {
		String message = messageText();
		SmsManager sms = SmsManager.getDefault();
		// divideMessage splits the text into SMS-sized parts; no sent or delivery callbacks are
		// passed.
		sms.sendMultipartTextMessage(recipientNumber, null, sms.divideMessage(message), null, null);
		String response = getResponse(modeName + "/" + modeName, 7).replace("&contactname", recipientName);
		// Operator precedence decides the wording: a reply logs "reply " plus the message, and a
		// new text logs "text", the name and the message.
		logHistory((action.equals("ReplySMS") ? "reply " : "text " + recipientName + " ") + message, response);
		// Clears the composed text and ends the exchange; action keeps its value.
		reset();
		expect(null, null);
		return response;
	}

	@Override
	public boolean processParseResults(String text, Vector parses, boolean doNotPrint) {
		String response = null;
		int speakMode = modeIdentifier;
		String part = "";

		Iterator it = parses.iterator();
		while (it.hasNext()) {
			RuleParse rp = (RuleParse) it.next();
			// Parses that checkRuleParse rejects are skipped.
			if (!checkRuleParse(rp))
				continue;
			String rule = rp.getRuleName().getSimpleRuleName();
			String act = (String) parser.getTagValue("action", rp);

			// Cancel is checked before the action, so it works at any step.
			if (((String) parser.getTagValue("cancel", rp)).equals("cancel")) {
				reset();
				expect(null, null);
				response = getResponse(modeName + "/" + modeName, 9);
				speakMode = 0;
			} else if (act.equals("ReplaySMS")) {
				refresh();
				response = (lastMessage == null) ? getResponse(modeName + "/" + modeName, 10) : announce() + ": " + lastMessage;
				speakMode = 0;
			} else if (act.equals("SendSMS") || act.equals("ReplySMS")) {
				// action is set before reset, which leaves it alone, so send can read it later.
				action = act;
				reset();
				if (act.equals("ReplySMS")) {
					refresh();
					if (lastFromNumber == null) {
						response = getResponse(modeName + "/" + modeName, 10);
						speakMode = 0;
						// Leaves with nothing to compose, since reset has already cleared the
						// state.
						break;
					}
					recipientNumber = lastFromNumber;
					recipientName = lastFromName;
				} else if (!addRecipient(rp) && !recipientName.equals("")) {
					response = getResponse(modeName + "/" + modeName, 3).replace("&contactname", recipientName);
					speakMode = 0;
					break;
				}
				part = (String) parser.getTagValue("textMessage", rp);
				if (!part.equals(""))
					messageParts.add(part);
				response = nextStep();
			} else if (rule.equals("addrecipient")) {
				if (addRecipient(rp)) {
					response = nextStep();
				} else {
					// The recipient step stays active so the user can try another name.
					expect("addrecipient", smsDetailsClass);
					response = getResponse(modeName + "/" + modeName, 3).replace("&contactname", recipientName);
				}
			} else if (rule.equals("getmessage")) {
				part = (String) parser.getTagValue("textMessage", rp);
				String prompt = currentState.getValue("PromptTexts", true);
				// "done" ends dictation and moves on.
				if (part.equals("done")) {
					response = nextStep();
				} else if (part.equals("again") || part.equals("try again")) {
					// "again" drops the last sentence and asks again.
					if (messageParts.size() > 0)
						messageParts.remove(messageParts.size() - 1);
					expect("getmessage", smsDetailsClass);
					response = getResponse(modeName + "/" + modeName, 4).replace("&contactname", recipientName);
				} else if (prompt != null && prompt.equals("Off")) {
					messageParts.add(part);
					response = nextStep();
				} else {
					messageParts.add(part);
					expect("getmessage", smsDetailsClass);
					String readback = currentState.getValue("ReadbackTexts", true);
					// The sentence is read back unless ReadbackTexts holds something other than
					// On; an unset value counts as On.
					response = ((readback == null || readback.equals("On")) ? part + ". " : "") + getResponse(modeName + "/" + modeName, 5);
				}
			} else if (rule.equals("confirmsms")) {
				if (((String) parser.getTagValue("confirmSms", rp)).equals("true")) {
					response = send();
				} else {
					reset();
					expect(null, null);
					response = getResponse(modeName + "/" + modeName, 9);
					speakMode = 0;
				}
			} else {
				continue;
			}
			// Only the first handled parse is acted on.
			break;
		}

		// response stays null when no parse was handled; reply receives it together with
		// speakMode.
		return reply(text, response, speakMode, doNotPrint);
	}
}
