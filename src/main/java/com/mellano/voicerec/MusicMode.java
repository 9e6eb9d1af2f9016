/*
 * Turns music commands into calls on a MusicController, which the ActivityMain constructor takes
 * from the main activity. processParseResults handles the first parse whose action it knows, then
 * picks a numbered response line, fills in its placeholders and logs the exchange. lastPosition
 * carries the playback position from a pause to a later resume. The ContextHolder constructor
 * loads the Music grammar and keywords instead and leaves player unset.
 */
package com.mellano.voicerec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Music player by voice: play (all music, or an artist, album, playlist or song), pause, resume,
 * stop, next, previous, shuffle and repeat, through the player service MusicController binds.
 */
public class MusicMode extends VoiceRecognitionHandler {

	/** playback position saved when car mode pauses the music; "resume" continues from it */
	public long lastPosition = 0;
	MusicController player;

	public MusicMode(ActivityMain main, GrammarLoader loader) {
		super(main, loader);
		modeIdentifier = 10016;
		modeName = "Music";
		player = main.musicPlayer;
		loader.register(this);
	}

	public MusicMode(ContextHolder c, GrammarLoader loader) {
		super(c, loader);
		modeIdentifier = 10016;
		modeName = "Music";
		try {
			RuleGrammar grammar = loader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			grammar.setKeywords(new String[] { "play", "music", "song", "songs", "pause", "resume", "continue", "stop", "next", "skip", "previous", "back", "shuffle", "repeat", "playlist", "album", "artist" });
			ruleGrammars.add(grammar);
		} catch (Exception e) {
			c.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			c.logException(e);
		}
	}

	/**
	 * Audio ids of the songs of an artist, album or playlist with that name, or of every song
	 * whose title, artist or album contains it.
	 */
	private long[] findTracks(String type, String name) {
		ArrayList rows;
		// Artist and album searches pass the type in plural form, so "album" becomes "albums".
		// Other types, apart from playlist, pass an empty type.
		if (type.equals("artist") || type.equals("album")) {
			// spoken names are lower case
			rows = player.searchTracks(null, null, type + "s", name, null, null, null);
		} else if (type.equals("playlist")) {
			rows = new ArrayList();
			Iterator it = player.getPlaylists(null, null).iterator();
			// The loop does not stop at a match, so when two playlists share a name (ignoring
			// case), the last one listed wins. With no match, rows stays empty and no ids are
			// returned.
			while (it.hasNext()) {
				String[] playlist = (String[]) it.next();
				if (playlist[1].equalsIgnoreCase(name))
					rows = player.getPlaylistAudioIds(playlist[0]);
			}
		} else {
			rows = player.searchTracks(null, null, "", name, null, null, null);
		}
		long[] ids = new long[rows.size()];
		for (int i = 0; i < ids.length; i++) {
			// The first column of each row holds the audio id as text.
			ids[i] = Long.parseLong(((String[]) rows.get(i))[0]);
		}
		return ids;
	}

	@Override
	public boolean processParseResults(String text, Vector parses, boolean doNotPrint) {
		String response = null;
		Iterator it = parses.iterator();
		while (it.hasNext()) {
			RuleParse rp = (RuleParse) it.next();
			if (!checkRuleParse(rp))
				continue;
			String action = (String) parser.getTagValue("action", rp);
			String name = (String) parser.getTagValue("searchTerm", rp);
			String onOff = (String) parser.getTagValue("onOff", rp);
			int line;

			if (action.equals("Play")) {
				// no name: every song
				long[] ids = findTracks((String) parser.getTagValue("searchType", rp), name);
				if (ids.length == 0) {
					response = getResponse(modeName + "/" + modeName, 1).replace("&searchterm", name);
					break;
				}
				// 1 plays the queued songs now
				player.enqueue(ids, 1);
				line = player.play() ? 0 : 2;
			} else if (action.equals("Resume")) {
				// Only a saved position is restored. After stop it is 0, so no seek is made.
				if (lastPosition > 0)
					player.seek(lastPosition);
				line = player.play() ? 0 : 2;
			} else if (action.equals("Pause")) {
				lastPosition = player.getPosition();
				player.pause();
				line = 3;
			} else if (action.equals("Stop")) {
				lastPosition = 0;
				player.stop();
				line = 4;
			} else if (action.equals("Next")) {
				player.next();
				line = 5;
			} else if (action.equals("Previous")) {
				player.previous();
				line = 6;
			} else if (action.equals("Shuffle")) {
				// Any onOff value other than "off" turns shuffle on. Repeat follows the same rule
				// with REPEAT_ALL.
				player.setShuffleMode(onOff.equals("off") ? MusicController.SHUFFLE_NONE : MusicController.SHUFFLE_NORMAL);
				line = 7;
			} else if (action.equals("Repeat")) {
				player.setRepeatMode(onOff.equals("off") ? MusicController.REPEAT_NONE : MusicController.REPEAT_ALL);
				line = 8;
			} else {
				continue;
			}
			response = getResponse(modeName + "/" + modeName, line).replace("&onOrOff", "off".equals(onOff) ? "off" : "on");
			String track = response.contains("&track") ? player.getTrackName() : null;
			response = response.replace("&track", track == null ? "" : track);
			logHistory(text, response);
			break;
		}

		// response stays null when no parse carried a known action, and reply receives it as it
		// is.
		return reply(text, response, 0, doNotPrint);
	}
}
