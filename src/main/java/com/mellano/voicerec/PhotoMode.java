/*
 * Opens the still camera, the video camera or the image gallery with an intent, or goes to the
 * home screen for close. The first parse with an Open or Close action is handled and reported. The
 * report goes through the activity when parent is set and is otherwise spoken through the service.
 * When nothing matches, false is returned without output so the service can try other modes,
 * unless there is an activity and printing is allowed.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.provider.MediaStore;

import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * "open camera", "open video camera", "open gallery" and "close ..." (back to the home screen).
 * The service tries it for "open" and "close" phrases after the apps and calendar modes.
 */
public class PhotoMode extends VoiceRecognitionHandler {

	public PhotoMode(ActivityMain main, GrammarLoader loader) {
		super(main, loader);
		modeIdentifier = 10024;
		modeName = "Photos";
		loader.register(this);
	}

	public PhotoMode(ContextHolder c, GrammarLoader loader) {
		super(c, loader);
		modeIdentifier = 10024;
		modeName = "Photos";
		try {
			RuleGrammar grammar = loader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			grammar.setKeywords(new String[] { "camera", "gallery", "photos", "pictures", "video" });
			ruleGrammars.add(grammar);
		} catch (Exception e) {
			c.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			c.logException(e);
		}
	}

	@Override
	public boolean processParseResults(String text, Vector parses, boolean doNotPrint) {
		Iterator it = parses.iterator();
		while (it.hasNext()) {
			RuleParse rp = (RuleParse) it.next();
			if (!checkRuleParse(rp))
				continue;
			String action = (String) parser.getTagValue("action", rp);
			String target = (String) parser.getTagValue("target", rp);
			Intent intent;
			if (action.equals("Close")) {
				// Close ignores the target and sends the home intent.
				intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
			} else if (!action.equals("Open")) {
				continue;
			} else if (target.equals("camera")) {
				intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			} else if (target.equals("video")) {
				intent = new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
			} else {
				// Any target other than camera and video opens a view of the external images
				// collection.
				intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			String response;
			try {
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				response = getResponse(modeName + "/" + modeName, 0).replace("&target", target);
			} catch (Exception e) {
				response = getResponse(modeName + "/" + modeName, 1).replace("&target", target);
			}
			logHistory(text, response);
			if (parent != null) {
				parent.showUserText(text, 1);
				parent.respond(response, 0);
			} else {
				service.service.speakWithListener(response, 0, this);
			}
			return true;
		}
		// the service goes on with the phrase when no parse was taken
		if (parent == null || doNotPrint)
			return false;
		parent.showUserText(text, 1);
		// A failed parse ends here with the retry message only when there is an activity and
		// printing is allowed.
		parent.respond("I'm sorry can you say that again?", modeIdentifier);
		return true;
	}
}
