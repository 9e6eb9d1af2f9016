// Stand-in for JSAPI 1.0 javax.speech.recognition.RuleName: a full rule name "package.Grammar.rule".
package javax.speech.recognition;

public class RuleName {
	private String name;

	public RuleName(String fullName) {
		name = fullName;
	}

	public String getPackageName() {
		String g = name.substring(0, name.lastIndexOf('.'));
		// With no package this returns an empty string, where JSAPI's RuleName returns null.
		return g.substring(0, Math.max(g.lastIndexOf('.'), 0));
	}

	public String getSimpleGrammarName() {
		String g = name.substring(0, name.lastIndexOf('.'));
		return g.substring(g.lastIndexOf('.') + 1);
	}

	public String getSimpleRuleName() {
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
