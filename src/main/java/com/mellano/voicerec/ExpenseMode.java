/*
 * Runs the voice dialogue for recording an expense. A main grammar with trigger keywords starts an
 * entry, and a second details grammar, disabled until needed, collects descriptions and an amount
 * over several turns. processParseResults takes the first accepted parse, updates the shared
 * description list and amount, picks the next rule to activate and the response to show, and saves
 * the entry once both are present. parseAmounts turns spoken number and unit tags into a dollar
 * value. listItemSelected handles the user picking a recognition alternative from the list that
 * the select branch shows.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class ExpenseMode extends VoiceRecognitionHandler
{
	/**
	 * Name passed to setActiveGrammar to switch recognition to the details grammar during
	 * follow-up turns.
	 */
	private static String expenseDetailsClass = "com.mellano.ExpenseDetails";

	/**
	 * Spoken descriptions for the current entry, joined into one text when saved. Only the
	 * CreateExpenseEntry action creates this list, so the follow-up rules rely on that action
	 * having run first.
	 */
	private ArrayList entryDescriptions;
	private String notes;
	/**
	 * Entry amount in dollars, written by parseAmounts and reset to zero for each new entry. Zero
	 * means no amount has been given yet.
	 */
	private Float amount;
	/**
	 * Alternatives shown by the select branch, ending with the try-again entry that addTryAgainMsg
	 * appends. listItemSelected indexes into this list.
	 */
	private ArrayList items;

	RuleGrammar detailsGrammar;

	public ExpenseMode(ActivityMain parent, GrammarLoader parser) {
		super(parent, parser);
		modeIdentifier = 10018;
		modeName = "Expense";
		// Of the two constructors, only this one registers the handler with the loader, and it
		// loads no grammars.
		parser.registerHandler(this);
	}

	public ExpenseMode(ContextHolder parent, GrammarLoader parser) {
		super(parent, parser);
		modeIdentifier = 10018;
		modeName = "Expense";

		try
		{
			RuleGrammar ruleGrammar = parser.loadGrammar(modeName +"/"+ modeName +".jsgf", this);
			ruleGrammar.setKeywords(new String[] { "expense", "spent", "cost", "amount", "total", "paid" });
			ruleGrammars.add(ruleGrammar);

			detailsGrammar = parser.loadGrammar(modeName +"/ExpenseDetails.jsgf",this);
			// Disabled at load so that only the keyword-triggered main grammar listens until a
			// dialogue needs the follow-up rules.
			detailsGrammar.setEnabled(false);
			ruleGrammars.add(detailsGrammar);
		}
		catch (Exception e)
		{
			parent.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			parent.logException(e);
		}

	}

	// Sums the spoken amounts in cents and stores the result in dollars.
	private boolean parseAmounts(GrammarLoader parser, RuleParse parse)
	{
		boolean success=false;
		String moneyunit = (String)parser.getTagValue("moneyunit",parse);
		// The two tag lists are paired by position: each unit word in moneyAmounts takes its count
		// from the same index in numberAmounts.
		ArrayList numberAmounts = parser.getTagValues("numberAmounts",parse);
		ArrayList moneyAmounts = parser.getTagValues("moneyAmounts",parse);
		int intAmount = 0;
		if (moneyunit.equals("")==false)
		{
			int i = 0;
			for (Iterator e=moneyAmounts.iterator();i < moneyAmounts.size() && e.hasNext();)
			{
				int multiplier;
				String amount = (String)e.next();
				String numberAmount = (String)numberAmounts.get(i++);
				try {
					multiplier = Integer.parseInt(numberAmount);
				} catch (Exception e2) {
					// A bare unit word with no number, such as "dollar", counts as one of that
					// unit, and the lists are cut down to that single pair. Any other count that
					// is not a number makes the parse fail and leaves the amount field unchanged.
					if (numberAmount.equals("dollar") || numberAmount.equals("cent")) {
						moneyAmounts.clear();
						moneyAmounts.add(numberAmount);
						numberAmounts.clear();
						numberAmounts.add("1");
						multiplier = 1;
						amount = numberAmount;
					} else {
						return success;
					}
				}
				// Counts add up in cents, so dollar and buck units are scaled by 100. Example:
				// tags 5/dollars and 20/cents give 500 + 20 = 520, stored as 5.2.
				if (amount.startsWith("dollar") || amount.startsWith("buck")) {
					multiplier *= 100;
				}
				intAmount += multiplier;

			}
		}
		// Here amount is the field, not the loop's local string. With an empty moneyunit the sum
		// stays 0, so the amount becomes 0.
		amount = intAmount / 100F;
		success = true;
		return success;
	}


	@Override
	public void listItemSelected(String listName, String itemName, int itemId) {
		if (listName.equals("getdescription")) {
			String itemDescription = "";
			// The last list entry is the try-again item, so choosing it only re-prompts and
			// records nothing.
			if (itemId == items.size()-1) {
				itemDescription = "Say again";
			} else 
			{
				itemDescription = (String)items.get(itemId);
				itemDescription = FormatUtils.formatSentence(itemDescription);
				entryDescriptions.add(itemDescription);
				itemDescription += ". " + getResponse(modeName+"/"+modeName, 2);
			}
			// Whichever item was picked, recognition returns to the description rule with
			// dictation on, so the user can add or repeat a description.
			parser.setActiveRule(this, "getdescription");
			parser.setActiveGrammar(this, expenseDetailsClass);
			parser.setDictationEnabled(true);
			parent.showResponse(itemDescription, modeIdentifier);
		}
	}
	@Override
	public boolean processParseResults(String userSaid, Vector parses, boolean endParsing){
		String newMessage = "";
		String echoedText = "";
		// -1 marks that nothing was handled. On the final pass it suppresses all output and makes
		// the method return false.
		int newCurrentHandlerId = endParsing ? -1 : modeIdentifier;
		String newRuleName = null;
		newMessage = "I'm sorry can you say that again?";
		// Only the first parse that checkRuleParse accepts is handled, because every path through
		// the loop body ends in a break.
		for (Iterator e = parses.iterator(); e.hasNext();) {
			RuleParse parse = (RuleParse) e.next();
			if (checkRuleParse(parse)) {
				echoedText = userSaid;
				String ruleName = parse.getRuleName().getSimpleRuleName();
				String action = (String) parser.getTagValue("action", parse);
				String responseID = (String) parser.getTagValue("responseID",parse);
				String cancelGrammar = (String) parser.getTagValue("cancel",parse);
				if (cancelGrammar.equals("cancel"))
				{
					newMessage = getResponse(modeName + "/" + modeName, 4);
					parser.setActiveGrammar(this, null);
					newCurrentHandlerId = 10000;
					break;
				}
				// The response is shown directly here and newMessage is then cleared, so it is not
				// shown a second time after the loop.
				if (cancelGrammar.equals("select")) {
					// The last recorded description, if any, is dropped.
					if (entryDescriptions.size() > 0)
						entryDescriptions.remove(entryDescriptions.size() - 1);
					echoedText = "";
					newMessage = getResponse(modeName + "/" + modeName, 7);
					newMessage = newMessage.replace("&type", "this sentence");
					parser.setActiveGrammar(this, null);
					newCurrentHandlerId = 0;
					parent.showUserText(userSaid, 1);
					parent.showResponse(newMessage, 0);
					items = parent.alternatives;
					parent.showingAlternatives = true;
					newMessage = "";
					addTryAgainMsg(items);
					parent.showList(items, 6, this, ruleName);
					break;
				}
				if (ruleName.equals("getdescription")) {
					String entryDescription = (String) parser.getTagValue("entryDescription", parse);
					if (entryDescription.equals("") == false) {
						// done, like an empty description, falls through to the completion checks
						// at the end of the loop. Those checks decide whether an amount is still
						// needed or the entry can be saved.
						if (entryDescription.equals("done")) {
							parser.setActiveGrammar(this, null);
						} else if ((entryDescription.equals("again")) || (entryDescription.equals("try again"))) {
							if (entryDescriptions.size() > 0) {
								entryDescriptions.remove(entryDescriptions.size() - 1);
								newMessage = getResponse(modeName + "/" + responseID, 1);
								parser.setActiveGrammar(this, expenseDetailsClass);
								parser.setDictationEnabled(true);
								newRuleName = ruleName;
								newCurrentHandlerId = modeIdentifier;
								break;
							}
							newMessage = getResponse(modeName + "/" + responseID, 3);

							parser.setActiveGrammar(this, expenseDetailsClass);
							parser.setDictationEnabled(true);
							newRuleName = ruleName;
							newCurrentHandlerId = modeIdentifier;
							break;
						} else {
							entryDescription = FormatUtils.formatSentence(entryDescription);
							entryDescriptions.add(entryDescription);
							newMessage = entryDescription + ". " + getResponse(modeName + "/" + responseID, 2);
							parser.setActiveGrammar(this, expenseDetailsClass);
							parser.setDictationEnabled(true);
							newRuleName = ruleName;
							newCurrentHandlerId = modeIdentifier;
							break;
						}
					}
				}
				if (ruleName.equals("getamount")) {
					String moneyunit = (String) parser.getTagValue("moneyunit", parse);
					// done ends amount collection and falls through to the completion checks. Any
					// other unit leads to a parse of the spoken amount.
					if (moneyunit.equals("done") == false) {
						if (parseAmounts(parser, parse) == false) {
							String responseCancel = getResponse(modeName + "/"+ responseID, 9);
							responseCancel = responseCancel + " "
									+ getResponse(modeName + "/" + responseID, 10);
							// On a failed parse the two responses are joined, and subValues fills
							// them from the parse before the same rule asks again.
							newMessage = subValues(responseCancel, parse);
							parser.setActiveGrammar(this, expenseDetailsClass);
							newRuleName = ruleName;
							newCurrentHandlerId = modeIdentifier;
							break;
						}
						newMessage = userSaid + ". " + getResponse(modeName + "/" + responseID, 10);
						parser.setActiveGrammar(this, expenseDetailsClass);
						newRuleName = ruleName;
						newCurrentHandlerId = modeIdentifier;
						break;
					}
					parser.setActiveGrammar(this, null);
				}
				// Starting an entry resets all collected state. A description or an amount spoken
				// in the same sentence is taken at once.
				if (action.equals("CreateExpenseEntry")) {
					entryDescriptions = new ArrayList();
					amount = 0.0F;
					notes = "";
					String entryDescription = (String) parser.getTagValue("entryDescription",parse);
					if (entryDescription.equals("") == false) {
						entryDescriptions.add(entryDescription);
						logHistory("create an expense report for "+ entryDescription, userSaid);
					} else {
						logHistory("create an expense report", userSaid);
					}
					if (parseAmounts(parser, parse) == false) {
						String responseCancel = getResponse(modeName + "/"+ responseID, 9);
						responseCancel = responseCancel + " "
								+ getResponse(modeName + "/" + responseID, 10);
						newMessage = subValues(responseCancel, parse);
						newRuleName = "getamount";
						parser.setActiveGrammar(this, expenseDetailsClass);
						newCurrentHandlerId = modeIdentifier;
						break;
					}
				}
				// The checks ask for what is missing, description first and then amount, and save
				// only when both are present.
				if (entryDescriptions.size() == 0) {
					newMessage = getResponse(modeName + "/" + responseID, 0);
					parser.setActiveGrammar(this, expenseDetailsClass);
					parser.setDictationEnabled(true);
					newRuleName = "getdescription";
					newCurrentHandlerId = modeIdentifier;
				} else if (amount.floatValue() == 0.0F) {
					newMessage = getResponse(modeName + "/" + responseID, 8);
					parser.setActiveGrammar(this, expenseDetailsClass);
					newRuleName = "getamount";
					newCurrentHandlerId = modeIdentifier;
				} else {
					newMessage = getResponse(modeName + "/" + responseID, 5);
					parser.setActiveGrammar(this,null);
					long expenseId = parent.expenseDb.addExpense(FormatUtils.joinSentences(entryDescriptions), notes, null, "", amount);
					// -1 from addExpense means the save failed. In both outcomes the rule is
					// cleared and the handler id returns to 10000.
					if (expenseId == -1L) {
						newMessage = getResponse(modeName + "/" + responseID, 6);
						newRuleName = null;
						newCurrentHandlerId = 10000;
					}
					newRuleName = null;
					newCurrentHandlerId = 10000;
				}
				break;
			}
		}
		// A null rule also deactivates the mode's grammar, so any path that leaves newRuleName
		// null ends the dialogue.
		parser.setActiveRule(this, newRuleName);
		if (newRuleName == null) {
			parser.setActiveGrammar(this,null);
		}
		// Echo and response are shown unless this is the final pass and no parse was handled.
		if ((!(endParsing && newCurrentHandlerId == -1)) && !echoedText.equals("")) {
			parent.showUserText(echoedText, 1);
		}
		if ((!(endParsing && newCurrentHandlerId == -1)) && !newMessage.equals("")) {
			parent.showResponse(newMessage, newCurrentHandlerId);
		}
		if ((endParsing && newCurrentHandlerId == -1)) {
			return false;
		}
		else return true;
	}

	@Override
	public void resetGrammarsRemote()
	{
		super.resetGrammarsRemote();
		// Keeps the details grammar off after the base reset, the same state it has right after
		// loading.
		detailsGrammar.setEnabled(false);
	}

}
