package com.app.player.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

// Stand-in for the client side of the third-party player interface: parcels each call with
// the number and argument order that MediaPlaybackServiceStub.onTransact reads.
class MediaPlaybackServiceProxy implements MediaPlaybackService {
	private final IBinder remote;

	MediaPlaybackServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	public IBinder asBinder() { return remote; }

	private Parcel args() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken("com.miui.player.IMediaPlaybackService");
		return data;
	}

	private Parcel call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			data.recycle();
		}
		return reply;
	}

	private void run(int code, Parcel data) throws RemoteException { call(code, data).recycle(); }

	private int callInt(int code, Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		int result = reply.readInt();
		reply.recycle();
		return result;
	}

	private long callLong(int code, Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		long result = reply.readLong();
		reply.recycle();
		return result;
	}

	private String callString(int code) throws RemoteException {
		Parcel reply = call(code, args());
		String result = reply.readString();
		reply.recycle();
		return result;
	}

	private Parcel args(int a) { Parcel d = args(); d.writeInt(a); return d; }

	private Parcel args(int a, int b) { Parcel d = args(a); d.writeInt(b); return d; }

	private Parcel args(long[] list, int a) { Parcel d = args(); d.writeLongArray(list); d.writeInt(a); return d; }

	public void openFile(String path, boolean notify) throws RemoteException {
		Parcel d = args();
		d.writeString(path);
		d.writeInt(notify ? 1 : 0);
		run(1, d);
	}

	public void openFileAsync(String path) throws RemoteException {
		Parcel d = args();
		d.writeString(path);
		run(2, d);
	}

	public void open(long[] list, int position) throws RemoteException { run(3, args(list, position)); }
	public int getQueuePosition() throws RemoteException { return callInt(4, args()); }
	public boolean isPlaying() throws RemoteException { return callInt(5, args()) != 0; }
	public void stop() throws RemoteException { run(6, args()); }
	public void pause() throws RemoteException { run(7, args()); }
	public void play() throws RemoteException { run(8, args()); }
	public void prev() throws RemoteException { run(9, args()); }
	public void next() throws RemoteException { run(10, args()); }
	public long duration() throws RemoteException { return callLong(11, args()); }
	public long position() throws RemoteException { return callLong(12, args()); }

	public long seek(long pos) throws RemoteException {
		Parcel d = args();
		d.writeLong(pos);
		return callLong(13, d);
	}

	public String getTrackName() throws RemoteException { return callString(14); }
	public String getAlbumName() throws RemoteException { return callString(15); }
	public long getAlbumId() throws RemoteException { return callLong(16, args()); }
	public String getArtistName() throws RemoteException { return callString(17); }
	public long getArtistId() throws RemoteException { return callLong(18, args()); }
	public void enqueue(long[] list, int action) throws RemoteException { run(19, args(list, action)); }

	public long[] getQueue() throws RemoteException {
		Parcel reply = call(20, args());
		long[] result = reply.createLongArray();
		reply.recycle();
		return result;
	}

	public void moveQueueItem(int from, int to) throws RemoteException { run(21, args(from, to)); }
	public void setQueuePosition(int index) throws RemoteException { run(22, args(index)); }
	public String getPath() throws RemoteException { return callString(23); }
	public long getAudioId() throws RemoteException { return callLong(24, args()); }
	public void setShuffleMode(int mode) throws RemoteException { run(25, args(mode)); }
	public int getShuffleMode() throws RemoteException { return callInt(26, args()); }
	public int removeTracks(int first, int last) throws RemoteException { return callInt(27, args(first, last)); }

	public int removeTrack(long id) throws RemoteException {
		Parcel d = args();
		d.writeLong(id);
		return callInt(28, d);
	}

	public void setRepeatMode(int mode) throws RemoteException { run(29, args(mode)); }
	public int getRepeatMode() throws RemoteException { return callInt(30, args()); }
	public int getMediaMountedCount() throws RemoteException { return callInt(31, args()); }
}
