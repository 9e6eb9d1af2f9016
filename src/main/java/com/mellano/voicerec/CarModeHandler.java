/*
 * Runs a car-mode screen of toggle buttons and a spoken dialog that assigns user-defined buttons.
 * handleClick dispatches on the category and the button text to wake-phrase, keep-awake, music,
 * call and navigation actions. It then routes toggles tagged Custom* or Fav* either to their
 * stored command or to a new voice dialog. The dialog runs in steps: beginNewCommand or
 * beginFavNameEntry records selectedTag and activates a rule, processParseResults turns a
 * recognized phrase into a choice list, and listItemSelected moves to the next rule or saves the
 * name and command under ToggleButtonName:/ToggleButtonCmd: keys for that tag. The shared choices
 * field links these steps, and the last position of each shown list always means try again.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class CarModeHandler extends VoiceRecognitionHandler
{
	  /**
	   * Loaded only by the ContextHolder constructor, and disabled until a dialog step enables it
	   * through the parser; it stays null if loading failed.
	   */
	  RuleGrammar grammar;
	  String label;
	  /**
	   * Filled by initButtonState under "WakePhrase", "PlayMusic" and each custom or favorite
	   * button's own tag; the save methods and the UI runnables look buttons up here.
	   */
	  Hashtable<String,ToggleButton> buttonsByTag = new Hashtable<String,ToggleButton>();
	  /**
	   * Tag of the button being assigned; it picks the settings keys that saveCustomCommand and
	   * saveFavoriteName write.
	   */
	  String selectedTag = "";
	  /**
	   * Either the lowercased phrase chosen for a custom button or a "call <name> <type>" string
	   * built for a favorite.
	   */
	  String commandText = "";
	  String commandName = "";
		/**
		 * List currently shown to the user, so positions passed to listItemSelected index into it;
		 * it is replaced at each dialog step.
		 */
		private ArrayList choices;
		/**
		 * Parallel to choices while SelectFavContact is active: entry i here and in contactNames
		 * belongs to choices entry i.
		 */
		private ArrayList callCommands;
		private ArrayList contactNames;
	  
	  
	/**
	 * Unlike the ContextHolder constructor, this one registers the handler with the loader instead
	 * of loading GetNewCommandName.jsgf itself.
	 */
	public CarModeHandler(ActivityMain parent, GrammarLoader grammarLoader)
	{
		super(parent, grammarLoader);
		modeIdentifier = 10029;
		modeName = "Car";
    grammarLoader.register(this);
	}

	  /**
	   * Grammar name passed to enableGrammar and setActiveGrammar in every dialog step.
	   */
	  static String grammarRuleName = "com.mellano.GetNewCommandName";
	  
	  public CarModeHandler(ContextHolder p, GrammarLoader grammarLoader)
	  {
		  super(p, grammarLoader);
	    modeIdentifier = 10029;
	    modeName = "Car";
	    
	    try
	    {
	      // Loads "Car/GetNewCommandName.jsgf" and disables it at once, so it only listens after a
	      // dialog step enables it.
	      grammar = grammarLoader.loadGrammar(modeName + "/" + "GetNewCommandName.jsgf", this);
	      grammar.setEnabled(false);
	      ruleGrammars.add(grammar);
	    }
	    catch (Exception e)
	    {
	      p.logMessage("Failed to load grammar: " + modeName + ".jsgf");
	      p.logException(e);
	    }
	  }
	  
	  /**
	   * After ensureMusicMode, a music mode means a WakeStateTask thread pauses playing music and,
	   * when enabled, re-arms the wake phrase. Without one, enabling checks the toggle on the UI
	   * thread and starts listening directly. Disabling without a music mode does nothing.
	   */
	  private void syncWakeState(boolean enabled)
	  {
		  parent.ensureMusicMode();
		    
		    if (parent.musicMode != null)
		    {
		      new Thread(new WakeStateTask(this, enabled)).start();
		    }
		    else if (enabled)
		    {
		      parent.runOnUiThread(new CheckWakePhraseRunnable(this));
		      parent.startWakeListening();
		    }
	    
	  }
	  
	
	  
	  /**
	   * Clears the suspended flag in both branches. Enabling unchecks Play and re-arms listening
	   * through syncWakeState, which pauses music; disabling just stops listening.
	   */
	  public void resetWakeState()
	  {
		  if (ActivityMain.wakePhraseEnabled)
		    {
		      parent.runOnUiThread(new ResetPlayButtonRunnable(this));
		      ActivityMain.wakePhraseSuspended = false;
		      syncWakeState(true);
		    }
		    else
		    {
		      ActivityMain.wakePhraseSuspended = false;
		      parent.stopWakeListening();
		    }
	    
	  }
	  
	  /**
	   * Stores the tag so the later save targets this button, enables the grammar with rule
	   * GetNewCommand, and speaks prompt 0.
	   */
	  public void beginNewCommand(View v)
	  {
	    ToggleButton button = (ToggleButton)v;
	    selectedTag = ((String)button.getTag());
	    
	    String msg = getResponse(modeName + "/" + modeName, 0);
	    parser.enableGrammar(this, grammarRuleName, true);
	    parser.setActiveRule(this, "GetNewCommand");
	    parent.speak(msg, modeIdentifier);
	  }
	  
	  /**
	   * Sets each toggle's checked state from stored state. Non-Button views keep an empty label,
	   * so none of the label branches match. Categories 1 and 2 require v to be a ToggleButton
	   * with a String tag.
	   */
	  public void initButtonState(View v, int commandCategory)
	  {
		  String label = "";
		  if ((v instanceof Button))
		  {
			  Button b = (Button)v;
			  label = (String)b.getText();
		  }
		  
		    if (label.equals("Wake Phrase"))
		    {
		      ToggleButton button = (ToggleButton)v;
		      button.setChecked(ActivityMain.wakePhraseEnabled);
		      buttonsByTag.put("WakePhrase", button);
		    }
		    else if (label.equals("Screen On"))
		    {
		      ToggleButton button = (ToggleButton)v;
		      button.setChecked(ActivityMain.keepAwakeInCar);
		    }
		    else if (label.equals("Play"))
		    {
		      ToggleButton button = (ToggleButton)v;
		      button.setChecked(parent.musicPlayer.isPlaying());
		      buttonsByTag.put("PlayMusic", button);
		    }
		    else if (label.equals("Shuffle"))
		    {
		      ToggleButton button = (ToggleButton)v;
		      button.setChecked(parent.musicPlayer.getShuffleMode() == 1);
		    }
		    else if (label.equals("Repeat"))
		    {
		      ToggleButton button = (ToggleButton)v;
		      button.setChecked(parent.musicPlayer.getRepeatMode() == 2);
		    }
		    
		    // Example: tag CustomMenu8 with no stored name gets "Home" and "activate home profile"
		    // saved, shows Home, and is checked. A button whose on-text is still "Custom" is left
		    // unchecked, which handleClick reads as unassigned.
		    if (commandCategory == 1)
		    {
		      ToggleButton button = (ToggleButton)v;
		      String tag = (String)button.getTag();
		      String name = parent.settings.getSetting("ToggleButtonName:" + tag);
		      // Defaults exist only for CustomMenu7, 8 and 9; other tags without a stored name
		      // keep their current on-text.
		      if (name == null)
		      {
		        if (tag.equals("CustomMenu7"))
		        {
		          name = "Default";
		          
		          parent.settings.storeValue("ToggleButtonName:" + tag, "Default");
		          parent.settings.storeValue("ToggleButtonCmd:" + tag, "activate default profile");
		        }
		        if (tag.equals("CustomMenu8"))
		        {
		          name = "Home";
		          
		          parent.settings.storeValue("ToggleButtonName:" + tag, "Home");
		          parent.settings.storeValue("ToggleButtonCmd:" + tag, "activate home profile");
		        }
		        if (tag.equals("CustomMenu9"))
		        {
		          name = "Work";
		          
		          parent.settings.storeValue("ToggleButtonName:" + tag, "Work");
		          parent.settings.storeValue("ToggleButtonCmd:" + tag, "activate work profile");
		        }
		      }
		      if (name != null) {
		        button.setTextOn(name);
		      }
		      if (((String)button.getTextOn()).equals("Custom")) {
		        button.setChecked(false);
		      } else {
		        button.setChecked(true);
		      }
		      buttonsByTag.put((String)button.getTag(), button);
		    }
		    
		    // Favorite buttons follow the same scheme, with an on-text starting "Fav " marking an
		    // unassigned button.
		    if (commandCategory == 2)
		    {
		      ToggleButton button = (ToggleButton)v;
		      String tag = (String)button.getTag();
		      String name = parent.settings.getSetting("ToggleButtonName:" + tag);
		      if (name != null) {
		        button.setTextOn(name);
		      }
		      if (((String)button.getTextOn()).startsWith("Fav ")) {
		        button.setChecked(false);
		      } else {
		        button.setChecked(true);
		      }
		      buttonsByTag.put((String)button.getTag(), button);
		    }
	    
	    
	  }
	  
	  /**
	   * Runs the category action first. Any ToggleButton then also goes through the Custom/Fav
	   * routing at the end, whatever its category.
	   */
	  public void handleClick(String categoryType, View v)
	  {
	    String command = "";
	    if ((v instanceof Button))
	    {
	      Button b = (Button)v;
	      try
	      {
	        command = (String)b.getText();
	      }
	      catch (Exception e) {
	        return;
	      }
	    }
	    
	    if (categoryType.equals("Car Mode"))
	    {
	      if (command.equals("Car Mode"))
	      {
	        new Thread(new CarModeRunnable(this)).start();
	      }
	      else if (command.equals("Wake Phrase"))
	      {
	        ToggleButton button = (ToggleButton)v;
	        ActivityMain.wakePhraseEnabled = button.isChecked();
	        // Persists the choice as "On"/"Off" under WakeUpMode, then resetWakeState applies it.
	        currentState.storeValue("WakeUpMode", ActivityMain.wakePhraseEnabled ? "On" : "Off");
	        resetWakeState();
	      }
	      else if (command.equals("Resume Nav"))
	      {
	        try
	        {
	          // If no activity handles the navigation intent, the exception's message is shown
	          // instead of failing the click.
	          Intent navigation = new Intent("android.intent.action.VIEW", Uri.parse("google.navigation:"));
	          parent.startExternalActivity(navigation);
	        }
	        catch (Exception e)
	        {
	          parent.showError(e.getLocalizedMessage());
	        }
	      }
	      else if (command.equals("Screen On"))
	      {
	        ToggleButton button = (ToggleButton)v;
	        if (button.isChecked())
	        {
	          currentState.storeValue("KeepAwakeCar", "On");
	          ActivityMain.keepAwakeInCar = true;
	          parent.updateKeepAwake();
	        }
	        else
	        {
	          currentState.storeValue("KeepAwakeCar", "Off");
	          ActivityMain.keepAwakeInCar = false;
	          parent.updateKeepAwake();
	          // Turning keep-awake off also sets the listening state to false.
	          parent.setListeningState(false);
	        }
	      }
	      
	    }
	    else if (categoryType.equals("Music"))
	    {
	      // Starting playback while the wake phrase is on unchecks its toggle and marks it
	      // suspended. Turning Play off later then restores listening through syncWakeState(true),
	      // which pauses music first. Otherwise turning Play off only pauses.
	      if (command.equals("Play"))
	      {
	        ToggleButton button = (ToggleButton)v;
	        if (button.isChecked())
	        {
	          if (ActivityMain.wakePhraseEnabled)
	          {
	            ToggleButton wpButton = (ToggleButton)buttonsByTag.get("WakePhrase");
	            if (wpButton != null) {
	              wpButton.setChecked(false);
	            }
	            ActivityMain.wakePhraseSuspended = true;
	            parent.stopWakeListening();
	          }
	          parent.prepareForPlayback();
	          parent.ensureMusicMode();
	          
	          if (parent.musicMode != null) {
	            new Thread(new PlaybackStartTask(this)).start();
	          }
	        }
	        else if (ActivityMain.wakePhraseSuspended)
	        {
	          ToggleButton wpButton = (ToggleButton)buttonsByTag.get("WakePhrase");
	          if (wpButton != null) {
	            wpButton.setChecked(false);
	          }
	          ActivityMain.wakePhraseSuspended = false;
	          syncWakeState(true);
	        }
	        else
	        {
	          syncWakeState(false);
	        }
	        
	      }
	      else if (command.equals("Replay"))
	      {
	        parent.musicPlayer.setQueuePosition(parent.musicPlayer.getQueuePosition());
	      }
	      else if (command.equals("Skip"))
	      {
	        parent.musicPlayer.next();
	      }
	      else
	      {
	        if (command.equals("Shuffle"))
	        {
	          ToggleButton button = (ToggleButton)v;
	          if (button.isChecked()) {
	            // Shuffle mode 1 and repeat mode 2 are the same values initButtonState compares
	            // against to show these toggles as checked.
	            parent.musicPlayer.setShuffleMode(1);
	          } else {
	            parent.musicPlayer.setShuffleMode(0);
	          }
	        }
	        if (command.equals("Repeat"))
	        {
	          ToggleButton button = (ToggleButton)v;
	          if (button.isChecked()) {
	            parent.musicPlayer.setRepeatMode(2);
	          } else {
	            parent.musicPlayer.setRepeatMode(0);
	          }
	        }
	      }
	    }
	    else if (categoryType.equals("Calls"))
	    {
	      if (command.equals("Recent"))
	      {
	        // Opens the call log through the calls directory MIME type.
	        Intent intent = new Intent("android.intent.action.VIEW");
	        intent.setType("vnd.android.cursor.dir/calls");
	        parent.startActivity(intent);
	      }
	      else if (command.equals("Dialer"))
	      {
	        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"));
	        parent.startActivity(intent);
	      }
	      else if (command.equals("Contacts"))
	      {
	        // Opens the starred-contacts list.
	        Intent intent = new Intent("com.android.contacts.action.LIST_STARRED");
	        parent.startActivity(intent);
	      }
	    }
	    
	    if ((v instanceof ToggleButton))
	    {
	      ToggleButton b = (ToggleButton)v;
	      String label = (String)b.getTextOn();
	      String tag = (String)b.getTag();
	      if (tag != null)
	      {
	        // An on-text still starting "Custom" or "Fav" means unassigned, so the dialog starts.
	        // Otherwise setChecked(true) undoes the uncheck the click caused, so assigned buttons
	        // stay lit, and the stored command runs.
	        if (tag.startsWith("Custom")) {
	          if (label.startsWith("Custom")) {
	            beginNewCommand(v);
	          } else {
	            b.setChecked(true);
	            runSavedCommand(v);
	          }
	        }
	        if (tag.startsWith("Fav")) {
	          if (label.startsWith("Fav")) {
	            beginFavNameEntry(v);
	          } else {
	            b.setChecked(true);
	            runFavCommand(v);
	          }
	        }
	      }
	    }
	  }
	  
	  /**
	   * Requires selectedTag's button to be in buttonsByTag; re-running initButtonState with
	   * category 1 shows the new name and checks the button.
	   */
	  public void saveCustomCommand()
	  {
	    parent.settings.storeValue("ToggleButtonName:" + selectedTag, commandName);
	    parent.settings.storeValue("ToggleButtonCmd:" + selectedTag, commandText);
	    ToggleButton b = (ToggleButton)this.buttonsByTag.get(selectedTag);
	    initButtonState(b, 1);
	  }
	  
	  /**
	   * Runs on a new thread, which reads the ToggleButtonCmd setting for the button's tag.
	   */
	  public void runSavedCommand(View v)
	  {
	    new Thread(new SavedCommandRunnable(this, v)).start();
	  }
	  
	  /**
	   * Every path returns true. Unlike handleClick, Custom and Fav buttons restart the dialog
	   * here even when already assigned.
	   */
	  public boolean onToggleOn(String categoryType, View v)
	  {
	    if ((v instanceof ToggleButton))
	    {
	      ToggleButton b = (ToggleButton)v;
	      b.setChecked(true);
	      String label = (String)b.getTextOn();
	      String tag = (String)b.getTag();
	      if (tag != null)
	      {
	        if (tag.startsWith("Custom"))
	        {
	          beginNewCommand(v);
	          return true;
	        }
	        if (tag.startsWith("Fav"))
	        {
	          beginFavNameEntry(v);
	          return true;
	        }
	      }
	    }
	    return true;
	  }
	  
	  /**
	   * Same storage as saveCustomCommand; here commandText is the "call ..." string chosen in
	   * SelectFavContact.
	   */
	  public void saveFavoriteName()
	  {
	    parent.settings.storeValue("ToggleButtonName:" + selectedTag, commandName);
	    parent.settings.storeValue("ToggleButtonCmd:" + selectedTag, commandText);
	    ToggleButton b = (ToggleButton)this.buttonsByTag.get(selectedTag);
	    initButtonState(b, 1);
	  }
	  
	  /**
	   * Same dialog start as beginNewCommand, but with prompt 7 and rule GetFavName.
	   */
	  public void beginFavNameEntry(View v)
	  {
	    ToggleButton button = (ToggleButton)v;
	    selectedTag = ((String)button.getTag());
	    
	    String msg = getResponse(modeName + "/" + modeName, 7);
	    parser.enableGrammar(this, grammarRuleName, true);
	    
	    parser.setActiveRule(this, "GetFavName");
	    
	    parent.speak(msg, modeIdentifier);
	  }
	  
	  /**
	   * Runs on the caller's thread, unlike runSavedCommand.
	   */
	  public void runFavCommand(View v)
	  {
	    ToggleButton button = (ToggleButton)v;
	    String cmd = parent.settings.getSetting("ToggleButtonCmd:" + (String)button.getTag());
	    ArrayList<String> cmds = new ArrayList<String>();
	    cmds.add(cmd);
	    parent.runCommands(cmds, 0);
	  }
	  
	  /**
	   * Handles a choice-list pick for four rules; in each, the last position re-activates the
	   * same rule and re-prompts. endListeningDelay stays 0 when the dialog ends, or is set to
	   * modeIdentifier when more speech is expected.
	   */
	  @Override
	  public void listItemSelected(String ruleName, String text, int position)
	  {
	    int endListeningDelay = 0;
	    if (ruleName.equals("GetNewCommand"))
	    {
	    	String msg;
	      if (position == choices.size() - 1)
	      {
	        parser.setActiveGrammar(this, grammarRuleName);
	        parser.enableGrammar(this, grammarRuleName, true);
	        parser.setActiveRule(this, ruleName);
	        msg = getResponse(modeName + "/" + modeName, 4);
	        endListeningDelay = modeIdentifier;
	      }
	      else
	      {
	        parser.setActiveRule(this, null);
	        parser.setActiveGrammar(this, null);
	        // A valid command is saved lowercased and the dialog moves on to naming it. An invalid
	        // one re-arms GetNewCommand with prompt 3.
	        String lCaseText = ((String)choices.get(position)).toLowerCase();
	        if (!parent.isValidCommand(lCaseText))
	        {
	          parser.setActiveGrammar(this, grammarRuleName);
	          parser.enableGrammar(this, grammarRuleName, true);
	          parser.setActiveRule(this, ruleName);
	          msg = getResponse(modeName + "/" + modeName, 3);
	        }
	        else
	        {
	          commandText = lCaseText;
	          parser.enableGrammar(this, grammarRuleName, true);
	          parser.setActiveRule(this, "GetNewCommandName");
	          msg = getResponse(modeName + "/" + modeName, 5);
	          endListeningDelay = modeIdentifier;
	        }
	      }
	      parent.speak(msg, endListeningDelay);
	    }
	    if (ruleName.equals("GetNewCommandName"))
	    {
	    	String msg;
	      if (position == choices.size() - 1)
	      {
	        parser.setActiveGrammar(this, grammarRuleName);
	        parser.enableGrammar(this, grammarRuleName, true);
	        parser.setActiveRule(this, ruleName);
	        msg = getResponse(modeName + "/" + modeName, 4);
	        endListeningDelay = modeIdentifier;
	      }
	      else
	      {
	        commandName = ((String)choices.get(position));
	        saveCustomCommand();
	        msg = getResponse(modeName + "/" + modeName, 2);
	        endListeningDelay = 0;
	        parser.setActiveRule(this, null);
	        parser.setActiveGrammar(this, null);
	      }
	      parent.speak(msg, endListeningDelay);
	    }
	    if (ruleName.equals("GetFavName"))
	    {
	    	String msg;
	      if (position == choices.size() - 1)
	      {
	        parser.setActiveGrammar(this, grammarRuleName);
	        parser.enableGrammar(this, grammarRuleName, true);
	        parser.setActiveRule(this, ruleName);
	        msg = getResponse(modeName + "/" + modeName, 9);
	        endListeningDelay = modeIdentifier;
	      }
	      else
	      {
	        String selection = (String)choices.get(position);
	        String filter = "display_name IS NOT NULL AND TRIM(display_name) != ''";
	        if (!selection.equals(""))
	        {
	          // Doubling single quotes keeps the SQL literal intact, e.g. "it's" becomes "it''s"
	          // inside LIKE '%...%'. An empty selection matches every contact with a non-blank
	          // display_name.
	          selection = selection.replace("'", "''");
	          filter = filter + " AND display_name LIKE '%" + selection + "%'";
	        }
	        
	        ArrayList<String[]> contacts = parent.contactsHelper.queryContacts(filter, (String[]) null);
	        if (contacts.size() == 0)
	        {
	          parser.setActiveGrammar(this, grammarRuleName);
	          parser.enableGrammar(this, grammarRuleName, true);
	          parser.setActiveRule(this, ruleName);
	          msg = getResponse(modeName + "/" + modeName, 10);
	          endListeningDelay = modeIdentifier;
	        }
	        else
	        {
	          msg = getResponse(modeName + "/" + modeName, 12);
	          parent.speak(msg, 0);
	          choices = new ArrayList();
	          callCommands = new ArrayList();
	          contactNames = new ArrayList();
	          // Each phone number of each contact adds one entry to all three lists. For example,
	          // contacts with two numbers and one number give indices 0 to 2, aligned across the
	          // lists. Contacts without numbers add nothing.
	          for (String[] contact : contacts)
	          {
	            ArrayList<String[]> phones = parent.contactsHelper.getPhoneNumbers(contact[0], "");
	            for (String[] phone : phones)
	            {
	              choices.add("<b>" + contact[1] + "</b> " + phone[2] + ": " + phone[0]);
	              callCommands.add("call " + contact[1] + " " + phone[2]);
	              contactNames.add(contact[1]);
	            }
	          }
	          if (choices == null) {
	            choices = parent.recognitionResults;
	          }
	          parent.choiceListShown = true;
	          
	          addTryAgainMsg(choices);
	          parent.showChoiceList(choices, 6, this, "SelectFavContact");
	          // Returns without speaking again because prompt 12 was already spoken; the next pick
	          // arrives under SelectFavContact.
	          return;
	        }
	      }
	      parent.speak(msg, endListeningDelay);
	    }
	    if (ruleName.equals("SelectFavContact")) {
	      String msg;
	      if (position == choices.size() - 1)
	      {
	        parser.setActiveGrammar(this, grammarRuleName);
	        parser.enableGrammar(this, grammarRuleName, true);
	        parser.setActiveRule(this, ruleName);
	        endListeningDelay = modeIdentifier;
	        msg = getResponse(modeName + "/" + modeName, 9);
	      }
	      else
	      {
	        // The position indexes the parallel lists built under GetFavName.
	        commandName = ((String)contactNames.get(position));
	        commandText = ((String)callCommands.get(position));
	        saveFavoriteName();
	        msg = getResponse(modeName + "/" + modeName, 11);
	        endListeningDelay = 0;
	        parser.setActiveRule(this, null);
	        parser.setActiveGrammar(this, null);
	      }
	      parent.speak(msg, endListeningDelay);
	    }
	  }
	  
	  /**
	   * Handles the first parse that passes checkRuleParse and names one of the three dialog
	   * rules, then stops. "cancel" speaks prompt 13. Any other phrase shows the recognition
	   * results as choices and clears msg so nothing is spoken twice. The default apology is
	   * spoken only if no parse was handled.
	   */
	  @Override
	  public boolean processParseResults(String ruleName, Vector parses, boolean forceStop)
	  {
	    int endListeningDelay = modeIdentifier;
	    if (forceStop) {
	      // -1 marks a forced stop. Handled parses overwrite it with 0, so only an unhandled
	      // forced stop returns false.
	      endListeningDelay = -1;
	    }
	    String msg = "I'm sorry can you say that again?";
	    Iterator itParses = parses.iterator();
	    while (itParses.hasNext())
	    {
	      RuleParse rp = (RuleParse)itParses.next();
	      if (checkRuleParse(rp))
	      {
	        String ruleParseName = rp.getRuleName().getSimpleRuleName();
	        String action = (String)parser.getTagValue("action", rp);
	        String responseId = (String)parser.getTagValue("responseID", rp);
	        if (ruleParseName.equals("GetNewCommand"))
	        {
	          String newCommand = (String)parser.getTagValue("newCommand", rp);
	          if (newCommand.equals("cancel"))
	          {
	            msg = getResponse(modeName + "/" + modeName, 13);
	            endListeningDelay = 0;
	          }
	          else
	          {
	            choices = parent.recognitionResults;
	            msg = getResponse(modeName + "/" + modeName, 1);
	            parser.setActiveGrammar(this, null);
	            endListeningDelay = 0;
	            parent.speak(msg, 0);
	            if (choices == null) {
	              choices = parent.recognitionResults;
	            }
	            parent.choiceListShown = true;
	            addTryAgainMsg(choices);
	            parent.showChoiceList(choices, 6, this, ruleParseName);
	            
	            msg = "";
	          }
	          break;
	        }
	        if (ruleParseName.equals("GetNewCommandName"))
	        {
	          String newCommandName = (String)parser.getTagValue("newCommandName", rp);
	          if (newCommandName.equals("cancel"))
	          {
	            msg = getResponse(modeName + "/" + modeName, 13);
	            endListeningDelay = 0;
	          }
	          else
	          {
	            // Only the name step cleans the results, falling back to the raw results if
	            // cleaning gives null.
	            choices = FormatUtils.cleanResults(parent.recognitionResults);
	            msg = getResponse(modeName + "/" + modeName, 6);
	            parser.setActiveGrammar(this, null);
	            endListeningDelay = 0;
	            parent.speak(msg, 0);
	            if (choices == null) {
	              choices = parent.recognitionResults;
	            }
	            parent.choiceListShown = true;
	            addTryAgainMsg(choices);
	            parent.showChoiceList(choices, 6, this, ruleParseName);
	            
	            msg = "";
	          }
	          break;
	        }
	        if (ruleParseName.equals("GetFavName"))
	        {
	          String newFavName = (String)parser.getTagValue("newFavName", rp);
	          if (newFavName.equals("cancel"))
	          {
	            msg = getResponse(modeName + "/" + modeName, 13);
	            endListeningDelay = 0;
	          }
	          else
	          {
	            choices = parent.recognitionResults;
	            msg = getResponse(modeName + "/" + modeName, 8);
	            parser.setActiveGrammar(this, null);
	            endListeningDelay = 0;
	            parent.speak(msg, 0);
	            if (choices == null) {
	              choices = parent.recognitionResults;
	            }
	            parent.choiceListShown = true;
	            addTryAgainMsg(choices);
	            parent.showChoiceList(choices, 6, this, ruleParseName);
	            
	            msg = "";
	          }
	          break;
	        }
	      }
	    }
	    // Both are cleared after every parse, so listItemSelected re-enables the grammar whenever
	    // it needs another utterance.
	    parser.setActiveRule(this, null);
	    parser.setActiveGrammar(this, null);
	    if ((forceStop) && (endListeningDelay == -1)) {
	      return false;
	    }
	    if (!"".equals("")) {
	      parent.showMessage("", 1);
	    }
	    if (!msg.equals("")) {
	      parent.speak(msg, endListeningDelay);
	    }
	    return true;
	  }
	  
	  @Override
	  public void resetGrammarsRemote()
	  {
	    // Also disables this handler's own grammar; the null check covers a failed load and the
	    // constructor that never loads it.
	    super.resetGrammarsRemote();
	    if (grammar != null) {
	      grammar.setEnabled(false);
	    }
	  }
}
