/*
 * Receives Binder transactions for a media playback service and turns each numeric code into a
 * call on an abstract service method that a subclass implements. Clients get a handle through
 * asInterface. It returns the local object when the binder lives in the same process and otherwise
 * wraps the binder in MediaPlaybackServiceProxy. On the receiving side, onTransact checks the
 * interface token and reads the arguments in the order the sender wrote them. It then calls the
 * method and writes an exception-free header, followed by any return value, into reply.
 */
package com.app.player.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Subclasses supply the playback behaviour, while this abstract base holds only the marshalling
 * and the dispatch by code.
 */
public abstract class MediaPlaybackServiceStub extends Binder implements MediaPlaybackService {
    /**
     * Interface token that every enforceInterface call checks and that the interface query
     * returns, so both ends must use the same string.
     */
    private static final String DESCRIPTOR = "com.miui.player.IMediaPlaybackService";
    /**
     * Codes run from 1 to 31 with no gaps, and the case body in onTransact decides which method a
     * code runs, so read the case body and not the constant's name.
     */
    static final int TRANSACTION_getAlbumArtPath = 16;
    static final int TRANSACTION_getAlbumId = 12;
    static final int TRANSACTION_getAlbumName = 13;
    static final int TRANSACTION_getArtistName = 11;
    static final int TRANSACTION_getAudioId = 14;
    static final int TRANSACTION_getAudioSessionId = 17;
    static final int TRANSACTION_getDuration = 23;
    static final int TRANSACTION_getIndexOf = 27;
    static final int TRANSACTION_getIndexOfAudioId = 28;
    static final int TRANSACTION_getPlaylistId = 31;
    static final int TRANSACTION_getPosition = 24;
    static final int TRANSACTION_getQueue = 15;
    static final int TRANSACTION_getQueuePosition = 4;
    static final int TRANSACTION_getRepeatMode = 19;
    static final int TRANSACTION_getSessionId = 20;
    static final int TRANSACTION_getShuffleMode = 18;
    static final int TRANSACTION_getTrackName = 10;
    static final int TRANSACTION_enqueueIds = 30;
    static final int TRANSACTION_isPlaying = 5;
    static final int TRANSACTION_moveQueueItem = 21;
    static final int TRANSACTION_enqueue = 3;
    static final int TRANSACTION_next = 9;
    static final int TRANSACTION_openFile = 1;
    static final int TRANSACTION_openPath = 2;
    static final int TRANSACTION_play = 7;
    static final int TRANSACTION_prev = 6;
    static final int TRANSACTION_removeQueueItem = 22;
    static final int TRANSACTION_seek = 25;
    static final int TRANSACTION_setRepeatMode = 26;
    static final int TRANSACTION_setShuffleMode = 29;
    static final int TRANSACTION_stop = 8;

    public MediaPlaybackServiceStub() {
        // Registering under DESCRIPTOR makes queryLocalInterface on this binder return this
        // object, which lets asInterface skip the proxy for in-process callers.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null, a local object of the right type is returned as is, and any other
     * binder is wrapped in a new proxy.
     */
    public static MediaPlaybackService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // A local object registered under this descriptor but of another type is handled like a
        // remote binder.
        if (iin == null || !(iin instanceof MediaPlaybackService)) {
            return new MediaPlaybackServiceProxy(obj);
        }
        return (MediaPlaybackService) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean tmpBoolean;
        switch (code) {
            case TRANSACTION_openFile /*1*/:
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                // Booleans travel as ints, so any nonzero value, such as 1 or -1, becomes true.
                tmpBoolean = data.readInt() != 0;
                openFile(_arg0, tmpBoolean);
                reply.writeNoException();
                return true;
            case TRANSACTION_openPath /*2*/:
                data.enforceInterface(DESCRIPTOR);
                openFileAsync(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_enqueue /*3*/:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the long array is read before the
                // int. createLongArray returns null when the sender wrote a negative length.
                open(data.createLongArray(), data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_getQueuePosition /*4*/:
                data.enforceInterface(DESCRIPTOR);
                int _result = getQueuePosition();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case TRANSACTION_isPlaying /*5*/:
                data.enforceInterface(DESCRIPTOR);
                boolean _result2 = isPlaying();
                reply.writeNoException();
                // Writes 1 for true and 0 for false, since the constant used here has the value 1.
                reply.writeInt(_result2 ? TRANSACTION_openFile : 0);
                return true;
            case TRANSACTION_prev /*6*/:
                data.enforceInterface(DESCRIPTOR);
                // Codes 6 to 10 call stop, pause, play, prev and next in that order, and each
                // reply holds only the header.
                stop();
                reply.writeNoException();
                return true;
            case TRANSACTION_play /*7*/:
                data.enforceInterface(DESCRIPTOR);
                pause();
                reply.writeNoException();
                return true;
            case TRANSACTION_stop /*8*/:
                data.enforceInterface(DESCRIPTOR);
                play();
                reply.writeNoException();
                return true;
            case TRANSACTION_next /*9*/:
                data.enforceInterface(DESCRIPTOR);
                prev();
                reply.writeNoException();
                return true;
            case TRANSACTION_getTrackName /*10*/:
                data.enforceInterface(DESCRIPTOR);
                next();
                reply.writeNoException();
                return true;
            case TRANSACTION_getArtistName /*11*/:
                data.enforceInterface(DESCRIPTOR);
                // Codes 11 and 12 reply with duration and position as longs after the header.
                long _result3 = duration();
                reply.writeNoException();
                reply.writeLong(_result3);
                return true;
            case TRANSACTION_getAlbumId /*12*/:
                data.enforceInterface(DESCRIPTOR);
                long _result4 = position();
                reply.writeNoException();
                reply.writeLong(_result4);
                return true;
            case TRANSACTION_getAlbumName /*13*/:
                data.enforceInterface(DESCRIPTOR);
                // The seek target arrives as a long, and the long that seek returns is sent back.
                long _result5 = seek(data.readLong());
                reply.writeNoException();
                reply.writeLong(_result5);
                return true;
            case TRANSACTION_getAudioId /*14*/:
                data.enforceInterface(DESCRIPTOR);
                // Codes 14, 15 and 17 reply with strings, and codes 16 and 18 reply with longs.
                String _result6 = getTrackName();
                reply.writeNoException();
                reply.writeString(_result6);
                return true;
            case TRANSACTION_getQueue /*15*/:
                data.enforceInterface(DESCRIPTOR);
                String _result7 = getAlbumName();
                reply.writeNoException();
                reply.writeString(_result7);
                return true;
            case TRANSACTION_getAlbumArtPath /*16*/:
                data.enforceInterface(DESCRIPTOR);
                long _result8 = getAlbumId();
                reply.writeNoException();
                reply.writeLong(_result8);
                return true;
            case TRANSACTION_getAudioSessionId /*17*/:
                data.enforceInterface(DESCRIPTOR);
                String _result9 = getArtistName();
                reply.writeNoException();
                reply.writeString(_result9);
                return true;
            case TRANSACTION_getShuffleMode /*18*/:
                data.enforceInterface(DESCRIPTOR);
                long _result10 = getArtistId();
                reply.writeNoException();
                reply.writeLong(_result10);
                return true;
            case TRANSACTION_getRepeatMode /*19*/:
                data.enforceInterface(DESCRIPTOR);
                // Takes the same array-then-int arguments as code 3 but passes them to enqueue
                // instead of open.
                enqueue(data.createLongArray(), data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_getSessionId /*20*/:
                data.enforceInterface(DESCRIPTOR);
                // writeLongArray writes a length of -1 for a null array, which createLongArray on
                // the other side turns back into null.
                long[] _result11 = getQueue();
                reply.writeNoException();
                reply.writeLongArray(_result11);
                return true;
            case TRANSACTION_moveQueueItem /*21*/:
                data.enforceInterface(DESCRIPTOR);
                // The first int read becomes the first argument, so the sender must write the two
                // ints in parameter order.
                moveQueueItem(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_removeQueueItem /*22*/:
                data.enforceInterface(DESCRIPTOR);
                setQueuePosition(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_getDuration /*23*/:
                data.enforceInterface(DESCRIPTOR);
                String _result12 = getPath();
                reply.writeNoException();
                reply.writeString(_result12);
                return true;
            case TRANSACTION_getPosition /*24*/:
                data.enforceInterface(DESCRIPTOR);
                long _result13 = getAudioId();
                reply.writeNoException();
                reply.writeLong(_result13);
                return true;
            case TRANSACTION_seek /*25*/:
                data.enforceInterface(DESCRIPTOR);
                // Code 25 sets the shuffle mode and code 26 reads it back, while codes 29 and 30
                // do the same for the repeat mode.
                setShuffleMode(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_setRepeatMode /*26*/:
                data.enforceInterface(DESCRIPTOR);
                int _result14 = getShuffleMode();
                reply.writeNoException();
                reply.writeInt(_result14);
                return true;
            case TRANSACTION_getIndexOf /*27*/:
                data.enforceInterface(DESCRIPTOR);
                // Code 27 takes two ints and code 28 takes one long, and each replies with the int
                // the removal returns.
                int _result15 = removeTracks(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result15);
                return true;
            case TRANSACTION_getIndexOfAudioId /*28*/:
                data.enforceInterface(DESCRIPTOR);
                int _result16 = removeTrack(data.readLong());
                reply.writeNoException();
                reply.writeInt(_result16);
                return true;
            case TRANSACTION_setShuffleMode /*29*/:
                data.enforceInterface(DESCRIPTOR);
                setRepeatMode(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_enqueueIds /*30*/:
                data.enforceInterface(DESCRIPTOR);
                int _result17 = getRepeatMode();
                reply.writeNoException();
                reply.writeInt(_result17);
                return true;
            case TRANSACTION_getPlaylistId /*31*/:
                data.enforceInterface(DESCRIPTOR);
                int _result18 = getMediaMountedCount();
                reply.writeNoException();
                reply.writeInt(_result18);
                return true;
            // This is the value of IBinder.INTERFACE_TRANSACTION. The reply is the descriptor
            // alone, with no token check and no exception header.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Binder.onTransact handles the framework's own codes and returns false for any
                // other code.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
