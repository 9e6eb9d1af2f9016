/*
 * Drives spoken Facebook posting. A parsed utterance enters processParseResults, which picks the
 * target (own status, one friend's wall, or a friend picker when several ids match). It then
 * gathers dictated sentences into descriptionParts while the parser is in the "getdescription"
 * state, can ask for confirmation in the "confirmfbpost" state, and finally calls postUpdate,
 * which sends the joined text on a background thread. The fields wallId, wallOwnerName, entryId,
 * commentType, descriptionParts and editing are shared state: they are set when an entry starts
 * and read when it is posted. Dialog and list callbacks (listItemSelected, setEdittext,
 * setEditCancel) resume the same flow.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class FacebookMode  extends VoiceRecognitionHandler {
	
	/**
	 * Rule names passed to parser.setActiveGrammar to switch recognition to the dictation grammar
	 * or to the confirmation grammar, whose confirmFBPost tag decides whether the post goes out.
	 */
	private static String detailsRuleName = "com.mellano.FacebookDetails";
	private static String confirmRuleName = "com.mellano.ConfFBPost";
	RuleGrammar detailsGrammar;
	RuleGrammar confirmGrammar;
	
	/**
	 * Null wallId means the user's own status update; otherwise it is the friend id whose wall is
	 * posted to, and the spoken message then gets " on <owner>'s wall" appended.
	 */
	String wallId;
	String wallOwnerName;
	String entryId;
	String commentType;
	/**
	 * Ids returned by displayFriendSelector, in the same order as the shown list, so a selected
	 * index maps straight to an id.
	 */
	ArrayList friendNames;
	/**
	 * Action that opened the friend picker, so listItemSelected knows which flow to resume after a
	 * friend is chosen.
	 */
	String pendingAction;
	
	/**
	 * One formatted sentence per dictated utterance, joined by FormatUtils.joinSentences only when
	 * posting or editing; "again" and "select" drop the last one.
	 */
	ArrayList descriptionParts;
	
	/**
	 * Alternative recognition results plus the retry entry from addTryAgainMsg; listItemSelected
	 * treats the last index as the retry.
	 */
	private ArrayList selectionItems;
	/**
	 * When true, postUpdate opens the edit dialog instead of posting, and the confirmation prompt
	 * is skipped.
	 */
	private boolean editing = false;

	
	/**
	 * Loads the main grammar with the keywords "facebook" and "wall", plus the details and confirm
	 * grammars disabled, so only the main grammar matches until the parser activates another; a
	 * load failure stops the remaining loads and is logged.
	 */
	public FacebookMode(ContextHolder context, GrammarLoader loader) {
		super(context, loader);
		
		modeIdentifier = 10020;
		modeName = "Facebook";
		
		try {		
			RuleGrammar rg = loader.loadGrammar(modeName + "/" + modeName + ".jsgf",this);
			rg.setKeywords(new String[]{"facebook","wall"});
			ruleGrammars.add(rg);			
			
			detailsGrammar = loader.loadGrammar(modeName + "/FacebookDetails.jsgf",this);
			detailsGrammar.setEnabled(false);	
			ruleGrammars.add(detailsGrammar);
			
			confirmGrammar = loader.loadGrammar(modeName + "/ConfirmFBPost.jsgf",this);
			confirmGrammar.setEnabled(false);	
			ruleGrammars.add(confirmGrammar);
		} catch(Exception e) {
			context.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			context.logException(e);
		}
	}
	
	public FacebookMode(ActivityMain parent, GrammarLoader loader) {
		super(parent, loader);
		
		modeIdentifier = 10020;
		modeName = "Facebook";
		
		loader.register(this);
		
	}
	
	/**
	 * Returns the sentence to speak at once. The network post runs on a new thread, so the result
	 * is not known on return; a failure is reported later through parent.respond with response 6.
	 */
	public String postUpdate() {
		String sentence = "";
		// While editing, nothing is posted; the dialog's result comes back through setEdittext or
		// setEditCancel.
		if(editing) {
			showEntryPrompt();
			sentence = getResponse(modeName + "/" + modeName,12);
		} else {
			sentence = getResponse(modeName + "/" + modeName,5);
					
			sentence = sentence.replace("&commentType", commentType);
			
			
			
			parser.setActiveGrammar(this,null);
			
			// If not logged in, the spoken text switches to response 8 and
			// parent.facebookLoginRequired is set; the post thread below is still started.
			if(!parent.facebookClient.isLoggedIn()) {
				sentence = getResponse(modeName + "/" + modeName,8);
				sentence = sentence.replace("&commentType", commentType);
				
				parent.facebookLoginRequired = true;
				
			}		
			
			if(wallOwnerName != null) {
				sentence += " on " + wallOwnerName + "'s wall";
			}
			
			
			// Snapshots taken before the thread starts, so a new entry begun meanwhile cannot
			// change what this thread sends.
			final String wallId = this.wallId;
			final String entryId = this.entryId;
			final String description = FormatUtils.joinSentences(descriptionParts);
			
			
			
			new Thread(new Runnable() {
				public void run() {
					// A result of zero or less counts as failure; history is logged only for a
					// plain status update, with neither wall nor entry id.
					if(parent.facebookClient.post(wallId, entryId, description) <= 0) {
						println("failed post:" + wallId + ":" + entryId + ":" + description);
						
						String sentence = getResponse(modeName + "/" + modeName,6);
						sentence = sentence.replace("&commentType", commentType);
						
						parent.respond(sentence,0);
						
					} else if(wallId == null && entryId == null) {
						logHistory("post an update to facebook","post an update to facebook");
					}	
					// Event 10037 fires on both success and failure.
					parent.notifyEvent(10037);
				}
			}).start();
		}
		return sentence;
	}
		
	/**
	 * Own-timeline entry: no wall, and type becomes entryId.
	 */
	public void startEntry(String type,String description) {
		beginEntry(null,null,type,description);
	}
	
	/**
	 * With a description already given, dictation is skipped and the entry is either confirmed or
	 * posted now; otherwise the user is prompted and the parser waits in "getdescription". For
	 * example, a non-empty description with ConfirmFacebooks "On" and confirmations enabled sets
	 * state "confirmfbpost" and speaks response 9.
	 */
	public void beginEntry(String wallId,String wallOwnerName,String type,String description) {	
		
		editing = false;
		
		this.wallId = wallId;
		this.wallOwnerName = wallOwnerName;
		this.entryId = type;	
		
		commentType = "comment";
		if(wallId != null) {
			commentType = "wall post";		
		} 
		
		int returnModeId = modeIdentifier;
		String nextMessage = "";
		
		descriptionParts = new ArrayList();	
		
		if(description != null && !description.equals("")) {
			descriptionParts.add(description);
			
			String confirmPost = currentState.getValue("ConfirmFacebooks",true);
			if(!editing && confirmPost != null && confirmPost.equals("On") && !parent.confirmationsDisabled) {
				nextMessage = getResponse(modeName + "/" + modeName,9);
				
				parser.setState(this,"confirmfbpost");	
				parser.setActiveGrammar(this,confirmRuleName);
				
				returnModeId = modeIdentifier;

				parent.respond(nextMessage,returnModeId);
				
			} else {
				parser.setState(this,null);
				parser.setActiveGrammar(this,null);

				// Posting here clears state and grammar first, so recognition returns to the main
				// grammar while the post runs.
				nextMessage = postUpdate();				
				parent.respond(nextMessage,0);			
				
			}
		} else {
			nextMessage = getResponse(modeName + "/" + modeName,0);
			
			nextMessage = nextMessage.replace("&commentType", commentType);
			
			if(wallOwnerName != null) {
				nextMessage += " on " + wallOwnerName + "'s wall";
			}
						
			parser.setActiveGrammar(this,detailsRuleName);
			parser.setAwaitingInput(true);
			
			
			returnModeId = modeIdentifier;
			parser.setState(this,"getdescription");	
			
			if(!nextMessage.equals("")) {
				parent.respond(nextMessage,returnModeId);
			}
		}
	}
	
	/**
	 * Runs on the UI thread because it opens a dialog, prefilled with the sentences dictated so
	 * far.
	 */
	public void showEntryPrompt() 
	{
		parent.runOnUiThread(new Runnable() {
			public void run() {
				parent.showEditDialog(true,FacebookMode.this,FormatUtils.joinSentences(descriptionParts));			
			}
		});
	}
	
	@Override
	public ArrayList displayFriendSelector(String friendIds,String action) {
		//assumes the uids are in the list separated by the colon
		friendIds = friendIds.replace(":",",");
		
		String where = "uid IN (" + friendIds + ")";		
		
		ArrayList returnIds = new ArrayList();
		ArrayList displaySet = new ArrayList();
		ArrayList commandSet = new ArrayList();
		
		ArrayList<String[]> friends = (ArrayList<String[]>)parent.friendManager.queryFriends(where,null);
		// Each row gives id at index 0, name at index 1 and picture at index 4; the command is
		// "id:picture" and the name is what is displayed.
		for(String[] f : friends) {
			String id = f[0];
			
			returnIds.add(id);
			
			String name = f[1];
			
			String pic = f[4];
			
			commandSet.add(id + ":" + pic);
			displaySet.add(name);
		}
		
		parent.showImageSelectionList(displaySet,commandSet,6,this,action,0,"");
		
		// Same order as displaySet, so the index passed to listItemSelected selects the matching
		// id.
		return returnIds;
	}
	
	/**
	 * Called when the user picks from a list shown by this mode: "getdescription" accepts an
	 * alternative recognition result, and "SelectFriend" resumes a pending wall post.
	 */
	@Override
	public void listItemSelected(String action,String value,int index) {
		
		if(action.equals("getdescription")) {			
			
			String nextMessage = "";
			
			if(index == selectionItems.size()-1) {
				nextMessage = "Say again";
			} else {
				String description = (String)selectionItems.get(index);
				description = FormatUtils.formatSentence(description);
				
				descriptionParts.add(description);
				
				String prompt = parent.settings.getValue("PromptFacebooks",true);
				String readback = parent.settings.getValue("ReadbackFacebooks",true);
				
				// A ReadbackFacebooks value other than "On" hides the sentence, and a
				// PromptFacebooks value other than "On" drops the follow-up prompt. For example,
				// both "On" with "hi" speaks the formatted sentence plus ". " plus response 2;
				// prompt off and readback off speaks response 11.
				if(readback != null && !readback.equals("On")) {
					description = "";
				}
				
				if(prompt != null && !prompt.equals("On")) {
					if(description.equals("")) {
						nextMessage = getResponse(modeName + "/" + modeName,11);
					} else {
						nextMessage = description;
					}
				} else {	
					if(!description.equals("")) {
						description += ". ";
					}
					
					nextMessage = description + getResponse(modeName + "/" + modeName,2);
				}
			}
								
			parser.setState(this,"getdescription");	
			parser.setActiveGrammar(this,FacebookMode.detailsRuleName);
			parser.setAwaitingInput(true);
			
			int returnModeId = this.modeIdentifier;

			parent.respond(nextMessage,returnModeId);
		}
		
		if(action.equals("SelectFriend")) {			
			String id = (String)friendNames.get(index);
			
			// Only CreateFacebookEntry is resumed; the chosen friend's wall becomes the target and
			// dictation starts over with empty parts.
			if(pendingAction.equals("CreateFacebookEntry")) {	
				wallId = id;
				wallOwnerName = parent.friendManager.getFriendName(wallId);
				commentType = "wall post";
			
				descriptionParts = new ArrayList();	
				
				String nextMessage = getResponse(modeName + "/" + modeName,0);
				
				nextMessage = nextMessage.replace("&commentType", commentType);
				
				
				parser.setState(this,"getdescription");
				parser.setActiveGrammar(this,FacebookMode.detailsRuleName);
				parser.setAwaitingInput(true);

				
				int returnModeId = this.modeIdentifier;
				
				parent.respond(nextMessage,returnModeId);
			}
		}
	}
	
	/**
	 * Walks the parses in order. A branch that breaks decides the reply; a branch that continues
	 * records handledSentence, and a later parse may overwrite its message. If nothing sets
	 * returnModeId while responseExpected is true, it stays -1 and false is returned without
	 * speaking.
	 */
	@Override
	public boolean processParseResults(String sentence,Vector parses,boolean responseExpected) {
		
		String nextMessage = "I'm sorry can you say that again?";
		String nextState = null;		
		String handledSentence = "";
		int returnModeId = this.modeIdentifier;
		
		if(responseExpected) {
			returnModeId = -1;
		}
		
		// In the restricted edition without unlocks, nothing is handled.
		if(ActivityMain.liteVersion && !ActivityMain.fullVersionUnlocked && !ActivityMain.addOnUnlocked) {
			return false;
		}
	
		RuleParse parse = null;		
		String action;		
		String ruleName;		

		Iterator i = parses.iterator();
		while(true) {
			// once all parses are seen, the sentence is only echoed if one of them was handled
			if(!i.hasNext()) {
				sentence = handledSentence;
				break;
			}
			parse = (RuleParse)i.next();
			if(!checkRuleParse(parse)) {
				continue;
			}
						
			ruleName = parse.getRuleName().getSimpleRuleName();
			action = (String)parser.getTagValue("action",parse);
			
			String responseId = (String)parser.getTagValue("responseID",parse);		
			String cancel = (String)parser.getTagValue("cancel",parse);				
		
			// "cancel" abandons the entry, speaks response 4 and returns to mode 0.
			if(cancel.equals("cancel")) {
				nextMessage = getResponse(modeName + "/" + modeName,4);
				nextMessage = nextMessage.replace("&commentType", commentType);
				
				parser.setActiveGrammar(this,null);
				
				returnModeId = 0;
				
				parent.notifyEvent(10037);
				break;
			}
			
			// "select" drops the misheard last sentence and shows alternatives. Sentence and
			// message are then emptied because they were already shown and spoken here.
			if(cancel.equals("select")) {	
				if(descriptionParts.size() > 0) {
					descriptionParts.remove(descriptionParts.size() -1);
				}
				
				nextMessage = getResponse(modeName + "/" + modeName,7);
				nextMessage = nextMessage.replace("&type","this sentence");
				
				parser.setActiveGrammar(this,null);					
				
				parent.showUserText(sentence,1);				
				parent.respond(nextMessage,0);
				
				selectionItems = parent.alternativeResults;				
				parent.alternativesShown = true;	
				
				// Add the Try Again Messages
	        	addTryAgainMsg(selectionItems);
				
				parent.showSelectionList(selectionItems,6,this,ruleName);
				
				sentence = "";
				
				nextMessage = "";
				
				returnModeId = 0;
				
				break;
			}
			
			
			// "done" and "edit" do not break. They fall through to the login check and then to
			// confirm or postUpdate; with editing set, confirmation is skipped and postUpdate
			// opens the dialog.
			if(ruleName.equals("getdescription")) {
				String description = (String)parser.getTagValue("entryDescription",parse);
				
				if(!description.equals("")) {
					if(description.equals("done")) {
						editing = false;						
						nextState = null;
						parser.setActiveGrammar(this,null);
					} else if(description.equals("edit")) {
						editing = true;						
						nextState = null;
						parser.setActiveGrammar(this,null);
					} else {
						// Retry removes the last sentence and speaks response 1; with nothing to
						// remove, it speaks response 3 instead. Both keep dictating.
						if(description.equals("again") || description.equals("try again")) {
							if(descriptionParts.size() > 0) {
								descriptionParts.remove(descriptionParts.size() -1);
								
								nextMessage = getResponse(modeName + "/" + responseId,1);
						
								parser.setActiveGrammar(this,detailsRuleName);
								parser.setAwaitingInput(true);
								
								returnModeId = this.modeIdentifier;
								
								
								nextState = ruleName;
								
								break;
							} else {
								nextMessage = getResponse(modeName + "/" + responseId,3);
								nextMessage = nextMessage.replace("&commentType", commentType);
								
								parser.setActiveGrammar(this,detailsRuleName);
								parser.setAwaitingInput(true);
								
								returnModeId = this.modeIdentifier;								
								nextState = ruleName;
								
								break;
							}
						} else {
							description = FormatUtils.formatSentence(description);
							
							descriptionParts.add(description);
							
							String prompt = parent.settings.getValue("PromptFacebooks",true);
							String readback = parent.settings.getValue("ReadbackFacebooks",true);
							
							if(readback != null && !readback.equals("On")) {
								description = "";
							}
							
							if(prompt != null && !prompt.equals("On")) {
								if(description.equals("")) {
									nextMessage = getResponse(modeName + "/" + modeName,11);
								} else {
									nextMessage = description;
								}
							} else {	
								if(!description.equals("")) {
									description += ". ";
								}
								
								nextMessage = description + getResponse(modeName + "/" + modeName,2);
							}

							
							parser.setActiveGrammar(this,detailsRuleName);
							parser.setAwaitingInput(true);
							
							returnModeId = this.modeIdentifier;
							nextState = ruleName;
							
							break;
						}
					}
				} 
			}		

			// Only a confirmFBPost value of "true" posts; anything else cancels with response 4
			// and event 10037.
			if(action.equals("FBPostConf")) {
				String conf = (String)parser.getTagValue("confirmFBPost",parse);
								
				if(!conf.equals("true")) {
					nextMessage = getResponse(modeName + "/" + modeName,4);
					nextMessage = nextMessage.replace("&commentType", commentType);
					
					parent.notifyEvent(10037);
				} else {
					nextMessage = postUpdate();
				}
				
				parser.setActiveGrammar(this,null);
				
				returnModeId = 0;				
				break;
			}
			
			String facebookEnabled = parent.settings.getSetting("FacebookEnabled");
			
			// With Facebook enabled but not logged in, the user is offered the install list once
			// and FacebookEnabled is set to "No", so later attempts take the response 13 branch.
			if(!parent.facebookClient.isLoggedIn() || facebookEnabled == null || facebookEnabled.equals("No")) {
				returnModeId = 0;
				
				if(facebookEnabled != null && !facebookEnabled.equals("No")) {
					nextMessage = getResponse(modeName + "/" + modeName,14);
					
					ArrayList selectionList = new ArrayList();
					selectionList.add("Download the offical Facebook app");
						
					parent.showUserText(sentence,1);						
					parent.respond(nextMessage,0);	

					parent.showSelectionList(selectionList,7,parent.mainHandler,"installFacebook");
					
					parent.settings.setProfileValue("FacebookEnabled","No");
					
					sentence = "";
					nextMessage = "";
					break;

				} else {
					nextMessage = getResponse(modeName + "/" + modeName,13);
					break;
				}
			}
			
			// A new entry defaults to a status update. A non-empty IDs list means several
			// candidates, so a friend picker is shown; a single ID targets that friend's wall
			// directly.
			if(action.equals("CreateFacebookEntry")) {	
				if((ActivityMain.liteVersion && !ActivityMain.fullVersionUnlocked && !ActivityMain.addOnUnlocked)) {
					nextMessage = getResponse(modeName + "/NotAvailable",-1);
					returnModeId = 10000;
					handledSentence = sentence;
					continue;
				}					

				editing = false;
				
				wallId = null;
				wallOwnerName = null;
				entryId = null;
				commentType = "Facebook status update";				
				
				String friendId = (String)parser.getTagValue("ID",parse);
				if(!friendId.equals("")) {
					String friendList = (String)parser.getTagValue("IDs",parse);
					
					if(!friendList.equals("")) {
						pendingAction = action;						
						parent.showUserText(sentence,1);
						
						nextMessage = getResponse(modeName + "/" + modeName,15);

						parent.respond(nextMessage,0);
		
					
						// The picker's result arrives in listItemSelected with action
						// "SelectFriend".
						friendNames = displayFriendSelector(friendList, "SelectFriend");													

						returnModeId = 0;
						
						nextMessage = "";
						sentence = "";						
						
						break;
					}
						
					wallId = friendId;
					wallOwnerName = parent.friendManager.getFriendName(wallId);	
					commentType = "wall post";
				} 
					
				descriptionParts = new ArrayList();	
				
				returnModeId = this.modeIdentifier;
				
				nextMessage = getResponse(modeName + "/" + responseId,0);
				
				nextMessage = nextMessage.replace("&commentType", commentType);
				
				
				parser.setActiveGrammar(this,detailsRuleName);
				parser.setAwaitingInput(true);
			
				returnModeId = this.modeIdentifier;
				nextState = "getdescription";				
				handledSentence = sentence;
				
				continue;
			} 
			
			// Nothing dictated yet, so the user is asked for the text: response 10 when
			// PromptFacebooks is set to something other than "On", response 0 otherwise.
			if(descriptionParts.size() == 0) {
				String prompt = parent.settings.getValue("PromptFacebooks",true);
				
				if(prompt != null && !prompt.equals("On")) {
					nextMessage = getResponse(modeName + "/" + responseId,10);
				} else {
					nextMessage = getResponse(modeName + "/" + responseId,0);
				}
				
				nextMessage = nextMessage.replace("&commentType", commentType);
				
				parser.setActiveGrammar(this,detailsRuleName);
				parser.setAwaitingInput(true);
			
				returnModeId = this.modeIdentifier;
				nextState = "getdescription";				
				handledSentence = sentence;
				
				continue;
			}
			
			String confirmPost = currentState.getValue("ConfirmFacebooks",true);
			// When confirmation is on, the post waits for the confirm grammar; the FBPostConf
			// branch above then posts or cancels.
			if(!editing && confirmPost != null && confirmPost.equals("On") && !parent.confirmationsDisabled) {
				nextMessage = getResponse(modeName + "/" + responseId,9);
				
				nextState = "confirmfbpost";
				
				parser.setActiveGrammar(this,confirmRuleName);
				
				returnModeId = modeIdentifier;
				break;
			}
			
			returnModeId = 0;
			nextMessage = postUpdate();
			nextState = null;
			handledSentence = sentence;
		}
			

		// The state is applied after the loop; a null state also resets the active grammar.
		parser.setState(this,nextState);
			
		if(nextState == null) {
			parser.setActiveGrammar(this,null);
		}
			
		
		if(responseExpected && returnModeId == -1) {
			return false;
		}
							
		// The user's text is shown only if some branch handled it; branches that already showed it
		// cleared it.
		if(!sentence.equals("")) {
			parent.showUserText(sentence,1);
		}	
			
		if(!nextMessage.equals("")) {
			parent.respond(nextMessage,returnModeId);
		}

		return true;				
	}
	
	/**
	 * After the base reset, the details and confirm grammars are turned off again so only the main
	 * grammar stays enabled.
	 */
	@Override
	public void resetGrammarsRemote() {
		super.resetGrammarsRemote();	
	
		detailsGrammar.setEnabled(false);
		confirmGrammar.setEnabled(false);
	}
	
	/**
	 * Edit dialog cancelled: speaks response 4, clears the target and the dictated parts, and
	 * responds with mode 10000.
	 */
	@Override
	public void setEditCancel(String value) {
		String msg = getResponse(modeName + "/" + modeName,4);
		msg = msg.replace("&commentType", commentType);
		
		descriptionParts = new ArrayList();	
		
		wallId = null;
		wallOwnerName = null;
		entryId = null;
		
		parser.setActiveGrammar(this,null);
		
		parent.respond(msg,10000);
	}
	
	/**
	 * The dialog text replaces all dictated parts. Editing is cleared before postUpdate so that it
	 * posts instead of reopening the dialog.
	 */
	@Override
	public void setEdittext(String result) {		
		descriptionParts.clear();
		descriptionParts.add(result);
		
		editing = false;
		
		String nextMessage = postUpdate();				
		parent.respond(nextMessage,0);			
		
	}

	
}
