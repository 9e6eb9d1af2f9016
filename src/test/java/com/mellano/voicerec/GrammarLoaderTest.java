/*
 * Tests the grammar loader against one small JSGF grammar loaded from text. A count rule tags each
 * number and an action, and an answer rule tags a confirmation. Each test parses phrases with
 * recognizeInMode through a handler that holds the grammar. It then checks tag lookup, keyword
 * gating, the handler's expected-rule filter, and enabling a grammar only for the length of a
 * dialog.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrammarLoaderTest {
	/**
	 * The word count is optional but at least one number is required. Each number assigns its text
	 * to n, and action is set once the whole sequence matches.
	 */
	private static final String TEXT = "#JSGF V1.0;\ngrammar com.mellano.Test;\n"
			+ "public <count> = [ count ] ( <NUMBER> { this.n = $; } )+ { this.action = \"Count\"; };\n"
			+ "public <answer> = yes { this.confirm = \"true\"; };";
	private GrammarLoader loader;
	private VoiceRecognitionHandler handler;
	private RuleGrammar grammar;

	@Before
	public void setUp() {
		loader = new GrammarLoader(null);
		handler = new VoiceRecognitionHandler(Robolectric.buildActivity(ActivityMain.class).get(), loader);
		grammar = loader.loadGrammarText("Test.jsgf", TEXT, handler);
		// Adds the grammar to the handler's rule grammars, so recognition searches it.
		handler.ruleGrammars.add(grammar);
	}

	/**
	 * Returns the first result cast to RuleParse; when nothing matches, get(0) throws.
	 */
	private RuleParse parse(String text) {
		return (RuleParse) loader.recognizeInMode(text, handler, false).get(0);
	}

	@Test
	public void tagLookup() {
		RuleParse p = parse("count 4 5 6");
		assertEquals("Count", loader.getTagValue("action", p));
		// A tag that was never set reads as an empty string.
		assertEquals("", loader.getTagValue("absent", p));
		// Every assignment to n is kept, in spoken order.
		assertEquals(Arrays.asList("4", "5", "6"), loader.getTagValues("n", p));
	}

	@Test
	public void keywordGating() {
		// With a keyword set, a phrase without it matches nothing, even though count is optional
		// in the rule.
		grammar.setKeywords(new String[] { "count" });
		assertTrue(loader.recognizeInMode("4 5", handler, false).isEmpty());
		assertEquals(1, loader.recognizeInMode("count 4 5", handler, false).size());
		// An empty keyword array lifts the gate again.
		grammar.setKeywords(new String[0]);
		assertEquals(1, loader.recognizeInMode("4 5", handler, false).size());
	}

	@Test
	public void expectedRuleFilter() {
		RuleParse count = parse("4");
		RuleParse yes = parse("yes");
		// Both parses are made before the filter is set, so the filter is tested on the same
		// parses.
		loader.setExpectedRule(handler, "answer");
		assertFalse(handler.checkRuleParse(count));
		assertTrue(handler.checkRuleParse(yes));
		// Clearing the context with null drops the expected rule, so the count parse passes again.
		loader.setContext(handler, null);
		assertTrue(handler.checkRuleParse(count));
		// Disabling the grammar makes its parses fail the check as well.
		loader.enableGrammar(handler, "com.mellano.Test", false);
		assertFalse(handler.checkRuleParse(count));
	}

	@Test
	public void expectedGrammarIsEnabledOnlyDuringTheDialog() {
		// The grammar starts disabled; setActiveGrammar turns it on for recognition, and setting
		// it to null turns it back off.
		grammar.setEnabled(false);
		loader.setActiveGrammar(handler, "com.mellano.Test");
		assertEquals(1, loader.recognizeInMode("yes", handler, false).size());
		loader.setActiveGrammar(handler, null);
		assertFalse(grammar.isEnabled());
	}
}
