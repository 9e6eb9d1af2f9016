/*
 * Runs the voice and list dialogs that manage stored email accounts: listing them, showing and
 * editing one account's details, walking a new account through a step-by-step wizard, and turning
 * message holds on or off. Spoken results enter through processParseResults, list taps through
 * listItemSelected, and typed answers through setPassword and setUsername. promptStep records
 * pendingStep and opens the matching input, so each answer either advances the wizard while
 * inNewAccount is true or saves through updateAccount and redraws. All paths share the per-account
 * fields, which loadAccount fills from a database row and createAccount and updateAccount write
 * back in one fixed column order. Every write rebuilds a grammar generated from the stored account
 * names.
 */
package com.mellano.voicerec;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * One constructor serves a UI context (parent) and the other a service context;
 * rebuildAccountGrammar and processParseResults branch on which of parent and service is set.
 */
public class EmailSetupMode extends VoiceRecognitionHandler {

	/**
	 * Holds one of the checkEveryOptions labels, stored as that text.
	 */
	private String checkEvery;

	/**
	 * Rows read by the last rebuildAccountGrammar; each String[] has the record id at 0 and the
	 * account name at 1.
	 */
	private ArrayList accountRecords;
	/**
	 * The rule that is activated while the wizard waits for a spoken account name.
	 */
	private static String newAccountRuleName = "com.mellano.GetNewEmailAccountName";
	private String realName;
	/**
	 * The step last prompted. setUsername reads it to decide which field an answer fills.
	 */
	private int pendingStep;
	/**
	 * True while the creation wizard runs. Picking a detail row clears it, so later answers update
	 * instead of create.
	 */
	private boolean inNewAccount;
	
	/**
	 * Rows behind the list shown by listAccounts. A tapped index maps straight into this list, and
	 * the one extra row after them starts a new account.
	 */
	private ArrayList accountNames;
	/**
	 * Assigned only in the service context; the UI context hands the grammar text to the parser
	 * without keeping a reference.
	 */
	RuleGrammar accountListGrammar;
	
	
	/**
	 * Name candidates shown for GetNewEmailAccountName, with a try-again row added at the end.
	 */
	private ArrayList navigationItems;
	/**
	 * The row id that updateAccount writes to. It is set by picking an account or from
	 * createAccount's return value.
	 */
	private String selectedRecordId;

	/**
	 * The raw row last read by loadAccount; only index 1 to 19 are copied into fields.
	 */
	private String[] currentRecord;
	
	/**
	 * Set by buildDetailList and used to turn a detail row index into a promptStep number.
	 */
	private int detailOffset;
	/**
	 * selectedIndex is the absolute list position of the tapped detail row, and itemOffset is
	 * where the detail rows start; refreshDetails redraws from that offset.
	 */
	int selectedIndex;
	int itemOffset;
	/**
	 * Number of rows in the last detail list, counting the profile row when present.
	 */
	int detailCount;
	
	/**
	 * Profile rows from getProfiles: id at 0 and display name at 1, in the same order as the shown
	 * list.
	 */
	ArrayList profiles;
	
	/**
	 * Null when there is no active profile; then no profile row is shown and detail indices are
	 * not shifted.
	 */
	String[] activeProfile;
	
	/**
	 * Registers with the grammar loader, fills the option lists and builds the account-name
	 * grammar.
	 */
	public EmailSetupMode(ActivityMain parent, GrammarLoader gl) {
		super(parent, gl);
		
		// The same id is passed as the speak mode in several speakResponse calls below.
		this.modeIdentifier = 10033;
		this.modeName = "EmailSetup";
		
		
		gl.registerMode(this);
		
		
		// The order matters twice: the index tapped in the GetNewAccountType list reads from this
		// list, and applyServerDefaults compares against these exact strings.
		accountTypes = new ArrayList(); // ArrayList<String>
		accountTypes.add("Gmail");
		accountTypes.add("Yahoo Mail");
		accountTypes.add("Hotmail");
		accountTypes.add("AOL");
		accountTypes.add("Exchange");
		accountTypes.add("Other");
		
		
		// Tapping the Type row cycles through these with nextOption; the wizard's server type list
		// reads from it by index.
		serverTypes = new ArrayList(); // ArrayList<String>
		serverTypes.add("IMAP");
		serverTypes.add("POP3");
		
		securityTypes = new ArrayList(); // ArrayList<String>
		securityTypes.add("None");
		securityTypes.add("SSL");
		securityTypes.add("TLS");
		
		
		// The order sets the toggle cycle for the Handle Incoming row: Speak, SpeakPrompt,
		// SpeakSoftly and so on, with NotifyPrompt wrapping back to Speak.
		handleOptions = new ArrayList(); // ArrayList<String>
		handleOptions.add("Speak");
		handleOptions.add("SpeakPrompt");
		handleOptions.add("SpeakSoftly");
		handleOptions.add("SpeakSoftlyPrompt");
		handleOptions.add("Display");
		handleOptions.add("Notify");
		handleOptions.add("NotifyPrompt");
		
		contactOptions = new ArrayList(); // ArrayList<String>
		contactOptions.add("No");
		contactOptions.add("Yes");
		
		yesNoOptions = new ArrayList(); // ArrayList<String>
		yesNoOptions.add("No");
		yesNoOptions.add("Yes");
		
		onOffOptions = new ArrayList(); // ArrayList<String>
		onOffOptions.add("On");
		onOffOptions.add("Off");
		
		// The wizard default is "5 minutes"; nextOption steps from it to "10 minutes" and wraps
		// from "60 minutes" to "1 minute".
		checkEveryOptions = new ArrayList(); // ArrayList<String>
		checkEveryOptions.add("1 minute");
		checkEveryOptions.add("2 minutes");
		checkEveryOptions.add("5 minutes");
		checkEveryOptions.add("10 minutes");
		checkEveryOptions.add("30 minutes");
		checkEveryOptions.add("60 minutes");
		
		// Here service is not consulted, so with only parent set the grammar goes through
		// parser.addGrammarText.
		rebuildAccountGrammar();
	}

	/**
	 * Loads the main grammar and the account-name grammar. Any exception is logged, and the
	 * grammars after the failing call are not added.
	 */
	public EmailSetupMode(ContextHolder ah, GrammarLoader gl) {
		super(ah, gl);
		this.modeIdentifier = 10033;
		this.modeName = "EmailSetup";
		
		try {
			rebuildAccountGrammar();
			RuleGrammar rg = gl.loadGrammar(this.modeName + "/" + this.modeName + ".jsgf", this);
			// Keywords are set only on the main grammar; the name grammar and the account list
			// grammar get none.
			String[] keywords = { "email","emails","account","accounts","hold","release","resume","continue","text","texts","sms","message","messages" };
			rg.setKeywords(keywords);
			ruleGrammars.add(rg);
			
			newAccountNameGrammar = gl.loadGrammar(this.modeName + "/GetNewEmailAccountName.jsgf", this);
			// The name grammar stays off until the new-account flow asks for a name.
			newAccountNameGrammar.setEnabled(false);
			ruleGrammars.add(newAccountNameGrammar);
			
		} catch (Exception ex) {
			ah.logMessage("Failed to load grammar: " + this.modeName + ".jsgf");
			ah.logException(ex);
		}
	}

	

	
	/**
	 * Resets per-account fields and fills provider presets. Any type not listed gets the Other
	 * values. accountType must be set and non-null before this runs.
	 */
	private void applyServerDefaults() {
		
		this.realName = "";
		this.emailAddress = "";
		this.password = "";
		
		this.handleIncoming = "NotifyPrompt";
		this.outgoingDefault = "No"; // No,Yes
		this.contactRecordRequired = "Yes"; // No,Yes
		this.markRead = "Yes"; // No,Yes
		this.readEnabled = "On"; // On,Off
		this.checkEvery = "5 minutes";
		
		// Exact, case-sensitive matches against the accountTypes labels; anything else falls
		// through to the last branch.
		if (accountType.equals("Gmail")) {
			this.serverType = "IMAP";
			this.username = "";
			this.serverAddress = "imap.gmail.com";
			this.securityType = "SSL"; // None,SSL,TLS
			this.port = "993";

			this.domain = "smtp.gmail.com";
			this.outgoingSecurityType = "TLS"; // None,SSL,TLS
			this.outgoingPort =  "465"; // SMTP port
		}
		else if (accountType.equals("Yahoo Mail")) {
			this.serverType = "IMAP";
			this.username = "";
			this.serverAddress = "imap-ssl.mail.yahoo.com";
			this.securityType = "SSL"; // None,SSL,TLS
			this.port = "993";

			this.domain = "smtp.mail.yahoo.com";
			this.outgoingSecurityType = "SSL"; // None,SSL,TLS
			this.outgoingPort =  "465"; // SMTP port
		}
		else if (accountType.equals("Hotmail")) {
			this.serverType = "POP3";
			this.username = "";
			this.serverAddress = "pop3.live.com";
			this.securityType = "SSL"; // None,SSL,TLS
			this.port = "995";

			this.domain = "smtp.live.com";
			this.outgoingSecurityType = "TLS"; // None,SSL,TLS
			this.outgoingPort =  "587"; // SMTP port
		}
		else if (accountType.equals("AOL")) {
			this.serverType = "IMAP";
			this.username = "";
			this.serverAddress = "imap.aol.com"; 
			this.securityType = "SSL"; // None,SSL,TLS
			this.port = "143";

			this.domain = "smtp.aol.com";
			this.outgoingSecurityType = "TLS"; // None,SSL,TLS
			this.outgoingPort =  "587"; // SMTP port
		}
		else if (accountType.equals("Exchange")) {
			// Exchange leaves server, security and port blank; the wizard asks for the server at
			// step 6 and the domain at step 10.
			this.serverType = "EXCHANGE";
			this.username = "";
			this.serverAddress = "";
			this.securityType = ""; // None,SSL,TLS
			this.port = "";

			this.domain = "";
			this.outgoingSecurityType = ""; // None,SSL,TLS
			this.outgoingPort =  ""; // SMTP port
		}
		else {
			// The fallback only presets ports and POP3. The wizard's steps 4 to 12 fill in the
			// rest.
			this.serverType = "POP3";
			this.username = "";
			this.serverAddress = "";
			this.securityType = "";
			this.port = "110";

			this.domain = "";
			this.outgoingSecurityType = ""; // None,SSL,TLS
			this.outgoingPort =  "25"; // SMTP port
		}
	}

	/**
	 * Used by detail rows that toggle a value in place instead of asking for input.
	 */
	public String nextOption(String current, ArrayList list) {

		// Cycles to the next option and wraps to the first. A value not in the list gives indexOf
		// -1, so it also restarts at item 0. For example "NotifyPrompt" (6 of 7) goes to "Speak".
		int index = list.indexOf(current) + 1;

		// Also covers an empty list: index 0 is not below size 0, so get(0) throws
		// IndexOutOfBoundsException.
		if (index >= list.size())
			index = 0;

		return (String) list.get(index);
	}

	/**
	 * Keeps only items Integer.parseInt accepts: "993" stays, "smtp" and out-of-int-range strings
	 * are dropped. A null item throws NumberFormatException, which is caught, so it is dropped
	 * too.
	 */
	public ArrayList numericOnly(ArrayList list) {

		// The input list is left unchanged and a new list is returned. The String cast sits inside
		// the try, so a non-String item is dropped too.
		ArrayList temp = new ArrayList();

		Iterator z = list.iterator();
		while (z.hasNext()) {
			String item = (String) z.next();
			try {
				Integer.parseInt(item);
				temp.add(item);
			} catch (Exception ex) {
			}
		}

		return temp;
	}

	/**
	 * Only the service context keeps accountListGrammar in ruleGrammars, so only that path needs
	 * to remove it.
	 */
	public void refreshAccountList() {
		if (this.service != null) {
			// The old list grammar is dropped first so a rebuild does not leave a stale one in
			// ruleGrammars.
			ruleGrammars.remove(accountListGrammar);
		}
		rebuildAccountGrammar();
	}

	/**
	 * The wizard for type Other runs 24, name, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12 and then creates
	 * the record. Exchange goes 3, 5, 6, 10 and creates. Other types create right after the
	 * password at step 3. For example step 2 speaks response 7 and opens text input holding
	 * emailAddress.
	 */
	public void promptStep(int step) {

		this.pendingStep = step;

		// Prompts are response step + 5. Exchange swaps in its own prompts for steps 6 and 10.
		String promptMessage = this.getResponse(this.modeName + "/" + this.modeName, step + 5);
		
		// For step 6 the normal response would be 11; Exchange uses 37 instead. Step 10 would use
		// 15 and gets 36.
		if (accountType != null && accountType.equals("Exchange") && step ==6) {
			promptMessage = this.getResponse(this.modeName + "/" + this.modeName, 37);
		}
		
		if (accountType != null && accountType.equals("Exchange") && step ==10) {
			promptMessage = this.getResponse(this.modeName + "/" + this.modeName, 36);
		}
		
		// The prompt is spoken before any input opens, for every step.
		parent.speakResponse(promptMessage, 0);

		// These steps take free text and open the input pre-filled with the field's current value.
		// The answer comes back through setUsername, keyed by pendingStep.
		if (step == 1 || step == 2 || step == 5 || step == 6 || step == 8 || step == 10 || step == 12) {
			String currentValue = "";

			if (step == 1)
				currentValue = this.realName;

			if (step == 2)
				currentValue = this.emailAddress;

			if (step == 5)
				currentValue = this.username;

			if (step == 6)
				currentValue = this.serverAddress;

			if (step == 8)
				currentValue = this.port;

			if (step == 10)
				currentValue = this.domain;

			if (step == 12)
				currentValue = this.outgoingPort;

			// Copied to a final local so the anonymous Runnable can capture it. The UI call is
			// posted through runOnUiThread.
			final String outgoingPortValue = currentValue;
			parent.runOnUiThread(new Runnable() {
				public void run() {
					parent.showTextInput(true, EmailSetupMode.this, outgoingPortValue);
				}
			});

		}

		// Step 3 asks for the password; that answer arrives through setPassword, not setUsername.
		if (step == 3) {
			this.showSetupPrompt();
		}

		// The tapped type comes back as "GetNewAccountType" in listItemSelected. The list names
		// passed to showList are matched there exactly.
		if (step == 24) {
			parent.showList(accountTypes, 7, this, "GetNewAccountType");
		}

		if (step == 4) {
			parent.showList(serverTypes, 7, this, "GetServerType");
		}

		if (step == 7) {
			parent.showList(securityTypes, 7, this, "GetSecurityType");
		}

		if (step == 9) {
			// In the wizard the tapped interval leads to step 10; from the detail view it saves at
			// once.
			parent.showList(this.checkEveryOptions, 7, this, "GetCheckEveryPOP");
		}

		if (step == 11) {
			parent.showList(securityTypes, 7, this, "GetOGSecurityType");
		}

	}

	/**
	 * A count below 1 means no row was removed. The grammar is rebuilt either way.
	 */
	public void deleteAccount(String recordId) {
		
		AccountDatabase accountDb = new AccountDatabase(parent);
		
		if (accountDb.deleteAccount(recordId) < 1)
			parent.showMessage("Failed to delete EmailAccount record", 2);
		
		accountDb.release();
		accountDb.close();
		
		this.rebuildAccountGrammar();
	}

	/**
	 * An empty selection string queries every row. Each row shows as "name - email address", from
	 * record[1] and record[2].
	 */
	public void listAccounts() {
		
		this.parent.resetListView();
		
		// The pause of half a second runs on the calling thread, between clearing the list view
		// and querying.
		try { Thread.sleep(500); } catch(Exception ex) {}
		
		accountNames = new AccountDatabase(parent).queryAccounts("", null);
		
		ArrayList displayList = new ArrayList();
		
		Iterator z = accountNames.iterator();
		while (z.hasNext()) {
			String[] record = (String[]) z.next();
			displayList.add(record[1] + " - " + record[2]);
		}
		
		String responseMessage = this.getResponse(this.modeName + "/" + this.modeName, 28);
		
		// With no accounts, response 1 replaces response 28. The add row is still appended, so the
		// list always has at least one row.
		if (displayList.size() == 0)
			responseMessage = this.getResponse(this.modeName + "/" + this.modeName, 1);
		
		// This row goes last, so its index equals accountNames.size(), which listItemSelected
		// tests to start a new account.
		displayList.add("Add a new account");
		
		parent.speakListResponse(responseMessage, 0, 1);
		parent.showList(displayList, 6, this, "emailaccountNames");
	}
	
	/**
	 * Fills every account field from one row and shows the detail list. selectedRecordId is left
	 * as it was.
	 */
	public void loadAccount(String recordId) {
		
		this.parent.resetListView();
		
		try { Thread.sleep(500); } catch(Exception ex) {}
		
		// The id is quoted as a literal. For example an id of a'b becomes '_id = 'a''b''.
		AccountDatabase accountDb = new AccountDatabase(parent);
		
		// quotes are doubled so the id stays a single SQL literal
		ArrayList temp = accountDb.queryAccounts("_id = '" + String.valueOf(recordId).replace("'", "''") + "'", null);
		
		// Throws IndexOutOfBoundsException when no row has this id.
		this.currentRecord = (String[]) temp.get(0);
		
		// recordId is what the profile picker reloads; updates go to selectedRecordId instead.
		this.recordId = recordId;
		// Column positions must follow the argument order of insertAccount and updateAccount.
		this.accountName = currentRecord[1];
		
		this.emailAddress = currentRecord[2];
		this.password = currentRecord[3];
		
		this.serverType = currentRecord[4];
		this.username = currentRecord[5];
		this.serverAddress = currentRecord[6];
		this.securityType = currentRecord[7];
		this.port =  currentRecord[8];
		this.accountType =  currentRecord[9];
		
		this.domain = currentRecord[10];
		this.outgoingSecurityType = currentRecord[11];
		this.outgoingPort = currentRecord[12];
		
		this.handleIncoming = currentRecord[13];
		this.outgoingDefault = currentRecord[14]; // No,Yes
		this.contactRecordRequired = currentRecord[15]; // No,Yes
		this.markRead = currentRecord[16]; // No,Yes
		this.readEnabled = currentRecord[17]; // On,Off
		this.checkEvery = currentRecord[18];
		this.realName = currentRecord[19];
		
        // Built from the fields just set, so the rows show the stored values.
        ArrayList displayList = this.buildDetailList();
        
        String responseMessage = this.getResponse(this.modeName + "/" + this.modeName, 4);
        parent.speakListResponse(responseMessage, 0, 1);
        
        parent.showList(displayList, 7, this, "emailaccountDetails");
        
        accountDb.close();
	}
	
	/**
	 * Returns the new id as text; a failed insert returns a value below 1 as text, for example
	 * "-1". Callers store the result in selectedRecordId, so later edits update this new row.
	 */
	public String createAccount() {
		
		AccountDatabase accountDb = new AccountDatabase(parent);
		
		// The returned string is the new row id, or a value below 1 when the insert failed.
		long newRecordId = accountDb.insertAccount(this.accountName, this.emailAddress, this.password, this.serverType, this.username, this.serverAddress, this.securityType, this.port, this.accountType, this.domain, this.outgoingSecurityType, this.outgoingPort, this.handleIncoming, this.outgoingDefault, this.contactRecordRequired, this.markRead, this.readEnabled, this.checkEvery, this.realName);
        
        if (newRecordId < 1)
			parent.showMessage("Failed to create EmailAccount record", 2);
       
        accountDb.release();
        accountDb.close();
        
        // Rebuilt before the details are shown, so the new name can be recognized by voice
        // straight away.
        this.rebuildAccountGrammar();
        
        if (newRecordId >= 1) {
            String responseMessage = this.getResponse(this.modeName + "/" + this.modeName, 27);
            parent.speakResponse(responseMessage, 0);
            // loadAccount does not set selectedRecordId; that happens in the caller after this
            // method returns.
            loadAccount(Long.toString(newRecordId));
        }
        
        return Long.toString(newRecordId);
	}
	
	public String labelPrefix(String fullLabel) {
		
		// Keeps everything through the last " : ", so "Port : 993" gives "Port : ". Without a
		// separator, lastIndexOf returns -1 and the first two characters are returned.
		String prefix = fullLabel.substring(0, fullLabel.lastIndexOf(" : ") + 3);
		
		return prefix;
	}
	
	/**
	 * Writes every field, not only the one that changed, so all fields must hold the current
	 * account's values.
	 */
	public long updateAccount() {
		
		AccountDatabase accountDb = new AccountDatabase(parent);
		
		// Writes to selectedRecordId, which is set only by picking an account or by createAccount,
		// not by loadAccount.
		long newRecordId = accountDb.updateAccount(this.selectedRecordId, this.accountName, this.emailAddress, this.password, this.serverType, this.username, this.serverAddress, this.securityType, this.port, this.accountType, this.domain, this.outgoingSecurityType, this.outgoingPort, this.handleIncoming, this.outgoingDefault, this.contactRecordRequired, this.markRead, this.readEnabled, this.checkEvery, this.realName);
        
        if (newRecordId < 1)
			parent.showMessage("Failed to update EmailAccount record", 2);
       
        accountDb.release();
        accountDb.close();
        
        this.rebuildAccountGrammar();
        
        return newRecordId;
	}

	/**
	 * Its result is not checked. Only the Outgoing Default toggle calls it, and only when the new
	 * value is Yes.
	 */
	public void clearOtherDefaults() {
		AccountDatabase accountDb = new AccountDatabase(parent);
		
		accountDb.clearDefaultAccount();
        
        accountDb.release();
        accountDb.close();
	}
	
	/**
	 * Each row is "label : value"; labelPrefix relies on the " : " separator when a single row is
	 * rewritten. Row order must match the index map in listItemSelected.
	 */
	public ArrayList buildDetailList() {
		
		activeProfile = currentState.queryProfiles((String) null);
				
		
		String temp = null;
		
		ArrayList displayList = new ArrayList();
		
		// When present, the profile row is first and shifts every other row down by one.
		if (activeProfile != null) {
			temp = "Active Profile <i>(italic values are profile dependent)</i> : ";
			temp += activeProfile[1];
			displayList.add(temp);
		}
		
		
		temp = "AccountName : ";
		temp += this.accountName;
        displayList.add(temp);
        
        temp = "Real Name : ";
        temp += this.realName;
        displayList.add(temp);
        
        temp = "EmailAddress : ";
        temp += this.emailAddress;
        displayList.add(temp);
        
        temp = "Password : ";
        // The password row shows the masked form. Tapping it opens a fresh password input and does
        // not show the stored value.
        temp += FormatUtils.maskPassword(password);
        displayList.add(temp);
        
        String handleIncomingName = this.handleIncoming;
        // Display name only; the stored value keeps its option spelling. "SpeakSoftlyPrompt" shows
        // as "Whisper and Prompt" and "NotifyPrompt" as "Notify and Prompt".
        if(handleIncomingName.startsWith("SpeakSoftly"))
            handleIncomingName = handleIncomingName.replace("SpeakSoftly", "Whisper");
        // "Speak" stays as it is, and "SpeakPrompt" shows as "Speak and Prompt".
        if(handleIncomingName.endsWith("Prompt"))
            handleIncomingName = handleIncomingName.replace("Prompt", " and Prompt");
        temp = "<i>Handle Incoming</i> : ";
        temp += handleIncomingName;
        displayList.add(temp);
        
        temp = "<i>Contact Record Required</i> : ";
        temp += this.contactRecordRequired;
        displayList.add(temp);
        
        temp = "<i>Mark messages as Read</i> : ";
        temp += this.markRead;
        displayList.add(temp);
        
        temp = "<i>Outgoing Default</i> : ";
        temp += this.outgoingDefault;
        displayList.add(temp);
        
        temp = "<i>Read Enabled</i> : ";
        temp += this.readEnabled;
        displayList.add(temp);
        
        // promptStep numbers for the extra rows are derived from this offset, so it must follow
        // the number of shared rows after the account name.
        this.detailOffset = 5;
        
        // accountType must be non-null here. Types other than Exchange and Other show only the
        // shared rows.
        if (this.accountType.equals("Exchange")) {
        	
        	temp = "Username : ";
            temp += this.username;
            displayList.add(temp);
            
            temp = "Server Address : ";
            temp += this.serverAddress;
            displayList.add(temp);

            temp = "Domain : ";
            temp += this.domain;
            displayList.add(temp);
            temp = "<i>Check Every</i> : ";
            temp += this.checkEvery;
            displayList.add(temp);
        }
        
        if (this.accountType.equals("Other")) {
        	
        	temp = "Type : ";
            temp += this.serverType;
            displayList.add(temp);
            
        	temp = "Username : ";
            temp += this.username;
            displayList.add(temp);
            
            temp = "Incoming Server Address : ";
            temp += this.serverAddress;
            displayList.add(temp);

            temp = "SecurityType : ";
            temp += this.securityType;
            displayList.add(temp);
            
            temp = "Port : ";
            temp += this.port;
            displayList.add(temp);
            
            temp = "<i>Check Every</i> : ";
            temp += this.checkEvery;
            displayList.add(temp);
            
            temp = "Outgoing Server Address : ";
            temp += this.domain;
            displayList.add(temp);
            
            temp = "SecurityType : ";
            temp += this.outgoingSecurityType;
            displayList.add(temp);

            temp = "Port : ";
            temp += this.outgoingPort;
            displayList.add(temp);
		}

        // Counts the profile row as well; refreshDetails redraws detailCount + 1 rows.
        detailCount = displayList.size();
		
		return displayList;
		
	}

	/**
	 * Rows are shown in getProfiles order, so a tapped index reads the same element of profiles.
	 */
	public void loadProfiles() {
		profiles = currentState.getProfiles();
		
		ArrayList displayList = new ArrayList();
		
		Iterator z = profiles.iterator();
		while(z.hasNext()) {
			String[] profile = (String[]) z.next();
			displayList.add(profile[1]);
		}
		
		String responseMessage = this.getResponse(this.modeName + "/" + this.modeName, 38);
		parent.speakResponse(responseMessage, 0);
	    
		parent.showList(displayList, 6, this, "profiles");
	}
	
	/**
	 * Depends on itemOffset from the last detail tap. It clears the old range before showing the
	 * rebuilt list.
	 */
	public void refreshDetails() {
		
    	parent.refreshListRange(this.itemOffset, this.detailCount + 1);
    	
        ArrayList displayList = this.buildDetailList();
        
		parent.showList(displayList, 7, this, "emailaccountDetails");
	}

	
	
	/**
	 * Opens the password input; the entry arrives through setPassword.
	 */
	public void showSetupPrompt() {

		parent.showPasswordInput(true, this);
	}

	
	/**
	 * Reads the template asset, replaces its "insertNames" marker with one alternative per account
	 * name, and loads the result. Each alternative tags the record id as emailID. For example a
	 * record with id 7 whose name cleans to "work" gives ( work ) { this.emailID = "7"; }.
	 */
	public void rebuildAccountGrammar() {
		
		StringBuffer temp;

		// Get the template

		temp = new StringBuffer();
		// A read error is swallowed and leaves temp with whatever lines were read before it.
		try {

			InputStream inputStream = getAssets().open(this.modeName + "/EmailAccountListTemplate.jsgf");
			InputStreamReader is = new InputStreamReader(inputStream);
			
			BufferedReader reader = new BufferedReader(is, 1024);
			
			String line = reader.readLine(); // read first line

			// readLine drops line breaks, so "\n" is added back after each line.
			while (line != null) {
				temp.append(line).append("\n");
				line = reader.readLine(); // read next line
			}
			
			
		} catch (Exception ex) {
		}

		
		AccountDatabase accountDb = null;
		
		// The service context replaces the parent one when both are set.
		if (this.parent != null)
			accountDb = new AccountDatabase(this.parent);
		
		// When both contexts are set, the service one is used.
		if (this.service != null)
			accountDb = new AccountDatabase(this.service);
		
		this.accountRecords = accountDb.queryAccounts("", null);
		
		accountDb.close();

		String template = temp.toString();
		temp = new StringBuffer();
		
		// Holds the names already added; contains is a linear scan, which is fine for a short
		// account list.
		Vector seen = new Vector();
		
		Iterator z = accountRecords.iterator();
		while (z.hasNext()) {
			String[] item = (String[]) z.next();
			
			// Rows with a null id or a null name are skipped.
			if(item[0] != null && item[1] != null) {						
				String recordId = item[0];
				String name = FormatUtils.cleanName(item[1].toLowerCase());
				
				// Names are compared after lowercasing and cleaning. When two records clean to the
				// same name, only the first record's id goes into the grammar, and empty names are
				// left out.
				if(!name.equals("") && !seen.contains(name)) {
					// " | " goes only between alternatives, never before the first.
					if (temp.length() > 0) {
						temp.append(" | ");
					}
						temp.append("( ");
						temp.append(name);
						temp.append(" ) { this.emailID = \"");
						temp.append(recordId);
						temp.append("\"; } ");
					seen.add(name);
				}
			}
		}
		
		
		// The rule needs at least one alternative, so a placeholder stands in when no account
		// gives a usable name.
		if (temp.length() == 0)
			temp.append("dummy");

		StringBuffer grammar = new StringBuffer();

		// Insert account names

		int i = template.indexOf("insertNames");
		// Only the first occurrence of the marker is replaced.
		grammar.append(template.substring(0, i));
		grammar.append(temp.toString());
		// 11 is the length of "insertNames", so the marker itself is dropped.
		grammar.append(template.substring(i + 11));

		javax.speech.recognition.RuleGrammar rg = null;
		
		// In the service context the grammar object is kept and replaced on each rebuild. On
		// failure it is set to null and the generated text is logged.
		if(this.service != null) {
			try {
				rg = parser.loadGrammarText("EmailAccountList.jsgf", grammar.toString(), this);
				rg.setKeywords(new String[] {});

				this.accountListGrammar = rg;
				
			} catch (Exception ex) {
				this.println("Failed to load grammar for EmailAccount List");
				service.logException(ex);
				this.accountListGrammar = null;
				service.logMessage(grammar.toString());
				
			}
		}
		else {
			// Called with an empty keyword array, as in the service branch.
			parser.addGrammarText("EmailAccountList.jsgf", grammar.toString(), this, new String[] {});
		}
		
	}
	
	
	
	
	/**
	 * Clears all stored rows through resetDatabase.
	 */
	public void deleteAllAccounts() {

		AccountDatabase accountDb = new AccountDatabase(parent);
		
		// The account grammar is not rebuilt here.
		accountDb.resetDatabase();
	}

	
	/**
	 * listName is the tag that was passed to showList, and index is the row's position within that
	 * list.
	 */
	@Override
	public void listItemSelected(String listName, String itemText, int index) {

		if (listName.equals("profiles")) {
			
			// Passing false to setCurrentProfile is kept as it stands; the reload then redraws the
			// rows under the new profile.
			String[] profile = (String[]) profiles.get(index);
			
			// The account is reloaded so the profile-dependent rows are redrawn for the new
			// profile.
			parent.settings.setCurrentProfile(profile[0], false);
			
			this.loadAccount(this.recordId);
		}
		else if (listName.equals("emailaccountNames")) {

			// check for add new account
			if (index == accountNames.size()) {
				// The extra last row of the list is "Add a new account", not a stored record.
				this.inNewAccount = true;
				this.promptStep(24);
			} else {

				// record[0] is the id and record[1] the name.
				String[] record = (String[]) accountNames.get(index);
				// The response's &emailaccountName placeholder is filled before the row is
				// deleted, so the record is not needed afterwards. The account is deleted before
				// the reply is spoken.
				if (itemText.equals("delete")) {

					String responseMessage = this.getResponse(this.modeName + "/" + this.modeName, 5);
		            responseMessage = responseMessage.replace("&emailaccountName", record[1]);
		            
		            this.deleteAccount(record[0]);
					
					parent.speakResponse(responseMessage, 10000);
					
				} else {
					
					// Stored before loading, so edits made from the detail view update this row.
					selectedRecordId = record[0];
					loadAccount(selectedRecordId);
				}
				
			}
		}
		
		else if (listName.equals("GetNewEmailAccountName")) {
	
			// The last row is treated as a retry: the name rule is re-armed and the prompt spoken
			// again instead of taking a name.
			if (index == navigationItems.size() - 1) {
	
				// The spoken name rule and this list are made active again, so the user can say
				// the name once more.
				this.parser.setActiveRule(this, newAccountRuleName);
				this.parser.setActiveList(this, listName);
	
				int speakMode = modeIdentifier;
	
				String responseMessage = this.getResponse(this.modeName + "/" + this.modeName, 4);
				
				this.parent.speakResponse(responseMessage, speakMode);
				
				return;
	
			}
			
			// The picked name replaces the type placed in accountName when the type was chosen,
			// and the wizard moves on to real name.
			this.accountName = (String) navigationItems.get(index);
			this.promptStep(1);
	
		}

		else if (listName.equals("GetNewAccountType")) {
			
			// The index reads from accountTypes in its declared order.
			this.accountName = (String) accountTypes.get(index);
			// A new account's name starts as its type until the user picks a name.
			this.accountType = this.accountName;
			
			// Must follow the accountType assignment, since the presets are chosen by that type.
			// It also clears the name, address and password left from an earlier account.
			applyServerDefaults();

			// The next spoken phrase is taken as a name; processParseResults then shows the
			// recognized candidates as a list.
			this.parser.setActiveRule(this, newAccountRuleName);
			this.parser.setActiveList(this, "GetNewEmailAccountName");
			
			String responseMessage = this.getResponse(this.modeName + "/" + this.modeName, 0);
			
			parent.speakResponse(responseMessage, this.modeIdentifier);
			
		}

		else if (listName.equals("GetServerType")) {

			
			// Only the wizard for type Other and the Type row of the details reach this list.
			this.serverType = (String) serverTypes.get(index);
			if (this.inNewAccount) {
				
				if (this.accountType.equals("AOL") || accountType.equals("Yahoo Mail")) {

					   int atLoc = this.emailAddress.indexOf("@");
					   if (atLoc >= 0) {
					       this.username = emailAddress.substring(0, atLoc);
					   } else {
						   this.username = emailAddress;
					   }
				} else
					this.username = this.emailAddress;

				this.promptStep(5);

			} else {
				this.updateAccount();
			}
		}

		else if (listName.equals("GetSecurityType")) {

			this.securityType = (String) securityTypes.get(index);
			if (this.inNewAccount) {

				this.promptStep(8);

			} else {
				this.updateAccount();
			}
		}

		else if (listName.equals("GetCheckEveryPOP")) {

			this.checkEvery = (String) this.checkEveryOptions.get(index);
			if (this.inNewAccount) {

				this.promptStep(10);

			} else {
				this.updateAccount();
			}
		}

		else if (listName.equals("GetOGSecurityType")) {

			this.outgoingSecurityType = (String) securityTypes.get(index);
			if (this.inNewAccount) {

				this.promptStep(12);

			} else {
				this.updateAccount();
			}
		}
		
		else if (listName.equals("emailaccountDetails")) {
			
			// Any tap on a detail row leaves wizard mode, so later answers update instead of
			// create.
			this.inNewAccount = false;
	
			try {
				
	            parent.setListAlpha(0.5f);
	            
				// itemText carries the row's absolute list position, not its label. itemOffset is
				// that position minus the local index, and refreshDetails uses it to redraw the
				// same range.
				this.selectedIndex = Integer.parseInt(itemText);
				// For example a row at absolute position 12 with local index 2 gives an itemOffset
				// of 10.
				this.itemOffset = this.selectedIndex - index;
				
				String detailText = parent.getListItem(this.selectedIndex);
				
				// Detail rows map to these indices once the profile row is removed: 0 name, 1 real
				// name, 2 email, 3 password, 4 handle incoming, 5 contact record, 6 mark read, 7
				// outgoing default, 8 read enabled. Exchange adds 9 username, 10 server, 11
				// domain, 12 check every. Other adds 9 type, 10 username, 11 incoming server, 12
				// security, 13 port, 14 check every, 15 outgoing server, 16 outgoing security, 17
				// outgoing port. This order must match buildDetailList.
				if(activeProfile != null)
					index--;
				
				// With an active profile, its row shifts every index up by one, so -1 here means
				// the profile row was picked.
				if(index == (-1)) {
					// Reset, pause and profile list run on a new thread, so the 500 ms sleep does
					// not block this handler.
					new Thread(
					        new Runnable() { public void run() {
					        	parent.resetListView();
					        	try { Thread.sleep(500); } catch(Exception ex) {}
								loadProfiles();
					        } } ).start();					
				}
				else if(index == 0) {
					// AccountName is not editable
				}
				else if (index == 1 || index == 2 || index == 3) {
					// RealName
					// EmailAddress
					// Password
					this.promptStep(index);
				}
				else if(index == 4) {
					// HandleIncoming

					this.handleIncoming = this.nextOption(this.handleIncoming, handleOptions);

		            // Uses the same display conversion as buildDetailList; the two must stay in
		            // sync.
		            String handleIncomingName = this.handleIncoming;
					
					this.updateAccount();

		            if(handleIncomingName.startsWith("SpeakSoftly"))
		            	handleIncomingName = handleIncomingName.replace("SpeakSoftly", "Whisper");
		            if(handleIncomingName.endsWith("Prompt"))
		            	handleIncomingName = handleIncomingName.replace("Prompt", " and Prompt");

		           String temp = labelPrefix(detailText);
	        		temp += handleIncomingName;
		            
					
					// Only this row is rewritten, keeping its label and replacing its value; the
					// list is not rebuilt.
					parent.setListItem(this.selectedIndex, temp);
				}
				else if(index == 5) {
					// Contact Required

					this.contactRecordRequired = this.nextOption(this.contactRecordRequired, yesNoOptions);

					this.updateAccount();
					
					 
		           String temp = labelPrefix(detailText);
		           temp += this.contactRecordRequired;
		            
					
					parent.setListItem(this.selectedIndex, temp);
				}
				else if(index == 6) {
					// Mark messages as Read

					this.markRead = this.nextOption(this.markRead, yesNoOptions);

					this.updateAccount();
					
					 
		           String temp = labelPrefix(detailText);
		           temp += this.markRead;
		            
					
					parent.setListItem(this.selectedIndex, temp);
				}
				else if(index == 7) {
					// Outgoing Default

					this.outgoingDefault = this.nextOption(this.outgoingDefault, contactOptions);
					
					// The clear runs first and the save second. Reversing them would let the clear
					// act on this account's new Yes as well.
					if(this.outgoingDefault.equals("Yes"))
						this.clearOtherDefaults();

					this.updateAccount();
					
					 
		           String temp = labelPrefix(detailText);
		           temp += this.outgoingDefault;
					
					parent.setListItem(this.selectedIndex, temp);
				}
				else if(index == 8) {
					// Read Enabled

					this.readEnabled = this.nextOption(this.readEnabled, onOffOptions);

		            
					this.updateAccount();
					
					 
		           String temp = labelPrefix(detailText);
		           temp += this.readEnabled;
		            
					
					parent.setListItem(this.selectedIndex, temp);
				}

				else if(index == 9) {
					// Type
					if (this.accountType.equals("Other")) {
						// For type Other, row 9 is Type and cycles IMAP and POP3.
						this.serverType = this.nextOption(this.serverType, serverTypes);

						this.updateAccount();
						
						 
			           String temp = labelPrefix(detailText);
			           temp += this.serverType;
			            
						
						parent.setListItem(this.selectedIndex, temp);
					}
					if (this.accountType.equals("Exchange")) {
						// Exchange row 9 is Username: 9 - 5 + 1 = 5, the username step.
						this.promptStep(index - this.detailOffset + 1);
					}
				}

				else if(index == 12) {
					// Incoming Security Type
					if (this.accountType.equals("Other")) {
						// For type Other, row 12 is the incoming security type.
						this.securityType = this.nextOption(this.securityType, securityTypes);

						this.updateAccount();
						
						 
			           String temp = labelPrefix(detailText);
			           temp += this.securityType;
			            
						
						parent.setListItem(this.selectedIndex, temp);
					}
					if (this.accountType.equals("Exchange")) {
						// Check Every Min
						this.checkEvery = this.nextOption(this.checkEvery, checkEveryOptions);
						this.updateAccount();
						
						 
			           String temp = labelPrefix(detailText);
			           temp += this.checkEvery;
			            
						
						parent.setListItem(this.selectedIndex, temp);
					}
				}
				else if(index == 14) {
					// Check Every Min
					if (this.accountType.equals("Other")) {
						// For type Other, row 14 is Check Every; the same field is row 12 for
						// Exchange.
						this.checkEvery = this.nextOption(this.checkEvery, checkEveryOptions);
						this.updateAccount();
						
						 
			           String temp = labelPrefix(detailText);
			           temp += this.checkEvery;
			            
						
						parent.setListItem(this.selectedIndex, temp);
					}
				}
				else if(index == 16) {
					// Outgoing Security Type
					if (this.accountType.equals("Other")) {
						// For type Other, row 16 is the outgoing security type; it cycles None,
						// SSL and TLS.
						this.outgoingSecurityType = this.nextOption(this.outgoingSecurityType, securityTypes);

						this.updateAccount();
						
						 
			           String temp = labelPrefix(detailText);
			           temp += this.outgoingSecurityType;
			            
						
						parent.setListItem(this.selectedIndex, temp);
					}
				}

				else if(index == 10 || index == 11 || index == 13 || index == 15 || index == 17) {
					// Text fields entered by the user
					if (this.accountType.equals("Exchange")) {
						// Exchange row 10 (server) gives 10 - 5 + 1 = 6. Row 11 (domain) gives 11
						// - 5 + 4 = 10.
						if (index == 10) {
							this.promptStep(index - this.detailOffset + 1);
						}
						else {
							this.promptStep(index - this.detailOffset + 4);
						}
					}
					else{
						// Other rows map to steps by index minus detailOffset: 10 to 5, 11 to 6,
						// 13 to 8, 15 to 10, 17 to 12.
						this.promptStep(index - this.detailOffset);
					}
				}
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * The first parse that passes checkRuleParse and matches a branch ends the loop; parses that
	 * match nothing are passed over.
	 */
	@Override
	public boolean processParseResults(String phrase, java.util.Vector parses, final boolean privacyMode) {

		String action;
		// Spoken when no parse matches, unless privacy mode leaves the result unhandled.
		String responseText = "I'm sorry can you say that again?";
		String userText = "";
		int speakMode = this.modeIdentifier;

		// In privacy mode the result stays unhandled unless a matched branch below resets
		// speakMode.
		if (privacyMode)
			speakMode = -1;

		Iterator z = parses.iterator();
		while (z.hasNext()) {
			RuleParse rp = (RuleParse) z.next();
			
			if(!this.checkRuleParse(rp)) {
				continue;
			}

			String ruleName = rp.getRuleName().getSimpleRuleName();

			action = (String) this.parser.getTagValue("action", rp);
			String responseID = (String) this.parser.getTagValue("responseID", rp);

			if (action.equals("NewEmailAccount")) {
				this.inNewAccount = true;
				this.parent.showMessage(phrase, 1);
				
				speakMode = 0;

				this.promptStep(24);
				
				responseText = "";
				break;
			}
			
			else if (ruleName.equals("GetNewEmailAccountName")) {

				String newAccountName = (String) this.parser.getTagValue("newEmailAccountName", rp);

				// "cancel" ends the wizard's name step: grammars are reset, the name is cleared
				// and a cancel reply is spoken.
				if (newAccountName.equals("cancel")) {

					responseText = this.getResponse(this.modeName + "/" + this.modeName, 3);
					this.resetGrammars();
					this.accountName = null;
					speakMode = 10000;
				}

				
				
				else {
					
					navigationItems = FormatUtils.cleanResults(parent.recognizedNames);
					
					String responseMessage = this.getResponse(this.modeName + "/" + this.modeName, 2);

					// The name rule is cleared so further speech is not taken as a name while the
					// candidates are shown.
					this.parser.setActiveRule(this, null);
					speakMode = 0;

					parent.speakResponse(responseMessage, 0);

					// filterNames may return null. The unfiltered names are shown then.
					if (navigationItems == null)
					{
						navigationItems = parent.recognizedNames;
					}
					parent.recognizedListShown = true;
					
					// Adds the row that listItemSelected treats as the last one and uses to retry.
					this.addTryAgainMsg(navigationItems); 

					parent.showList(navigationItems, 6, this, ruleName);

					responseText = "";
				}
				
				break;
			}
			
			else if (action.equals("ListEmailAccounts")) {

				speakMode = 0;
				this.parent.showMessage(phrase, 1);
				
				this.listAccounts();

				responseText = "";
				break;
			}

			else if (action.equals("HoldOrRelease")) {
				
				// holdType picks which setting to change and holdMode whether to hold or release.
				// A release also queues a mode and runs the queue.
				String holdMode = (String) this.parser.getTagValue("holdMode", rp);
				String holdType = (String) this.parser.getTagValue("holdType", rp);
				
				if (holdType.equals("Email")) {
					if (holdMode.equals("Hold")) {
						responseText = this.getResponse(this.modeName + "/" + this.modeName, 30);
						
						this.parent.settings.storeValue("HoldMessages", "Yes");
						
					} else {
						responseText = this.getResponse(this.modeName + "/" + this.modeName, 31);
						
						this.parent.settings.storeValue("HoldMessages", "No");
						this.parent.queueMode(10034);
						this.parent.runQueuedModes();
					}
				}
				else if (holdType.equals("Text")) {
					if (holdMode.equals("Hold")) {
						responseText = this.getResponse(this.modeName + "/" + this.modeName, 34);
						
						this.parent.settings.storeValue("HoldTextMessages", "Yes");
						
					} else {
						responseText = this.getResponse(this.modeName + "/" + this.modeName, 35);
						
						this.parent.settings.storeValue("HoldTextMessages", "No");
						this.parent.queueMode(10011);
						this.parent.runQueuedModes();
					}
				}
				else if (holdType.equals("Facebook")) {
					if (holdMode.equals("Hold")) {
						responseText = this.getResponse(this.modeName + "/" + this.modeName, 34);
						
						this.parent.settings.storeValue("HoldFacebookMessages", "Yes");
						
					} else {
						responseText = this.getResponse(this.modeName + "/" + this.modeName, 35);
						
						this.parent.settings.storeValue("HoldFacebookMessages", "No");
						this.parent.queueMode(10037);
						this.parent.runQueuedModes();
					}
					// Facebook reuses the text-message responses, and every occurrence of "text"
					// in them is replaced.
					responseText = responseText.replace("text", "Facebook");
				}
				else {
					// Any other holdType holds or releases all three kinds at once and queues all
					// three modes on release.
					if (holdMode.equals("Hold")) {
						responseText = this.getResponse(this.modeName + "/" + this.modeName, 32);
						
						this.parent.settings.storeValue("HoldMessages", "Yes");
						this.parent.settings.storeValue("HoldTextMessages", "Yes");
						this.parent.settings.storeValue("HoldFacebookMessages", "Yes");
						
					} else {
						responseText = this.getResponse(this.modeName + "/" + this.modeName, 33);
						
						this.parent.settings.storeValue("HoldMessages", "No");
						this.parent.settings.storeValue("HoldTextMessages", "No");
						this.parent.settings.storeValue("HoldFacebookMessages", "No");
						
						this.parent.queueMode(10034);
						this.parent.queueMode(10011);
						this.parent.queueMode(10037);
						this.parent.runQueuedModes();
					}
				}
				
				// The phrase is shown as the user's message after the loop.
				userText = phrase;
				speakMode = 0;
				break;
			}
		}

		// The active list and rule are cleared after every parse, whether or not anything matched.
		if (parent != null) {
			// Runs only in the UI context, since parent is null in the service context.
			parser.setActiveList(this, null);
			this.parser.setActiveRule(this, null);
		}

		boolean handled;
		
		// Only the privacy-mode path with nothing matched returns false; everything else counts as
		// handled, including the default retry reply.
		if (privacyMode && speakMode == -1) {
			handled = false;
		} else {
			if (!userText.equals("") && parent != null) {
				parent.showMessage(userText, 1);
			}

			// An empty responseText means the branch already spoke or showed its own output.
			if (!responseText.equals("")) {
				if (parent != null)
					parent.speakResponse(responseText, speakMode);

				// In the service context the reply is spoken through the service, with this mode
				// as listener.
				if (service != null)
					service.service.speakWithListener(responseText, 0, this);
			}
			
			handled = true;
		}

		return handled;
	}
	
	@Override
	public void resetGrammarsRemote() {
		// The super reset runs first, so the name grammar is turned off after it.
		super.resetGrammarsRemote();
		
		// The name grammar is turned off again after a remote reset.
		this.newAccountNameGrammar.setEnabled(false);
	}
	
	
	/**
	 * Branch order matters: Other and Exchange in the wizard go on to more steps, other types in
	 * the wizard create the record, and outside the wizard the change is saved and redrawn.
	 */
	@Override
	public void setPassword(String phrase) {
		
		// An empty entry is ignored and the wizard stays on the password step.
		if(!phrase.equals("")) {
			this.password = phrase;
			if(this.accountType.equals("Other") && this.inNewAccount)
				this.promptStep(4);
			else if(this.accountType.equals("Exchange") && this.inNewAccount)
				this.promptStep(5);
			else if(this.inNewAccount) {
				// Preset providers use the email address as username and finish here without
				// further steps.
				this.username = this.emailAddress;
				this.selectedRecordId = this.createAccount();
			}
			else {
				this.updateAccount();
				this.refreshDetails();
			}
		}
	}
	
	/**
	 * The parameter is any typed answer, such as a name, address, server, port or domain, not only
	 * a username.
	 */
	@Override
	public void setUsername(String username) {
		
		// Dispatches on the last prompted step. In a new account each answer prompts the next
		// step, while an edit saves and redraws. A step 6 answer for an account type other than
		// Other or Exchange is ignored.
		if(this.pendingStep == 1) {
			this.realName = username;
			if(this.inNewAccount)
				this.promptStep(2);
			else {
				this.updateAccount();
				this.refreshDetails();
			}
				
		}
		else if(this.pendingStep == 2) {
			this.emailAddress = username;
			if(this.inNewAccount)
				this.promptStep(3);
			else {
				this.updateAccount();
				this.refreshDetails();
			}
				
		}
		else if(this.pendingStep == 5) {
			this.username = username;
			if(this.inNewAccount)
				this.promptStep(6);
			else {
				this.updateAccount();
				this.refreshDetails();
			}
		}
		else if(this.pendingStep == 6 && this.accountType.equals("Other")) {
			this.serverAddress = username;
			if(this.inNewAccount)
				this.promptStep(7);
			else {
				this.updateAccount();
				this.refreshDetails();
			}
		}
		else if(this.pendingStep == 6  && this.accountType.equals("Exchange")) {
			this.serverAddress = username;
			// Exchange skips security and port and goes straight to the domain step.
			if(this.inNewAccount)
				this.promptStep(10);
			else {
				this.updateAccount();
				this.refreshDetails();
			}
		}
		else if(this.pendingStep == 8) {
			this.port = username;
			// The new-account flow goes from port to domain; check-every is not asked here.
			if(this.inNewAccount)
				this.promptStep(10);
			else {
				this.updateAccount();
				this.refreshDetails();
			}
		}
		else if(this.pendingStep == 10) {
			this.domain = username;
			if(this.inNewAccount) {
				// Exchange finishes at the domain step; type Other goes on to the outgoing
				// security type.
				if(this.accountType.equals("Exchange"))
					this.selectedRecordId = this.createAccount();
				else
					this.promptStep(11);
			}
			else {
				this.updateAccount();
				this.refreshDetails();
			}
		}
		else if(this.pendingStep == 12) {
			this.outgoingPort = username;
			// Port 12 is the last wizard step for type Other, so the record is created here.
			if(this.inNewAccount)
				this.selectedRecordId = this.createAccount();
			else {
				this.updateAccount();
				this.refreshDetails();
			}
		}
	}
	
	/**
	 * These fields are passed to insertAccount and updateAccount, and read back in loadAccount, in
	 * one fixed column order.
	 */
	private String emailAddress;
	private String accountType;
	private String password;
	private String serverType;
	private String username;
	private String serverAddress;
	private String port;
	private String domain;
	private String accountName;
	private String recordId;
	
	private String handleIncoming; // Speak,SpeakPrompt,SpeakSoftly,SpeakSoftlyPrompt,Display,Notify,NotifyPrompt
	private String outgoingDefault; // No,Yes
	private String contactRecordRequired; // No,Yes
	private String markRead; // No,Yes
	private String readEnabled; // On,Off
	
	private String securityType;
	private String outgoingSecurityType;
	private String outgoingPort;
	
	private ArrayList accountTypes;
	private ArrayList serverTypes;
	
	private ArrayList securityTypes;
	private ArrayList handleOptions;
	private ArrayList contactOptions;
	private ArrayList yesNoOptions;
	private ArrayList onOffOptions;
	private ArrayList checkEveryOptions;
	
	
	/**
	 * Assigned only by the service-context constructor; resetGrammarsRemote disables it.
	 */
	RuleGrammar newAccountNameGrammar;
	
	
}
