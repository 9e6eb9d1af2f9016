/*
 * Forwards each IBackgroundService call to shared statics: grammar, rule and recognition calls to
 * BackgroundService.commandProcessor, state, wake and timer calls to BackgroundService.instance,
 * and callback registration to BackgroundService.callbackList. The stub keeps no state of its own,
 * so every call acts on whatever those statics hold at that moment, and the service must have set
 * them before the first call. Several methods have empty bodies and change nothing.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The binder BackgroundService.onBind hands out. Grammar and recognition calls go to the service's
 * ContextHolder, the others to the service. Callers in the service's process reach it through
 * asInterface.
 */
public class BackgroundServiceStub extends Binder implements IBackgroundService {
	/**
	 * attachInterface stores the stub under this key and asInterface looks it up by the same key,
	 * so the two must stay identical.
	 */
	private static final String DESCRIPTOR = "com.mellano.voicerec.IBackgroundService";

	public BackgroundServiceStub() {
		// Attaching itself lets queryLocalInterface hand this same object to callers in this
		// process.
		attachInterface(this, DESCRIPTOR);
	}

	// null for a null binder or one from another process
	public static IBackgroundService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		return (IBackgroundService) obj.queryLocalInterface(DESCRIPTOR);
	}

	public IBinder asBinder() {
		return this;
	}

	private static ContextHolder holder() {
		// Read on every call rather than kept in a field, so the stub always reaches the holder
		// the service currently publishes.
		return BackgroundService.commandProcessor;
	}

	/**
	 * Each method forwards one-to-one, but the interface name often differs from the member it
	 * reaches (setEnabled reaches setRecognitionEnabled), so trace a call by its body, not by its
	 * name.
	 */
	public void setEnabled(boolean value) {
		holder().setRecognitionEnabled(value);
	}

	public void startPolling() {
		holder().resumeEngine();
	}

	public void stopPolling() {
		holder().suspendEngine();
	}

	public String getPreference(String modeName) {
		return holder().getExpectedRuleName(modeName);
	}

	public void registerCallback(IBackgroundServiceCallback cb) {
		// One list is shared by all clients; register and unregister go straight to it.
		BackgroundService.callbackList.register(cb);
	}

	public void unregisterCallback(IBackgroundServiceCallback cb) {
		BackgroundService.callbackList.unregister(cb);
	}

	public void scheduleAlarm(String result, String grammarName, int tid, String[] noise) {
		holder().reportResult(result, grammarName, tid, noise);
	}

	public void sendMessage(String result, String grammarName, String modeName, int tid, String[] noise) {
		// The same report as scheduleAlarm with the mode name added, sent to
		// reportResultWithGrammar.
		holder().reportResultWithGrammar(result, grammarName, modeName, tid, noise);
	}

	public int getStatus() {
		// Reads the service's lastState field directly; no message is sent.
		return BackgroundService.instance.lastState;
	}

	public int setMode(int state) {
		// The argument is returned as given, not read back from the service after
		// sendStateMessage.
		BackgroundService.instance.sendStateMessage(state);
		return state;
	}

	public void recordEvent(int a, long b, boolean c, float d, double e, String f) {
		// no service member takes these
	}

	public Intent createIntentFor(String result) {
		return holder().recognizeDefault(result);
	}

	public Intent createDialIntent(String grammar, String ruleName) {
		return holder().getParseString(grammar, ruleName);
	}

	public Intent createMessageIntent(String grammar, String ruleName) {
		return holder().getParseArray(grammar, ruleName);
	}

	public Intent createIntentWith(String grammarName, String ruleName, boolean doSensitive) {
		return holder().recognize(grammarName, ruleName, doSensitive);
	}

	public Intent buildIntent(String result, String modeName, boolean inContext) {
		return holder().recognizeInMode(result, modeName, inContext);
	}

	public boolean isEnabledFor(String modeName, String grammarName, boolean enabled) {
		// Despite the query-like name, this calls setGrammarEnabled and returns its result.
		return holder().setGrammarEnabled(modeName, grammarName, enabled);
	}

	public boolean matchesPattern(String modeName, String ruleName) {
		// Sets the expected rule name for the mode; isAllowed below does the same for the grammar
		// name.
		return holder().setExpectedRuleName(modeName, ruleName);
	}

	public String getValue(String modeName) {
		return holder().getExpectedGrammarName(modeName);
	}

	public boolean hasEntry(String modeName, String grammarName) {
		return holder().isGrammarEnabled(modeName, grammarName);
	}

	public void reload() {
		holder().initializeAsync();
	}

	public void load() {
		holder().initialize();
	}

	public void save() {
		// no service member stands for this
	}

	public void resetState() {
		holder().resetGrammars();
	}

	public boolean isAllowed(String modeName, String grammarName) {
		return holder().setExpectedGrammarName(modeName, grammarName);
	}

	public void setDebug(boolean isDebugEnabled) {
		holder().setLoggingEnabled(isDebugEnabled);
	}

	public boolean isRunning() {
		// Reports the holder's shouldHoldMessages flag, not whether the service is running.
		return holder().shouldHoldMessages();
	}

	public boolean isMatch(String modeName, String result) {
		return holder().checkRuleParse(modeName, result);
	}

	public void setVibrate(boolean value) {
		// no service member stands for this
	}

	public void setSilent(boolean value) {
		holder().setKeepResults(value);
	}

	public void setMuted(boolean value) {
		// Like the wake, timer and speech calls below, this goes to the service itself, not to the
		// holder.
		BackgroundService.instance.setWakeListening(value);
	}

	public void setVolume(int value) {
		BackgroundService.instance.sendModeMessage(value);
	}

	public void setDelay(int value) {
		BackgroundService.instance.scheduleWake(value);
	}

	public void setInterval(int value) {
		// no service member stands for this
	}

	public void notifyChanged() {
		// The check message is sent first, then the headset receiver is registered again.
		BackgroundService.instance.sendCheckMessage();
		BackgroundService.instance.registerHeadsetReceiver();
	}

	public void flush() {
		BackgroundService.instance.scheduleSleepTimer();
	}

	public void release() {
		BackgroundService.instance.stopSpeech();
	}

	public void close() {
		// no service member stands for this
	}

	public void sync() {
		BackgroundService.instance.startScreenWatcher();
	}

	public void start() {
		BackgroundService.instance.setWakeMode(true);
	}

	public void stop() {
		BackgroundService.instance.setWakeMode(false);
	}

	public void refresh() {
		BackgroundService.instance.sendRefreshMessage();
	}
}
