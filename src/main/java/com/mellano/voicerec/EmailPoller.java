/*
 * Connects enabled mail accounts, turns their new messages into Bundles and hands those to the
 * app's read-aloud mode or its main activity. Setup runs on a background thread: it loads enabled
 * accounts, schedules an AccountPollTask timer for POP3 and Exchange accounts, and opens IMAP
 * inboxes under an IdleWatcher, polling them instead when the folder cannot idle. Fetched mail
 * moves through two static queues. startProcessing drains pendingBatches through processMessages,
 * which filters, numbers and queues one Bundle per message in pendingBundles, and startDelivery
 * drains that queue through deliverPending. Each queue has a busy flag so a second drain thread is
 * not started while one runs, and reset stops watchers and timers before starting a fresh setup.
 */
package com.mellano.voicerec;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.Html;

import com.sun.mail.imap.IMAPFolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.FlagTerm;

public class EmailPoller {

	BackgroundService service;
	/**
	 * Same object as this; the anonymous Runnables lock on it, sharing the lock with the
	 * synchronized reset, and it is handed to MessageListener, IdleWatcher and
	 * ExchangeClient.fetchNewEmails.
	 */
	EmailPoller self;
    AccountDatabase accountStore;

    /**
     * Each entry is a Vector of account array, Message array, Store and Folder, added by
     * AccountPollTask and removed oldest first by startProcessing.
     */
    static ArrayList pendingBatches = new ArrayList();
	/**
	 * One Bundle per accepted message, filled by processMessages and removed by deliverPending
	 * once handed on.
	 */
	static ArrayList pendingBundles = new ArrayList();
	/**
	 * Set while the batch-draining thread runs so startProcessing starts no second one; cleared
	 * only after that thread has also called startDelivery.
	 */
	static boolean queueBusy;
	/**
	 * Set while the delivery thread runs; cleared when pendingBundles is empty.
	 */
	static boolean deliveryBusy;
	SettingsStore settings;
	ContactDirectory contacts;
	ContactGroupStore groups;
	String defaultGroupId;
    /**
     * Timers made by scheduleAccount and IdleWatchers started for IMAP inboxes are kept so reset
     * can stop them.
     */
    ArrayList timers = new ArrayList();
    ArrayList idleWatchers = new ArrayList();
    int setups; // setups started; one still sleeping when a later one starts gives way to it
    boolean silentModeActive = false;
    /**
     * Cached copy of the counter persisted under "emailSeqNum"; processMessages reloads it from
     * settings before each use.
     */
    public static int emailSeqNum = 1;
    /**
     * Record numbers (account[0]) of accounts reached since the latest setup; markConnected adds
     * each only once.
     */
    ArrayList connectedAccounts;
    /**
     * Enabled accounts and, at the same index in exchangeHandlers, the ExchangeClient of an
     * Exchange account or null for any other; loadAccounts rebuilds both together and startSetup
     * relies on that matching order.
     */
    static ArrayList enabledAccounts;
    static ArrayList exchangeHandlers;

    /**
     * Turns one fetched batch into delivery Bundles, then closes the batch's folder and store. An
     * exception on one message is logged and the loop moves on, so one bad message does not stop
     * the rest.
     */
    final void processMessages(String[] account, Message[] messages, Store store, Folder folder) {

        for (Message message: messages) {

            Bundle b = new Bundle();

            try {

                // The watermark is kept for each mailbox: account[5], the user name, at account[6],
                // the host.
                int lastCheckedMessageNumber = settings.getInt("lastCheckedMessageNumber:" + account[5] + "@" + account[6]);

                // IMAP messages are always taken; POP3 ones only above the stored watermark.
                // Example: with watermark 7 and messages 6, 7, 8, only 8 is taken, and the
                // watermark becomes 8.
                if (account[4].equals("IMAP") || message.getMessageNumber() > lastCheckedMessageNumber) {

                    // getReplyTo falls back to the From addresses when there is no Reply-To
                    // header; contact matching reads this list as fromAddress.
                    Address[] ffrom = message.getReplyTo();
                    String[] fromStr = new String[ffrom.length];
                    int i=0;
                    for (Address addr: ffrom) { fromStr[i++] = addr.toString(); }
                    b.putStringArray("fromAddress", fromStr);


                    Address[] rrecip = message.getRecipients(Message.RecipientType.TO);
                    String[] recipStr = new String[rrecip.length];
                    i=0;
                    for (Address addr: rrecip) { recipStr[i++] = addr.toString(); }
                    b.putStringArray("toAddress", recipStr);

                    String recNum = account[0];
                    String handleMode = account[13];
                    String contactOnly = account[15];
                    // resolveContacts also writes ContactID and ContactName into the bundle when a
                    // sender matches.
                    boolean contactFound = resolveContacts(b);

                    // A null or "Yes" contactOnly needs a matched sender, "No" lets every message
                    // through, and any other value drops the message; dropped messages still
                    // advance the watermark below.
                    if ((contactOnly == null || contactOnly.equals("Yes")) && contactFound
                            || contactOnly != null && contactOnly.equals("No")) {
                        message.getSubject();

                        b.putString("EmailAccountRecNum", recNum);
                        b.putString("HandleMode", handleMode);
                        String text = extractText(message);
                        b.putString("subject", message.getSubject());
                        b.putString("message", text);

                        b.putInt("messageNumber", message.getMessageNumber());
                        b.putInt("recipientCount", message.getAllRecipients().length);

                        // The sequence counter is read from and written back to settings for each
                        // queued message; a stored 0 gives this message 1 and stores 2.
                        emailSeqNum = settings.getInt("emailSeqNum");
                        if (emailSeqNum == 0)
                            emailSeqNum = 1;
                        b.putInt("EmailseqNum", emailSeqNum);
                        emailSeqNum++;
                        settings.storeInt("emailSeqNum", emailSeqNum);

                        pendingBundles.add(b);
                    }

                    // Written for every message that passed the watermark test, whether or not it
                    // was queued.
                    settings.storeInt("lastCheckedMessageNumber:" + account[5] + "@" + account[6], message.getMessageNumber());
                }

            } catch (Exception e) {
                logException(e);
            }
        }

        // close(false) leaves the read-only folder without expunging.
        if (folder != null)
            try { folder.close(false); } catch (Exception e) { logException(e); }

        if (store != null)
            try { store.close(); } catch (Exception e) { logException(e); }
    }

    /**
     * Connects one account and either returns its unread inbox messages or, for IMAP called
     * without lists, leaves the inbox open under an idle watcher and returns null. Non-null lists
     * receive the Store and Folder, which then belong to the caller; any failure also returns
     * null.
     */
    Message[] fetchNewMessages(String[] account, ArrayList stores, ArrayList folders) {

        Folder folder;
        Store store = null;

        String host = account[6];
        int portNumber = 0;
        // An unparsable port becomes 0, which for POP3 means connecting without a port.
        try {
            portNumber = Integer.parseInt(account[8]);
        } catch (Exception e) {
            portNumber = 0;
        }
        String username = account[5];
        String password = account[3];
        String accountType = account[4];
        String securityType = account[7];
        String timeout = account[9];

        Properties props = new Properties();

        // Unless security is "None", connections use an SSL socket factory on the configured port
        // with no fallback to plain sockets.
        if (accountType.equals("IMAP")) {
            props.setProperty("mail.store.protocol", "imaps");
            if (!securityType.equals("None")) {
                props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.setProperty("mail.imap.socketFactory.fallback", "false");
                props.setProperty("mail.imap.socketFactory.port", account[8]);
            }
        } else if (accountType.equals("POP3")) {
            props.setProperty("mail.store.protocol", "pop3");
            if (!securityType.equals("None")) {
                props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.setProperty("mail.pop3.socketFactory.fallback", "false");
                props.setProperty("mail.pop3.port", account[8]);
                props.setProperty("mail.pop3.socketFactory.port", account[8]);
                props.setProperty("mail.pop3.host", host);
            }
        }

        try {
            Session session;

            if (accountType.equals("IMAP")) {
                session = Session.getDefaultInstance(props, null);
                store = session.getStore("imaps");
                // IMAP first tries without a port and retries with the configured one only if that
                // fails.
                try { store.connect(host, username, password); }
                catch (Exception e) { store.connect(host, portNumber, username, password); }
            } else if (accountType.equals("POP3")) {
                session = Session.getDefaultInstance(props, null);
                store = session.getStore("pop3");
                if (portNumber != 0)
                    store.connect(host, portNumber, username, password);
                else
                    store.connect(host, username, password);
            }

            // POP3, or any call that passes stores (as AccountPollTask does), searches the inbox
            // now; store and folder are added before open so the caller can still close them if
            // opening fails.
            if (accountType.equals("POP3") || stores != null) {

                if (stores != null)
                    stores.add(store);

                folder = store.getFolder("Inbox");
                if (folders != null)
                    folders.add(folder);
                folder.open(Folder.READ_ONLY);
                FlagTerm term = new FlagTerm(new Flags(Flags.Flag.SEEN), false); // only unread mail
                Message[] messages = folder.search(term);
                markConnected(account);

                // With no unread mail the watermark drops to 0, so the next POP3 message is
                // accepted whatever its number, e.g. message 1 after a watermark of 12.
                if (messages.length == 0)
                    settings.storeInt("lastCheckedMessageNumber:" + account[5] + "@" + account[6], 0);

                return messages;

            } else if (accountType.equals("IMAP")) {

                // A folder that is not an IMAPFolder is polled every 60000 ms by an
                // AccountPollTask, which passes lists and so takes the search path above.
                folder = store.getFolder("Inbox");

                // IMAP folders stay open and are watched in idle mode; others are polled
                if (folder instanceof IMAPFolder) {

                    // New messages are reported through MessageListener; the IdleWatcher thread is
                    // recorded so reset can shut it down.
                    folder.addMessageCountListener(new MessageListener(self,
                            account, folder));
                    folder.open(Folder.READ_ONLY);

                    IdleWatcher idleWatcher = new IdleWatcher(self,
                                store, folder, (IMAPFolder) folder, 30000);
                    idleWatchers.add(idleWatcher);
                    idleWatcher.start();

                    markConnected(account);

                } else
                    scheduleAccount(account, null, 60000);
            }

        } catch (Exception e) {

            // An error whose message starts with "maildb_burst" is logged only as a locked
            // account; others are reported with the account name and host.
            if (e.getMessage() != null && e.getMessage().startsWith("maildb_burst"))
                    logDebug("account is locked");
            else {
                logMessage("Failed to connect to account:" + account[1] +
                        " with server:" + host, 5);
                logException(e);
            }

            // store is still null if getStore failed; the exception that causes is swallowed like
            // any close error.
            try { store.close(); } catch (Exception innerE) { }
        }

        return null;
    }

    /**
     * Splits on spaces, quotes, brackets and similar marks and returns the first token containing
     * "@" with angle brackets removed, or null if none has one. Example: Name <user@host> gives
     * user@host.
     */
    private String extractAddress(String input) {
        StringTokenizer st = new StringTokenizer(input, " \"()/\\'[]{}|`");
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            int pos = s.indexOf("@");
            if (pos >= 0) {
                s = s.replace("<", "");
                s = s.replace(">", "");
                return s;
            }
        }
        return null;
    }

    /**
     * Drains pendingBatches on a new thread unless one is already draining, then starts delivery
     * of the bundles produced.
     */
    final void startProcessing() {

        if (!queueBusy) {
            queueBusy = true;
            new Thread(new Runnable() {
                public void run() {
                    while (pendingBatches.size() > 0) {

                        // Oldest batch first; the folder slot may hold null.
                        Vector b = (Vector) pendingBatches.remove(0);
                        String[] account = (String[]) b.elementAt(0);
                        Message[] messages = (Message[]) b.elementAt(1);
                        Store store = (Store) b.elementAt(2);
                        Folder folder = null;
                        if (b.elementAt(3) != null)
                            folder = (javax.mail.Folder) b.elementAt(3);

                        processMessages(account, messages, store, folder);
                    }
                    startDelivery();
                    queueBusy = false;
                }
            }).start();
        }
    }

    private void markConnected(String[] account) {

        if (!connectedAccounts.contains(account[0])) {
            connectedAccounts.add(account[0]);
            logDebug("Connected to " + account[1]);
        }
    }

    /**
     * Rebuilds the enabled-account and Exchange-client lists, keeping only accounts whose
     * account[17] is "On". Each Exchange account gets a client that tries to connect now, and the
     * client is stored even when connecting fails, so indexes stay aligned.
     */
    final void loadAccounts() {
        if (accountStore == null)
            accountStore = new AccountDatabase(service);

        enabledAccounts = new ArrayList();
        exchangeHandlers = new ArrayList();

        ArrayList accounts = accountStore.queryAccounts("", null);
        Iterator iterAccounts = accounts.iterator();
        while (iterAccounts.hasNext()) {
            String[] account = (String[]) iterAccounts.next();
            if (account[17] != null && account[17].equals("On")) {
                enabledAccounts.add(account);
                if (account[4].equals("EXCHANGE")) {

                    ExchangeClient excClient = new ExchangeClient(service);
                    boolean success = excClient.connect(account);

                    if (success) {
                        String seconds = account[18];
                        Integer delay = null;
                        try {
                            delay = Integer.parseInt(seconds.substring(0, seconds.indexOf(" ")));
                        } catch (Exception e) {    }
                        markConnected(account);
                    }

                    exchangeHandlers.add(excClient);
                } else {
                    exchangeHandlers.add(null);
                }
            }
        }
    }

    /**
     * Debug and error output goes through the background service's speech methods, prefixed with
     * "EmailRec>".
     */
    private void logDebug(String msg) {
        BackgroundService.instance.speakText("EmailRec>" + msg);
    }

    private void logMessage(String msg, int messageType) {
        BackgroundService.instance.speakTextWithType(msg, messageType);
    }
	
	/**
	 * Reread on every lookupSender call, so a changed default group applies to the next message.
	 */
	private void loadDefaultGroup() {
		defaultGroupId = settings.getValue("defaultGroupID", true);
	}
	
	/**
	 * Starts a delivery thread unless one runs; it calls deliverPending until pendingBundles is
	 * empty, waiting 10 s after each attempt that delivers nothing, so blocked delivery is retried
	 * as long as bundles remain.
	 */
	final void startDelivery() {

        if (!deliveryBusy) {
            deliveryBusy = true;

            new Thread(new Runnable() {
                public void run() {

                    boolean packageDelivered;

                    while (pendingBundles.size() > 0) {

                        packageDelivered = deliverPending();

                        if (!packageDelivered) { // we have to wait awhile
                            try { Thread.sleep(10000); } catch (Exception e) {}
                        }
                    }
                    deliveryBusy = false;
                }
            }).start();
        }
    }

    /**
     * Hands every queued bundle on, or returns false without touching the queue when delivery must
     * wait: muted, messages held, silent mode observed with the ringer not normal, or a phone call
     * not idle.
     */
    final boolean deliverPending() {

        String muted = settings.getValue("IamMuted", true);
        if (muted != null && muted.equals("On"))
            return false;

        String hold = settings.getValue("HoldMessages", true);
        if (hold != null && hold.equals("Yes"))
        	return false;

        String obey = settings.getValue("ObserveSilentModeEmail", true);

        if (obey != null && obey.equals("On")) {
            AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
            if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
                return false;
        }

        TelephonyManager tmgr = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);

        if (tmgr.getCallState() == TelephonyManager.CALL_STATE_IDLE) {

            String cname = service.getPackageName() + ".ActivityMain";

            final PowerManager.WakeLock wakeLock;
            PowerManager pWrMgr = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
            if (pWrMgr != null) {
                // A full wake lock that wakes the screen is held during delivery and released by a
                // separate thread 60 s after the loop ends.
                wakeLock = pWrMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());
            } else
                wakeLock = null;

            if (null != wakeLock)
                wakeLock.acquire();

            ArrayList removedItems = new ArrayList();
            // Only bundles present now are handled; any added during the loop wait for the next
            // call.
            int pendingCount = pendingBundles.size();

            for (int x=0; x < pendingCount; x++) {

                Bundle b = (Bundle) pendingBundles.get(x);
                String handleMode = b.getString("HandleMode");

                // Speak, notify and prompt modes go to the command processor's read-aloud queue;
                // any other mode opens the main activity with the bundle as extras.
                if (handleMode.startsWith("SpeakSoftly") || 
            			handleMode.startsWith("Notify") ||
            			handleMode.endsWith("Prompt")) {

                    // launch background service
                    if (BackgroundService.commandProcessor == null || BackgroundService.instance == null)  {
                        // Starts the background service and gives it 5 s before polling for the
                        // command processor.
                        Intent i = new Intent("com.mellano.voicerec.BACKGROUND_SERVICE").setPackage(service.getPackageName());
                        service.startService(i);

                        try { Thread.sleep(5000); } catch (Exception e) {}
                    }

                    // enqueue the message for read aloud

                    int tries = 0;

                    // Waits up to about 100 s, one second per try, for the command processor and
                    // its modes.
                    while (tries < 100) {
                        if (BackgroundService.commandProcessor == null || !BackgroundService.commandProcessor.initialized) {
                            try { Thread.sleep(1000); } catch (Exception e2) { /* surrender */ }
                            tries++;
                            continue;
                        }

                        EmailReadMode erm = (EmailReadMode) BackgroundService.commandProcessor.emailReadMode;
                        erm.enqueueMessage(b);
                        break;
                    }

                    if (tries >= 99)
                        logDebug("Failed to deliver message to EmailRec");

                } else {

                    Intent dlvApp = new Intent("android.intent.action.MAIN");
                    dlvApp.setComponent(new ComponentName(service.getPackageName(), cname));
                    dlvApp.putExtras(b);
                    dlvApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    service.startActivity(dlvApp);
                }

                // Removed after its attempt even if the wait for the command processor ran out.
                removedItems.add(b);

                // A 10 s pause follows each bundle, so 3 bundles keep this thread busy for at
                // least 30 s.
                try { Thread.sleep(10000); } catch (Exception e) {}
            }

            // Removing by object after the loop keeps the indexes used above valid.
            for (Object pndBundle: removedItems)
                pendingBundles.remove(pndBundle);

            if (null != wakeLock) {
                new Thread(new Runnable() { public void run() { try { Thread.sleep(60000); } catch (Exception e) {} wakeLock.release(); } }).start();
            }

        } else {
            return false;
        }

        return true;
    }
	
	
	/**
	 * Cuts quoted reply text at case-insensitive markers "original message", "from:", "date:" and
	 * "wrote:", tried in that order, each chosen only when it lies before the later-listed markers
	 * present; a marker at position 0 is ignored. For "original message" the cut is at the last CR
	 * before it, else the last LF, else a "----", else the marker. Example:
	 * "Thanks\r\n-----Original Message-----" has the marker at 13 and a CR at 6, leaving "Thanks".
	 */
	public String stripQuotedText(String body) {

        int p0 = body.toLowerCase().indexOf("original message");
        int p1 = body.toLowerCase().indexOf("from:");
        int p2 = body.toLowerCase().indexOf("wrote:");
        int p3 = body.toLowerCase().indexOf("date:");

        if ((p0 > 0) && (p0 < p1 || p1 < 0) &&
            ((p0 < p2) || (p2 < 0)) &&
            ((p0 < p3) || (p3 < 0))) {

            int p4 = body.substring(0, p0).lastIndexOf("\r");
            if (p4 > 0) {
                body = body.substring(0, p4);
            } else {
                p4 = body.substring(0, p0).lastIndexOf("\n");
                if (p4 > 0) {
                    body = body.substring(0, p4);
                } else {
                    p4 = body.substring(0, p0).indexOf("----");
                    if (p4 > 0) {
                        body = body.substring(0, p4);
                    } else {
                        body = body.substring(0, p0);
                    }
                }

            }

        } else if ((p1 > 0) &&
                ((p1 < p2) || (p2 < 0)) &&
                ((p1 < p3) || (p3 < 0))) {

                // A "from:" or "date:" marker cuts at the marker itself, keeping the text before
                // it.
                body = body.substring(0, p1);

        } else if ((p3 > 0) && ((p3 < p2) || (p2 < 0))) {

                body = body.substring(0, p3);

        } else if (p2 > 0) {

            // For "wrote:", the cut moves back to the last line break before it, dropping the
            // attribution line that holds the marker.
            int p5 = body.substring(0, p2).lastIndexOf("\r");
            if (p5 > 0) {
                body = body.substring(0, p5);
            } else {
                p5 = body.substring(0, p2).lastIndexOf("\n");
                if (p5 > 0) 
                    body = body.substring(0, p5);
                else
                    body = body.substring(0, p2);
            }

        } else {

            // With no usable marker, the body ends two characters before the first CR or LF
            // followed by ">", else at a triple CRLF, else it is returned whole.
            p1 = body.indexOf("\r>");
            
            if (p1 > 0) {
                body = body.substring(0, p1 - 2);

            } else {
                p1 = body.indexOf("\n>");

                if (p1 > 0) {
                    body = body.substring(0, p1 - 2);

                } else {
                    p1 = body.indexOf("\r\n\r\n\r\n");
                    if (p1 > 0) {
                        body = body.substring(0, p1);
                    }
                }
            }
        }

        return body;
    }

    /**
     * Set by extractPartText to whether the last text part read was HTML.
     */
    private boolean lastPartWasHtml = false;
	
	/**
	 * For multipart mail only the first part that yields text is used, with quoted replies
	 * stripped. Any failure is logged and replaced by a fixed apology sentence, so a string is
	 * always returned.
	 */
	@SuppressWarnings("deprecation")
	private String extractText(Message message) {
        
		StringBuffer buffer = new StringBuffer();
		Part part;
		
		try {
			Object body = message.getContent();
			
			if (body instanceof Multipart) {
				
				Multipart parts = (Multipart) body;

                for (int i = 0; i < parts.getCount(); i++) {
					
					part = parts.getBodyPart(i);
					part.getContentType();

                    String parttext = extractPartText(part);
					if (parttext != null) {
						buffer.append(stripQuotedText(parttext));
						break;
					}
				}
			
			} else {				
				buffer.append(stripQuotedText(body.toString()));
			}
			
		} catch (Exception e) {
			
			logException(e);
			buffer.append("I encountered a problem accessing the text of the message");
		}

        return buffer.toString();
    }

    /**
     * Every text part, plain ones included, goes through Html.fromHtml. In multipart/alternative
     * an HTML part returns at once, a plain part is kept only if no HTML follows, and any other
     * type returns its own result at once. Other multiparts return the first sub-part with text,
     * and non-text parts give null. Example: alternative [text/plain, text/html] returns the HTML
     * text.
     */
    private String extractPartText(Part p) throws IOException, MessagingException {

        String str = null;

        if (p.isMimeType("text/*")) {
            str = (String) p.getContent();
            lastPartWasHtml = p.isMimeType("text/html");
            str = Html.fromHtml(str).toString();

        } else if (p.isMimeType("multipart/alternative")) {
            // prefer html text over plain text
            Multipart mp = (Multipart) p.getContent();
            String text = null;
            
            for (int i = 0; i < mp.getCount(); i++) {
                Part bp = mp.getBodyPart(i);
                if (bp.isMimeType("text/plain")) {
                    if (text == null) 
                        text = extractPartText(bp);
                    
                } else if (bp.isMimeType("text/html")) {
                    String text3 = extractPartText(bp);
                    if (text3 != null)
                        return Html.fromHtml(text3).toString();

                } else {
                    return extractPartText(bp);
                }
            }

            return text;

        } else if (p.isMimeType("multipart/*")) {

            Multipart mp2 = (Multipart) p.getContent();
            for (int i = 0; i < mp2.getCount(); i++) {
                String text4 = extractPartText(mp2.getBodyPart(i));
                if (text4 != null)
                    return Html.fromHtml(text4).toString();
            }
        }

        return str;
    }

    public void logException(Exception e) {

        logDebug(e.getMessage());

        StringBuffer sb = new StringBuffer();
        for (StackTraceElement ste: e.getStackTrace())
            sb.append(ste.toString() + "\n");

        logDebug(sb.toString());
    }

    public void cancelTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Each account gets its own Timer, first run after 3 s and then every delay ms, recorded so
     * reset can cancel it; excClient is null except for Exchange accounts.
     */
    public void scheduleAccount(String[] account, ExchangeClient excClient, long delay) {
        try {
            Timer t = new Timer();
            timers.add(t);
            AccountPollTask task = new AccountPollTask(this, account, excClient);
            t.schedule(task, 3000, delay);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Looks up every sender; when several match, the last match sets ContactID and ContactName.
     */
    public boolean resolveContacts(Bundle messageBundle) {

        String[] emailAddresses = messageBundle.getStringArray("fromAddress");
        boolean contactFound = false;

        for (String addr: emailAddresses) {
            String[] contactInfo;
            contactInfo = lookupSender(addr);
            if (!contactInfo[0].equals("")) {
                contactFound = true;
                messageBundle.putString("ContactID", contactInfo[0]);
                messageBundle.putString("ContactName", contactInfo[1]);
            }
        }
        return contactFound;
    }

    /**
     * Construction starts setup at once on a background thread.
     */
    public EmailPoller(BackgroundService parent) {

        service = parent;
        self = this;
        startSetup();
    }

    /**
     * Locks this, the same lock the setup thread holds while loading accounts, so a reset waits
     * for a running setup before starting a newer one; an exception while stopping retries the
     * whole step every 5 s.
     */
    public synchronized void reset() {
        while (true) { //  sometimes things are busy and we can't reset
            try {
                if (idleWatchers != null) {

                    for (Object obj: idleWatchers)
                        ((IdleWatcher)obj).shutdown();
                    idleWatchers.clear();
                    for (Object obj2: timers)
                        cancelTimer((Timer) obj2);
                    timers.clear();
                    startSetup();
                }
                break;

            } catch (Exception e) {
                try { Thread.sleep(5000); } catch (Exception e2) {}
            }
        }
    }

    public void startSetup() {

        final int setup = ++setups;
        new Thread(new Runnable() {

            public void run() {

                // Replaced before the lock is taken, even by a setup that will later give way.
                connectedAccounts = new ArrayList();

                settings = new SettingsStore(service);
                contacts = new ContactDirectory(service);
                groups = new ContactGroupStore(service);

                silentModeActive = settings.isDebugEnabled();

                // Example: two calls within 5 s raise setups to 2 and then 3; the thread holding 2
                // wakes, finds 2 != 3 and returns, so only the latest builds timers and watchers.
                try { Thread.sleep(5000); } catch (Exception e) {}

                // one setup at a time, and reset waits for it: each account gets one watcher
                synchronized (self) { if (setup != setups) return;
                loadAccounts();

                try {
                    Iterator iterAccounts = enabledAccounts.iterator();
                    int i = 0;

                    while (iterAccounts.hasNext()) {
                        String[] account = (String[]) iterAccounts.next();

                        // The period is the number before the first space of account[18], in
                        // minutes: text starting "5 " gives 5 × 60000 = 300000 ms, and anything
                        // unparsable gives 60000.
                        if (account[4].equals("POP3") || account[4].equals("EXCHANGE")) {

                            long delay;
                            String enteredValue;

                            try {
                                enteredValue = account[18];
                                long delayNumber = Long.parseLong(enteredValue.substring(0, enteredValue.indexOf(" ")));
                                delay = delayNumber*60000;

                            } catch (Exception e) {
                                delay = 60000; // never could parse
                            }

                            // i counts every enabled account, as loadAccounts did, so
                            // exchangeHandlers.get(i) belongs to this account.
                            scheduleAccount(account, (ExchangeClient) exchangeHandlers.get(i), delay);

                        } else if (account[4].equals("IMAP")) {

                                // Without lists fetchNewMessages opens the idle watcher, or
                                // schedules polling when the folder cannot idle.
                                fetchNewMessages(account, null, null);
                        }
                        i++;
                    }

                } catch (Exception e) {}
                }
            }

        }).start();
    }

    /**
     * Returns {contactId, contactName}, both empty when nothing matches. With a default group set,
     * only a contact in that group counts and the first one wins; without one, the first contact
     * with the address is taken.
     */
    public String[] lookupSender(String fromAddress) {

        loadDefaultGroup();

        String contactId = "";
        String contactName = "";

        String email = extractAddress(fromAddress);

        if (email != null && !email.equals("")) {
            ArrayList arr = contacts.findByEmail(email);
            Iterator iter = arr.iterator();
			if (defaultGroupId != null && !defaultGroupId.equals(""))
				 defaultgrouploop: while (iter.hasNext()) {
				 String[] contactRecord = (String[]) iter.next();
                 ArrayList groupList = groups.getContactGroups(contactRecord[0]);
                 Iterator groupIter = groupList.iterator();
                 while (groupIter.hasNext()) {
                        String[] groupRecord = (String[]) groupIter.next();
                        if (groupRecord[0].equals(defaultGroupId)) {
                            contactId = contactRecord[0];
                            contactName = contactRecord[1];
                            break defaultgrouploop;
                        }
                    }
                }

			// With a default group set and no member found, the empty pair is returned rather than
			// another contact.
			if (contactId.equals("")) {
				if (defaultGroupId != null && !defaultGroupId.equals(""))
					return new String[] { contactId, contactName };

					if (iter.hasNext()) {
						String[] contactRecord = (String[]) iter.next();
						contactId = contactRecord[0];
						contactName = contactRecord[1];
					}
				}
        }

        return new String[] { contactId, contactName };
    }
}
