/*
 * Handles spoken browser commands through two constructors: the activity-side one binds the mode
 * to a bookmark database, while the holder-side one loads Browser/Browser.jsgf and any stored
 * bookmark-name grammar. processParseResults acts on the first parse that checkRuleParse accepts,
 * using its action, site and bookmarkID tags. Adding or deleting a bookmark rebuilds the name
 * grammar from the database, stores it in currentState and installs it in the parser, so the names
 * that can be spoken follow the table. Listing bookmarks shows a list, and a later
 * listItemSelected opens the row that was picked.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Web pages by voice: opens a spoken site, saves it as a named bookmark, and opens, lists or
 * removes bookmarks. The grammar of the bookmark names is kept in settings, so the service twin
 * loads it at start.
 */
public class BrowserMode extends VoiceRecognitionHandler {

	/**
	 * Rows from queryBookmarks are String[] with the id at 0, the URL at 1 and the name at 2, as
	 * the indexing below uses them.
	 */
	BookmarkDatabase bookmarks;
	/**
	 * Set only by ListBookmarks; listItemSelected indexes it by the position shown, so it must
	 * keep the order in which the list was built.
	 */
	ArrayList bookmarkRows;

	public BrowserMode(ActivityMain main, GrammarLoader loader) {
		super(main, loader);
		modeIdentifier = 10025;
		modeName = "Browser";
		bookmarks = new BookmarkDatabase(main);
		loader.register(this);
	}

	public BrowserMode(ContextHolder c, GrammarLoader loader) {
		super(c, loader);
		modeIdentifier = 10025;
		modeName = "Browser";
		try {
			RuleGrammar grammar = loader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			grammar.setKeywords(new String[] { "browse", "website", "site", "web", "page", "bookmark", "bookmarks" });
			ruleGrammars.add(grammar);

			// An empty stored text means no names grammar has been built yet, so only the main
			// grammar is loaded.
			String names = currentState.getBookmarkGrammar();
			if (!names.equals(""))
				ruleGrammars.add(loader.loadGrammarText("Bookmarks.jsgf", names, this));
		} catch (Exception e) {
			// A failed load is logged, and the mode keeps whatever grammars were added before the
			// failure.
			c.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			c.logException(e);
		}
	}

	/**
	 * Builds the names grammar from Browser/BookmarksTemplate.jsgf (each name sets bookmarkID
	 * after "( dummy"), stores it and puts it into the service twin.
	 */
	private void reloadGrammar() {
		StringBuffer template = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(modeName + "/BookmarksTemplate.jsgf")), 1024);
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				template.append(line).append("\n");
			}
		} catch (Exception e) {
			// Without the template the names grammar is not rebuilt, and the stored text stays as
			// it was.
			return;
		}
		StringBuffer names = new StringBuffer();
		for (Iterator it = bookmarks.queryBookmarks(null, null).iterator(); it.hasNext();) {
			String[] row = (String[]) it.next();
			// Each row adds one alternative; for example id 7 ends with { this.bookmarkID = "7";
			// }, after the lower-cased name as FormatUtils.cleanName returns it.
			names.append(" | ( " + FormatUtils.cleanName(row[2].toLowerCase()) + " ) { this.bookmarkID = \"" + row[0] + "\"; }");
		}
		// "( dummy" is 7 characters, so the offset of 8 inserts the names one character past the
		// placeholder. For example, a match at 40 inserts at 48, so the template must contain that
		// text.
		int at = template.indexOf("( dummy") + 8;
		String text = template.substring(0, at) + names + template.substring(at);
		// Stored before being installed, so the holder-side constructor loads the same text on its
		// next start.
		currentState.storeBookmarkGrammar(text);
		parser.installGrammar("Bookmarks.jsgf", text, this, null);
	}

	/**
	 * "cnn dot com" gives "http://cnn.com".
	 */
	private String toUrl(String site) {
		// All other spaces are dropped, so "my site dot org" becomes "mysite.org".
		site = site.replace(" dot ", ".").replace(" ", "");
		// Only text without an http prefix gets one, so https addresses keep their scheme.
		return site.startsWith("http") ? site : "http://" + site;
	}

	private String open(String url, String name) {
		parent.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// Response 0 of the mode's texts, with &site replaced by the spoken name rather than the
		// URL.
		return getResponse(modeName + "/" + modeName, 0).replace("&site", name);
	}

	@Override
	public void listItemSelected(String tag, String item, int position) {
		// The tag check ignores selections from other lists, and the size check ignores a position
		// beyond the rows kept from the last listing.
		if (tag.equals("Bookmarks") && position < bookmarkRows.size()) {
			String[] row = (String[]) bookmarkRows.get(position);
			parent.respond(open(row[1], row[2]), 0);
		}
	}

	@Override
	public boolean processParseResults(String text, Vector parses, boolean doNotPrint) {
		String response = null;
		Iterator it = parses.iterator();
		while (it.hasNext()) {
			RuleParse rp = (RuleParse) it.next();
			// Rejected parses are skipped, so the first accepted parse decides the answer.
			if (!checkRuleParse(rp))
				continue;
			String action = (String) parser.getTagValue("action", rp);
			String site = (String) parser.getTagValue("site", rp);
			String id = (String) parser.getTagValue("bookmarkID", rp);
			// The row is looked up only when the parse carried a bookmarkID; an empty id gives no
			// rows, which the open and delete branches answer with response 2.
			ArrayList rows = id.equals("") ? new ArrayList() : bookmarks.queryBookmarks("_id = ?", new String[] { id });

			if (action.equals("OpenWebsite")) {
				response = open(toUrl(site), site);
			} else if (action.equals("AddBookmark")) {
				String name = (String) parser.getTagValue("bookmarkName", rp);
				// The site is stored as a URL, then the grammar is rebuilt so the new name can be
				// spoken at once.
				bookmarks.insertBookmark(toUrl(site), name, null);
				reloadGrammar();
				response = getResponse(modeName + "/" + modeName, 1).replace("&site", site).replace("&bookmark", name);
			} else if (action.equals("OpenBookmark") || action.equals("DeleteBookmark")) {
				if (rows.size() == 0) {
					response = getResponse(modeName + "/" + modeName, 2);
				} else if (action.equals("OpenBookmark")) {
					response = open(((String[]) rows.get(0))[1], ((String[]) rows.get(0))[2]);
				} else {
					// rows was read before the delete, so the removed name is still available for
					// the response.
					bookmarks.deleteBookmark(id);
					reloadGrammar();
					response = getResponse(modeName + "/" + modeName, 3).replace("&bookmark", ((String[]) rows.get(0))[2]);
				}
			} else if (action.equals("ListBookmarks")) {
				bookmarkRows = bookmarks.queryBookmarks(null, null);
				if (bookmarkRows.size() == 0) {
					response = getResponse(modeName + "/" + modeName, 2);
					// With no bookmarks the loop stops without logHistory, and the empty-list text
					// goes through reply.
					break;
				}
				ArrayList names = new ArrayList();
				for (Iterator rowIt = bookmarkRows.iterator(); rowIt.hasNext();) {
					names.add(((String[]) rowIt.next())[2]);
				}
				parent.showUserText(text, 1);
				parent.say(getResponse(modeName + "/" + modeName, 4), 0);
				parent.showList(names, 6, this, "Bookmarks");
				// This branch answers on its own with text, a spoken line and a list, and returns
				// true without calling logHistory or reply.
				return true;
			} else {
				// Unknown actions fall through to the next parse.
				continue;
			}
			logHistory(text, response);
			break;
		}

		// response is still null when no parse was accepted; reply receives it unchanged.
		return reply(text, response, 0, doNotPrint);
	}
}
