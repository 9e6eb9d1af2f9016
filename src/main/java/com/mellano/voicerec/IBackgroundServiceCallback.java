/*
 * Defines the notifications the background service sends to a registered client, as a binder
 * interface carrying status codes, counts, volume, progress and text messages; each method may
 * throw RemoteException when delivered across processes.
 */
package com.mellano.voicerec;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Pass an implementation to IBackgroundService.registerCallback to receive these calls.
 */
public interface IBackgroundServiceCallback extends IInterface {
	public void onStatus(int status)         throws RemoteException;
	public void onDelay(int value)          throws RemoteException;
	public void onCount(int count)          throws RemoteException;
	public void onVolume(int volume)        throws RemoteException;
	public void onStateChanged(int state)   throws RemoteException;
	public void onError(int code)           throws RemoteException;
	public void onWarning(String msg)       throws RemoteException;
	public void onNotify(String a, int b)   throws RemoteException;
	public void onMessage(String a)    	    throws RemoteException;
	public void onProgress(int position)    throws RemoteException;
	public void onStarted()					throws RemoteException;
}
