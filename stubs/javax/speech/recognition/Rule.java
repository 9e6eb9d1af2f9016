// Stand-in for JSAPI 1.0 javax.speech.recognition.Rule: one node of a parsed JSGF expansion.
// kind: 't' token, 'r' rule reference, 's' sequence, 'a' alternatives, '?' optional, '*', '+', '{' tag.
package javax.speech.recognition;

import java.util.Vector;

public class Rule {
	char kind;
	String text;
	Vector parts;
	RuleGrammar grammar;

	Rule(char kind, String text, Vector parts, RuleGrammar grammar) {
		this.kind = kind;
		this.text = text;
		this.parts = parts;
		this.grammar = grammar;
	}

	Rule part() {
		return (Rule) parts.get(0);
	}
}
