/*
 * Evaluates a spoken arithmetic question from the tags of its rule parse and shows the expression
 * with its answer. processParseResults walks the parses and skips those whose action tag is not
 * MathQuestion. It passes the first math parse to calculate, which folds number1 to number12
 * through operator1 to operator11 and formats the float result. The answer is kept in lastAnswer,
 * so the next question can reuse it through "that" or "total". The ActivityMain constructor only
 * registers with the loader, while the ContextHolder constructor loads the Math grammar and its
 * keywords.
 */
package com.mellano.voicerec;

import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Voice arithmetic mode. The spoken expression is evaluated and the result is kept for reuse as
 * "that".
 */
public class MathMode extends VoiceRecognitionHandler {

	/**
	 * Until the first result, "that" and "total" both read 1.
	 */
	private String lastAnswer = "1";

	public MathMode(ActivityMain mainApp, GrammarLoader g) {
		super(mainApp, g);

		// set mode ID and name
		modeIdentifier = 10032;
		modeName = "Math";

		g.register(this);
	}

	public MathMode(ContextHolder c, GrammarLoader g) {
		super(c, g);

		// set mode ID and name
		modeIdentifier = 10032;
		modeName = "Math";

		// start loading grammar
		try {
			// The grammar path is Math/Math.jsgf. If loading or the keyword setup throws, the
			// error is logged and nothing is added to ruleGrammars.
			RuleGrammar rg = g.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			rg.setKeywords(new String[] { "+",
					"-",
					"*",
					"/",
					"what's",
					"what",
					"calculate",
					"much",
					"plus",
					"minus",
					"times",
					"add",
					"ed",
					"multiply",
					"multiplied",
					"divide",
					"divided",
					"subtract",
					"square",
					"power" });
			ruleGrammars.add(rg);
		} catch (Exception e) {
			c.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			c.logException(e);
		}
	}

	// count along till the rule finds a nulled out operator,
	// though then all following numbers and operators will be ignored
	private String calculate(RuleParse rp) {
		// sum stays null on every failure path, so a null return tells processParseResults that
		// the parse could not be computed.
		String sum = null;
		float count;

		try {
			String value = (String) parser.getTagValue("number1", rp);
			// Spoken decimals arrive as "3 dot 5" and thousands as "1,000". Both are rewritten for
			// Float.parseFloat, so "1,000 dot 5" becomes "1000.5".
			value = value.replace(" dot ", ".");
			value = value.replace(",", "");
			if (value.equals("that"))
				value = lastAnswer;
			;

			try {
				count = Float.parseFloat(value);
			} catch (Exception e) {
				// An empty first number counts as 0. Any other text that cannot be parsed gives
				// null.
				if (!value.equals(""))
					return sum;
				count = 0;
			}

			// Operators are applied strictly left to right with no precedence, so "3 plus 4 times
			// 2" gives (3 + 4) * 2 = 14, not 11.
			for (int i = 1; i <= 11; i++) {
				String operator = (String) parser.getTagValue("operator" + Integer.toString(i),
						rp);
				String operand = (String) parser.getTagValue("number" + Integer.toString(i + 1),
						rp);
				operand = operand.replace(" dot ", ".");
				operand = operand.replace(",", "");
				if (operand.equals("that"))
					operand = lastAnswer;

				if (operator.equals(""))
					break;

				if (operator.equals("*") || operator.equals("times")
						|| operator.equals("multiplied by")) {
					count = count * Float.parseFloat(operand);
					continue;
				}

				if (operator.equals("/") || operator.equals("divided by")) {
					count = count / Float.parseFloat(operand);
					continue;
				}

				if (operator.equals("+") || operator.equals("plus")) {
					count = count + Float.parseFloat(operand);
					continue;
				}

				if (operator.equals("-") || operator.equals("minus")) {
					count = count - Float.parseFloat(operand);
					continue;
				}

				if (operator.equals("percent of")) {
					// "20 percent of 50": count 20 and operand 50 give 50 * 20 / 100 = 10.
					count = (Float.parseFloat(operand) * count) / 100;
					continue;
				}

				// squareroot, power and total end the chain, and any later operators are ignored.
				if (operator.equals("squareroot")) {
					count = (float) Math.sqrt(count);
					break;
				}

				if (operator.equals("power")) {
					count = (float) Math.pow(count, Float.parseFloat(operand));
					break;
				}

				if (operator.equals("total")) {
					// total throws away everything computed so far and yields the previous answer.
					count = Float.parseFloat(lastAnswer);
					break;
				}

				// An operator that matches none of the names fails the whole question with null;
				// it is not skipped.
				return sum;

			}
			;
		} catch (Exception e) {
			// Any exception while reading tags or parsing an operand fails the whole question with
			// null.
			return sum;
		}

		// is the operation enclosed in a squared clause?
		String squareClause = (String) parser.getTagValue("squared", rp);
		// Squaring and then the percentage step run after the whole chain, so a chain result of 6
		// with both clauses gives 6 * 6 * 100 = 3600.
		if (squareClause.equals("true")) {
			count = count * count;
			;
		}

		// is the operation enclosed in a percentage clause?
		String percentageClause = (String) parser.getTagValue("asPercentage", rp);
		if (percentageClause.equals("true")) {
			count = count * 100;
		}

	
		// formatNumber rounds to six decimals, so 1 / 3 comes out as "0.333333".
		sum = formatNumber(count);

		if (sum.endsWith(".0"))
			sum = sum.replace(".0", "");

		// A result with three decimals gets a fourth digit, so "1.125" becomes "1.1250". The next
		// check pads one decimal, so "2.5" becomes "2.50".
		if (sum.contains(".")&&(sum.lastIndexOf(".") == (sum.length()
				- 4))) {
			sum = sum + "0";
		}

		if (sum.contains(".")&&(sum.lastIndexOf(".") == (sum.length()
				- 2))) {
			sum = sum + "0";
		}

		if (sum.equals(""))
			sum = "0";
	
		// The result is stored for later "that" operands and for "total".
		lastAnswer = sum;

		return sum;
	}
	
	/**
	 * With %f and Locale.US there is always a dot and six decimals. The trailing zeros and the dot
	 * are then stripped, so 2.5f gives "2.5" and 4f gives "4".
	 */
	public String formatNumber(float n) {
		String s = String.format(Locale.US, "%f", n);
		if(s.contains(".")) {
		  while(s.endsWith("0")) s = s.substring(0,s.length()-1);	
		}; 
		if(s.endsWith(".")) s = s.substring(0,s.length()-1);
		return s;
	} 

	@Override
	public boolean processParseResults(String input, Vector ruleParses,
			boolean doNotPrint) {
		// audioMode -1 marks a silent call. It becomes 10000 only when a result is shown, and r
		// ends false only while it is still -1 under doNotPrint.
		int audioMode = modeIdentifier;
		if(doNotPrint) audioMode = -1;
		
		String response = "I'm sorry can you say that again?";

		// input of the last checked parse that was not a math question
		String previousInput = "";

		Iterator it = ruleParses.iterator();
		while (true) {
			if (!it.hasNext()) {
				// Reached only when no math parse was found. The echoed text is the input if a
				// non-math parse was skipped, or empty when every parse failed checkRuleParse, so
				// nothing is echoed then.
				input = previousInput;
				break;
			}
			RuleParse rp = (RuleParse) it.next();
			if (!checkRuleParse(rp))
				continue;

			String rule = rp.getRuleName().getSimpleRuleName();

			String action = (String) parser.getTagValue("action", rp);
			String contextID = (String) parser.getTagValue("responseID", rp);

			// Parses that are not math are skipped. Their input is echoed only if no math parse
			// follows.
			if (!action.equals("MathQuestion")) {
				previousInput = input;
				continue;
			}

			response = calculate(rp);

			if (response != null) {

				// The echoed text is rewritten into symbols, so "what's 5 plus 3 dot 5" is shown
				// as "what's 5 + 3.5".
				input = input.replace(" plus ", " + ");
				input = input.replace(" minus ", " - ");
				input = input.replace(" divided by ", " / ");
				input = input.replace(" multiplied by ", " * ");
				input = input.replace(" times ", " * ");
				input = input.replace(" dot ", ".");
				if (input.startsWith("ed ")) {
					input = "add "+input.substring(3);
				} 
				parent.showInput(input, 1);
				// The result goes through the callback path, so input and response are cleared to
				// avoid showing them twice.
				parent.showResponseWithCallback(response, 10000, 1, 7,
						this, "mathResult");
				response = "";
				input = "";

				// Makes the method return true even under doNotPrint, because the answer was
				// already shown through the callback.
				audioMode = 10000;
			} else {
				// The loop still breaks after a failed calculation, so the original input is
				// echoed together with this retry message.
				response = "I'm sorry can you say that again?";
			}
			break;
		}

		boolean r = true;
		if(doNotPrint && (audioMode == -1)) { 
			r = false;
		} else {
			if (!input.equals(""))
				parent.showInput(input, 1);
			if (!response.equals(""))
				parent.showResponse(response, audioMode);
		}
		return r;
	}
}
