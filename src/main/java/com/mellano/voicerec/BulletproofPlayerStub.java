/*
 * Keeps an ordered queue of audio ids and one MediaPlayer for the entry at queuePosition. open
 * reads the track's columns from MediaStore and prepares a new player. playAt, next, prev and
 * setQueuePosition all go through open, and the completion listener either replays or calls next,
 * so finished tracks advance on their own. Queue edits shift queuePosition so it keeps pointing at
 * the same track. The mutators are synchronized on the stub, while the track getters read the
 * track reference without the lock.
 */
package com.mellano.voicerec;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Random;

/**
 * The app's own player, served by its music service when no music app's player is running. It
 * plays a queue of audio ids from the music library with MediaPlayer.
 */
public class BulletproofPlayerStub extends Binder {
	Context context;
	MediaPlayer player;
	/**
	 * Holds Long audio ids from MediaStore; queuePosition indexes this list.
	 */
	ArrayList queue = new ArrayList();
	/**
	 * -1 means no entry is chosen, and open refuses it.
	 */
	int queuePosition = -1;
	int shuffleMode = MusicController.SHUFFLE_NONE;
	int repeatMode = MusicController.REPEAT_NONE;
	// _id, title, album, artist, album id, artist id, path of the open track
	String[] track;
	Random random = new Random();

	public BulletproofPlayerStub(Context context) {
		this.context = context;
	}

	// Opens the track at queuePosition; false when it can't be read.
	synchronized boolean open() {
		// The old player is always released first, so even a failed open leaves nothing playing
		// and track cleared.
		release();
		if (queuePosition < 0 || queuePosition >= queue.size())
			return false;
		long id = ((Long) queue.get(queuePosition)).longValue();
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
						MediaStore.Audio.Media.DATA }, MediaStore.Audio.Media._ID + " = ?", new String[] { Long.toString(id) }, null);
		// When the id has no row, track stays null and the getters return null or -1, but playback
		// is still tried from the content Uri.
		if (c != null) {
			if (c.moveToFirst()) {
				track = new String[7];
				for (int i = 0; i < 7; i++)
					track[i] = c.getString(i);
			}
			c.close();
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(context, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Repeat-current rewinds the same player; every other mode goes through next,
					// which may stop at the end of the queue.
					if (repeatMode == MusicController.REPEAT_CURRENT) {
						mp.seekTo(0);
						mp.start();
					} else
						next();
				}
			});
			// prepare blocks, so open returns only after the file is ready or has failed.
			player.prepare();
			return true;
		} catch (Exception e) {
			// A failure in setDataSource or prepare releases the half-built player, so player is
			// null again.
			release();
			return false;
		}
	}

	void release() {
		if (player != null)
			player.release();
		player = null;
		track = null;
	}

	// Opens the track at position and starts it.
	synchronized void playAt(int position) {
		queuePosition = position;
		if (open())
			player.start();
	}

	public synchronized void play() {
		// With no player it opens the current entry first; at queuePosition -1 that fails and
		// nothing plays.
		if (player == null && !open())
			return;
		player.start();
	}

	public synchronized void pause() {
		if (player != null && player.isPlaying())
			player.pause();
	}

	public synchronized void stop() {
		release();
	}

	public synchronized void next() {
		if (queue.size() == 0) { // nothing queued: the music library's songs, as "play music" queues them
			Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID }, null, null, null);
			while (c != null && c.moveToNext())
				queue.add(Long.valueOf(c.getLong(0)));
			if (c != null)
				c.close();
		}
		if (queue.size() == 0)
			return;
		// Example with five entries at position 4: 5 is past the end, so repeat-all wraps to 0 and
		// any other repeat mode stops.
		int position = queuePosition + 1;
		if (shuffleMode != MusicController.SHUFFLE_NONE)
			position = random.nextInt(queue.size());
		else if (position >= queue.size()) {
			if (repeatMode != MusicController.REPEAT_ALL) {
				stop();
				return;
			}
			position = 0;
		}
		playAt(position);
	}

	public synchronized void prev() {
		if (queue.size() == 0)
			return;
		int position = queuePosition - 1;
		if (position < 0)
			position = repeatMode == MusicController.REPEAT_ALL ? queue.size() - 1 : 0;
		playAt(position);
	}

	public synchronized boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public synchronized long duration() {
		// -1 means no open player, here and in position and seek.
		return player == null ? -1 : player.getDuration();
	}

	public synchronized long position() {
		return player == null ? -1 : player.getCurrentPosition();
	}

	public synchronized long seek(long pos) {
		if (player == null)
			return -1;
		// The long is narrowed to int milliseconds for MediaPlayer.
		player.seekTo((int) pos);
		return pos;
	}

	String trackField(int i) {
		// Read into a local once, so a release between the null test and the index cannot make it
		// throw.
		String[] t = track;
		return t == null ? null : t[i];
	}

	long trackId(int i) {
		String s = trackField(i);
		// The ids come from MediaStore as strings and are parsed back; -1 when no track is open.
		return s == null ? -1 : Long.parseLong(s);
	}

	public String getTrackName() {
		return trackField(1);
	}

	public String getAlbumName() {
		return trackField(2);
	}

	public String getArtistName() {
		return trackField(3);
	}

	public long getAudioId() {
		return trackId(0);
	}

	public long getAlbumId() {
		return trackId(4);
	}

	public long getArtistId() {
		return trackId(5);
	}

	public String getPath() {
		return trackField(6);
	}

	public synchronized long[] getQueue() {
		long[] ids = new long[queue.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((Long) queue.get(i)).longValue();
		return ids;
	}

	public synchronized int getQueuePosition() {
		return queuePosition;
	}

	public synchronized void setQueuePosition(int pos) {
		playAt(pos);
	}

	/**
	 * action 1 plays the ids now, 2 puts them after the current track, any other value adds them
	 * at the end. An empty queue starts at the first one added.
	 */
	public synchronized void enqueue(long[] ids, int action) {
		// Example: in a queue of 3 playing position 1, two ids with action 2 go in at 2 and 3, and
		// the old entry 2 moves to 4. With an empty queue, position -1 makes actions 1 and 2
		// insert at 0 as well.
		int at = action == 1 || action == 2 ? queuePosition + 1 : queue.size();
		for (int i = 0; i < ids.length; i++)
			queue.add(at + i, Long.valueOf(ids[i]));
		if (action == 1)
			playAt(at);
		else if (queuePosition < 0)
			queuePosition = at;
	}

	public synchronized void moveQueueItem(int from, int to) {
		// The item is removed before it is inserted, so to is an index in the shortened list.
		queue.add(to, queue.remove(from));
		// Example at position 2: moving 0 to 3 shifts the current track down to 1, and moving 4 to
		// 1 shifts it up to 3.
		if (queuePosition == from)
			queuePosition = to;
		else if (from < queuePosition && to >= queuePosition)
			queuePosition--;
		else if (from > queuePosition && to <= queuePosition)
			queuePosition++;
	}

	/**
	 * Removes the queue entries first to last (inclusive) and returns how many went. Removing the
	 * open track stops it.
	 */
	public synchronized int removeTracks(int first, int last) {
		// Both bounds are clamped to the queue, so an out-of-range request removes only the
		// entries that exist.
		if (first < 0)
			first = 0;
		if (last >= queue.size())
			last = queue.size() - 1;
		if (first > last)
			return 0;
		// Removing from the end keeps the lower indexes valid while the loop runs.
		for (int i = last; i >= first; i--)
			queue.remove(i);
		// Example: removing 2 to 4 while at 6 leaves the current track at 3.
		if (queuePosition > last)
			queuePosition -= last - first + 1;
		else if (queuePosition >= first) {
			stop();
			// The entry after the range now sits at first and becomes current without starting; -1
			// when the range reached the end.
			queuePosition = first < queue.size() ? first : -1;
		}
		return last - first + 1;
	}

	public synchronized int removeTrack(long id) {
		int count = 0;
		// Walks backwards so each removal leaves the indexes still to be checked unchanged; every
		// copy of the id is removed.
		for (int i = queue.size() - 1; i >= 0; i--)
			if (((Long) queue.get(i)).longValue() == id)
				count += removeTracks(i, i);
		return count;
	}

	public int getShuffleMode() {
		return shuffleMode;
	}

	/**
	 * Mode values are stored unchecked; next and prev compare them with MusicController's
	 * constants.
	 */
	public void setShuffleMode(int mode) {
		shuffleMode = mode;
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(int mode) {
		repeatMode = mode;
	}

	// the number of external storage volumes that hold media
	public int getMediaMountedCount() {
		return MediaStore.getExternalVolumeNames(context).size();
	}
}
