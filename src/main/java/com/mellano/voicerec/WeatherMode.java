/*
 * Answers weather questions. processParseResults takes the first valid parse with action
 * GetWeather, shows the phrase, speaks an acknowledgement at once (response 3) and calls
 * startForecast with the days tag (defaulting to "1") and the city tag. The worker thread gets the
 * forecast from the fetcher and builds one sentence per entry from responses 0 and 1, in Celsius
 * or Fahrenheit according to ActivityMain.useMetric. It hands the joined text to parent.respond,
 * or speaks response 2 when the forecast is null.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Weather forecast for a spoken city or, without one, for the current location.
 */
public class WeatherMode extends VoiceRecognitionHandler {

	/**
	 * Shared by every forecast thread this mode starts.
	 */
	WeatherFetcher fetcher;

	public WeatherMode(ActivityMain main, GrammarLoader loader) {
		super(main, loader);
		modeIdentifier = 10010;
		modeName = "Weather";
		fetcher = new WeatherFetcher(main);
		loader.register(this);
	}

	public WeatherMode(ContextHolder c, GrammarLoader loader) {
		super(c, loader);
		modeIdentifier = 10010;
		modeName = "Weather";
		try {
			RuleGrammar grammar = loader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			grammar.setKeywords(new String[] { "weather", "forecast", "temperature", "rain", "snow", "sunny", "hot", "cold" });
			ruleGrammars.add(grammar);
		} catch (Exception e) {
			c.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			c.logException(e);
		}
	}

	/**
	 * Speaks the current conditions, then one line per forecast day. Runs on its own thread,
	 * because the fetch may wait for the network and a location fix.
	 */
	private void startForecast(final String days, final String city) {
		new Thread(new Runnable() {
			public void run() {
				ArrayList forecast = fetcher.fetchForecast(days, city);
				if (forecast == null) {
					parent.respond(getResponse(modeName + "/" + modeName, 2), 0);
					return;
				}
				StringBuffer text = new StringBuffer();
				Iterator it = forecast.iterator();
				while (it.hasNext()) {
					WeatherEntry entry = (WeatherEntry) it.next();
					String line;
					// the entry without a date holds the place and its current conditions
					if (entry.date == null) {
						// For example, with query "Paris", useMetric true and tempC "18", &place
						// becomes "Paris" and &temperature becomes "18"; &description is filled in
						// for every line below.
						line = getResponse(modeName + "/" + modeName, 0).replace("&place", entry.query)
								.replace("&temperature", ActivityMain.useMetric ? entry.tempC : entry.tempF);
					} else {
						// The yyyy-MM-dd date string is parsed and reformatted with pattern EEEE,
						// giving the full weekday name, such as "Monday".
						line = getResponse(modeName + "/" + modeName, 1).replace("&day", FormatUtils.formatDate(FormatUtils.parseDate(entry.date, "yyyy-MM-dd"), "EEEE"))
								.replace("&high", ActivityMain.useMetric ? entry.maxTempC : entry.maxTempF)
								.replace("&low", ActivityMain.useMetric ? entry.minTempC : entry.minTempF);
					}
					text.append(line.replace("&description", entry.description)).append(" ");
				}
				// The lines are joined with single spaces and the trailing space trimmed, so the
				// forecast comes as one respond call.
				parent.respond(text.toString().trim(), 0);
			}
		}).start();
	}

	@Override
	public boolean processParseResults(String text, Vector parses, boolean doNotPrint) {
		Iterator it = parses.iterator();
		while (it.hasNext()) {
			RuleParse rp = (RuleParse) it.next();
			if (!checkRuleParse(rp))
				continue;
			if (!((String) parser.getTagValue("action", rp)).equals("GetWeather"))
				continue;
			// no days asked for gives today; no city gives the current location
			String days = (String) parser.getTagValue("days", rp);
			String city = (String) parser.getTagValue("city", rp);
			parent.showUserText(text, 1);
			// The acknowledgement is given before the thread starts; the forecast arrives later as
			// a second respond.
			parent.respond(getResponse(modeName + "/" + modeName, 3), 0);
			logHistory(text, "weather " + city);
			// days is "1" when the tag is empty; city is passed as it is, even when empty.
			startForecast(days.equals("") ? "1" : days, city);
			return true;
		}
		// With doNotPrint and no match the caller gets false. Otherwise the phrase is echoed with
		// the retry prompt and modeIdentifier, so this mode reopens.
		if (doNotPrint)
			return false;
		parent.showUserText(text, 1);
		parent.respond("I'm sorry can you say that again?", modeIdentifier);
		return true;
	}
}
