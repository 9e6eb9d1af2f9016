/*
 * Base handler for one voice-command mode, built around either the activity (parent) or a service
 * holder (service), and it routes grammar checks, asset reads, logging and history through
 * whichever one is set. Recognized parses are checked against rule grammars, reply text is read
 * from ".resp" asset files and personalized, and pick lists of places, contacts or friends are
 * formatted and handed to the activity. Most callbacks here are empty or return false, so a
 * subclass overrides only the ones its mode needs. The selector and reply methods use parent
 * directly, so they need the activity constructor.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;

import com.citygrid.CGAddress;
import com.citygrid.content.places.search.CGPlacesSearchLocation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

import org.json.JSONObject;

public class VoiceRecognitionHandler implements SpeechCallback {
    private static final String sayAgainMsg = "Try saying again";
    public static final String sayAgainReply = "Say again";
    /**
     * One generator shared by every handler; getResponse uses it when index is -1 to pick a random
     * reply line.
     */
    public static final Random RANDOM = new Random();
    public Context context;
    public SettingsStore currentState;
    public ActivityMain parent;
    public GrammarLoader parser;
    public ContextHolder service;
    /**
     * Grammars for the service path: checkRuleParseRemote searches them, setGrammarActive toggles
     * them and removeGrammar prunes them. Both constructors start it empty.
     */
    public Vector ruleGrammars;
    /**
     * In this class the expected* fields are only cleared, by resetGrammarsRemote.
     */
    public RuleGrammar expectedGrammar = null;
    public String expectedRuleName = null;
    public String expectedGrammarName = null;
    /**
     * Stored with each history entry written by logHistory.
     */
    public int modeIdentifier;
    public String modeName;

    /**
     * Activity path: the activity is both parent and context, settings come from it, and service
     * stays null.
     */
    public VoiceRecognitionHandler(ActivityMain parent, GrammarLoader parser) {
        this.parent = parent;
        this.context = parent;
        this.parser = parser;
        this.currentState = this.parent.settings;
        this.ruleGrammars = new Vector();
    }

    /**
     * Service path: parent stays null, so checkRuleParse uses the local grammar list, and
     * logHistory and the parent branch of println do nothing.
     */
    public VoiceRecognitionHandler(ContextHolder service, GrammarLoader parser) {
        this.service = service;
        this.context = service.service;
        this.parser = parser;
        this.currentState = service.settingsStore;
        this.ruleGrammars = new Vector();
    }

    /**
     * The contains check keeps the prompt from being added twice when this is called repeatedly on
     * the same list.
     */
    public void addTryAgainMsg(ArrayList messages) {
        if (!messages.contains("Try saying again")) {
            messages.add("Try saying again");
        }

    }

    /**
     * The empty hooks and false-returning callbacks in this class mean "not handled" until a
     * subclass overrides them.
     */
    public void buttonClick(View view) {
    }

    /**
     * An empty selection means every position: with count 3 and an empty list the result is [0, 1,
     * 2]. A non-empty list is returned as the same object, and a count of zero or less gives an
     * empty list.
     */
    public ArrayList checkPositions(ArrayList positions, int count) {
        ArrayList result = positions;
        if (positions.size() <= 0) {
            result = new ArrayList();

            for(int i = 0; i < count; ++i) {
                result.add(new Integer(i));
            }
        }

        return result;
    }

    /**
     * On the activity path the parser's expected rule name acts as a filter: if one is set and
     * differs from the parsed rule, the parse is rejected before any activity check. If neither
     * parent nor service is set, the result is false.
     */
    public boolean checkRuleParse(RuleParse parse) {
        boolean matched = false;
        String ruleName = parse.getRuleName().getSimpleRuleName();
        if (this.parent != null) {
            String expected = this.parser.getExpectedRuleName(this);
            if (expected != null) {
                if (!expected.equals(ruleName)) {
                    return false;
                }
            }
        }

        if (this.parent != null) {
            matched = this.parser.isRuleActive(this, ruleName);
        } else if (this.service != null) {
            matched = this.checkRuleParseRemote(ruleName);
        }

        return matched;
    }

    /**
     * Returns true at the first enabled grammar that defines the rule. Disabled grammars are
     * skipped, and an empty list gives false.
     */
    public boolean checkRuleParseRemote(String ruleName) {
        boolean notFound = false;
        Iterator iterator = this.ruleGrammars.iterator();

        boolean found;
        while(true) {
            found = notFound;
            if (!iterator.hasNext()) {
                break;
            }

            RuleGrammar grammar = (RuleGrammar)iterator.next();
            if (grammar.isEnabled() && grammar.getRule(ruleName) != null) {
                found = true;
                break;
            }
        }

        return found;
    }

    public void discardPendingMessages() {
    }

    /**
     * Builds one pipe-separated row per place entry, in the form "number|name |address |phone
     * |flags |rating distance |", and shows the rows as list type 11. A result can yield two rows,
     * one from its CityGrid location and one from its JSON, and each row takes the next number.
     * Starting at index 0, a result with both gives rows 0 and 1, and the next result starts at 2.
     */
    public void displayCityGridSelector(Object[] results, String prompt, int index) {
        this.parent.placeFinder.getLocation();
        ArrayList items = new ArrayList();
        int count = results.length;

        for(int pos = 0; pos < count; ++pos) {
            // Both counters default to the current index, so a null result or one with no usable
            // data consumes no number.
            int nextIndex = index;
            int afterLocation = index;
            if (results[pos] != null) {
                PlaceResult result = (PlaceResult)results[pos];
                if (result.location != null) {
                    CGPlacesSearchLocation location = result.location;

                    // If getAddress throws, the block is left with afterLocation still equal to
                    // index, so no location row is added and no number is used.
                    locationEntry: {
                        CGAddress address;
                        StringBuffer buffer;
                        try {
                            address = location.getAddress();
                            buffer = new StringBuffer();
                            // The number is claimed once the address is read, so a row that later
                            // fails while being formatted is dropped but its number stays used.
                            afterLocation = index + 1;
                        } catch (Exception e) {
                            afterLocation = index;
                            break locationEntry;
                        }

                        nextIndex = afterLocation;

                        try {
                            buffer.append(String.valueOf(Integer.toString(index)) + "|");
                            buffer.append(location.getName());
                            buffer.append(" |");
                            StringBuffer addressText = new StringBuffer();
                            String street = address.getStreet();
                            String city = address.getCity();
                            String state = address.getState();
                            String zip = address.getZip();
                            // Address parts are joined only when non-empty, giving for example
                            // "Main St, Springfield, IL 62701"; the zip gets a space instead of a
                            // comma.
                            if (street != null && !street.equals("")) {
                                addressText.append(street);
                            }

                            if (city != null && !city.equals("")) {
                                if (addressText.length() > 0) {
                                    addressText.append(", ");
                                }

                                addressText.append(city);
                            }

                            if (state != null && !state.equals("")) {
                                if (addressText.length() > 0) {
                                    addressText.append(", ");
                                }

                                addressText.append(state);
                            }

                            if (zip != null && !zip.equals("")) {
                                if (addressText.length() > 0) {
                                    addressText.append(" ");
                                }

                                addressText.append(zip);
                            }

                            buffer.append(addressText);
                            buffer.append(" |");
                            String phone = location.getPhone();
                            if (phone != null && !phone.equals("")) {
                                buffer.append(phone);
                            }

                            buffer.append(" |");
                            // Flag letters: "W" when a website is present, "MN" when coordinates
                            // are present.
                            if (location.getWebsite() != null) {
                                buffer.append("W");
                            }

                            if (location.getLatlon() != null) {
                                buffer.append("MN");
                            }

                            buffer.append(" |");
                            if (location.getRating() > 0) {
                                // The source rating is halved for display, so a rating of 7 shows
                                // as "3.5 stars".
                                buffer.append("<i>" + Float.toString(location.getRating() / 2.0F) + " stars</i>&nbsp;&nbsp;&nbsp;");
                            }

                            // The distance is divided by 1000 for km or 1600 for miles. For 2500
                            // that gives "2.5km", or 1.5625 cut to "1.5miles": the digits are
                            // truncated, not rounded.
                            float distance = result.distance;
                            if (distance > 0.0F) {
                                if (ActivityMain.useMetric) {
                                    distance /= 1000.0F;
                                } else {
                                    distance /= 1600.0F;
                                }

                                // keep one digit after the decimal point
                                String distanceText = Float.toString(distance);
                                int dot = distanceText.indexOf(".");
                                if (dot > 0) {
                                    distanceText = distanceText.substring(0, Math.min(dot + 1 + 1, distanceText.length()));
                                }

                                if (ActivityMain.useMetric) {
                                    distanceText = String.valueOf(distanceText) + "km";
                                } else {
                                    distanceText = String.valueOf(distanceText) + "miles";
                                }

                                buffer.append(distanceText);
                            }

                            buffer.append(" |");
                            items.add(buffer.toString());
                        } catch (Exception e) {
                        }
                    }
                }

                nextIndex = afterLocation;
                // The JSON row is numbered afterLocation, which is the original index when there
                // was no location row and index + 1 when there was.
                if (result.json != null) {
                    StringBuffer buffer = new StringBuffer();
                    JSONObject json;
                    jsonEntry: {
                        try {
                            json = result.json;
                            index = afterLocation + 1;
                        } catch (Exception e) {
                            break jsonEntry;
                        }

                        nextIndex = index;

                        try {
                            buffer.append(String.valueOf(Integer.toString(afterLocation)) + "|");
                            buffer.append(json.getString("name"));
                            buffer.append(" |");
                            new StringBuffer();

                            String text;
                            try {
                                // A missing "vicinity" throws inside the inner try, which leaves
                                // the address column empty instead of dropping the row.
                                text = json.getString("vicinity");
                                buffer.append(text);
                            } catch (Exception e) {
                                ;
                            }

                            // JSON rows carry the literal "<phone>" in the phone column and always
                            // the "G" flag, plus "MN" when placeFinder finds coordinates for the
                            // result.
                            buffer.append("|<phone> |");
                            buffer.append("G");
                            if (this.parent.placeFinder.getLatLon(result) != null) {
                                buffer.append("MN");
                            }

                            buffer.append(" |");

                            ratingEntry: {
                                try {
                                    // The JSON rating is shown as stored, not halved; a missing
                                    // rating or one of zero or less adds nothing.
                                    if (json.getDouble("rating") <= 0.0D) {
                                        break ratingEntry;
                                    }

                                    buffer.append("<i>" + Double.toString(json.getDouble("rating")) + " stars</i>&nbsp;&nbsp;&nbsp;");
                                } catch (Exception e) {
                                    ;
                                }
                            }

                            float distance = result.distance;
                            if (distance > 0.0F) {
                                if (ActivityMain.useMetric) {
                                    distance /= 1000.0F;
                                } else {
                                    distance /= 1600.0F;
                                }

                                text = Float.toString(distance);
                                int dot = text.indexOf(".");
                                if (dot > 0) {
                                    text = text.substring(0, Math.min(dot + 1 + 1, text.length()));
                                }

                                if (ActivityMain.useMetric) {
                                    text = String.valueOf(text) + "km";
                                } else {
                                    text = String.valueOf(text) + "miles";
                                }

                                buffer.append(text);
                            }

                            buffer.append(" |");
                            items.add(buffer.toString());
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // Moves to the first number after the rows this result used, so the numbers stay
            // consecutive across results.
            index = nextIndex;
        }

        this.parent.showSelectionList(items, 11, this, prompt);
    }

    /**
     * Splits the colon-separated ids, shows each one's display name as list type 6 and returns the
     * ids in the same order, so a picked position maps back to its id. An empty string gives empty
     * lists.
     */
    public ArrayList displayContactSelector(String contactIds, String prompt) {
        ArrayList ids = new ArrayList();
        ArrayList labels = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(contactIds, ":");

        while(tokenizer.hasMoreTokens()) {
            String id = tokenizer.nextToken();
            ids.add(id);
            labels.add(this.parent.contactLookup.getDisplayName(id));
        }

        this.parent.showSelectionList(labels, 6, this, prompt);
        return ids;
    }

    /**
     * "12:34" becomes the query "uid IN (12,34)". Each result row gives id friend[0], name
     * friend[1] and the tag "id:friend[4]". The returned ids follow the query's result order,
     * which may differ from the input order.
     */
    public ArrayList displayFriendSelector(String friendIds, String prompt) {
        ArrayList ids = new ArrayList();
        ArrayList names = new ArrayList();
        ArrayList tags = new ArrayList();
        Iterator iterator = this.parent.friendManager.queryFriends("uid IN (" + friendIds.replace(":", ",") + ")", null).iterator();

        while(iterator.hasNext()) {
            String[] friend = (String[])iterator.next();
            ids.add(friend[0]);
            names.add(friend[1]);
            tags.add(String.valueOf(friend[0]) + ":" + friend[4]);
        }

        this.parent.showTaggedSelectionList(names, tags, 6, this, prompt, 0, "");
        return ids;
    }

    /**
     * Walks two levels: each entry under path is listed again, and each of its children becomes a
     * {folder, file} pair. Any exception, including a null asset manager, ends the walk and
     * returns the pairs gathered so far.
     */
    public ArrayList getAssetFileList(String path) {
        ArrayList files = new ArrayList();

        String[] folders;
        try {
            AssetManager assets = this.getAssets();
            folders = assets.list(path);
            int folderCount = folders.length;

            for(int i = 0; i < folderCount; ++i) {
                String folder = folders[i];
                String[] entries = assets.list(String.valueOf(path) + "/" + folder);
                int entryCount = entries.length;

                for(int j = 0; j < entryCount; ++j) {
                    files.add(new String[]{folder, entries[j]});
                }
            }
        } catch (Exception e) {
            ;
        }

        return files;
    }

    /**
     * Single-level variant: each entry directly under path becomes a {path, entry} pair, and a
     * failure returns what was gathered so far.
     */
    public ArrayList getAssetFileListAtPath(String path) {
        ArrayList files = new ArrayList();

        String[] entries;
        try {
            entries = this.getAssets().list(path);
            int count = entries.length;

            for(int i = 0; i < count; ++i) {
                files.add(new String[]{path, entries[i]});
            }
        } catch (Exception e) {
            ;
        }

        return files;
    }

    /**
     * The activity is preferred over the service. With neither set, the result is null, and the
     * asset methods here then fail inside their own try blocks.
     */
    public AssetManager getAssets() {
        AssetManager assets;
        if (this.parent != null) {
            assets = this.parent.getAssets();
        } else if (this.service != null) {
            assets = this.service.getAssetManager();
        } else {
            assets = null;
        }

        return assets;
    }

    public String getModeName() {
        return this.modeName;
    }

    /**
     * Finds the last whole-word, case-insensitive occurrence of word in utterance and returns
     * [candidate, replacement] pairs. For "call john" and word "john", the prefix is "call", the
     * suffix is "" and position is 4, so candidate "call joan" yields "joan". A word at the very
     * start is not found unless it is the entire utterance, because the padded form needs a
     * leading space.
     */
    public ArrayList getOtherMatches(String utterance, String word, ArrayList candidates) {
        ArrayList matches = new ArrayList();
        Vector seen = new Vector();
        String padded = " " + word + " ";
        String text = String.valueOf(utterance) + " ";
        int position = text.toLowerCase().lastIndexOf(padded.toLowerCase());
        // When the whole utterance is the word, position 0 gives an empty prefix, and then every
        // candidate is taken whole and trimmed, without the duplicate check.
        if (text.toLowerCase().trim().equals(padded.toLowerCase().trim())) {
            position = 0;
        }

        if (position < 0) {
            return matches;
        } else {
            String prefix = text.substring(0, position);
            String suffix = "";
            // The suffix keeps the trailing space added to text, so a non-empty suffix only
            // matches candidates that end in that same space.
            if (position + padded.length() <= text.length()) {
                suffix = text.substring(position + padded.length());
            }

            Iterator iterator = candidates.iterator();

            // collect what each candidate has in place of the word, between the same prefix and suffix
            while(iterator.hasNext()) {
                utterance = (String)iterator.next();
                if (prefix.equals("") || utterance.startsWith(prefix) && utterance.endsWith(suffix) && !seen.contains(utterance)) {
                    word = utterance.substring(position, utterance.length() - suffix.length()).trim();
                    if (!word.equals("")) {
                        matches.add(new String[]{utterance, word});
                        seen.add(utterance);
                    }
                }
            }

            return matches;
        }
    }

    /**
     * Maps a response name to the asset file "<name>.resp", picks lines from it and fills in
     * placeholders. index -3 joins all lines with newlines, -2 joins them with spaces, -1 picks a
     * random line, and any other value picks that line. A null name gives "", and a missing file
     * gives an "Undefined response file" message instead of an exception.
     */
    public String getResponse(String response, int index) {
        ArrayList lines = new ArrayList();
        if (response == null) {
            response = "";
        } else {
            boolean includeEvaOnly;
            // The edition suffix chooses a variant file; avxEdition is checked first, so it wins
            // when both flags are set.
            if (response.equals("Tips/General/SVOX")) {
                if (ActivityMain.avxEdition) {
                    response = String.valueOf(response) + "AVX";
                } else if (ActivityMain.altEdition) {
                    response = String.valueOf(response) + "Evan";
                }
            }

            if ((response.equals("Welcome/InitialGreeting") || response.equals("Setup/InitialWelcome") || response.equals("Tips/General/SpeakButton") || response.equals("Tips/Wake/WakeMode") || response.equals("Tips/Wake/WakePhrase")) && ActivityMain.avxEdition) {
                response = String.valueOf(response) + "AVX";
            }

            if (response.equals("Tips/Facebook/CreateEntry") && ActivityMain.internEdition && !ActivityMain.altEdition && !ActivityMain.avxEdition) {
                response = String.valueOf(response) + "EvaIntern";
            }

            boolean includeFbOnly;
            // Marker filtering applies only to the tip menu and tip index. EVAONLY lines are kept
            // unless avxEdition is set, and FBONLY lines are dropped only for an intern edition
            // that is neither alt nor avx.
            if (response.equals("Tips/TipMenuList") || response.equals("Tips/TipIndex")) {
                if (!ActivityMain.avxEdition) {
                    includeEvaOnly = true;
                } else {
                    includeEvaOnly = false;
                }

                if (!ActivityMain.internEdition || ActivityMain.altEdition || ActivityMain.avxEdition) {
                    includeFbOnly = true;
                } else {
                    includeFbOnly = false;
                }
            } else {
                includeFbOnly = false;
                includeEvaOnly = false;
            }

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(this.getAssets().open(String.valueOf(response) + ".resp")), 1024);

                for(String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // A line carrying a marker is dropped unless that marker's flag is set;
                    // kept lines lose the markers.
                    if ((!includeFbOnly && line.contains("FBONLY")) || (!includeEvaOnly && line.contains("EVAONLY"))) {
                        continue;
                    }

                    lines.add(line.trim().replace("EVAONLY", "").replace("FBONLY", ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Undefined response file " + response;
            }

            StringBuffer buffer = new StringBuffer();
            Iterator iterator;
            if (index == -3) {
                iterator = lines.iterator();

                while(iterator.hasNext()) {
                    buffer.append((String)iterator.next());
                    buffer.append("\n");
                }

                response = buffer.toString();
            } else if (index == -2) {
                iterator = lines.iterator();

                while(iterator.hasNext()) {
                    buffer.append((String)iterator.next());
                    buffer.append(" ");
                }

                response = buffer.toString();
            } else {
                if (index == -1) {
                    // Random selection needs at least one line, because nextInt(0) throws and this
                    // is outside the try.
                    index = RANDOM.nextInt(lines.size());
                }

                response = (String)lines.get(index);
                // A blank selected line falls back to the line before it.
                if (response.equals("")) {
                    response = (String)lines.get(index - 1);
                }
            }

            // The default is written into the shared static field, so later readers of firstName
            // also see "friend".
            if (SettingsStore.firstName == null) {
                SettingsStore.firstName = "friend";
            }

            if (response.contains("&name")) {
                String name = SettingsStore.firstName;
                if (name.length() > 0) {
                    name = FormatUtils.cleanName(name);
                    // After cleanName, the first letter is upper-cased, so "anna" becomes "Anna".
                    name = String.valueOf(name.substring(0, 1).toUpperCase()) + name.substring(1);
                }

                response = response.replace("&name", name);
            }

            if (ActivityMain.avxEdition) {
                // This must run before the general "&Eva" replacement, otherwise "&Eva please"
                // would already have become the assistant name followed by "please".
                response = response.replace("&Eva please", "Please");
            }

            response = response.replace("&EVA", ActivityMain.assistantNameUpper).replace("&Eva", ActivityMain.assistantName).replace("<p>", "<br><br>");
            if (ActivityMain.avxEdition) {
                response = response.replace("Bubble", "Button").replace("bubble", "button");
            }
        }

        return response;
    }

    public void handleReturnFromOtherActivity() {
    }

    public void handleSearchPressed() {
    }

    public boolean handleSwipe(String first, String second, int position, String extra) {
        return false;
    }

    @Override
    public boolean handleVoiceResults(ArrayList results) {
        return false;
    }

    /**
     * Wraps the single position into a list and delegates to the list overload; that overload's
     * boolean result is discarded.
     */
    public void listItemSelected(String item, String tag, int position) {
        ArrayList positions = new ArrayList();
        positions.add(new Integer(position));
        this.listItemSelected(item, tag, positions);
    }

    public boolean listItemSelected(String item, String tag, ArrayList positions) {
        return false;
    }

    /**
     * History is kept only on the activity path. Request and reply are trimmed, so both must be
     * non-null.
     */
    public void logHistory(String request, String reply) {
        if (this.parent != null) {
            this.parent.historyLog.addEntry(request.trim(), reply.trim(), this.modeIdentifier);
        }

    }

    /**
     * Same as above, but the entry is recorded at the given date instead of the current time.
     */
    public void logHistory(String request, String reply, Date date) {
        if (this.parent != null) {
            this.parent.historyLog.addEntryAt(request.trim(), reply.trim(), this.modeIdentifier, date);
        }

    }

    public void messageProcessingCompleted() {
    }

    /**
     * Writes to each owner that is set; the constructors set only one of them.
     */
    public void println(String message) {
        if (this.parent != null) {
            this.parent.logMessage(message);
        }

        if (this.service != null) {
            this.service.logMessage(message);
        }

    }

    public boolean processParseResults(String text, Vector results, boolean flag) {
        return false;
    }

    /**
     * The common end of a mode's processParseResults: shows what was said and speaks the answer. With no
     * answer the phrase was not understood: false lets another mode try when doNotPrint is set.
     */
    protected boolean reply(String text, String response, int speakMode, boolean doNotPrint) {
        if (response == null) {
            if (doNotPrint)
                return false;
            response = "I'm sorry can you say that again?";
        }
        // The recognized text is shown before the answer is spoken.
        parent.showUserText(text, 1);
        parent.respond(response, speakMode);
        return true;
    }

    /**
     * Removes only the first grammar with that name. Returning right after the removal also stops
     * the iterator from running over the changed Vector, which would throw
     * ConcurrentModificationException.
     */
    public void removeGrammar(String name) {
        Iterator iterator = this.ruleGrammars.iterator();

        while(iterator.hasNext()) {
            RuleGrammar grammar = (RuleGrammar)iterator.next();
            if (grammar.getName().equals(name)) {
                this.ruleGrammars.remove(grammar);
                return;
            }
        }

    }

    public void resetGrammars() {
        // The activity path keeps grammar state in the parser; the service path instead clears the
        // expected* fields in resetGrammarsRemote.
        this.parser.resetGrammars();
    }

    public void resetGrammarsRemote() {
        this.expectedGrammar = null;
        this.expectedRuleName = null;
        this.expectedGrammarName = null;
    }

    public void setEditCancel(String text) {
    }

    public void setEdittext(String text) {
    }

    /**
     * Enabling or disabling these grammars decides which rules checkRuleParseRemote can match.
     */
    public void setGrammarActive(boolean enabled) {
        Iterator iterator = this.ruleGrammars.iterator();

        while(iterator.hasNext()) {
            ((RuleGrammar)iterator.next()).setEnabled(enabled);
        }

    }

    public void setPassword(String password) {
    }

    public void setUsername(String username) {
    }

    @Override
    public boolean speechCompleted(int status) {
        return false;
    }

    @Override
    public void speechReady() {
    }

    /**
     * For each tag the parser lists under "subValues", replaces "&tag" in the text with the tag's
     * value. Tags whose name contains "name" get their first letter upper-cased, so tag "name"
     * with value "john" turns "&name" into "John".
     */
    public String subValues(String text, RuleParse parse) {
        Iterator iterator = this.parser.getTagNames("subValues", parse).iterator();

        while(true) {
            while(iterator.hasNext()) {
                String tag = (String)iterator.next();
                String value = (String)this.parser.getTagValue(tag, parse);
                String replacement = value;
                if (tag.contains("name")) {
                    replacement = value;
                    if (value.length() > 0) {
                        replacement = String.valueOf(value.substring(0, 1).toUpperCase()) + value.substring(1);
                    }
                }

                text = text.replace("&" + tag, replacement);
            }

            return text;
        }
    }
}
