/*
 * Runs a spoken email dialog. A CreateEmail or ReplyEmail parse in processParseResults fills in
 * recipients, subject and message text. promptNextStep then asks for the first missing piece by
 * setting nextStep and enabling the details grammar, so the next utterance lands in the matching
 * rule branch. Contact and dictation choice lists come back through listItemSelected, and the edit
 * dialog comes back through setEdittext or setEditCancel. sendEmail ends the flow by sending on a
 * background thread through AccountDatabase or by opening a chooser intent. The draft fields are
 * shared across all these calls, and loadLastReceived fills the static last-received fields before
 * a reply.
 */
package com.mellano.voicerec;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * <p>Title: EmailMode</p>
 * <p>Description: This class handles all of the possible email actions.
 * It has the ability to create a message that is either sent in the background or sent using the phone's email client.</p>
 */ 
public class EmailMode extends VoiceRecognitionHandler
{	  
	/**
	 * Holds the timestamp of the cached last received message. It is 0 until loadLastReceived
	 * finds a larger stored value, and it serves as both the reload guard and the source of the
	 * Sent line, read as milliseconds by new Date.
	 */
	static long lastReceivedTime;
	static String lastReceivedContact;
	static String lastReceivedFromAddress;
	/**
	 * Passed to replyToMessage as the reply's address argument, and printed on the To line of the
	 * quoted header.
	 */
	static String lastReceivedToAddress;
	static String lastReceivedFromId;
	static String lastReceivedFromName;
	static String lastReceivedMessage;
	static String lastReceivedSubject;
	static String lastReceivedRecipient;
	/**
	 * Together with lastReceivedAccountRecNum, this is passed to replyToMessage to identify which
	 * message the reply answers.
	 */
	static String lastReceivedMessageNumber;
	/**
	 * Compared with "1". A count of "1" or a missing count presets replyAll to "false" during a
	 * spoken reply.
	 */
	static String lastReceivedRecipientCount;
	/**
	 * The record key handed to accountDb.getAccount and replyToMessage. The account type is read
	 * from element 4 of the returned array.
	 */
	static String lastReceivedAccountRecNum;
	
	/**
	 * These names are passed to parser.setActiveGrammar to switch the recognizer to the follow-up
	 * grammars. Passing null instead turns the follow-up grammar off.
	 */
	private static String emailDetailsGrammarName = "com.mellano.EmailDetails";
	private static String confEmailGrammarName = "com.mellano.ConfEmail";
	
	/**
	 * Holds the ids of contacts that became recipients, each stored once. sendEmail marks each one
	 * contacted after a send is started. It is null after a cancel until a new Create or Reply
	 * command rebuilds it.
	 */
	private ArrayList contactIds;
	/**
	 * Holds the TO list without duplicates. An empty list sends promptNextStep to the recipient
	 * step and makes contact lookups report "no address". The list must be non-null before
	 * promptNextStep or listItemSelected runs.
	 */
	ArrayList toAddresses;
	ArrayList ccAddresses;
    /**
     * Holds the dictated sentences in order. FormatUtils.joinSentences turns them into the body at
     * send time, and "again" and "select" remove the last entry.
     */
    ArrayList messageParts;
    /**
     * Holds the alternatives shown in the choice list, with the try-again item added last, so
     * selectedIndex equal to size - 1 means "say again".
     */
    private ArrayList lastChoices;
    
    RuleGrammar emailDetailsGrammar;
    RuleGrammar confEmailGrammar;
    
    /**
     * Set from the "action" and "responseID" tags of each parse. responseId picks the response
     * group through modeName + "/" + responseId.
     */
    String action;
    String response;
    String responseId;
    /**
     * Holds the rule activated after a recognition is handled. null makes the common tail disable
     * the active grammar.
     */
    String nextStep;
    /**
     * Passed to showResponse. modeIdentifier keeps the dialog in this mode. When viaConfirm is set
     * and the value is still -1 after the loop, processParseResults shows nothing and returns
     * false.
     */
    int nextModeId;
	/**
	 * Holds the contact ids returned by displayContactSelector, indexed by the selectedIndex of
	 * the SelectContact list.
	 */
	ArrayList contactChoices;
	/**
	 * After a contact is chosen, "" sends the flow through promptNextStep, while a rule name
	 * re-prompts that rule.
	 */
	String pendingRuleName;
	/**
	 * Holds the value of the CC tag. Exactly "cc" routes found addresses into ccAddresses, and any
	 * other value routes them into toAddresses.
	 */
	String ccFlag;
	/**
	 * Holds the account id from the emailID tag of a CreateEmail parse. "" makes sendEmail use the
	 * default account.
	 */
	String emailId = "";
	/**
	 * null means the reply-all question is still open. Otherwise the value, usually "true" or
	 * "false", is passed unchanged to replyToMessage.
	 */
	String replyAll;
	String subject = "";
	/**
	 * "ReplyEmail" selects the reply path in promptNextStep and sendEmail. Any other value,
	 * including the initial "", takes the new-mail path.
	 */
	String currentAction = "";
	boolean repliedToLastMessage = true;
	/**
	 * Set only when the user says "edit" while dictating. It makes promptNextStep open the edit
	 * dialog instead of sending directly.
	 */
	boolean editingMessage = false;     
	/**
	 * Set during a spoken reply when the utterance was more than a bare reply command. sendEmail
	 * then asks for confirmation before sending.
	 */
	boolean needsConfirmation = false;
	
	/**
	 * Sets mode 10007 and the name "Email". modeName also builds the grammar paths and the
	 * response keys used throughout.
	 */
	public EmailMode(ActivityMain aMain, GrammarLoader gl)
	{
		super(aMain, gl);
		modeIdentifier = 10007;
        modeName = "Email";
        
        //Load Grammars
        gl.loadGrammars(this);
    }
        
    /**
     * Loads the main grammar and the two follow-up grammars explicitly. A failure is logged and
     * the constructor still returns, and any grammars loaded before the failure stay in
     * ruleGrammars.
     */
    public EmailMode(ContextHolder aMain, GrammarLoader gl)
    {
        super(aMain, gl);
        modeIdentifier = 10007;
        modeName = "Email";
        
        //Load Grammars
        try {
        	RuleGrammar grammar = gl.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
	        // These keywords are set only on the main grammar. The details and confirmation
	        // grammars are reached only through setActiveGrammar.
	        grammar.setKeywords(new String[] {"email", "e-mail", "suggestion", "suggest", "problem", "issue", "reply"});
	        ruleGrammars.add(grammar);
	        
	        emailDetailsGrammar = gl.loadGrammar(modeName + "/EmailDetails.jsgf", this);
	        // Starts disabled so that details rules such as getsubject cannot match until
	        // promptNextStep or addRecipient activates this grammar.
	        emailDetailsGrammar.setEnabled(false);
	        ruleGrammars.add(emailDetailsGrammar);
	        
	        confEmailGrammar = gl.loadGrammar(modeName + "/ConfEmail.jsgf", this);
	        confEmailGrammar.setEnabled(false);
	        ruleGrammars.add(confEmailGrammar);
        } catch (Exception x) {
        	aMain.logMessage("Failed to load grammar: " + modeName + ".jsgf");
        	aMain.logException(x);
        }
    }
    
    /**
     * Custom method for converting an arraylist to a string array
     * @param dataArr ArrayList object to be converted
     * @return String array of data from the arraylist
     */
    final String[] toStringArray(ArrayList dataArr)
    {
        // Every element must be a String, or a ClassCastException is thrown. An empty list gives
        // an empty array.
        String[] s = new String[dataArr.size()];
        int i = 0;
        Iterator iterator = dataArr.iterator();
        while(iterator.hasNext()) {
        	String value = (String)iterator.next();
            s[i++] = value;
        }
        return s;
    }
    
    /**
     * Reads the last received message fields from settings keys with the "Email" prefix into the
     * static fields. Reply handling calls it before reading lastReceivedSubject.
     */
    private void loadLastReceived()
    {
    	//Load last message received information
		String strLastMessageReceived = parent.settings.getValue("EmaillastMessageReceived", true);
		// The statics are shared by every instance and reload only when the stored timestamp is
		// newer than the cached one. lastReceivedTime starts at 0, so the first stored value
		// always loads. A non-numeric stored value throws NumberFormatException.
		if(strLastMessageReceived != null && Long.parseLong(strLastMessageReceived) > lastReceivedTime)
		{
			lastReceivedTime = Long.parseLong(strLastMessageReceived);
			EmailMode.lastReceivedFromAddress = parent.settings.getValue("EmaillastReceivedFromAddress", true);
			EmailMode.lastReceivedToAddress = parent.settings.getValue("EmaillastReceivedToAddress", true);
			EmailMode.lastReceivedFromId = parent.settings.getValue("EmaillastReceivedFromID", true);
			EmailMode.lastReceivedFromName = parent.settings.getValue("EmaillastReceivedFromName", true);
			EmailMode.lastReceivedMessage = parent.settings.getValue("EmaillastReceivedMessage", true);
			EmailMode.lastReceivedSubject = parent.settings.getValue("EmaillastReceivedSubject", true);
			EmailMode.lastReceivedMessageNumber = parent.settings.getValue("EmaillastReceivedMessageNumber", true);
			EmailMode.lastReceivedRecipientCount = parent.settings.getValue("EmaillastReceivedRecipientCount", true);
			EmailMode.lastReceivedAccountRecNum = parent.settings.getValue("EmaillastReceivedEmailAccountRecNum", true);
			String strRepliedToLastMessage = parent.settings.getValue("EmailrepliedToLastMessage", true);
			// Any stored value other than the exact text "true", including a missing one, gives
			// false.
			repliedToLastMessage = (strRepliedToLastMessage != null && strRepliedToLastMessage.equals("true"));
			String strCurrentProximity = parent.settings.getValue("EmailcurrentProximity", true);
			// Only the exact text "true" turns proximity on.
			ActivityMain.proximityMonitor.setNear(("true".equals(strCurrentProximity) ? true : false));
		}
    }
    
    /**
     * Returns true when a reply is waiting for confirmation or when a send or chooser has been
     * started, and false if anything throws. There are three paths: a reply through
     * replyToMessage, a background send through a known account, or the system chooser when no
     * account is found.
     */
    private boolean sendEmail() {
    	try {
	        // Declared final so that the background Runnables can use it after this method
	        // returns.
	        final AccountDatabase accountDb = new AccountDatabase(parent);
	        if(currentAction.equals("ReplyEmail"))
	        {
	        	// needsConfirmation is cleared by the EmailConf branch before it calls back in, so
	        	// the second pass sends instead of asking again. A missing ConfirmEmail setting
	        	// counts as On.
	        	if(needsConfirmation && !parent.confirmationsDisabled)
				{
					String strConfirmEmail = parent.settings.getValue("ConfirmEmail", true);
					if(strConfirmEmail == null || strConfirmEmail.equals("On"))
					{
						//Get confirmation from the user
						response = FormatUtils.joinSentences(messageParts);
						// The confirmation prompt reads the joined draft back, followed by
						// response 21 with "&persons" replaced by the sender's name.
						response += getResponse(modeName + "/" + modeName, 21);
						response = response.replace("&persons", lastReceivedFromName);
						
						// The user's answer arrives as a parse whose action is "EmailConf". That
						// branch clears needsConfirmation and calls sendEmail again.
						nextStep = "confirmemail";
						parser.setActiveGrammar(this, confEmailGrammarName);
						nextModeId = modeIdentifier;
						// Returns before any send thread starts. Nothing is sent until the user
						// answers the confirmation grammar.
						return true;
					}
				}
	        	
	        	//Sending the reply in a separate thread
				new Thread(new Runnable() {
					public void run()
					{
						// The account is looked up inside the thread, so the database read does
						// not block the recognition callback.
						String[] accountInfo = accountDb.getAccount(lastReceivedAccountRecNum);
						String finalMessage = FormatUtils.joinSentences(messageParts);
						// Element 4 of the account record is compared with "EXCHANGE". For every
						// other account type, this code quotes the original message itself.
						if(!accountInfo[4].equals("EXCHANGE")) {
							//Manually add the original message to the outbound message
							finalMessage += "\r\n" + buildOriginalMessageHeader();
						}
						// Passes the reply-all choice exactly as collected. promptNextStep only
						// reaches sendEmail after replyAll is non-null.
						accountDb.replyToMessage(lastReceivedAccountRecNum, lastReceivedMessageNumber, 
								lastReceivedToAddress, replyAll, finalMessage);
										
						//Set the flag indicating that we've replyed to the last recieved message
						parent.settings.setProfileValue("EmailrepliedToLastMessage", "true");
										
						//Clear the task list
						parent.clearTask(10034);
					}
				}).start();
				// The response is chosen before the background send finishes, so it does not
				// reflect the send's outcome.
				response = getResponse(modeName + "/" + responseId, 17);
	        } else {
	        	// Holds the account used for the background send, or null when neither emailId nor
	        	// a default account is available.
	        	String preEmailId;
		        // An empty emailId means "use the default account". If there is none, the mail
		        // goes through the system chooser instead of being sent in the background.
		        if(emailId.equals(""))
		        	preEmailId = accountDb.findDefaultAccount();
		        else
		        	preEmailId = emailId;
		            
	            if(preEmailId != null)
	            {
	            	// This final copy lets the anonymous Runnable capture the chosen account id.
	            	final String recipientId = preEmailId;
					new Thread(new Runnable() {
						public void run()
						{
							//Manually send the e-mail
			                accountDb.sendEmail(recipientId, toStringArray(toAddresses), 
			                		toStringArray(ccAddresses), subject, FormatUtils.joinSentences(messageParts));
												
							//Clear the task list
							parent.clearTask(10034);
						}
					}).start();
					// The success response is set here without waiting for accountDb.sendEmail to
					// finish.
					response = getResponse(modeName + "/" + responseId, 17);
	            } else {
	            	// Response 2 is chosen because the user now finishes the message in an
	            	// external client.
	            	response = getResponse(modeName + "/" + responseId, 2);
	            	// The chooser receives the same fields the background send would use: TO and
	            	// CC arrays, the joined body and the subject.
	            	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		            
			        //Build the different parts of the intent         
		            String to[] = toStringArray(toAddresses);
		            String cc[] = toStringArray(ccAddresses);
		            
		            //Add the intent extras
			        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);  
			        emailIntent.putExtra(Intent.EXTRA_CC, cc);
			        emailIntent.putExtra(Intent.EXTRA_TEXT, FormatUtils.joinSentences(messageParts));
			        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			        // Sets the MIME type used to match email clients in the chooser.
			        emailIntent.setType("plain/text"); 
			        
			        parent.launchIntent(Intent.createChooser(emailIntent, "Choose Email Client"));
			        
			        // The task is cleared on a fixed 30-second timer, whether or not the user
			        // finished in the chooser.
			        new Thread(new Runnable() {
						public void run()
						{
							try {
								// Sleeping on a separate thread keeps the caller free while the
								// chooser is open.
								Thread.sleep(30000);
							} catch(Exception x) {}
							//Clear the task list
							parent.clearTask(10034);
						}
					}).start();
	            }
	        }
	        
	        // Any exception, including one raised here, makes the method return false even after a
	        // send thread has started.
	        for(String contactId : (ArrayList<String>) contactIds)
				parent.contacts.markContacted(contactId);
			// Reached after any of the three send paths starts, so contacts are marked as
			// contacted before the send is known to have finished.
			return true;
    	} catch(Exception x) { }
    	return false;
    }
    
    /**
     * Build the text for a header that presents the original message in a reply.
     * @return the header text for the original message
     */
    final String buildOriginalMessageHeader()
    {
    	// Builds a quote block that starts with two CRLF line breaks and a separator, followed by
    	// From, Sent, To and Subject lines. Sent uses the pattern full weekday, full month,
    	// two-digit day, year, and 12-hour time with AM/PM.
    	return new StringBuffer()
    			.append("\r\n\r\n")
    			.append("-----Original Message-----\r\n")
    			.append("From: " + lastReceivedFromAddress + "]\r\n")
    			.append("Sent: " + FormatUtils.formatDate(new Date(lastReceivedTime), "EEEE, MMMM dd, yyyy hh:mm a") + "\r\n")
    			.append("To: " + lastReceivedToAddress + "\r\n")
    			.append("Subject: " + lastReceivedSubject + "\r\n")
				.toString();
    }
    
    /**
     * This initiates the email screens (step by step) for creating an email.
     * @param addr an email address, or a group identifier if it contains no "@"
     * @param addrName the contact identifier stored along with an email address
     */
    public void addRecipient(String addr, String addrName)
    {
    	// Starting a recipient flow discards any subject, message text and recipients from earlier
    	// drafts.
    	subject = "";
		// Fresh lists are created here, which satisfies promptNextStep's need for non-null
		// recipient lists when the flow starts from this entry point.
		messageParts = new ArrayList();
		contactIds = new ArrayList();
		toAddresses = new ArrayList();
		ccAddresses = new ArrayList();
		
		//Loading the initial information
		if(addr.contains("@")) {
			// A single address is added as given, and addrName is recorded as its contact id even
			// if that contact has no stored address.
			toAddresses.add(addr);
			if(!contactIds.contains(addrName))
				contactIds.add(addrName);
		} else {
			//Get the appropriate contacts
			ArrayList contacts = parent.contactGroups.getGroupMembers(addr);
			// Each group member's contact[1] is the contact id. Its addresses are added once each,
			// and the id is recorded once for markContacted.
			for(String[] contact : (ArrayList<String[]>) contacts) {
				//Build the list of email addresses from the contacts
				ArrayList emailAddresses = parent.contacts.getEmailAddresses(contact[1]);
				// A group member with no stored addresses adds nothing, and its id is also not
				// recorded.
				for(String[] emailAddr : (ArrayList<String[]>) emailAddresses) {	
					if(!toAddresses.contains(emailAddr[0]))
						toAddresses.add(emailAddr[0]);
						
					if(!contactIds.contains(contact[1]))
						contactIds.add(contact[1]);
					}
			}
		}
		
		// Prompts with response 6 and activates the addrecipient rule, so the user can name more
		// recipients or say "done" to go on to the subject.
		String strResponse = getResponse(modeName + "/" + modeName, 6);
		parser.setActiveRule(this, "addrecipient");
		parser.setActiveGrammar(this, emailDetailsGrammarName);
		
		parent.showResponse(strResponse, modeIdentifier);
    }
    
    /**
     * Steps are checked in a fixed order: reply-all choice, recipients, subject, message text,
     * then edit confirmation or sending. Each call advances to the first step still missing. This
     * method always returns false, so the callers' "if(promptNextStep()) break;" never breaks.
     */
    public boolean promptNextStep()
    {
    	// Only a reply asks for reply-all. A reply whose replyAll is already set goes on to the
    	// recipient check, which the sender's address has already satisfied.
    	if(currentAction.equals("ReplyEmail") && replyAll == null)
    	{
			//Prompt for reply-all or reply
			response = getResponse(modeName + "/" + responseId, 22);

			nextStep = "replyall";
			parser.setActiveGrammar(this, emailDetailsGrammarName);
			nextModeId = modeIdentifier;
    	}
    	else if(toAddresses.size() == 0)
		{
			//Prompt for the addresses to send the email to
			response = getResponse(modeName + "/" + responseId, 6);
			
			// addrecipient keeps its own rule active after each added name, so any number of
			// recipients can be spoken before "done".
			nextStep = "addrecipient";
			parser.setActiveGrammar(this, emailDetailsGrammarName);
			nextModeId = modeIdentifier;
		}
		else if(subject.equals(""))
		{
			//Prompt for the subject
			response = getResponse(modeName + "/" + responseId, 0);
			
			// Dictation mode is turned on so that the subject is captured as free text instead of
			// grammar words.
			nextStep = "getsubject";
			parser.setActiveGrammar(this, emailDetailsGrammarName);
			parser.setDictationMode(true);
			nextModeId = modeIdentifier;
		}
		else if(messageParts.size() == 0)
		{
			// PromptEmail also decides whether to use the short prompt (20) or the long one (1).
			String strPromptEmail = parent.settings.getValue("PromptEmail", true);
			// A missing PromptEmail setting counts as On.
			if(strPromptEmail != null && !strPromptEmail.equals("On"))
				response = getResponse(modeName + "/" + responseId, 20);
			else response = getResponse(modeName + "/" + responseId, 1);
			
			nextStep = "getmessage";
			parser.setActiveGrammar(this, emailDetailsGrammarName);
			parser.setDictationMode(true);
			nextModeId = modeIdentifier;
		} else if(editingMessage) {
			// A fresh AccountDatabase is used only to check for a default account. The send itself
			// builds its own database object.
			final AccountDatabase accountDb = new AccountDatabase(parent);
			// The edit dialog is shown only when a background send will follow. Otherwise
			// sendEmail falls back to the chooser.
			if(currentAction.equals("ReplyEmail") || !emailId.equals("")
				|| accountDb.findDefaultAccount() != null)
			{
				//Prompt for confirmation
				response = getResponse(modeName + "/" + modeName, 18);
				showEmailConfirmation();
			} else {
				//Send the email immediately
				sendEmail();
			}
			// Clearing the mode is safe here because either the dialog or sendEmail now drives the
			// next step.
			nextModeId = 0;
		} else {
			//Send the email immediately
			nextModeId = 0;
	        // nextModeId is set before the call because, for a reply that needs confirmation,
	        // sendEmail overwrites it with modeIdentifier and sets nextStep to "confirmemail".
	        sendEmail();
		}
		return false;
    }
    
    public void showEmailConfirmation()
    {
    	// The dialog is posted to the UI thread because recognition callbacks may run on another
    	// thread. The edited text comes back through setEdittext, and a cancel comes back through
    	// setEditCancel.
    	parent.runOnUiThread(new Runnable() {
			public void run() {
				parent.showEditDialog(true, EmailMode.this, FormatUtils.joinSentences(messageParts));
			}
        });
    }

	/**
	 * Handles three lists by name: SelectContact from an ambiguous recipient, and getsubject or
	 * getmessage from the "select" alternatives. Each branch shows its own response.
	 */
	@Override
	public void listItemSelected(String listName, String selectedItem, int selectedIndex)
	{
		
		//Checking to see if the contact selector list was the one selected
		if(listName.equals("SelectContact"))
		{
			// selectedIndex indexes the ids returned by displayContactSelector. ccFlag still holds
			// the value from the recognition that opened the list.
			String contactId = (String)contactChoices.get(selectedIndex);
			String strContactName = parent.contacts.getDisplayName(contactId);
			
			responseId = modeName;
			// Stays false when the chosen contact has no stored address. Response 9 then reports
			// that instead of response 6.
			boolean foundMatch = false;
			
		    //Load the contacts information (email, phone, etc)
			ArrayList emailAddresses = parent.contacts.getEmailAddresses(contactId);
			for(String[] emailAddr : (ArrayList<String[]>) emailAddresses) {	
				if(ccFlag.equals("cc"))
				{
					if(!ccAddresses.contains(emailAddr[0]))
						ccAddresses.add(emailAddr[0]);
				} else {
					if(!toAddresses.contains(emailAddr[0]))
						toAddresses.add(emailAddr[0]);
				}
				foundMatch = true;
			}
			
			// Unlike group members in addRecipient, the chosen contact's id is recorded even when
			// the contact has no addresses.
			if(!contactIds.contains(contactId))
				contactIds.add(contactId);
			
			//Checking to see if any addresses were added and respond accordingly
			if(toAddresses.size() == 0)
			{
				// Only TO addresses count here. A contact chosen as CC with no earlier TO address
				// ends the flow with response 13 and mode 10000.
				response = getResponse(modeName + "/" + modeName, 13);
				response = response.replace("&contactname", strContactName);
				nextModeId = 10000;
			} else {
				//Prompt for the next step depending on pendingRuleName
				if(pendingRuleName == null || pendingRuleName.equals(""))
				{
					// Reached when the selector was opened by the initial command, so the dialog
					// continues at the first missing step.
					promptNextStep();
				} else {
					//Process the contact identifier
					if(!foundMatch)
						response = getResponse(modeName + "/" + responseId, 9);
					else response = getResponse(modeName + "/" + responseId, 6);
					
					// Sends the user back to the rule that was interrupted, normally addrecipient,
					// so more names can follow.
					nextStep = pendingRuleName;
					parser.setActiveGrammar(this, emailDetailsGrammarName);
					nextModeId = modeIdentifier;
				}
			}
			
			//Updating the actions
			parser.setActiveRule(this, nextStep);
			// A null nextStep, as after promptNextStep's send branches, turns off the active
			// grammar.
			if(nextStep == null)
				parser.setActiveGrammar(this, null);
			
			// An empty response is skipped, so nothing is shown when no prompt was set.
			if(!response.equals(""))
				parent.showResponse(response, nextModeId);
		}
		
		//Checking to see if the subject list was selected
		if(listName.equals("getsubject"))
		{
			// The last entry is the try-again item added by addTryAgainMsg, so choosing it
			// re-prompts instead of taking text.
			if(selectedIndex == (lastChoices.size() - 1))
				response = "Say again";
			else {
				// The chosen alternative becomes the subject and is formatted as a sentence. The
				// flow then jumps straight to message dictation instead of going through
				// promptNextStep.
				subject = (String)lastChoices.get(selectedIndex);
				subject = FormatUtils.formatSentence(subject);
				response = getResponse(modeName + "/" + modeName, 1);
			}
			// The getmessage rule and dictation are activated in both cases, after "Say again" as
			// well.
			parser.setActiveRule(this, "getmessage");
			parser.setActiveGrammar(this, emailDetailsGrammarName);
			parser.setDictationMode(true);
			parent.showResponse(response, modeIdentifier);
		}
		
		//Checking to see if the message list was selected
		if(listName.equals("getmessage"))
		{
			if(selectedIndex == (lastChoices.size() - 1))
				response = "Say again";
			else {
				// The chosen alternative is appended as a new sentence. The entry removed by
				// "select" is not restored.
				String message = FormatUtils.formatSentence((String)lastChoices.get(selectedIndex));
				messageParts.add(message);
				
				String strPromptEmail = parent.settings.getValue("PromptEmail", true);
				String strReadbackEmail = parent.settings.getValue("ReadbackEmail", true);
				
				response = "";
				if(strReadbackEmail == null || strReadbackEmail.equals("On"))
					response = message;
					
				// For example, with ReadbackEmail on and PromptEmail on, the response is the
				// sentence, then ". ", then response 4. With PromptEmail off, it is just the
				// sentence, or response 19 when there is no readback.
				if(strPromptEmail != null && !strPromptEmail.equals("On"))
				{
					if(response.equals(""))
						response = getResponse(modeName + "/" + modeName, 19);
				} else {
					if(!response.equals(""))
						response += ". ";
					response += getResponse(modeName + "/" + modeName, 4);
				}
			}
			parser.setActiveRule(this, "getmessage");
			parser.setActiveGrammar(this, emailDetailsGrammarName);
			parser.setDictationMode(true);
			parent.showResponse(response, modeIdentifier);
		}
	}
	
	/**
	 * Walks the candidate parses, and each branch sets response, nextStep and nextModeId. The
	 * common tail after the loop activates nextStep and shows the user text and response. The
	 * dialog fields and the static reply fields persist between calls.
	 */
	@Override
	public boolean processParseResults(String results, Vector parses, boolean viaConfirm)
	{
		//Set the task list
		nextModeId = modeIdentifier;
		// This default stays in place when no branch sets a response, for example when no parse
		// passes checkRuleParse.
		response = "I'm sorry can you say that again?";
		
		nextStep = null;
		// When a parse came through confirmation, -1 marks that nothing has been handled yet. It
		// stays -1 only if no branch changes nextModeId.
		if(viaConfirm)
			nextModeId = -1;
		
		//Loop through the returned results
		String handledResults = "";
		// The loop ends only by break. Every break keeps the original results text for display.
		// Running out of parses replaces it with the text of the last parse that reached the end
		// of the body, or with "" if none did, for example when every parse failed checkRuleParse.
		for(Iterator iterator = parses.iterator(); ;)
        {
			if(!iterator.hasNext())
			{
				//Keep the results text only if a parse was handled
				results = handledResults;
				break;
			}
            RuleParse ruleParse = (RuleParse)iterator.next();
            
            //Checking to see if the grammar is in fact active
			if(!checkRuleParse(ruleParse))
				continue;
			
			//Get the initial results
            String ruleName = ruleParse.getRuleName().getSimpleRuleName();
            // action, responseID and cancel are read from every parse before any branch, so each
            // rule in the grammars supplies these tags.
            action = (String)parser.getTagValue("action", ruleParse);
            responseId = (String)parser.getTagValue("responseID", ruleParse);
            String strCancel = (String)parser.getTagValue("cancel", ruleParse);
            
            // A spoken cancel drops the whole draft and turns off the follow-up grammar.
            if(strCancel.equals("cancel"))
			{
            	//User cancelled the operation altogether
            	response = getResponse(modeName + "/" + modeName, 8);
            	
            	//Clear all saved data
    			subject = "";
    			messageParts = new ArrayList();
    			// The lists are left null. A later CreateEmail or ReplyEmail parse recreates them,
    			// while promptNextStep and listItemSelected need them non-null.
    			contactIds = null;
    			toAddresses = null;
    			ccAddresses = null;
				parser.setActiveGrammar(this, null);
	    		nextModeId = 10000;
	    		
	    		//Clear the task list
	    		parent.clearTask(10034);
				break;
			}
            
            // "select" opens the recognition alternatives for the last subject or sentence. The
            // choice comes back to listItemSelected under the current rule's name.
            if(strCancel.equals("select"))
            {
            	response = getResponse(modeName + "/" + modeName, 11);
				if(ruleName.equals("getsubject"))
				{
					response = response.replace("&type", "the Subject");
				} else {
					// Any rule other than getsubject removes the last dictated sentence, if any.
					if (messageParts.size() > 0)
						messageParts.remove(messageParts.size() - 1);
					// The placeholder wording follows the rule, and any rule other than getsubject
					// is treated as a sentence.
					response = response.replace("&type", "this sentence");
				}
		
				parser.setActiveGrammar(this, null);
				nextModeId = 0;
				parent.showUserText(results, 1);
				parent.showResponse(response, nextModeId);
				
		    	// The alternatives come from the parent's last recognition, so this list belongs
		    	// to the utterance being corrected.
		    	lastChoices = parent.lastRecognitionChoices;
		    	parent.showingChoices = true;
				addTryAgainMsg(lastChoices);
				parent.showChoiceList(lastChoices, 6, this, ruleName);
				// The text and response were already shown above. Clearing them stops the common
				// tail from showing them again.
				results = "";
				response = "";
                break;
            }
            
            //Process the user recipient selection
            if(ruleName.equals("addrecipient"))
            {
            	// The emailTo tag drives the recipient rule. "unknown" and "done" are handled
            	// first, and any other value adds recipients through the ID and groupID tags.
            	String strEmailTo = (String)parser.getTagValue("emailTo", ruleParse);
            	// An unrecognised recipient keeps the recipient rule active for another try.
            	// "done" falls through to promptNextStep, which moves on to the subject.
            	if(strEmailTo.equals("unknown"))
            	{
            		response = getResponse(modeName + "/" + responseId, 15);
            		nextStep = ruleName;
            		parser.setActiveGrammar(this, emailDetailsGrammarName);
            		nextModeId = modeIdentifier;
            		break;
            	}
            	
            	if(!strEmailTo.equals("done"))
            	{
	            	// A parse may carry both a contact ID and a group ID. Each adds its addresses
	            	// to the same list chosen by ccFlag.
	            	String emailIdentifier = (String)parser.getTagValue("ID", ruleParse);
	            	String groupId = (String)parser.getTagValue("groupID", ruleParse);
	            	ccFlag = (String)parser.getTagValue("CC", ruleParse);
	            	boolean foundMatch = false;
	            	
	            	if(!emailIdentifier.equals(""))
					{
						String duplicateContacts = (String)parser.getTagValue("IDs", ruleParse);
						// A non-empty IDs tag means the spoken name matched several contacts. A
						// selector opens, and the lookup resumes in listItemSelected.
						if(!duplicateContacts.equals(""))
						{
							// Storing the rule name makes listItemSelected re-prompt this
							// recipient rule instead of moving on.
							pendingRuleName = ruleName;
							parent.showUserText(results, 1);
						    
							response = getResponse(modeName + "/" + responseId, 16);
							String strContactName = (String)parser.getTagValue("contactname", ruleParse);
							response = response.replace("&contactname", strContactName);
							parent.showResponse(response, 0);
							
							contactChoices = displayContactSelector(duplicateContacts, "SelectContact");
							nextModeId = 0;
							results = "";
							response = "";
							break;
						}
						
						//Add the email addresses of the contact
						ArrayList emailAddresses = parent.contacts.getEmailAddresses(emailIdentifier);
						// Addresses are deduplicated per list, so naming the same contact twice
						// adds nothing new.
						for(String[] emailAddr : (ArrayList<String[]>) emailAddresses) {
							//Check to see if the name check was a CC
							if(ccFlag.equals("cc"))
							{
								//Checking the list of CC addresses
								if(!ccAddresses.contains(emailAddr[0]))
									ccAddresses.add(emailAddr[0]);
							} else {
								//Checking the list of TO addresses
								if(!toAddresses.contains(emailAddr[0]))
									toAddresses.add(emailAddr[0]);
							}
							foundMatch = true;
							
							// Here the id is recorded only when the contact has at least one
							// address, because this runs inside the address loop.
							if(!contactIds.contains(emailIdentifier))
								contactIds.add(emailIdentifier);
						}
					}
					
					if(!groupId.equals(""))
					{
						//Add all contacts from the specified group
						ArrayList contacts = parent.contactGroups.getGroupMembers(groupId);
						// Element 1 of each member record is the contact id, as in addRecipient.
						for(String[] contact : (ArrayList<String[]>) contacts) {
							ArrayList emailAddresses = parent.contacts.getEmailAddresses(contact[1]);
							for(String[] emailAddr : (ArrayList<String[]>) emailAddresses) {	
								//Check to see if the name check was a CC
								if(ccFlag.equals("cc"))
								{
									//Checking the list of CC addresses
									if(!ccAddresses.contains(emailAddr[0]))
										ccAddresses.add(emailAddr[0]);
								} else {
									//Checking the list of TO addresses
									if(!toAddresses.contains(emailAddr[0]))
										toAddresses.add(emailAddr[0]);
								}
								foundMatch = true;
								
								if(!contactIds.contains(contact[1]))
									contactIds.add(contact[1]);
							}
						}
					}
					
					//All of the responses possible from selecting a recipient
					if(!foundMatch)
					{
						// Picks response 9 when no named contact had an address, response 10 when
						// only a group was named and gave none, and response 7 after any match.
						if(groupId.equals(""))
							response = getResponse(modeName + "/" + responseId, 9);
						else response = getResponse(modeName + "/" + responseId, 10);
					} else response = getResponse(modeName + "/" + responseId, 7);
					
					// Keeps the recipient rule active so that more names can be added.
					nextStep = ruleName;
					parser.setActiveGrammar(this, emailDetailsGrammarName);
					nextModeId = modeIdentifier;
					break;
            	}
			}
            
            //Process the user subject selection
            if(ruleName.equals("getsubject"))
            {
            	// Plain dictated text becomes the subject. "again" and "try again" re-prompt, and
            	// "" or "done" fall through to promptNextStep.
            	String strEmailSubject = (String)parser.getTagValue("emailSubject", ruleParse);
            	// An empty or "done" subject falls through to promptNextStep, which asks again
            	// while subject is still "".
            	if(strEmailSubject.equals("") || strEmailSubject.equals("done"))
            		strEmailSubject = null;
            	if(strEmailSubject != null)
            	{
            		if(strEmailSubject.equals("again") || strEmailSubject.equals("try again"))
            		{
		            	response = getResponse(modeName + "/" + responseId, 0);
						
						nextStep = "getsubject";
						parser.setActiveGrammar(this, emailDetailsGrammarName);
						parser.setDictationMode(true);
						nextModeId = modeIdentifier;
						break;
            		}
            		
            		// The subject is read back with response 12, and the rule stays getsubject, so
            		// saying it again replaces it and "done" moves on.
            		subject = FormatUtils.formatSentence(strEmailSubject);
            		response = subject + ". " + getResponse(modeName + "/" + responseId, 12);
            		
            		nextStep = ruleName;
            		parser.setActiveGrammar(this, emailDetailsGrammarName);
            		parser.setDictationMode(true);
            		nextModeId = modeIdentifier;
					break;
            	}
            }
            
            //Process any messages being composed
            if(ruleName.equals("getmessage"))
            {
            	// Reset on every message utterance. Only "edit" sets it, which makes
            	// promptNextStep open the edit dialog instead of sending.
            	editingMessage = false;
            	// An empty emailMessage tag falls through to promptNextStep without changing the
            	// draft.
            	String strEmailMessage = (String)parser.getTagValue("emailMessage", ruleParse);
            	if(strEmailMessage.equals(""))
            		strEmailMessage = null;
            	
            	if(strEmailMessage != null)
            	{
            		// "edit" and "done" both fall through to promptNextStep. With at least one
            		// sentence, "edit" opens the dialog and "done" sends, while with no sentences
            		// both prompt for the message.
            		if(strEmailMessage.equals("edit"))
            		{
            			//Indicate that the message is being edited
            			editingMessage = true;
            		} else if(strEmailMessage.equals("done")){
            			//Nothing to add when the message is done
            		} else {
	            		// "again" and "try again" take back the last sentence instead of adding
	            		// text.
	            		if(strEmailMessage.equals("again") || strEmailMessage.equals("try again"))
	            		{
	            			// "again" removes the last sentence. With none to remove, it only
	            			// re-prompts with response 5.
	            			if(messageParts.size() > 0)
	            			{
	            				messageParts.remove(messageParts.size() - 1);
	            				response = getResponse(modeName + "/" + responseId, 3);
			            		nextStep = ruleName;
	            				parser.setActiveGrammar(this, emailDetailsGrammarName);
	            				parser.setDictationMode(true);
	            				nextModeId = modeIdentifier;
	            				break;
	                		} else {
	                			response = getResponse(modeName + "/" + responseId, 5);
	                    		nextStep = ruleName;
	                			parser.setActiveGrammar(this, emailDetailsGrammarName);
	                			parser.setDictationMode(true);
	                			nextModeId = modeIdentifier;
	                			break;
	                		}
	            		}
	            		
	            		// Any other dictated text is formatted and appended as a new sentence. The
	            		// getmessage rule stays active for the next one.
	            		String message = FormatUtils.formatSentence(strEmailMessage);
	            		messageParts.add(message);
						
						String strPromptEmail = parent.settings.getValue("PromptEmail", true);
						String strReadbackEmail = parent.settings.getValue("ReadbackEmail", true);
						
						response = "";
						if(strReadbackEmail == null || strReadbackEmail.equals("On"))
							response = message;
							
						// A missing PromptEmail setting counts as On, and a missing ReadbackEmail
						// setting also counts as On.
						if(strPromptEmail != null && !strPromptEmail.equals("On"))
						{
							if(response.equals(""))
								response = getResponse(modeName + "/" + responseId, 19);
						} else {
							if(!response.equals(""))
								response += ". ";
							response += getResponse(modeName + "/" + responseId, 4);
						}
						
	            		nextStep = ruleName;
						parser.setActiveGrammar(this, emailDetailsGrammarName);
						parser.setDictationMode(true);
						nextModeId = modeIdentifier;
						break;
            		}
            	}
            }
            
            //Process the reply-all selection
            if(ruleName.equals("replyall"))
            {
            	// Takes the spoken reply-all answer, then continues to the recipient and subject
            	// steps, which a reply has usually filled already.
            	replyAll = (String)parser.getTagValue("replyAll", ruleParse);
            	if(promptNextStep()) break;
            }
            
            //Checking to see if an email needs to be confirmed before it's sent
            if(action.equals("EmailConf"))
            {
				// Any confirmEmail value other than "true" cancels with response 8, but the draft
				// fields are kept.
				String strConfirmEmail = (String)parser.getTagValue("confirmEmail", ruleParse);
				if(!strConfirmEmail.equals("true"))
					response = getResponse(modeName + "/" + modeName, 8);
				else {
					// Cleared first so sendEmail sends the reply instead of asking for
					// confirmation again.
					needsConfirmation = false;
					sendEmail();
				}
				
				// Mode 0 with a null nextStep ends the dialog after confirmation, whether the mail
				// was sent or not.
				nextModeId = 0;
            	parser.setActiveGrammar(this, null);
            	break;
            }
            
            if((action.equals("CreateEmail") || action.equals("ReplyEmail")))
            {
            	// The command's action becomes currentAction, which chooses the reply or new-mail
            	// path in promptNextStep and sendEmail.
            	currentAction = action;
            	emailId = "";
            	              	
            	// replyAll is reset on every command, so a previous reply's choice never carries
            	// over.
            	replyAll = null;
            	String strNewEmail = (String)parser.getTagValue("newEmail", ruleParse);
            	// Without "new", recipients from the previous draft carry over and new ones are
            	// added to them.
            	if(strNewEmail.equals("new"))
            	{
                	// Saying "new" drops the recipients of the earlier draft. The null checks
                	// below then recreate empty lists.
                	contactIds = null;
                	toAddresses = null;
                	ccAddresses = null;
            	}
            	
            	if(contactIds == null)
            		contactIds = new ArrayList();
            	if(toAddresses == null)
            		toAddresses = new ArrayList();
            	if(ccAddresses == null)
            		ccAddresses = new ArrayList();
            	if(action.equals("ReplyEmail"))
            	{
            		String strReplyAll = (String)parser.getTagValue("replyAll", ruleParse);
            		// A spoken "reply all" already answers the question, so promptNextStep does
            		// not ask it.
            		if(strReplyAll.equals("true"))
            			replyAll = "true";
            		
            		// Must run before the subject and address fields below are read, because it
            		// refreshes them from settings when a newer message is stored.
            		loadLastReceived();
            		// With no last subject there is nothing to reply to. The break keeps the
            		// default "say that again" response.
            		if(EmailMode.lastReceivedSubject == null)
            			break;
            		
            		//Check to see if the last question was already answered
            		if(results.startsWith("reply"))
            		{
            			// Only utterances that start with "reply" check the textTo tag, the
            			// newer-message guard and the confirmation rule below.
            			String replyTo = (String)parser.getTagValue("textTo", ruleParse);
            			if(!replyTo.equals(""))
            				break;
            		
        				// This reads the "lastMessageReceived" key, not
        				// "EmaillastMessageReceived". If that value is newer than the cached time,
        				// the reply is abandoned and the default "say that again" response stays.
        				String strLastMessageReceived = parent.settings.getValue("lastMessageReceived", true);
						if(strLastMessageReceived != null && Long.parseLong(strLastMessageReceived) > lastReceivedTime)
							break;
						
						// With one recipient, or an unknown count, replyAll is fixed to "false",
						// so promptNextStep skips the reply-all question.
						if(EmailMode.lastReceivedRecipientCount == null || EmailMode.lastReceivedRecipientCount.equals("1"))
							replyAll = "false";
						
						//Check to see if an additional confirmation needs to be done before replying
						needsConfirmation = false;
						if(!results.equals("reply") && !results.equals("reply all") && !results.equals("reply to all"))
							needsConfirmation = true;
            		}
            		
					//Prefix the subject with "Re: " unless it already has it
					if(EmailMode.lastReceivedSubject.toLowerCase().startsWith("re:"))
					{
						// A case-insensitive check, so "RE: Lunch" is kept as it is and "Lunch"
						// becomes "Re: Lunch".
						subject = EmailMode.lastReceivedSubject;
					} else subject = "Re: " + EmailMode.lastReceivedSubject;
					
					// Adding the original sender fills toAddresses, so promptNextStep moves past
					// the recipient step.
					toAddresses.add(EmailMode.lastReceivedFromAddress);
            	} else {
            		//Clear the subject
            		subject = "";
            		// Only new mail reads emailID, and a reply always uses the received message's
            		// account.
            		emailId = (String)parser.getTagValue("emailID", ruleParse);
            	}
            	
				//Clear the list of messageParts
				messageParts = new ArrayList();
				
				//Set the current task to displaying the data
				nextModeId = modeIdentifier;
            	
				//Get the email information from the initial recognition results
	            String strEmailTo = (String)parser.getTagValue("emailTo", ruleParse);
	            // Subject and message text spoken in the opening command are used, so
	            // promptNextStep can skip those steps.
	            String strEmailSubject = (String)parser.getTagValue("emailSubject", ruleParse);
	            String strEmailMessage = (String)parser.getTagValue("emailMessage", ruleParse);
	            String sendList = (String)parser.getTagValue("sendList", ruleParse);
	            // The current list is added to the dictated text. A newline separates them only
	            // when text already exists.
	            if(sendList.equals("true") && parent.currentList != null && parent.currentList.size() > 0)
	            {
	            	// For example, dictated text "Buy these" plus the current list gives "Buy
	            	// these", a newline, and then the list formatted by FormatUtils.formatList.
	            	if(!strEmailMessage.equals(""))
	            		strEmailMessage += "\n";
	            	strEmailMessage += FormatUtils.formatList(parent.currentList);
	            }
	            
	            //Checking to see if the recipient list needs to be populated
	            if(!strEmailTo.equals(""))
				{            	
	            	// An ID tag adds a contact's addresses and a groupID tag adds all group
	            	// members' addresses. With neither, the emailTo text itself is added as a
	            	// literal TO address.
	            	String emailIdentifier = (String)parser.getTagValue("ID", ruleParse);
	            	String groupId = (String)parser.getTagValue("groupID", ruleParse);
	            	ccFlag = (String)parser.getTagValue("CC", ruleParse);
	            	if(!emailIdentifier.equals(""))
					{
	            		String duplicateContacts = (String)parser.getTagValue("IDs", ruleParse);
						if(!duplicateContacts.equals(""))
						{
							// "" sends listItemSelected through promptNextStep after the contact
							// is chosen.
							pendingRuleName = "";
							// Setting pendingRuleName to "" makes listItemSelected continue with
							// promptNextStep after the contact is picked.
							parent.showUserText(results, 1);
							
		            		response = getResponse(modeName + "/" + responseId, 16);
							String strContactName = (String)parser.getTagValue("contactname", ruleParse);
							response = response.replace("&contactname", strContactName);
							parent.showResponse(response, 0);
								
							contactChoices = displayContactSelector(duplicateContacts, "SelectContact");
							nextModeId = 0;
							results = "";
							response = "";
							break;
						}
						
	            		// The display name is looked up only to fill "&contactname" if the contact
	            		// turns out to have no TO address.
	            		String strContactName = parent.contacts.getDisplayName(emailIdentifier);
					    ArrayList emailAddresses = parent.contacts.getEmailAddresses(emailIdentifier);
					    for(String[] emailAddr : (ArrayList<String[]>) emailAddresses)
						{
							if(ccFlag.equals("cc"))
							{
								//Checking the list of CC addresses
								if(!ccAddresses.contains(emailAddr[0]))
									ccAddresses.add(emailAddr[0]);
							} else {
								//Checking the list of TO addresses
								if(!toAddresses.contains(emailAddr[0]))
									toAddresses.add(emailAddr[0]);
							}
						}
					    
					    // Recorded even when the contact has no addresses, so a later send would
					    // still mark it contacted.
					    if(!contactIds.contains(emailIdentifier))
							contactIds.add(emailIdentifier);
		            	
		            	// Only TO addresses count. A CC-only match ends the flow with response 13
		            	// and nextModeId 10000.
		            	if(toAddresses.size() == 0)
	            		{
	            			response = getResponse(modeName + "/" + modeName, 13);
							response = response.replace("&contactname", strContactName);
	            			nextModeId = 10000;
	            			break;
	            		}
					} else if(!groupId.equals("")) {
						// The group name fills "&groupname" in response 14 when the group gives no
						// TO address.
						String strGroupName = (String)parser.getTagValue("groupname", ruleParse);
						ArrayList contacts = parent.contactGroups.getGroupMembers(groupId);
						for(String[] contact : (ArrayList<String[]>) contacts) {
							ArrayList emailAddresses = parent.contacts.getEmailAddresses(contact[1]);
							for(String[] emailAddr : (ArrayList<String[]>) emailAddresses) {	
								//Check to see if the name check was a CC
								if(ccFlag.equals("cc"))
								{
									//Checking the list of CC addresses
									if(!ccAddresses.contains(emailAddr[0]))
										ccAddresses.add(emailAddr[0]);
								} else {
									//Checking the list of TO addresses
									if(!toAddresses.contains(emailAddr[0]))
										toAddresses.add(emailAddr[0]);
								}
								
								if(!contactIds.contains(contact[1]))
									contactIds.add(contact[1]);
							}
						}
						
						// For a reply, the sender's address is already in toAddresses, so this
						// check cannot fail on a reply.
						if(toAddresses.size() == 0)
	            		{
	            			response = getResponse(modeName + "/" + modeName, 14);
	            			response = response.replace("&groupname", strGroupName);
	            			nextModeId = 10000;
	            			break;
	            		}
					} else toAddresses.add(strEmailTo);
					
	            	//Add the email log information
	            	logHistory("send an email to " + strEmailTo, results);
				}
	            
	            //Checking to see if the subject needs to be populated
	            if(!strEmailSubject.equals(""))
				{
					// A subject from the command replaces the reply's "Re:" subject set above.
					subject = FormatUtils.formatSentence(strEmailSubject);
				}
	            
	            //Checking to see if the message list needs to be populated
	            if(!strEmailMessage.equals(""))
				{
					// The whole opening message, including any appended list, becomes a single
					// sentence entry.
					messageParts.add(FormatUtils.formatSentence(strEmailMessage));
				}
            }
            
            // Every parse that reaches this point, through its own branch or the fall-throughs
            // above, ends by asking for the next missing step.
            if(promptNextStep()) break;
            // The text of the last parse that reaches this point becomes the user text shown once
            // the parses run out.
            handledResults = results;
        }
		
		//Updating the actions
		parser.setActiveRule(this, nextStep);
		if(nextStep == null)
			parser.setActiveGrammar(this, null);
		
		//Show the recognized text and the response
		boolean returnVal = true;
		// Returning false with no output tells the caller that no parse was handled for a
		// confirmed result.
		if(viaConfirm && nextModeId == -1)
			returnVal = false;
		else {
			if(!results.equals(""))
				parent.showUserText(results, 1);
			
			if(!response.equals(""))
				parent.showResponse(response, nextModeId);
		}
		return returnVal;
	}
	
	@Override
	public void resetGrammarsRemote()
	{
		// Runs the base reset first, then turns the two follow-up grammars off again, since the
		// reset may have enabled them.
		super.resetGrammarsRemote();
		// Matches the constructor: the follow-up grammars start disabled after a reset.
		emailDetailsGrammar.setEnabled(false);
		confEmailGrammar.setEnabled(false);
	}

	/**
	 * Cancelling from the edit dialog clears the draft like a spoken cancel, but it does not call
	 * clearTask and it shows the response directly.
	 */
	@Override
	public void setEditCancel(String subAction)
	{
		//Set the response
    	response = getResponse(modeName + "/" + modeName, 8);
    		
    	//Clear all saved data
		subject = "";
		messageParts = new ArrayList();
		contactIds = null;
		toAddresses = null;
		ccAddresses = null;
		parser.setActiveGrammar(this, null);
    	nextModeId = 10000;
    	
 		parent.showResponse(response, nextModeId);
	}
	
	/**
	 * This method is called when the user edits a message
	 * @param newText The complete new text of the message
	 */
	@Override
	public void setEdittext(String newText)
	{
		//Clear all of the current messageParts
		messageParts.clear();
		
		//Add in the new message
		messageParts.add(newText);
		
		//Send now
        sendEmail();
			
        //Build the response
        response = getResponse(modeName + "/" + modeName, 17);
		// setEdittext replaces every dictated sentence with the edited text as one part and sends.
		// Response 17 then replaces whatever response sendEmail set, and nextModeId keeps its
		// current value.
		parent.showResponse(response, nextModeId);
	}
}
