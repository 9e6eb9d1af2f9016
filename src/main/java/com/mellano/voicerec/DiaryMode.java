/*
 * Diary mode: dictates an entry sentence by sentence and saves it through parent.diaryStore.
 * CreateDiaryEntry either saves a one-utterance entry, offers alternative readings as a list, or
 * switches to the exclusive details rule class so that later utterances arrive as "getdescription"
 * parses. Sentences build up in diaryEntries until "done" or another action saves them joined.
 * listItemSelected continues both kinds of list: re-picked sentences and wildcard choices.
 * sruleDetails, set by whichever branch ran, decides at the end whether dictation stays active.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

// Recognition mode for Diary Entries
public class DiaryMode extends VoiceRecognitionHandler {

	RuleGrammar detailsGrammar;
	/**
	 * Rule class turned on, exclusively, while an entry is being dictated.
	 */
	private static String diaryDetailsClass="com.mellano.DiaryDetails";	
	/**
	 * Options and values shared by both list kinds. wildcardOptions also gets the try-again entry
	 * appended, so it is one item longer than wildcardValues.
	 */
	private ArrayList wildcardValues;
	private ArrayList wildcardOptions;
	/**
	 * Sentences of the entry being dictated, joined on save. Created by CreateDiaryEntry; the
	 * other paths that read it expect that to have run first.
	 */
	private ArrayList diaryEntries;
	/**
	 * Reset to "" for each new entry and passed unchanged to saveEntry.
	 */
	private String diaryKey;
	
	public DiaryMode(ActivityMain pvc,GrammarLoader gl) {
		super(pvc,gl);
		super.modeIdentifier=10013;
		super.modeName="Diary";
		gl.registerMode(this);
	}
	
	public DiaryMode(ContextHolder ah, GrammarLoader gl) {
		super(ah,gl);
		super.modeIdentifier=10013;
		super.modeName="Diary";
		try {
            RuleGrammar rg=gl.loadGrammar(modeName+"/"+modeName+".jsgf", this);
            rg.setKeywords(new String[]{"diary","journal"});
            ruleGrammars.add(rg);
            detailsGrammar=gl.loadGrammar(modeName+"/DiaryDetails.jsgf", this);
            // Off at load, and turned off again by resetGrammarsRemote.
            detailsGrammar.setEnabled(false);
            ruleGrammars.add(detailsGrammar);
		} catch (Exception e) {
			ah.logMessage("Failed to load grammar: "+modeName+".jsgf");
			ah.logException(e);
		}
	}

	@Override
	public void listItemSelected(String listIdentifier, String wildcardSelection, int selectIndex){
        // Handles a choice from a shown list
        if(listIdentifier.equals("getdescription")){
            String reply;
            // The last option is the try-again entry; the dictation rule is re-armed either way so
            // the next utterance continues the entry.
            if(selectIndex==wildcardOptions.size()-1) reply="Say again";
            else {
                String matchedDescription=(String)wildcardOptions.get(selectIndex);
                matchedDescription=FormatUtils.formatSentence(matchedDescription);
                // A picked sentence is formatted before it is stored, as typed dictation is.
                diaryEntries.add(matchedDescription);
                reply=matchedDescription+". "+getResponse(modeName+"/"+modeName,2);
            }
            // The dictation rule and exclusive class are set again because the list pick happened
            // outside processParseResults.
            parser.setActiveRule(this,"getdescription");
            parser.setActiveRuleClass(this,diaryDetailsClass);
            parser.setExclusive(true);
            // Speaking with the mode's own id keeps the conversation in diary dictation.
            parent.say(reply, this.modeIdentifier);
        }

        if(listIdentifier.endsWith("Wildcards")){
            String reply;
            if(selectIndex==wildcardOptions.size()-1){ // The last item is the try-again entry
                parent.say("Say again",10000);
            } else {
                String wildcardValue=(String)wildcardValues.get(selectIndex);
                // Here the chosen value is stored as given, without formatSentence, and the entry
                // is saved at once.
                diaryEntries.add(wildcardValue);
                reply=getResponse(modeName+"/"+modeName,5); // Entry complete
                // The joined sentences are saved with diaryKey and a null third argument.
                long saveResult=parent.diaryStore.insertEntry(FormatUtils.joinSentences(diaryEntries), diaryKey, null);
                // A result of -1 from saveEntry selects the "could not be saved" response.
                if(saveResult==-1) reply=getResponse(modeName+"/"+modeName,6); // Entry could not be saved
                parent.say(reply, 0);
            }
        }
	}
	
	@Override
	public boolean processParseResults(String hypothesisText, Vector resultCandidates, boolean fromPTTButton) {
		
	    String reply="I'm sorry can you say that again?";
        int resultMode=modeIdentifier;
        if(fromPTTButton) resultMode=-1;
        // The rule left active after this result. It stays null unless a branch keeps dictation
        // going.
        String sruleDetails=null;
        String echoText="";
         
        for(Iterator i=resultCandidates.iterator();i.hasNext();){
        
            RuleParse rp=(RuleParse)i.next();
            if(!this.checkRuleParse(rp)) continue;
            
            String sruleName=rp.getRuleName().getSimpleRuleName();
    		String action=(String)parser.getTagValue("action",rp);
    		String responseId=(String)parser.getTagValue("responseID",rp);
    		
            // Cancel and select take priority over the other actions
            String cancelComplete=(String)parser.getTagValue("cancel",rp);
            // Cancel drops the entry without saving it.
            if(cancelComplete.equals("cancel")){
                reply=getResponse(modeName+"/"+modeName,4);
                parser.setActiveRuleClass(this,null);
                resultMode=10000;
                echoText=hypothesisText;
                break;
            } else if(cancelComplete.equals("select")){
                // Remove last diary entry
                if(diaryEntries.size()>0) diaryEntries.remove(diaryEntries.size()-1);
                reply=getResponse(modeName+"/"+modeName,7).replace("&type", "this sentence");
                resultMode=0;
                parser.setActiveRuleClass(this,null);
                parent.showUserText(hypothesisText, 1);
                parent.say(reply, 0);
                // Reuses the items of the list shown last. The reshowingList flag is set before
                // the list is shown again.
                wildcardOptions=parent.lastListItems;
                parent.reshowingList=true;
                addTryAgainMsg(wildcardOptions);
                // When sruleName is "getdescription" the pick returns to listItemSelected's
                // getdescription branch.
                parent.showSelectionList(wildcardOptions, 6, this, sruleName);
                echoText="";
                reply="";
                break;
            } else {
                if(sruleName.equals("getdescription")){
                    String diaryEntryText=(String)parser.getTagValue("entryDescription",rp);
                    if(!diaryEntryText.equals("")){
                        // "done" does not break: it falls through to the checks below, which save
                        // the collected sentences or, when there are none, prompt again.
                        if(diaryEntryText.equals("done")){ // return to main mode
                            parser.setActiveRuleClass(this,null);
                            sruleDetails=null;
                        } else if(diaryEntryText.equals("again") || diaryEntryText.equals("try again")){
                            // With nothing to remove, response 3 is given instead, but dictation
                            // stays active.
                            if(diaryEntries.size()>0){
                                diaryEntries.remove(diaryEntries.size()-1);
                                // Response 1 confirms that the last sentence was removed.
                                reply=getResponse(modeName+"/"+responseId,1);
                                parser.setActiveRuleClass(this,diaryDetailsClass);
                                parser.setExclusive(true);
                                resultMode=this.modeIdentifier;
                                sruleDetails=sruleName;
                                echoText=hypothesisText;
                                break;
                            } else {
                                reply=getResponse(modeName+"/"+responseId,3);
                                parser.setActiveRuleClass(this,diaryDetailsClass);
                                parser.setExclusive(true);
                                resultMode=this.modeIdentifier;
                                sruleDetails=sruleName;
                                echoText=hypothesisText;
                                break;
                            }
                        } else {
                            // Each dictated sentence is formatted, appended and read back with the
                            // prompt to continue.
                            diaryEntryText=FormatUtils.formatSentence(diaryEntryText);
                            diaryEntries.add(diaryEntryText);
                            reply=diaryEntryText+". "+getResponse(modeName+"/"+responseId,2);
                            parser.setActiveRuleClass(this,diaryDetailsClass);
                            parser.setExclusive(true);
                            resultMode=this.modeIdentifier;
                            sruleDetails=sruleName;
                            echoText=hypothesisText;
                            break;
                        }
                    }
                }
                // Starts a fresh entry, discarding any sentences collected so far.
                if(action.equals("CreateDiaryEntry")){
                	diaryEntries=new ArrayList();
                	diaryKey="";
                	String actualDiaryEntry=(String)parser.getTagValue("entryDescription",rp);
                	if(!actualDiaryEntry.equals("")){
                        // getOtherMatches gives {option text, value} pairs taken from the
                        // alternative hypotheses.
                        ArrayList matchItems=getOtherMatches(hypothesisText,actualDiaryEntry,parent.alternativeHypotheses);
                        // Two or more alternative matches are offered as a list; the save then
                        // happens in listItemSelected.
                        if(matchItems.size()>1){
                            wildcardOptions=new ArrayList();
                            wildcardValues=new ArrayList();
                            for(Iterator mi=matchItems.iterator();mi.hasNext();){
                                String[] matchEntry=(String[])mi.next();
                                wildcardOptions.add(matchEntry[0]);
                                wildcardValues.add(matchEntry[1]);
                            }
                            // Response 8 asks the user to pick among the readings.
                            reply=getResponse(modeName+"/"+responseId,8);
                            resultMode=0;
                            parent.showUserText(hypothesisText, 1);
                            parent.say(reply, 0);
                            addTryAgainMsg(wildcardOptions);
                            parent.showSelectionList(wildcardOptions, 6, this, action+"Wildcards");
                            echoText="";
                            reply="";
                            break;
                        }
                        // A one-utterance entry is stored unformatted and saved as a single
                        // sentence.
                        diaryEntries.add(actualDiaryEntry);
                        reply=getResponse(modeName+"/"+responseId,5);
                        long saveResult=parent.diaryStore.insertEntry(FormatUtils.joinSentences(diaryEntries), diaryKey, null);
                        // Response 6 replaces the confirmation when the store returns -1.
                        if(saveResult==-1) reply=getResponse(modeName+"/"+responseId,6);
                        resultMode=10000;
                        echoText=hypothesisText;
                        // break: the entry is saved once and later candidates are not
                        // processed.
                        break;
                	}
                    // Without text in the same utterance, dictation starts with the exclusive
                    // details rule class.
                    reply=getResponse(modeName+"/"+responseId,0);
                    parser.setActiveRuleClass(this,diaryDetailsClass);
                    parser.setExclusive(true);
                    resultMode=modeIdentifier;
                    // Only this path, dictation started without text, is logged to history.
                    logHistory("create a new diary entry",hypothesisText);
                    sruleDetails="getdescription";
                    echoText=hypothesisText;
                    // continue lets later candidates run, and they may replace the reply and the
                    // rule state set here.
                    continue;                    
                }
                // Any other action either prompts for the first sentence or saves what has been
                // collected and leaves dictation.
                if(diaryEntries.size()==0){
                    reply=getResponse(modeName+"/"+responseId,0);
                    parser.setActiveRuleClass(this,diaryDetailsClass);
                    parser.setExclusive(true);
                    resultMode=modeIdentifier;
                    sruleDetails="getdescription";
                    echoText=hypothesisText;
                    continue;                    
                } else {
                    reply=getResponse(modeName+"/"+responseId,5);
                    parser.setActiveRuleClass(this,null);
                    sruleDetails=null;
                    // Saving clears the rule class first, so the next utterance is parsed outside
                    // dictation.
                    long saveResult=parent.diaryStore.insertEntry(FormatUtils.joinSentences(diaryEntries), diaryKey, null);
                    if(saveResult==-1){
                        reply=getResponse(modeName+"/"+responseId,6);
                    }
                    resultMode=10000;
                    echoText=hypothesisText;
                    continue;
                }
            }
        }
        // sruleDetails decides whether the dictation rule stays active; null also clears the rule
        // class.
        parser.setActiveRule(this,sruleDetails);
        if(sruleDetails==null) parser.setActiveRuleClass(this,null);
 		// Push-to-talk results that no branch claimed return false.
 		if((fromPTTButton) && (resultMode==-1)) return false;
    	if(!echoText.equals("")) parent.showUserText(echoText, 1);
    	if(!reply.equals("")) parent.say(reply, resultMode);
    	return true;
    	
	}

	@Override
	public void resetGrammarsRemote(){
        // The base reset runs first, and the details grammar is disabled after it so the reset
        // does not leave it on.
        super.resetGrammarsRemote();
        // Keeps the details grammar off after the base reset, matching its state at load.
        detailsGrammar.setEnabled(false);
	}
	
	
}
