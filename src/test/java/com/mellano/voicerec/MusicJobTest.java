/*
 * Runs a table of music commands against the app's built-in player and checks, after every
 * command, the reply, the current track and whether it is playing. Each table entry is
 * "command|reply fragment|expected track". It ends by checking shuffle and repeat modes and that
 * stopping halts playback.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// music: play, pause, next, previous, shuffle, repeat, playlists
@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {
	@Test
	public void music() throws Exception {
		AppHost host = AppHost.startAs("John");
		Thread.sleep(3000); // the app looks for a running player before it binds its own
		// Waits up to three more seconds for anything still pending after the sleep.
		host.waitUntil(3000);
		String[] steps = { "play music|Playing music.|Morning Light", "next song|Skipping to the next song.|Rise Up",
				"go back|Going back to the previous song.|Morning Light", "pause|Music paused.|Morning Light",
				"continue playback|Playing music.|Morning Light", "play the playlist workout|Playing music.|Rise Up",
				"play songs by the sunrays|Playing music.|Morning Light", "play zzyzx|I couldn't find any music for zzyzx.|Morning Light",
				"shuffle on|Shuffle is on.|Morning Light", "turn repeat on|Repeat is on.|Morning Light" };
		for (String step : steps) {
			// The pipe is escaped because split takes a regular expression.
			String[] s = step.split("\\|");
			String answer = host.say(s[0]);
			assertTrue(answer, answer.contains("said: " + s[1]));
			// The player is a static on MusicController, so state carries over from one step to
			// the next.
			assertEquals(s[2], MusicController.bulletproofPlayer.getTrackName());
			// Every step but "pause" must leave the player playing; "continue playback" resumes it
			// on the same track.
			assertEquals(!s[0].equals("pause"), MusicController.bulletproofPlayer.isPlaying());
		}
		assertEquals(MusicController.SHUFFLE_NORMAL, MusicController.bulletproofPlayer.shuffleMode);
		assertEquals(MusicController.REPEAT_ALL, MusicController.bulletproofPlayer.repeatMode);
		assertTrue(host.say("stop the music").contains("said: Music stopped."));
		assertFalse(MusicController.bulletproofPlayer.isPlaying());
	}
}
