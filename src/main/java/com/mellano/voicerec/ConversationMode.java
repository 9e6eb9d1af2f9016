/*
 * Conversation mode: small talk plus questions sent to an answer service. processParseResults
 * either speaks a canned reply, or starts startLookup on a background thread for AskTKQuestion.
 * When the alternative hypotheses give several readings of the question, it first shows them as a
 * list. listItemSelected continues from that list using questionPrefix, wildcardValues and
 * wildcardOptions. It also opens the last answer's page when the spoken answer's option is picked.
 * Two settings checks turn the question grammars and rule classes on or off.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

// Conversational Mode
public class ConversationMode extends VoiceRecognitionHandler {

	/**
	 * Loaded from TrueKnowledge.jsgf; enabled or disabled together with tkWhatGrammar by
	 * refreshGrammarEnabled.
	 */
	private RuleGrammar tkGrammar;
	private RuleGrammar tkWhatGrammar;
    /**
     * Rule class names passed to parser.enableRuleClass by setRuleClassesEnabled.
     */
    private static String trueKnowledgeClass="com.mellano.TrueKnowledge";
    private static String trueKnowledgeWhatClass="com.mellano.TrueKnowledgeWhat";
    /**
     * Written by the lookup thread and read on list selection, so it holds whichever lookup
     * finished last.
     */
    AnswerResult tkAnswer;
	/**
	 * Parallel to wildcardOptions by index, but wildcardOptions also gets the try-again entry
	 * appended, so it is one item longer.
	 */
	private ArrayList wildcardValues;
	private ArrayList wildcardOptions;
	/**
	 * Kept from the AskTKQuestion parse, so a later pick from the wildcard list builds the
	 * question with the same prefix.
	 */
	private String questionPrefix;

	public ConversationMode(ActivityMain pvc,GrammarLoader gl) {
		super(pvc,gl);
		super.modeIdentifier=10012;
		super.modeName="Conversation";
		// This constructor loads no grammars; it only registers the mode.
		gl.registerMode(this);
	}
	
	public ConversationMode(ContextHolder ah, GrammarLoader gl) {
		super(ah,gl);
		super.modeIdentifier=10012;
		super.modeName="Conversation";
		try {
            // A failure in any load skips the loads after it and refreshGrammarEnabled; the error
            // is only logged.
            RuleGrammar rg=gl.loadGrammar(modeName+"/"+modeName+".jsgf", this);
            ruleGrammars.add(rg);
            tkGrammar=gl.loadGrammar(modeName+"/TrueKnowledge.jsgf", this);
            tkGrammar.setKeywords(new String[]{"who","who's","why","how","how's","when","are","do","does","did","has","is","tell"});
            ruleGrammars.add(tkGrammar);
            tkWhatGrammar=gl.loadGrammar(modeName+"/TrueKnowledgeWhat.jsgf", this);
            tkWhatGrammar.setProcessWildcardsOnSecondPass(true);
            tkWhatGrammar.setKeywords(new String[]{"what's","what"});
            ruleGrammars.add(tkWhatGrammar);
            refreshGrammarEnabled();
		} catch (Exception e) {
			ah.logMessage("Failed to load grammar: "+modeName+".jsgf");
			ah.logException(e);
		}
	}
	
    // Looks up the answer to the question on a background thread
    private void startLookup(String prefix,String wildcardValue) {
        // "tell me X" is sent as "what is X", so the service always receives a question form.
        if (prefix.equals("tell me")) prefix="what is";
        // For example, prefix "tell me" and value "the capital of France" give "what is the
        // capital of France".
        final String question=prefix+" "+wildcardValue;
        // The lookup runs off the caller's thread; tkAnswer is written here and read later when
        // the TKAnswer option is picked.
        Thread responseRunner=new Thread(new Runnable() { public void run() {
            // fetchAnswer runs on the new thread, so a slow service does not block recognition.
            AnswerResult tka=parent.answerService.fetchAnswer(question);
            tkAnswer=tka;
            // An unanswered question gets the AskTKQuestion fallback response instead of the
            // service text.
            String response=tka.answered?tka.textResult:getResponse(modeName+"/AskTKQuestion",-1);
            // The "TKAnswer" identifier is what listItemSelected matches by suffix to open the
            // answer's questionUrl.
            parent.sayWithOptions(response, 0, 1, 8, ConversationMode.this, "TKAnswer");  
        }});
        responseRunner.start();
    }
	
	public void setRuleClassesEnabled(){
        // Reads parent.settings and toggles parser rule classes, while refreshGrammarEnabled reads
        // service.settingsStore and toggles the grammars themselves.
        String tken=parent.settings.getSetting("AnswerTKQuestion");
        // A missing preference counts as enabled; only a non-null value other than "On" disables
        // both rule classes.
        if((tken!=null) && !tken.equals("On")){
            parser.enableRuleClass(this,trueKnowledgeClass, false);
            parser.enableRuleClass(this,trueKnowledgeWhatClass, false);
        } else {
            parser.enableRuleClass(this, trueKnowledgeClass, true);
            parser.enableRuleClass(this, trueKnowledgeWhatClass, true);
        }        
	}
	
    public void refreshGrammarEnabled(){
        String tken=service.settingsStore.getValue("AnswerTKQuestion",true);
        if((tken!=null) && !tken.equals("On")){
            tkGrammar.setEnabled(false);
            tkWhatGrammar.setEnabled(false);
        } else {
            tkGrammar.setEnabled(true);
            tkWhatGrammar.setEnabled(true);
        }       
    }
	
	@Override
	public void listItemSelected(String listIdentifier, String wildcardSelection, int selectIndex){
	    if(listIdentifier.endsWith("Wildcards")){
            // Index checked against wildcardOptions, whose last item is the try-again entry.
            if(selectIndex==wildcardOptions.size()-1){ // The last item is the try-again entry
                // Mode 10000 is passed here instead of 0, as in the AskQuestion branch.
                parent.say("Say again",10000); 
            } else {
                String wildcardValue=(String)wildcardValues.get(selectIndex);
                // The picked option's text is echoed as if the user had said it, before the lookup
                // starts.
                parent.showUserText((String)wildcardOptions.get(selectIndex), 1);
                startLookup(questionPrefix,wildcardValue);
            }
        }
        if(listIdentifier.endsWith("TKAnswer")){
            Intent i=new Intent();
            i.setAction(android.content.Intent.ACTION_VIEW);
            // Uses the answer from the most recent lookup.
            i.setData(Uri.parse(tkAnswer.questionUrl));
            parent.startExternalActivity(i);
            String reply=getResponse(modeName+"/OpenTKDetails",-1);
            parent.say(reply,0);
        }
	}
	
	@Override
	public boolean processParseResults(String hypothesisText, Vector resultCandidates, boolean fromPTTButton) {

	    int resultMode=modeIdentifier;
	    // -1 marks a push-to-talk result that no branch below claimed; it makes the method return
	    // false.
	    if(fromPTTButton) resultMode=-1;
	    
	    // Kept when a candidate passes checkRuleParse but has neither known action.
	    String reply="I'm sorry can you say that again?";
	    String echoText="";
	    
	    for(Iterator i=resultCandidates.iterator();i.hasNext();){

    	    RuleParse rp=(RuleParse)i.next();
            if(!this.checkRuleParse(rp)) continue;
    	    
            String sruleName=rp.getRuleName().getSimpleRuleName();
            String action=(String)parser.getTagValue("action",rp);
            String responseId=(String)parser.getTagValue("responseID",rp);
            
            if(action.equals("AskQuestion")){
                // 10000 is the mode later passed to parent.say for canned replies.
                resultMode=10000;
                echoText=hypothesisText;
                // With no responseID the reply comes from a tag chosen by the active voice,
                // falling back to the plain "reply" tag when that tag is empty.
                if(responseId.equals("")){
                    if(ActivityMain.avxVoiceEnabled){
                        reply=(String)parser.getTagValue("replyAVX",rp);
                        if(reply.equals("")) reply=(String)parser.getTagValue("reply",rp);
                    } else if(ActivityMain.altVoiceEnabled){
                        reply=(String)parser.getTagValue("replyEvan",rp);
                        if(reply.equals("")) reply=(String)parser.getTagValue("reply",rp);
                    }else reply=(String)parser.getTagValue("reply",rp);
                } else if(responseId.endsWith("S")) reply=getResponse(modeName+"/"+responseId,-2);
                else reply=getResponse(modeName+"/"+responseId,-1);
                break;
            }
            
            // Question answered by the TrueKnowledge service
            if(action.equals("AskTKQuestion")){
                String tken=parent.settings.getSetting("AnswerTKQuestion");
                // Only an exact "Off" rejects the result here, while refreshGrammarEnabled
                // disables the grammars for any non-null value other than "On".
                if((tken!=null) && tken.equals("Off")) return false;
                // Actual question will look like "what is X"
                questionPrefix=(String)parser.getTagValue("questionPrefix",rp);
                String actualQuestion=(String)parser.getTagValue("actualQuestion",rp);
                
                String sel=parent.settings.getSetting("SelectTKQuestion");
                // Unlike AnswerTKQuestion, a missing SelectTKQuestion preference counts as off.
                if((sel!=null) && sel.equals("On")){ // check if we have other options
                    // Each match is {option text, wildcard value}, split below into the two
                    // parallel lists.
                    ArrayList matchItems=getOtherMatches(hypothesisText,actualQuestion,parent.alternativeHypotheses);
                    // A single match goes straight to the lookup; only two or more are offered as
                    // a list.
                    if(matchItems.size()>1){
                        wildcardOptions=new ArrayList();
                        wildcardValues=new ArrayList();
                        for(Iterator mi=matchItems.iterator();mi.hasNext();){
                            String[] matchContact=(String[])mi.next();
                            wildcardOptions.add(matchContact[0]);
                            wildcardValues.add(matchContact[1]);
                        }
                        String message=getResponse(modeName+"/QuestionSelect",-1);
                        parent.say(message,0);
                        addTryAgainMsg(wildcardOptions);
                        // The list id becomes "AskTKQuestionWildcards", which listItemSelected
                        // matches by its "Wildcards" suffix.
                        parent.showSelectionList(wildcardOptions, 6, this, action+"Wildcards");
                        // Nothing is echoed or spoken after the loop; the list selection drives
                        // the next step.
                        reply="";
                        echoText="";
                        resultMode=0;
                        break;
                    }
                }
                parent.showUserText(hypothesisText, 1);
                // One match or none goes straight to the lookup with the parsed question.
                startLookup(questionPrefix,actualQuestion);
                reply="";
                echoText="";
                resultMode=0;
                break;
            }
            // Other actions only echo the text. The loop goes on, and the default reply is spoken
            // unless a later candidate sets another.
            echoText=hypothesisText;
	    }

		// The active rule and rule class are cleared after every result, whatever branch ran.
		parser.setActiveRule(this,null);
		parser.setActiveRuleClass(this,null);
		
 		if((fromPTTButton) && (resultMode==-1)) return false;
    	if(!echoText.equals("")) parent.showUserText(echoText, 1);
    	// Speaks the reply with the chosen mode: 10000 for canned replies, the mode's own id for
    	// other results, or 0 when the lookup or a list already handles the answer.
    	if(!reply.equals("")) parent.say(reply, resultMode);
    	return true;	    
	}
}
