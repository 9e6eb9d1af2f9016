// Stand-in for JSAPI 1.0 javax.speech.recognition.RuleGrammar, with the app's keyword and
// second-pass flags. Parses JSGF text (grammar, import, public rules, | [ ] ( ) * + <refs>, tags)
// and matches an utterance against a rule. Special rules: <NULL>, <VOID>, <GARBAGE> (one or more
// words) and <NUMBER> (one word of digits, "," and ".", with an optional leading "+"). In a tag, "$"
// stands for the words that the tagged item matched.
package javax.speech.recognition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleGrammar {
	private static final Pattern LEX = Pattern.compile("//[^\n]*|/\\*.*?\\*/|\"[^\"]*\"|<[^>]*>|\\{[^}]*\\}|/[^/]*/"
			+ "|[;=|*+()\\[\\]]|[^\\s;=|*+()\\[\\]{}<>\"/]+", Pattern.DOTALL);
	private String name = "";
	private Hashtable rules = new Hashtable();
	private Vector publicRules = new Vector();
	private Vector imports = new Vector();
	private Hashtable grammars;
	private boolean enabled = true;
	private boolean wildcards;
	private String[] keywords;
	private ArrayList tokens = new ArrayList();
	private int pos;

	interface Next {
		boolean go(int i);
	}

	/** Parses jsgf and registers the grammar under its name in grammars, where references and imports are looked up. */
	public RuleGrammar(String jsgf, Hashtable grammars) {
		this.grammars = grammars;
		Matcher m = LEX.matcher(jsgf);
		while (m.find()) {
			if (m.group().charAt(0) != '/') tokens.add(m.group());
		}
		while (pos < tokens.size()) {
			String t = next();
			if (t.equals("grammar")) {
				name = next();
			} else if (t.equals("import")) {
				imports.add(ref(next()));
			} else if (t.startsWith("<") || t.equals("public")) {
				if (t.equals("public")) {
					t = next();
					publicRules.add(ref(t));
				}
				next();
				rules.put(ref(t), alternatives());
			}
			while (!next().equals(";"));
		}
		tokens = null;
		grammars.put(name, this);
	}

	private String next() {
		return pos < tokens.size() ? (String) tokens.get(pos++) : ";";
	}

	private String peek() {
		return pos < tokens.size() ? (String) tokens.get(pos) : ";";
	}

	private static String ref(String t) {
		return t.substring(1, t.length() - 1).trim();
	}

	private Rule alternatives() {
		Vector v = new Vector();
		v.add(sequence());
		while (peek().equals("|")) {
			pos++;
			v.add(sequence());
		}
		return v.size() == 1 ? (Rule) v.get(0) : new Rule('a', null, v, this);
	}

	private Rule sequence() {
		Vector v = new Vector();
		while (!")];|".contains(peek())) {
			v.add(item());
		}
		return new Rule('s', null, v, this);
	}

	private Rule item() {
		String t = next();
		Rule r;
		if (t.equals("(")) {
			r = alternatives();
			pos++;
		} else if (t.equals("[")) {
			r = wrap('?', null, alternatives());
			pos++;
		} else if (t.startsWith("{")) {
			pos--;
			r = new Rule('s', null, new Vector(), this);
		} else if (t.startsWith("<")) {
			r = new Rule('r', ref(t), null, this);
		} else {
			Vector v = new Vector();
			String[] words = t.replace("\"", " ").trim().split("\\s+");
			for (int i = 0; i < words.length; i++) {
				v.add(new Rule('t', words[i], null, this));
			}
			r = new Rule('s', null, v, this);
		}
		for (String p = peek(); p.equals("*") || p.equals("+") || p.startsWith("{"); p = peek()) {
			pos++;
			r = p.startsWith("{") ? wrap('{', ref(p), r) : wrap(p.charAt(0), null, r);
		}
		return r;
	}

	private Rule wrap(char kind, String text, Rule r) {
		Vector v = new Vector();
		v.add(r);
		return new Rule(kind, text, v, this);
	}

	/** The rule of that name here, in a grammar it names ("Grammar.rule" or the full name) or in an import. */
	private Rule resolve(String ref) {
		Rule r = (Rule) rules.get(ref);
		int dot = ref.lastIndexOf('.');
		if (r == null && dot > 0) {
			r = find(ref.substring(0, dot), ref.substring(dot + 1));
		}
		for (int i = 0; r == null && i < imports.size(); i++) {
			String imp = (String) imports.get(i);
			dot = imp.lastIndexOf('.');
			if (imp.endsWith(".*") || imp.substring(dot + 1).equals(ref)) {
				r = find(imp.substring(0, dot), ref);
			}
		}
		return r;
	}

	private Rule find(String grammar, String rule) {
		for (Enumeration e = grammars.elements(); e.hasMoreElements();) {
			RuleGrammar g = (RuleGrammar) e.nextElement();
			if (g.name.equals(grammar) || g.name.endsWith("." + grammar)) return (Rule) g.rules.get(rule);
		}
		return null;
	}

	/** Matches the whole text against the rule; null when it does not match. */
	public RuleParse parse(String text, String ruleName, boolean caseSensitive) {
		final String[] words = text.trim().length() == 0 ? new String[0] : text.trim().split("\\s+");
		Vector tags = new Vector();
		Rule r = (Rule) rules.get(ruleName);
		if (r == null || !match(r, 0, i -> i == words.length, words, tags, caseSensitive)) return null;
		return new RuleParse(new RuleName(name + "." + ruleName), (String[]) tags.toArray(new String[0]));
	}

	private boolean match(Rule r, int i, Next k, String[] w, Vector tags, boolean cs) {
		switch (r.kind) {
		case 't':
			return i < w.length && (cs ? r.text.equals(w[i]) : r.text.equalsIgnoreCase(w[i])) && k.go(i + 1);
		case 'r':
			if (r.text.equals("NULL")) return k.go(i);
			if (r.text.equals("NUMBER")) return i < w.length && w[i].matches("\\+?[\\d,.]*\\d[\\d,.]*") && k.go(i + 1);
			if (r.text.equals("GARBAGE")) {
				for (int j = i + 1; j <= w.length; j++) {
					if (k.go(j)) return true;
				}
				return false;
			}
			Rule d = r.grammar.resolve(r.text);
			return d != null && d.grammar.match(d, i, k, w, tags, cs);
		case 'a':
			for (int n = 0; n < r.parts.size(); n++) {
				if (match((Rule) r.parts.get(n), i, k, w, tags, cs)) return true;
			}
			return false;
		case 's':
			return sequence(r, 0, i, k, w, tags, cs);
		case '?':
			return match(r.part(), i, k, w, tags, cs) || k.go(i);
		case '*':
			return match(r.part(), i, j -> j > i && match(r, j, k, w, tags, cs), w, tags, cs) || k.go(i);
		case '+':
			return match(r.part(), i, j -> j > i && (match(r, j, k, w, tags, cs) || k.go(j)), w, tags, cs);
		case '{':
			return match(r.part(), i, j -> {
				tags.add(r.text.replace("$", "\"" + String.join(" ", Arrays.copyOfRange(w, i, j)) + "\""));
				if (k.go(j)) return true;
				tags.remove(tags.size() - 1);
				return false;
			}, w, tags, cs);
		}
		return false;
	}

	private boolean sequence(Rule r, int n, int i, Next k, String[] w, Vector tags, boolean cs) {
		if (n == r.parts.size()) return k.go(i);
		return match((Rule) r.parts.get(n), i, j -> sequence(r, n + 1, j, k, w, tags, cs), w, tags, cs);
	}

	public String getName() {
		return name;
	}

	/** The public rule names in the order they are defined. */
	public String[] listRuleNames() {
		// Rules not marked public are left out here, while JSAPI's listRuleNames lists every rule
		// the grammar defines.
		return (String[]) publicRules.toArray(new String[0]);
	}

	public Rule getRule(String ruleName) {
		// The stored Rule itself is returned, where JSAPI's getRule returns a copy.
		return (Rule) rules.get(ruleName);
	}

	/**
	 * Only the flag changes here: parse never reads it, whereas a JSAPI recognizer stops listening
	 * for a disabled grammar once changes are committed.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}

	public String[] getKeywords() {
		return keywords;
	}

	public void setProcessWildcardsOnSecondPass(boolean wildcards) {
		this.wildcards = wildcards;
	}

	public boolean isProcessWildcardsOnSecondPass() {
		return wildcards;
	}
}
