/*
 * Groups helpers for dates, durations, phone numbers, spoken text and recognition results, plus a
 * little shared static state: the voice indexes, the last spoken text and the text colour.
 * Recognition output goes through cleanResults and then one of the to*Choices converters before it
 * is offered as choices. Text to be spoken goes through formatForSpeech, which records it in
 * lastSpeech. Voice settings are read from and written to the activity's SettingsStore through
 * ActivityMain.instance, so saved voices apply only once loadVoices runs with an activity present.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

// Static text, date and voice helpers shared by the activity, the service and the modes.
public class FormatUtils {
	/**
	 * Format for dates kept in the database; toDbDate and the one-argument parseDate both use it,
	 * so stored text parses back the same way.
	 */
	static final String DB_DATE = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Voice names in cycling order; assistantVoice and userVoice are indexes into this array.
	 */
	static final String[] VOICES = { "Normal", "High", "Low" };
	/**
	 * Comma-separated name:code pairs searched by toStateCode. Names are lower case to match its
	 * lower-cased input.
	 */
	static final String STATES = "alabama:AL,alaska:AK,arizona:AZ,arkansas:AR,california:CA,colorado:CO,connecticut:CT,delaware:DE,"
		+ "district of columbia:DC,florida:FL,georgia:GA,hawaii:HI,idaho:ID,illinois:IL,indiana:IN,iowa:IA,kansas:KS,kentucky:KY,"
		+ "louisiana:LA,maine:ME,maryland:MD,massachusetts:MA,michigan:MI,minnesota:MN,mississippi:MS,missouri:MO,montana:MT,"
		+ "nebraska:NE,nevada:NV,new hampshire:NH,new jersey:NJ,new mexico:NM,new york:NY,north carolina:NC,north dakota:ND,"
		+ "ohio:OH,oklahoma:OK,oregon:OR,pennsylvania:PA,rhode island:RI,south carolina:SC,south dakota:SD,tennessee:TN,"
		+ "texas:TX,utah:UT,vermont:VT,virginia:VA,washington:WA,west virginia:WV,wisconsin:WI,wyoming:WY";

	/**
	 * Read back by isRefreshing; nothing in this class sets it.
	 */
	public static boolean needsRefresh;
	/**
	 * Holds the text most recently returned by formatForSpeech; resetSpeechState clears it.
	 */
	static String lastSpeech;
	static int assistantVoice;
	static int userVoice;
	public static int textColor = Color.WHITE;

	// dates

	public static String formatDate(Date date, String format) {
		if (date == null) return "";
		// Creates a new formatter per call instead of sharing one, because SimpleDateFormat is not
		// thread-safe. The formatter uses the default locale.
		return new SimpleDateFormat(format).format(date);
	}

	public static String toDbDate(Date date) {
		return formatDate(date, DB_DATE);
	}

	public static Date parseDate(String text) {
		return parseDate(text, DB_DATE);
	}

	// Returns null when the text does not match the format.
	public static Date parseDate(String text, String format) {
		try {
			// Any failure yields null, whether the text cannot be parsed or is itself null (trim
			// throws).
			return new SimpleDateFormat(format).parse(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	// Today's time in ms for an hour setting such as "9 pm" or "9:30 am".
	public static long parseTimeOfDay(String text) {
		Calendar cal = Calendar.getInstance();
		// A colon picks the format with minutes: "9 pm" is parsed with "h a" and "9:30 am" with
		// "h:mm a".
		Date d = parseDate(text.toUpperCase(), text.contains(":") ? "h:mm a" : "h a");
		Calendar t = Calendar.getInstance();
		if (d != null) t.setTime(d);
		// Only the hour and minute are copied onto today's date, and text that cannot be parsed
		// gives midnight today. For example "9:30 pm" gives today at 21:30:00.000.
		cal.set(Calendar.HOUR_OF_DAY, d == null ? 0 : t.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, d == null ? 0 : t.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static boolean isToday(Date date) {
		return date != null && formatDate(date, "yyyyMMdd").equals(formatDate(new Date(), "yyyyMMdd"));
	}

	// "2 days 3 hours and 5 minutes"; under a minute gives "less than a minute".
	public static String formatDuration(long ms) {
		// The sign is dropped and leftover seconds are cut off. For example 93784000 ms is 1563
		// minutes, which splits into 1 day, 2 hours and 3 minutes.
		long min = Math.abs(ms) / 60000;
		String[] names = { "day", "hour", "minute" };
		long[] values = { min / 1440, min / 60 % 24, min % 60 };
		ArrayList parts = new ArrayList();
		for (int i = 0; i < 3; i++)
			if (values[i] > 0) parts.add(values[i] + " " + names[i] + (values[i] > 1 ? "s" : ""));
		if (parts.isEmpty()) return "less than a minute";
		String last = (String) parts.remove(parts.size() - 1);
		// Zero parts are skipped, so 60 minutes gives just "1 hour" and 61 gives "1 hour and 1
		// minute".
		return parts.isEmpty() ? last : join(parts, " ") + " and " + last;
	}

	public static String formatMoney(float amount) {
		// Locale.US keeps a period as the decimal mark whatever the device locale.
		return String.format(Locale.US, "$%.2f", amount);
	}

	// text

	static String join(Collection items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Iterator i = items.iterator(); i.hasNext();) {
			// A separator is added only once the builder holds text, so empty items at the start
			// add no separators.
			if (sb.length() > 0) sb.append(separator);
			sb.append(i.next());
		}
		return sb.toString();
	}

	public static String capitalize(String s) {
		if (s == null || s.length() == 0) return "";
		// Only the first character changes; the rest keeps its case.
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	// Upper-cases the first letter of each word; lowerRest lower-cases the other letters.
	public static String capitalizeWords(String s, boolean lowerRest) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		boolean start = true;
		for (char c : (lowerRest ? s.toLowerCase() : s).toCharArray()) {
			sb.append(start ? Character.toUpperCase(c) : c);
			// A character after whitespace or a hyphen starts a word, so "mary-ann smith" gives
			// "Mary-Ann Smith".
			start = Character.isWhitespace(c) || c == '-';
		}
		return sb.toString();
	}

	public static String formatSentence(String s) {
		return capitalize(s == null ? "" : s.trim());
	}

	// Sentences joined with spaces, each ending with a period unless it ends with "?" or "!".
	public static String joinSentences(Collection parts) {
		ArrayList list = new ArrayList();
		for (Iterator i = parts.iterator(); i.hasNext();) {
			String s = formatSentence((String) i.next());
			while (s.endsWith(".")) s = s.substring(0, s.length() - 1);
			// Trailing periods were stripped just above before one is added back, so "done.." and
			// "done" both become "Done.", while blank parts are dropped.
			if (s.length() > 0) list.add(s.endsWith("?") || s.endsWith("!") ? s : s + ".");
		}
		return join(list, " ");
	}

	public static String joinLines(Collection lines) {
		return join(lines, "\n");
	}

	// Lower case words (letters, digits, apostrophes, "|" between alternatives): safe for grammar rules.
	public static String cleanName(String s) {
		if (s == null) return "";
		// Other characters become spaces instead of being dropped, so "o.k." becomes "o k".
		return s.toLowerCase().replaceAll("[^a-z0-9'| ]", " ").replaceAll(" +", " ").trim();
	}

	// Markup and line breaks removed, spaces collapsed.
	public static String cleanText(String s) {
		if (s == null) return "";
		// Tags are replaced by a space, not removed, so "a<br>b" becomes "a b"; "&amp;" is decoded
		// after "&nbsp;".
		return s.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&amp;", "&")
			.replaceAll("[\\r\\n\\t]+", " ").replaceAll(" +", " ").trim();
	}

	// Text as the speech engine should read it; keepBreaks keeps line breaks as pauses.
	public static String formatForSpeech(String s, boolean keepBreaks) {
		if (s == null) return "";
		// Each line break, with the whitespace around it, becomes ". " before cleanText would
		// flatten it to a plain space, so the lines are read as separate sentences.
		if (keepBreaks) s = s.replaceAll("\\s*[\\r\\n]+\\s*", ". ");
		// URLs are read as the word "link". "&" is replaced only after cleanText has decoded
		// "&amp;", so both forms are read as "and".
		s = cleanText(s).replaceAll("https?://\\S+", "link").replace("&", " and ").replace("@", " at ").replaceAll(" +", " ");
		lastSpeech = s;
		return s;
	}

	public static void resetSpeechState() {
		lastSpeech = null;
	}

	// A phrase for display: words capitalized, or only its first letter.
	public static String formatPhrase(String s, boolean allWords) {
		if (s == null) return "";
		return allWords ? capitalizeWords(s.trim(), true) : capitalize(s.trim().toLowerCase());
	}

	public static String maskPassword(String password) {
		if (password == null) return "";
		// One asterisk per character, so the length stays visible.
		return password.replaceAll(".", "*");
	}

	public static String formatPhoneNumber(String number) {
		String d = number.replaceAll("[^0-9]", "");
		// The number must not be null. An 11-digit number with a leading 1 loses that digit, so
		// "+1 (555) 123-4567" gives "555-123-4567". Digit counts other than 10 or 7 return the
		// trimmed input.
		if (d.length() == 11 && d.startsWith("1")) d = d.substring(1);
		if (d.length() == 10) return d.substring(0, 3) + "-" + d.substring(3, 6) + "-" + d.substring(6);
		if (d.length() == 7) return d.substring(0, 3) + "-" + d.substring(3);
		return number.trim();
	}

	// Digits with a leading "+" kept; "" when the text is not a phone number (an e-mail address).
	public static String normalizeNumber(String number) {
		if (number == null || number.matches(".*[A-Za-z@].*")) return "";
		String d = number.replaceAll("[^0-9]", "");
		// The "+" is kept only if the trimmed text starts with it and at least one digit remains;
		// for example "+44 20 7946" gives "+44207946".
		return number.trim().startsWith("+") && d.length() > 0 ? "+" + d : d;
	}

	// Normalized number without "+", last ten digits.
	public static String normalizePhoneNumber(String number) {
		String d = normalizeNumber(number).replace("+", "");
		// Keeps the last ten digits, so "+1 555 123 4567" gives "5551234567".
		return d.length() > 10 ? d.substring(d.length() - 10) : d;
	}

	public static String formatTwitterName(String s) {
		// Spaces are removed and exactly one leading "@" is ensured, so "Some Name" gives
		// "@somename".
		s = s.toLowerCase().replace(" ", "");
		return s.startsWith("@") ? s : "@" + s;
	}

	// A spoken state name ("new york") or code as its two letter code.
	public static String toStateCode(String s) {
		String name = s.trim().toLowerCase();
		// The comma before and the colon after the name keep "kansas" from matching inside
		// "arkansas". Because the search text has one extra leading character, a match at i puts
		// the name at i in STATES, and the code sits just after its colon; "new york" gives "NY".
		int i = ("," + STATES).indexOf("," + name + ":");
		if (i >= 0 && (i == 0 || STATES.charAt(i - 1) == ',')) return STATES.substring(i + name.length() + 1, i + name.length() + 3);
		// Unknown text of two letters is taken as a code already, so "tx" gives "TX"; anything
		// longer is returned with its words capitalised.
		return name.length() == 2 ? name.toUpperCase() : capitalizeWords(name, true);
	}

	// Label of a postal address type (ContactsContract StructuredPostal TYPE).
	public static String addressTypeName(String type) {
		if ("1".equals(type)) return "home";
		if ("2".equals(type)) return "work";
		return "other";
	}

	public static String formatList(Collection items) {
		StringBuilder sb = new StringBuilder();
		for (Iterator i = items.iterator(); i.hasNext();) {
			Object o = i.next();
			// A String[] item is joined with spaces on one line; every item line starts with "- "
			// and ends with a newline.
			sb.append("- ").append(o instanceof String[] ? join(java.util.Arrays.asList((String[]) o), " ") : String.valueOf(o)).append("\n");
		}
		return sb.toString();
	}

	// Items of a spoken list: "eggs, milk and bread" gives eggs, milk, bread.
	public static ArrayList splitItems(String phrase) {
		ArrayList items = new ArrayList();
		// Splits on commas and on " and " including its spaces, so a word like "candy" stays
		// whole; blank pieces are dropped.
		for (String s : phrase.split(",| and ")) if (s.trim().length() > 0) items.add(s.trim());
		return items;
	}

	// choice lists built from recognition results; null when nothing usable is left

	public static ArrayList cleanResults(Collection results) {
		if (results == null) return null;
		ArrayList list = new ArrayList();
		for (Iterator i = results.iterator(); i.hasNext();) {
			String s = cleanText(String.valueOf(i.next()));
			// Results that clean to the same text are kept once, in first-seen order.
			if (s.length() > 0 && !list.contains(s)) list.add(s);
		}
		return list.isEmpty() ? null : list;
	}

	public static ArrayList toWordChoices(Collection results) {
		ArrayList list = cleanResults(results);
		if (list != null) for (int i = 0; i < list.size(); i++) list.set(i, capitalizeWords((String) list.get(i), true));
		return list;
	}

	// "john dot smith at mail dot com" gives "john.smith@mail.com".
	public static ArrayList toEmailChoices(Collection results) {
		ArrayList list = cleanResults(results);
		// Padding with spaces lets " at " match at either end. Once the spoken words are replaced,
		// every remaining space is removed.
		if (list != null) for (int i = 0; i < list.size(); i++)
			list.set(i, (" " + ((String) list.get(i)).toLowerCase() + " ").replace(" at ", "@").replace(" dot ", ".")
				.replace(" underscore ", "_").replace(" dash ", "-").replace(" ", ""));
		return list;
	}

	public static ArrayList toTwitterChoices(Collection results) {
		ArrayList list = cleanResults(results);
		if (list != null) for (int i = 0; i < list.size(); i++) list.set(i, formatTwitterName((String) list.get(i)));
		return list;
	}

	// voices and display

	static SettingsStore settings() {
		// Voices use the activity's settings. With no activity instance, loadVoices keeps the
		// current indexes and the next*Voice methods change them without storing.
		return ActivityMain.instance == null ? null : ActivityMain.instance.settings;
	}

	static int voiceIndex(String name) {
		for (int i = 0; i < VOICES.length; i++) if (VOICES[i].equals(name)) return i;
		// Unknown or null names fall back to index 0, "Normal".
		return 0;
	}

	public static void loadVoices() {
		SettingsStore s = settings();
		if (s == null) return;
		assistantVoice = voiceIndex(s.getSetting("AssistantVoice"));
		userVoice = voiceIndex(s.getSetting("UserVoice"));
	}

	public static String getAssistantVoice() {
		return VOICES[assistantVoice];
	}

	public static String getUserVoice() {
		return VOICES[userVoice];
	}

	public static void nextAssistantVoice() {
		// Cycles Normal, High, Low, then back to Normal.
		assistantVoice = (assistantVoice + 1) % VOICES.length;
		if (settings() != null) settings().setProfileValue("AssistantVoice", getAssistantVoice());
	}

	public static void nextUserVoice() {
		userVoice = (userVoice + 1) % VOICES.length;
		if (settings() != null) settings().setProfileValue("UserVoice", getUserVoice());
	}

	public static void onProfileChanged() {
		loadVoices();
	}

	public static void updateTextColors() {
		textColor = ActivityMain.mainTextBlue ? Color.rgb(0x66, 0xCC, 0xFF) : Color.WHITE;
	}

	// The device language when the engine has it, else US English.
	public static Locale getSpeechLocale(TextToSpeech tts, Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Availability codes below LANG_AVAILABLE mean missing data or an unsupported language,
		// and they fall back to US English.
		if (tts == null || locale == null || tts.isLanguageAvailable(locale) < TextToSpeech.LANG_AVAILABLE) return Locale.US;
		return locale;
	}

	// The user's name from the settings, for note authorship.
	public static String getAuthorName(Context context) {
		SettingsStore s = new SettingsStore(context);
		String first = s.getSetting("FirstName"), last = s.getSetting("LastName");
		// Without a first name the result is null, even when a last name is set.
		return first == null ? null : last == null ? first : first + " " + last;
	}

	public static boolean isTablet(Context context) {
		// The large and xlarge screen-size classes both count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	// A refresh was started and has not reported back.
	public static boolean isRefreshing() {
		return needsRefresh;
	}

	// Logs the calling method.
	public static void trace() {
		Log.d("bullet", Thread.currentThread().getStackTrace()[3].toString());
	}
}
