package com.app.player.ipc;

import android.os.IInterface;
import android.os.RemoteException;

// Stand-in for the third-party music app's player interface that MediaPlaybackServiceStub
// serves and MediaPlaybackServiceProxy calls.
public interface MediaPlaybackService extends IInterface {
	public void openFile(String path, boolean notify) throws RemoteException;
	public void openFileAsync(String path) throws RemoteException;
	public void open(long[] list, int position) throws RemoteException;
	public int getQueuePosition() throws RemoteException;
	public boolean isPlaying() throws RemoteException;
	public void stop() throws RemoteException;
	public void pause() throws RemoteException;
	public void play() throws RemoteException;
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
	public void enqueue(long[] list, int action) throws RemoteException;
	public long[] getQueue() throws RemoteException;
	public void moveQueueItem(int from, int to) throws RemoteException;
	public void setQueuePosition(int index) throws RemoteException;
	public String getPath() throws RemoteException;
	public long getAudioId() throws RemoteException;
	public void setShuffleMode(int mode) throws RemoteException;
	public int getShuffleMode() throws RemoteException;
	public int removeTracks(int first, int last) throws RemoteException;
	public int removeTrack(long id) throws RemoteException;
	public void setRepeatMode(int mode) throws RemoteException;
	public int getRepeatMode() throws RemoteException;
	public int getMediaMountedCount() throws RemoteException;
}
