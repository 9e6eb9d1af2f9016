/*
 * Declares the operations a client can invoke on the background service through a binder, since
 * the interface extends IInterface. Every method declares RemoteException because a call may cross
 * a process boundary and fail there. The members cover enabling and polling control, registering
 * IBackgroundServiceCallback listeners, reading preferences and values, and building Intents for
 * commands, dialing and messages. They also cover pattern and database checks, audio and timing
 * setters, and lifecycle calls such as load, save, start and stop. No behaviour is defined here;
 * the service implementation supplies it.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBackgroundService extends IInterface {
	public void    setEnabled(boolean value) throws RemoteException;
	public void    startPolling() throws RemoteException;
	public void    stopPolling() throws RemoteException;
	public String  getPreference(String command) throws RemoteException;
	
	/**
	 * Registers a listener that receives IBackgroundServiceCallback notifications;
	 * unregisterCallback takes the same object to remove it.
	 */
	public void registerCallback(IBackgroundServiceCallback cb) throws RemoteException;
	public void unregisterCallback(IBackgroundServiceCallback cb) throws RemoteException;
	
	public void scheduleAlarm(String a,String b,int c,String[] d) throws RemoteException;
	public void sendMessage(String a,String b,String c, int d,String[] e) throws RemoteException;
	public int getStatus() throws RemoteException;
	public int setMode(int newNode) throws RemoteException;
	public void recordEvent(int a, long b, boolean c, float d, double e, String f) throws RemoteException;
	/**
	 * These return an Intent built by the service; the caller decides whether to start it.
	 */
	public Intent createIntentFor(String command) throws RemoteException;
	public Intent createDialIntent(String name, String number) throws RemoteException;
	public Intent createMessageIntent(String name, String number) throws RemoteException;
	public Intent createIntentWith(String message, String id, boolean shouldSpeak) throws RemoteException;
	public Intent buildIntent(String line, String name,boolean doBailOut) throws RemoteException;
	/**
	 * buildIntent takes the same three arguments and returns an Intent rather than a boolean.
	 */
	public boolean isEnabledFor(String line,String name, boolean doBailOut) throws RemoteException;
	public boolean matchesPattern(String a,String b) throws RemoteException;
	public String getValue(String command) throws RemoteException;
	public boolean hasEntry(String dbName, String line) throws RemoteException;
	public void reload() throws RemoteException;
	public void load() throws RemoteException;
	public void save() throws RemoteException;
	public void resetState() throws RemoteException;
	public boolean isAllowed(String dbName, String entity) throws RemoteException;
	public void setDebug(boolean isDebugEnabled) throws RemoteException;
	public boolean isRunning() throws RemoteException;
	public boolean isMatch(String a,String b) throws RemoteException;
	/**
	 * Setters for audio output and timing; each takes a single value and returns nothing.
	 */
	public void setVibrate(boolean value) throws RemoteException;
	public void setSilent(boolean value) throws RemoteException;
	public void setMuted(boolean value) throws RemoteException;
	public void setVolume(int value) throws RemoteException;
	public void setDelay(int value) throws RemoteException;
	public void setInterval(int value) throws RemoteException;
	public void notifyChanged() throws RemoteException;
	/**
	 * Each lifecycle call takes no arguments and returns nothing.
	 */
	public void flush() throws RemoteException;
	public void release() throws RemoteException;
	public void close() throws RemoteException;
	public void sync() throws RemoteException;
	public void start() throws RemoteException;
	public void stop() throws RemoteException;
	public void refresh() throws RemoteException;
}
