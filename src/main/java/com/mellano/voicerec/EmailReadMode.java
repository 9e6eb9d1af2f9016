/*
 * Announces, shows and speaks incoming email, then interprets the spoken follow-up: more, reply,
 * call, hold, discard, no or cancel. There are two entry paths. processPendingMessages drains
 * ActivityMain.pendingEmailBundles on the activity side. enqueueMessage, tryStartProcessing and
 * processNextMessage read one queued bundle at a time through the background service's speech
 * engine, with this object as the speech callback. The static last* fields and the persisted
 * "Emaillast..." settings keep the newest message so a later ReplayEmail parse can show it again.
 * The awaiting* flags and pendingPrompt tell handleVoiceResults what the last prompt asked.
 * processing and BackgroundService.isRunning hold off new work until messageProcessingCompleted
 * clears them.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class EmailReadMode extends VoiceRecognitionHandler implements SpeechCallback {
    /**
     * Static, so the newest message outlives any one instance; both processing paths write these,
     * and loadLastMessageState refreshes them from settings.
     */
    static String lastEmailAccountRecNum;
    static String lastFromAddress;
    static String lastToAddress;
    static String lastFromId;
    static String lastFromName;
    static String lastMessage;
    static String lastSubject;
    static String lastMessageNumber;
    static String lastRecipientCount;
    static String lastAccountRecNum;
    static Bundle lastBundle;

    String responseText;
    String responseId;
    String action;
    int resultCode;
    String pendingRuleText;
    String lastPrompt;
    String lastResponse;
    String lastSpokenText;
    /**
     * Prompt that handleVoiceResults repeats once when an answer matches nothing; it is cleared
     * after that one repeat.
     */
    private String pendingPrompt;
    ArrayList<Bundle> pendingBundles;
    /**
     * Chunks from splitMessage for the message now being spoken; chunkIndex is the next chunk not
     * yet spoken, so chunkIndex > 0 means at least one was read.
     */
    ArrayList messageChunks;
    int chunkIndex;
    /**
     * Epoch milliseconds of the newest message known here; loadLastMessageState copies stored
     * values only when the stored time is later than this.
     */
    static long lastReceivedTime = 0;
    /**
     * The three awaiting flags record which question the last id-1 prompt asked, and they pick the
     * branch taken in handleVoiceResults.
     */
    private boolean awaitingReplyConfirm;
    private boolean awaitingMessageAction;
    private boolean awaitingNextMessage;
    /**
     * Static and shared by both paths, so only one message sequence runs at a time across
     * instances.
     */
    static boolean processing = false;
    AccountDatabase contactHelper;
    ArrayList spareList;
    boolean repliedToLastMessage = true;

    /**
     * Loads EmailRead/EmailRead.jsgf with "email" and "message" as keywords; if loading fails the
     * error is logged and the mode is still built, but without that grammar.
     */
    public EmailReadMode(ContextHolder parent, GrammarLoader parser) {
    	super(parent, parser);
    	pendingPrompt = null;
    	modeIdentifier = 10034;
    	modeName = "EmailRead";
    	pendingBundles = new ArrayList<Bundle>();

    	try {
            RuleGrammar ruleGrammar = parser.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
            String[] keywordList = {"email", "message"};
            ruleGrammar.setKeywords(keywordList);
            ruleGrammars.add(ruleGrammar);
    	}
    	catch(Exception e) {
    		parent.logMessage("Failed to load grammar: " + modeName + ".jsgf");
    		parent.logException(e);
    	}
    }

    /**
     * Activity-side constructor: it loads no grammar, registers with the parser and drains any
     * bundles already queued on a new thread, so construction does not wait on the 3 s pauses in
     * the drain.
     */
    public EmailReadMode(ActivityMain parent, GrammarLoader parser) {
        super(parent, parser);
        pendingPrompt = null;
        modeIdentifier = 10034;
        modeName = "EmailRead";
        pendingBundles = new ArrayList<Bundle>();
        parser.registerHandler(this);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                processPendingMessages();
            }
        })).start();
    }

	@Override
	public void resetGrammarsRemote() {
		super.resetGrammarsRemote();
	}

    /**
     * Joins with "; " between items only, e.g. {"a","b"} gives "a; b" and an empty array gives "".
     */
    private String joinWithSeparator(String[] input) {
    	StringBuffer output = new StringBuffer();
    	for(String s : input) {
    		if (output.length() > 0) {
    			output.append("; ");
    		}
    		output.append(s);
    	}

    	return output.toString();
    }

    /**
     * Splits on blank lines ("\r\n\r\n"). Inside a paragraph, line breaks turn into spaces, and
     * paragraphs build up until the buffer passes 400 chars. The check comes after appending, so a
     * chunk can exceed 400 and one long paragraph is never cut. Example: paragraphs of 300, 200
     * and 50 chars give two chunks, the first two paragraphs together (about 508 chars) and then
     * the 50-char one. An empty message skips the loop and yields the single fallback sentence.
     */
    private ArrayList splitMessage(String message) {
    	ArrayList messageChunks = new ArrayList();
    	StringBuffer buffer = new StringBuffer();
        while (!message.equals("")) {
            int doubleNewLine = message.indexOf("\r\n\r\n");
            if (doubleNewLine >= 0) {
                String line1 = message.substring(0, doubleNewLine);
                line1 = line1.replace("\r", "").replace("\n", " ");
                String line2 = message.substring(doubleNewLine + 4);
                buffer.append(line1 + "\r\n\r\n");
                message = line2;
            }
            else {
                String line1 = message;
                line1 = line1.replace("\r", "").replace("\n", " ");
                message = "";
                buffer.append(line1);
            }

            // Keeps gathering while text remains and the buffer is at most 400 chars; otherwise
            // the buffer is flushed as one chunk.
            if (!message.equals("") && buffer.length() <= 400) {
                continue;
            }

            // The blank test uses a copy with line breaks stripped and trimmed, but the stored
            // chunk keeps its separators; whitespace-only chunks are dropped.
            String cleanedMessage = buffer.toString();
            cleanedMessage = cleanedMessage.replace("\n", "");
            cleanedMessage = cleanedMessage.replace("\r", "");
            cleanedMessage = cleanedMessage.trim();
            if (!cleanedMessage.equals("")) {
            	messageChunks.add(buffer.toString());
            }
            buffer.setLength(0);
        }

        if (messageChunks.size() == 0) {
            messageChunks.add("It appears that the message was blank or I could not read it");
        }

        return messageChunks;
    }

    /**
     * Creates the account database on first use, trying the activity and then the service. It then
     * runs contactHelper.setMessageRead on its own thread so the caller's speech flow is not
     * blocked.
     */
    private void speakMessageAsync(final String accountRecNum, final String messageNumber, final boolean pauseBetweenChunks) {
        if (contactHelper == null) {
            if (parent != null) {
                contactHelper = new AccountDatabase(parent);
            }
        }

        if (contactHelper == null) {
            if (service != null) {
                contactHelper = new AccountDatabase(service);
            }
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                contactHelper.setMessageRead(accountRecNum, messageNumber, pauseBetweenChunks);
            }
        });
        thread.start();
    }

    private boolean handleMapLink(String message, String fromName, boolean prompt, String subject) {
        int mapStart = message.indexOf("http://maps");
        if (mapStart < 0) {
            return false;
        }

        String mapUrl = message.substring(mapStart);
        int spacePos = mapUrl.indexOf(" ");
        if (spacePos > 0) {
            mapUrl = mapUrl.substring(0, spacePos);
        }

        String uri = mapUrl.replace("http://maps.google.com/maps?q=loc:", "geo:0,0?q=loc:");
        uri = uri.replace("http://maps.google.com/maps?q=", "geo:0,0?q=loc:");
        if (uri.endsWith(".")) {
            uri = uri.substring(0, uri.length() - 1);
        }

        Intent mapIntent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        if (parent != null) {
            parent.launchIntent(mapIntent);
        }
        else {
            // Without an activity the intent starts from the service context, and Android needs
            // FLAG_ACTIVITY_NEW_TASK for that.
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            service.service.startActivity(mapIntent);
        }

        String promptMessage = getResponse(modeName + "/" + modeName, 3);
        ArrayList<String[]> personaImages = new ArrayList<String[]>();
        personaImages.add(new String[]{"", "", "", "", fromName, ""});
        String hash = FacebookClient.formatRecords(personaImages);
        if (parent != null) {
            // prompt=true shows the text with the URL removed as an image response; prompt=false
            // logs the full text, URL included, as a conversation entry.
            if (prompt) {
                String deleteMap = message.replace(mapUrl, "");
                parent.addImageResponse(subject + " : " + deleteMap, 0, 1, 12, hash);
            }
            else {
                parent.addConversationEntry(hash + subject + " : " + message, 12);
            }
            parent.addResponse(promptMessage, 9999, 1);
        }
        else {
            // On the service path the URL-free text is chunked and only the first chunk is spoken;
            // chunkIndex becomes 1, so the caller's chunkIndex check can offer the remaining
            // chunks.
            messageChunks = splitMessage(message.replace(mapUrl, ""));
            chunkIndex = 0;
            String spokenText = subject + " : " + messageChunks.get(chunkIndex++) + "\n" + promptMessage;
            service.service.speakWithListenerAndPrefix(spokenText, 0, this, 12, hash);
        }

        return true;
    }

    /**
     * Needs parent, since it reads parent.settings. It loads the persisted last-email values only
     * when the stored receive time is later than lastReceivedTime, so values already in memory
     * that are as new or newer are kept. It also restores the proximity state saved with that
     * message.
     */
    private void loadLastMessageState() {
        String received = parent.settings.getValue("EmaillastMessageReceived", true);
        if (received != null) {
            if (Long.parseLong(received) > lastReceivedTime) {
                lastReceivedTime = Long.parseLong(received);
                lastFromAddress = parent.settings.getValue("EmaillastReceivedFromAddress", true);
                lastToAddress = parent.settings.getValue("EmaillastReceivedToAddress", true);
                lastFromId = parent.settings.getValue("EmaillastReceivedFromID", true);
                lastFromName = parent.settings.getValue("EmaillastReceivedFromName", true);
                lastMessage = parent.settings.getValue("EmaillastReceivedMessage", true);
                lastSubject = parent.settings.getValue("EmaillastReceivedSubject", true);
                lastMessageNumber = parent.settings.getValue("EmaillastReceivedMessageNumber", true);
                lastRecipientCount = parent.settings.getValue("EmaillastReceivedRecipientCount", true);
                lastAccountRecNum = parent.settings.getValue("EmaillastReceivedEmailAccountRecNum", true);
                String repliedToLast = parent.settings.getValue("EmailrepliedToLastMessage", true);
                repliedToLastMessage = repliedToLast != null && repliedToLast.equals("true");
                String currentProximity = parent.settings.getValue("EmailcurrentProximity", true);
                boolean isCarTrue = currentProximity.equals("true");
                ActivityMain.proximityMonitor.setNear(isCarTrue);
            }
        }
    }

    /**
     * synchronized plus the processing flag make a second call return at once while a drain is
     * running. Bundles are taken from the head in FIFO order until the shared list is empty. Every
     * bundle, even one whose message is null, overwrites the last-message state and its persisted
     * copy. messageProcessingCompleted runs once, after the list is empty.
     */
    public synchronized void processPendingMessages() {
        if (processing) {
            return;
        }

        processing = true;
        while (ActivityMain.pendingEmailBundles.size() > 0) {
            Bundle messageBundle = (Bundle) ActivityMain.pendingEmailBundles.get(0);
            ActivityMain.pendingEmailBundles.remove(0);
            String emailAccountRecNum = messageBundle.getString("EmailAccountRecNum");
            int messageNumber = messageBundle.getInt("messageNumber");
            String messageNumberString = messageBundle.getString("messageNumberString");
            if (messageNumberString == null) {
                messageNumberString = Integer.toString(messageNumber);
            }

            String handleMethod = messageBundle.getString("HandleMode");
            // The screen is woken only for plain Speak or Display modes: "SpeakPrompt" wakes it,
            // "SpeakSoftly" and any mode containing "Notify" do not.
            if (!handleMethod.contains("SpeakSoftly") && !handleMethod.contains("Notify")
                    && (handleMethod.contains("Speak") || handleMethod.contains("Display"))) {
                parent.turnScreenOn();
                parent.getWindow().makeActive();
            }

            String[] fromAddress = messageBundle.getStringArray("fromAddress");
            messageBundle.getStringArray("toAddress");
            String fromAddressText = fromAddress[0];
            String subject = messageBundle.getString("subject");
            String message = messageBundle.getString("message");
            int recipientCount = messageBundle.getInt("recipientCount");
            lastEmailAccountRecNum = emailAccountRecNum;

            String fromId = messageBundle.getString("ContactID");
            String fromName = messageBundle.getString("ContactName");
            // With no contact name the first from-address stands in, so announcements and the
            // replay header always have a name.
            if (fromName == null || fromName.equals("")) {
                fromName = fromAddressText;
            }

            if (fromId == null) {
                fromId = "";
            }

            long receivedTimeAgo = System.currentTimeMillis() - lastReceivedTime;
            if (contactHelper == null) {
                if (parent != null) {
                    contactHelper = new AccountDatabase(parent);
                }
            }

            if (contactHelper == null) {
                if (service != null) {
                    contactHelper = new AccountDatabase(service);
                }
            }

            int enabledEmailAccounts = contactHelper.countEnabledAccounts();
            String[] accountInfo = contactHelper.getAccount(emailAccountRecNum);
            if (message == null) {
                parent.logMessage("Email message was null");
            }
            else {
                // restored after the message is shown
                boolean continuousListening = ActivityMain.continuousListening;
                if (handleMethod.contains("Speak")) {
                    parent.prepareForIncomingMessage();
                    parent.incomingMessageActive = true;
                    String announcement = getResponse(modeName + "/" + modeName, 0);
                    // The account name is inserted only when more than one account is enabled,
                    // using accountInfo[1]. Otherwise the placeholder and the space after it are
                    // removed so no double space is left.
                    if (enabledEmailAccounts > 1) {
                        announcement = announcement.replace("&accountname", accountInfo[1]);
                    }
                    else {
                        announcement = announcement.replace("&accountname ", "");
                    }

                    announcement = announcement.replace("&contactname", fromName);
                    parent.addResponse(announcement, 9999, 1);
                    // The 3 s pause gives the announcement time to be heard before the message
                    // body appears.
                    try {
                        Thread.sleep(3000L);
                    }
                    catch (Exception e) {
                    }

                    if (!handleMapLink(message, fromName, true, subject)) {
                        ArrayList<String[]> personaImages = new ArrayList<String[]>();
                        personaImages.add(new String[]{"", "", "", "", fromName, ""});
                        String hash = FacebookClient.formatRecords(personaImages);
                        parent.addImageResponse(subject + " : " + message, 0, 1, 12, hash);
                    }

                    speakMessageAsync(emailAccountRecNum, messageNumberString, false);
                }
                else if (handleMethod.contains("Display")) {
                    parent.prepareForIncomingMessage();
                    parent.incomingMessageActive = true;
                    String announcement = getResponse(modeName + "/" + modeName, 0);
                    if (enabledEmailAccounts > 1) {
                        announcement = announcement.replace("&accountname", accountInfo[1]);
                    }
                    else {
                        announcement = announcement.replace("&accountname ", "");
                    }

                    announcement = announcement.replace("&contactname", fromName);
                    parent.addStyledResponse(announcement, 0, 1, 5);
                    if (!handleMapLink(message, fromName, false, subject)) {
                        ArrayList<String[]> personaImages = new ArrayList<String[]>();
                        personaImages.add(new String[]{"", "", "", "", fromName, ""});
                        String hash = FacebookClient.formatRecords(personaImages);
                        parent.addConversationEntry(hash + subject + " : " + message, 12);
                    }
                }

                // Restores the continuous-listening setting saved before the announcement and
                // display calls.
                ActivityMain.continuousListening = continuousListening;
            }

            lastFromAddress = fromAddressText;
            lastToAddress = accountInfo[2];
            lastFromId = fromId;
            lastFromName = fromName;
            lastMessage = message;
            lastSubject = subject;
            lastMessageNumber = messageNumberString;
            lastRecipientCount = Integer.toString(recipientCount);
            lastAccountRecNum = emailAccountRecNum;
            repliedToLastMessage = false;
            lastReceivedTime = System.currentTimeMillis();

            // Persisted so loadLastMessageState can rebuild the state in a later instance;
            // repliedToLastMessage is stored as "false" for each new message.
            currentState.storeValue("EmaillastReceivedFromAddress", lastFromAddress);
            currentState.storeValue("EmaillastReceivedToAddress", lastToAddress);
            currentState.storeValue("EmaillastReceivedFromID", lastFromId);
            currentState.storeValue("EmaillastReceivedFromName", lastFromName);
            currentState.storeValue("EmaillastReceivedMessage", lastMessage);
            currentState.storeValue("EmaillastReceivedSubject", lastSubject);
            currentState.storeValue("EmaillastReceivedMessageNumber", lastMessageNumber);
            currentState.storeValue("EmaillastReceivedRecipientCount", lastRecipientCount);
            currentState.storeValue("EmaillastReceivedEmailAccountRecNum", lastAccountRecNum);
            currentState.storeValue("EmaillastMessageReceived", Long.toString(lastReceivedTime));
            currentState.storeValue("EmailrepliedToLastMessage", "false");
            currentState.storeValue("EmailcurrentProximity", ActivityMain.proximityMonitor.isNear() ? "true" : "false");
            ActivityMain.newEmailReceived = true;
            parent.updateMessageState(false);
        }

        messageProcessingCompleted();
    }

    /**
     * The return value is true when reading started or another handler holds
     * BackgroundService.isRunning. In that second case the message waits in the queue.
     */
    public synchronized boolean enqueueMessage(Bundle message) {
        pendingBundles.add(message);
        boolean started;
        // When nothing is running, isRunning is claimed first so a concurrent caller sees it, and
        // it is released if tryStartProcessing declines.
        if (!BackgroundService.isRunning && !processing) {
            BackgroundService.isRunning = true;
            started = tryStartProcessing();
            if (!started) {
                BackgroundService.isRunning = false;
            }
        }
        else {
            // When busy, the result mirrors isRunning. If only processing is set, for example
            // during an activity-side drain, this returns false and the message waits in the
            // queue.
            started = BackgroundService.isRunning;
        }
        return started;
    }

    /**
     * Returns true when already processing. It declines while the user is muted or messages are
     * held. It also declines during a call: any state other than CALL_STATE_IDLE (0) stops it, so
     * ringing or an active call holds messages back. With the queue empty it declines too.
     * Otherwise it sets both busy flags and reads the next message on a new thread.
     */
    public synchronized boolean tryStartProcessing() {
        if (processing) {
            return true;
        }

        String muteUser = currentState.getValue("IamMuted", true);
        if (muteUser != null && muteUser.equals("On")) {
            return false;
        }

        String holdMessages = currentState.getValue("HoldMessages", true);
        if (holdMessages != null && holdMessages.equals("Yes")) {
            return false;
        }

        String ignoreSilent = currentState.getValue("ObserveSilentModeEmail", true);
        // When silent mode is to be observed, any ringer mode other than RINGER_MODE_NORMAL (2),
        // meaning silent or vibrate, holds the message.
        if (ignoreSilent != null && ignoreSilent.equals("On")) {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() != 2) {
                return false;
            }
        }

        TelephonyManager phoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneManager.getCallState() != 0) {
            return false;
        }

        if (pendingBundles.size() == 0) {
            return false;
        }

        BackgroundService.isRunning = true;
        processing = true;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                processNextMessage();
            }
        })).start();
        return true;
    }

    /**
     * Called only through tryStartProcessing, which checked that the queue is not empty. The
     * removed bundle is kept in lastBundle so a "hold" answer can put it back at the front.
     */
    public void processNextMessage() {
        Bundle messageBundle = pendingBundles.remove(0);
        lastBundle = messageBundle;
        String discardingMessages = currentState.getValue("DiscardingEmailMessages", true);
        // discardPendingMessages raises this flag for 2 s, and any message picked up during that
        // window is dropped without a word.
        if (discardingMessages != null && discardingMessages.equals("true")) {
            messageProcessingCompleted();
            return;
        }

        String emailAccountRecNum = messageBundle.getString("EmailAccountRecNum");
        int messageNumber = messageBundle.getInt("messageNumber");
        String messageNumberString = messageBundle.getString("messageNumberString");
        if (messageNumberString == null) {
            messageNumberString = Integer.toString(messageNumber);
        }

        String handleMethod = messageBundle.getString("HandleMode");
        String[] fromAddress = messageBundle.getStringArray("fromAddress");
        String[] toAddress = messageBundle.getStringArray("toAddress");
        String fromAddressText = fromAddress[0];
        String subject = messageBundle.getString("subject");
        String message = messageBundle.getString("message");
        int recipientCount = messageBundle.getInt("recipientCount");

        lastEmailAccountRecNum = emailAccountRecNum;
        chunkIndex = 0;

        boolean abortExtraPrompts = true;
        // The screen wake lock is taken only for the exact mode "SpeakPrompt".
        if (handleMethod.equals("SpeakPrompt")) {
            BackgroundService.instance.acquireScreenWakeLock();
        }

        String fromId = messageBundle.getString("ContactID");
        String fromName = messageBundle.getString("ContactName");
        if (fromName == null || fromName.equals("")) {
            fromName = fromAddressText;
        }

        if (fromId == null) {
            fromId = "";
        }

        long receivedTimeAgo = System.currentTimeMillis() - lastReceivedTime;
        if (contactHelper == null) {
            if (parent != null) {
                contactHelper = new AccountDatabase(parent);
            }
        }

        if (contactHelper == null) {
            if (service != null) {
                contactHelper = new AccountDatabase(service);
            }
        }

        int enabledEmailAccounts = contactHelper.countEnabledAccounts();
        String[] accountInfo = contactHelper.getAccount(emailAccountRecNum);
        if (message == null) {
            service.logMessage("Email message was null");
        }
        else {
            String promptRule = modeName + "/" + modeName;
            responseText = getResponse(promptRule, 0);
            if (enabledEmailAccounts > 1) {
                responseText = responseText.replace("&accountname", accountInfo[1]);
            }
            else {
                responseText = responseText.replace("&accountname ", "");
            }

            responseText = responseText.replace("&contactname", fromName);
            // The announcement uses speech id 0, so speechCompleted takes no action when it ends.
            service.service.speakWithListener(responseText, 0, this);

            // Notify modes skip the pause and the message body; only the announcement is spoken.
            if (!handleMethod.contains("Notify")) {
                try {
                    Thread.sleep(3000L);
                }
                catch (Exception e) {
                }
            }

            if (!handleMethod.contains("Notify")) {
                if (!handleMapLink(message, fromName, true, subject)) {
                    messageChunks = splitMessage(message);
                    chunkIndex = 0;
                    ArrayList<String[]> personaImages = new ArrayList<String[]>();
                    personaImages.add(new String[]{"", "", "", "", fromName, ""});
                    String hash = FacebookClient.formatRecords(personaImages);
                    String initialChunk = subject + " : " + ((String)messageChunks.get(chunkIndex++));
                    service.service.speakWithListenerAndPrefix(initialChunk, 0, this, 12, hash);
                }

                speakMessageAsync(emailAccountRecNum, messageNumberString, false);
            }
        }

        // chunkIndex was reset to 0 above and rises only when a chunk was spoken here or in
        // handleMapLink. Example: 3 chunks with one spoken gives 3 > 1 and 1 > 0, so the "more"
        // prompt (response 4) is offered. A Notify mode leaves chunkIndex at 0 and skips this
        // branch.
        if (messageChunks != null && messageChunks.size() > chunkIndex && chunkIndex > 0) {
            responseText = getResponse(modeName + "/" + modeName, 4);
            awaitingNextMessage = true;
            if (handleMethod.contains("Prompt") && !handleMethod.contains("Notify")) {
                awaitingReplyConfirm = true;
            }
            pendingPrompt = responseText;
            service.service.speakWithListener(responseText, 1, this);
            abortExtraPrompts = false;
        }
        else {
            // With nothing left to read, Prompt modes ask about replying (response 1), or for
            // Notify modes offer to read the message (response 2). Other modes ask nothing.
            if (handleMethod.contains("Prompt")) {
                if (!handleMethod.contains("Notify")) {
                    awaitingReplyConfirm = true;
                    responseText = getResponse(modeName + "/" + modeName, 1);
                }
                else {
                    awaitingMessageAction = true;
                    responseText = getResponse(modeName + "/" + modeName, 2);
                }

                pendingPrompt = responseText;
                service.service.speakWithListener(responseText, 1, this);
                abortExtraPrompts = false;
            }
        }

        lastFromAddress = fromAddressText;
        lastToAddress = accountInfo[2];
        lastFromId = fromId;
        lastFromName = fromName;
        lastMessage = message;
        lastSubject = subject;
        lastMessageNumber = messageNumberString;
        lastRecipientCount = Integer.toString(recipientCount);
        lastAccountRecNum = emailAccountRecNum;
        repliedToLastMessage = false;
        lastReceivedTime = System.currentTimeMillis();

        service.settingsStore.storeValue("EmaillastReceivedFromAddress", lastFromAddress);
        service.settingsStore.storeValue("EmaillastReceivedToAddress", lastToAddress);
        service.settingsStore.storeValue("EmaillastReceivedFromID", lastFromId);
        service.settingsStore.storeValue("EmaillastReceivedFromName", lastFromName);
        service.settingsStore.storeValue("EmaillastReceivedMessage", lastMessage);
        service.settingsStore.storeValue("EmaillastReceivedSubject", lastSubject);
        service.settingsStore.storeValue("EmaillastReceivedMessageNumber", lastMessageNumber);
        service.settingsStore.storeValue("EmaillastReceivedRecipientCount", lastRecipientCount);
        service.settingsStore.storeValue("EmaillastReceivedEmailAccountRecNum", lastAccountRecNum);
        service.settingsStore.storeValue("EmaillastMessageReceived", Long.toString(lastReceivedTime));
        service.settingsStore.storeValue("EmailrepliedToLastMessage", "false");
        // Proximity comes from the service's voice controller here, not
        // ActivityMain.proximityMonitor as on the activity path.
        boolean currentProximityTrue = BackgroundService.voiceController.isNear();
        service.settingsStore.storeValue("EmailcurrentProximity", currentProximityTrue ? "true" : "false");

        // When a follow-up prompt was spoken, completion waits for handleVoiceResults or
        // speechCompleted(2); otherwise the busy flags are cleared now.
        if (abortExtraPrompts) {
            messageProcessingCompleted();
        }
    }

    @Override
    public void discardPendingMessages() {
        // Raises the discarding flag, empties the queue, then lowers the flag 2 s later, so a
        // message already taken by processNextMessage in that window is dropped as well.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                service.settingsStore.storeValue("DiscardingEmailMessages", "true");
                pendingBundles.clear();

                try {
                    Thread.sleep(2000L);
                }   catch (Exception e) {
                }

                service.settingsStore.storeValue("DiscardingEmailMessages", "false");
            }
        });
        thread.start();
    }
    
    @Override
    public boolean processParseResults(String recognizedText, Vector parseResults, boolean errorsOnly) {
    	// Defaults to the retry phrase with resultCode set to this mode's id; errorsOnly sets -1,
    	// which suppresses all output below unless a handled action changes it.
    	boolean success = false;
    	resultCode = modeIdentifier;
    	responseText = "I'm sorry can you say that again?";
    	pendingRuleText = null;
    	if (errorsOnly) {
    		resultCode = -1;
    	}
    	
    	Iterator jsgfParseResults = parseResults.iterator();
    	// recognized text is only echoed once a parse with an unhandled action was seen
    	String unmatchedText = "";
    	while (true) {
    		if (!jsgfParseResults.hasNext()) {
    			recognizedText = unmatchedText;
    			break;
    		}

    		RuleParse parsedRule = (RuleParse)jsgfParseResults.next();
    		if (!checkRuleParse(parsedRule)) {
    			continue;
    		}

            String ruleName = parsedRule.getRuleName().getSimpleRuleName();

            action = (String) parser.getTagValue("action", parsedRule);
            responseId = (String) parser.getTagValue("responseID", parsedRule);
            // Discarding answers with response 7, lets the parent drop this mode's messages and
            // sets resultCode 0.
            if (action.equals("DiscardMessages")) {
            	String prompt = modeName + "/" + modeName;
                responseText = getResponse(prompt, 7);
                parent.discardMessages(modeIdentifier);
                resultCode = 0;
                break;
            }

            if (!action.equals("ReplayEmail")) {
                unmatchedText = recognizedText;
                continue;
            }

            loadLastMessageState();
            String isEmail = (String) parser.getTagValue("isEmail", parsedRule);
            // An empty isEmail tag means the request did not say email. If another message is
            // newer than the last email, or no email is known, the loop stops with the retry
            // response unchanged.
            if (isEmail.equals("")) {
                String lastMessageReceived = parent.settings.getSetting("lastMessageReceived");
                if (lastMessageReceived != null
                        && (lastFromAddress == null || Long.parseLong(lastMessageReceived) > lastReceivedTime)) {
                    break;
                }
            }

            // With no stored email, response 6 is given; otherwise the sender's name goes into
            // response 5 and the stored message is shown.
            if (lastFromAddress==null) {
                String prompt = modeName + "/" + modeName;
                responseText = getResponse(prompt, 6);
                resultCode = 10000;
            }
            else {
                parent.addConversationEntry(recognizedText, 1);
                String prompt = modeName + "/" + modeName;
                responseText = getResponse(prompt, 5);
                responseText = responseText.replace("&contactname", lastFromName);
                parent.addResponse(responseText, 9999, 1);
                if (!handleMapLink(lastMessage, lastFromName, true, lastSubject)) {
                    ArrayList<String[]> personaImages = new ArrayList<String[]>();
                    personaImages.add(new String[]{"", "", "", "", lastFromName, ""});
                    String hash = FacebookClient.formatRecords(personaImages);
                    parent.addImageResponse(lastMessage, 0, 1, 12, hash);
                }

                resultCode = 10000;
                // Cleared because the echo and the response were already shown here, so the final
                // output step does not repeat them.
                responseText = "";
                recognizedText = "";
                repliedToLastMessage = false;
                currentState.storeValue("EmailrepliedToLastMessage", "false");
            }
            break;
    	}

        // pendingRuleText is set to null at the start and not changed, so clearPendingRule runs
        // after every parse.
        parser.setPendingRule(this, pendingRuleText);
        if (pendingRuleText == null) {
            parser.clearPendingRule(this, null);
        }

    	
        // Output is skipped only when errorsOnly is set and no handled action replaced the -1
        // resultCode.
        if (!errorsOnly || resultCode != -1) {
        	if (!recognizedText.equals(""))
        	{
	            //Log the message
	            parent.addConversationEntry(recognizedText, 1);
        	}
            if(!responseText.equals(""))
            {
            	parent.respond(responseText, resultCode);
            }

            success = true;
        }
        
    	return success;
    }

    @Override
    public void speechReady() {
        // The ready beep is played at 0.8 volume when proximity reports near, and at 0.05
        // otherwise.
        boolean currentProximityTrue = BackgroundService.voiceController.isNear();
        if (currentProximityTrue) {
            service.service.playBeep((float) 0.8);
        }
        else {
            service.service.playBeep((float) 0.05);
        }
    }

    @Override
    public boolean speechCompleted(int prompt) {
        boolean handled = true;

        switch (prompt) {
            case 1:
                if (awaitingMessageAction || awaitingReplyConfirm || awaitingNextMessage) {
                    service.service.setSpeechListener(this);
                }
                break;
            case 2:
                messageProcessingCompleted();
                handled = false;
                break;
            default:
                break;
        }

        return handled;
    }

    @Override
    public void messageProcessingCompleted() {
        processing = false;
        if (service != null) {
            BackgroundService.isRunning = false;
        }
    }

    @Override
    public boolean handleVoiceResults(ArrayList webResults) {
        if (webResults != null) {
            String responseValue = "";
            Iterator voiceResultItr = webResults.iterator();

            while (voiceResultItr.hasNext()) {
                String voiceResult = (String) voiceResultItr.next();
                voiceResult = voiceResult.toLowerCase();
                if (awaitingReplyConfirm && (voiceResult.startsWith("yes reply") || voiceResult.startsWith("reply"))) {
                    ArrayList voiceStrings = new ArrayList();
                    // "yes reply on my way" has its first 4 chars removed and is passed on as
                    // "reply on my way"; a plain "reply ..." is passed unchanged.
                    voiceStrings.add(voiceResult.startsWith("yes reply") ? voiceResult.substring(4) : voiceResult);
                    boolean currentProximityTrue = BackgroundService.voiceController.isNear();
                    service.settingsStore.storeValue("currentProximity", currentProximityTrue ? "true" : "false");
                    service.service.startActivityWithCommands(voiceStrings);
                    awaitingReplyConfirm = false;
                    awaitingMessageAction = false;
                    return true;
                }

                // Calling rebuilds the command from the stored sender's name, e.g. "call ann using
                // speakerphone" when "speaker" was heard. It returns false, while reply returns
                // true.
                if (voiceResult.startsWith("call")) {
                    ArrayList voiceStrings = new ArrayList();
                    String callUser = "call " + lastFromName.toLowerCase();
                    if (voiceResult.contains("speaker")) {
                        callUser += " using speakerphone";
                    }
                    voiceStrings.add(callUser);
                    boolean currentProximityTrue = BackgroundService.voiceController.isNear();
                    service.settingsStore.storeValue("currentProximity", currentProximityTrue ? "true" : "false");
                    service.service.startActivityWithCommands(voiceStrings);
                    awaitingReplyConfirm = false;
                    awaitingMessageAction = false;
                    return false;
                }
            }

            voiceResultItr = webResults.iterator();
            boolean noVoiceResults = false;

            // This pass tests the alternatives as received, without lowercasing. An affirmative is
            // "yes", "more" or "please" anywhere, or a leading "ok". It acts on the first awaited
            // state that applies: next chunk, then read the message, then reply.
            while (voiceResultItr.hasNext()) {
                String voiceResult = (String) voiceResultItr.next();
                if (voiceResult.contains("yes") || voiceResult.contains("more") || voiceResult.contains("please") || voiceResult.startsWith("ok")) {
                    if (awaitingNextMessage) {
                        service.service.speakTextWithType(voiceResult, 1);
                        // Speaks the next chunk, then asks for more with response 4 while chunks
                        // remain, or about replying with response 1 after the last one.
                        responseText = (String) messageChunks.get(chunkIndex++);
                        service.service.speakWithListenerAndPrefix(responseText, 0, this, 5, "");
                        String promptRule;
                        if (messageChunks != null && messageChunks.size() > chunkIndex) {
                            promptRule = modeName + "/" + modeName;
                            responseText = getResponse(promptRule, 4);
                            awaitingNextMessage = true;
                        }
                        else {
                            promptRule = modeName + "/" + modeName;
                            responseText = getResponse(promptRule, 1);
                            awaitingNextMessage = false;
                        }

                        service.service.speakWithListener(responseText, 1, this);
                        return true;
                    }
                    else if (awaitingMessageAction) {
                        // For a Notify message the stored message is read now, in the same way as
                        // processNextMessage, and a reply is then awaited.
                        service.service.speakTextWithType(voiceResult, 1);
                        if (!handleMapLink(lastMessage, lastFromName, true, lastSubject)) {
                            messageChunks = splitMessage(lastMessage);
                            chunkIndex = 0;
                            ArrayList<String[]> personaImages = new ArrayList<String[]>();
                            personaImages.add(new String[]{"", "", "", "", lastFromName, ""});
                            String hash = FacebookClient.formatRecords(personaImages);
                            String firstChunk = lastSubject + " : " + ((String)messageChunks.get(chunkIndex++));
                            service.service.speakWithListenerAndPrefix(firstChunk, 0, this, 12, hash);
                        }

                        String promptRule;
                        if (messageChunks != null && messageChunks.size() > chunkIndex) {
                            promptRule = modeName + "/" + modeName;
                            responseText = getResponse(promptRule, 4);
                            awaitingNextMessage = true;
                        }
                        else {
                            promptRule = modeName + "/" + modeName;
                            responseText = getResponse(promptRule, 1);
                        }

                        service.service.speakWithListener(responseText, 1, this);
                        pendingPrompt = responseText;
                        awaitingReplyConfirm = true;
                        awaitingMessageAction = false;
                        speakMessageAsync(lastAccountRecNum, lastMessageNumber, false);
                        return true;
                    }
                    else if (awaitingReplyConfirm && !awaitingNextMessage) {
                        ArrayList voiceStrings = new ArrayList();
                        voiceStrings.add("reply");
                        boolean currentProximityTrue = BackgroundService.voiceController.isNear();
                        service.settingsStore.storeValue("currentProximity", currentProximityTrue ? "true" : "false");
                        service.service.startActivityWithCommands(voiceStrings);
                        awaitingReplyConfirm = false;
                        awaitingMessageAction = false;
                        return true;
                    }
                }

                // "no" and "cancel" only set a flag, so a later alternative can still trigger
                // discard or hold before the closing "OK".
                if (voiceResult.startsWith("no")) {
                    noVoiceResults = true;
                    responseValue = "no";
                }

                if (voiceResult.contains("cancel")) {
                    noVoiceResults = true;
                    responseValue = "cancel";
                }

                if (voiceResult.contains("discard") || voiceResult.contains("stop")) {
                    discardPendingMessages();
                    // Speech id 2 makes speechCompleted finish processing once the phrase ends.
                    service.service.speakWithListener("Remaining email messages discarded", 2, this);
                    return true;
                }

                if (voiceResult.contains("hold")) {
                    // The current bundle goes back to the front of the queue. The HoldMessages
                    // setting then makes tryStartProcessing decline until it changes; "all" also
                    // sets the hold settings for other message types.
                    pendingBundles.add(0, lastBundle);
                    String followUpPrompt;
                    if (voiceResult.contains("all")) {
                        service.settingsStore.storeValue("HoldTextMessages", "Yes");
                        service.settingsStore.storeValue("HoldFacebookMessages", "Yes");
                        followUpPrompt = "holding all your messages";
                    }
                    else {
                        followUpPrompt = "holding emails";
                    }

                    service.service.speakWithListener(followUpPrompt, 2, this);
                    service.settingsStore.storeValue("HoldMessages", "Yes");
                    pendingPrompt = null;
                    return true;
                }
            }

            if (noVoiceResults) {
                service.service.speakTextWithType(responseValue, 1);
                pendingPrompt = null;
                service.service.speakWithListener("OK", 2, this);
                return true;
            }
        }

        // An unmatched answer repeats the last question once; pendingPrompt is then null, so a
        // second miss ends processing below.
        if (pendingPrompt != null) {
            service.service.speakWithListener(pendingPrompt, 1, this);
            pendingPrompt = null;
            return true;
        }

        // Nothing left to ask, so the flags are reset and the busy state is released; returning
        // false reports the results unhandled.
        awaitingReplyConfirm = false;
        awaitingMessageAction = false;
        messageProcessingCompleted();
        return false;
    }

    @Override
    public void listItemSelected(String responseType, String responseValue, int index) {
    }
}
