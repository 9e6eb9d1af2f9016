/*
 * Turns Wi-Fi, Bluetooth or the ringer's silent mode on or off from a recognized phrase.
 * processParseResults takes the first valid parse whose action tag is TurnOn or TurnOff and whose
 * function tag is not empty. It calls turn for the platform switch and fills the success or
 * failure response with the spoken function name and "on" or "off". The reply goes to the activity
 * when one is attached; otherwise the service speaks it.
 */
package com.mellano.voicerec;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * "enable ..." and "disable ..." for Wi-Fi, Bluetooth and silent mode. The service hands it these
 * phrases from the wake phrase and from location and calendar reminders that carry a command, so
 * it works without the activity.
 */
public class SwitchesMode extends VoiceRecognitionHandler {

	public SwitchesMode(ActivityMain main, GrammarLoader loader) {
		super(main, loader);
		modeIdentifier = 10022;
		modeName = "Switches";
		loader.register(this);
	}

	public SwitchesMode(ContextHolder c, GrammarLoader loader) {
		super(c, loader);
		modeIdentifier = 10022;
		modeName = "Switches";
		try {
			// The grammar path is built from modeName, so "Switches" must match the folder and
			// file of the grammar.
			RuleGrammar grammar = loader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			grammar.setKeywords(new String[] { "enable", "disable" });
			ruleGrammars.add(grammar);
		} catch (Exception e) {
			c.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			c.logException(e);
		}
	}

	/**
	 * Switches one function; false when it is not there (no Bluetooth) or refuses.
	 */
	private boolean turn(String function, boolean enable) {
		// Any RuntimeException from a manager, such as a SecurityException, becomes false, so the
		// caller picks the failure response.
		try {
			// Any function tag other than exactly "WiFi" or "BlueTooth" falls through to the
			// ringer switch below.
			if (function.equals("WiFi")) {
				return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enable);
			}
			if (function.equals("BlueTooth")) {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				// With no adapter the && short-circuits to false and neither enable nor disable is
				// called.
				return adapter != null && (enable ? adapter.enable() : adapter.disable());
			}
			// silent mode keeps the vibration, as the settings mode does
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(enable ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Override
	public boolean processParseResults(String text, Vector parses, boolean doNotPrint) {
		Iterator it = parses.iterator();
		while (it.hasNext()) {
			RuleParse rp = (RuleParse) it.next();
			if (!checkRuleParse(rp))
				continue;
			String action = (String) parser.getTagValue("action", rp);
			String function = (String) parser.getTagValue("function", rp);
			// Parses with another action or an empty function are skipped, so a later parse in the
			// vector can still match.
			if (!action.equals("TurnOn") && !action.equals("TurnOff") || function.equals(""))
				continue;
			boolean enable = action.equals("TurnOn");
			// Index 0 is used when turn succeeds and 1 when it fails. For example, "disable
			// Bluetooth" on a device with no adapter gets false from turn, so it picks 1, and
			// &onOrOff becomes "off".
			String response = getResponse(modeName + "/" + modeName, turn(function, enable) ? 0 : 1)
					.replace("&function", (String) parser.getTagValue("functionName", rp)).replace("&onOrOff", enable ? "on" : "off");
			logHistory(text, response);
			if (parent != null) {
				parent.showUserText(text, 1);
				parent.respond(response, 0);
			} else {
				// Without an activity the service speaks the reply itself and gets this handler as
				// the listener.
				service.service.speakWithListener(response, 0, this);
			}
			// Only the first matching parse is acted on.
			return true;
		}
		// the service opens the activity with a phrase no parse took
		if (parent == null || doNotPrint)
			return false;
		parent.showUserText(text, 1);
		parent.respond("I'm sorry can you say that again?", modeIdentifier);
		return true;
	}
}
