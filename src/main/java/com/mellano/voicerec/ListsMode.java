/*
 * Runs a voice dialog for creating, showing, selecting, clearing and deleting named lists and
 * their items. Two grammars are generated from stored data by filling a template: one for the
 * names of all lists and one for the items of the list last fetched. Static grammars cover
 * commands and confirmations. processParseResults dispatches on a rule's action tag, and
 * listItemSelected handles taps on lists this mode put on screen. Shared fields carry the state of
 * a multi-turn exchange between calls: the selected and current list, the fetched items, the
 * on-screen rows and the pending name or clear target. Branches that need a follow-up answer set a
 * grammar mode and a context, and the next utterance is parsed under that context and resolved by
 * the matching confirmation or description branch.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class ListsMode extends VoiceRecognitionHandler {
	/**
	 * Grammar-mode names handed to parser.setGrammarMode when a confirmation or detail step
	 * begins. Passing null leaves such a step.
	 */
	private static String listListMode = "com.mellano.ListList";
	private static String confAddListMode = "com.mellano.ConfAddList";
	static String confRemListMode = "com.mellano.ConfRemList";
	private static String confClearListMode = "com.mellano.ConfClearList";
	private static String listDetailsMode = "com.mellano.ListDetails";
	private static String listItemDetailsMode = "com.mellano.ListItemDetails";
	private static String listItemMode = "com.mellano.ListItem";
	/**
	 * Shares the parent's listStore. loadListListGrammar reads every stored list through it.
	 */
	private ListStore database;  
	
	/**
	 * These five are set only by the ContextHolder constructor. resetGrammarsRemote disables them
	 * again and uses confAddGrammar being non-null as the sign that they were loaded.
	 */
	RuleGrammar confAddGrammar;
	RuleGrammar confRemGrammar;
	RuleGrammar confClearGrammar;

	RuleGrammar listDetailsGrammar;
	RuleGrammar listItemDetailsGrammar;
	/**
	 * Generated from the stored list names and replaced on each rebuild. It becomes null when a
	 * local load fails.
	 */
	RuleGrammar listGrammar;
	private RuleGrammar listItemGrammar;
	
	/**
	 * Rows from database.findEntries: [0] is the list id and [1] its name. Only
	 * loadListListGrammar refreshes it.
	 */
	private ArrayList allLists;
	
	/**
	 * Rows from findItemsByList for one list: [0] is the item id and [1] its name. It is both the
	 * source of the item grammar and the index behind tap positions on the "listItems" screen. It
	 * stays null until first fetched.
	 */
	ArrayList listItems;
	
	/**
	 * Rows of the lists currently on a "lists" screen, kept in the same order as the displayed
	 * names.
	 */
	ArrayList matchedLists;
	
	/**
	 * The selected list is the default target when a command names no list. The current list is
	 * the one whose items were last shown or requested.
	 */
	String selectedListId;
	String selectedListName;
	String currentListId;
	String currentListName;
	/**
	 * The item last tapped, or added by name. RemoveItemFromList falls back to it when no item is
	 * spoken.
	 */
	String selectedItemId;
	String selectedItemName;
	/**
	 * Target of a pending clear confirmation, set by RemoveItemFromList and reset by
	 * ClearListConf.
	 */
	private String clearListId;
	private String clearListName;
	/**
	 * The new list name waiting for "done" in the getdescription exchange.
	 */
	private String spokenDescription;
	/**
	 * The item name and target list waiting for "done" in the getitemdescription exchange.
	 */
	private String pendingItemName;
	private String pendingItemListId;
	private String pendingItemListName;
	
	/**
	 * The recognizer alternatives shown for choosing a description. The last entry is the
	 * try-again choice.
	 */
	private ArrayList displayedResults;
	
	/**
	 * This constructor registers the mode and builds only the two generated grammars. Unlike the
	 * ContextHolder constructor, it loads no command, edit or confirmation grammars, so the
	 * confirmation grammar fields stay null.
	 */
	public ListsMode(ActivityMain parent, GrammarLoader loader) {
		super(parent, loader);
		// modeIdentifier is also the reply mode used by branches that keep the dialog in this
		// mode.
		modeIdentifier = 10019;
		modeName = "Lists";
		
		database = parent.listStore;
		
		loader.registerMode(this);
		matchedLists = new ArrayList();
		loadListListGrammar();
		
		// listItems is still null here, so the item grammar gets only its placeholder until a
		// list's items are fetched.
		loadListItemGrammar();
	}
	
	/**
	 * Every item is followed by a newline, including the last. For example, ["a", "b"] gives
	 * "a\nb\n", and an empty list gives "".
	 */
	private String joinLines(ArrayList items) {
		String out = "";
		for (String item : (ArrayList<String>) items) {
			out += item + "\n";
		}
		return out;
	}
	
	/**
	 * Used when a tapped item belongs to a list whose name contains "stock". The parent launches
	 * the view intent.
	 */
	final void searchFinance(String query) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The query is placed after "#search/", in the URL fragment.
		Uri uri = Uri.parse("http://www.google.com/m/finance?source=mog&hl=en&gl=us#search/" + query);
		intent.setData(uri);
		
		parent.launchIntent(intent);
	}

	/**
	 * The generated grammars are built first, then the command and edit grammars, then the five
	 * confirmation and detail grammars, all added to ruleGrammars. Any exception is logged and
	 * skips the rest of the block, so grammars after the failing one stay unloaded and their
	 * fields stay null.
	 */
	public ListsMode(ContextHolder parent, GrammarLoader loader) {
		super(parent, loader);
		modeIdentifier = 10019;
		modeName = "Lists";
		
		database = parent.listStore;
		matchedLists = new ArrayList();
		
		RuleGrammar ruleGrammar;
		
		try {	
			loadListListGrammar();
			loadListItemGrammar();
					
			ruleGrammar = loader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			// Each static grammar gets its own keyword list. The generated grammars get empty
			// ones.
			ruleGrammar.setKeywords(new String[] {"select", "delete", "remove", "clear", "empty", "wipe", "list", "lists", "display", 
					"show", "what's", "what", "name"});
			this.ruleGrammars.add(ruleGrammar);
			
			ruleGrammar = loader.loadGrammar(modeName + "/" + "EditLists.jsgf", this);
			ruleGrammar.setKeywords(new String[] {"add", "ed", "edd", "item", "include", "put", "new", "create", "make"});
			ruleGrammar.isProcessWildcardsOnSecondPass();
			this.ruleGrammars.add(ruleGrammar);
			
			confAddGrammar = loader.loadGrammar(modeName + "/" + "ConfAddList.jsgf", this);
			// The confirmation and detail grammars are loaded disabled. resetGrammarsRemote
			// returns them to this state.
			confAddGrammar.setEnabled(false);
			this.ruleGrammars.add(confAddGrammar);
			
			confRemGrammar = loader.loadGrammar(modeName + "/" + "ConfRemList.jsgf", this);
			confRemGrammar.setEnabled(false);
			this.ruleGrammars.add(confRemGrammar);
			
			confClearGrammar = loader.loadGrammar(modeName + "/" + "ConfClearList.jsgf", this);
			confClearGrammar.setEnabled(false);
			this.ruleGrammars.add(confClearGrammar);
			
			listDetailsGrammar = loader.loadGrammar(modeName + "/" + "ListsDetails.jsgf", this);
			listDetailsGrammar.setEnabled(false);
			this.ruleGrammars.add(listDetailsGrammar);
			
			listItemDetailsGrammar = loader.loadGrammar(modeName + "/" + "ListItemDetails.jsgf", this);
			listItemDetailsGrammar.setEnabled(false);
			this.ruleGrammars.add(listItemDetailsGrammar);
		} catch (Exception e) {
			parent.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			parent.logException(e);
		}
	}
	
	/**
	 * "edd " is replaced wherever it occurs, but "ed " only at the start. For example, "ed milk to
	 * shopping" becomes "add milk to shopping".
	 */
	public String fixAddPrefix(String utterance) {
		// Fix up some of the variations on "add" which are commonly misrecognised
		utterance = utterance.replace("edd ", "add ");
		if (utterance.startsWith("ed ")) {
			utterance = "add " + utterance.substring(3);
		}
		
		return utterance;
	}
	
	/**
	 * The old names grammar is removed before rebuilding so the stale one does not keep matching.
	 */
	public void unloadListGrammar() {
		// The removal must come first, because loadListListGrammar reassigns listGrammar and the
		// old reference would be lost.
		ruleGrammars.remove(listGrammar);
		
		loadListListGrammar();
	}
	
	/**
	 * Reads the template asset, swaps its marker for one tagged alternative per stored list, and
	 * loads the result either locally or through the remote loader. It also refreshes allLists,
	 * which callers rely on right after the call.
	 */
	public void loadListListGrammar() {
		int i;
		String template, scope, grammar;
		StringBuffer expressionBuffer = new StringBuffer();
		StringBuffer grammarBuffer = new StringBuffer();
		// A read failure is ignored. The template is then empty and the marker lookup below
		// throws.
		try {
			InputStream fis = getAssets().open(modeName + "/" + "ListListTemplate.jsgf");
	        InputStreamReader isr = new InputStreamReader(fis);
	        BufferedReader buffreader = new BufferedReader(isr, 1024);
	        String line = buffreader.readLine();
	        while (line != null) {
	        	expressionBuffer.append(line);
	        	expressionBuffer.append("\n");
	            line = buffreader.readLine();
	        }
		} catch (Exception e) {
		}
		
		template = expressionBuffer.toString();
		
		expressionBuffer = new StringBuffer();
		// allLists is refreshed from the store on every rebuild. listLists and the list-naming
		// actions read it right after this call.
		allLists = database.findEntries("", null);
		
		i = 0;
		
		// Each row gives its name ([1]) as the spoken text and its id ([0]) as the tag.
		for (String[] thisList : (ArrayList<String[]>) allLists) {
			// Names are lowercased and each "." becomes " dot " so the alternative matches the
			// spoken form. For example, "Home.Work" becomes "home dot work" before normalizing.
			scope = new String(thisList[1].toLowerCase().replace(".", " dot "));
			scope = FormatUtils.cleanName( scope);
			
			// An alternative that normalizes to nothing would leave an empty branch, so a unique
			// placeholder is used: dummyItem0, dummyItem1, and so on. The counter advances only on
			// empty names.
			if (scope.equals("")) {
				scope = "dummyItem" + Integer.toString(i);
				i++;
			}
			// The separator goes only between alternatives. For ids 4 and 7 with names that
			// normalize to "food" and "tools", the text is: food { this.listID = "4"; }  | tools {
			// this.listID = "7"; }
			if (expressionBuffer.length() > 0) {
				expressionBuffer.append(" | ");
			}
			expressionBuffer.append(scope);
			// Each alternative carries its row id as the listID tag, which processParseResults
			// reads back through getTagValue.
			expressionBuffer.append(" { this.listID = \"");
			expressionBuffer.append(thisList[0]);
			expressionBuffer.append("\"; } ");
			
		}
		// With no lists the rule would have no body, so a single placeholder alternative keeps the
		// grammar loadable.
		if (expressionBuffer.length() == 0) {
			expressionBuffer.append("dummyList");
		}
		
		// Only the first occurrence of the marker is replaced.
		i = template.indexOf("insertNames");
		grammarBuffer.append(template.substring(0, i));
		grammarBuffer.append(expressionBuffer.toString());
		// The template must contain the marker "insertNames". Its 11 characters are skipped here
		// so the marker is replaced by the alternatives. If the marker is missing, or the template
		// could not be read and is empty, indexOf gives -1 and substring(0, -1) throws.
		grammarBuffer.append(template.substring(i + 11));

		// Load the list names grammar
		grammar = grammarBuffer.toString();
		
		// A local recognizer loads the grammar text directly. Otherwise the same text is sent to
		// the remote loader.
		if (service != null) {
			try {
				this.listGrammar = parser.loadGrammarText("ListList.jsgf", grammar, this);
				// The generated grammar gets no keywords.
				this.listGrammar.setKeywords(new String[] {});
			} catch (Exception e1) {
				this.println("Failed to load grammar for List names");
				this.println(e1.getLocalizedMessage());
				this.listGrammar = null;
			}
		} else {
			// The remote path does not assign listGrammar, so the field keeps its previous value.
			parser.loadRemoteGrammar("ListList.jsgf", grammar, this, new String[] {});
		}
	}
	
	/**
	 * Built the same way as the list-name grammar, but from listItems and tagging each alternative
	 * with itemID. Callers refresh listItems first, so the grammar matches the fetched list.
	 */
	public void loadListItemGrammar() {
		int i;
		String template, scope, grammar;
		StringBuffer expressionBuffer = new StringBuffer();
		StringBuffer grammarBuffer = new StringBuffer();
		try {
			InputStream fis = getAssets().open(modeName + "/" + "ListItemTemplate.jsgf");
	        InputStreamReader isr = new InputStreamReader(fis);
	        BufferedReader buffreader = new BufferedReader(isr, 1024);
	        String line = buffreader.readLine();
	        while (line != null) {
	        	expressionBuffer.append(line);
	        	expressionBuffer.append("\n");
	            line = buffreader.readLine();
	        }
		} catch (Exception e) {
		}
		
		template = expressionBuffer.toString();
		
		expressionBuffer = new StringBuffer();
		
		// With listItems null or empty, the rule body is just the placeholder.
		if (listItems != null) {
			i = 0;
			
			for (String[] thisItem : (ArrayList<String[]>) listItems) {
				// A null name is replaced with "" in the stored row itself, so later readers of
				// listItems see "" rather than null.
				if (thisItem[1] == null) thisItem[1] = "";
				scope = new String(thisItem[1].toLowerCase().replace(".", " dot "));
				scope = FormatUtils.cleanName(scope);
				
				if (scope.equals("")) {
					scope = "dummyItem" + Integer.toString(i);
					i++;
				}
				if (expressionBuffer.length() > 0) {
					expressionBuffer.append(" | ");
				}
				// Alternatives here end without a trailing space. Item 12 named "milk" gives: milk
				// { this.itemID = "12"; }
				expressionBuffer.append(scope + " { this.itemID = \"" + thisItem[0] + "\"; }" );
			}
		}
		if (expressionBuffer.length() == 0) {
			// This placeholder is used only when there are no items. Empty names get the numbered
			// form above.
			expressionBuffer.append("dummyItem");
		}
		
		i = template.indexOf("insertNames");
		grammarBuffer.append(template.substring(0, i));
		grammarBuffer.append(expressionBuffer.toString());
		grammarBuffer.append(template.substring(i + 11));

		// Load the list items grammar
		grammar = grammarBuffer.toString();
		
		if (service != null) {
			try {
				this.listItemGrammar = parser.loadGrammarText("ListItem.jsgf", grammar, this);
				this.listItemGrammar.setKeywords(new String[] {});
			} catch (Exception e1) {
				this.println("Failed to load grammar for List names");
				this.println(e1.getLocalizedMessage());
				this.listItemGrammar = null;
			}
		} else {
			// As with the list grammar, the remote path leaves listItemGrammar unchanged.
			parser.loadRemoteGrammar("ListItem.jsgf", grammar, this, new String[] {});
		}
	}
	
	/**
	 * Shows every stored list by name on a "lists" screen, or says that there are none.
	 */
	public void listLists() {
		String response;
		ArrayList lists;

		// Rebuilding also refreshes allLists, so the screen shows the stored lists as they are
		// now.
		this.loadListListGrammar();
		
		lists = new ArrayList();
		
		for (String[] list : (ArrayList<String[]>) allLists) {
			lists.add(list[1]);
		}
		
		// matchedLists mirrors the displayed names one for one, so a tap position maps to its row.
		matchedLists.clear();
		
		for (String[] list : (ArrayList<String[]>) allLists) {
			matchedLists.add(list);
		}
		
		// Taps on this screen come back to listItemSelected under the "lists" context.
		if (allLists.size() > 0) {
			parent.displayText("These are your lists:", 2);
			parent.showList(lists, 6, this, "lists");
		} else {
			response = "You have not yet defined any lists";
			parent.displayText(response, 2);
		}
	}
	
	@Override
	public void listItemSelected(final String context, final String action, final int position) {
		int mode;
		String response;
		
		if (context.equals("lists")) {
			// The selection is handled on a new thread. The fields it sets are read later by
			// processParseResults.
			new Thread(new Runnable() {
				public void run() {
					String thisList[];
					
					// position indexes matchedLists. Every path that shows the "lists" screen
					// fills matchedLists in the same order as the displayed names, so the indexes
					// line up.
					thisList = (String[]) matchedLists.get(position);
					
					// Both the selected and the current list are set, so later commands that name
					// no list target the tapped one.
					selectedListId = thisList[0];
					currentListId = selectedListId;
					selectedListName = thisList[1];
					currentListName = selectedListName;
					
					if (action.equals("delete")) {
						String response;
						response = getResponse(modeName + "/" + "RemoveList", -1).replace("&listname", selectedListName);
						
						// The next utterance goes to the remove confirmation, whose RemoveListConf
						// branch deletes selectedListId.
						parser.setContext(ListsMode.this, "confirmremovelist");
						parser.setGrammarMode(ListsMode.this, ListsMode.confRemListMode);
						parent.respond(response, ListsMode.this.modeIdentifier);
					} else {
						// Fetching the items here makes later "listItems" selections and deletes
						// refer to this list.
						listItems = parent.listItemStore.findItemsByList(selectedListId);
		    
						// An empty list gets response 10 instead of an item screen.
						if (listItems.size() != 0) {
							String response;
		 
		    				response = getResponse(modeName + "/" + "NameListItems", -1).replace("&listname", selectedListName);
		    		
							ArrayList items = new ArrayList();
		    		
							for (String[] listItem : (ArrayList<String[]>) listItems) {
								items.add(listItem[1]);
							}
		    		
							parent.respondWithScreen(response, 0, 1);
							// Taps on this item screen come back under "listItems", indexed into
							// the listItems just fetched.
							parent.showListWithMode(items, 10000, 1, 6, ListsMode.this, "listItems");
						} else {
							String response;
							response = getResponse(modeName + "/" + modeName, 10);
							response = response.replace("&listname", selectedListName);
							parent.respond(response, 10000);
						}
					}
				}
			}
			).start();
		} else if (context.equals("listItems")) {
			new Thread(new Runnable() {
				public void run() {
					String thisItem[];
					String response;
					int mode;
					
					mode = 10000;
					
					// position indexes listItems. This only works while listItems still holds the
					// list whose items were shown under "listItems".
					thisItem = (String[]) listItems.get(position);
					
					selectedItemId = thisItem[0];
					selectedItemName = thisItem[1];
					
					// A delete from the screen only picks a reply here. The response depends on
					// itemExists for the current list, the tapped name and its id.
					if (action.equals("delete")) {
						// The current list, not the selected one, is passed, because the tapped
						// item came from the list last shown.
						if (!parent.listItemStore.itemExists(currentListId, selectedItemName, selectedItemId)) {
							response = getResponse(modeName + "/" + modeName, 3);
						} else {
    		    			response = getResponse(modeName + "/" + "RemoveItemFromList", -1);
						}
						response = response.replace("&itemname", selectedItemName).replace("&listname", currentListName);
					} else {
						response = getResponse(modeName + "/" + modeName, 11).replace("&itemname", thisItem[1]);
						// Items whose entry type contains "stock" open a finance search instead of
						// only being read out. Mode 0 is used for that reply.
						String type = parent.listStore.findListName(thisItem).toLowerCase();
						if (type.contains("stock")) {
							// User has selected a stock
							searchFinance(Html.fromHtml(thisItem[1]).toString());
							response = getResponse(modeName + "/" + modeName, 22);
							mode = 0;
				    	}
					}
					
					parent.respond(response, mode);
				}
			}
			).start();
			
		} else if (context.equals("getdescription")) {
			// The last entry of displayedResults is the try-again entry appended by
			// addTryAgainMsg, so choosing it asks the user to repeat rather than taking a
			// description.
			if (position == displayedResults.size() - 1) {
				response = "Say again";
			} else {
				// The formatted and normalized text is kept in spokenDescription. When the user
				// answers "done", it is saved as the list name.
				String description = FormatUtils.formatPhrase((String) displayedResults.get(position), true);
				spokenDescription = FormatUtils.cleanName(description);
				response = description + ". " + getResponse(modeName + "/" + modeName, 14);
			}
			// The context is set to the screen's own context, so the next utterance is parsed by
			// the same description rule and can answer "done".
			parser.setContext(this, context);
			parser.setGrammarMode(this, listDetailsMode);
			// Stay in this mode while the description is being confirmed.

			mode = modeIdentifier;
			parent.respond(response, mode);
		} else if (context.equals("getitemdescription")) {
			if (position == displayedResults.size() - 1) {
				response = "Say again";
			} else {
				// Unlike the list path, the chosen text is only formatted and is not passed
				// through cleanName.
				pendingItemName = (String) displayedResults.get(position);
				pendingItemName = FormatUtils.formatPhrase(pendingItemName, true);
				response = this.pendingItemName + ". " + getResponse(modeName + "/" + modeName, 14);
			}
			parser.setContext(this, context);
			parser.setGrammarMode(this, listItemDetailsMode);
			// Stay in this mode while the description is being confirmed.

			mode = modeIdentifier;
			parent.respond(response, mode);
		}
	}
	
	@Override
	public boolean processParseResults(String sentence, Vector parseResults, boolean isSpeech) {
		String userInput = "";
		String prompt = "I'm sorry can you say that again?";
		String action;
		int mode;
		String listName, listID, itemName, itemID, cancel;
		String searchItemName;
		String newItemName, newListName, removeAll;
		String ruleName;
		String responseID, response;
		String entryDescription;
		
		// -1 is a sentinel meaning nothing was handled yet; see the check after the loop. Typed
		// input always counts as handled.
		if (isSpeech) {
			mode = -1;
		} else {
			mode = modeIdentifier;
		}
		RuleParse ruleParse = null;
		String nextContext = null;
		
		// Only the first parse that passes checkRuleParse is handled; the loop always ends with a
		// break.
		for (Iterator<?> iter = parseResults.iterator(); iter.hasNext();) {
			ruleParse = (RuleParse) iter.next();
			// Parses rejected by checkRuleParse are skipped, and the next alternative is tried.
			if (!checkRuleParse(ruleParse)) continue;
			ruleName = ruleParse.getRuleName().getSimpleRuleName();
			
			action = (String) parser.getTagValue("action", ruleParse);
			responseID = (String) parser.getTagValue("responseID", ruleParse);
			
			// userInput is the corrected sentence. It is shown at the end unless a branch blanks
			// it.
			userInput = fixAddPrefix(sentence);
			
			// cancel is dereferenced at once, so every rule reaching this point must supply the
			// tag.
			cancel = (String) parser.getTagValue("cancel", ruleParse);
			
			if (cancel.equals("cancel")) {
				if (ruleName.equals("getdescription")) {
					prompt = getResponse(modeName + "/" + modeName, 17);
				} else {
					prompt = "I'm sorry can you say that again?";
				}
				// This check runs after the one above, so for getitemdescription its prompt
				// replaces the generic one.
				if (ruleName.equals("getitemdescription")) {
					prompt = getResponse(modeName + "/" + modeName, 18);
				}
				parser.setGrammarMode(this, null);
				mode = 10000;
				break;
			} else if (cancel.equals("select")) {
				prompt = getResponse(modeName + "/" + modeName, 13).replace("&type", "this list");
				parser.setGrammarMode(this, null);
				// Append the results to the current display
				mode = 0;
				parent.displayText(userInput, 1);
				parent.respond(prompt, 0);
				displayedResults = parent.results;
				parent.resultsPending = true;
				addTryAgainMsg(displayedResults);
				parent.showList(displayedResults, 6, this, ruleName);
				userInput = "";
				prompt = "";
				break;
			}
			
			if (ruleName.equals("getdescription")) {
				entryDescription = (String) parser.getTagValue("entryDescription", ruleParse);
				// An empty entryDescription means this is not a description turn, so handling
				// falls through to the action checks.
				if (!entryDescription.equals("")) {
					// "done" confirms the description heard earlier. Any other non-empty value is
					// a new description to read back for confirmation.
					if (entryDescription.equals("done")) {
						// spokenDescription is null when no description was heard, and the user is
						// told with response 17.
						if (spokenDescription != null) {
							selectedListName = spokenDescription;
							long listRowID = parent.listStore.insertEntry(selectedListName, "", null, "");
							// A negative row id means the store did not add the list.
							if (listRowID < 0) {
								prompt = getResponse(modeName + "/" + modeName, 4);
								prompt = prompt.replace("&listname", selectedListName);
							} else {
								prompt = getResponse(modeName + "/" + "AddListConf", -1);
								prompt = prompt.replace("&listname", selectedListName);
								// The list-names grammar is rebuilt so the new list can be named
								// by voice straight away.
								unloadListGrammar();
								// The row id is the default. If several stored lists match the
								// name, ignoring case, the last one in allLists wins.
								selectedListId = Long.toString(listRowID);
								// a list kept in the note cache is stored as 1: its id is its entry in allLists
								for (String[] list : (ArrayList<String[]>) allLists) {
									if (list[1].equalsIgnoreCase(selectedListName)) selectedListId = list[0];
								}
							}
						} else {
							prompt = getResponse(modeName + "/" + modeName, 17);
						}
						parser.setGrammarMode(this, null);
						nextContext = null;					
						// This path has no break, so the action checks below still run for this
						// parse before the loop ends.
						mode = 10000;
					} else {
						// Here the description is formatted only, while the tap path also applies
						// cleanName, so the stored name can differ by source.
						spokenDescription = FormatUtils.formatPhrase(entryDescription, true);
						prompt = spokenDescription + ". " + getResponse(modeName + "/" + responseID, 14);
						parser.setGrammarMode(this, listDetailsMode);
						// Stay in this mode while the description is being confirmed.
						mode = modeIdentifier;
						nextContext = ruleName;
						break;
					}
				}
			}
			
			if (ruleName.equals("getitemdescription")) {
				// We are in the middle of a discussion regarding details for a list item to be created
				entryDescription = (String) parser.getTagValue("entryDescription", ruleParse);
				if (!entryDescription.equals("")) {
					if (entryDescription.equals("done")) {
						// User has accepted the details for the list item, create it now

						if (pendingItemName != null) {
							itemName = pendingItemName;
							selectedItemName = itemName;
							// A negative row id from addItem means the item was not added.
							if (parent.listItemStore.insertItem(itemName, pendingItemListId, null, "") < 0) {
								response = getResponse(modeName + "/" + modeName, 2);
							} else {
								// Completed selection of list item
								response = getResponse(modeName + "/" + "AddItemToList", -1);
								// If we've added an item to the currently selected list, we need to reload the grammar
								if (pendingItemListId.equals(selectedListId)) {
									listItems = parent.listItemStore.findItemsByList(pendingItemListId);
									loadListItemGrammar();
								}
							}
							
							response = subValues(response, ruleParse);
							
							// The user may have requested to insert an item into a list that isn't top of stack
							if (selectedListName != null) {
								response = response.replace("&listname", selectedListName);
							} else {
								response = response.replace("&listname", pendingItemListName);
							}
							
							response = response.replace("&itemname", itemName);
						
							prompt = response;
						} else {
							prompt = getResponse(modeName + "/" + modeName, 18);
						}
						parser.setGrammarMode(this, null);
						nextContext = null;					
						mode = 10000;
						
						// The pending name is cleared only after "done", so repeated descriptions
						// keep replacing it until confirmed.
						pendingItemName = null;
						break;
					} else {
						// Typed or spoken item names are normalized first and then formatted, the
						// reverse of the order used on the list tap path.
						pendingItemName = FormatUtils.cleanName(entryDescription);
						pendingItemName = FormatUtils.formatPhrase(pendingItemName, true);
						prompt = this.pendingItemName + ". " + getResponse(modeName + "/" + responseID, 14);
						parser.setGrammarMode(this, listItemDetailsMode);
						// Stay in this mode while the description is being confirmed.
						mode = modeIdentifier;
						nextContext = ruleName;
						break;
					}
				}
			}
			
			// Lists all stored lists, or those whose lowercased name contains searchItemName, on a
			// tappable "lists" screen.
			if (action.equals("NameLists")) {
				searchItemName = (String) parser.getTagValue("searchItemName", ruleParse);
				matchedLists.clear();
				
				logHistory("name your lists", sentence);
				
				// The rebuild refreshes allLists, so the filter below sees lists added since the
				// last load.
				loadListListGrammar();
				if (allLists.size() == 0) {
					prompt = getResponse(modeName + "/" + modeName, 0);
					mode = 10000;
				} else {
					parent.displayText(userInput, 1);
					response = getResponse(modeName + "/" + responseID, -1);
					// Here the reply is spoken on its own before the screen is shown. ListLists
					// below passes it with the screen instead.
					parent.respond(response, 0);
					
					ArrayList items = new ArrayList();
					
					for (String[] item : (ArrayList<String[]>) allLists) {
						// An empty searchItemName matches every list. Otherwise the search term is
						// matched against the lowercased name, so only its lowercase spelling can
						// match. items and matchedLists grow together to keep screen positions
						// aligned.
						if (searchItemName.equals("") || (item[1].toLowerCase().contains(searchItemName))) {
							items.add(item[1]);
							matchedLists.add(item);
						}
					}
					
					// When the search matches nothing, the reply is response 23 and nothing is
					// shown.
					if (matchedLists.size() == 0) {
						mode = 10000;
						prompt = getResponse(modeName + "/" + modeName, 23);
					} else {
						parent.showListWithMode(items, 10000, 1, 6, this, "lists");
						prompt = "";
						mode = 0;
						userInput = "";
					}
				}
			}

			// Same filtering as NameLists, but the reply goes out through respondWithScreen
			// together with a plain showList.
			if (action.equals("ListLists")) {
				searchItemName = (String) parser.getTagValue("searchItemName", ruleParse);
				matchedLists.clear();
				
				logHistory("display your lists", sentence);
				loadListListGrammar();

				if (allLists.size() == 0) {
					prompt = getResponse(modeName + "/" + modeName, 0);
					mode = 10000;
				} else {
					parent.displayText(userInput, 1);
					response = getResponse(modeName + "/" + responseID, -1);
					
					ArrayList items = new ArrayList();
					
					for (String[] item : (ArrayList<String[]>) allLists) {
						if (searchItemName.equals("") || (item[1].toLowerCase().contains(searchItemName))) {
							items.add(item[1]);
							matchedLists.add(item);
						}
					}
					
					if (matchedLists.size() == 0) {
						mode = 10000;
						prompt = getResponse(modeName + "/" + modeName, 23);
					} else {
						parent.respondWithScreen(response, 0, 1);
						parent.showList(items, 6, this, "lists");
						mode = 0;
						prompt = "";
						userInput = "";
					}
				}
			}
			
			// Shows the items of the spoken list, falling back to the selected list.
			if (action.equals("NameListItems")) {
				listID = (String) parser.getTagValue("listID", ruleParse);
				currentListName = (String) parser.getTagValue("listname", ruleParse);

				// With no list spoken, the selected list is used. If none is selected, the user is
				// asked to choose one and handling stops.
				if (listID.equals("")) {
					if (selectedListId != null) {
						listID = selectedListId;
						currentListName = selectedListName;
					} else {
						prompt = getResponse(modeName + "/" + modeName, 8);
						mode = 10000;
						break;
					}
				}
				// The history entry uses currentListName, which is the tag value or, on fallback,
				// the selected name.
				logHistory("name the items on " + currentListName, sentence);
				
				currentListId = listID;
				
				// listItems is replaced for the requested list even when that list is not the
				// selected one.
				listItems = parent.listItemStore.findItemsByList(listID);
				
				// The item grammar is built from listItems and belongs to the selected list. Only
				// reload it when the listed list is the selected one.
				if (listID.equals(selectedListId)) {
					loadListItemGrammar();
				}
				
				if (listItems.size() != 0) {
					parent.displayText(userInput, 1);
					userInput = "";
					
					response = getResponse(modeName + "/" + responseID, -1);
					response = subValues(response, ruleParse);
					if (selectedListName != null) {
						response = response.replace("&listname", selectedListName);
					}
					// A reply of mode 0 is sent before the item screen, and the final prompt is
					// blanked so it is not spoken twice.
					parent.respond(response, 0);
					
					ArrayList items = new ArrayList();
					
					for (String[] item : (ArrayList<String[]>) listItems) {
						items.add(item[1]);
					}
					parent.showListWithMode(items, 10000, 1, 6, this, "listItems");
					userInput = "";
					prompt = "";
					mode = 0;
				} else {
					mode = 10000;
					prompt = getResponse(modeName + "/" + modeName, 1);
					prompt = subValues(prompt, ruleParse);
					if (selectedListName != null) {
						prompt = prompt.replace("&listname", selectedListName);
					}
				}
			}
			
			// Both actions fetch and show the items of a list. SelectList also makes the spoken
			// list the selected one.
			if (action.equals("ListListItems") || action.equals("SelectList")) {
				listID = (String) parser.getTagValue("listID", ruleParse);
				currentListName = (String) parser.getTagValue("listname", ruleParse);

				// Only ListListItems falls back to the selected list when none is spoken.
				if (action.equals("ListListItems")) {
					if (listID.equals("")) {
						if (selectedListId != null) {
							listID = selectedListId;
							currentListName = selectedListName;
						} else {
							prompt = getResponse(modeName + "/" + modeName, 8);
							mode = 10000;
							break;
						}
					}
					logHistory("display the items on " + currentListName, sentence);
				}
				
				if (action.equals("SelectList")) {
					// Selecting overwrites selectedListId with the spoken list's id. The listID
					// check below is then always true, so the item grammar is rebuilt for the
					// newly selected list.
					selectedListId = (String) parser.getTagValue("listID", ruleParse);
					selectedListName = (String) parser.getTagValue("listname", ruleParse);
					currentListName = selectedListName;
					
					logHistory("select list " + currentListName, sentence);
				}
				
				currentListId = listID;
				
				listItems = parent.listItemStore.findItemsByList(listID);
				
				if (listID.equals(selectedListId)) {
					loadListItemGrammar();
				}
				
				if (listItems.size() != 0) {
					parent.displayText(userInput, 1);
					userInput = "";
					
					response = getResponse(modeName + "/" + responseID, -1);
					response = subValues(response, ruleParse);
					if (selectedListName != null) {
						response = response.replace("&listname", selectedListName);
					}
					// For SelectList, response 9 replaces the reply built above.
					if (action.equals("SelectList")) {
						response = getResponse(modeName + "/" + modeName, 9);
						response = subValues(response, ruleParse);
					}
					ArrayList items = new ArrayList();
					
					for (String[] item : (ArrayList<String[]>) listItems) {
						items.add(item[1]);
					}
					parent.respondWithScreen(response, 0, 1);
					parent.showList(items, 6, this, "listItems");
					userInput = "";
					prompt = "";
					mode = 0;
				} else {
					mode = 10000;
					prompt = getResponse(modeName + "/" + modeName, 1);
					prompt = subValues(prompt, ruleParse);
					if (selectedListName != null) {
						prompt = prompt.replace("&listname", selectedListName);
					}
					// For SelectList with no items, response 10 replaces the empty-list prompt.
					if (action.equals("SelectList")) {
						prompt = getResponse(modeName + "/" + modeName, 10);
						prompt = subValues(prompt, ruleParse);
					}
				}
			}
			
			// Adds a spoken item to the spoken or selected list. Without an item name, it starts
			// the getitemdescription exchange.
			if (action.equals("AddItemToList")) {
				newItemName = (String) parser.getTagValue("newitemname", ruleParse);
				listID = (String) parser.getTagValue("listID", ruleParse);
				listName = (String) parser.getTagValue("listname", ruleParse);
				
				// A missing list with no selection ends handling with response 8.
				if (listID.equals("")) {
					if (selectedListId != null) {
						listID = selectedListId;
					} else {
						prompt = getResponse(modeName + "/" + modeName, 8);
						mode = 10000;
						break;
					}
				}
				// With no item name, the target list is remembered and the dialog moves to
				// getitemdescription to collect the name.
				if (newItemName.equals("")) {
					// We don't have a name for the new item, we need to ask for details
					pendingItemListId = listID;
					pendingItemListName = listName;
					prompt = getResponse(modeName + "/" + modeName, 16);
					nextContext = "getitemdescription";
					parser.setGrammarMode(this, listItemDetailsMode);
					mode = modeIdentifier;
					break;
				}
				// The normalized form is remembered as the selected item, but the raw spoken name
				// is stored and read back.
				selectedItemName = FormatUtils.cleanName(newItemName);
				// A negative row id from insertItem means the item was not added, and response 2
				// is used.
				if (parent.listItemStore.insertItem(newItemName, listID, null, "") < 0) {
					response = getResponse(modeName + "/" + modeName, 2);
				} else {
					response = getResponse(modeName + "/" + responseID, -1);
					// If we've added an item to the currently selected list, we need to reload the grammar
					if (listID.equals(selectedListId)) {
						listItems = parent.listItemStore.findItemsByList(listID);
						loadListItemGrammar();
					}
				}
				
				response = subValues(response, ruleParse);
				
				// The user may have requested to insert an item into a list that isn't top of stack
				if (selectedListName != null) {
					response = response.replace("&listname", selectedListName);
				}
				
				// The raw spoken name is read back, not the normalized selectedItemName.
				response = response.replace("&itemname", newItemName);
							
				prompt = response;
				mode = 10000;
			}
			
			// Removes one item, or with removeAll set, asks for confirmation before clearing the
			// whole list.
			if (action.equals("RemoveItemFromList")) {
				itemName = (String) parser.getTagValue("itemname", ruleParse);
				itemID = (String) parser.getTagValue("itemID", ruleParse);
				listID = (String) parser.getTagValue("listID", ruleParse);
				removeAll = (String) parser.getTagValue("removeAll", ruleParse);
				// clearListName is filled from the selected list or from the spoken listname tag,
				// so the replies below can name the list.
				clearListName = "";
				
				if (listID.equals("")) {
					if (selectedListId != null) {
						listID = selectedListId;
						clearListName = selectedListName;
					} else {
						prompt = getResponse(modeName + "/" + modeName, 8);
						mode = 10000;
						break;
					}
				} else {
					clearListName = (String) parser.getTagValue("listname", ruleParse);
				}
				
				// User is asking for all items on the list to be removed
				if (removeAll.equals("true")) {
					// The clear target is kept in fields because the confirmation arrives in a
					// later call to ClearListConf.
					clearListId = listID;
					prompt = getResponse(modeName + "/" + modeName, 19);
					prompt = prompt.replace("&listname", clearListName);
					nextContext = "confirmclearlist";
					parser.setGrammarMode(this, confClearListMode);
					mode = modeIdentifier;
					break;
				} else {
					// Without a spoken item, the last item selected on screen is used, together
					// with its id.
					if (itemName.equals("") && (selectedItemName != null)) {
						itemName = selectedItemName;
						itemID = selectedItemId;
					}
					
					// When no item is known, response 12 asks for one. mode is still set below, so
					// the turn counts as handled.
					if (itemName.equals("")) {
						// We don't have a name for the selected item, we need to ask for details
						prompt = getResponse(modeName + "/" + modeName, 12);
					} else {
						// The reply depends on itemExists for this list, name and id. The grammar
						// refresh happens only in the second case.
						if (!parent.listItemStore.itemExists(listID, itemName, itemID)) {
							response = getResponse(modeName + "/" + modeName, 3);
						} else {
							response = getResponse(modeName + "/" + responseID, -1);
							// If we've removed an item from the currently selected list, we need to reload the grammar
							if (listID.equals(selectedListId)) {
								listItems = parent.listItemStore.findItemsByList(listID);
								loadListItemGrammar();
							}
						}
						response = subValues(response, ruleParse);
					
						if (selectedListName != null) {
							response = response.replace("&listname", selectedListName);
						}
						
						response = response.replace("&itemname", itemName);
									
						prompt = response;
					}
					mode = 10000;
				}
			}
			
			// A spoken name goes straight to the add confirmation. Without one, the getdescription
			// exchange collects a name.
			if (action.equals("CreateNewList")) {
				newListName = (String) parser.getTagValue("newListName", ruleParse);

				if (newListName.equals("")) {
					// We don't have a name for the new list, we need to ask for details
					prompt = getResponse(modeName + "/" + modeName, 15);
					nextContext = "getdescription";
					parser.setGrammarMode(this, listDetailsMode);
					// Free-form input lets an arbitrary list name be dictated while in the details
					// mode.
					parser.setFreeFormInput(true);
					mode = modeIdentifier;
					break;
				} else {
					// The proposed name is held unformatted. AddListConf formats it before storing
					// it.
					selectedListName = newListName;
					response = getResponse(modeName + "/" + responseID, -1);
					response = subValues(response, ruleParse);
					prompt = response;

					mode = modeIdentifier;

					// The proposed name is kept in selectedListName until AddListConf stores or
					// rejects it.
					nextContext = "confirmaddlist";
					parser.setGrammarMode(this, confAddListMode);
				}
			}
			
			if (action.equals("RemoveList")) {
				listID = (String) parser.getTagValue("listID", ruleParse);
				listName = (String) parser.getTagValue("listname", ruleParse);
				
				// A spoken list overrides the current selection. Otherwise the selected list is
				// the one removed.
				if (!listID.equals("")) {
					selectedListId = listID;
					selectedListName = listName;
				}
		
				// With no list spoken and none selected, handling ends with response 8.
				if (selectedListId == null) {
					prompt = getResponse(modeName + "/" + modeName, 8);
					mode = 10000;
					break;
				} else {
					response = getResponse(modeName + "/" + responseID, -1).replace("&listname", selectedListName);
					prompt = response;
					mode = modeIdentifier;
					nextContext = "confirmremovelist";
					// The next utterance is parsed under confirmremovelist and handled by
					// RemoveListConf.
					parser.setGrammarMode(this, confRemListMode);
				}
			}
			
			if (action.equals("AddListConf")) {
				String confAnswer = (String) parser.getTagValue("confirmAdd", ruleParse);
				// Any answer other than "true" declines, and the unformatted proposed name is read
				// back in response 7.
				if (!confAnswer.equals("true")) {
					prompt = getResponse(modeName + "/" + modeName, 7).replace("&listname", selectedListName);
				} else {
					// Formatting is applied only when the user confirms, just before the list is
					// stored.
					selectedListName = FormatUtils.formatPhrase(selectedListName, true);
					long listID1 = parent.listStore.insertEntry(selectedListName, "", null, "");
					// A negative row id means the list was not stored.
					if (listID1 < 0) {
						prompt = getResponse(modeName + "/" + modeName, 4).replace("&listname", selectedListName);
					} else {
						prompt = getResponse(modeName + "/" + responseID, -1).replace("&listname", selectedListName);
						// The new list becomes the selected one. Its empty item list is loaded so
						// the item grammar matches it.
						unloadListGrammar();
						selectedListId = Long.toString(listID1);
						// As in the getdescription path, a case-insensitive name match in the
						// refreshed allLists replaces the row id, and the last match wins.
						for (String[] list : (ArrayList<String[]>) allLists) {
							if (list[1].equalsIgnoreCase(selectedListName)) selectedListId = list[0];
						}
						listItems = parent.listItemStore.findItemsByList(selectedListId);
						loadListItemGrammar();
					}
				}
				mode = 10000;
				parser.setGrammarMode(this, null);
			}
			
			if (action.equals("RemoveListConf")) {
				String confAnswer = (String) parser.getTagValue("confirmDelete", ruleParse);
				// Declining keeps the list. The selection is still cleared below.
				if (!confAnswer.equals("true")) {
					prompt = getResponse(modeName + "/" + modeName, 5).replace("&listname", selectedListName);
				} else {
					parent.displayText(userInput, 1);
					userInput = "";
					// Delete the list's items, then the list itself
			    	parent.listItemStore.itemExists(selectedListId, null, null);
			    	// A negative result from deleteEntry picks the failure reply, and the grammar
			    	// is left as it is.
			    	int i = parent.listStore.deleteEntry(selectedListId);
					if (i < 0) {
						prompt = getResponse(modeName + "/" + modeName, 6).replace("&listname", selectedListName);
					} else {
						prompt = getResponse(modeName + "/" + responseID, -1).replace("&listname", selectedListName);
						// The rebuild drops the deleted name from the list-name grammar.
						unloadListGrammar();
					}
				}
				mode = 10000;
				parser.setGrammarMode(this, null);
				// The selection is dropped whatever the answer, including when deletion failed.
				selectedListId = null;
				selectedListName = null;
			}
			
			if (action.equals("ClearListConf")) {
				String confAnswer = (String) parser.getTagValue("confirmClear", ruleParse);
				if (!confAnswer.equals("true")) {
					prompt = getResponse(modeName + "/" + modeName, 20);
				} else {
					parent.listItemStore.itemExists(clearListId, null, null);
					prompt = getResponse(modeName + "/" + modeName, 21);
				}
				prompt = prompt.replace("&listname", clearListName);
				mode = 10000;
				parser.setGrammarMode(this, null);
				// The clear is logged whether or not the user confirmed.
				logHistory("clear list " + clearListName, "Clear list " + clearListName);
				// The pending clear target is reset after logging, so a later confirmation cannot
				// reuse it.
				clearListId = null;
				clearListName = null;
			}
			
			// Only the first matching parse is handled
			break;
		}
		// The context is always set, even to null. A null context also resets the grammar mode, so
		// only branches that set nextContext stay in a confirmation or detail mode.
		parser.setContext(this, nextContext);
		if (nextContext == null) {
			parser.setGrammarMode(this, null);
		}
		// A speech result that no branch handled keeps the sentinel mode -1. Returning false
		// reports it as not handled, and nothing is displayed or spoken.
		if (isSpeech && (mode == -1)) {
			return false;
		} else {
			// Branches that already displayed the input blank userInput, so it is not shown twice.
			if (!userInput.equals("")) {
				parent.displayText(userInput, 1);
			}
			// An empty prompt means the branch already spoke its reply.
			if (!prompt.equals("")) {
				parent.respond(prompt, mode);
			}
			return true;
		}
	}
	
	@Override
	public void resetGrammarsRemote() {
		super.resetGrammarsRemote();
		
		// After the base reset, the confirmation and detail grammars go back to the disabled state
		// they were loaded in.
		if (this.confAddGrammar != null) {
			this.confAddGrammar.setEnabled(false);
			this.confRemGrammar.setEnabled(false);
			this.confClearGrammar.setEnabled(false);
			this.listDetailsGrammar.setEnabled(false);
			this.listItemDetailsGrammar.setEnabled(false);
		}
	}
}
