/*
 * Runs the assistant's settings. It builds a two-level settings list, cycles a setting's value
 * each time its row is tapped, saves values through currentState, and pushes stored values onto
 * the device and the interface in applySettings. Spoken commands arrive in processParseResults,
 * which queries or switches settings, captures new wake, let-go and swipe phrases, and confirms a
 * new first name. getMainMenuItems must run before any row tap, because it sizes subMenuExpanded.
 * The row order built by getSettingItems must match the value indices that listItemSelected tests.
 * pendingItem, alternatives and retryPrompt carry state from one callback to the next.
 */
package com.mellano.voicerec;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Many paths test parent and service for null before using them, because this mode can be built
 * for the activity or for a ContextHolder. Several spoken commands return false when service is
 * set.
 */
public class SettingsMode extends VoiceRecognitionHandler {
	/**
	 * Main menu labels in display order. listItemSelected indexes this list with the value of the
	 * tapped main-menu row.
	 */
	ArrayList menuItems;
	/**
	 * For each main menu entry, the number of setting rows currently inserted beneath it; zero
	 * means collapsed. Each getMainMenuItems call replaces it with a fresh all-zero array.
	 */
	int[] subMenuExpanded;

	/**
	 * Candidate phrases for a pending phrase capture. Once addTryAgainMsg has run, the last entry
	 * is the try-again option, and listItemSelected maps a chosen index back into this list.
	 */
	private ArrayList alternatives;
	/**
	 * First name waiting for the confirmchange rule. ChangeName sets it, and it is stored only
	 * after a confirming reply.
	 */
	String newName;
	/**
	 * Rule class names given to the parser to enable or activate the new-phrase and confirm-change
	 * grammars.
	 */
	private static String getNewPhraseClassName = "com.mellano.GetNewPhrase";
	private static String confirmChangeClassName = "com.mellano.ConfirmChange";
	/**
	 * Spoken when the try-again entry of an alternatives list is chosen. When it is null, the
	 * reply falls back to Say again.
	 */
	private String retryPrompt;
	/**
	 * Cached together with daysRemaining on the first getMainMenuItems call; null means not yet
	 * computed.
	 */
	String versionName = null;
	String daysRemaining = null;
	/**
	 * Names of the device accounts of type com.google, filled by selectGoogleAccount. The index
	 * from the SelectAccount list points into it.
	 */
	ArrayList googleAccounts;
	/**
	 * Cycle lists for nextItem. hourOptions holds 24 entries from 12 am to 11 pm and drives the
	 * Facebook check and birthday times.
	 */
	ArrayList hourOptions;
	ArrayList maxPostCounts, maxPostAges;
	/**
	 * Display row of the setting that is waiting for typed input. setPassword and setUsername read
	 * its label to decide what the input is for.
	 */
	private int pendingItem;
	/**
	 * Profile records as String arrays. Element 0 is passed to setCurrentProfile and element 1 is
	 * the name shown.
	 */
	ArrayList profiles;
	/**
	 * Result of queryProfiles(null). Element 1 is shown as the active profile name; null means no
	 * profile is active and the row shows Default.
	 */
	String[] activeProfile;
	/**
	 * Auxiliary grammars, assigned only by the ContextHolder constructor. They start disabled and
	 * resetGrammarsRemote disables them again.
	 */
	RuleGrammar getNewPhraseGrammar, confirmChangeGrammar;
	/**
	 * Fetched lazily from the system service the first time Wi-Fi is read or switched.
	 */
	WifiManager wifiManager;
	/**
	 * Non-null exactly while the flashlight counts as on. It is created and cleared inside
	 * UI-thread runnables.
	 */
	Flashlight flashlight;

	/**
	 * Activity-side constructor. It registers this mode with the shared grammar loader and builds
	 * the fixed option lists that nextItem cycles through for the Facebook settings.
	 */
	public SettingsMode(ActivityMain parent, GrammarLoader mainGrammarLoader) {
		super(parent, mainGrammarLoader);
		// Mode id 10003. ChangeName hands its question to the mode whose id is one lower and casts
		// that mode to SetupMode.
		modeIdentifier = 10003;
		modeName = "Settings";

		mainGrammarLoader.register(this);

		hourOptions = new ArrayList();
		hourOptions.add("12 am");
		hourOptions.add("1 am");
		hourOptions.add("2 am");
		hourOptions.add("3 am");
		hourOptions.add("4 am");
		hourOptions.add("5 am");
		hourOptions.add("6 am");
		hourOptions.add("7 am");
		hourOptions.add("8 am");
		hourOptions.add("9 am");
		hourOptions.add("10 am");
		hourOptions.add("11 am");
		hourOptions.add("12 pm");
		hourOptions.add("1 pm");
		hourOptions.add("2 pm");
		hourOptions.add("3 pm");
		hourOptions.add("4 pm");
		hourOptions.add("5 pm");
		hourOptions.add("6 pm");
		hourOptions.add("7 pm");
		hourOptions.add("8 pm");
		hourOptions.add("9 pm");
		hourOptions.add("10 pm");
		hourOptions.add("11 pm");

		// The trailing No max entries are ordinary values, so nextItem wraps from No max back to
		// the first entry, 5 here and 10 minutes for the ages.
		maxPostCounts = new ArrayList();
		maxPostCounts.add("5");
		maxPostCounts.add("10");
		maxPostCounts.add("20");
		maxPostCounts.add("30");
		maxPostCounts.add("50");
		maxPostCounts.add("100");
		maxPostCounts.add("No max");

		maxPostAges = new ArrayList();
		maxPostAges.add("10 minutes");
		maxPostAges.add("20 minutes");
		maxPostAges.add("30 minutes");
		maxPostAges.add("1 hour");
		maxPostAges.add("2 hours");
		maxPostAges.add("6 hours");
		maxPostAges.add("12 hours");
		maxPostAges.add("24 hours");
		maxPostAges.add("No max");
	}

	/**
	 * Service-side constructor. It loads the main, new-phrase and confirm-change grammars and
	 * leaves the last two disabled until a prompt needs them. It does not fill hourOptions,
	 * maxPostCounts or maxPostAges.
	 */
	public SettingsMode(ContextHolder parent, GrammarLoader serviceGrammarLoader) {
		super(parent, serviceGrammarLoader);
		modeIdentifier = 10003;
		modeName = "Settings";
		RuleGrammar rg;

		try {
			// Grammar paths are built from modeName, giving Settings/Settings.jsgf for the main
			// grammar.
			rg = serviceGrammarLoader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			ruleGrammars.add(rg);

			getNewPhraseGrammar = serviceGrammarLoader.loadGrammar(modeName + "/GetNewPhrase.jsgf", this);
			getNewPhraseGrammar.setEnabled(false);
			ruleGrammars.add(getNewPhraseGrammar);

			confirmChangeGrammar = serviceGrammarLoader.loadGrammar(modeName + "/ConfirmChange.jsgf", this);
			confirmChangeGrammar.setEnabled(false);
			ruleGrammars.add(confirmChangeGrammar);
		} catch (Exception e) {
			parent.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			parent.logException(e);
		}
	}

	/**
	 * Switches GPS only when the current state differs from enable. It reads the allowed location
	 * providers and checks for gps, and on a mismatch it broadcasts an intent to the Settings
	 * widget provider with data 3. The intent carries no target state, so it is sent only on a
	 * mismatch.
	 */
	private void setGpsEnabled(boolean enable) {
		// Uses the activity's content resolver when there is an activity, and the service's
		// otherwise.
		boolean gpsState = (Settings.Secure.getString((parent != null) ? parent.getContentResolver() : service.service.getContentResolver(),
						   Settings.Secure.LOCATION_PROVIDERS_ALLOWED).contains("gps"));
		if (gpsState != enable) {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			intent.setData(Uri.parse("3"));
			// Sent through whichever of parent and service exist; when both exist it goes out
			// twice.
			if (parent != null)
				parent.sendBroadcast(intent);
			if (service != null)
				service.service.sendBroadcast(intent);
		}
	}

	/**
	 * Reads the mobile-data state by reflection: it takes the ConnectivityManager's private
	 * mService field and calls getMobileDataEnabled on that object. Any exception, such as a
	 * missing field or method, gives false, so false means either off or unknown.
	 */
	private boolean isMobileDataEnabled(Context context) {
		try {
			ConnectivityManager manager = null;
			Object mService = null;
			Class<?> mCMClass = null;
			Field mServiceField = null;

			manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			mCMClass = Class.forName(manager.getClass().getName());
			mServiceField = mCMClass.getDeclaredField("mService");
			mServiceField.setAccessible(true);
			mService = mServiceField.get(manager);
			mCMClass = Class.forName(mService.getClass().getName());
			Method m = mCMClass.getDeclaredMethod("getMobileDataEnabled");
			m.setAccessible(true);
			return ((Boolean) m.invoke(mService)).booleanValue();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Follows the same reflection path as isMobileDataEnabled but calls setMobileDataEnabled with
	 * a boolean. It returns true only when the call finished without an exception; callers use
	 * false to speak a refusal.
	 */
	private boolean setMobileDataEnabled(Context context, boolean enabled) {
		try {
			ConnectivityManager manager = null;
			Object mService = null;
			Class<?> mCMClass = null;
			Field mServiceField = null;

			manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			mCMClass = Class.forName(manager.getClass().getName());
			mServiceField = mCMClass.getDeclaredField("mService");
			mServiceField.setAccessible(true);
			mService = mServiceField.get(manager);
			mCMClass = Class.forName(mService.getClass().getName());
			Method m = mCMClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			m.setAccessible(true);
			m.invoke(mService, enabled);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Reports On when gps appears in the allowed location providers. Unlike setGpsEnabled it reads
	 * only through parent, so it needs the activity.
	 */
	private String getGpsState() {
		if (Settings.Secure.getString(parent.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).contains("gps"))
			return "On";
		return "Off";
	}

	/**
	 * Speaks the prompt and opens text input, passing the first argument on to showTextInput. At
	 * its one call here that argument is the stored Evernote username. The typed answer comes back
	 * later through setUsername. The method always returns null.
	 */
	public String respondAndListen(String filename, String text) {
		parent.say(text, -1);
		parent.showTextInput(true, this, filename);
		return null;
	}

	/**
	 * Returns the entry after item, wrapping at the end. With hourOptions, 11 pm is at index 23;
	 * adding one gives 24, which wraps to 0, so the result is 12 am. An item not in the list,
	 * including null, gives indexOf -1, which becomes 0, so the first entry is returned.
	 */
	public String nextItem(String item, ArrayList options) {
		int index = options.indexOf(item);
		index++;
		if (index >= options.size())
			index = 0;
		return (String) options.get(index);
	}

	/**
	 * Builds the rows shown under one main menu entry as Label : value strings. A missing setting
	 * gets its default and is saved, so later taps in listItemSelected can call equals on
	 * getSetting without null checks. Each branch's row order is the index order listItemSelected
	 * matches against value, so a row added or moved here must move there too. An unmatched key
	 * returns an empty list.
	 */
	public ArrayList getSettingItems(String key) {
		ArrayList items;

		items = new ArrayList();
		// The store and active profile are re-read on every call, so the rows reflect a profile
		// switched since the last call.
		currentState = parent.settings;
		activeProfile = currentState.queryProfiles(null);

		// Uses startsWith because the main menu label carries the active profile name, as in
		// PROFILES <i>Work</i>, and that full label comes back as the key.
		if (key.startsWith("PROFILES")) {
			String value, autoCar, autoBT, autoPower;

			value = currentState.getSetting("UseProfiles");
			if (value == null) {
				value = "Yes";
				currentState.storeValue("UseProfiles", value);
			}

			value = currentState.getSetting("ProfileAnnouncements");
			if (value == null) {
				value = "Off";
				currentState.storeValue("ProfileAnnouncements", value);
			}

			autoCar = currentState.getSetting("AutoCarProfile");
			if (autoCar == null) {
				autoCar = "Off";
				currentState.storeValue("AutoCarProfile", autoCar);
			}

			autoBT = currentState.getSetting("AutoBluetoothProfile");
			if (autoBT == null) {
				autoBT = "Off";
				currentState.storeValue("AutoBluetoothProfile", autoBT);
			}

			autoPower = currentState.getSetting("AutoPowerProfile");
			if (autoPower == null) {
				autoPower = "Off";
				currentState.storeValue("AutoPowerProfile", autoPower);
			}

			// The Profile Announcements row below uses value, which still holds the
			// ProfileAnnouncements setting from the block above.
			items.add("Use Profiles : " + currentState.getSetting("UseProfiles"));
			items.add("Active Profile : " + ((activeProfile != null) ? activeProfile[1] : "Default"));
			items.add("Profile Announcements : " + value);
			items.add("Auto Switch Car Profile : " + autoCar);
			items.add("Auto Switch Bluetooth Profile : " + autoBT);
			items.add("Auto Switch Power Profile : " + autoPower);

		} else if (key.equals("INTERFACE")) {
			String value;

			// The assistant voice is row 0 in every edition. Later INTERFACE rows shift with the
			// edition, matching the index arithmetic in listItemSelected.
			items.add(ActivityMain.assistantName + "'s Voice : " + FormatUtils.getAssistantVoice());

			// The text colour row exists only in the AVX edition. It is stored per profile with
			// the default Blue.
			if (ActivityMain.avxVersion) {
				value = currentState.getSetting("MainTextColor");
				if (value == null) {
					value = "Blue";
					currentState.setProfileValue("MainTextColor", value);
				}
				items.add(ActivityMain.assistantName + "'s Text : " + value);
			}

			items.add(FormatUtils.capitalize(SettingsStore.firstName) + "'s Voice : " + FormatUtils.getUserVoice());

			// The picture and bubble position rows exist only outside the AVX edition, which gives
			// 14 INTERFACE rows there and 13 in AVX.
			if (!ActivityMain.avxVersion) {
				items.add(ActivityMain.assistantName + "'s Picture : " + currentState.getSetting("EvaVisible"));
				items.add("Speak Bubble Position : " + currentState.getSetting("TopButtonLayout"));
			}

			// A zero font size is treated as unset and shown as 10. This default stays in memory
			// and is not saved.
			if (parent.fontSize == 0) {
				parent.fontSize = 10;
			}

			items.add("Font Size : " + Integer.toString(parent.fontSize));

			value = currentState.getSetting("ConvTimestamp");
			if (value == null) {
				value = "Off";
				currentState.setProfileValue("ConvTimestamp", value);
			}
			items.add("Conversation Timestamp : " + value);

			value = currentState.getSetting("SwipeLeft");
			if (value == null) {
				value = "clear conversation";
				currentState.setProfileValue("SwipeLeft", value);
			}
			items.add("Swipe Left : " + value);

			value = currentState.getSetting("SwipeRight");
			if (value == null) {
				value = "car mode";
				currentState.setProfileValue("SwipeRight", value);
			}
			items.add("Swipe Right : " + value);

			items.add("Shake : " + (currentState.isShakeActivityOn() ? "On" : "Off"));
			items.add("Sensitivity : " + Integer.toString(currentState.getShakeSensitivity()));
			items.add("Beep : " + currentState.getSetting("SpeakBeepSound"));

			String proximity = currentState.getSetting("ProximityEnabled");
			if (proximity == null) {
				proximity = "Off";
				currentState.setProfileValue("ProximityEnabled", proximity);
			}
			items.add("Proximity Sensor : " + proximity);

			String holdToEar = currentState.getSetting("ProximityActivation");
			if (holdToEar == null) {
				holdToEar = "Off";
				currentState.setProfileValue("ProximityActivation", holdToEar);
			}
			items.add("Hold to ear to activate : " + holdToEar);

			String headphoneActivates = currentState.getSetting("HeadphoneActivates");
			if (headphoneActivates == null) {
				headphoneActivates = "Off";
				currentState.setProfileValue("HeadphoneActivates", headphoneActivates);
			}
			items.add("Wired headphone button activates : " + headphoneActivates);

		} else if (key.equals("DEVICE")) {

			// Fetched here because the Wi-Fi default below asks the manager for the live state.
			if (wifiManager == null) {
				wifiManager = (WifiManager)parent.getSystemService(Context.WIFI_SERVICE);
			}

			String value = "";
			// Bluetooth defaults to the adapter's current state. A RuntimeException from the
			// adapter is swallowed. With no adapter the row shows Not installed, and the setting
			// is neither read nor written.
			if (parent.bluetoothAdapter != null) {
				try {
					value = currentState.getSetting("Bluetooth");
					if (value == null) {
						if (parent.bluetoothAdapter.isEnabled())
							value = "On";
						else
							value = "Off";
						currentState.setProfileValue("Bluetooth", value);
					}
				} catch (RuntimeException e) {}
			} else {
				value = "Not installed";
			}

			String str;

			str = currentState.getSetting("BlueToothNoteStream");
			if (str == null) {
				str = "No";
				currentState.setProfileValue("BlueToothNoteStream", str);
			}

			// GPS, Wi-Fi, mobile data and ringer default to the device's live state the first time
			// they are read. After that the saved value is shown even if the device changes.
			String modeText = currentState.getSetting("GPSEnabled");
			if (modeText == null) {
				modeText = getGpsState();
				currentState.setProfileValue("GPSEnabled", modeText);
			}

			String lockScreen = currentState.getSetting("ScreenLockState");
			if (lockScreen == null) {
				lockScreen = "On";
				currentState.setProfileValue("ScreenLockState", lockScreen);
			}

			String wifiState = currentState.getSetting("WifiEnabled");
			if (wifiState == null) {
				if (wifiManager.isWifiEnabled()) {
					wifiState = "On";
				} else {
					wifiState = "Off";
				}
				currentState.setProfileValue("WifiEnabled", wifiState);
			}

			String mobileState = currentState.getSetting("MobileBroadband");
			if (mobileState == null) {
				if (isMobileDataEnabled(parent)) {
					mobileState = "On";
				} else {
					mobileState = "Off";
				}
				currentState.setProfileValue("MobileBroadband", mobileState);
			}

			String ringerMode = currentState.getSetting("RingerMode");
			if (ringerMode == null) {
				// SilentMode On stands for any ringer mode other than normal, so both silent and
				// vibrate read as On.
				if (parent.audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
					ringerMode = "On";
				} else {
					ringerMode = "Off";
				}
				currentState.setProfileValue("RingerMode", ringerMode);
			}
			// These only fill in defaults; the item list below reads both settings back from the
			// store.
			if (currentState.getSetting("BlueToothMic") == null) {
				currentState.setProfileValue("BlueToothMic", "On");
			}
			if (currentState.getSetting("KeepAwake") == null) {
				currentState.setProfileValue("KeepAwake", "Off");
			}
			// Nine rows, which listItemSelected handles as indices 0 to 8: silent mode, Wi-Fi,
			// mobile broadband, Bluetooth, notification stream, Bluetooth mic, screen lock, GPS,
			// screen always on.
			items.add("SilentMode : " + ringerMode);

			items.add("WiFi : " + wifiState);
			items.add("Mobile Broadband : " + mobileState);
			items.add("BlueTooth : " + value);
			items.add("BlueTooth uses Notification Stream : " + str);
			items.add("BlueTooth Microphone : " + currentState.getSetting("BlueToothMic"));
			items.add("Screen Lock : " + lockScreen);
			items.add("GPS : " + modeText);
			items.add("Screen Always On : " + currentState.getSetting("KeepAwake"));

		} else if (key.equals("CALLS")) {

			String value;

			value = currentState.getSetting("ConfirmCalls");
			if (value == null) {
				value = "On";
				currentState.setProfileValue("ConfirmCalls", value);
			}
			// The Calls value comes from getInboundCalls, which listItemSelected cycles through
			// Speak, Display and Ignore.
			items.add("Calls : " + currentState.getInboundCalls());
			items.add("Confirm Outgoing Calls : " + value);

		} else if (key.equals("AUDIO")) {

			// IamSilent is stored inverted from what is shown. A stored Off shows On, meaning
			// audio plays; a stored Bluetooth shows Off except when Bluetooth; any other value,
			// such as On, shows Off.
			String str = currentState.getSetting("IamSilent");
			if (str == null) {
				str = "Off";
				currentState.setProfileValue("IamSilent", str);
			}
			if (str.equals("Bluetooth")) {
				str = "Off except when Bluetooth";
			} else if (str.equals("Off")) {
				str = "On";
			} else {
				str = "Off";
			}
			items.add(ActivityMain.assistantName + "'s Audio : " + str);

			str = currentState.getSetting("AudioWhenKeyboard");
			if (str == null) {
				str = "On";
				currentState.setProfileValue("AudioWhenKeyboard", str);
			}
			items.add(ActivityMain.assistantName + "'s Audio when keyboard : " + str);

			str = currentState.getSetting("ObserveSilentMode");
			if (str == null) {
				str = "On";
				currentState.setProfileValue("ObserveSilentMode", str);
			}
			items.add("Observe Phone Silent Mode : " + str);

			str = currentState.getSetting("ReadHelpDetails");
			if (str == null) {
				str = "On";
				currentState.setProfileValue("ReadHelpDetails", str);
			}
			items.add("Read Help details : " + str);

		} else if (key.equals("MISC")) {

			String str;

			// Voice responses default to the string 6. listItemSelected parses it as an int and
			// cycles it from 1 to 10.
			str = currentState.getSetting("VoiceResponses");
			if (str == null) {
				str = "6";
				currentState.setProfileValue("VoiceResponses", str);
			}

			String sugValue = currentState.getSetting("Suggestions");
			if (sugValue == null) {
				sugValue = "On";
				currentState.setProfileValue("Suggestions", sugValue);
			}

			String gkvalue = currentState.getSetting("AnswerTKQuestion");
			if (gkvalue == null) {
				gkvalue = "On";
				currentState.setProfileValue("AnswerTKQuestion", gkvalue);
			}

			String gkvalue2 = currentState.getSetting("SelectTKQuestion");
			if (gkvalue2 == null) {
				gkvalue2 = "Off";
				currentState.setProfileValue("SelectTKQuestion", gkvalue2);
			}

			if (currentState.getSetting("PlayHelloGreet") == null) {
				currentState.setProfileValue("PlayHelloGreet", "Yes");
			}
			items.add("Play Yes... greeting : " + currentState.getSetting("PlayHelloGreet"));
			items.add("Voice Responses : " + str);
			items.add(ActivityMain.assistantName + "'s Suggestions : " + sugValue);
			// Metric is read from the static flag rather than the store; applySettings loads that
			// flag from IsMetric.
			items.add("Metric Values : " + ((ActivityMain.metricValues) ? "On" : "Off"));
			items.add("Answer General Knowledge questions : " + gkvalue);
			items.add("Select General Knowledge question : " + gkvalue2);

		} else if (key.equals("WIDGET")) {

			String str;

			// WidgetBackground gets its default in every edition, although only non-AVX builds
			// list it. That is why the widget row indices differ by edition in listItemSelected.
			str = currentState.getSetting("WidgetBackground");
			if (str == null) {
				str = "Red";
				currentState.setProfileValue("WidgetBackground", str);
			}

			str = currentState.getSetting("WidgetLeftTapWake");
			if (str == null) {
				str = "On";
				currentState.setProfileValue("WidgetLeftTapWake", str);
			}

			if (!ActivityMain.avxVersion) {
				items.add("Widget : " + currentState.getSetting("WidgetBackground"));
			}

			items.add("Widget Left Tap Wake Mode : " + currentState.getSetting("WidgetLeftTapWake"));

		} else if (key.equals("ANNOUNCEMENTS")) {

			// RepeatReminderCount cycles through 1 time, 2 times and 3 times in listItemSelected.
			String repeatReminderCount = currentState.getSetting("RepeatReminderCount");
			if (repeatReminderCount == null) {
				repeatReminderCount = "1 time";
				currentState.setProfileValue("RepeatReminderCount", repeatReminderCount);
			}

			String announceTime = currentState.getSetting("NotifyTimeCommands");
			if (announceTime == null) {
				announceTime = "On";
				currentState.setProfileValue("NotifyTimeCommands", announceTime);
			}

			String announceLocation = currentState.getSetting("NotifyLocationCommands");
			if (announceLocation == null) {
				announceLocation = "On";
				currentState.setProfileValue("NotifyLocationCommands", announceLocation);
			}

			items.add("Play Reminder Messages : " + repeatReminderCount);
			items.add("Announce Time based Actions : " + announceTime);
			items.add("Announce Location Actions : " + announceLocation);
			// Calendar Alarms is read as stored and gets no default in this method.
			items.add("Calendar Alarms : " + currentState.getSetting("SpeakCalendarAlarms"));

		} else if (key.equals("EMAIL")) {

			AccountDatabase accounts;
			ArrayList accountList;
			String accountsList;
			String observeSilent;
			String hold;
			String readback;
			String prompt;
			String confirm;

			// Shows how many email accounts are configured, counted from a query with an empty
			// filter.
			accounts = new AccountDatabase(parent);
			accountList = accounts.queryAccounts("", null);
			accountsList = Integer.toString(accountList.size());

			readback = currentState.getSetting("ReadbackEmail");
			if (readback == null) {
				readback = "On";
				currentState.setProfileValue("ReadbackEmail", readback);
			}

			prompt = currentState.getSetting("PromptEmail");
			if (prompt == null) {
				prompt = "On";
				currentState.setProfileValue("PromptEmail", prompt);
			}

			confirm = currentState.getSetting("ConfirmEmail");
			if (confirm == null) {
				confirm = "On";
				currentState.setProfileValue("ConfirmEmail", confirm);
			}

			observeSilent = currentState.getSetting("ObserveSilentModeEmail");
			if (observeSilent == null) {
				observeSilent = "Off";
				currentState.setProfileValue("ObserveSilentModeEmail", observeSilent);
			}

			// Hold settings are read here with getValue(name, true) rather than getSetting.
			hold = currentState.getValue("HoldMessages", true);
			if (hold == null) {
				hold = "No";
				currentState.setProfileValue("HoldMessages", hold);
			}

			items.add("Configured Accounts : " + accountsList);
			items.add("Observe Phone Silent Mode : " + observeSilent);
			items.add("Hold Incoming Messages : " + hold);
			items.add("Readback each sentence : " + readback);
			items.add("Play prompt after sentences : " + prompt);
			items.add("Confirm Send Messages : " + confirm);

		} else if (key.equals("TEXT MESSAGING")) {

			String str;
			String str1;
			String markRead;
			String markGoogleRead;
			String readback;
			String prompt;
			String confirm;
			String sendSMSGateway;
			String observeSilent;
			String hold;
			
			// Handling options are shown in spoken form. SpeakSoftlyPrompt becomes WhisperPrompt
			// and then Whisper and Prompt, NotifyPrompt becomes Notify and Prompt, and Speak stays
			// Speak.
			str = currentState.getSMSMessages();
			if (str.startsWith("SpeakSoftly")) {
				str = str.replace("SpeakSoftly", "Whisper");
			}
			if (str.endsWith("Prompt")) {
				str = str.replace("Prompt", " and Prompt");
			}

			str1 = currentState.getSMSMessagesGoogle();
			if (str1.startsWith("SpeakSoftly")) {
				str1 = str1.replace("SpeakSoftly", "Whisper");
			}
			if (str1.endsWith("Prompt")) {
				str1 = str1.replace("Prompt", " and Prompt");
			}

			markRead = currentState.getSetting("MarkSMSRead");
			if (markRead == null) {
				markRead = "Yes";
				currentState.setProfileValue("MarkSMSRead", markRead);
			}

			markGoogleRead = currentState.getSetting("MarkGoogleSMSRead");
			if (markGoogleRead == null) {
				markGoogleRead = "Yes";
				currentState.setProfileValue("MarkGoogleSMSRead", markGoogleRead);
			}

			readback = currentState.getSetting("ReadbackTexts");
			if (readback == null) {
				readback = "On";
				currentState.setProfileValue("ReadbackTexts", readback);
			}

			prompt = currentState.getSetting("PromptTexts");
			if (prompt == null) {
				prompt = "On";
				currentState.setProfileValue("PromptTexts", prompt);
			}

			confirm = currentState.getSetting("ConfirmTexts");
			if (confirm == null) {
				confirm = "Off";
				currentState.setProfileValue("ConfirmTexts", confirm);
			}

			sendSMSGateway = currentState.getSetting("TextMessageGateway");
			if (sendSMSGateway == null) {
				sendSMSGateway = "Default";
				currentState.setProfileValue("TextMessageGateway", sendSMSGateway);
			}

			observeSilent = currentState.getSetting("ObserveSilentModeText");
			if (observeSilent == null) {
				observeSilent = "Off";
				currentState.setProfileValue("ObserveSilentModeText", observeSilent);
			}

			hold = currentState.getValue("HoldTextMessages", true);
			if (hold == null) {
				hold = "No";
				currentState.setProfileValue("HoldTextMessages", hold);
			}

			// Nine rows, matching indices 0 to 8 of the TEXT MESSAGING branch in listItemSelected.
			items.add("Reading Messages : " + str);			
			items.add("Reading Google Voice Messages : " + str1);
			items.add("Mark messages as Read : " + markRead);
			items.add("Observe Phone Silent Mode : " + observeSilent);
			items.add("Hold Incoming Messages : " + hold);
			items.add("Readback each sentence : " + readback);
			items.add("Play prompt after sentences : " + prompt);
			items.add("Confirm Send Messages : " + confirm);
			items.add("Send Messages using : " + sendSMSGateway);

		} else if (!(ActivityMain.trialVersion && !ActivityMain.registeredVersion && !ActivityMain.avxVersion) && key.equals("FACEBOOK")) {

			String facebookEnabled;
			String facebookCheckEnabled;
			
			String str = "";
			String str1 = "";
			String str2;
			String str3;

			String facebookMaxPosts;
			String facebookMaxPostAge;
			String facebookBirthdayAnnounce;
			String facebookBirthdayAnnounceTime;
			String facebookTimestamps;

			String readback;
			String prompt;
			String confirm;
			String observeSilent;
			String hold;

			facebookEnabled = currentState.getSetting("FacebookEnabled");
			if (facebookEnabled == null) {
				facebookEnabled = "No";
				currentState.setProfileValue("FacebookEnabled", facebookEnabled);
			}

			facebookCheckEnabled = currentState.getSetting("FacebookActive");
			if (facebookCheckEnabled == null) {
				facebookCheckEnabled = "No";
				currentState.setProfileValue("FacebookActive", facebookCheckEnabled);
			}

			str = currentState.getFacebookMessages();
			if (str.startsWith("SpeakSoftly")) {
				str = str.replace("SpeakSoftly", "Whisper");
			}
			if (str.endsWith("Prompt")) {
				str = str.replace("Prompt", " and Prompt");
			}

			// Check times default to entries of hourOptions so that nextItem can cycle them. A
			// stored value outside that list restarts at 12 am.
			str2 = currentState.getSetting("FacebookCheckAfter");
			if (str2 == null) {
				str2 = "8 am";
				currentState.setProfileValue("FacebookCheckAfter", str2);
			}

			str3 = currentState.getSetting("FacebookCheckUntil");
			if (str3 == null) {
				str3 = "9 pm";
				currentState.setProfileValue("FacebookCheckUntil", str3);
			}

			// The default feed interval, 30 minutes, is one of the steps listItemSelected cycles:
			// 1, 2, 5, 10, 30 and 60 minutes.
			str1 = currentState.getSetting("FacebookFeedInterval");
			if (str1 == null) {
				str1 = "30 minutes";
				currentState.setProfileValue("FacebookFeedInterval", str1);
			}

			// The defaults for maximum posts and maximum post age, 10 and 6 hours, are entries of
			// maxPostCounts and maxPostAges, so cycling starts from a known position.
			facebookMaxPosts = currentState.getSetting("FacebookMaxPosts");
			if (facebookMaxPosts == null) {
				facebookMaxPosts = "10";
				currentState.setProfileValue("FacebookMaxPosts", facebookMaxPosts);
			}

			facebookMaxPostAge = currentState.getSetting("FacebookMaxPostAge");
			if (facebookMaxPostAge == null) {
				facebookMaxPostAge = "6 hours";
				currentState.setProfileValue("FacebookMaxPostAge", facebookMaxPostAge);
			}

			facebookBirthdayAnnounce = currentState.getSetting("FacebookBirthdayAnnounce");
			if (facebookBirthdayAnnounce == null) {
				facebookBirthdayAnnounce = "No";
				currentState.setProfileValue("FacebookBirthdayAnnounce", facebookBirthdayAnnounce);
			}

			facebookBirthdayAnnounceTime = currentState.getSetting("FacebookBirthdayAnnounceTime");
			if (facebookBirthdayAnnounceTime == null) {
				facebookBirthdayAnnounceTime = "9 am";
				currentState.setProfileValue("FacebookBirthdayAnnounceTime", facebookBirthdayAnnounceTime);
			}

			facebookTimestamps = currentState.getSetting("FacebookTimestamps");
			if (facebookTimestamps == null) {
				facebookTimestamps = "Yes";
				currentState.setProfileValue("FacebookTimestamps", facebookTimestamps);
			}

			readback = currentState.getSetting("ReadbackFacebooks");
			if (readback == null) {
				readback = "On";
				currentState.setProfileValue("ReadbackFacebooks", readback);
			}

			prompt = currentState.getSetting("PromptFacebooks");
			if (prompt == null) {
				prompt = "On";
				currentState.setProfileValue("PromptFacebooks", prompt);
			}

			confirm = currentState.getSetting("ConfirmFacebooks");
			if (confirm == null) {
				confirm = "On";
				currentState.setProfileValue("ConfirmFacebooks", confirm);
			}

			observeSilent = currentState.getSetting("ObserveSilentModeFacebook");
			if (observeSilent == null) {
				observeSilent = "Off";
				currentState.setProfileValue("ObserveSilentModeFacebook", observeSilent);
			}

			hold = currentState.getValue("HoldFacebookMessages", true);
			if (hold == null) {
				hold = "No";
				currentState.setProfileValue("HoldFacebookMessages", hold);
			}

			// Sixteen rows, indices 0 to 15 in the FACEBOOK branch of listItemSelected.
			items.add("Facebook Enabled : " + facebookEnabled);
			items.add("Auto Check News Feed : " + facebookCheckEnabled);
			items.add("Reading Messages : " + str);			
			items.add("Only Check after : " + str2);
			items.add("Only Check until : " + str3);
			items.add("News Feed Check Interval : " + str1);
			items.add("Max posts to read : " + facebookMaxPosts);
			items.add("Max age of posts to read : " + facebookMaxPostAge);
			items.add("Announce birthdays : " + facebookBirthdayAnnounce);
			items.add("Announce birthdays at : " + facebookBirthdayAnnounceTime);

			items.add("Read timestamps : " + facebookTimestamps);

			items.add("Observe Phone Silent Mode : " + observeSilent);
			items.add("Hold Incoming Messages : " + hold);
			items.add("Readback each sentence : " + readback);
			items.add("Play prompt after sentences : " + prompt);
			items.add("Confirm Send Messages : " + confirm);

		} else if (key.equals("EVERNOTE")) {

			String str;

			// Evernote credentials are saved with storeValue rather than per profile, and both
			// default to empty strings.
			str = currentState.getSetting("EvernoteUsername");
			if (str == null) {
				str = "";
				currentState.storeValue("EvernoteUsername", str);
			}
			items.add("Evernote Username : " + currentState.getSetting("EvernoteUsername"));

			str = currentState.getSetting("EvernotePassword");
			if (str == null) {
				str = "";
				currentState.storeValue("EvernotePassword", str);
			}
			// The password is shown only through maskPassword.
			items.add("Evernote Password : " + FormatUtils.maskPassword(currentState.getSetting("EvernotePassword")));

		} else if (key.equals("CAR MODE")) {

			String str;

			// Car Mode Button is stored per profile; the other car settings here use storeValue.
			str = currentState.getSetting("CarModeButton");
			if (str == null) {
				str = "Hidden";
				currentState.setProfileValue("CarModeButton", str);
			}

			str = currentState.getSetting("InCarModeAuto");
			if (str == null) {
				str = "Off";
				currentState.storeValue("InCarModeAuto", str);
			}

			str = currentState.getSetting("WakeUpModeAuto");
			if (str == null) {
				str = "Off";
				currentState.storeValue("WakeUpModeAuto", str);
			}

			if (currentState.getSetting("KeepAwakeCar") == null) {
				currentState.storeValue("KeepAwakeCar", "Off");
			}
			items.add("In Car Mode On when Docked : " + currentState.getSetting("InCarModeAuto"));
			items.add("Car Mode Button : " + currentState.getSetting("CarModeButton"));
			items.add("Wake Up Mode Auto : " + currentState.getSetting("WakeUpModeAuto"));

			items.add("Screen Always On : " + currentState.getSetting("KeepAwakeCar"));

			// A zero car font size is treated as unset and shown as 15, kept in memory only.
			// listItemSelected cycles it from 10 to 20 and saves it as CarFontSize.
			if (parent.carFontSize == 0) {
				parent.carFontSize = 15;
			}

			items.add("Font Size : " + Integer.toString(parent.carFontSize));

		} else if (key.equals("WAKE MODE")) {

			String value;
			String extraWake;
			String letGoResume;
			String wakeOff;
			String wakeOnPowerConnected;

			// WakeUpMode only gets a default here. value is overwritten next by WakeUpModeInit,
			// and that is what the Wake Up Mode row shows and what applySettings copies into
			// WakeUpMode.
			value = currentState.getSetting("WakeUpMode");
			if (value == null) {
				value = "Off";
				currentState.storeValue("WakeUpMode", value);
			}

			value = currentState.getSetting("WakeUpModeInit");
			if (value == null) {
				value = "Off";
				currentState.setProfileValue("WakeUpModeInit", value);
			}

			extraWake = currentState.getSetting("ExtraWakeFunctions");
			if (extraWake == null) {
				extraWake = "On";
				currentState.setProfileValue("ExtraWakeFunctions", extraWake);
			}

			// letGoPhrase is reused to hold the boot and screen-on defaults; the rows for those
			// two settings read the store again below.
			String letGoPhrase = currentState.getSetting("WakeOnBoot");
			if (letGoPhrase == null) {
				letGoPhrase = "Off";
				currentState.storeValue("WakeOnBoot", letGoPhrase);
			}

			letGoPhrase = currentState.getSetting("WakeOnScreen");
			if (letGoPhrase == null) {
				letGoPhrase = "Off";
				currentState.setProfileValue("WakeOnScreen", letGoPhrase);
			}

			// WakeOffAfter stores a number of minutes or Never. 20 is shown as 20 minutes, and
			// Never is shown unchanged.
			wakeOff = currentState.getSetting("WakeOffAfter");
			if (wakeOff == null) {
				wakeOff = "20";
				currentState.setProfileValue("WakeOffAfter", wakeOff);
			}
			if (!wakeOff.equals("Never")) {
				wakeOff = wakeOff + " minutes";
			}

			wakeOnPowerConnected = currentState.getSetting("WakeModeOnPowerConnected");
			if (wakeOnPowerConnected == null) {
				wakeOnPowerConnected = "Off";
				currentState.setProfileValue("WakeModeOnPowerConnected", wakeOnPowerConnected);
			}

			// LetGoResume defaults to 2 without saving. Minutes are pluralised unless the text
			// starts with 1 and a space, so 1 gives 1 minute while 10 gives 10 minutes, because 10
			// minute does not start with 1 and a space.
			letGoResume = currentState.getSetting("LetGoResume");
			if (letGoResume == null) {
				letGoResume = "2";
			}
			letGoResume += " minute";
			if (!letGoResume.startsWith("1 ")) {
				letGoResume += "s";
			}

			// Nine rows, indices 0 to 8 in the WAKE MODE branch of listItemSelected. Both phrase
			// rows are passed through formatPhrase.
			items.add("Wake Up Mode : " + value);
			items.add("Wake Up Phrase : " + FormatUtils.formatPhrase(currentState.getSetting("WakeUpPhrase"), true));
			items.add("Extra Wake Functions : " + currentState.getSetting("ExtraWakeFunctions"));
			items.add("Let Go Phrase : " + FormatUtils.formatPhrase(currentState.getSetting("LetGoPhrase"), false));
			items.add("Let Go Resume after : " + letGoResume);

			items.add("Enable at Boot time : " + currentState.getSetting("WakeOnBoot"));
			items.add("Enable when screen on : " + currentState.getSetting("WakeOnScreen"));
			items.add("Disable after screen off more than : " + wakeOff);
			items.add("Enable when Power Connected : " + wakeOnPowerConnected);
		}

		return items;
	}

	/**
	 * Shows the profile names for choosing. The chosen index comes back to listItemSelected under
	 * the key profiles, which indexes this same profiles list.
	 */
	public void showProfiles() {
		profiles = currentState.getProfiles();
		ArrayList names = new ArrayList();
		String text;
		for (String[] p : (ArrayList<String[]>)profiles) {
			names.add(p[1]);
		}
		text = getResponse(modeName + "/" + modeName, 6);
		parent.say(text, 0);
		parent.showList(names, 6, this, "profiles");
	}

	/**
	 * Stops speech, waits half a second, clears the list display, speaks response 0 and shows the
	 * main menu under the key SettingsMenu. Building the menu also resets every category to
	 * collapsed.
	 */
	public void showSettingsMenu() {
		ArrayList setItems;
		String str;

		parent.stopSpeaking();
		try {
			// wait for the current utterance to stop
			Thread.sleep(500);
		} catch (Exception e) {}

		parent.resetListDisplay();
		str = getResponse(modeName + "/" + modeName, 0);
		parent.say(str, 0);
		setItems = getMainMenuItems();
		parent.showList(setItems, 7, this, "SettingsMenu");
	}

	/**
	 * Asks for a secret value; a null prompt falls back to response 2 of the Settings responses.
	 * The typed value comes back through setPassword, which reads pendingItem to know what it is
	 * for.
	 */
	public void promptSetting(String str) {
		if (str == null) {
			str = getResponse(modeName + "/" + modeName, 2);
		}
		parent.say(str, -1);
		parent.showPasswordInput(true, this);
	}

	/**
	 * Builds the main menu in a fixed order and resets the expansion state to match its length.
	 */
	public ArrayList getMainMenuItems() {
		ArrayList items;

		currentState = parent.settings;
		activeProfile = currentState.queryProfiles(null);

		// Version and trial text are computed once and then cached, so later calls reuse them and
		// the days remaining are not refreshed while this object lives.
		if (versionName == null) {
			daysRemaining = "";
			try {
				String pkg = parent.getPackageName();
				PackageInfo packageinfo = parent.getPackageManager().getPackageInfo(pkg, 0);
				versionName = packageinfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				versionName = "?";
			}
			// trial days remaining
			if (ActivityMain.trialVersion) {
				String firstDateStr = "FirstUseDate";
				String warningFirstDateStr = "InternshipWarning";
				if (ActivityMain.avxVersion) {
					firstDateStr = "FirstUseDateAVX";
					warningFirstDateStr = "InternshipWarningAVX";
				}
				String firstDate = currentState.getSetting(firstDateStr);
				if (firstDate != null) {
					// Days left are 28 minus the whole days since first use. Integer division
					// truncates, so 3.9 days elapsed counts as 3 and shows 25. Unlike the warning
					// count below, this value is not clamped at zero.
					long dateInMillis = Long.parseLong(firstDate);
					long dayDiff = 28 - ((System.currentTimeMillis() - dateInMillis) / 86400000);
					daysRemaining = "\nDays Remaining: " + Long.toString(dayDiff);

					// When a warning start date exists, its count replaces the first one with a
					// 7-day countdown clamped at 0: 9 days after the warning gives -2, shown as 0.
					String warningFirstDate = currentState.getSetting(warningFirstDateStr);
					if (warningFirstDate != null) {
						dateInMillis = Long.parseLong(warningFirstDate);
						dayDiff = 7 - ((System.currentTimeMillis() - dateInMillis) / 86400000);
						if (dayDiff < 0) {
							dayDiff = 0;
						}
						daysRemaining = "\nDays Remaining: " + Long.toString(dayDiff);
					}
				}
			}
		}

		items = new ArrayList();
		// Row 0 is the version line; listItemSelected ignores value 0 for SettingsMenu.
		items.add("Version : " + versionName + daysRemaining);
		if (activeProfile != null) {
			items.add("PROFILES <i>" + activeProfile[1] + "</i>");
		} else {
			items.add("PROFILES");
		}
		items.add("INTERFACE");
		items.add("DEVICE");
		items.add("CALLS");
		items.add("AUDIO");
		items.add("MISC");
		items.add("WIDGET");
		items.add("ANNOUNCEMENTS");
		items.add("EMAIL");
		items.add("TEXT MESSAGING");
		// The same edition test as the FACEBOOK branch of getSettingItems, written in its De
		// Morgan form.
		if (!ActivityMain.trialVersion || ActivityMain.registeredVersion || ActivityMain.avxVersion) {
			items.add("FACEBOOK");
		}
		items.add("EVERNOTE");
		items.add("CAR MODE");
		items.add("WAKE MODE");

		menuItems = items;
		// A fresh array of zeros, so every category starts collapsed. Its indices line up with
		// menuItems.
		subMenuExpanded = new int[menuItems.size()];

		return items;
	}

	/**
	 * Pushes stored settings onto the device and the interface. Ignore leaves the matching device
	 * state alone. All steps share one try, so an exception stops the remaining steps and is only
	 * logged.
	 */
	public void applySettings() {
		boolean refreshView = false;

		if (currentState == null) {
			return;
		}

		// A zero FontSize marks a store with no settings yet, and nothing is applied.
		if (currentState.getInt("FontSize") == 0) {
			// no settings yet
			return;
		}

		try {
			FormatUtils.loadVoices();

			// main text color
			if (ActivityMain.avxVersion) {
				String mainTextColor = currentState.getSetting("MainTextColor");
				if (mainTextColor != null) {
					boolean mtc = mainTextColor.equals("Blue");
					if (ActivityMain.mainTextBlue != mtc) {
						ActivityMain.mainTextBlue = mtc;
						parent.refreshDisplay = true;
					}
				}
			}

			FormatUtils.updateTextColors();

			if (!ActivityMain.avxVersion) {
				String evaVisible = currentState.getSetting("EvaVisible");
				if (evaVisible != null) {
					boolean ev = evaVisible.equals("On");
					if (parent.isEvaVisible() != ev) {
						ActivityMain.evaVisible = ev;
						refreshView = true;
					}
				}
				// Bubble position also drives picture visibility. Top makes the picture visible,
				// and Bottom forces it hidden, matching the rule listItemSelected enforces that
				// the picture needs the bubble at the top.
				String topButtonLayout = currentState.getSetting("TopButtonLayout");
				if (topButtonLayout != null) {
					boolean tbl = topButtonLayout.equals("Top");
					if (parent.isTopButtonLayout() != tbl) {
						ActivityMain.evaVisible = tbl;
						ActivityMain.topButtonLayout = tbl;
						if (!ActivityMain.topButtonLayout) {
							ActivityMain.evaVisible = false;
						}
						refreshView = true;
					}
				}
			}

			int setting = currentState.getInt("FontSize");
			if (setting != parent.fontSize) {
				parent.fontSize = setting;
			}

			// Set whether or not anything changed, so the display redraws with the applied values.
			parent.refreshDisplay = true;

			boolean shakeActOn = currentState.isShakeActivityOn();
			parent.setShakeActivity(shakeActOn);

			int sensitivityVal = currentState.getShakeSensitivity();
			parent.setShakeSensitivity(sensitivityVal);

			String str = currentState.getSetting("SpeakBeepSound");
			if (str != null) {
				ActivityMain.beepSound = str.equals("On");
			}

			// RingerMode On selects vibrate and Off selects normal ringing; Ignore leaves the
			// ringer as it is.
			str = currentState.getSetting("RingerMode");
			if ((str != null) && !str.equals("Ignore")) {
				if (str.equals("On")) {
					parent.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				} else {
					parent.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				}
			}

			// Wi-Fi is switched on for On and off for Off; Ignore leaves it alone.
			str = currentState.getSetting("WifiEnabled");
			if ((str != null) && !str.equals("Ignore")) {
				if (wifiManager == null) {
					wifiManager = (WifiManager)parent.getSystemService(Context.WIFI_SERVICE);
				}
				wifiManager.setWifiEnabled(str.equals("On"));
			}

			str = currentState.getSetting("MobileBroadband");
			if ((str != null) && !str.equals("Ignore")) {
				setMobileDataEnabled(parent, str.equals("On"));
			}

			String mode = currentState.getSetting("Bluetooth");
			// Bluetooth switching needs an adapter. Runtime errors from enable or disable are
			// swallowed here, so the remaining steps still run.
			if ((mode != null) && !mode.equals("Ignore") && (parent.bluetoothAdapter != null)) {
				try {
					if (mode.equals("On")) {
						parent.bluetoothAdapter.enable();
					} else {
						parent.bluetoothAdapter.disable();
					}
				} catch (RuntimeException e) {}
			}

			mode = currentState.getSetting("BlueToothMic");
			if (mode != null) {
				ActivityMain.bluetoothMic = mode.equals("On");
			}
			parent.applyScreenLock();

			mode = currentState.getSetting("GPSEnabled");
			if ((mode != null) && !mode.equals("Ignore")) {
				setGpsEnabled(mode.equals("On"));
			}

			str = currentState.getSetting("VoiceResponses");
			if (str != null) {
				// VoiceResponses is parsed as an int. A non-numeric value throws, and the shared
				// catch then skips every later step.
				int p = Integer.parseInt(str);
				parent.setVoiceResponses(p);
			}

			parent.updateCalendarAlarms();

			parent.updateFacebook();

			parent.updateWidget();

			str = currentState.getSetting("IamSilent");
			if (str != null) {
				parent.setAudioMode(str);
			}

			str = currentState.getSetting("IsMetric");
			if (str != null) {
				ActivityMain.metricValues = str.equals("On");
			}

			str = currentState.getSetting("KeepAwake");
			if (str != null) {
				ActivityMain.keepAwake = str.equals("On");
				parent.updateKeepAwake();
			}

			ActivityMain.proximityMonitor.updateProximity();

			parent.refreshConversation();
			
			parent.setInCarMode(parent.isInCarMode());

			// WakeUpModeInit is the per-profile starting wake state. Its value becomes WakeUpMode,
			// or Off when it is missing or set to Ignore, before updateWakeUpMode runs.
			str = currentState.getSetting("WakeUpModeInit");
			if ((str == null) || str.equals("Ignore")) {
				currentState.storeValue("WakeUpMode", "Off");
			} else {
				currentState.storeValue("WakeUpMode", str);
			}
			
			parent.updateWakeUpMode();

			// Conversation rule classes are re-evaluated after the new values are in place;
			// listItemSelected does the same after toggling the knowledge-question setting.
			parent.conversationMode.setRuleClassesEnabled();

			if (refreshView) {
				parent.refreshLayout();
			}
		} catch (Exception e) {
			println("Exception in changeProfile");
			parent.logException(e);
		}
	}

	/**
	 * Collects the device's Google accounts. With exactly one account it returns that name
	 * directly. With none or several, it speaks a prompt, shows the list under the key
	 * SelectAccount and returns null, and listItemSelected stores the choice later.
	 */
	public String selectGoogleAccount() {
		String accountName = null;

		googleAccounts = new ArrayList();
		AccountManager mAccountManager = AccountManager.get(context);
		Account[] accounts = mAccountManager.getAccounts();
		for (Account account : accounts) {
			if (account.type.equals("com.google")) {
				googleAccounts.add(account.name);
			}
		}

		if (googleAccounts.size() == 1) {
			accountName = (String)googleAccounts.get(0);
		} else {
			String str = getResponse(modeName + "/" + modeName, 1);
			parent.say(str, 0);
			parent.showList(googleAccounts, 6, this, "SelectAccount");
		}

		return accountName;
	}

	/**
	 * True while a Flashlight object exists, which is the on state that toggleFlashlight uses.
	 */
	public boolean isFlashlightActive() {
		if (flashlight != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the state after the toggle, On or Off, judged at the moment of the call. The switch
	 * itself is posted to the UI thread, so the returned word can be spoken before the light
	 * changes.
	 */
	public String toggleFlashlight() {
		String onOrOff = "";

		if (flashlight == null) {
			onOrOff = "On";
		} else {
			onOrOff = "Off";
		}

		parent.runOnUiThread(new Runnable() {
			public void run() {
				if (flashlight == null) {
					flashlight = new Flashlight(parent);
					flashlight.turnOn();
				} else {
					stopFlashlight();
				}
			}
		});

		return onOrOff;
	}

	/**
	 * Turns the light off and drops the object on the UI thread, and does nothing when no light is
	 * on. Clearing the field makes the next toggle create a new Flashlight.
	 */
	public void stopFlashlight() {
		if (flashlight != null) {
			parent.runOnUiThread(new Runnable() {
				public void run() {
					flashlight.turnOff();
					flashlight = null;
				}
			});
		}
	}

	/**
	 * Turns an existing light on again without creating a new one; does nothing when flashlight is
	 * null.
	 */
	public void startFlashlight() {
		if (flashlight != null) {
			parent.runOnUiThread(new Runnable() {
				public void run() {
					flashlight.turnOn();
				}
			});
		}
	}

	/**
	 * Handles a tap in any list this mode shows, routed by key: SelectAccount, profiles,
	 * SettingsMenu, keys starting with Settings: for the rows of an expanded category, and keys
	 * starting with get for phrase alternatives. value is the index within that list, and pos is
	 * the row's position in the whole display, given as text.
	 */
	@Override
	public void listItemSelected(String key, String pos, int value) {
		String str = "";
		int voiceMode = 0;
		int intPos;

		if (key.equals("SelectAccount")) {

			// Stores the chosen Google account, then asks for its password; setPassword handles
			// the answer.
			parent.settings.storeValue("googleVoiceAcct", (String)googleAccounts.get(value));
			promptSetting(null);

		} else if (key.equals("profiles")) {

			String[] profile = (String[])profiles.get(value);
			// Switches to the profile whose id is element 0, then redisplays the menu so the rows
			// reflect the new profile.
			parent.settings.setCurrentProfile(profile[0], false);
			showSettingsMenu();

		} else if (key.equals("SettingsMenu")) {

			String name;
			ArrayList options;
			// Value 0 is the version row, and tapping it does nothing.
			if (value != 0) {
				int selection;
				intPos = Integer.parseInt(pos);
				name = parent.getListItem(intPos);
				// Expanding inserts the category's rows right after it, records how many were
				// inserted and bolds the label. For DEVICE, nine rows go in at pos+1 and
				// subMenuExpanded holds 9. Collapsing removes that many rows from pos+1 and strips
				// the bold tags.
				if (subMenuExpanded[value] == 0) {
					String menuItem = (String)menuItems.get(value);
					options = getSettingItems(menuItem);
					parent.insertList(options, 7, this, "Settings:" + menuItem, intPos + 1);
					subMenuExpanded[value] = options.size();
					name = "<b>" + name + "</b>";
					selection = intPos;
				} else {
					selection = intPos - 1;
					parent.removeListItems(intPos + 1, subMenuExpanded[value]);
					subMenuExpanded[value] = 0;
					name = name.replace("<b>", "");
					name = name.replace("</b>", "");
				}
				parent.setListItem(intPos, name);
				// Scrolls so the tapped row, or the row above it when collapsing, sits 10 pixels
				// from the top; the index is clamped at 0.
				parent.listView.setSelectionFromTop(selection < 0 ? 0 : selection, 10);
			}

		}

		// Not an else-if: SettingsMenu and other keys fall through to this test and to the get
		// test, but match neither.
		if (key.startsWith("Settings:")) {

			// Strips the 9-character prefix Settings: to recover the menu label. For profiles that
			// label can carry the <i> name suffix, hence startsWith below.
			String menuItem = key.substring(9);

			try {
				intPos = Integer.parseInt(pos);
				// name starts as the current row text. Each branch replaces it with the new Label
				// : value, and it is written back after the click sound; a branch that does not
				// set it rewrites the row unchanged.
				String name = parent.getListItem(intPos);

				if (menuItem.startsWith("PROFILES")) {

					// These toggles rely on the stored value existing; getSettingItems gave every
					// row a default when the category was expanded.
					if (0 == value) { // Use Profiles
						boolean useProfilesEnabled = currentState.getSetting("UseProfiles").equals("Yes");
						useProfilesEnabled = !useProfilesEnabled;
						if (useProfilesEnabled) {
							currentState.setProfileValue("UseProfiles", "Yes");
						} else {
							currentState.setProfileValue("UseProfiles", "No");
						}
						name = "Use Profiles : " + currentState.getSetting("UseProfiles");

					} else if (1 == value) { // Active Profile

						// showProfiles runs on a new thread because it speaks and shows a list.
						// The row itself stays unchanged.
						new Thread(new Runnable() {
							@Override
							public void run() {
								showProfiles();
							}
						}).start();

					} else if (2 == value) { // Profile Announcements
						boolean announce = currentState.getSetting("ProfileAnnouncements").equals("On");
						announce = !announce;
						if (announce) {
							currentState.setProfileValue("ProfileAnnouncements", "On");
						} else {
							currentState.setProfileValue("ProfileAnnouncements", "Off");
						}
						name = "Profile Announcements : " + currentState.getSetting("ProfileAnnouncements");

					} else if (3 == value) { // Auto Switch Car Profile
						boolean autoEnabled = currentState.getSetting("AutoCarProfile").equals("On");
						autoEnabled = !autoEnabled;
						if (autoEnabled) {
							// The auto-switch flags are saved with storeValue, unlike the
							// per-profile setter used for UseProfiles and announcements.
							currentState.storeValue("AutoCarProfile", "On");
						} else {
							currentState.storeValue("AutoCarProfile", "Off");
						}
						name = "Auto Switch Car Profile : " + currentState.getSetting("AutoCarProfile");

					} else if (4 == value) { // Auto Switch Bluetooth Profile
						boolean autoEnabled = currentState.getSetting("AutoBluetoothProfile").equals("On");
						autoEnabled = !autoEnabled;
						if (autoEnabled) {
							currentState.storeValue("AutoBluetoothProfile", "On");
						} else {
							currentState.storeValue("AutoBluetoothProfile", "Off");
						}
						name = "Auto Switch Bluetooth Profile : " + currentState.getSetting("AutoBluetoothProfile");

					} else if (5 == value) { // Auto Switch Power Profile
						boolean autoEnabled = currentState.getSetting("AutoPowerProfile").equals("On");
						autoEnabled = !autoEnabled;
						if (autoEnabled) {
							currentState.storeValue("AutoPowerProfile", "On");
						} else {
							currentState.storeValue("AutoPowerProfile", "Off");
						}
						name = "Auto Switch Power Profile : " + currentState.getSetting("AutoPowerProfile");

					}

				} else if (menuItem.equals("INTERFACE")) {
					// index counts rows as optional ones are passed. In the AVX edition it starts
					// at 1, so the user-voice test ++index matches 2. Outside AVX, user voice is
					// 1, picture 2 and bubble 3. The !avxVersion tests come first, so in AVX their
					// ++index never runs and font size is 3.
					int index = 0;

					if (0 == value) { // assistant voice
						FormatUtils.nextAssistantVoice();
						name = ActivityMain.assistantName + "'s Voice : " + FormatUtils.getAssistantVoice();

					} else if (ActivityMain.avxVersion && (1 == value)) { // main text color
						boolean blue = !currentState.getSetting("MainTextColor").equals("Blue");
						ActivityMain.mainTextBlue = blue;
						if (blue) {
							currentState.setProfileValue("MainTextColor", "Blue");
						} else {
							currentState.setProfileValue("MainTextColor", "White");
						}
						name = ActivityMain.assistantName + "'s Text : " + currentState.getSetting("MainTextColor");
						parent.refreshDisplay = true;

					} else {
						// the text color entry is only shown in the AVX version
						if (ActivityMain.avxVersion) {
							index = 1;
						}

						if (++index == value) { // user voice
							FormatUtils.nextUserVoice();
							name = FormatUtils.capitalize(SettingsStore.firstName) + "'s Voice : " + FormatUtils.getUserVoice();

						} else if (!ActivityMain.avxVersion && (++index == value)) { // picture
							// Turning the picture on is refused with a spoken reason unless the
							// bubble is at the top. The early return skips the click sound and the
							// row update.
							boolean visible = !currentState.getSetting("EvaVisible").equals("On");
							if (visible && !currentState.getSetting("TopButtonLayout").equals("Top")) {
								parent.say("I can only display my picture when the speak bubble is at the top position", 0);
								return;
							}
							if (visible) {
								currentState.setProfileValue("EvaVisible", "On");
							} else {
								currentState.setProfileValue("EvaVisible", "Off");
							}
							parent.setEvaVisible(visible);
							name = ActivityMain.assistantName + "'s Picture : " + currentState.getSetting("EvaVisible");

						} else if (!ActivityMain.avxVersion && (++index == value)) { // speak bubble position
							// Moving the bubble to the bottom also hides the picture and rewrites
							// the picture row, which sits directly above this one.
							boolean top = !currentState.getSetting("TopButtonLayout").equals("Top");
							if (top) {
								currentState.setProfileValue("TopButtonLayout", "Top");
							} else {
								currentState.setProfileValue("TopButtonLayout", "Bottom");
								currentState.setProfileValue("EvaVisible", "Off");
								parent.setListItem(intPos - 1, ActivityMain.assistantName + "'s Picture : Off");
							}
							parent.setTopButtonLayout(top);
							name = "Speak Bubble Position : " + currentState.getSetting("TopButtonLayout");

						} else if (++index == value) { // font size
							// Font size cycles from 10 to 20 and back: 20 + 1 = 21 wraps to 10.
							int size = parent.fontSize + 1;
							if (size > 20) {
								size = 10;
							}
							parent.fontSize = size;
							parent.refreshDisplay = true;
							currentState.setInt("FontSize", size);
							name = "Font Size : " + Integer.toString(parent.fontSize);

						} else if (++index == value) { // conversation timestamp
							// Timestamp cycles 24hr Clock, 12hr Clock, Off; Off and any other
							// value move to 24hr Clock.
							String timestamp = currentState.getSetting("ConvTimestamp");
							if (timestamp.equals("24hr Clock")) {
								timestamp = "12hr Clock";
							} else if (timestamp.equals("12hr Clock")) {
								timestamp = "Off";
							} else {
								timestamp = "24hr Clock";
							}
							currentState.setProfileValue("ConvTimestamp", timestamp);
							parent.refreshConversation();
							name = "Conversation Timestamp : " + timestamp;

						} else if (++index == value) { // swipe left
							// Swipe actions are captured by voice. The prompt's &left placeholder
							// is filled in, the new-phrase rule class is enabled and
							// getnewleftcommand is expected, and the answer arrives in
							// processParseResults. Returns before the row update.
							str = getResponse(modeName + "/ChangeSwipe", 0);
							str = str.replace("&left", "left");
							voiceMode = modeIdentifier;
							parser.enableRuleClass(this, getNewPhraseClassName, true);
							parser.setExpectedRule(this, "getnewleftcommand");
							parent.say(str, voiceMode);
							return;

						} else if (++index == value) { // swipe right
							str = getResponse(modeName + "/ChangeSwipe", 0);
							str = str.replace("&left", "right");
							voiceMode = modeIdentifier;
							parser.enableRuleClass(this, getNewPhraseClassName, true);
							parser.setExpectedRule(this, "getnewrightcommand");
							parent.say(str, voiceMode);
							return;

						} else if (++index == value) { // shake
							parent.setShakeActivity(!currentState.isShakeActivityOn());
							name = "Shake : " + (currentState.isShakeActivityOn() ? "On" : "Off");

						} else if (++index == value) { // sensitivity
							// Sensitivity cycles from 1 to 10: 10 + 1 wraps to 1. The row shows
							// the value read back from currentState after setShakeSensitivity.
							int sensitivity = currentState.getShakeSensitivity() + 1;
							if (sensitivity > 10) {
								sensitivity = 1;
							}
							parent.setShakeSensitivity(sensitivity);
							name = "Sensitivity : " + Integer.toString(currentState.getShakeSensitivity());

						} else if (++index == value) { // beep
							boolean beep = !currentState.getSetting("SpeakBeepSound").equals("On");
							if (beep) {
								currentState.setProfileValue("SpeakBeepSound", "On");
							} else {
								currentState.setProfileValue("SpeakBeepSound", "Off");
							}
							ActivityMain.beepSound = beep;
							name = "Beep : " + currentState.getSetting("SpeakBeepSound");

						} else if (++index == value) { // proximity sensor
							String proximity;
							// Proximity and hold-to-ear both refresh the proximity monitor after
							// saving, so the sensor follows the new value at once.
							if (currentState.getSetting("ProximityEnabled").equals("On")) {
								proximity = "Off";
							} else {
								proximity = "On";
							}
							currentState.setProfileValue("ProximityEnabled", proximity);
							ActivityMain.proximityMonitor.updateProximity();
							name = "Proximity Sensor : " + proximity;

						} else if (++index == value) { // hold to ear
							String holdToEar;
							if (currentState.getSetting("ProximityActivation").equals("On")) {
								holdToEar = "Off";
							} else {
								holdToEar = "On";
							}
							currentState.setProfileValue("ProximityActivation", holdToEar);
							ActivityMain.proximityMonitor.updateProximity();
							name = "Hold to ear to activate : " + holdToEar;

						} else if (++index == value) { // wired headphone button
							String headphone;
							if (currentState.getSetting("HeadphoneActivates").equals("On")) {
								headphone = "Off";
							} else {
								headphone = "On";
							}
							currentState.setProfileValue("HeadphoneActivates", headphone);
							parent.updateHeadphoneButton();
							name = "Wired headphone button activates : " + headphone;
						}
					}

				} else if (menuItem.equals("DEVICE")) {
					String ringerMode;
					String wifiState;
					String mobileState;
					String bluetoothMode;
					String lockScreenState;
					String gpsState;

					// Device settings cycle On, Off, Ignore and back to On; any other stored value
					// goes to On.
					if (0 == value) { // SilentMode
						ringerMode = currentState.getSetting("RingerMode");
						if (ringerMode.equals("On")) {
							ringerMode = "Off";
						} else if (ringerMode.equals("Off")) {
							ringerMode = "Ignore";
						} else {
							ringerMode = "On";
						}
						// Only On selects vibrate. Off and Ignore both set normal ringing at the
						// moment of the tap.
						if (ringerMode.equals("On")) {
							parent.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						} else {
							parent.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						}
						name = "SilentMode : " + ringerMode;
						currentState.setProfileValue("RingerMode", ringerMode);

					} else if (1 == value) { // WiFi
						wifiState = currentState.getSetting("WifiEnabled");
						if (wifiState.equals("On")) {
							wifiState = "Off";
						} else if (wifiState.equals("Off")) {
							wifiState = "Ignore";
						} else {
							wifiState = "On";
						}
						if (wifiManager == null) {
							wifiManager = (WifiManager)parent.getSystemService(Context.WIFI_SERVICE);
						}
						// Wi-Fi is enabled for both On and Ignore; only Off disables it.
						wifiManager.setWifiEnabled(!wifiState.equals("Off"));
						currentState.setProfileValue("WifiEnabled", wifiState);
						name = "WiFi : " + wifiState;

					} else if (2 == value) { // Mobile Broadband
						mobileState = currentState.getSetting("MobileBroadband");
						if (mobileState.equals("On")) {
							mobileState = "Off";
						} else if (mobileState.equals("Off")) {
							mobileState = "Ignore";
						} else {
							mobileState = "On";
						}
						// As with Wi-Fi, any value but Off enables data. On failure, response 5 is
						// spoken and the row keeps its old text, while the new state is still
						// saved.
						if (setMobileDataEnabled(parent, !mobileState.equals("Off"))) {
							name = "Mobile Broadband : " + mobileState;
						} else {
							str = getResponse(modeName + "/" + modeName, 5);
							parent.say(str, -1);
						}
						currentState.setProfileValue("MobileBroadband", mobileState);

					} else if (3 == value) { // BlueTooth
						bluetoothMode = currentState.getSetting("Bluetooth");
						if (bluetoothMode.equals("On")) {
							bluetoothMode = "Off";
						} else if (bluetoothMode.equals("Off")) {
							bluetoothMode = "Ignore";
						} else {
							bluetoothMode = "On";
						}
						// Bluetooth is enabled only for On and disabled for Off and Ignore. The
						// state is saved only if the adapter call did not throw, which also covers
						// a missing adapter; the row then shows Not installed.
						try {
							if (bluetoothMode.equals("On")) {
								parent.bluetoothAdapter.enable();
							} else {
								parent.bluetoothAdapter.disable();
							}
							currentState.setProfileValue("Bluetooth", bluetoothMode);
						} catch (RuntimeException e) {}
						name = "BlueTooth : " + ((parent.bluetoothAdapter == null) ? "Not installed" : bluetoothMode);

					} else if (4 == value) { // BlueTooth uses Notification Stream
						boolean enabled = currentState.getSetting("BlueToothNoteStream").equals("Yes");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("BlueToothNoteStream", "Yes");
						} else {
							currentState.setProfileValue("BlueToothNoteStream", "No");
						}
						name = "BlueTooth uses Notification Stream : " + currentState.getSetting("BlueToothNoteStream");

					} else if (5 == value) { // BlueTooth Microphone
						boolean enabled = currentState.getSetting("BlueToothMic").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("BlueToothMic", "On");
						} else {
							currentState.setProfileValue("BlueToothMic", "Off");
						}
						ActivityMain.bluetoothMic = enabled;
						name = "BlueTooth Microphone : " + currentState.getSetting("BlueToothMic");

					} else if (6 == value) { // Screen Lock
						lockScreenState = currentState.getSetting("ScreenLockState");
						if (lockScreenState.equals("On")) {
							lockScreenState = "Off";
						} else if (lockScreenState.equals("Off")) {
							lockScreenState = "Ignore";
						} else {
							lockScreenState = "On";
						}
						// Saved first because applyScreenLock reads the stored state.
						currentState.setProfileValue("ScreenLockState", lockScreenState);
						parent.applyScreenLock();
						name = "Screen Lock : " + lockScreenState;

					} else if (7 == value) { // GPS
						gpsState = currentState.getSetting("GPSEnabled");
						if (gpsState.equals("On")) {
							gpsState = "Off";
						} else if (gpsState.equals("Off")) {
							gpsState = "Ignore";
						} else {
							gpsState = "On";
						}
						// GPS is switched on only for On; Off and Ignore both ask for it to be
						// off.
						setGpsEnabled(gpsState.equals("On"));
						name = "GPS : " + gpsState;
						currentState.setProfileValue("GPSEnabled", gpsState);

					} else if (8 == value) { // Screen Always On
						boolean enabled = currentState.getSetting("KeepAwake").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("KeepAwake", "On");
						} else {
							currentState.setProfileValue("KeepAwake", "Off");
						}
						ActivityMain.keepAwake = enabled;
						name = "Screen Always On : " + currentState.getSetting("KeepAwake");
						parent.updateKeepAwake();

					}

				} else if (menuItem.equals("CALLS")) {

					if (0 == value) {

						// Inbound calls cycle Speak, Display, Ignore; any other value goes to
						// Speak. The widget is refreshed after the change.
						String inboundCallsState = currentState.getInboundCalls();
						if (inboundCallsState.equals("Speak")) {
							inboundCallsState = "Display";
						} else if (inboundCallsState.equals("Display")) {
							inboundCallsState = "Ignore";
						} else {
							inboundCallsState = "Speak";
						}
						currentState.setInboundCalls(inboundCallsState);

						parent.updateWidget();

						name = "Calls : " + currentState.getInboundCalls();

					} else if (1 == value) {

						boolean enabled = currentState.getSetting("ConfirmCalls").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("ConfirmCalls", "On");
						} else {
							currentState.setProfileValue("ConfirmCalls", "Off");
						}
						name = "Confirm Outgoing Calls : " + currentState.getSetting("ConfirmCalls");

					}

				} else if (menuItem.equals("AUDIO")) {

					if (0 == value) {
						String whichAudio;
						String whichName;

						// Cycles the stored IamSilent value On, Bluetooth, Off and back to On, and
						// shows the inverse: stored On shows Off, Bluetooth shows Off except when
						// Bluetooth, and Off shows On. The new value is passed to setAudioMode;
						// this branch does not write it to the store itself.
						whichName = currentState.getSetting("IamSilent");
						if (whichName.equals("On")) {
							whichName = "Bluetooth";
							whichAudio = "Off except when Bluetooth";
						} else if (whichName.equals("Bluetooth")) {
							whichName = "Off";
							whichAudio = "On";
						} else {
							whichName = "On";
							whichAudio = "Off";
						}

						parent.setAudioMode(whichName);
						name = ActivityMain.assistantName + "'s Audio : " + whichAudio;

					} else if (1 == value) {

						boolean enabled = currentState.getSetting("AudioWhenKeyboard").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("AudioWhenKeyboard", "On");
						} else {
							currentState.setProfileValue("AudioWhenKeyboard", "Off");
						}
						name = ActivityMain.assistantName + "'s Audio when keyboard : " + currentState.getSetting("AudioWhenKeyboard");

					} else if (2 == value) {

						boolean enabled = currentState.getSetting("ObserveSilentMode").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("ObserveSilentMode", "On");
						} else {
							currentState.setProfileValue("ObserveSilentMode", "Off");
						}
						name = "Observe Phone Silent Mode : " + currentState.getSetting("ObserveSilentMode");

					} else if (3 == value) {
						boolean read;
						String onOff;

						onOff = currentState.getSetting("ReadHelpDetails");
						read = onOff.equals("On");
						read = !read;
						if (read) {
							onOff = "On";
						} else {
							onOff = "Off";
						}
						currentState.setProfileValue("ReadHelpDetails", onOff);
						name = "Read Help details : " + onOff;

					}

				} else if (menuItem.equals("MISC")) {

					if (0 == value) {
						boolean greetEnable = currentState.getSetting("PlayHelloGreet").equals("Yes");
						greetEnable = !greetEnable;
						if (greetEnable) {
							currentState.setProfileValue("PlayHelloGreet", "Yes");
						} else {
							currentState.setProfileValue("PlayHelloGreet", "No");
						}
						name = "Play Yes... greeting : " + currentState.getSetting("PlayHelloGreet");

					} else if (1 == value) {

						str = currentState.getSetting("VoiceResponses");
						// Voice responses cycle from 1 to 10: 10 + 1 wraps to 1. The row reads the
						// value back after setVoiceResponses.
						int p = Integer.parseInt(str);
						p++;
						if (p > 10) {
							p = 1;
						}
						parent.setVoiceResponses(p);
						name = "Voice Responses : " + currentState.getSetting("VoiceResponses");

					} else if (2 == value) { // Suggestions

						boolean enabled = currentState.getSetting("Suggestions").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("Suggestions", "On");
						} else {
							currentState.setProfileValue("Suggestions", "Off");
						}
						name = ActivityMain.assistantName + "'s Suggestions : " + currentState.getSetting("Suggestions");

					} else if (3 == value) { // Metric Values

						// Flips the static flag and saves it as IsMetric with storeValue, the key
						// applySettings reads.
						ActivityMain.metricValues = !ActivityMain.metricValues;
						if (ActivityMain.metricValues) {
							str = "On";
						} else {
							str = "Off";
						}

						currentState.storeValue("IsMetric", str);
						name = "Metric Values : " + str;

					} else if (4 == value) { // Answer GK Questions

						boolean enabled = currentState.getSetting("AnswerTKQuestion").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("AnswerTKQuestion", "On");
						} else {
							currentState.setProfileValue("AnswerTKQuestion", "Off");
						}
						// Conversation rule classes are refreshed right after this setting
						// changes.
						parent.conversationMode.setRuleClassesEnabled();

						name = "Answer General Knowledge questions : " + currentState.getSetting("AnswerTKQuestion");

					} else if (5 == value) { // Select GK Questions

						boolean enabled = currentState.getSetting("SelectTKQuestion").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("SelectTKQuestion", "On");
						} else {
							currentState.setProfileValue("SelectTKQuestion", "Off");
						}
						name = "Select General Knowledge question : " + currentState.getSetting("SelectTKQuestion");

					}

				} else if (menuItem.equals("WIDGET")) {
					
					// Row indices depend on the edition. Outside AVX, row 0 is the background and
					// row 1 is tap-wake; in AVX, tap-wake is row 0. index++ compares and then
					// advances, so the second test uses the next index.
					int index = 0;

					if (!ActivityMain.avxVersion) {
						if (index++ == value) {

							String background;

							background = currentState.getSetting("WidgetBackground");
							// Background toggles between Red and Transparent; any other value goes
							// to Red.
							if (background.equals("Red")) {
								background = "Transparent";
							} else {
								background = "Red";
							}
							currentState.setProfileValue("WidgetBackground", background);

							parent.updateWidget();

							name = "Widget : " + background;
						}
					}

					if (index++ == value) {

						boolean enabled = currentState.getSetting("WidgetLeftTapWake").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("WidgetLeftTapWake", "On");
						} else {
							currentState.setProfileValue("WidgetLeftTapWake", "Off");
						}
						name = "Widget Left Tap Wake Mode : " + currentState.getSetting("WidgetLeftTapWake");

						parent.updateWidget();
					}

				} else if (menuItem.equals("ANNOUNCEMENTS")) {

					if (0 == value) {
						// Reminder repeats cycle 1 time, 2 times, 3 times and back; any other
						// value becomes 1 time.
						String reminderCount = currentState.getSetting("RepeatReminderCount");
						if (reminderCount.equals("1 time")) {
							reminderCount = "2 times";
						} else if (reminderCount.equals("2 times")) {
							reminderCount = "3 times";
						} else {
							reminderCount = "1 time";
						}
						currentState.setProfileValue("RepeatReminderCount", reminderCount);
						name = "Play Reminder Messages : " + currentState.getSetting("RepeatReminderCount");

					} else if (1 == value) {

						boolean announceTimeEnabled = currentState.getSetting("NotifyTimeCommands").equals("On");
						announceTimeEnabled = !announceTimeEnabled;
						if (announceTimeEnabled) {
							currentState.setProfileValue("NotifyTimeCommands", "On");
						} else {
							currentState.setProfileValue("NotifyTimeCommands", "Off");
						}
						name = "Announce Time based Actions : " + currentState.getSetting("NotifyTimeCommands");

					} else if (2 == value) {

						boolean announceLocationEnabled = currentState.getSetting("NotifyLocationCommands").equals("On");
						announceLocationEnabled = !announceLocationEnabled;
						if (announceLocationEnabled) {
							currentState.setProfileValue("NotifyLocationCommands", "On");
						} else {
							currentState.setProfileValue("NotifyLocationCommands", "Off");
						}
						name = "Announce Location Actions : " + currentState.getSetting("NotifyLocationCommands");

					} else if (3 == value) { // Calendar Alarms
						boolean enabled;

						enabled = currentState.getSetting("SpeakCalendarAlarms").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("SpeakCalendarAlarms", "On");
						} else {
							currentState.setProfileValue("SpeakCalendarAlarms", "Off");
						}
						name = "Calendar Alarms : " + currentState.getSetting("SpeakCalendarAlarms");
						parent.updateCalendarAlarms();

					}

				} else if (menuItem.equals("EMAIL")) {

					if (0 == value) { // Configured Accounts
						// Opens the email account list after stopping speech and waiting half a
						// second. The row text is left unchanged.
						if (parent.emailSetupMode != null) {
							parent.stopSpeaking();
							try {
								Thread.sleep(500);
							} catch (Exception e) {}
							parent.emailSetupMode.listAccounts();
						}

					} else if (1 == value) { // Observe Phone Silent Mode

						boolean enabled = currentState.getSetting("ObserveSilentModeEmail").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("ObserveSilentModeEmail", "On");
						} else {
							currentState.setProfileValue("ObserveSilentModeEmail", "Off");
						}
						name = "Observe Phone Silent Mode : " + currentState.getSetting("ObserveSilentModeEmail");

					} else if (2 == value) { // Hold Incoming Messages

						String whichName;
						boolean enabled;

						whichName = "HoldMessages";
						enabled = currentState.getSetting(whichName).equals("Yes");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue(whichName, "Yes");
						} else {
							currentState.setProfileValue(whichName, "No");
						}
						name = "Hold Incoming Messages : " + currentState.getSetting(whichName);

					} else if (3 == value) { // Readback Email
						boolean enabled = currentState.getSetting("ReadbackEmail").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("ReadbackEmail", "On");
						} else {
							currentState.setProfileValue("ReadbackEmail", "Off");
						}
						name = "Readback each sentence : " + currentState.getSetting("ReadbackEmail");

					} else if (4 == value) { // Prompt Email
						boolean enabled = currentState.getSetting("PromptEmail").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("PromptEmail", "On");
						} else {
							currentState.setProfileValue("PromptEmail", "Off");
						}
						name = "Play prompt after sentences : " + currentState.getSetting("PromptEmail");

					} else if (5 == value) { // Confirm Email
						boolean enabled = currentState.getSetting("ConfirmEmail").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("ConfirmEmail", "On");
						} else {
							currentState.setProfileValue("ConfirmEmail", "Off");
						}
						name = "Confirm Send Messages : " + currentState.getSetting("ConfirmEmail");

					}

				} else if (menuItem.equals("TEXT MESSAGING")) {

					if (0 == value) { // Handle SMS messages

						String smsMsg;

						// SMS handling cycles Speak, SpeakPrompt, SpeakSoftly, SpeakSoftlyPrompt,
						// Display, Notify, NotifyPrompt, Ignore and back to Speak. The row shows
						// the value read back from the store in spoken form, so SpeakSoftly shows
						// Whisper.
						smsMsg = currentState.getSMSMessages();
						if (smsMsg.equals("Speak")) {
							smsMsg = "SpeakPrompt";
						} else if (smsMsg.equals("SpeakPrompt")) {
							smsMsg = "SpeakSoftly";
						} else if (smsMsg.equals("SpeakSoftly")) {
							smsMsg = "SpeakSoftlyPrompt";
						} else if (smsMsg.equals("SpeakSoftlyPrompt")) {
							smsMsg = "Display";
						} else if (smsMsg.equals("Display")) {
							smsMsg = "Notify";
						} else if (smsMsg.equals("Notify")) {
							smsMsg = "NotifyPrompt";
						} else if (smsMsg.equals("NotifyPrompt")) {
							smsMsg = "Ignore";
						} else {
							smsMsg = "Speak";
						}

						currentState.setSMSMessages(smsMsg);
						parent.updateWidget();

						smsMsg = currentState.getSMSMessages();
						if (smsMsg.startsWith("SpeakSoftly")) {
							smsMsg = smsMsg.replace("SpeakSoftly", "Whisper");
						}
						if (smsMsg.endsWith("Prompt")) {
							smsMsg = smsMsg.replace("Prompt", " and Prompt");
						}
						name = "Reading Messages : " + smsMsg;

					} else if (1 == value) { // Handle SMS Google messages

						String smsMsg;

						// The same eight-step cycle for Google Voice messages, without the widget
						// refresh.
						smsMsg = currentState.getSMSMessagesGoogle();
						if (smsMsg.equals("Speak")) {
							smsMsg = "SpeakPrompt";
						} else if (smsMsg.equals("SpeakPrompt")) {
							smsMsg = "SpeakSoftly";
						} else if (smsMsg.equals("SpeakSoftly")) {
							smsMsg = "SpeakSoftlyPrompt";
						} else if (smsMsg.equals("SpeakSoftlyPrompt")) {
							smsMsg = "Display";
						} else if (smsMsg.equals("Display")) {
							smsMsg = "Notify";
						} else if (smsMsg.equals("Notify")) {
							smsMsg = "NotifyPrompt";
						} else if (smsMsg.equals("NotifyPrompt")) {
							smsMsg = "Ignore";
						} else {
							smsMsg = "Speak";
						}

						currentState.setSMSMessagesGoogle(smsMsg);

						smsMsg = currentState.getSMSMessagesGoogle();
						if (smsMsg.startsWith("SpeakSoftly")) {
							smsMsg = smsMsg.replace("SpeakSoftly", "Whisper");
						}
						if (smsMsg.endsWith("Prompt")) {
							smsMsg = smsMsg.replace("Prompt", " and Prompt");
						}
						name = "Reading Google Voice Messages : " + smsMsg;

					} else if (2 == value) { // Mark Messages as Read
						boolean enabled = currentState.getSetting("MarkSMSRead").equals("Yes");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("MarkSMSRead", "Yes");
						} else {
							currentState.setProfileValue("MarkSMSRead", "No");
						}
						name = "Mark messages as Read : " + currentState.getSetting("MarkSMSRead");

					} else if (3 == value) { // Observe Phone Silent Mode

						boolean enabled = currentState.getSetting("ObserveSilentModeText").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("ObserveSilentModeText", "On");
						} else {
							currentState.setProfileValue("ObserveSilentModeText", "Off");
						}
						name = "Observe Phone Silent Mode : " + currentState.getSetting("ObserveSilentModeText");

					} else if (4 == value) { // Hold Incoming Messages

						String whichName;
						boolean enabled;

						whichName = "HoldTextMessages";
						enabled = currentState.getSetting(whichName).equals("Yes");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue(whichName, "Yes");
						} else {
							currentState.setProfileValue(whichName, "No");
						}
						name = "Hold Incoming Messages : " + currentState.getSetting(whichName);

					} else if (5 == value) { // Readback Texts
						boolean enabled = currentState.getSetting("ReadbackTexts").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("ReadbackTexts", "On");
						} else {
							currentState.setProfileValue("ReadbackTexts", "Off");
						}
						name = "Readback each sentence : " + currentState.getSetting("ReadbackTexts");

					} else if (6 == value) { // Prompt Texts
						boolean enabled = currentState.getSetting("PromptTexts").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("PromptTexts", "On");
						} else {
							currentState.setProfileValue("PromptTexts", "Off");
						}
						name = "Play prompt after sentences : " + currentState.getSetting("PromptTexts");

					} else if (7 == value) { // Confirm Texts
						boolean enabled = currentState.getSetting("ConfirmTexts").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("ConfirmTexts", "On");
						} else {
							currentState.setProfileValue("ConfirmTexts", "Off");
						}
						name = "Confirm Send Messages : " + currentState.getSetting("ConfirmTexts");

					} else if (8 == value) { // Send Messages using
						// The gateway toggles between Google Voice and Default. Choosing Google
						// Voice starts account selection: with exactly one account it is stored
						// and the password prompt follows at once, otherwise the SelectAccount
						// list takes over. pendingItem lets setPassword reset this row to Default
						// when the password is empty.
						String gv;
						String account;
						boolean sendingEnabled;

						sendingEnabled = currentState.getSetting("TextMessageGateway").equals("Google Voice");
						sendingEnabled = !sendingEnabled;
						if (sendingEnabled) {
							gv = "Google Voice";
						} else {
							gv = "Default";
						}
						currentState.setProfileValue("TextMessageGateway", gv);
						name = "Send Messages using : " + gv;

						pendingItem = intPos;
						if (gv.equals("Google Voice")) {
							account = selectGoogleAccount();
							if ((account != null) && !account.equals("")) {
								parent.settings.setProfileValue("googleVoiceAcct", account);
								promptSetting(null);
							}
						}

					}

				} else if (!(ActivityMain.trialVersion && !ActivityMain.registeredVersion && !ActivityMain.avxVersion) && menuItem.equals("FACEBOOK")) {
					if (0 == value) {
						boolean usingFacebook;
						String setting;

						// FacebookEnabled flips between Yes and No. Enabling also stores
						// FacebookForceAuth as true, and updateFacebook runs in both cases.
						setting = "FacebookEnabled";
						usingFacebook = currentState.getSetting(setting).equals("Yes");
						if (!usingFacebook) {
							currentState.setProfileValue(setting, "Yes");
							currentState.storeValue("FacebookForceAuth", "true");
							// A fresh client is created on every enable and shared with the feed mode,
							// its comment loader and the friend manager. Disabling only changes the setting.
							parent.facebookClient = new FacebookClient(parent);
							parent.facebookMode.queryHelper = parent.facebookClient;
							parent.facebookMode.commentLoader = new FeedDataFetcher(parent);
							parent.friendManager.client = parent.facebookClient;
						} else {
							currentState.setProfileValue(setting, "No");
						}

						parent.updateFacebook();

						name = "Facebook Enabled : " + currentState.getSetting("FacebookEnabled");

					} else if (1 == value) {
						boolean enabled = currentState.getSetting("FacebookActive").equals("Yes");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("FacebookActive", "Yes");
						} else {
							currentState.setProfileValue("FacebookActive", "No");
						}

						parent.updateFacebook();

						name = "Auto Check News Feed : " + currentState.getSetting("FacebookActive");

					} else if (2 == value) {
						// Facebook reading cycles through the same steps as SMS but has no Ignore
						// step: NotifyPrompt and any unknown value go to Speak.
						String fbMsg = currentState.getFacebookMessages();
						if (fbMsg.equals("Speak")) {
							fbMsg = "SpeakPrompt";
						} else if (fbMsg.equals("SpeakPrompt")) {
							fbMsg = "SpeakSoftly";
						} else if (fbMsg.equals("SpeakSoftly")) {
							fbMsg = "SpeakSoftlyPrompt";
						} else if (fbMsg.equals("SpeakSoftlyPrompt")) {
							fbMsg = "Display";
						} else if (fbMsg.equals("Display")) {
							fbMsg = "Notify";
						} else if (fbMsg.equals("Notify")) {
							fbMsg = "NotifyPrompt";
						} else {
							fbMsg = "Speak";
						}

						currentState.setFacebookMessages(fbMsg);

						fbMsg = currentState.getFacebookMessages();
						parent.updateFacebook();
						if (fbMsg.startsWith("SpeakSoftly")) {
							fbMsg = fbMsg.replace("SpeakSoftly", "Whisper");
						}
						if (fbMsg.endsWith("Prompt")) {
							fbMsg = fbMsg.replace("Prompt", " and Prompt");
						}
						name = "Reading Messages : " + fbMsg;

					} else if (3 == value) {
						str = "FacebookCheckAfter";
						// Check times step through hourOptions with nextItem, so 8 am becomes 9 am
						// and 11 pm wraps to 12 am.
						str = nextItem(currentState.getSetting(str), hourOptions);
						currentState.setProfileValue("FacebookCheckAfter", str);
						name = "Only Check after : " + currentState.getSetting("FacebookCheckAfter");

					} else if (4 == value) {
						str = "FacebookCheckUntil";
						str = nextItem(currentState.getSetting(str), hourOptions);
						currentState.setProfileValue("FacebookCheckUntil", str);
						name = "Only Check until : " + currentState.getSetting("FacebookCheckUntil");

					} else if (5 == value) {
						str = "FacebookFeedInterval";
						str = currentState.getSetting(str);
						// The interval cycles 1, 2, 5, 10, 30 and 60 minutes; 60 and any unknown
						// value return to 1 minute. The Facebook updater is told at once.
						if (str.equals("1 minute")) {
							str = "2 minutes";
						} else if (str.equals("2 minutes")) {
							str = "5 minutes";
						} else if (str.equals("5 minutes")) {
							str = "10 minutes";
						} else if (str.equals("10 minutes")) {
							str = "30 minutes";
						} else if (str.equals("30 minutes")) {
							str = "60 minutes";
						} else {
							str = "1 minute";
						}
						currentState.setProfileValue("FacebookFeedInterval", str);

						parent.updateFacebook();

						name = "News Feed Check Interval : " + currentState.getSetting("FacebookFeedInterval");

					} else if (6 == value) {
						str = "FacebookMaxPosts";
						// Maximum posts step through 5, 10, 20, 30, 50, 100 and No max, then wrap
						// to 5.
						str = nextItem(currentState.getSetting(str), maxPostCounts);
						currentState.setProfileValue("FacebookMaxPosts", str);
						name = "Max posts to read : " + currentState.getSetting("FacebookMaxPosts");

					} else if (7 == value) {
						str = "FacebookMaxPostAge";
						// Maximum post age steps from 10 minutes to 24 hours, then No max, then
						// wraps to 10 minutes.
						str = nextItem(currentState.getSetting(str), maxPostAges);
						currentState.setProfileValue("FacebookMaxPostAge", str);
						name = "Max age of posts to read : " + currentState.getSetting("FacebookMaxPostAge");

					} else if (8 == value) {
						boolean enabled;
						
						enabled = currentState.getSetting("FacebookBirthdayAnnounce").equals("Yes");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("FacebookBirthdayAnnounce", "Yes");
						} else {
							currentState.setProfileValue("FacebookBirthdayAnnounce", "No");
						}

						// Birthday announcements are rescheduled after every toggle, whether it
						// turns them on or off.
						parent.scheduleBirthdayAnnouncements();

						name = "Announce birthdays : " + currentState.getSetting("FacebookBirthdayAnnounce");

					} else if (9 == value) {
						str = "FacebookBirthdayAnnounceTime";
						str = nextItem(currentState.getSetting(str), hourOptions);
						currentState.setProfileValue("FacebookBirthdayAnnounceTime", str);

						// Changing the time reschedules only while announcements are on.
						if (currentState.getSetting("FacebookBirthdayAnnounce").equals("Yes")) {
							parent.scheduleBirthdayAnnouncements();
						}

						name = "Announce birthdays at : " + currentState.getSetting("FacebookBirthdayAnnounceTime");

					} else if (10 == value) { // Timestamps
						boolean enabled;

						enabled = currentState.getSetting("FacebookTimestamps").equals("Yes");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("FacebookTimestamps", "Yes");
						} else {
							currentState.setProfileValue("FacebookTimestamps", "No");
						}
						name = "Read timestamps : " + currentState.getSetting("FacebookTimestamps");

					} else if (11 == value) { // Observe Phone Silent Mode

						boolean enabled = currentState.getSetting("ObserveSilentModeFacebook").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("ObserveSilentModeFacebook", "On");
						} else {
							currentState.setProfileValue("ObserveSilentModeFacebook", "Off");
						}
						name = "Observe Phone Silent Mode : " + currentState.getSetting("ObserveSilentModeFacebook");

					} else if (12 == value) { // Hold Incoming Messages

						String whichName;
						boolean enabled;

						whichName = "HoldFacebookMessages";
						// Read with getValue(name, true), as getSettingItems reads it.
						enabled = currentState.getValue(whichName, true).equals("Yes");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue(whichName, "Yes");
						} else {
							currentState.setProfileValue(whichName, "No");
						}
						name = "Hold Incoming Messages : " + currentState.getSetting(whichName);

					} else if (13 == value) { // Readback Facebook
						boolean enabled = currentState.getSetting("ReadbackFacebooks").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("ReadbackFacebooks", "On");
						} else {
							currentState.setProfileValue("ReadbackFacebooks", "Off");
						}
						name = "Readback each sentence : " + currentState.getSetting("ReadbackFacebooks");

					} else if (14 == value) { // Prompt Facebook
						boolean enabled = currentState.getSetting("PromptFacebooks").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("PromptFacebooks", "On");
						} else {
							currentState.setProfileValue("PromptFacebooks", "Off");
						}
						name = "Play prompt after sentences : " + currentState.getSetting("PromptFacebooks");

					} else if (15 == value) { // Confirm Send Messages
						boolean enabled = currentState.getSetting("ConfirmFacebooks").equals("On");
						enabled = !enabled;
						if (enabled) {
							currentState.setProfileValue("ConfirmFacebooks", "On");
						} else {
							currentState.setProfileValue("ConfirmFacebooks", "Off");
						}
						name = "Confirm Send Messages : " + currentState.getSetting("ConfirmFacebooks");

					}

				} else if (menuItem.equals("EVERNOTE")) {

					// Evernote credentials are typed rather than cycled. pendingItem records this
					// row so that setUsername or setPassword can update it, and the early return
					// skips the row rewrite.
					if (0 == value) { // update Evernote username
						str = getResponse(modeName + "/ChangeEvernoteUsername", 0);
						pendingItem = intPos;
						respondAndListen(currentState.getSetting("EvernoteUsername"), str);
						return;
					} else if (1 == value) { // update Evernote password
						str = getResponse(modeName + "/ChangeEvernotePassword", 0);
						pendingItem = intPos;
						promptSetting(str);
						return;
					}

				} else if (menuItem.equals("CAR MODE")) {
					boolean enabled;

					if (0 == value) { // In Car Mode auto
						enabled = currentState.getSetting("InCarModeAuto").equals("On");
						enabled = !enabled;
						if (enabled) {
							str = "On";
						} else {
							str = "Off";
						}
						// The car-mode auto flags use storeValue, so they are not per profile,
						// unlike Car Mode Button.
						currentState.storeValue("InCarModeAuto", str);
						name = "In Car Mode On when Docked : " + str;

					} else if (1 == value) { // Car Mode Button

						String whichName;
						boolean checked;

						whichName = "CarModeButton";
						checked = currentState.getSetting(whichName).equals("Visible");
						checked = !checked;
						if (checked) {
							str = "Visible";
						} else {
							str = "Hidden";
						}
						currentState.setProfileValue(whichName, str);

						// Re-applies the current car mode so that the new button visibility takes
						// effect.
						parent.setInCarMode(parent.isInCarMode());

						name = "Car Mode Button : " + str;

					} else if (2 == value) { // Wake Up Mode Auto
						enabled = currentState.getSetting("WakeUpModeAuto").equals("On");
						enabled = !enabled;
						if (enabled) {
							str = "On";
						} else {
							str = "Off";
						}
						currentState.storeValue("WakeUpModeAuto", str);
						name = "Wake Up Mode Auto : " + str;

					} else if (3 == value) { // Screen Always On
						enabled = currentState.getSetting("KeepAwakeCar").equals("On");
						enabled = !enabled;
						if (enabled) {
							str = "On";
						} else {
							str = "Off";
						}
						currentState.storeValue("KeepAwakeCar", str);
						name = "Screen Always On : " + str;
						ActivityMain.keepAwakeInCar = enabled;
						parent.updateKeepAwake();

					} else if (4 == value) { // Font Size
						// Car font size cycles from 10 to 20 and is saved as CarFontSize.
						parent.carFontSize++;
						if (parent.carFontSize > 20) {
							parent.carFontSize = 10;
						}
						parent.refreshDisplay = true;
						currentState.storeInt("CarFontSize", parent.carFontSize);
						name = "Font Size : " + Integer.toString(parent.carFontSize);

					}

				} else if (menuItem.equals("WAKE MODE")) {

					if (0 == value) { // Wake Up Mode
						String whichName;

						// The starting wake state cycles On, Off, Ignore. On and Off also change
						// the live WakeUpMode at once; Ignore leaves it as it is.
						whichName = currentState.getSetting("WakeUpModeInit");
						if (whichName.equals("On")) {
							whichName = "Off";
							currentState.storeValue("WakeUpMode", "Off");
							parent.updateWakeUpMode();
						} else if (whichName.equals("Off")) {
							whichName = "Ignore";
						} else {
							whichName = "On";
							currentState.storeValue("WakeUpMode", "On");
							parent.updateWakeUpMode();
						}
						currentState.setProfileValue("WakeUpModeInit", whichName);
						name = "Wake Up Mode : " + whichName;

					} else if (1 == value) {
						str = getResponse(modeName + "/ChangeWakeUpPhrase", 0);
						voiceMode = modeIdentifier;
						parser.enableRuleClass(this, getNewPhraseClassName, true);
						parser.setExpectedRule(this, "getnewwakeupphrase");
						parent.say(str, voiceMode);
						return;

					} else if (2 == value) {
						boolean enabled;

						enabled = currentState.getSetting("ExtraWakeFunctions").equals("On");
						enabled = !enabled;
						if (enabled) {
							str = "On";
						} else {
							str = "Off";
						}
						currentState.setProfileValue("ExtraWakeFunctions", str);
						name = "Extra Wake Functions : " + currentState.getSetting("ExtraWakeFunctions");

					} else if (3 == value) {
						str = getResponse(modeName + "/ChangeLetGoPhrase", 0);
						voiceMode = modeIdentifier;
						parser.enableRuleClass(this, getNewPhraseClassName, true);
						parser.setExpectedRule(this, "getnewletgophrase");
						parent.say(str, voiceMode);
						return;

					} else if (4 == value) {
						String whichName;
						String minutes;

						// The resume delay cycles 1, 2, 3, 5 and 10 minutes; 10 and unknown values
						// go to 1. It is saved with storeValue.
						whichName = currentState.getSetting("LetGoResume");
						if (whichName.equals("1")) {
							str = "2";
						} else if (whichName.equals("2")) {
							str = "3";
						} else if (whichName.equals("3")) {
							str = "5";
						} else if (whichName.equals("5")) {
							str = "10";
						} else {
							str = "1";
						}
						currentState.storeValue("LetGoResume", str);
						minutes = str + " minute";
						if (!minutes.startsWith("1 ")) {
							minutes += "s";
						}
						name = "Let Go Resume after : " + minutes;

					} else if (5 == value) {
						boolean enabled;

						enabled = currentState.getSetting("WakeOnBoot").equals("On");
						enabled = !enabled;
						if (enabled) {
							str = "On";
						} else {
							str = "Off";
						}
						currentState.storeValue("WakeOnBoot", str);
						name = "Enable Wake at Boot : " + str;

					} else if (6 == value) {
						boolean enabled;

						enabled = currentState.getSetting("WakeOnScreen").equals("On");
						enabled = !enabled;
						if (enabled) {
							str = "On";
						} else {
							str = "Off";
						}
						currentState.setProfileValue("WakeOnScreen", str);
						name = "Enable when screen on : " + str;

					} else if (7 == value) {
						String W;
						W = "WakeOffAfter";
						str = currentState.getSetting(W);
						// The screen-off limit cycles 2, 5, 10, 20, 30 and 60 minutes, then Never;
						// Never and unknown values go to 2. Only numbers get the minutes suffix.
						if (str.equals("2")) {
							str = "5";
						} else if (str.equals("5")) {
							str = "10";
						} else if (str.equals("10")) {
							str = "20";
						} else if (str.equals("20")) {
							str = "30";
						} else if (str.equals("30")) {
							str = "60";
						} else if (str.equals("60")) {
							str = "Never";
						} else {
							str = "2";
						}
						currentState.setProfileValue(W, str);
						name = "Disable after screen off more than : " + str;
						if (!str.equals("Never")) {
							name += " minutes";
						}

					} else if (8 == value) {
						boolean enabled;

						enabled = currentState.getSetting("WakeModeOnPowerConnected").equals("On");
						enabled = !enabled;
						if (enabled) {
							str = "On";
						} else {
							str = "Off";
						}
						currentState.setProfileValue("WakeModeOnPowerConnected", str);
						name = "Enable when Power Connected : " + str;
					}
				}

				// Reached only by branches that did not return early. An exception anywhere above
				// skips both the click sound and the row update.
				parent.playClickSound(0.5f);
				parent.setListItem(intPos, name);

			} catch (Exception e) {}

		}

		// Keys starting with get are the phrase-capture rule names that processParseResults uses
		// as list keys. A value at or beyond the size of alternatives is ignored.
		if (key.startsWith("get")) {
			if (value < alternatives.size()) {
				// Try again re-activates the new-phrase class and expects the same rule, then
				// speaks retryPrompt with this mode's id.
				if (value == alternatives.size() - 1) {
					// last entry is the try-again option
					str = "Say again";
					if (retryPrompt != null) {
						str = retryPrompt;
					}
					parser.setActiveRuleClass(this, getNewPhraseClassName);
					parser.setExpectedRule(this, key);
					voiceMode = modeIdentifier;
				} else {
					// A chosen alternative is stored the same way as a direct spoken answer in
					// processParseResults: lowercased, with a name-grammar reload for the wake
					// phrase. finishSelection then closes the list.
					if (key.equals("getnewwakeupphrase")) {
						String newPhrase = (String)alternatives.get(value);
						str = getResponse(modeName + "/ChangeWakeUpPhrase", 1);
						str = str.replace("&newphrase", FormatUtils.formatPhrase(newPhrase, true));
						ActivityMain.wakeUpPhrase = newPhrase.toLowerCase();
						currentState.storeValue("WakeUpPhrase", newPhrase.toLowerCase());
						parent.generalMode.loadNameGrammar();
						parent.finishSelection(this, key);
						voiceMode = 10000;
					} else if (key.equals("getnewletgophrase")) {
						String newPhrase = (String)alternatives.get(value);
						str = getResponse(modeName + "/ChangeLetGoPhrase", 1);
						str = str.replace("&newphrase", FormatUtils.formatPhrase(newPhrase, false));
						ActivityMain.letGoPhrase = newPhrase.toLowerCase();
						currentState.storeValue("LetGoPhrase", newPhrase.toLowerCase());
						parent.finishSelection(this, key);
						voiceMode = 10000;
					} else if (key.equals("getnewleftcommand")) {
						String newPhrase = (String)alternatives.get(value);
						str = getResponse(modeName + "/ChangeSwipe", 1);
						str = str.replace("&left", "left");
						str = str.replace("&newphrase", FormatUtils.formatPhrase(newPhrase, false));
						currentState.setProfileValue("SwipeLeft", newPhrase.toLowerCase());
						parent.finishSelection(this, key);
						voiceMode = 10000;
					} else if (key.equals("getnewrightcommand")) {
						String newPhrase = (String)alternatives.get(value);
						str = getResponse(modeName + "/ChangeSwipe", 1);
						str = str.replace("&left", "right");
						str = str.replace("&newphrase", FormatUtils.formatPhrase(newPhrase, false));
						currentState.setProfileValue("SwipeRight", newPhrase.toLowerCase());
						parent.finishSelection(this, key);
						voiceMode = 10000;
					}
				}
				// str stays empty for an unknown get key, so nothing is spoken.
				if (!str.equals("")) {
					parent.say(str, voiceMode);
				}
			}
		}

	}

	/**
	 * Handles recognised parses for this mode; the loop ends at the first parse a branch
	 * completes. execute carries the outcome: empty means nothing handled yet, null means finished
	 * with no follow-up, and a rule name means the next utterance is expected to match that rule.
	 * With disposition set, speakMode starts at -1, and if no branch changes it, false is returned
	 * and nothing is shown or said.
	 */
	@Override
	public boolean processParseResults(String recognizedSentence, Vector parsers, boolean disposition) {
		String action;
		String actionType;
		int speakMode = modeIdentifier;
		String shownSentence = "";
		String execute = "";
		// Fallback reply, used when a parse is accepted but no branch sets toSpeak.
		String toSpeak = "I'm sorry can you say that again?";
		String response1 = "";
		String responseAdd;
		String ruleName;

		if (disposition) {
			speakMode = -1;
		}

		for (RuleParse p : (Vector<RuleParse>)parsers) {
			// Parses rejected by checkRuleParse are skipped entirely.
			if (!checkRuleParse(p)) {
				continue;
			}

			ruleName = p.getRuleName().getSimpleRuleName();
			action = (String)parser.getTagValue("action", p);
			actionType = (String)parser.getTagValue("actionType", p);

			// each command rule has separate response id
			response1 = (String)parser.getTagValue("responseID", p);
			responseAdd = (String)parser.getTagValue("responseIDAdd", p);
			// Only KeepAwake is extended with the responseIDAdd tag, which lets one rule pick
			// between response ids.
			if (response1.equals("KeepAwake")) {
				response1 += responseAdd;
			}

			// Answer to the name confirmation. Any value but true speaks response 8 for the rule
			// and keeps the old name; true stores newName and speaks the NewName reply with &name
			// filled in.
			if (ruleName.equals("confirmchange")) {
				String toConfirm = (String)parser.getTagValue("confirmChange", p);
				if (!toConfirm.equals("true")) {
					execute = null;
					toSpeak = getResponse(modeName + "/" + response1, 8);
					speakMode = 10000;
					break;
				}

				currentState.setFirstName(newName);

				toSpeak = getResponse(modeName + "/" + "NewName", -1);
				toSpeak = toSpeak.replace("&name", newName);

				speakMode = 10000;
			}

			// Each phrase-capture rule takes the recogniser's alternatives and prepares response 2
			// as the retry prompt; for swipe rules &left is filled with left or right.
			if (ruleName.equals("getnewwakeupphrase")) {
				alternatives = parent.recognitionResults;
				execute = ruleName;
				retryPrompt = getResponse(modeName + "/" + response1, 2);
			}

			if (ruleName.equals("getnewletgophrase")) {
				alternatives = parent.recognitionResults;
				execute = ruleName;
				retryPrompt = getResponse(modeName + "/" + response1, 2);
			}

			if (ruleName.equals("getnewleftcommand")) {
				alternatives = parent.recognitionResults;
				execute = ruleName;
				retryPrompt = getResponse(modeName + "/" + response1, 2);
				retryPrompt = retryPrompt.replace("&left", "left");
			}

			if (ruleName.equals("getnewrightcommand")) {
				alternatives = parent.recognitionResults;
				execute = ruleName;
				retryPrompt = getResponse(modeName + "/" + response1, 2);
				retryPrompt = retryPrompt.replace("&left", "right");
			}

			// Capture flow: cancel aborts. If the whole sentence is the phrase, the alternatives
			// are listed for the user to pick; if other readings also match, those are listed;
			// otherwise the phrase is stored at once. The phrase ignore bypasses both lists.
			if (!execute.equals("")) {
				String newPhrase;
				String other;
				ArrayList otherAlternatives;

				toSpeak = getResponse(modeName + "/" + response1, 3);
				if (ruleName.equals("getnewleftcommand")) {
					toSpeak = toSpeak.replace("&left", "left");
				} else if (ruleName.equals("getnewrightcommand")) {
					toSpeak = toSpeak.replace("&left", "right");
				}
				newPhrase = (String)parser.getTagValue("newphrase", p);

				if (newPhrase.equals("cancel")) {
					execute = null;
					toSpeak = getResponse(modeName + "/" + response1, 4);
					speakMode = 0;
					break;
				}

				// A bare phrase is ambiguous, so the recogniser's alternatives are shown with a
				// try-again entry, under the rule name as list key; listItemSelected finishes the
				// choice.
				if (newPhrase.equals(recognizedSentence) && !newPhrase.equals("ignore")) {
					parser.setActiveRuleClass(this, null);
					speakMode = 0;
					if (!recognizedSentence.equals("")) {
						parent.displayText(recognizedSentence, 1);
					}
					if (!toSpeak.equals("")) {
						parent.say(toSpeak, 0);
					}
					if (alternatives == null) {
						alternatives = parent.recognitionResults;
					}
					parent.showingAlternatives = true;
					addTryAgainMsg(alternatives);
					parent.showList(alternatives, 6, this, ruleName);
					recognizedSentence = "";
					toSpeak = "";
					execute = null;
					break;
				}

				// getOtherMatches returns String arrays whose element 1 is a candidate phrase.
				// More than one match means the user is asked to choose among them.
				otherAlternatives = getOtherMatches(recognizedSentence, newPhrase, parent.recognitionResults);
				if ((otherAlternatives.size() > 1) && !newPhrase.equals("ignore")) {
					alternatives = new ArrayList();

					for (String[] s : (ArrayList<String[]>)otherAlternatives) {
						other = s[1];
						alternatives.add(other);
					}

					speakMode = 0;
					parent.displayText(recognizedSentence, 1);
					parent.say(toSpeak, 0);

					addTryAgainMsg(alternatives);

					parent.showList(alternatives, 6, this, ruleName);
					recognizedSentence = "";
					execute = null;
					toSpeak = "";
					break;
				}

				execute = null;

				// Stored phrases are lowercased. The wake phrase also updates the static copy and
				// reloads the general mode's name grammar.
				if (ruleName.equals("getnewwakeupphrase")) {
					toSpeak = getResponse(modeName + "/" + response1, 1);
					toSpeak = toSpeak.replace("&newphrase", FormatUtils.formatPhrase(newPhrase, true));
					speakMode = 10000;
					ActivityMain.wakeUpPhrase = newPhrase.toLowerCase();
					currentState.storeValue("WakeUpPhrase", newPhrase.toLowerCase());
					parent.generalMode.loadNameGrammar();
				} else if (ruleName.equals("getnewletgophrase")) {
					toSpeak = getResponse(modeName + "/" + response1, 1);
					toSpeak = toSpeak.replace("&newphrase", FormatUtils.formatPhrase(newPhrase, false));
					speakMode = 10000;
					currentState.storeValue("LetGoPhrase", newPhrase.toLowerCase());
				} else if (ruleName.equals("getnewleftcommand")) {
					toSpeak = getResponse(modeName + "/" + response1, 1);
					toSpeak = toSpeak.replace("&left", "left");
					toSpeak = toSpeak.replace("&newphrase", newPhrase);
					speakMode = 10000;
					currentState.setProfileValue("SwipeLeft", newPhrase.toLowerCase());
				} else if (ruleName.equals("getnewrightcommand")) {
					toSpeak = getResponse(modeName + "/" + response1, 1);
					toSpeak = toSpeak.replace("&left", "right");
					toSpeak = toSpeak.replace("&newphrase", newPhrase);
					speakMode = 10000;
					currentState.setProfileValue("SwipeRight", newPhrase.toLowerCase());
				}

				break;
			}

			// A status query works out an On/Off text for the setting named by response1 and puts
			// it in place of &onoroff. Unknown ids, and the Facebook ids in an unregistered
			// non-AVX trial, return false.
			if (action.equals("Query")) {
				String response;
				String onOff;

				onOff = "unknown";
				if (response1.equals("Shake")) {
					if (currentState.isShakeActivityOn()) {
						onOff = "On";
					} else {
						onOff = "Off";
					}
				} else if (response1.equals("Debug")) {
					if (currentState.isDebugEnabled()) {
						onOff = "On";
					} else {
						onOff = "Off";
					}
				} else if (response1.equals("Beep")) {
					onOff = currentState.getSetting("SpeakBeepSound");
				} else if (response1.equals("SilentMode")) {
					// Unlike the settings row, only vibrate counts as silent here; a fully silent
					// ringer reads Off.
					if (parent.audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
						onOff = "On";
					} else {
						onOff = "Off";
					}
				} else if (response1.equals("WiFi")) {
					if (wifiManager == null) {
						wifiManager = (WifiManager)parent.getSystemService(Context.WIFI_SERVICE);
					}
					if (wifiManager.isWifiEnabled()) {
						onOff = "On";
					} else {
						onOff = "Off";
					}
				} else if (response1.equals("BlueTooth")) {
					if (parent.bluetoothAdapter != null) {
						try {
							if (parent.bluetoothAdapter.isEnabled()) {
								onOff = "On";
							} else {
								onOff = "Off";
							}
						} catch (RuntimeException e) {}
					} else {
						onOff = "Not installed";
					}
				} else if (response1.equals("BlueToothMic")) {
					onOff = currentState.getSetting("BlueToothMic");
				} else if (response1.equals("ScreenLock")) {
					onOff = currentState.getSetting("ScreenLockState");
					if (onOff == null) {
						onOff = "On";
					}
				} else if (response1.equals("SpeakCalendarAlarms")) {
					onOff = currentState.getSetting("SpeakCalendarAlarms");
					if (onOff == null) {
						onOff = "On";
					}
				} else if (response1.equals("Audio")) {
					onOff = currentState.getSetting("IamSilent");
					if (onOff.equals("Bluetooth")) {
						onOff = "Off except when Bluetooth";
					} else if (onOff.equals("Off")) {
						onOff = "On";
					} else {
						onOff = "Off";
					}
				} else if (response1.equals("ConfirmTexts")) {
					onOff = currentState.getSetting("ConfirmTexts");
					if (onOff == null) {
						onOff = "Off";
					}
				} else if (response1.equals("ConfirmCalls")) {
					onOff = currentState.getSetting("ConfirmCalls");
					if (onOff == null) {
						onOff = "On";
					}
				} else if (response1.equals("FacebookActive")) {
					if (!(ActivityMain.trialVersion && !ActivityMain.registeredVersion && !ActivityMain.avxVersion)) {
						onOff = currentState.getSetting("FacebookActive");
						if (onOff == null) {
							onOff = "Off";
						}
					} else {
						return false;
					}
				} else if (response1.equals("ConfirmFacebooks")) {
					if (!(ActivityMain.trialVersion && !ActivityMain.registeredVersion && !ActivityMain.avxVersion)) {
						onOff = currentState.getSetting("ConfirmFacebooks");
						if (onOff == null) {
							onOff = "On";
						}
					} else {
						return false;
					}
				} else if (response1.equals("InCarMode")) {
					onOff = currentState.getSetting("InCarMode");
					if (onOff == null) {
						onOff = "Off";
					}
				} else if (response1.equals("WakeUpMode")) {
					onOff = currentState.getSetting("WakeUpMode");
					if (onOff == null) {
						onOff = "Off";
					}
				} else if (response1.equals("KeepAwake")) {
					onOff = currentState.getSetting("KeepAwake");
					if (onOff == null) {
						onOff = "Off";
					}
				} else if (response1.equals("KeepAwakeCar")) {
					onOff = currentState.getSetting("KeepAwakeCar");
					if (onOff == null) {
						onOff = "Off";
					}
				} else if (response1.equals("GPS")) {
					onOff = getGpsState();
				} else if (response1.equals("MobileBroadband")) {
					if (isMobileDataEnabled(parent)) {
						onOff = "On";
					} else {
						onOff = "Off";
					}
				} else if (response1.equals("EmailAccount")) {
					AccountDatabase accounts;
					String email;
					String name;
					String[] account;

					// Email account status needs an emailID tag. The reply names the account from
					// element 1 of its record and states its enabled state.
					email = (String)parser.getTagValue("emailID", p);
					if (!email.equals("")) {
						accounts = new AccountDatabase(parent);
						onOff = accounts.getEnabledState(email);
						account = accounts.getAccount(email);
						name = account[1];
						toSpeak = getResponse(modeName + "/" + response1, -1);
						toSpeak = toSpeak.replace("&emailaccountname", name);
						toSpeak = toSpeak.replace("&onoroff", onOff);
						speakMode = 10000;
						execute = null;
						break;
					} else {
						return false;
					}
				} else {
					return false;
				}

				speakMode = 10000;
				response = getResponse(modeName + "/" + response1, -1);
				toSpeak = response.replace("&onoroff", onOff);
				logHistory("check " + response1.toLowerCase() + " status", "is " + response1.toLowerCase() + " enabled");
				execute = null;
				break;

			} else if (action.startsWith("Turn") && actionType.equals("")) {
				String onOff;
				String onOffEnDis;
				boolean enable;

				enable = action.equals("TurnOn");
				if (enable) {
					onOff = "On";
				} else {
					onOff = "Off";
				}
				onOffEnDis = (enable) ? "enable" : "disable";
				speakMode = 10000;
				String response = getResponse(modeName + "/" + response1, -1);

				// Many branches act on parent, on service, or on both, since the mode may run in
				// the activity or in the background service.
				if (response1.equals("Shake")) {
					if (parent != null) {
						parent.setShakeActivity(enable);
					}
					if (service != null) {
						currentState.setShakeActivity(enable);
						BackgroundService.voiceController.setEnabled(enable);
					}
				} else if (response1.equals("Debug")) {
					currentState.setDebug(enable);
				} else if (response1.equals("Beep")) {
					if (enable) {
						currentState.setProfileValue("SpeakBeepSound", "On");
					} else {
						currentState.setProfileValue("SpeakBeepSound", "Off");
					}
					ActivityMain.beepSound = enable;
				} else if (response1.equals("BeQuiet")) {
					if (parent != null) {
						parent.setMuted(enable);
					}
					if (service != null) {
						currentState.storeValue("IamMuted", (enable) ? "On" : "Off");
					}
					currentState.setProfileValue("WakeUpMode", "Off");
					if (parent != null) {
						ActivityMain.wakeUpMode = false;
						ActivityMain.wakeUpPending = false;
						parent.updateWakeIndicator(null);
						parent.updateKeepAwake();
					} else if (service != null) {
						service.service.onScreenStateChanged(false);
					}
				} else if (response1.equals("SilentMode")) {
					if (enable) {
						if (parent != null) {
							parent.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						}
						if (service != null) {
							service.service.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						}
					} else {
						if (parent != null) {
							parent.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						}
						if (service != null) {
							service.service.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						}
					}
				} else if (response1.equals("WiFi")) {
					// When both exist, the service's manager is kept, since the second assignment
					// wins.
					if (wifiManager == null) {
						if (parent != null) {
							wifiManager = (WifiManager)parent.getSystemService(Context.WIFI_SERVICE);
						}
						if (service != null) {
							wifiManager = (WifiManager)service.service.getSystemService(Context.WIFI_SERVICE);
						}
					}
					wifiManager.setWifiEnabled(enable);
					logHistory(onOffEnDis + " " + response1.toLowerCase(), onOffEnDis + " " + response1.toLowerCase());
				} else if (response1.equals("BlueTooth")) {
					if ((parent != null) && (parent.bluetoothAdapter != null)) {
						try {
							if (enable) {
								parent.bluetoothAdapter.enable();
							} else {
								parent.bluetoothAdapter.disable();
							}
						} catch (RuntimeException e) {}
						logHistory(onOffEnDis + " " + response1.toLowerCase(), onOffEnDis + " " + response1.toLowerCase());
					} else if (service != null) {
						try {
							if (enable) {
								BluetoothAdapter.getDefaultAdapter().enable();
							} else {
								BluetoothAdapter.getDefaultAdapter().disable();
							}
						} catch (RuntimeException e) {}
						logHistory(onOffEnDis + " " + response1.toLowerCase(), onOffEnDis + " " + response1.toLowerCase());
					} else {
						// With no adapter and no service, only the reply changes, to Not
						// installed.
						onOff = "Not installed";
					}
				} else if (response1.equals("BlueToothMic")) {
					if (enable) {
						currentState.setProfileValue("BlueToothMic", "On");
					} else {
						currentState.setProfileValue("BlueToothMic", "Off");
					}
					ActivityMain.bluetoothMic = enable;
					logHistory(onOffEnDis + " " + response1.toLowerCase(), onOffEnDis + " " + response1.toLowerCase());
				} else if (response1.equals("ScreenLock")) {
					if (enable) {
						currentState.setProfileValue("ScreenLockState", "On");
					} else {
						currentState.setProfileValue("ScreenLockState", "Off");
					}
					if (parent != null) {
						parent.applyScreenLock();
					}
					if (service != null) {
						service.service.applyScreenLock();
					}
					logHistory(onOffEnDis + " " + response1.toLowerCase(), onOffEnDis + " " + response1.toLowerCase());
				} else if (response1.equals("SpeakCalendarAlarms")) {
					if (enable) {
						currentState.setProfileValue("SpeakCalendarAlarms", "On");
					} else {
						currentState.setProfileValue("SpeakCalendarAlarms", "Off");
					}
					if (parent != null) {
						parent.updateCalendarAlarms();
					}
					if (service != null) {
						service.service.scheduleNextReminder();
					}
				} else if (response1.equals("Audio")) {
					// Turning audio on stores IamSilent Off, and turning it off stores On,
					// matching the inverted meaning shown in the AUDIO rows.
					if (parent != null) {
						parent.setAudioMode((enable) ? "Off" : "On");
					}
					if (service != null) {
						currentState.setProfileValue("IamSilent", (enable) ? "Off" : "On");
					}
				} else if (response1.equals("ConfirmTexts")) {
					if (enable) {
						currentState.setProfileValue("ConfirmTexts", "On");
					} else {
						currentState.setProfileValue("ConfirmTexts", "Off");
					}
				} else if (response1.equals("ConfirmCalls")) {
					if (enable) {
						currentState.setProfileValue("ConfirmCalls", "On");
					} else {
						currentState.setProfileValue("ConfirmCalls", "Off");
					}
				} else if (response1.equals("FacebookActive")) {
					if (!(ActivityMain.trialVersion && !ActivityMain.registeredVersion && !ActivityMain.avxVersion)) {
						if (enable) {
							currentState.setProfileValue("FacebookActive", "On");
						} else {
							currentState.setProfileValue("FacebookActive", "Off");
						}
					} else {
						return false;
					}
				} else if (response1.equals("ConfirmFacebooks")) {
					if (!(ActivityMain.trialVersion && !ActivityMain.registeredVersion && !ActivityMain.avxVersion)) {
						if (enable) {
							currentState.setProfileValue("ConfirmFacebooks", "On");
						} else {
							currentState.setProfileValue("ConfirmFacebooks", "Off");
						}
					} else {
						return false;
					}
				} else if (response1.equals("InCarMode")) {
					// Car-mode commands need the activity's screen; in the service they return
					// false.
					if (service != null) {
						return false;
					}
					// Entering car mode gives no spoken reply: response is emptied, the last
					// utterance time is reset and onUtteranceCompleted is called directly, as if
					// speech had just ended. The car screen is shown afterwards.
					if (enable) {
						currentState.storeValue("InCarMode", "On");
						speakMode = 0;
						response = "";
						ActivityMain.lastUtteranceTime = 0L;
						parent.onUtteranceCompleted("0");
					} else {
						currentState.storeValue("InCarMode", "Off");
						speakMode = 10000;
					}
					parent.setInCarMode(enable);
					if (!enable) {
						parent.hideCarModeScreen(true);
					} else {
						parent.updateKeepAwake();
						parent.showCarModeScreen(true);
					}
					recognizedSentence = "";

				} else if (response1.equals("InCarModeMusic")) {
					// The Music, Calls and Custom variants store InCarMode On, pass enable to
					// setInCarMode and open the named car page, again with no spoken reply.
					if (service != null) {
						return false;
					}
					speakMode = 0;
					response = "";
					ActivityMain.lastUtteranceTime = 0L;
					parent.onUtteranceCompleted("0");

					currentState.storeValue("InCarMode", "On");
					parent.setInCarMode(enable);
					parent.updateKeepAwake();

					parent.showCarModePage("Music");

					recognizedSentence = "";

				} else if (response1.equals("InCarModeCalls")) {
					if (service != null) {
						return false;
					}
					speakMode = 0;
					response = "";
					ActivityMain.lastUtteranceTime = 0L;
					parent.onUtteranceCompleted("0");

					currentState.storeValue("InCarMode", "On");
					parent.setInCarMode(enable);
					parent.updateKeepAwake();

					parent.showCarModePage("Calls");

					recognizedSentence = "";

				} else if (response1.equals("InCarModeCustom")) {
					if (service != null) {
						return false;
					}
					speakMode = 0;
					response = "";
					ActivityMain.lastUtteranceTime = 0L;
					parent.onUtteranceCompleted("0");

					currentState.storeValue("InCarMode", "On");
					parent.setInCarMode(enable);
					parent.updateKeepAwake();

					parent.showCarModePage("Custom");

					recognizedSentence = "";

				} else if (response1.equals("WakeUpMode")) {
					if (enable) {
						currentState.setProfileValue("WakeUpMode", "On");
					} else {
						currentState.setProfileValue("WakeUpMode", "Off");
					}
					if (parent != null) {
						ActivityMain.wakeUpMode = enable;
						ActivityMain.wakeUpPending = false;
						parent.updateWakeIndicator(null);
						parent.updateKeepAwake();
					} else if (service != null) {
						service.service.onScreenStateChanged(enable);
					}
				} else if (response1.equals("KeepAwake")) {
					if (service != null) {
						return false;
					}
					if (enable) {
						currentState.setProfileValue("KeepAwake", "On");
					} else {
						currentState.setProfileValue("KeepAwake", "Off");
					}
					ActivityMain.keepAwake = enable;
					parent.updateKeepAwake();
				} else if (response1.equals("KeepAwakeCar")) {
					if (service != null) {
						return false;
					}
					if (enable) {
						currentState.storeValue("KeepAwakeCar", "On");
					} else {
						currentState.storeValue("KeepAwakeCar", "Off");
					}
					ActivityMain.keepAwakeInCar = enable;
					parent.updateWakeIndicator(null);
					parent.updateKeepAwake();
				} else if (response1.equals("GPS")) {
					setGpsEnabled(enable);
					logHistory(onOffEnDis + " " + response1.toLowerCase(), onOffEnDis + " " + response1.toLowerCase());
				} else if (response1.equals("MobileBroadband")) {
					// The saved state changes only when the reflection call succeeds. On failure
					// the service returns false, and the activity replaces the reply with response
					// 5.
					if (setMobileDataEnabled(parent, enable)) {
						if (enable) {
							currentState.setProfileValue("MobileBroadband", "On");
						} else {
							currentState.setProfileValue("MobileBroadband", "Off");
						}
						logHistory(onOffEnDis + " " + response1.toLowerCase(), onOffEnDis + " " + response1.toLowerCase());
					} else {
						if (service != null) {
							return false;
						}

						// the refusal is spoken once, by the common reply below
						response = getResponse(modeName + "/" + modeName, 5);
					}
				} else if (response1.equals("EmailAccount")) {
					AccountDatabase accounts;
					String email;
					email = (String)parser.getTagValue("emailID", p);
					if (!email.equals("")) {
						// When both parent and service exist, the service's database is used.
						accounts = null;
						if (parent != null) {
							accounts = new AccountDatabase(parent);
						}
						if (service != null) {
							accounts = new AccountDatabase(service.service);
						}
						if (accounts.setAccountEnabled(email, enable)) {
							String name = accounts.getAccount(email)[1];
							response = response.replace("&emailaccountname", name);
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}

				response = response.replace("&onoroff", onOff);
				execute = null;
				toSpeak = response;
				break;

			} else if (action.equals("AdjustSens")) {
				// Sensitivity: an explicit actualValue is applied as given, while up or down steps
				// from the stored value and uses what setShakeSensitivity returns as the new
				// value. This branch does not break, so later parses are still examined.
				String actualValue;
				String direction;

				response1 = (String)parser.getTagValue("responseID1", p);
				actualValue = (String)parser.getTagValue("actualValue", p);
				if (!actualValue.equals("")) {
					parent.setShakeSensitivity(Integer.parseInt(actualValue));
					toSpeak = getResponse(modeName + "/" + response1, -1);
					toSpeak = toSpeak.replace("&value", actualValue);
					speakMode = 10000;
				}
				direction = (String)parser.getTagValue("actualDirection", p);
				if (direction.equals("up")) {
					int i;
					i = currentState.getShakeSensitivity();
					i = currentState.setShakeSensitivity(i + 1);
					parent.setShakeSensitivity(i);
					toSpeak = getResponse(modeName + "/" + response1, -1);
					toSpeak = toSpeak.replace("&value", Integer.toString(i));
					speakMode = 10000;
				}
				if (direction.equals("down")) {
					int i;
					i = currentState.getShakeSensitivity();
					i = currentState.setShakeSensitivity(i - 1);
					parent.setShakeSensitivity(i);
					toSpeak = getResponse(modeName + "/" + response1, -1);
					toSpeak = toSpeak.replace("&value", Integer.toString(i));
					speakMode = 10000;
				}

			} else if (action.equals("AdjustVoiceResponses")) {
				// Like AdjustSens, this branch does not break out of the loop.
				String actualValue = (String)parser.getTagValue("actualValue", p);
				if (!actualValue.equals("")) {
					parent.setVoiceResponses(Integer.parseInt(actualValue));
					toSpeak = getResponse(modeName + "/" + response1, -1);
					toSpeak = toSpeak.replace("&value", actualValue);
					speakMode = 10000;
				}

			} else if (action.equals("ChangeName")) {
				// An empty name hands the question to the mode whose id is one lower, cast to
				// SetupMode, and returns at once. Otherwise the name is kept in newName and a
				// confirmation is asked, with confirmchange as the expected rule.
				String toConfirm = (String)parser.getTagValue("newname", p);
				newName = toConfirm;
				if (toConfirm.equals("")) {
					SetupMode s;

					s = (SetupMode)parent.getMode(modeIdentifier - 1);
					parser.setExpectedRule(s, "getsetupfirstname");
					s.awaitParser();

					parent.displayText(recognizedSentence, 1);
					parent.say("What is the new first name you want me to call you?", modeIdentifier - 1);
					return true;
				}
				execute = "confirmchange";
				parser.setActiveRuleClass(this, confirmChangeClassName);
				toSpeak = getResponse(modeName + "/" + modeName, 9);
				toSpeak = toSpeak.replace("&newname", FormatUtils.formatPhrase(newName, true));
				speakMode = modeIdentifier;
				break;
			} else if (action.startsWith("Sms")) {
				String googleMsgs;
				String facebookMsgs;
				String handleOption;

				toSpeak = getResponse(modeName + "/" + response1, -1);
				handleOption = (String)parser.getTagValue("handleoption", p);
				googleMsgs = (String)parser.getTagValue("GoogleMsgs", p);
				facebookMsgs = (String)parser.getTagValue("FacebookMsgs", p);
				if (googleMsgs.equals("true")) {
					// The action after its Sms prefix is the stored option, so SmsDisplay stores
					// Display. The tags choose Google Voice, Facebook or ordinary texts. A
					// Facebook Ignore is not stored and ends the loop without a change.
					currentState.setSMSMessagesGoogle(action.substring(3));
					toSpeak = toSpeak.replace("&handleoption", handleOption + " google text");
				} else if (facebookMsgs.equals("true")) {
					if (action.endsWith("Ignore")) {
						execute = null;
						break;
					}
					currentState.setFacebookMessages(action.substring(3));
					toSpeak = toSpeak.replace("&handleoption", handleOption + " facebook");
				} else {
					currentState.setSMSMessages(action.substring(3));
					toSpeak = toSpeak.replace("&handleoption", handleOption + " text");
				}
				speakMode = 10000;
				parent.updateWidget();

				logHistory(handleOption.toLowerCase() + " text messages", action.substring(3).toLowerCase() + " text messages");
				execute = null;
				break;

			} else if (action.startsWith("Call")) {
				String handleOption;

				handleOption = (String)parser.getTagValue("handleoption", p);
				// The same scheme for calls: CallSpeak stores Speak.
				currentState.setInboundCalls(action.substring(4));
				toSpeak = getResponse(modeName + "/" + response1, -1);
				toSpeak = subValues(toSpeak, p);
				speakMode = 10000;
				parent.updateWidget();

				logHistory(handleOption.toLowerCase() + " incoming calls", action.substring(4).toLowerCase() + " incoming calls");
				execute = null;
				break;

			} else if (actionType.equals("FlashLight")) {
				String onOff;

				// toggleFlashlight returns the new state, which fills &onOrOff.
				onOff = toggleFlashlight();
				speakMode = 10000;
				toSpeak = getResponse(modeName + "/" + response1, -1);
				toSpeak = toSpeak.replace("&onOrOff", onOff);
				logHistory("turn " + onOff.toLowerCase() + " the flashlight", "turn " + onOff.toLowerCase() + " the flashlight");
				execute = null;
				break;

			} else if (actionType.equals("Keyboard")) {
				String keyOnOff;

				// Keyboard mode: TurnOn and TurnOff set it, any other action flips it, and the
				// button update is posted to the UI thread.
				if (action.equals("TurnOn")) {
					ActivityMain.keyboardMode = true;
				} else if (action.equals("TurnOff")) {
					ActivityMain.keyboardMode = false;
				} else {
					ActivityMain.keyboardMode = !ActivityMain.keyboardMode;
				}

				currentState.setProfileValue("KeyboardMode", (ActivityMain.keyboardMode) ? "On" : "Off");
				parent.runOnUiThread(new Runnable() {
					public void run() {
						parent.keyboardButton.setState(ActivityMain.keyboardMode);
					}
				});

				keyOnOff = (ActivityMain.keyboardMode) ? "on" : "off";
				speakMode = 10000;
				toSpeak = getResponse(modeName + "/" + response1, -1);
				toSpeak = toSpeak.replace("&onOrOff", keyOnOff);
				logHistory("turn " + keyOnOff.toLowerCase() + " the keyboard", "turn " + keyOnOff.toLowerCase() + " the keyboard");
				execute = null;
				break;

			} else if (action.equals("DisplaySettings")) {
				getResponse(modeName + "/" + modeName, 0);
				speakMode = 0;
				showSettingsMenu();
				recognizedSentence = "";
				toSpeak = "";
				execute = null;
				break;

			} else if (action.equals("ChangeWakeUpPhrase")) {
				// A phrase given within the command is stored directly as spoken. An empty one
				// prompts for it, enables the new-phrase class and expects getnewwakeupphrase
				// next.
				String toConfirm = (String)parser.getTagValue("newphrase", p);
				if (toConfirm.equals("")) {
					toSpeak = getResponse(modeName + "/" + response1, 0);
					speakMode = modeIdentifier;
					parser.enableRuleClass(this, getNewPhraseClassName, true);
					execute = "getnewwakeupphrase";
				} else {
					toSpeak = getResponse(modeName + "/" + response1, 1);
					toSpeak = toSpeak.replace("&newphrase", FormatUtils.formatPhrase(toConfirm, true));
					speakMode = 10000;
					currentState.storeValue("WakeUpPhrase", toConfirm);
					execute = null;
				}
				break;

			} else if (action.equals("ChangeLetGoPhrase")) {
				String toConfirm = (String)parser.getTagValue("newphrase", p);
				if (toConfirm.equals("")) {
					toSpeak = getResponse(modeName + "/" + response1, 0);
					speakMode = modeIdentifier;
					parser.enableRuleClass(this, getNewPhraseClassName, true);
					execute = "getnewletgophrase";
				} else {
					toSpeak = getResponse(modeName + "/" + response1, 1);
					toSpeak = toSpeak.replace("&newphrase", FormatUtils.formatPhrase(toConfirm, false));
					speakMode = 10000;
					currentState.storeValue("LetGoPhrase", toConfirm);
					execute = null;
				}
				break;

			}

			// Remembers the sentence of the last parse that fell through without ending the loop.
			shownSentence = recognizedSentence;
		}

		// no parse ended the loop: show the sentence of the last unhandled parse, if any
		if ("".equals(execute)) {
			recognizedSentence = shownSentence;
			execute = null;
		}

		// Parser state is only set for the activity. The expected rule becomes execute, and when
		// nothing is pending the active rule class is cleared and the new-phrase class disabled.
		if (parent != null) {
			parser.setExpectedRule(this, execute);
			if (execute == null) {
				parser.setActiveRuleClass(this, null);
				parser.enableRuleClass(this, getNewPhraseClassName, false);
			}
		}

		// Nothing was handled under disposition, so false is reported without showing or saying
		// anything.
		if (disposition && (speakMode == -1)) {
			return false;
		}

		// display the recognized sentence
		if (!recognizedSentence.equals("") && (parent != null)) {
			parent.displayText(recognizedSentence, 1);
		}

		// speak this text
		if (!toSpeak.equals("")) {
			// BeQuiet replies are displayed rather than spoken in the activity; the service still
			// speaks them.
			if (response1.equals("BeQuiet")) {
				if (parent != null) {
					parent.displayText(toSpeak, 2);
				}
				if (service != null) {
					service.service.speakWithListener(toSpeak, 0, this);
				}
			} else {
				if (parent != null) {
					parent.say(toSpeak, speakMode);
				}
				if (service != null) {
					service.service.speakWithListener(toSpeak, 0, this);
				}
			}
		}

		return true;
	}

	/**
	 * Disables the two auxiliary grammars after the base reset; only the ContextHolder constructor
	 * assigns them.
	 */
	@Override
	public void resetGrammarsRemote() {
		super.resetGrammarsRemote();
		getNewPhraseGrammar.setEnabled(false);
		confirmChangeGrammar.setEnabled(false);
	}

	/**
	 * Receives text from the password input. The label of the pendingItem row says what it is for;
	 * a missing row or a null password does nothing.
	 */
	@Override
	public void setPassword(String password) {
		String str;
		String label = parent.getListItem(pendingItem);
		if (label == null) {
			return;
		}
		if (password == null) {
			return;
		}
		// Google Voice password: a non-empty one is stored and confirmed. An empty one cancels,
		// resetting the gateway and the row to Default.
		if (label.startsWith("Send Messages")) {
			if (!password.equals("")) {
				parent.settings.storeValue("googleVoicePwd", password);
				str = getResponse(modeName + "/" + modeName, 3);
				parent.say(str, -1);
			} else {
				parent.settings.setProfileValue("TextMessageGateway", "Default");
				str = getResponse(modeName + "/" + modeName, 4);
				parent.say(str, -1);
				parent.setListItem(pendingItem, "Send Messages using : Default");
			}
		}
		// Evernote password: it is stored and shown masked in the row, keeping the label before
		// the colon.
		if (label.startsWith("Evernote Password")) {
			String originalPW = parent.settings.getSetting("EvernotePassword");
			parent.settings.storeValue("EvernotePassword", password);
			str = getResponse(modeName + "/" + "ChangeEvernotePassword", 1);
			parent.say(str, -1);
			// Keeps everything before the first colon, so Evernote Password : **** becomes
			// Evernote Password with its space, and the new mask is appended after a colon.
			label = label.substring(0, label.indexOf(":"));
			label += ": " + FormatUtils.maskPassword(password);
			parent.setListItem(pendingItem, label);

			// if no original PW then get evernote username
			if ((originalPW == null) || originalPW.equals("")) {
				String response = getResponse(modeName + "/" + "ChangeEvernoteUsername", 2);
				parent.sayWithOptions(response, 0, 1);
				// Waits 1.5 seconds on a separate thread, then requests the soft keyboard for the
				// window's decor view.
				Thread waitThenShowIME = new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {}
						InputMethodManager imm = (InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(parent.getWindow().getDecorView(), InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
				waitThenShowIME.start();
			}
		}
	}

	/**
	 * Receives a typed Evernote username when the pendingItem row is the username row. It stores
	 * the name and rewrites the row as the label before the colon plus the name. Any exception,
	 * including a missing row, ends it silently.
	 */
	@Override
	public void setUsername(String username) {
		try {
			String label = parent.getListItem(pendingItem);
			if (label.startsWith("Evernote Username")) {
				parent.settings.storeValue("EvernoteUsername", username);
				String str = getResponse(modeName + "/" + "ChangeEvernoteUsername", 1);
				parent.say(str, -1);
				label = label.substring(0, label.indexOf(":"));
				label += ": " + username;
				parent.setListItem(pendingItem, label);
			}
		} catch (Exception e) {}
	}
}
