/*
 * Loads JSGF grammar text, from assets or from callers, into RuleGrammar objects that share one
 * grammars table, and matches spoken text against the enabled grammars of the registered modes.
 * Recognition runs in two passes: the ordinary grammars first, then the wildcard grammars only
 * when the first pass found nothing. Dialog state lives on each mode: the expected grammar, its
 * name and the expected rule. mode() redirects calls made with an activity-side handler to the
 * service's mode of the same name, and owner, dictation and opened are static, so both loaders see
 * the same values. The many one-line methods forward unchanged to a few core methods.
 */
package com.mellano.voicerec;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * The grammar engine. The service's loader (ContextHolder.engine) loads the modes' JSGF grammars
 * and matches utterances against them; a loader on the activity side keeps the dialog state of its
 * modes on the service's mode of the same name.
 */
public class GrammarLoader {
	/**
	 * Matches tag assignments such as this.city = "Rome" and captures the name and the quoted
	 * value; a value cannot contain a double quote.
	 */
	private static final Pattern TAG = Pattern.compile("this\\.(\\w+)\\s*=\\s*\"([^\"]*)\"");
	// dialog state shared by the activity's and the service's loader
	static VoiceRecognitionHandler owner;
	/**
	 * When true, recognize skips the modes without an expected grammar once a mode with one has
	 * matched; acquire and setDictationEnabled set it, while release and ending a dialog clear it.
	 */
	static boolean dictation;
	// grammars enabled only while they are the expected grammar
	static Vector opened = new Vector();
	BackgroundService service;
	/**
	 * Registration order is the order recognize tries the modes within each group; nothing stops a
	 * duplicate, and a handler added twice reports each match twice.
	 */
	Vector modes = new Vector();
	/**
	 * Handed to every RuleGrammar this loader builds; activity-side grammars are built by the
	 * service's loader, so they use the service's table.
	 */
	Hashtable grammars = new Hashtable();
	/**
	 * While true, match adds nothing, so both recognize methods return empty Vectors.
	 */
	boolean suspended;

	public GrammarLoader(BackgroundService service) {
		this.service = service;
	}

	/** Loads the shared grammars in assets/Library that other grammars import. */
	public void loadGrammars() throws Exception {
		// list returns bare file names, so the folder prefix is added back; a null handler is
		// passed because these grammars are not added to any mode.
		String[] files = service.getAssets().list("Library");
		for (int i = 0; i < files.length; i++) {
			loadGrammar("Library/" + files[i], null);
		}
	}

	/**
	 * Only registers the handler; no grammar text is read here.
	 */
	public void loadGrammars(VoiceRecognitionHandler h) { register(h); }

	public void addMode(VoiceRecognitionHandler mode) { modes.add(mode); }
	public void register(VoiceRecognitionHandler h) { addMode(h); }
	public void registerHandler(VoiceRecognitionHandler h) { addMode(h); }
	public void registerMode(VoiceRecognitionHandler h) { addMode(h); }

	/** Reads assets/path; the caller sets keywords and adds the grammar to its ruleGrammars. */
	public RuleGrammar loadGrammar(String path, VoiceRecognitionHandler h) throws Exception {
		// The \A delimiter makes the whole stream one token; an empty asset makes next() throw
		// NoSuchElementException.
		InputStream in = service.getAssets().open(path);
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return loadGrammar(path, text, h);
	}

	public RuleGrammar loadGrammar(String file, String jsgf, VoiceRecognitionHandler h) {
		// Builds the grammar against this loader's table; setting keywords and adding it to a mode
		// is left to the caller.
		return new RuleGrammar(jsgf, grammars);
	}

	/**
	 * Aliases that forward unchanged to the three-argument loadGrammar.
	 */
	public RuleGrammar loadGrammarText(String file, String jsgf, VoiceRecognitionHandler h) { return loadGrammar(file, jsgf, h); }
	public RuleGrammar loadGrammarSource(String file, String jsgf, VoiceRecognitionHandler h) { return loadGrammar(file, jsgf, h); }
	public RuleGrammar createGrammar(String file, String jsgf, VoiceRecognitionHandler h) { return loadGrammar(file, jsgf, h); }
	public RuleGrammar parseGrammar(String file, String jsgf, VoiceRecognitionHandler h) { return loadGrammar(file, jsgf, h); }

	/** Activity side: puts generated grammar text into the service's mode, replacing the old copy. */
	public void loadGrammar(String file, String jsgf, VoiceRecognitionHandler h, String[] keywords) {
		// registered with the service's loader, where the service's grammars look up what they import
		RuleGrammar g = (ContextHolder.engine == null ? this : ContextHolder.engine).loadGrammar(file, jsgf, h);
		// Replaces any keywords set earlier; null or an empty array lets heard() pass the grammar
		// for any text.
		g.setKeywords(keywords);
		h = mode(h);
		// Removing by name before adding keeps one copy per grammar name, so sending the same
		// grammar again replaces it rather than doubling its matches.
		h.removeGrammar(g.getName());
		h.ruleGrammars.add(g);
	}

	/**
	 * Aliases of the four-argument loadGrammar.
	 */
	public void sendGrammar(String file, String jsgf, VoiceRecognitionHandler h, String[] keywords) { loadGrammar(file, jsgf, h, keywords); }
	public void installGrammar(String file, String jsgf, VoiceRecognitionHandler h, String[] keywords) { loadGrammar(file, jsgf, h, keywords); }
	public void addGrammarText(String file, String jsgf, VoiceRecognitionHandler h, String[] keywords) { loadGrammar(file, jsgf, h, keywords); }
	public void addDynamicGrammar(String file, String jsgf, VoiceRecognitionHandler h, String[] keywords) { loadGrammar(file, jsgf, h, keywords); }
	public void loadRemoteGrammar(String file, String jsgf, VoiceRecognitionHandler h, String[] keywords) { loadGrammar(file, jsgf, h, keywords); }
	public void loadGrammarSourceWithKeywords(String file, String jsgf, VoiceRecognitionHandler h, String[] keywords) { loadGrammar(file, jsgf, h, keywords); }
	public void parseGrammarWithKeywords(String file, String jsgf, VoiceRecognitionHandler h, String[] keywords) { loadGrammar(file, jsgf, h, keywords); }

	/** The service's mode with the name of an activity-side handler, else the handler itself. */
	VoiceRecognitionHandler mode(VoiceRecognitionHandler h) {
		GrammarLoader e = ContextHolder.engine;
		// Only handlers with a parent are redirected; a handler without one, or any handler while
		// ContextHolder.engine is null, comes back unchanged.
		for (int i = 0; h.parent != null && e != null && i < e.modes.size(); i++) {
			VoiceRecognitionHandler m = (VoiceRecognitionHandler) e.modes.get(i);
			// The first service-side mode in registration order with an equal modeName wins; when
			// none exists, h itself is returned.
			if (m.service != null && h.modeName != null && h.modeName.equals(m.modeName)) return m;
		}
		return h;
	}

	/**
	 * {RuleParse, mode} pairs over every mode, those with an expected grammar first (only those
	 * while dictation is on and they match). Wildcard grammars are tried when nothing else matched.
	 */
	public Vector recognize(String text, String ruleName, boolean caseSensitive) {
		Vector v = new Vector();
		// Pass 0 tries grammars not flagged for the second pass, and pass 1 runs only when pass 0
		// matched nothing. For example, if "call home" matches an ordinary grammar, no wildcard
		// grammar is tried.
		for (int pass = 0; pass < 2 && v.isEmpty(); pass++) {
			for (int i = 0; i < modes.size(); i++) {
				VoiceRecognitionHandler m = (VoiceRecognitionHandler) modes.get(i);
				// Having an expected grammar only puts the mode first; match still tries every
				// grammar of that mode.
				if (m.expectedGrammar != null) match(v, text, m, pass, ruleName, caseSensitive, true);
			}
			// For example, with dictation on, if mode A (which expects a grammar) matched, mode B
			// (which expects none) is not tried; if A matched nothing, B is tried.
			boolean only = dictation && !v.isEmpty();
			for (int i = 0; i < modes.size() && !only; i++) {
				VoiceRecognitionHandler m = (VoiceRecognitionHandler) modes.get(i);
				if (m.expectedGrammar == null) match(v, text, m, pass, ruleName, caseSensitive, true);
			}
		}
		// Each element is Object[] { RuleParse, mode }.
		return v;
	}

	/**
	 * Tries every rule, case-insensitively.
	 */
	public Vector recognizeDefault(String text) { return recognize(text, null, false); }

	/** Bare RuleParses of one mode; in context, only of the rule it expects. */
	public Vector recognizeInMode(String text, VoiceRecognitionHandler mode, boolean inContext) {
		Vector v = new Vector();
		for (int pass = 0; pass < 2 && v.isEmpty(); pass++) {
			// Elements are bare RuleParses; in context with no expected rule set, the rule name is
			// null and every rule is tried.
			match(v, text, mode, pass, inContext ? mode.expectedRuleName : null, false, false);
		}
		return v;
	}

	private void match(Vector v, String text, VoiceRecognitionHandler m, int pass, String ruleName, boolean cs, boolean pairs) {
		// suspended is checked before each grammar, so suspend() called during a scan stops it at
		// the next grammar.
		for (int i = 0; i < m.ruleGrammars.size() && !suspended; i++) {
			RuleGrammar g = (RuleGrammar) m.ruleGrammars.get(i);
			// Skips disabled grammars, grammars belonging to the other pass, and grammars whose
			// keywords are absent from the text.
			if (!g.isEnabled() || g.isProcessWildcardsOnSecondPass() != (pass == 1) || !heard(g, text)) continue;
			String[] rules = g.listRuleNames();
			for (int j = 0; j < rules.length; j++) {
				// One grammar can add several entries, one for each rule that parses.
				RuleParse p = ruleName == null || ruleName.equals(rules[j]) ? g.parse(text, rules[j], cs) : null;
				if (p != null) v.add(pairs ? new Object[] { p, m } : p);
			}
		}
	}

	/** A grammar with keywords is tried only when one of them is in the text; none means always. */
	private boolean heard(RuleGrammar g, String text) {
		String[] keywords = g.getKeywords();
		// The padding makes keywords match whole words or phrases: "on" matches "turn on now" but
		// not "phone", and not "on," with a comma attached.
		String t = " " + text.toLowerCase() + " ";
		for (int i = 0; keywords != null && i < keywords.length; i++) {
			if (t.contains(" " + keywords[i].toLowerCase() + " ")) return true;
		}
		// Reached when no keyword was found: true only if the grammar has no keywords at all.
		return keywords == null || keywords.length == 0;
	}

	public void suspend() { suspended = true; }
	public void resume() { suspended = false; }

	public void reportResult(String result, String grammarName, int tid, String[] noise) { reportResultWithGrammar(result, grammarName, null, tid, noise); }

	/**
	 * Writes one info line tagged "bullet"; reportResult passes a null mode name, which appears as
	 * "null".
	 */
	public void reportResultWithGrammar(String result, String grammarName, String modeName, int tid, String[] noise) {
		Log.i("bullet", tid + " " + modeName + " " + grammarName + ": " + result);
	}

	/** Every value assigned to key by the parse's tags, in order. */
	public ArrayList getTagValues(String key, RuleParse rp) {
		ArrayList values = new ArrayList();
		// A null parse gives an empty list.
		String[] tags = rp == null ? new String[0] : rp.getTags();
		for (int i = 0; i < tags.length; i++) {
			Matcher m = TAG.matcher(tags[i]);
			// find() loops, so one tag holding several assignments contributes each in order. For
			// example, tags this.a="1" this.b="2" and this.a="3" with key a give ["1", "3"].
			while (m.find()) {
				if (m.group(1).equals(key)) values.add(m.group(2));
			}
		}
		return values;
	}

	/** The last value assigned to key, "" when none is. */
	public Object getTagValue(String key, RuleParse rp) {
		ArrayList values = getTagValues(key, rp);
		// Never null: with the example above it returns "3", and it returns "" when the key is
		// absent or the parse is null.
		return values.isEmpty() ? "" : values.get(values.size() - 1);
	}

	/**
	 * Aliases of getTagValue and getTagValues.
	 */
	public Object getTag(String key, RuleParse rp) { return getTagValue(key, rp); }
	public Object getValue(String key, RuleParse rp) { return getTagValue(key, rp); }
	public Object getParseString(String key, RuleParse rp) { return getTagValue(key, rp); }
	public ArrayList getParseArray(String key, RuleParse rp) { return getTagValues(key, rp); }

	/** The names of the tags whose "&name" a response takes, listed as values of key. */
	public ArrayList getTagNames(String key, RuleParse rp) { return getTagValues(key, rp); }

	/** Makes the named grammar of the mode the expected one, enabling it meanwhile; null ends the dialog. */
	public void setActiveGrammar(VoiceRecognitionHandler h, String grammarName) {
		h = mode(h);
		// remove returns true only for a grammar this code enabled for a dialog, so a grammar that
		// was already enabled stays enabled; a null expected grammar is never in opened.
		if (opened.remove(h.expectedGrammar)) h.expectedGrammar.setEnabled(false);
		h.expectedGrammar = null;
		// The name is kept even when no grammar has it, so getActiveGrammar reports it while
		// expectedGrammar stays null.
		h.expectedGrammarName = grammarName;
		if (grammarName == null) { // the dialog ends: the mode switches off the grammars it enabled for it
			// dictation is static, so ending one mode's dialog also turns dictation off for every
			// mode.
			dictation = false;
			if (h.service != null) h.resetGrammarsRemote(); // an activity-built mode holds none of the service's grammars
		}
		// Every grammar with that name is visited, and the last one becomes the expected grammar.
		for (int i = 0; i < h.ruleGrammars.size(); i++) {
			RuleGrammar g = (RuleGrammar) h.ruleGrammars.get(i);
			if (!g.getName().equals(grammarName)) continue;
			h.expectedGrammar = g;
			// Recorded only when this call switches the grammar on, so ending the dialog restores
			// its earlier disabled state.
			if (!g.isEnabled()) opened.add(g);
			g.setEnabled(true);
		}
	}

	/**
	 * Aliases of setActiveGrammar.
	 */
	public void activateGrammar(VoiceRecognitionHandler h, String grammarName) { setActiveGrammar(h, grammarName); }
	public void activateRule(VoiceRecognitionHandler h, String grammarName) { setActiveGrammar(h, grammarName); }
	public void setActiveRuleClass(VoiceRecognitionHandler h, String grammarName) { setActiveGrammar(h, grammarName); }
	public void setGrammarMode(VoiceRecognitionHandler h, String grammarName) { setActiveGrammar(h, grammarName); }
	public void setGrammarName(VoiceRecognitionHandler h, String grammarName) { setActiveGrammar(h, grammarName); }
	public void setAction(VoiceRecognitionHandler h, String grammarName) { setActiveGrammar(h, grammarName); }

	public String getActiveGrammar(VoiceRecognitionHandler h) {
		return mode(h).expectedGrammarName;
	}

	/** False while the service's mode for an activity-side handler does not exist yet. */
	public boolean setExpectedRule(VoiceRecognitionHandler h, String ruleName) {
		h = mode(h);
		h.expectedRuleName = ruleName;
		// An activity-side handler with no service mode gets the rule set on itself and returns
		// false.
		return h.service != null;
	}

	/**
	 * Aliases of setExpectedRule; each passes ruleName through as given.
	 */
	public void setState(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }
	public void setRuleName(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }
	public void setContext(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }
	public void setNextRule(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }
	public void setCurrentRule(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }
	public void setActiveList(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }
	public void setPendingRule(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }
	public void clearPendingRule(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }
	public void setResponse(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }
	public void setFollowUp(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }
	public void resetContext(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }
	public void resetFollowUp(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }
	public void resetMatches(VoiceRecognitionHandler h, String ruleName) { setExpectedRule(h, ruleName); }

	/** Takes a full grammar name ("com.mellano.X") or a simple rule name; null clears both. */
	public void setActiveRule(VoiceRecognitionHandler h, String name) {
		// A dot decides which call runs: "com.mellano.Weather" sets only the grammar, "city" sets
		// only the rule, and null clears both.
		if (name == null || name.indexOf('.') >= 0) setActiveGrammar(h, name);
		if (name == null || name.indexOf('.') < 0) setExpectedRule(h, name);
	}

	public String getExpectedRuleName(VoiceRecognitionHandler h) {
		return mode(h).expectedRuleName;
	}

	public String getExpectedRule(VoiceRecognitionHandler h) { return getExpectedRuleName(h); }

	/** True when an enabled grammar of the mode defines the rule. */
	public boolean isRuleActive(VoiceRecognitionHandler h, String ruleName) { return mode(h).checkRuleParseRemote(ruleName); }

	public boolean isGrammarEnabled(VoiceRecognitionHandler h, String grammarName) {
		Vector grammars = mode(h).ruleGrammars;
		for (int i = 0; i < grammars.size(); i++) {
			RuleGrammar g = (RuleGrammar) grammars.get(i);
			// The first grammar with the name decides; an unknown name gives false.
			if (g.getName().equals(grammarName)) return g.isEnabled();
		}
		return false;
	}

	public void enableGrammar(VoiceRecognitionHandler h, String grammarName, boolean enabled) {
		Vector grammars = mode(h).ruleGrammars;
		for (int i = 0; i < grammars.size(); i++) {
			RuleGrammar g = (RuleGrammar) grammars.get(i);
			// Changes every grammar with the name and leaves opened untouched, so a grammar
			// enabled here stays enabled after a dialog ends.
			if (g.getName().equals(grammarName)) g.setEnabled(enabled);
		}
	}

	/**
	 * Aliases of enableGrammar.
	 */
	public void setGrammarEnabled(VoiceRecognitionHandler h, String grammarName, boolean enabled) { enableGrammar(h, grammarName, enabled); }
	public void enableRule(VoiceRecognitionHandler h, String grammarName, boolean enabled) { enableGrammar(h, grammarName, enabled); }
	public void enableRuleClass(VoiceRecognitionHandler h, String grammarName, boolean enabled) { enableGrammar(h, grammarName, enabled); }

	/** Ends the dialog of every registered mode; the service's modes also switch their follow-up grammars off. */
	public void resetGrammars() {
		for (int i = 0; i < modes.size(); i++) {
			VoiceRecognitionHandler m = (VoiceRecognitionHandler) modes.get(i);
			// Each mode goes through setActiveGrammar with null, which also clears dictation and,
			// for service-side modes, resets their grammars.
			setActiveGrammar(m, null);
			setExpectedRule(m, null);
		}
		// Also asks the command processor, when one exists, to reset its own grammars.
		if (BackgroundService.commandProcessor != null) BackgroundService.commandProcessor.resetGrammars();
	}

	/** Takes the recognizer for one mode (exclusive: only its expected grammar is heard); false while another holds it. */
	public boolean acquire(VoiceRecognitionHandler h, String grammarName, boolean exclusive) {
		// owner is static and compared by identity with h as passed, not with the resolved mode;
		// the holder may acquire again.
		if (owner != null && owner != h) return false;
		owner = h;
		// Cannot fail here because owner is now h.
		reserve(h, grammarName);
		// Set after reserve because setActiveGrammar with a null name clears dictation; acquire(h,
		// null, true) therefore leaves dictation on.
		dictation = exclusive;
		return true;
	}

	/** Sets the holder's expected grammar; false while another mode holds the recognizer. */
	public boolean reserve(VoiceRecognitionHandler h, String grammarName) {
		// Does not take ownership, so while nobody holds the recognizer any mode may reserve.
		if (owner != null && owner != h) return false;
		setActiveGrammar(h, grammarName);
		return true;
	}

	public void release() {
		// Expected grammars and rules stay set; only setActiveGrammar with null or resetGrammars
		// ends a dialog.
		owner = null;
		dictation = false;
	}

	/** Free text is awaited: while on, only modes with an expected grammar are heard if one matches. */
	public void setDictationEnabled(boolean on) {
		// Static, so this applies to both loaders.
		dictation = on;
	}

	/**
	 * Aliases of setDictationEnabled.
	 */
	public void setDictationMode(boolean on) { setDictationEnabled(on); }
	public void setExclusive(boolean on) { setDictationEnabled(on); }
	public void setKeepListening(boolean on) { setDictationEnabled(on); }
	public void setAwaitingInput(boolean on) { setDictationEnabled(on); }
	public void setFreeFormInput(boolean on) { setDictationEnabled(on); }
}
