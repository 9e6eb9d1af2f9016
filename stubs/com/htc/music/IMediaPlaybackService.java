package com.htc.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

// Stand-in for the HTC music app's player interface. That app is not here, so Stub reaches
// only a player object in this process.
public interface IMediaPlaybackService extends IInterface {
	public boolean isPlaying() throws RemoteException;
	public void play() throws RemoteException;
	public void pause() throws RemoteException;
	public void stop() throws RemoteException;
	public void prev() throws RemoteException;
	public void next() throws RemoteException;
	public long duration() throws RemoteException;
	public long position() throws RemoteException;
	public long seek(long pos) throws RemoteException;
	public String getTrackName() throws RemoteException;
	public String getAlbumName() throws RemoteException;
	public long getAlbumId() throws RemoteException;
	public String getArtistName() throws RemoteException;
	public long getArtistId() throws RemoteException;
	public long getAudioId() throws RemoteException;
	public String getPath() throws RemoteException;
	public int[] getQueue() throws RemoteException;
	public int getQueuePosition() throws RemoteException;
	public void setQueuePosition(int index) throws RemoteException;
	public int getShuffleMode() throws RemoteException;
	public void setShuffleMode(int mode) throws RemoteException;
	public int getRepeatMode() throws RemoteException;
	public void setRepeatMode(int mode) throws RemoteException;
	public void enqueue(int[] list, int action) throws RemoteException;
	public void moveQueueItem(int from, int to) throws RemoteException;
	public int removeTracks(int first, int last) throws RemoteException;
	public int removeTrack(int id) throws RemoteException;
	public int getMediaMountedCount() throws RemoteException;

	/**
	 * onTransact is not overridden, so binder calls never reach these methods; AIDL-generated
	 * stubs decode them there.
	 */
	public static abstract class Stub extends Binder implements IMediaPlaybackService {
		private static final String DESCRIPTOR = "com.htc.music.IMediaPlaybackService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder from another process yields null here, where AIDL-generated code wraps it in a
		 * proxy.
		 */
		public static IMediaPlaybackService asInterface(IBinder obj) {
			return obj == null ? null : (IMediaPlaybackService) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
