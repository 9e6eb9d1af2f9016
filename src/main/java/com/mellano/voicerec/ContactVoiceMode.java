/*
 * Voice command handler for the phone's contacts. It loads the JSGF grammars for contact commands,
 * builds a name grammar from the Contacts provider whose tags carry contact IDs, and turns
 * recognized parses and list picks into searches, detail views, calls, directions, new contacts,
 * field changes, removals and group listings. processParseResults handles one accepted parse per
 * utterance, and listItemSelected handles a pick from a list an earlier step showed, keyed by the
 * rule name given to showList. The two share state in fields: firstName through birthDate hold
 * values being collected, with null meaning not asked yet; pendingAction "UpdateContact" marks a
 * change rather than a creation; and lastSelectAction records which command opened a contact
 * selector. Multi-step dialogs set expectedRule and activate one follow-up grammar, and a null
 * expectedRule at the end of a step deactivates grammars and closes the dialog.
 */
package com.mellano.voicerec;

import android.content.ContentProviderResult;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class ContactVoiceMode extends VoiceRecognitionHandler {

  /**
   * Grammar names handed to parser.activateGrammar to switch on one follow-up grammar for the next
   * step of a dialog.
   */
  private static String CONTACT_LIST_GRAMMAR = "com.mellano.ContactList";
  private static String CONF_ADD_GRAMMAR = "com.mellano.ConfAddContact";
  private static String CONF_REM_GRAMMAR = "com.mellano.ConfRemContact";
  private static String CONTACT_DETAILS_GRAMMAR = "com.mellano.ContactDetails";

  /**
   * Contact ID the dialog is working on; set by selection, detail display or a spoken name, and
   * read by change, remove and group actions, which answer with a "no contact" response when it is
   * null or empty.
   */
  private String contactId;
  private String contactName;
  /**
   * Values collected while creating or changing a contact; nextContactPrompt asks for the first
   * one that is still null, and "skip" counts as an answer.
   */
  private String firstName;
  private String lastName;
  private String fullName;
  private String homePhone;
  private String workPhone;
  private String cellPhone;
  private String email;
  private String street;
  private String city;
  private String state;
  private String zip;
  private String country;
  private String company;
  private String position;
  private String nickname;
  private String twitterName;
  private String birthDate;
  private String locationType;
  /**
   * Raw tags from a ChangeValue parse; oldValue keeps the spoken form so applyContactChange can
   * swap it for the formatted value in the echoed text.
   */
  private String changeItem;
  private String newValue;
  private String oldValue;
  private String utterance;
  private String spokenText;
  private String responseText;
  /**
   * Rule the parser should expect on the next utterance; null at the end of processParseResults
   * deactivates all grammars and closes the dialog.
   */
  private String expectedRule;
  private String responseKey;
  /**
   * Command that opened a contact selector; listItemSelected reads it on the "SelectContact" pick
   * to resume that command.
   */
  private String lastSelectAction;
  /**
   * Rows from queryContacts shown as a list: column 0 is the contact ID and column 1 the display
   * name, and the list index maps straight back to a row.
   */
  private ArrayList<String[]> contactMatches;
  private ArrayList<String[]> contactGroups;
  /**
   * Alternatives shown for a get* rule or a wildcard search; the last entry is the say-again item,
   * which listItemSelected detects by index.
   */
  private ArrayList<String> choices;
  /**
   * Name fragments parallel to choices, so the picked wildcard index selects the search text.
   */
  private ArrayList<String> wildcardValues;
  /**
   * Empty while creating a contact; "UpdateContact" while a change is being collected over several
   * utterances.
   */
  private String pendingAction = "";
  private boolean awaitingFirstName = false;
  private int responseMode;
  /**
   * Prompt to replay when the user picks the say-again entry of a choice list.
   */
  private String pendingPrompt;
  private ContactDirectory contactStore;

  /**
   * Detail filters from the last DisplayContact parse, reused when a selector pick resumes that
   * display.
   */
  private String displayEmail;
  private String displayAddress;
  private String displayPhone;
  private String locationDescription;

  RuleGrammar contactListGrammar;
  RuleGrammar confAddGrammar;
  RuleGrammar confRemGrammar;
  RuleGrammar detailsGrammar;
  /**
   * Set while a background name-grammar rebuild runs; other reload threads wait in one-second
   * steps until it clears.
   */
  boolean reloading;
  /**
   * Actions behind the detail list: element 0 is a header holding the contact ID, and element i +
   * 1 belongs to detailStrings element i.
   */
  public ArrayList<String[]> detailEntries;
  public ArrayList<String> detailStrings;
  /**
   * Contact IDs behind the list shown by displayContactSelector, in list order.
   */
  ArrayList<String> selectorItems;

  /**
   * Registers with the loader and builds the name grammar; this form loads no other grammars, so
   * the follow-up grammar fields stay null.
   */
  public ContactVoiceMode(ActivityMain parent, GrammarLoader gramLoader) {
    super(parent, gramLoader);
    modeIdentifier = 10008;
    modeName = "Contacts";
    contactStore = parent.contactStore;
    gramLoader.register(this);
    rebuildContactGrammar();
  }

  /**
   * Builds the name grammar, then loads each command grammar with its keyword list; the add
   * confirmation, remove confirmation and details grammars start disabled and are switched on only
   * when a dialog step activates them.
   */
  public ContactVoiceMode(ContextHolder parent, GrammarLoader gramLoader) {
    super(parent, gramLoader);
    modeIdentifier = 10008;
    modeName = "Contacts";
    contactStore = parent.contactDirectory;
    try {
      rebuildContactGrammar();
      RuleGrammar g = gramLoader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
      g.setKeywords(new String[] {"name", "what", "find", "search", "list", "display",
          "show", "remove", "delete"});
      ruleGrammars.add(g);
      g = gramLoader.loadGrammar(modeName + "/ContactChanges.jsgf", this);
      g.setKeywords(new String[] {"change", "set", "update"});
      ruleGrammars.add(g);
      g = gramLoader.loadGrammar(modeName + "/CreateNewContact.jsgf", this);
      g.setKeywords(new String[] {"contact"});
      ruleGrammars.add(g);
      g = gramLoader.loadGrammar(modeName + "/ContactGroups.jsgf", this);
      g.setKeywords(new String[] {"group", "groups"});
      ruleGrammars.add(g);
      g = gramLoader.loadGrammar(modeName + "/SelectContact.jsgf", this);
      g.setKeywords(new String[] {"select", "display", "edit", "show", "what's", "what"});
      ruleGrammars.add(g);
      confAddGrammar = gramLoader.loadGrammar(modeName + "/ConfAddContact.jsgf", this);
      confAddGrammar.setEnabled(false);
      ruleGrammars.add(confAddGrammar);
      confRemGrammar = gramLoader.loadGrammar(modeName + "/ConfRemContact.jsgf", this);
      confRemGrammar.setEnabled(false);
      ruleGrammars.add(confRemGrammar);
      detailsGrammar = gramLoader.loadGrammar(modeName + "/ContactDetails.jsgf", this);
      detailsGrammar.setEnabled(false);
      ruleGrammars.add(detailsGrammar);
    }
    catch (Exception e) {
      parent.logMessage("Failed to load grammar: " + modeName + ".jsgf");
      parent.logException(e);
    }
  }

  /**
   * Each entry is followed by a newline, so ["a", "b"] gives "a\nb\n" and an empty list gives "".
   */
  private String joinLines(ArrayList<String> lines) {
    String sList = "";
    for (String entry : lines) {
      sList += entry + "\n";
    }
    return (sList);
  }

  // records the twitter name of every twitter entry that belongs to the contact behind a grammar word
  private void addMatchingEntries(ArrayList<String[]> dItems, String firstName, String aID, String rawID) {
	  // Rows come from queryTwitterContacts; column 0 is the contact ID, 1 the handle and 3 the
	  // raw contact ID, and a row counts only when both IDs match, so one grammar word can gain
	  // several handles.
	  for (String[] raID : dItems) {
		  if ((raID[0] != null) && (raID[1] != null) && (raID[3] != null)) {
			  if ((raID[0].equals(aID)) && (raID[3].equals(rawID))) {
				  contactStore.twitterAliases.add(new String[] {firstName, raID[1]});
			  }
		  }
	  }
  }
	  
  /**
   * Splits contactName at its last space, so "Mary Ann Lee" gives first "Mary Ann" and last "Lee";
   * with no space, or only a leading one, the whole name goes to firstName and lastName becomes
   * "".
   */
  private void splitFullName()
  {
    int spaceOffset = contactName.lastIndexOf(" ");
    if (spaceOffset > 0) {
      firstName = contactName.substring(0,spaceOffset);
      lastName = contactName.substring(spaceOffset + 1); // Assume last name is last word
    }
    else {
      firstName = contactName;
      lastName = "";
    }
  }
  
  /**
   * Writes the collected values to the raw contact dbID, counts the rows the update touched, and
   * falls back to inserting data rows when none were touched. On success it reloads the display
   * name and, for name-type changes, the name grammar. Returns the ChangeValue response with the
   * contact's name filled in.
   */
  public String changeContactValue(String dbID, String changeType) {

    String response;
    ContentProviderResult[] results;

    results = parent.contactStore.updateContact(dbID, fullName, homePhone, workPhone, cellPhone, email, locationType, street, city, state, zip, country, company, position, nickname, twitterName, birthDate);
    // Maps the raw ID back to the contact ID, which keys the birthday setting and the refresh
    // below.
    contactId = parent.contactStore.getContactId(dbID);
    	    
    // The birthday is also kept in currentState under "Contact:<id>:Birthday", which
    // showContactDetails falls back on; null or "skip" removes that setting.
    if ((birthDate == null) || (birthDate.equals("skip"))) currentState.removeValue("Contact:" + contactId + ":Birthday");
    else currentState.storeValue("Contact:" + contactId + ":Birthday", birthDate);

    // Sums the affected-row counts of all update operations, so counts 1 and 0 give 1 and count as
    // success.
    int rcount = 0;
    if (results != null) {
      for (int index = 0; index < results.length; index++) {
        rcount += results[index].count.intValue();
      }
    }
    if ((results != null) && (rcount > 0)) {
      response = getResponse(modeName + "/ChangeValue", 1);
      contactName = parent.contactStore.getDisplayName(contactId);
      splitFullName();
      parent.contactStore.refreshContact(contactId);
      // refresh the grammar when a name is updated
      if ((changeType.equals("")) || (changeType.equals("name")) || (changeType.endsWith("firstname")) || (changeType.endsWith("lastname")) ||
    		  (changeType.endsWith("nickname")) || (changeType.endsWith("twittername"))) reloadNamesGrammar();
    } else {
       // Nothing was updated, which happens when the contact has no existing row of that kind, so
       // the values are inserted as new data rows.
       results = parent.contactStore.insertContactData(dbID, fullName, homePhone, workPhone, cellPhone, email, locationType,
          street, city, state, zip, country, company, position, nickname, twitterName, birthDate);
      if ((results != null) && (results.length > 0)) {
        response = getResponse(modeName + "/ChangeValue", 1);
        contactName = parent.contactStore.getDisplayName(contactId);
        splitFullName();
        parent.contactStore.refreshContact(contactId);
        if ((changeType.equals("")) || (changeType.equals("name")) || (changeType.endsWith("firstname")) || (changeType.endsWith("lastname")) ||
        	(changeType.endsWith("nickname")) || (changeType.endsWith("twittername"))) reloadNamesGrammar();
      }
      else response = getResponse(modeName + "/ChangeValue", 2);
    }

    // Uses contactName as refreshed above; on failure it keeps whatever name was already set.
    return (response.replace("&contactname", contactName));
  }
  
  /**
   * Rebuilds the name grammar on a new thread so the caller returns at once; the thread waits
   * while another rebuild has reloading set, then sets it for its own.
   */
  public void reloadNamesGrammar() {
	  Thread thread = new Thread(new Runnable() {
		    @Override
		    public void run() 
		    {
		    	while (reloading) try {
		    		Thread.sleep(1000);
		    	} catch(Exception e) {}
		 	    reloading = true;
		 	    reloadContactGrammar();
		      reloading = false;
		    }
	  });
	  thread.start();
  }
	    
  /**
   * Makes aID the current contact without touching the split name fields or currentState.
   */
  public void selectContact(String aID)
  {
    contactId = aID;
    contactName = parent.contactStore.getDisplayName(contactId);
  }
  
  /**
   * Fills detailStrings and detailEntries for contact aID, with each shown line paired with its
   * action entry. With every filter empty all sections are shown; a specific displayPhone shows
   * only phones, a displayEmail of "email", "nickname", "twittername" or "birthdate" shows only
   * that value, and a locationType shows only addresses of that type. With ct null the list is
   * timed and speaks a prompt; otherwise it goes to ct for editing with two extra entries.
   */
  public void showContactDetails(String aID, VoiceRecognitionHandler ct, String responseKey, String displayEmail,
      String locationType, String displayAddress, String displayPhone, String locationDescription) {
    contactId = aID;
    currentState.selectContact(aID, "");
    contactName = parent.contactStore.getDisplayName(contactId);
    splitFullName();
    ArrayList<String[]>  dEntries;
    ArrayList<String[]> nickEntries = parent.contactStore.getNicknames(aID);
    ArrayList<String[]> tEntries = parent.contactStore.getTwitterNames(aID);
    ArrayList<String[]>  bEntries = parent.contactStore.getEvents(aID, 3);
    String cBirthDate = currentState.getSetting("Contact:" + aID + ":Birthday");
    // Falls back to the birthday kept in currentState when the provider returns no event rows.
    if ((bEntries.size() == 0) && (cBirthDate != null)) bEntries.add(new String[] {cBirthDate});
    String basePrompt = getResponse(modeName + "/" + responseKey, 0);
    detailStrings = new ArrayList<String>();
    detailEntries = new ArrayList<String[]>();
    // Header entry; listItemSelected reads the contact ID from it and offsets picks by one.
    detailEntries.add(new String[] {"Select", aID, ""});
    // display contact at the top of the detail list
    if (displayPhone.equals("") && displayEmail.equals("") && locationType.equals("") && displayAddress.equals("")) {
    	// Full view only: name, first nickname, every twitter handle and the first birthday head
    	// the list.
    	detailStrings.add("Name: " + contactName);
    	detailEntries.add(new String[] {"Select", aID, "getname"});
        if (nickEntries.size() > 0) {
          String[] nickEntry = (String[]) nickEntries.get(0);
          detailStrings.add("Nick Name: " + nickEntry[0]);
          detailEntries.add(new String[] {"Select", aID, "getnickname"});
        }
        for (String[] tEntry : tEntries) {
          detailStrings.add("Twitter: @" + tEntry[0]);
          detailEntries.add(new String[] {"Select", aID, "gettwittername"});
        }
        if (bEntries.size() > 0) {
          String[] bEntry = (String[]) bEntries.get(0);
          detailStrings.add("Birthday: " + bEntry[0]);
          detailEntries.add(new String[] {"Select", aID, "getbirthdate"});
        }
    }
    // Phone section; a specific type such as "home" lists bare numbers under prompt variant 2,
    // "all" switches to variant 5, and an empty filter labels each number with its type.
    if (displayEmail.equals("") && locationType.equals("") && displayAddress.equals("")) {
      if (displayPhone.equals("all")) basePrompt = getResponse(modeName + "/" + responseKey, 5);
      dEntries = parent.contactStore.getPhoneNumbers(aID, displayPhone);
      for (String[] dEntry : dEntries) {
        if (!displayPhone.equals("") && !displayPhone.equals("all")) {
        	detailStrings.add(dEntry[0]);
        	basePrompt = getResponse(modeName + "/" + responseKey, 2);
        	basePrompt = basePrompt.replace("&displayPhone",displayPhone);
        } else {
        	detailStrings.add(FormatUtils.capitalize(dEntry[2]) + ": " + dEntry[0]);
        }
        // The tag is "get" plus the type with "mobile" changed to "cell", so "mobile" gives
        // "getcellphone", the rule name used by the edit dialog.
        detailEntries.add(new String[] {"Call", dEntry[0], "get" + dEntry[2].replace("mobile", "cell") + "phone"});
      }
    }
    // Email section, run only while phone, location and address filters are empty; the display
    // filter chooses between addresses and the single nickname, twitter or birthday value.
    if (displayPhone.equals("") && locationType.equals("") && displayAddress.equals("")) {
	  if (displayEmail.equals("") || displayEmail.equals("email")) {
		  dEntries = parent.contactStore.getEmailAddresses(aID);
		  // Tracks addresses already listed, so a duplicate email row is shown once.
		  Vector<String> eAddresses = new Vector<String>();
		  for (String[] dEntry : dEntries) {
			  if (!eAddresses.contains(dEntry[0]))  {
				  if (displayEmail.equals("")) detailStrings.add("Email: " + dEntry[0]);
				  else  {
					  detailStrings.add(dEntry[0]);
					  basePrompt = getResponse(modeName + "/" + responseKey, 4);
					  // The count is taken before the current address is added, so the first one
					  // reads "email address is" and later ones "email addresses are".
					  if (eAddresses.size() > 0) basePrompt = basePrompt.replace("&emailaddress","email addresses are");
					  else basePrompt = basePrompt.replace("&emailaddress","email address is");
				  }
				  // In the view list the third field is the contact ID; in the edit list it is the
				  // rule name that edits the address.
				  if (ct == null) detailEntries.add(new String[] {"Email", dEntry[0], aID});
				  else detailEntries.add(new String[] {"Email", dEntry[0], "getemailaddress"});
				  eAddresses.add(dEntry[0]);
			  }
		  }
	  } else if (displayEmail.equals("nickname")) {
		  // Only the first nickname row is used, and nothing is listed when it is empty.
		  String nName = "";
		  if (nickEntries.size() > 0) {
			  String[] nickEntry = (String[]) nickEntries.get(0);
			  nName = nickEntry[0];
		  }
		  if (!nName.equals("")) {
			  detailStrings.add(nName);
			  basePrompt = getResponse(modeName + "/" + responseKey, 4);
			  basePrompt = basePrompt.replace("&emailaddress","nickname is");
			  detailEntries.add(new String[] {"Select", aID, "getnickname"});
		  }
	  } else if (displayEmail.equals("twittername")) {
		  String twitName = "";
		  if (tEntries.size() > 0) {
			  String[] twitEntry = (String[]) tEntries.get(0);
			  twitName = twitEntry[0];
		  }
		  if (!twitName.equals("") && !twitName.equals("skip")) {
			  detailStrings.add("@" + twitName);
			  basePrompt = getResponse(modeName + "/" + responseKey, 4);
			  basePrompt = basePrompt.replace("&emailaddress","twitter id is");
			  detailEntries.add(new String[] {"Select", aID, "gettwittername"});
		  }
	  } else if (displayEmail.equals("birthdate")) {
		  String birthDate = "";
		  if (bEntries.size() > 0) {
			  String[] bEntry = (String[]) bEntries.get(0);
			  birthDate = bEntry[0];
		  }
		  if (!birthDate.equals("")) {
			  detailStrings.add(birthDate);
			  basePrompt = getResponse(modeName + "/" + responseKey, 4);
			  basePrompt = basePrompt.replace("&emailaddress","birthday is");
			  detailEntries.add(new String[] {"Select", aID, "getbirthdate"});
		  }
	  }
    }
    // Address section, run while the phone and email filters are empty.
    if (displayPhone.equals("") && displayEmail.equals("")) {
      dEntries = parent.contactStore.getAddresses(aID, locationType);
      for (String[] dEntry : dEntries) {
    	String dPrefix = "";
    	// Without a location filter each line is prefixed by the type from column 6, e.g. "Home
    	// Address: "; with a filter the prompt names the type instead.
    	if (locationType.equals("")) {
    		locationDescription = FormatUtils.addressTypeName(dEntry[6]); 
    		locationDescription = FormatUtils.capitalize(locationDescription);
    		dPrefix = locationDescription + " Address: ";
    	} else {
    		basePrompt = getResponse(modeName + "/" + responseKey,3);
    		basePrompt = basePrompt.replace("&addressType",locationDescription);
    	}
    	String dAddress = "";
    	// Joins columns 0 through 5 with ", ", skipping null or empty ones, so street, empty,
    	// city, state, zip, country gives "street, city, state code, zip, country".
    	for (int index = 0; index <= 5; index++) {
    		if ((dEntry[index] != null) && (!dEntry[index].equals(""))) {
    			// Column 3 is rewritten in the row to its state code before joining.
    			if (index == 3) dEntry[index] = FormatUtils.toStateCode(dEntry[index]);
    			if (!dAddress.equals("")) dAddress = dAddress + ", ";
    			dAddress = dAddress + dEntry[index];
    			}
    	}
        detailStrings.add(dPrefix + dAddress);
        // View entries carry the location description for the directions response; edit entries
        // carry "getstreet" plus the type column.
        if (ct == null) detailEntries.add(new String[] {"Directions", dAddress, locationDescription});
        else detailEntries.add(new String[] {"Directions", dAddress, "getstreet" + dEntry[6]});
      }
    }
    // Full view only: company and position from each organization row, then the contact's groups.
    if (displayPhone.equals("") && displayEmail.equals("") && locationType.equals("") && displayAddress.equals("")) {
      dEntries = parent.contactStore.getOrganizations(aID);
      if (dEntries.size() > 0) {
        for (String[] dEntry : dEntries) {
          if ((dEntry[2] != null) && (!dEntry[2].equals(""))) {
            detailStrings.add("Company: " + dEntry[2]);
            detailEntries.add(new String[] {"Company", dEntry[2], "getcompany"});
          }
          if ((dEntry[3] != null) && (!dEntry[3].equals(""))) {
            detailStrings.add("Position: " + dEntry[3]);
            detailEntries.add(new String[] {"Position", dEntry[3], "getposition"});
          }
        }
      }
      contactGroups = parent.groupStore.getContactGroups(aID);
      if (contactGroups.size() > 0) {
    	  for (String[] cEntry : contactGroups) { 
        	  ArrayList<String[]>  gEntries = parent.groupStore.getGroup(cEntry[0]);
        	  if (gEntries.size() > 0) {
        		  String[] gEntry = (String[]) gEntries.get(0);
        		  // A group is listed only when column 3 of its first row is null; its entry keeps
        		  // the membership row's columns 0 and 1 for the email action.
        		  if (gEntry[3] == null) {
            		  detailStrings.add("Group: " + gEntry[1]);
            		  detailEntries.add(new String[] {"Email", cEntry[0], cEntry[1]});
        		  }
        	  }
          }
      }
    }
    // With nothing to show, prompt variant 1 is spoken with a display delay of 10000.
    int displayDelay = 0;
    if (detailStrings.size() == 0) {
      basePrompt = getResponse(modeName+"/"+responseKey, 1);
      displayDelay = 10000;
    }
    // The view list speaks its prompt now; the edit list instead gains the add and no-change
    // entries, so it is never empty.
    if (ct == null) {
      basePrompt = basePrompt.replace("&contactname", contactName);
      parent.queueResponse(basePrompt, displayDelay, 1); 
    } else {
      detailStrings.add("Add a new item");
      detailStrings.add("No changes are necessary");
      detailEntries.add(new String[] {"", "", "Add a new item"});          
      detailEntries.add(new String[] {"", "", "No changes are necessary"});
    }    
    // The view list is timed and reports picks back to this handler as "contactDetailInfo"; the
    // edit list reports to ct.
    if (detailStrings.size() > 0) {
      if (ct == null) parent.showTimedList(detailStrings, 10000, 1, 7, this, "contactDetailInfo");
      else parent.showList(detailStrings, 6, ct, "contactDetailInfo");
    }
  }
  
  /**
   * With a service present the old list grammar is taken out of ruleGrammars before a new one is
   * built.
   */
  public void reloadContactGrammar() {
    if (service != null) {
      ruleGrammars.remove(contactListGrammar);
    }
    rebuildContactGrammar();
  }

  /**
   * Chooses the next question of the new-contact or change dialog: the first field still null,
   * checked in a fixed order, picks the response index and expected rule. For example, with first
   * and last names known and homePhone null it returns response 1 and "gethomephone". When every
   * field is answered it switches to the add confirmation. Returns {prompt, expectedRule}.
   */
  public String[] nextContactPrompt(String responseKey) {
    String responseText = "";
    String expectedRule = "";
    pendingPrompt = null;
    // Every branch needs the details grammar except the last, which resets grammars and enables
    // the confirmation instead.
    parser.activateGrammar(this, CONTACT_DETAILS_GRAMMAR);
    // firstName must be non-null here; an empty name is asked for again.
    if (firstName.equals("")) {
      awaitingFirstName = true;
      responseText = getResponse(modeName + "/" + responseKey, 10);
      expectedRule= "getfirstname";
    }
    else if (lastName == null) {
      // The last-name prompt is spoken after prefix 16, but only the plain prompt with the first
      // name filled in is kept for a replay.
      responseText = getResponse(modeName + "/" + responseKey, 16) + " ";
      responseText = responseText + getResponse(modeName + "/" + responseKey, 11);
      pendingPrompt = getResponse(modeName + "/" + responseKey, 11);
      pendingPrompt = pendingPrompt.replace("&newContactName", firstName);
      expectedRule = "getlastname";
    }
    else if (homePhone == null) {   
      responseText = getResponse(modeName + "/" + responseKey, 1);
      expectedRule = "gethomephone";
    }
    else if (workPhone == null) {
      responseText = getResponse(modeName + "/"+ responseKey, 2);
      expectedRule = "getworkphone";
    }
    else if (cellPhone == null) {
      responseText = getResponse(modeName + "/"+ responseKey, 3);
      expectedRule = "getcellphone";
    }
    else if (email == null) {
      responseText = getResponse(modeName + "/" + responseKey, 4);
      expectedRule = "getemailaddress"; 
    }
    else if (street == null) {
      responseText = getResponse(modeName + "/" + responseKey, 5);
      expectedRule = "getstreet";
    }
    else if (city == null) {
      responseText = getResponse(modeName + "/" + responseKey, 6);
      expectedRule = "getcity";
    }
    else if (state == null) {
      responseText = getResponse(modeName + "/" + responseKey, 7);
      expectedRule = "getstate";
    }
    else if (zip == null) {
      responseText = getResponse(modeName + "/" + responseKey, 8);
      expectedRule = "getzip";
    }
    else if (country == null) {
      responseText = getResponse(modeName + "/" + responseKey, 9);
      expectedRule = "getcountry";
    }
    else if (company == null) {
      responseText = getResponse(modeName + "/" + responseKey, 12);
      expectedRule = "getcompany";
    }
    else if (position == null) {
        responseText = getResponse(modeName + "/" + responseKey, 13);
        expectedRule = "getposition";
    }
    else if (nickname == null) {
        responseText = getResponse(modeName + "/" + responseKey, 14);
        expectedRule = "getnickname";
    }   
    else if (twitterName == null) {
        responseText = getResponse(modeName + "/" + responseKey, 15);
        expectedRule = "gettwittername";
    }   
    else if (birthDate == null) {
        responseText = getResponse(modeName + "/" + responseKey, 17);
        expectedRule = "getbirthdate";
    }   
    else
    {
      // All fields answered: ask the user to confirm adding the contact.
      responseText = getResponse(modeName + "/" + responseKey, 0);
      expectedRule = "confirmaddcontact";
      resetGrammars();
      parser.activateGrammar(this, CONF_ADD_GRAMMAR);
    }

    responseText = responseText.replace("&newContactName", firstName);

    // Keeps the spoken prompt for replay unless the last-name branch already stored a shorter one.
    if (pendingPrompt == null) pendingPrompt = responseText;
    
    return new String[] {responseText, expectedRule} ; 
  }
  
  /**
   * Continues a group or select command once contactId is known. For "SelectContact" it shows the
   * contact's details and returns true; otherwise it lists the contact's groups, or sets a
   * no-groups response, and returns false so the caller falls through to its common tail.
   */
  @SuppressWarnings("unchecked")
  public boolean handleGroupSelection() {
	 
	  boolean handled;
	  
	  // if the user selected a contact entry, it should do a select on the contact
	  if (lastSelectAction.equals("SelectContact")) {
		  contactName = parent.contactStore.getDisplayName(contactId);
	      parent.showUserText(spokenText, 1);
	      showContactDetails(contactId, null, "DisplayContact", "", "", "", "", "");
	      responseText = ""; 
	      spokenText = "";
	      responseMode = 0; 
	      handled = true;
	  } 
	  else {
	      contactGroups = parent.groupStore.getContactGroups(contactId);
	      if (contactGroups.size() != 0) {
	    	  parent.showUserText(spokenText, 1);
	    	  responseText = getResponse(modeName + "/" + responseKey,-1);
	    	  if (lastSelectAction.equals("SelectContact")) responseText = getResponse(modeName + "/" + modeName,9);
	    	  if (contactName != null) responseText = responseText.replace("&contactname", contactName);
	    	  responseMode = 0;
	    	  ArrayList<String> gList = new ArrayList<String>();
	    	  for (String[] e : contactGroups) {
	    		  ArrayList<String[]> gEntries = parent.groupStore.getGroup(e[0]);
	    		  if (gEntries.size() > 0) {
	    			  String[] gEntry = (String[]) gEntries.get(0);
	    			  gList.add(gEntry[1]);
	    		  }
	    	  }	    		  
	          parent.queueResponse(responseText, 0, 1);
	          parent.showList(gList, 6, this, "contactGroups");
	          responseText = "";
	          spokenText = "";           
	      }
	      else {
	          responseMode = 10000;
	    	  responseText = getResponse(modeName + "/" + modeName,1);
	    	  if (lastSelectAction.equals("SelectContact")) responseText = getResponse(modeName + "/" + modeName,10);
	    	  if (contactName != null) responseText = responseText.replace("&contactname", contactName);
	      }
	      handled = false;
	  }
	  return(handled);
  }
  /**
   * Lists the groups in contactGroups, which the caller must fill for the current contact first;
   * the response is shown at once and the timed list reports picks as "contactGroups".
   */
  public void listGroupsForName() 
  {
	  if (contactGroups.size() != 0) {
		  parent.showUserText(spokenText, 1);
    	  responseText = getResponse(modeName + "/" + responseKey,-1);
   	   	  if (contactName != null) responseText = responseText.replace("&contactname", contactName);
    	  responseMode = 0;
          parent.showResponse(responseText, responseMode);
    	  ArrayList<String> gList = new ArrayList<String>();
    	  for (String[] e : contactGroups) {
    		  ArrayList<String[]> gEntries = parent.groupStore.getGroup(e[0]);
    		  if (gEntries.size() > 0) {
    			  String[] gEntry = (String[]) gEntries.get(0);
    			  gList.add(gEntry[1]);
    		  }
    	  }	    		  
          parent.showTimedList(gList, 10000, 1, 6, this, "contactGroups");
          spokenText = "";
          responseText = "";
      }
      else {
          responseMode = 10000;
    	  responseText = getResponse(modeName + "/" + modeName,1);
    	  if (contactName != null) responseText = responseText.replace("&contactname", contactName);
      }
  }
  
  /**
   * Applies a ChangeValue request for contactId. All value fields are cleared first so
   * changeContactValue writes only the item being changed. A non-empty newValue is formatted and
   * written at once; an empty one starts the change dialog by asking for the item and arming the
   * details grammar. Results are left in responseText and responseMode for the caller.
   */
  public void applyContactChange() {
      String newFullName = null;
      splitFullName();
      String dbID = parent.contactStore.getRawContactId(contactId);
      
      homePhone = null;
      workPhone = null;
      cellPhone = null;
      email = null;
      street = null;
      city = null;
      state = null;
      zip = null;
      country = null;
      company = null;
      position = null;
      nickname = null;
      twitterName = null;
      birthDate = null;
      
      // The value was spoken in the command itself, so it can be stored without asking.
      if (!newValue.equals("")) {

        if (changeItem.equals("name")) {
          // A leading "2" is removed from a spoken name or email before it is used.
          if (newValue.startsWith("2")) newValue = newValue.substring(1);
          newFullName = FormatUtils.capitalizeWords(newValue, true);
          spokenText = utterance.replace(oldValue, newFullName);
        }
        if (changeItem.equals("email")) {
          if (newValue.startsWith("2")) newValue = newValue.substring(1);
          email = newValue;
          email = email.replace(" at ", "@");
          email = email.replace(" dot ",".");
          email = email.replace(" ","");
          spokenText = utterance.replace(oldValue, email);
        }
        if (changeItem.equals("homephone")) {
          // A leading "2" is removed only from numbers longer than 10 characters, so
          // "212345678901" becomes "12345678901" before formatting.
          if ((newValue.length() > 10) && (newValue.startsWith("2"))) newValue = newValue.substring(1);
          homePhone = FormatUtils.formatPhoneNumber(newValue);
          spokenText = utterance.replace(oldValue, homePhone);
        }
        if (changeItem.equals("workphone")) {
          if ((newValue.length() > 10) && (newValue.startsWith("2"))) newValue = newValue.substring(1);
          workPhone = FormatUtils.formatPhoneNumber(newValue);
          spokenText = utterance.replace(oldValue, workPhone);
        }
        if (changeItem.equals("mobilephone")) {
          if ((newValue.length() > 10) && (newValue.startsWith("2"))) newValue = newValue.substring(1);
          cellPhone = FormatUtils.formatPhoneNumber(newValue);
          spokenText = utterance.replace(oldValue, cellPhone);
        }
        if (changeItem.equals("company")) {
          company = FormatUtils.capitalizeWords(newValue, true);
          spokenText = utterance.replace(oldValue, company);
        }
        if (changeItem.equals("position")) {
          position = FormatUtils.capitalizeWords(newValue, true);
          spokenText = utterance.replace(oldValue, position);
        }
        if (changeItem.equals("nickname")) {
          nickname = FormatUtils.capitalizeWords(newValue, true);
          spokenText = utterance.replace(oldValue, nickname);
        }
        if (changeItem.equals("twittername")) {
          twitterName = FormatUtils.formatTwitterName(newValue);
          spokenText = utterance.replace(oldValue, twitterName);
        }
        if (changeItem.equals("birthdate")) {
          birthDate = FormatUtils.capitalizeWords(newValue, true);
          spokenText = utterance.replace(oldValue, birthDate);
        }
        
        // fullName stays null unless the name itself changed, so other changes leave the name
        // alone.
        fullName = newFullName;
        responseText = changeContactValue(dbID, changeItem);
        
      }
      else {     
        // Marks the change dialog, so later answers are written to the existing contact instead of
        // starting a new one.
        pendingAction = "UpdateContact";
        
        if (changeItem.equals("name")) {
          firstName = null;
          lastName = null;
          responseText = getResponse(modeName + "/" + responseKey,13);
          expectedRule = "getfirstname";
          parser.activateGrammar(this, CONTACT_DETAILS_GRAMMAR);
        responseMode = modeIdentifier;
        }     
        else {
          
          if (changeItem.equals("homephone")) {
            homePhone = null;
            responseText = getResponse(modeName + "/" + responseKey,4);
            expectedRule = "gethomephone";   
            parser.activateGrammar(this,CONTACT_DETAILS_GRAMMAR);
                responseMode = modeIdentifier;
          }
          else if (changeItem.equals("workphone")) {
            workPhone = null;
            responseText = getResponse(modeName + "/" + responseKey,5);
            expectedRule = "getworkphone";
            parser.activateGrammar(this,CONTACT_DETAILS_GRAMMAR);
                responseMode = modeIdentifier;
          }
          else if (changeItem.equals("mobilephone")) {
            cellPhone = null;
            responseText = getResponse(modeName + "/" + responseKey,6);
            expectedRule = "getcellphone";
            parser.activateGrammar(this,CONTACT_DETAILS_GRAMMAR);
                responseMode = modeIdentifier;
          }
          else if (changeItem.equals("email")) {
            email = null;
            responseText = getResponse(modeName + "/" + responseKey,7);
            expectedRule = "getemailaddress";
            parser.activateGrammar(this,CONTACT_DETAILS_GRAMMAR);
                responseMode = modeIdentifier;
          }
          else if (changeItem.equals("homeaddress")) {
            // Every address type asks for the street first; processParseResults and
            // listItemSelected then walk city, state, zip and country.
            street = null;
            city = null;
            state = null;
            zip = null;
            country = null;
            responseText = getResponse(modeName + "/" + responseKey,8);
                expectedRule = "getstreet"; 
                parser.activateGrammar(this,CONTACT_DETAILS_GRAMMAR);
                responseMode = modeIdentifier;
           }
          else if (changeItem.equals("workaddress")) {
            street = null;
            city = null;
            state = null;
            zip = null;
            country = null;
            responseText = getResponse(modeName + "/" + responseKey,8);
                expectedRule = "getstreet"; 
                parser.activateGrammar(this,CONTACT_DETAILS_GRAMMAR);
                responseMode = modeIdentifier;
           }
          else if (changeItem.equals("otheraddress")) {
            street = null;
            city = null;
            state = null;
            zip = null;
            country = null;
            responseText = getResponse(modeName + "/" + responseKey,8);
                expectedRule = "getstreet"; 
                parser.activateGrammar(this,CONTACT_DETAILS_GRAMMAR);
                responseMode = modeIdentifier;
           }
          else if (changeItem.equals("company")) {
            company = null;
            responseText = getResponse(modeName + "/" + responseKey,14);
            expectedRule = "getcompany"; 
            parser.activateGrammar(this,CONTACT_DETAILS_GRAMMAR);
   	        responseMode = modeIdentifier;
          }
          else if (changeItem.equals("position")) {
            position = null;
            responseText = getResponse(modeName + "/" + responseKey,15);
            expectedRule = "getposition"; 
            parser.activateGrammar(this,CONTACT_DETAILS_GRAMMAR);
            responseMode = modeIdentifier;
          }
          else if (changeItem.equals("nickname")) {
            nickname = null;
            responseText = getResponse(modeName + "/" + responseKey,16);
            expectedRule = "getnickname"; 
            parser.activateGrammar(this,CONTACT_DETAILS_GRAMMAR);
            responseMode = modeIdentifier;
          }
          else if (changeItem.equals("twittername")) {
            twitterName = null;
            responseText = getResponse(modeName + "/" + responseKey,18);
            expectedRule = "gettwittername";
            parser.activateGrammar(this, CONTACT_DETAILS_GRAMMAR);
            responseMode = modeIdentifier;
          }
          else if (changeItem.equals("birthdate")) {
              birthDate = null;
              responseText = getResponse(modeName + "/" + responseKey,20);
              expectedRule = "getbirthdate";
              parser.activateGrammar(this, CONTACT_DETAILS_GRAMMAR);
              responseMode = modeIdentifier;
           }
        }
      }
     
  }
  /**
   * Returns IM data rows whose DATA2 is '3', whose DATA6 is "Twitter" and whose handle and display
   * name are not blank, most recently contacted first, with columns contact ID, handle, display
   * name and raw ID as read by addMatchingEntries.
   */
  public ArrayList queryTwitterContacts() {
	  String[] projection = {Data.CONTACT_ID,Data.DATA1,Data.DISPLAY_NAME,Data.RAW_CONTACT_ID};					
      String selection = Data.DISPLAY_NAME + " IS NOT NULL AND "  + "TRIM(" + Data.DISPLAY_NAME + ") != ''" + " AND " +
	    Data.MIMETYPE  + " = '" + ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "'" + 
	    " AND " + Data.DATA2 + " = '3'" + " AND " + Data.DATA6 + " = 'Twitter'" +
	    " AND " + Data.DATA1  + " != ''";		  
	  return(contactStore.query(Data.CONTENT_URI, projection, selection, null, Data.LAST_TIME_CONTACTED + " DESC"));
  }
	
  /**
   * Builds the contact-name grammar by putting a list of alternatives in place of "insertNames" in
   * the ContactListTemplate asset. Names are added in three passes, nicknames, then first words of
   * display names, then full display names, and a word already added in an earlier pass is
   * skipped. Each alternative has the form "( anna | anna's | annas ) { this.ID = "12"; this.rawID
   * = "34"; }", so a parse can read the contact ID from its tags.
   */
  public void rebuildContactGrammar() {
    int index = 0;
    StringBuffer templateBuff = new StringBuffer();
    try{
      // A missing or unreadable template leaves the template text empty.
      InputStream input = getAssets().open(modeName+"/ContactListTemplate.jsgf");
      InputStreamReader reader = new InputStreamReader(input);
      BufferedReader buff = new BufferedReader(reader, 1024);
      String s = buff.readLine();
      while (s != null) {
        templateBuff.append(s);
        templateBuff.append("\n");
        s = buff.readLine();
      }                 
    } catch (Exception e) {}
    String template = templateBuff.toString();
    StringBuffer matchBuff = new StringBuffer();
    Vector<String> firstNames = new Vector<String>();
    // Twitter aliases are rebuilt along with the grammar, one pair per grammar word whose contact
    // has a twitter handle.
    contactStore.twitterAliases = new ArrayList<String[]>();
    
    ArrayList<String[]> contacts;         
    ArrayList<String[]> firstMatchData = queryTwitterContacts();	          

    // nicknames are added to the grammar first
    String[] projection = {Data.CONTACT_ID,Data.DATA1,Data.DISPLAY_NAME,Data.RAW_CONTACT_ID};					
    String selection = Data.DISPLAY_NAME + " IS NOT NULL AND "  + "TRIM(" + Data.DISPLAY_NAME + ") != ''" + " AND " +
  	    Data.MIMETYPE  + " = '" + ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "'" + 
  	    " AND " + Data.DATA1  + " != ''";		  
    contacts = contactStore.query(Data.CONTENT_URI, projection, selection, null, Data.LAST_TIME_CONTACTED + " DESC");	    
    for (String[] dataItem : contacts) {
    	if ((dataItem[0] != null) && (dataItem[1] != null) && (dataItem[3] != null))  {
    		// Values containing "#" or "@" are skipped, and cleanName is applied to the lowercased
    		// text.
    		if ((dataItem[1].indexOf("#") < 0) && (dataItem[1].indexOf("@") < 0) && (dataItem[0] != null)) {
    			String fName = FormatUtils.cleanName(dataItem[1].toLowerCase());
    			if (!(fName.equals("")) && !(dataItem[0].equals("")) && !(dataItem[3].equals("")) && (!firstNames.contains(fName))) {
    				if (matchBuff.length() > 0) matchBuff.append(" | ");    			
    				matchBuff.append("( ");
    				matchBuff.append(fName);
    				matchBuff.append(" | "); 
    				matchBuff.append(fName);
    				matchBuff.append("'s | "); 
    				matchBuff.append(fName);
    				matchBuff.append("s ) { this.ID = \"");
    				matchBuff.append(dataItem[0]);
    				matchBuff.append("\"; this.rawID = \"");
    				matchBuff.append(dataItem[3]);
    				matchBuff.append("\"; } ");
    				firstNames.add(fName);
      	            addMatchingEntries(firstMatchData, fName, dataItem[0], dataItem[3]);
    			}
    		}
    	}
    } 
	
	          // first names; a first name shared by several contacts also collects their IDs in this.IDs
	          boolean endParse = false;
	          // Contacts sorted by display name, so rows sharing a first name are adjacent; column
	          // 0 is the contact ID, 1 the display name and 2 the raw ID.
	          contacts = contactStore.query(null,null,null, null, CommonDataKinds.Phone.DISPLAY_NAME);
	          String iDs = "";
	          String lastID = "";
	          String lastFName = "";
	          for (String[] dataItem : contacts) {
	              	if ((dataItem[0] != null) && (dataItem[1] != null) && (dataItem[2] != null)){
	              		if ((dataItem[1].indexOf("#") < 0) && (dataItem[1].indexOf("@") < 0) && (dataItem[0] != null)) {
	              			// Only names with a space give a first name, so a one-word display
	              			// name is left to the full-name pass.
	              			int namePos = dataItem[1].indexOf(" ");
	              			if (namePos > 0) {
	              				String fName = FormatUtils.cleanName(dataItem[1].substring(0, namePos).toLowerCase());
	              				if (!(fName.equals("")) && !(dataItem[0].equals("")) && !(dataItem[2].equals(""))) {
	              					if (!firstNames.contains(fName)) {
	              						// A new first name closes the previous alternative: its
	              						// shared-ID list is written if one was collected, then its
	              						// tag block is closed before " | ".
	              						if (iDs.length() > 0) {
  				  	                        matchBuff.append("this.IDs = \"");
  				  	   				        matchBuff.append(iDs);
  				  				            matchBuff.append("\"; ");
	  					                }  
	              						iDs = "";
	              						fName.indexOf(" ");
	              						// The first-name tag block stays open after the rawID, so
	              						// later rows with the same first name can add this.IDs
	              						// before it closes.
	              						if (matchBuff.length() > 0) {
	              							if (endParse) matchBuff.append("}");
	              							matchBuff.append(" | ");
	              						}    			
	              						endParse = true;
	              						matchBuff.append("( ");
	              						matchBuff.append(fName);
	              						matchBuff.append(" | "); 
	              						matchBuff.append(fName);
	              						matchBuff.append("'s | "); 
	              						matchBuff.append(fName);
	              						matchBuff.append("s ) { this.ID = \"");
	              						matchBuff.append(dataItem[0]);
	              						lastID = dataItem[0];
	              						lastFName = fName;
	              						matchBuff.append("\"; this.rawID = \"");
	              						matchBuff.append(dataItem[2]);
	              						matchBuff.append("\"; ");
	              						firstNames.add(fName);
	              						addMatchingEntries(firstMatchData, fName, dataItem[0], dataItem[2]);
	              					} else if (fName.equals(lastFName) && !(lastID.equals("")) && (!lastID.equals(dataItem[0]))) {
	              						// A repeated first name for a different contact extends
	              						// the ID list, so "anna lee" with ID 5 and "anna moss"
	              						// with ID 9 give this.IDs = "5:9".
	              						if (iDs.length() == 0) iDs = lastID;
	              						// Wrapping the list in colons makes the check match whole
	              						// IDs, so 5 is not found inside "15:7".
	              						String iValue = ":" + iDs + ":";
	              						if ((iDs.length() > 0) && (!iValue.contains(":" + dataItem[0] + ":"))) iDs = iDs + ":" + dataItem[0]; 
	              					}	
	              				}
	              			}
	              		}
	              	}
	          }
	   	      // Writes the shared-ID list of the last first name and closes its open tag block.
	   	      if (iDs.length() > 0) {
	                 matchBuff.append("this.IDs = \"");
	   	   		     matchBuff.append(iDs);
	  	             matchBuff.append("\"; ");
	               	 endParse = true;
	  	      }	               	  
	          if (endParse) matchBuff.append("} ");
	    
	    // full display names, using the same contact list
	    for (String[] dataItem : contacts) {
	    	// Full display names from the same sorted rows, cleaned and lowercased, each added
	    	// once with its own closed tag block.
	    	if ((dataItem[0] != null) && (dataItem[1] != null) && (dataItem[2] != null))  {
    		    if ((dataItem[1].indexOf("#") < 0) && (dataItem[1].indexOf("@") < 0) && (dataItem[0] != null)) {
                    String fName = FormatUtils.cleanName(dataItem[1].toLowerCase());
        			if (!(fName.equals("")) && !(dataItem[0].equals("")) && !(dataItem[2].equals(""))) {
        				if (!firstNames.contains(fName)) {
          				    if (matchBuff.length() > 0) matchBuff.append(" | ");    			
          				    matchBuff.append("( ");
                			    matchBuff.append(fName);
                			    matchBuff.append(" | "); 
                			    matchBuff.append(fName);
                			    matchBuff.append("'s | "); 
                			    matchBuff.append(fName);
                			    matchBuff.append("s ) { this.ID = \"");
                			    matchBuff.append(dataItem[0]);
                			    matchBuff.append("\"; this.rawID = \"");
                			    matchBuff.append(dataItem[2]);       
                			    matchBuff.append("\"; } ");
               			        firstNames.add(fName);
           			            addMatchingEntries(firstMatchData, fName, dataItem[0], dataItem[2]);
                			    // The old value is compared before incrementing, so the loop stops
                			    // after the 1002nd full-name entry.
                			    if (index++ > 1000) break;   // caps the number of full-name entries
                    }
        		}
    		}
	    	}
	    }	    
	    // Keeps the alternative list non-empty when no contacts qualify.
	    if (matchBuff.length() == 0) matchBuff.append("dummy");
	    StringBuffer templateBuff2 = new StringBuffer();
	    // The template must contain "insertNames"; 11 is its length, so the text after it follows
	    // the names.
	    index = template.indexOf("insertNames");
	    String grammarText = templateBuff2.append(template.substring(0, index)).append(matchBuff.toString()).append(template.substring(index + 11, template.length())).toString();
	    // With a service the grammar is loaded and kept in contactListGrammar; on failure the
	    // field is set to null and the whole grammar text is logged.
	    if (service != null) { 
			   try{
				   contactListGrammar = parser.loadGrammarText("ContactList.jsgf", grammarText,this);
				   contactListGrammar.setKeywords(new String[] { });   
			   }
			   catch (Exception e) {
			       println("Failed to load grammar for Contact List");
			       service.logException(e);
			       contactListGrammar = null;
			       service.logMessage(grammarText); // Log the grammar 
			   }
	    } else parser.addGrammarText("ContactList.jsgf", grammarText,this, new String[] { });
  }

	/**
	 * Handles a pick from a list this handler showed; ruleName is the tag the list was shown with
	 * and index the picked row.
	 */
	@Override
	public void listItemSelected(String ruleName, String selectedItem, int index) {
		if (ruleName.equals("SelectContact")) {
			// A pick from the contact selector: selectorItems maps the row to a contact ID, then
			// lastSelectAction decides which command resumes.
			contactId = (String) selectorItems.get(index);
			contactName = parent.contactStore.getDisplayName(contactId);
	    	if (lastSelectAction.equals("NameContactGroups")) {
	    		splitFullName();
	    		contactGroups = parent.groupStore.getContactGroups(contactId);
	    		listGroupsForName();
	    	}
	    	if ((lastSelectAction.equals("ListContactGroups")) || (lastSelectAction.equals("SelectContact"))) {
	    		splitFullName();
	    		handleGroupSelection();
	    	} 
	    	// Starts the change from the ChangeValue tags stored before the selector was shown.
	    	if (lastSelectAction.equals("ChangeValue")) {
	    		responseText = getResponse(modeName+"/"+responseKey,3);
	    		applyContactChange();
	    		responseText = responseText.replace("&contactname", contactName);
	    		pendingPrompt = responseText;
	    	}
	    	if (lastSelectAction.equals("RemoveContact")) {
	    		splitFullName();
	    		responseText = getResponse(modeName + "/" + responseKey,-1);
	    		responseText = responseText.replace("&contactname", contactName);
	    		responseMode = modeIdentifier;
	    		expectedRule = "confirmremovecontact";
	    		parser.activateGrammar(this,CONF_REM_GRAMMAR);
	    	}
	    	if (lastSelectAction.equals("DisplayContact")) {
	    	      showContactDetails(contactId, null, responseKey, displayEmail, locationType, displayAddress, displayPhone, locationDescription);
	    	      responseText = ""; 
	    	      spokenText = "";

	    	}
	    	// expectedRule may still be set by an earlier step, such as the remove confirmation.
	    	parser.setExpectedRule(this, expectedRule);
	    	if (expectedRule == null) {
	    		parser.activateGrammar(this, null);
	    		responseMode = 10000;
	    	}
	    	if (! spokenText.equals("")) parent.showUserText(spokenText, 1);
	    	if (! responseText.equals("")) parent.showResponse(responseText, responseMode);

		}
		// A pick from the choices of a get* rule; the last row replays the stored prompt and keeps
		// the same rule.
		if (ruleName.startsWith("get")) {
			if (index == (choices.size() -1)) {
				responseText = "Say again";
				if (pendingPrompt != null) responseText = pendingPrompt;
				parser.activateGrammar(this, CONTACT_DETAILS_GRAMMAR);
				parser.setExpectedRule(this, ruleName);
				responseMode = modeIdentifier;
			}
			else {
				// Cleared so that a change writes a name only when a last name was just picked.
				fullName = null;
				// In the change dialog a first name leads to a last-name question instead of a
				// write.
				if (ruleName.equals("getfirstname")) {
					firstName = (String) choices.get(index);
					if (! pendingAction.equals("")) {
						responseText = getResponse(modeName + "/ChangeValue", 17);
						responseText = responseText.replace("&contactname", firstName);
						parser.activateGrammar(this, CONTACT_DETAILS_GRAMMAR);
						parser.setExpectedRule(this, "getlastname");
						parent.showResponse(responseText,modeIdentifier);
						pendingPrompt = responseText;
						return;
					}
				}
				if (ruleName.equals("getlastname")) {
					lastName = ((String) choices.get(index));
					// Spaces become hyphens, so "de la cruz" is stored as "de-la-cruz" and the
					// full name keeps one space between the parts.
					lastName = lastName.replace(" ", "-");
					fullName = firstName + " " + lastName;
				}
				if (ruleName.equals("getemailaddress")) email = (String) choices.get(index);
				if (ruleName.equals("getstreet")) {
					street = (String) choices.get(index);
					if (! pendingAction.equals("")) {
						responseText = getResponse(modeName + "/ChangeValue", 9);
						responseText = responseText.replace("&contactname", contactName);
						parser.activateGrammar(this,CONTACT_DETAILS_GRAMMAR);
						parser.setExpectedRule(this, "getcity");
						parent.showResponse(responseText,modeIdentifier);
						pendingPrompt = responseText;
						return;
					}
				}
				if (ruleName.equals("getcity")) {
					city = (String) choices.get(index);
					if (! pendingAction.equals("")) {
						responseText = getResponse(modeName + "/ChangeValue", 10);
						responseText = responseText.replace("&contactname", contactName);
						parser.activateGrammar(this,CONTACT_DETAILS_GRAMMAR);
						parser.setExpectedRule(this, "getstate");
						parent.showResponse(responseText,modeIdentifier);
						pendingPrompt = responseText;
						return;
					}
				}
				if (ruleName.equals("getcompany")) company = (String) choices.get(index);
				if (ruleName.equals("getposition")) position = (String) choices.get(index);
				if (ruleName.equals("getnickname")) nickname = (String) choices.get(index);
				if (ruleName.equals("gettwittername")) twitterName = (String) choices.get(index);
				if (ruleName.equals("getbirthdate")) birthDate = (String) choices.get(index);
				// Creation dialog: ask the next question; change dialog: write the collected value
				// and close the dialog.
				if (pendingAction.equals("")) {
					String responseInfo[] = nextContactPrompt("ContactDetails");
					responseText = responseInfo[0];
					parser.setExpectedRule(this, responseInfo[1]);
					parent.showResponse(responseText,modeIdentifier);
					return;
				} else {
					String dbID = parent.contactStore.getRawContactId(contactId);
					responseText = changeContactValue(dbID, ruleName);
					parser.setExpectedRule(this, null);
					parser.activateGrammar(this, null);
					responseMode = 10000;
					pendingAction = "";
					pendingPrompt = null;
				}
            }
			parent.showResponse(responseText, responseMode);
		}
		// contactMatches row 0 is the contact ID and row 1 the display name.
		if (ruleName.equals("contacts")) {
			String[] dataList = (String[]) contactMatches.get(index);
			contactId = dataList[0];
			contactName = dataList[1];
			currentState.selectContact(dataList[0], ""); // set as the current contact
			showContactDetails(contactId, null, "DisplayContact","","","","","");
		} else if (ruleName.equals("contactGroups")) {
			// Column 2 of the group row fills the name in the response.
			String[] dataList = (String[]) contactGroups.get(index);
			responseMode = 10000;
  	    	responseText = getResponse(modeName + "/" + modeName,11);
  	    	responseText = responseText.replace("&contactname", dataList[2]);
		    parent.showResponse(responseText, responseMode);  
		} else if (ruleName.equals("contactDetailInfo")) {
			// The header entry gives the contact, and index + 1 skips it to reach the picked row's
			// action.
			contactId = ((String[]) detailEntries.get(0))[1];
			currentState.selectContact(contactId, ""); // set as the current contact
	    	contactName = parent.contactStore.getDisplayName(contactId);
	        splitFullName();
		    String[] dataList = (String[]) detailEntries.get(index + 1);
		    if (dataList[0].equals("Select")) {
		    	responseText = getResponse(modeName + "/" + modeName,11);
		    	responseText = responseText.replace("&contactname", contactName);
		        parent.showResponse(responseText, responseMode);
		    } else if (dataList[0].equals("Call")) {
		    	// The number is spoken about first, then after a 2-second pause dialed with its
		    	// dashes removed, so "555-123-4567" becomes "tel:5551234567"; failures are
		    	// ignored.
		    	String phoneNum = dataList[1];
		    	responseText = getResponse(modeName + "/" + modeName,12);
			    responseText = responseText.replace("&contactname",contactName);
		    	parent.showResponse(responseText, responseMode);
		    	responseText = "";
		        try {
		          Thread.sleep(2000L);
		          Uri phoneUri = Uri.parse("tel:" + phoneNum.replace("-", ""));
		          Intent callIntent = new Intent(Intent.ACTION_CALL, phoneUri);
				  parent.launchIntent(callIntent);
		        } catch (Exception e) {}
		    } else if (dataList[0].equals("Email")) {
		    	// Hands the address and the entry's third field to the email handler's recipient
		    	// list.
		    	parent.recognitionModeThirty.addRecipient(dataList[1],dataList[2]);
		    } else if (dataList[0].equals("Directions")) {
		    	responseText = getResponse(modeName + "/" + modeName,13);
		    	responseText = responseText.replace("&contactname",contactName);
		    	responseText = responseText.replace("&locationType",dataList[2]);
		    	parent.showResponse(responseText, responseMode);
			    try {
		             // Opens a maps view routed from the last known coordinates to the picked
		             // address; failures are shown as an error.
		             String startAddress = parent.mapsMode.getLastKnownCoordinates();
		             String uri = "http://maps.google.com/maps?saddr=" + startAddress + "&daddr=" + dataList[1];    		           
		             Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		             parent.launchIntent(geoIntent);
			    } catch (Exception e) {
			         parent.showError(e.getLocalizedMessage());
			    }
		    }
		} else if (ruleName.endsWith("Wildcards")) {
            // the last entry of the list asks the user to say it again
			if (index == (choices.size() -1)) {
				responseText = "Say again";
				responseMode = 10000;
				parent.showResponse(responseText, responseMode);
			} else {
				// Drops the 9-character "Wildcards" suffix to get the command, so
				// "ListContactsWildcards" gives "ListContacts".
				String cRule	= ruleName.substring(0, ruleName.length() - 9);	
				String nameMatch = (String) wildcardValues.get(index);
				String searchTerm = ""; 
				String selection = Data.DISPLAY_NAME + " IS NOT NULL AND "  + "TRIM(" + Data.DISPLAY_NAME + ") != ''";					
				if (!nameMatch.equals("")) {
                    // Quotes are doubled for the SQL literal, so "o'neil" is searched as
                    // "o''neil".
                    nameMatch	= nameMatch.replace("'", "''");
     		        selection = selection + " AND " + Data.DISPLAY_NAME + " LIKE '%" + nameMatch +"%'";
     		        searchTerm = " containing " + nameMatch;
				}
				contactMatches = parent.contactStore.queryContacts(selection, null);
				if (contactMatches.size() != 0) {
					responseText = getResponse(modeName + "/" + cRule,-1);
					responseText = responseText.replace(" &searchTerm", searchTerm);
					responseMode = 0;
					ArrayList<String> cList = new ArrayList<String>();
					for (String[] e : contactMatches) {
						cList.add(e[1]);
					}
          		    // The list command queues its prompt before a plain list; other commands show
          		    // a timed list.
          		    if (cRule.equals("ListContacts")) {
						parent.queueResponse(responseText, 0 , 1);
						parent.showList(cList, 6, this, "contacts");
          		    } else { 
						parent.showResponse(responseText, responseMode);
						parent.showTimedList(cList, 10000, 1, 6, this, "contacts");
          		    }
				} else {
					responseMode = 10000;
					responseText = getResponse(modeName + "/" + modeName,14);
					responseText = responseText.replace(" &searchTerm", searchTerm);
					parent.showResponse(responseText, responseMode);  
				}
			}
		}
    }

  /**
   * Handles one recognition result: only the first parse accepted by checkRuleParse is acted on.
   * Each step leaves spokenText, responseText, responseMode and expectedRule, and the common tail
   * shows them and arms the next rule. Returns false without showing anything when push-to-talk
   * left responseMode at -1.
   */
  @Override
  public boolean processParseResults(String utter, Vector parseRes, boolean ptt) {
    utterance = utter;
    spokenText = "";
    responseMode = modeIdentifier;
    responseText = "I'm sorry can you say that again?";
    expectedRule = null;
    // Push-to-talk starts at -1; a step that sets another mode makes the result show.
    if (ptt) responseMode = -1;
    
    for (RuleParse ruleParse : (Vector<RuleParse>) parseRes) {
 
      if(!checkRuleParse(ruleParse)) continue;

      String ruleName = ruleParse.getRuleName().getSimpleRuleName();

      String action = (String) parser.getTagValue("action", ruleParse);
      responseKey = (String) parser.getTagValue("responseID", ruleParse);
      spokenText = utterance;
      // The echoed text gets these word rewrites; utterance itself keeps the recognizer's words.
      spokenText = spokenText.replace("hon ", "home");
      spokenText = spokenText.replace("hun ", "home");
      spokenText = spokenText.replace("context ", "contact ");
      String cancel = (String) parser.getTagValue("cancel", ruleParse);
      expectedRuleName = parser.getExpectedRule(this);
      // "done" during a dialog: a change writes what was collected so far, and a creation jumps
      // straight to the add confirmation.
      if ((expectedRuleName != null) && (cancel.equals("done"))) {
          if (pendingAction.equals("UpdateContact")) {
            String dbID = parent.contactStore.getRawContactId(contactId);
            fullName = null;
            if (firstName != null) fullName = firstName + " " + lastName;
            responseText = changeContactValue(dbID, "");
          } else {
            responseText = getResponse(modeName+"/"+responseKey, 0);
        	  responseText = responseText.replace("&newContactName", firstName);
            responseMode = modeIdentifier;
            expectedRule = "confirmaddcontact"; 
            parser.setGrammarEnabled(this, CONTACT_DETAILS_GRAMMAR, false);
            parser.activateGrammar(this, CONF_ADD_GRAMMAR);
          }
      } 
      else if (cancel.equals("cancel")) {
        // Cancel clears all collected values and pending state and closes the dialog.
        responseText = getResponse(modeName + "/" + modeName,2);
            firstName = null;
            lastName = null;
            homePhone = null;
            workPhone = null;
            cellPhone = null;
            email = null;
            street = null;
            city = null;
            state = null;
            zip = null;
            country = null;
            company = null;
            position = null;
            nickname = null;
            twitterName = null;
            birthDate = null;
            parser.activateGrammar(this,null);
            responseMode = 10000;
            pendingAction = "";
            pendingPrompt = null;
      }      
      else {
        // contactAddress carries the spoken value for most get* rules and contactNumber the digits
        // for phone rules.
        String contactAddress = (String) parser.getTagValue("contactAddress", ruleParse);
        String contactNumber = (String) parser.getTagValue("contactNumber", ruleParse);
        
        String searchType = "this item";
        boolean multiSearch = false;
        
        // A spoken name is not stored directly: the recognizer's alternatives become choices for
        // the user to pick from.
        if (ruleName.equals("getfirstname")) if (!contactAddress.equals("")) {
          choices = FormatUtils.toWordChoices(parent.recognizedPhrases);
          searchType = "the first name";
          multiSearch = true;
        }
        if (ruleName.equals("getlastname")) if (!contactAddress.equals("")) {
          choices = FormatUtils.toWordChoices(parent.recognizedPhrases);
          searchType = "the last name";
          multiSearch = true;
        }
        // An empty formatted number means it could not be read, so the same question is asked
        // again with an error prefix and the rule kept.
        if (ruleName.equals("gethomephone")) {
          contactNumber = FormatUtils.formatPhoneNumber(contactNumber);
          if (contactNumber.equals("")) {
              responseText = getResponse(modeName+"/ChangeValue", 19)+ ". " + getResponse(modeName + "/ChangeValue",4);
              responseText = subValues(responseText, ruleParse);
              responseText = responseText.replace("&contactname", firstName);
              expectedRule = expectedRuleName;
              responseMode = modeIdentifier;
              break;
          }else {
        	  homePhone = contactNumber;
        	  spokenText = contactNumber;
          }
        }
        if (ruleName.equals("getworkphone")) {
          contactNumber = FormatUtils.formatPhoneNumber(contactNumber);
          if (contactNumber.equals("")) {
              responseText = getResponse(modeName+"/ChangeValue", 19)+ ". " + getResponse(modeName + "/ChangeValue",5);
              responseText = subValues(responseText, ruleParse);
              responseText = responseText.replace("&contactname", firstName);
              expectedRule = expectedRuleName;
              responseMode = modeIdentifier;
              break;
          }else {
            workPhone = contactNumber;
            spokenText = contactNumber;
          }
        }
        if (ruleName.equals("getcellphone")) {
          contactNumber = FormatUtils.formatPhoneNumber(contactNumber);
          if (contactNumber.equals("")) {
            responseText = getResponse(modeName+"/ChangeValue", 19)+ ". " + getResponse(modeName + "/ChangeValue",6);
            responseText = subValues(responseText, ruleParse);
            responseText = responseText.replace("&contactname", firstName);
            expectedRule = expectedRuleName;
            responseMode = modeIdentifier;
            break;
          }else {
              cellPhone = contactNumber;
              spokenText = contactNumber;
          }
        }   
        // "skip" is stored as the answer; any other value is offered as a choice list of email
        // alternatives.
        if (ruleName.equals("getemailaddress")) {
          if (!contactAddress.equals("")) {
        	  if (contactAddress.equals("skip")) { 
        		  email = contactAddress;
        		  spokenText = contactAddress;
        	  } else {
        		  choices = FormatUtils.toEmailChoices(parent.recognizedPhrases);
           		  searchType = "the email address";
           		  multiSearch = true;
        	  }
          } 
        }
        if (ruleName.equals("getstreet")) {
          if (!contactAddress.equals("")) { 
        	  if (contactAddress.equals("skip")) { 
        		  street = contactAddress;
        		  spokenText = contactAddress;
        	  } else {
        		  choices = FormatUtils.toWordChoices(parent.recognizedPhrases);
           		  searchType = "the street address";
           	      multiSearch = true;
        	  }
          }
        }
        if (ruleName.equals("getcity")) {
          if (!contactAddress.equals("")) {
        	  if (contactAddress.equals("skip")) { 
        		  city = contactAddress;
        		  spokenText = contactAddress;
        	  } else {
        		  choices = FormatUtils.toWordChoices(parent.recognizedPhrases);
           		  searchType = "the city";
           	      multiSearch = true;
        	  }
          }
        }
        // The spoken state is stored as its state code.
        if (ruleName.equals("getstate")) {
          if (!contactAddress.equals("")) {
            state = FormatUtils.toStateCode(contactAddress);
            spokenText = state;
          }
        }
        if (ruleName.equals("getzip")) {
          if (!contactAddress.equals("")) {
            // Spaces are removed, so "9 0 2 1 0" becomes "90210".
            zip = contactAddress.replace(" ", "");
            spokenText = zip;
          }
        }
        if (ruleName.equals("getcountry")) {
          if (!contactAddress.equals("")) {
            country = contactAddress.toUpperCase();
            spokenText = country;
          }
        }
        if (ruleName.equals("getcompany")) {
          if (!contactAddress.equals("")) {
        	  if (contactAddress.equals("skip")) { 
        		  company = contactAddress;
        		  spokenText = contactAddress;
        	  } else {
        		  choices = FormatUtils.toWordChoices(parent.recognizedPhrases);
         		  searchType = "the company";
    			  multiSearch = true;
        	  }
          }
        }
        if (ruleName.equals("getposition")) {
          if (!contactAddress.equals("")) {
        	  if (contactAddress.equals("skip")) { 
        		position = contactAddress;
        		spokenText = contactAddress;
        	  } else {
                choices = FormatUtils.toWordChoices(parent.recognizedPhrases);
                searchType = "the position";
   			    multiSearch = true;
        	  }
          }
        }
        if (ruleName.equals("getnickname")) {
            if (!contactAddress.equals("")) {
          	  if (contactAddress.equals("skip")) { 
          		nickname = contactAddress;
          		spokenText = contactAddress;
          	  } else {
                  choices = FormatUtils.toWordChoices(parent.recognizedPhrases);
                  searchType = "the nickname";
     			  multiSearch = true;
          	  }
            }
          }
        if (ruleName.equals("gettwittername")) {
            if (!contactAddress.equals("")) {
          	  if (contactAddress.equals("skip")) { 
            		twitterName = contactAddress;
            		spokenText = contactAddress;
          	  } else {
                  choices = FormatUtils.toTwitterChoices(parent.recognizedPhrases);
                  searchType = "the twitter id";
     			  multiSearch = true;
          	  }
            }
          }
        if (ruleName.equals("getbirthdate")) {
            if (!contactAddress.equals("")) {
          	  if (contactAddress.equals("skip")) { 
            	    birthDate = contactAddress;
            	    spokenText = contactAddress;
          	  } else {
            		choices = FormatUtils.toWordChoices(parent.recognizedPhrases);
            		searchType = "the birth date";
       			    multiSearch = true;
          	  }
            }
          }
        
        // The alternatives go to a list, grammars are turned off, and listItemSelected takes the
        // pick under this rule name.
        if (multiSearch) {
          responseText = getResponse(modeName + "/" + modeName, 15);
          responseText = responseText.replace("&type", searchType);
          parser.activateGrammar(this, null);
          responseMode = 0;
          parent.showUserText(spokenText, 1);
          parent.showResponse(responseText, responseMode);
          // Falls back to the raw recognized phrases when no alternatives were built; the
          // say-again entry is added last.
          if (choices == null) choices = parent.recognizedPhrases;
          parent.choiceListActive = true;
          addTryAgainMsg(choices);
          parent.showList(choices, 6, this,ruleName);
          spokenText = "";
          responseText = "";

          }
        else if ((pendingAction.equals("UpdateContact")) && (! multiSearch)) {
          // In the change dialog first name, street, city, state and zip lead to the next part,
          // while other rules write the value and end the change.
          if ((ruleName.equals("getfirstname")) || (ruleName.equals("getstreet")) ||
        	  (ruleName.equals("getcity")) || (ruleName.equals("getstate")) ||
              (ruleName.equals("getzip"))) {
        	  parser.activateGrammar(this, CONTACT_DETAILS_GRAMMAR);	  
        	  if (ruleName.equals("getfirstname")) {
                  responseText = getResponse(modeName + "/ChangeValue", 17);
                  expectedRule = "getlastname";
              }
        	  else if (ruleName.equals("getstreet")) {
                  responseText = getResponse(modeName + "/ChangeValue", 9);
                  expectedRule = "getcity";
        	  }
        	  else if (ruleName.equals("getcity")) {
                  responseText = getResponse(modeName + "/ChangeValue", 10);
                  expectedRule = "getstate";
        	  }
        	  else if (ruleName.equals("getstate")) {
                  responseText = getResponse(modeName + "/ChangeValue", 11);
                  expectedRule = "getzip";
        	  }
              else if (ruleName.equals("getzip")) {
                responseText = getResponse(modeName + "/ChangeValue", 12);
                expectedRule = "getcountry";
              }             
          } else {
        	  // Builds a full name only if a first name was collected in this dialog.
        	  String dbID = parent.contactStore.getRawContactId(contactId);
        	  fullName = null;
              if (firstName != null) fullName = firstName + " " + lastName;
        	  responseText = changeContactValue(dbID, ruleName);
        	  pendingAction = "";
        	  pendingPrompt = null;
          }
          // The next prompt is stored for replay.
          responseText = responseText.replace("&contactname", contactName);
          responseMode = modeIdentifier;
          pendingPrompt = responseText;
        }
        else {
          // Starts a new contact with the spoken first name and clears every other field, so each
          // is asked in turn.
          if (action.equals("CreateNewContact")) {
            firstName = (String) parser.getTagValue("newContactName", ruleParse);
            lastName = null;
            homePhone = null;
            workPhone = null;
            cellPhone = null;
            email = null;
            street = null;
            city = null;
            state = null;
            zip = null;
            country = null;
            company = null;
            position = null;
            nickname = null;
            twitterName = null;
            birthDate = null;
            responseMode = modeIdentifier;
            pendingAction = "";
            pendingPrompt = null;
          }
          if (action.equals("ResumeCreateContact")) {
            
          }
          // An empty action, a resume or a new contact continues the creation dialog while a first
          // name is held.
          if ((firstName != null) && ((action.equals("")) || (action.equals("ResumeCreateContact")) ||
             (action.equals("CreateNewContact")))) {
            String responseInfo[] = nextContactPrompt(responseKey);
            responseText = responseInfo[0];
            expectedRule = responseInfo[1];
            responseText = subValues(responseText, ruleParse);
          }
          else {
            // Searches display names, optionally containing the spoken term, with single quotes
            // doubled for the SQL literal.
            if ((action.equals("NameContacts")) || (action.equals("ListContacts"))) {
              String searchTerm = (String) parser.getTagValue("searchTerm", ruleParse);
              String selection = Data.DISPLAY_NAME + " IS NOT NULL AND "  + "TRIM(" + Data.DISPLAY_NAME + ") != ''"; 
              String nameMatch = "";
              if (!searchTerm.equals("")) {
                searchTerm = searchTerm.replace("'", "''");
                selection = selection + " AND " + Data.DISPLAY_NAME + " LIKE '%" + searchTerm +"%'";
                nameMatch = " containing " + searchTerm;
              }
              contactMatches = parent.contactStore.queryContacts(selection, null);
              // With no match, "context " and "contact " become "contacts " in the utterance and
              // in the recognized phrases, changed in place, before other readings are looked for.
              if (contactMatches.size() == 0) {
            	  utterance = utterance.replace("context ", "contacts ");
                  utterance = utterance.replace("contact ", "contacts ");
                  int index = 0;
            	  for (String e : (ArrayList<String>) parent.recognizedPhrases) {
            	      e = e.replace("context ", "contacts ");
            	      e = e.replace("contact ", "contacts ");
            	      parent.recognizedPhrases.set(index, e);
            	      index++;
            	  }
            	  ArrayList<String[]> otherMatches = getOtherMatches(utterance, searchTerm, parent.recognizedPhrases);
            	  // More than one other reading is offered as a list tagged with the action plus
            	  // "Wildcards".
            	  if (otherMatches.size() > 1) {
            	     choices = new ArrayList<String>();
                     wildcardValues = new ArrayList<String>();
                     for (String[] e : otherMatches) {
                        choices.add(e[0]);
                        wildcardValues.add(e[1]);
                     }
                     responseText = getResponse(modeName + "/" + modeName,3);
                     responseText = responseText.replace(" &searchTerm", nameMatch);
                     parser.activateGrammar(this, null);
                     responseMode = 0;
                     parent.showUserText(spokenText, 1);
                     parent.showResponse(responseText, responseMode);
        	         addTryAgainMsg(choices);
        	         parent.showList(choices, 6, this, action + "Wildcards");
                     spokenText = "";
                     responseText = "";
                     break;
            	  }
              }
              // The list command queues its prompt before a plain list; the name command shows a
              // timed list.
              if (contactMatches.size() != 0) {
                parent.showUserText(spokenText, 1);
                responseText = getResponse(modeName + "/" + responseKey,-1);
                responseText = responseText.replace(" &searchTerm", nameMatch);
                responseMode = 0;
                ArrayList<String> cList = new ArrayList<String>();
                for (String[] e : contactMatches) {
                  cList.add(e[1]);
                }
                if (action.equals("ListContacts")) {
                    parent.queueResponse(responseText, 0 , 1);
                    parent.showList(cList, 6, this, "contacts");
                } else { 
                    parent.showResponse(responseText, responseMode);
                    parent.showTimedList(cList, 10000, 1, 6, this, "contacts");
                }
                spokenText = "";
                responseText = "";           
              }
              else {
                responseMode = 10000;
                if (searchTerm.equals(""))  responseText = getResponse(modeName + "/" + modeName, 0);
                else {
                	responseText = getResponse(modeName + "/" + modeName,14);
                	responseText = responseText.replace(" &searchTerm", nameMatch);
                }
              }
            }
    
            // Without an ID tag the current contact is used; an IDs tag means several contacts
            // share the spoken name, so a selector is shown and lastSelectAction records the
            // command.
            if (action.equals("NameContactGroups")) {
          	  String cName = "";
              String cID = (String) parser.getTagValue("ID", ruleParse);
              // No spoken name and no current contact gives response 8 and ends the step.
              if (cID.equals("")) {
            	  if (contactId == null) {
                      responseText = getResponse(modeName + "/" + modeName,8);
                      responseMode = 10000;
                      break;
            	  } else cID = contactId;
              } else {
      	    	  String cIDs = (String) parser.getTagValue("IDs", ruleParse);
      	    	  if (!cIDs.equals("")) 
      	    	  {
      	    		  lastSelectAction = action;
      	    	      parent.showUserText(spokenText, 1);
      	    	      responseText = getResponse(modeName + "/" + modeName,16);
      	    	      cName = (String) parser.getTagValue("contactname", ruleParse);
      	    	      responseText = responseText.replace("&contactname", cName);
      	    	      parent.showResponse(responseText, 0);
      	    	      // several contacts share the spoken name, so let the user pick one
      	    	      selectorItems = displayContactSelector(cIDs,"SelectContact");
      	    	      responseMode = 0;
      	    	      responseText = "";
      	    	      spokenText = "";
      	    	      break;
      	    	  } else {
          	    	  contactName = parent.contactStore.getDisplayName(cID);
          	    	  splitFullName();
      	    	  }
      	      }
	    	  contactGroups = parent.groupStore.getContactGroups(cID);
	    	  listGroupsForName();
            }
            
            if (action.equals("ListContactGroups") || (action.equals("SelectContact"))) {
    			String cName = "";
    			String cID = (String) parser.getTagValue("ID", ruleParse); 
    			if (cID.equals("")) {
    	    	    if ((contactId == null) || (contactId.equals(""))) {
	                     responseText = getResponse(modeName + "/" + modeName,8);
	                     responseMode = 10000;
	                     break;
    	    	    } else cID = contactId;
    	    	} else {
      	    	  String cIDs = (String) parser.getTagValue("IDs", ruleParse);
      	    	  if (!cIDs.equals("")) 
      	    	  {
      	    		  lastSelectAction = action;
      	    	      parent.showUserText(spokenText, 1);
      	    	      responseText = getResponse(modeName + "/" + modeName,16);
      	    	      cName = (String) parser.getTagValue("contactname", ruleParse);
      	    	      responseText = responseText.replace("&contactname", cName);
      	    	      parent.showResponse(responseText, 0);
      	    	      // several contacts share the spoken name, so let the user pick one
      	    	      selectorItems = displayContactSelector(cIDs,"SelectContact");
      	    	      responseMode = 0;
      	    	      responseText = "";
      	    	      spokenText = "";
      	    	      break;
    				
    				} else {
    				  contactId = cID;
    			      contactName = parent.contactStore.getDisplayName(contactId);
    			      splitFullName();
    				}
    	    	}
    			// handleGroupSelection returns true after showing details, which ends the step
    			// here.
    			lastSelectAction = action;
    			boolean handled = handleGroupSelection();
    			if (handled) break;
             
            }
            
            // After resolving the contact, the removal waits for the confirmation grammar.
            if (action.equals("RemoveContact")) {
    	    	String cName = "";
                String cID = (String) parser.getTagValue("ID", ruleParse);
                if (!cID.equals("")) {
	    	    	  String cIDs = (String) parser.getTagValue("IDs", ruleParse);
	    	    	  if (!cIDs.equals("")) 
	    	    	  {
	    	    		  lastSelectAction = action;
	    	    	      parent.showUserText(spokenText, 1);
	    	    	      responseText = getResponse(modeName + "/" + modeName,16);
	    	    	      cName = (String) parser.getTagValue("contactname", ruleParse);
	    	    	      responseText = responseText.replace("&contactname", cName);
	    	    	      parent.showResponse(responseText, 0);
	    	    	      // several contacts share the spoken name, so let the user pick one
	    	    	      selectorItems = displayContactSelector(cIDs,"SelectContact");
	    	    	      responseMode = 0;
	    	    	      responseText = "";
	    	    	      spokenText = "";
	    	    	      break;
	    				
	    				} else {
				          contactName = parent.contactStore.getDisplayName(cID);
				          splitFullName();
				          contactId = cID;
	    				}
    	      	}
    	    	if ((contactId == null) || (contactId.equals(""))) {
	                 responseText = getResponse(modeName + "/" + modeName,8);
	                 responseMode = 10000;
	                 break;
    	    	 }
    		     responseText = getResponse(modeName + "/" + responseKey,-1);
	   		     responseText = responseText.replace("&contactname", contactName);
	   		     responseMode = modeIdentifier;
	   		     expectedRule = "confirmremovecontact";  	 
	  		     parser.activateGrammar(this,CONF_REM_GRAMMAR);   
    	      
            }
             
            // Confirmation answer for a new contact, read from the confirmAdd tag.
            if (action.equals("AddContactConf")) {
                boolean confirmed = ((String) parser.getTagValue("confirmAdd", ruleParse)).equals("true");
                if (!confirmed) {
                    responseText = getResponse(modeName + "/" + modeName,7);
                    responseText = responseText.replace("&contactname", firstName);
                }
                else {
                    // The name is first name plus last name when one was given, capitalized word
                    // by word.
                    contactName = firstName + ((lastName == null) ? "" : " " + lastName);
                    contactName = FormatUtils.capitalizeWords(contactName, true);
                    Uri result = parent.contactStore.addContact(contactName, homePhone, workPhone, cellPhone, email, street, city, state, zip, country, company, position, nickname, twitterName, birthDate);
                    if (result == null) {
                        responseText = getResponse(modeName + "/"+ modeName,4);
                        responseText = responseText.replace("&contactname", contactName);
                    }
                    else {
                        responseText = getResponse(modeName+"/"+responseKey, -1);
                        responseText = responseText.replace("&contactname", contactName);
                        // The text after the last "/" of the returned Uri, e.g. ".../42" gives
                        // "42", is taken as the raw ID and mapped to the contact ID.
                        String resNum = result.toString();
                        resNum = resNum.substring(resNum.lastIndexOf("/") + 1);
                        contactId = parent.contactStore.getContactId(resNum);
                        parent.contactStore.refreshContact(contactId);
                        currentState.selectContact(contactId, resNum);
                        if ((birthDate == null) || (birthDate.equals("skip"))) currentState.removeValue("Contact:" + contactId + ":Birthday");
                    	else currentState.storeValue("Contact:" + contactId + ":Birthday", birthDate);
                    	reloadNamesGrammar();
                    	
                    }
                    responseMode = 10000;
                }
                responseMode = 10000;
                parser.activateGrammar(this,null);
            }
            // Confirmation answer for a removal, read from the confirmDelete tag.
            if (action.equals("RemoveContactConf")) {
                boolean confirmed = ((String) parser.getTagValue("confirmDelete", ruleParse)).equals("true");
                if (!confirmed) {
                    responseText = getResponse(modeName + "/" + modeName,5);
                    responseText = responseText.replace("&contactname", contactName);
                }
                else {
                    boolean result = parent.contactStore.deleteContact(contactId);
                    if (!result) { 
                        responseText = getResponse(modeName + "/" + modeName,6);
                        responseText = responseText.replace("&contactname", contactName);
                    }
                    else {
                        responseText = getResponse(modeName+"/"+responseKey, -1);
                        responseText =	responseText.replace("&contactname", contactName);
                    	reloadNamesGrammar();
                    }
                }
                responseMode = 10000;
                parser.activateGrammar(this,null);
                // The contact and its name are cleared whatever the answer, so later commands need
                // a new selection.
                contactId = null;
                contactName = null;
                firstName = null;
                lastName = null;
            }
            // Reads the display filters from the tags, resolves the contact the same way as the
            // group commands, then shows the detail list.
            if (action.equals("DisplayContact")) {
            	String cName = "";
            	String cID = (String) parser.getTagValue("ID", ruleParse);
            	displayEmail = (String) parser.getTagValue("displayEmail", ruleParse);
            	locationType = (String) parser.getTagValue("locationType", ruleParse);
            	displayAddress = (String) parser.getTagValue("displayAddress", ruleParse);
            	displayPhone = (String) parser.getTagValue("displayPhone", ruleParse);
            	locationDescription = (String) parser.getTagValue("locationDescription", ruleParse);
            	if (cID.equals("")) {
            		if ((contactId == null) || (contactId.equals(""))) {
            			responseText = getResponse(modeName + "/" + modeName,8);
            			responseMode = 10000;
            			break;
            		} else cID = contactId;
            	} else {
            		String cIDs = (String) parser.getTagValue("IDs", ruleParse);
            		if (!cIDs.equals("")) 
            		{
            			lastSelectAction = action;
            			parent.showUserText(spokenText, 1);
            			responseText = getResponse(modeName + "/" + modeName,16);
            			cName = (String) parser.getTagValue("contactname", ruleParse);
            			responseText = responseText.replace("&contactname", cName);
            			parent.showResponse(responseText, 0);
            			// several contacts share the spoken name, so let the user pick one
            			selectorItems = displayContactSelector(cIDs,"SelectContact");
            			responseMode = 0;
            			responseText = "";
            			spokenText = "";
            			break;
				
            		} else {
            			contactId = cID;
            			contactName = parent.contactStore.getDisplayName(contactId);
            		}
            	}
        		parent.showUserText(spokenText, 1);
     	 	    responseMode = 0; 
     			showContactDetails(cID, null, responseKey, displayEmail, locationType, displayAddress, displayPhone, locationDescription);
     			responseText = "";
     			spokenText = "";
     			logHistory("display " + contactName, utterance);
            }
            // Starts a change for the named contact, or for the current one when no name was
            // spoken; applyContactChange writes it or opens the dialog.
            if (action.equals("ChangeValue")) {
            	responseMode = 0;	
            	responseText = "";
            	String cID = (String) parser.getTagValue("ID", ruleParse);
            	changeItem = (String) parser.getTagValue("changeItem", ruleParse);
            	newValue = (String) parser.getTagValue("newValue", ruleParse);
            	locationType = (String) parser.getTagValue("locationType", ruleParse);
            	// Keeps the spoken value so the echo can show the formatted value in its place.
            	oldValue = newValue;
            	if (!cID.equals("")) {
            		String cIDs = (String) parser.getTagValue("IDs", ruleParse);
            		if (!cIDs.equals("")) 
            		{
                        lastSelectAction = action;
            			parent.showUserText(spokenText, 1);
            			responseText = getResponse(modeName + "/" + modeName,16);
            			String cName = (String) parser.getTagValue("contactname", ruleParse);
            			responseText = responseText.replace("&contactname", cName);
            			parent.showResponse(responseText, 0);
            			// several contacts share the spoken name, so let the user pick one
            			selectorItems = displayContactSelector(cIDs,"SelectContact");
            			responseMode = 0;
            			responseText = "";
            			spokenText = "";
            			break;
    				
            		} else {
               		    // Response 3 is prepared here and gets the contact's name after
               		    // applyContactChange.
               		    contactId = cID;
               		    responseText = getResponse(modeName+"/"+responseKey,3);
            	    }
            	}
            	// No contact selected gives response 0 and closes the dialog.
            	if ((contactId == null) || (contactId.equals(""))) { 
	            	responseText = getResponse(modeName+"/"+responseKey,0);
	            	responseMode = 10000;
            	} else {
               	    contactName = parent.contactStore.getDisplayName(contactId);
            	    applyContactChange();
            	    responseText = responseText.replace("&contactname", contactName);
            	    pendingPrompt = responseText;
            	}
            }
             
          }    
        }
      }
      // Only the first accepted parse is handled.
      break;
    }
    
    // Arms the next expected rule; null turns grammars off and switches to response mode 10000.
    parser.setExpectedRule(this, expectedRule);
    if (expectedRule == null) {
        parser.activateGrammar(this, null);
        responseMode = 10000;
    }
    // Push-to-talk with mode still -1 returns false without showing anything.
    if (!(ptt && responseMode == -1)) {
        if (! spokenText.equals("")) parent.showUserText(spokenText, 1);
        if (! responseText.equals("")) parent.showResponse(responseText, responseMode);
        return true;
    }
    return false;
  }

  /**
   * After the base reset, the three follow-up grammars are disabled again so they match only when
   * a dialog step activates them.
   */
  @Override
  public void resetGrammarsRemote() {
 	  super.resetGrammarsRemote();
	  confAddGrammar.setEnabled(false);
	  confRemGrammar.setEnabled(false);
	  detailsGrammar.setEnabled(false);
  }

}
