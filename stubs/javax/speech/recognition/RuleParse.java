// Stand-in for JSAPI 1.0 javax.speech.recognition.RuleParse: the rule an utterance matched and the
// tags met on the way, in order, with "$" already replaced by the quoted words the tagged item matched.
package javax.speech.recognition;

public class RuleParse {
	private RuleName ruleName;
	private String[] tags;

	public RuleParse(RuleName ruleName, String[] tags) {
		this.ruleName = ruleName;
		this.tags = tags;
	}

	public RuleName getRuleName() {
		return ruleName;
	}

	public String[] getTags() {
		return tags;
	}
}
