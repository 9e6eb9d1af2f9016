/*
 * Connects the BackgroundService to one shared grammar engine and a set of recognition modes. The
 * constructor starts initialize on a background thread. That thread creates and loads the engine
 * if needed, builds the data stores, then registers each mode in the modes list and the
 * modesByName table, sending progress to the service as it goes. The recognition methods ask the
 * engine for RuleParse results and cache them in parseCache by simple rule name. They pack each
 * parse's names, tags and mode into an Intent as indexed extras, and getParseString and
 * getParseArray later read a cached parse back by rule name. Lookups by mode name poll while
 * registration may still be running.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class ContextHolder {
	/**
	 * Static, so every instance shares one GrammarLoader; initialize creates it only while it is
	 * null, so the same engine survives a re-initialization.
	 */
	static GrammarLoader engine;
	
	public static boolean loggingEnabled = false;
	public  boolean initialized = false;
	public boolean recognitionEnabled = false;
	/**
	 * Static flag. While true, the recognition methods neither clear nor fill parseCache, so
	 * getParseString and getParseArray keep seeing the parses from the last call made while it was
	 * false.
	 */
	private static boolean keepResults = false;
	/**
	 * Progress denominator; createModes registers exactly 38 modes, so the last registerMode call
	 * reports 38*100/38 = 100.
	 */
	private static int expectedModeCount = 38;
	/**
	 * Number of modes registered so far; createModes resets it to zero before registering.
	 */
	private int modeCount = 0;
	public BackgroundService service;
	/**
	 * The collections must exist before initializeAsync, because the initialization thread reads
	 * and fills modes and modesByName.
	 */
	public ContextHolder(BackgroundService service) {
		super();
		this.service = service;
		parseCache = new Hashtable();
		this.modes = new ArrayList();
		this.modesByName = new Hashtable();
		initializeAsync();
	}
	
	/**
	 * Linear scan of the registered modes; returns the first with a matching identifier, or null
	 * when none matches or modes is null.
	 */
	public VoiceRecognitionHandler findMode(int modeIdentifier) {
		if (modes != null) {
			Iterator iter = modes.iterator();
			while (iter.hasNext()) {
				VoiceRecognitionHandler mode = (VoiceRecognitionHandler) iter.next();
				if (mode.modeIdentifier == modeIdentifier) {
					return mode;
				}
			}
		}
		return null;
	}

	public String getExpectedGrammarName(String modeName) {
		VoiceRecognitionHandler mode =  (VoiceRecognitionHandler) modesByName.get(modeName);
		if (mode == null) {
			return null;
		}
		return mode.expectedGrammarName;
	}

	public HistoryDbHelper historyDb;
	public SettingsStore settingsStore;
	public ContactDirectory contactDirectory;
	public ContactGroupStore contactGroupStore;
	public AppDatabase appDatabase;
	public ListStore listStore;
	public ListItemStore listItemStore;
	public FacebookClient facebookClient;
	public FacebookFriendManager facebookFriendManager;
	public HistoryDbHelper historyDbHelper;
	public LocationFinder locationDbHelper;
	public ReminderDbHelper reminderDbHelper;
	public DeviceStore deviceStore;
	public MusicController musicController;
	private Hashtable parseCache;
	private volatile boolean initializing = false;
	
	

	/**
	 * The check and set of initializing happen under the lock, so concurrent callers start at most
	 * one initialization thread. The flag is volatile so recognize can read it without locking. It
	 * is cleared in finally, so a later recognize call can retry even when initialize threw.
	 */
	public void initializeAsync() {
		synchronized (this) {
			if (initializing) {
				return;
			}
			initializing = true;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					initialize();
				} finally {
					initializing = false;
				}
			}
		}).start();
	}

	/**
	 * The engine, the list and the name table all receive the mode. A second mode with the same
	 * name replaces the table entry, but the list keeps both.
	 */
	public void registerMode(VoiceRecognitionHandler mode) {
		engine.addMode(mode);
		modes.add(mode);
		modesByName.put(mode.modeName, mode);
		modeCount++;
		// Percentage of registration done, truncated; for example, after 19 of 38 modes,
		// 19*100.0/38 = 50.0 and 50 is sent.
		float progress = (modeCount*100.0f) / expectedModeCount;
		int i = (int) progress;
		service.sendModeMessage(i);
	}

	/**
	 * Logs the message when there is one, then the whole stack trace joined with newlines as a
	 * single message.
	 */
	public void logException(Exception e) {
		if (e.getLocalizedMessage() != null) {
			logMessage(e.getLocalizedMessage());
		}
		if (e.getStackTrace() != null) {
			StringBuffer buffer = new StringBuffer();
			StackTraceElement list[] = e.getStackTrace();
			for (StackTraceElement element : list) {
				buffer.append(element.toString());
				buffer.append("\n");
			}
			logMessage(buffer.toString());
		} else {
			logMessage("Stack trace was null");
		}	
	}

	public VoiceRecognitionHandler settingsMode;
	public VoiceRecognitionHandler noteMode;
	public VoiceRecognitionHandler locationMode;
	public FacebookGroups facebookGroups;
	public VoiceRecognitionHandler calendarVoiceMode;
	public VoiceRecognitionHandler friendsMode;
	public VoiceRecognitionHandler browserMode;
	public VoiceRecognitionHandler listMode;
	public VoiceRecognitionHandler emailReadMode;
	public VoiceRecognitionHandler smsMode;
	public VoiceRecognitionHandler musicMode;
	public VoiceRecognitionHandler emailSetupMode;	
	public VoiceRecognitionHandler mathMode;
	public VoiceRecognitionHandler setupMode;
	public VoiceRecognitionHandler appsMode;
	public VoiceRecognitionHandler insteonMode;
	public VoiceRecognitionHandler profilesMode;
	public VoiceRecognitionHandler conversationMode;
	public VoiceRecognitionHandler expenseMode;
	public VoiceRecognitionHandler replaceWordMode;
	public VoiceRecognitionHandler photoMode;
	public VoiceRecognitionHandler switchesMode;
	public VoiceRecognitionHandler generalMode;
	public VoiceRecognitionHandler diaryMode;
	public FacebookPages facebookPages;
	public VoiceRecognitionHandler carMode;
	public VoiceRecognitionHandler facebookFeedMode;
	public VoiceRecognitionHandler helpCommandMode;
	public VoiceRecognitionHandler tipsMode;
	public VoiceRecognitionHandler clockMode;
	public ArrayList modes;
	public Hashtable modesByName;

	/**
	 * Results are dropped silently until createModes has finished and set initialized.
	 */
	public void reportResult(String result, String grammarName, int tid,
			String[] noise) {
		if (initialized == false) {
			return;
		}
		engine.reportResult(result, grammarName, tid, noise);
	}

	public void reportResultWithGrammar(String result, String grammarName,
			String modeName, int tid, String[] noise) {
		if (initialized == false) {
			return;
		}
		engine.reportResultWithGrammar(result, grammarName, modeName, tid, noise);
	}

	public void setRecognitionEnabled(boolean recognitionEnabled) {
		this.recognitionEnabled = recognitionEnabled;
	}

	/**
	 * An exception from one mode is logged and the loop goes on, so the remaining modes are still
	 * reset.
	 */
	public void resetGrammars() {
		if (modes != null) {
			Iterator iter = modes.iterator();
			while (iter.hasNext()) {
				VoiceRecognitionHandler mode = (VoiceRecognitionHandler) iter.next();
				try {
					mode.resetGrammarsRemote();
				} catch (Exception e) {
					logException(e);
				}
			}
		}
	}

	/**
	 * Returns false at once for an unknown mode name; unlike setGrammarEnabled, it does not wait
	 * for registration.
	 */
	public boolean setExpectedRuleName(String modeName, String ruleName) {
		VoiceRecognitionHandler mode =  (VoiceRecognitionHandler) modesByName.get(modeName);
		if (mode == null) {
			return false;
		} else {
			mode.expectedRuleName = ruleName;
			return true;
		}
	}

	public String getExpectedRuleName(String modeName) {
		String expectedRuleName = null;
		VoiceRecognitionHandler mode =  (VoiceRecognitionHandler) modesByName.get(modeName);
		if (mode != null) {
			expectedRuleName = mode.expectedRuleName;
		}
		return expectedRuleName;
	}

	/**
	 * Reports the enabled state of the first grammar with that name; false when the mode or the
	 * grammar is missing.
	 */
	public boolean isGrammarEnabled(String modeName, String grammarName) {
		VoiceRecognitionHandler mode =  (VoiceRecognitionHandler) modesByName.get(modeName);
		if (mode != null) {
			Iterator iter = mode.ruleGrammars.iterator();
			while (iter.hasNext()) {
				RuleGrammar grammar = (RuleGrammar) iter.next();
				if (grammar.getName().equals(grammarName)) {
					return grammar.isEnabled();
				}
			}
		}
		return false;
	}

	/**
	 * Waits for the mode to appear by re-reading modesByName up to 20 times, 500 ms apart (about
	 * 10 seconds). It then enables or disables the first grammar with a matching name and returns
	 * true.
	 */
	public boolean setGrammarEnabled(String modeName, String grammarName, boolean enabled) {
		boolean modeFound = false;
		VoiceRecognitionHandler mode =  (VoiceRecognitionHandler) modesByName.get(modeName);
		int loopCount = 0;
		// the modes may still be registering on the initialization thread
		while (mode == null) {
			loopCount++;
			if (loopCount <= 20) {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				mode =  (VoiceRecognitionHandler) modesByName.get(modeName);
			} else {
				break;
			}
		}
		if (mode != null) {
			Iterator iter = mode.ruleGrammars.iterator();
			while (iter.hasNext()) {
				RuleGrammar grammar = (RuleGrammar) iter.next();
				if (grammar.getName().equals(grammarName)) {
					grammar.setEnabled(enabled);
					return true;
				}
			}
		} else {
			logMessage("Failed to find mode in enableGrammar:" + modeName + ":" + Integer.toString(modesByName.size()));
			return false;

		}
		// Reached only when the mode exists but none of its grammars has the name; modeFound is
		// still false here.
		return modeFound;
	}

	public AssetManager getAssetManager() {
		return service.getAssets();
	}

	
	/**
	 * Result layout: "Count" holds the number of parses. Each parse i adds PackageNamei,
	 * SimpleGrammarNamei, SimpleRuleNamei, tagsi and modeNamei. For example, two parses give Count
	 * "2" and keys ending in 0 and 1. Errors are logged and an Intent without those extras is
	 * returned.
	 */
	public Intent recognize(String grammarName, String ruleName,
			boolean doSensitive) {
		Intent intent = new Intent();
		try {
			// Restarts initialization in the background when setup looks incomplete and none is
			// running. The recognition below runs at once with whatever engine exists and does not
			// wait for it.
			if (!initializing && ((modes.size() == 0) || (engine == null) || (settingsMode == null) || (settingsStore == null))) {
				modes.clear();
				initializeAsync();
			}
			// Starts as an empty Vector so that a failed engine call, including a null engine,
			// leaves no result extras.
			Vector result = new Vector();
			try {
				result = engine.recognize(grammarName, ruleName, doSensitive);
			} catch (Exception e) {
				logMessage(e.getLocalizedMessage());
				StringBuffer buffer = new StringBuffer();
				StackTraceElement list[] = e.getStackTrace();
				for (StackTraceElement element : list) {
					buffer.append(element.toString());
					buffer.append("\n");
				}
				logMessage(buffer.toString());
			}
			
			// Unlike recognizeDefault, the cache is cleared even when this recognition produced
			// nothing.
			if (keepResults == false) {
				parseCache.clear();
			}
			if ((result != null) && (result.size() > 0)) {
				intent.putExtra("Count", Integer.toString(result.size()));
				Iterator iter = result.iterator();
				int counter = 0;
				while (iter.hasNext()) {
					// Each element is {RuleParse, VoiceRecognitionHandler}. Parses are cached by simple
					// rule name, so a later result with the same rule name replaces an earlier
					// one.
					Object[] arr = (Object[]) iter.next();
					String indexString = Integer.toString(counter);
					counter++;
					RuleParse ruleParse = (RuleParse) arr[0];
					if (keepResults == false) {
						parseCache.put(ruleParse.getRuleName()
								.getSimpleRuleName(), ruleParse);
					}
					intent.putExtra("PackageName" + indexString, ruleParse
							.getRuleName().getPackageName());
					intent.putExtra("SimpleGrammarName" + indexString,
							ruleParse.getRuleName().getSimpleGrammarName());
					intent.putExtra("SimpleRuleName" + indexString, ruleParse
							.getRuleName().getSimpleRuleName());
					intent.putExtra("tags" + indexString, ruleParse.getTags());
					VoiceRecognitionHandler mode = (VoiceRecognitionHandler) arr[1];
					intent.putExtra("modeName" + indexString, mode.modeName);
				}
			}
		} catch (Exception e) {
			logMessage(e.getLocalizedMessage());
			StringBuffer buffer = new StringBuffer();
			StackTraceElement list[] = e.getStackTrace();
			for (StackTraceElement element : list) {
				buffer.append(element.toString());
				buffer.append("\n");
			}
			logMessage(buffer.toString());
		}
		return intent;
	}

	/**
	 * Same extras layout as recognize, from the engine's default recognition of the given text.
	 * The cache is cleared only when there are results, so an empty result leaves the previous
	 * parses available.
	 */
	public Intent recognizeDefault(String result) {
		Intent intent = new Intent();
		try {
			Vector parseResults = new Vector();
			try {
				parseResults = engine.recognizeDefault(result);
			} catch (Exception e) {
				logMessage(e.getLocalizedMessage());
				StringBuffer buffer = new StringBuffer();
				StackTraceElement list[] = e.getStackTrace();
				for (StackTraceElement element : list) {
					buffer.append(element.toString());
					buffer.append("\n");
				}
				logMessage(buffer.toString());
			}
			if ((parseResults != null) && (parseResults.size() > 0)) {
				intent.putExtra("Count", Integer.toString(parseResults.size()));
				if (keepResults == false) {
					parseCache.clear();
				}
				int index = 0;
				Iterator iter = parseResults.iterator();
				while (iter.hasNext()) {
					Object[] resultElements = (Object[]) iter.next();
					String indexString = Integer.toString(index);
					index++;
					RuleParse ruleParse = (RuleParse) resultElements[0];
					if (keepResults == false) {
						parseCache.put(ruleParse.getRuleName()
								.getSimpleRuleName(), ruleParse);
					}
					intent.putExtra("PackageName" + indexString, ruleParse
							.getRuleName().getPackageName());
					intent.putExtra("SimpleGrammarName" + indexString,
							ruleParse.getRuleName().getSimpleGrammarName());
					intent.putExtra("SimpleRuleName" + indexString, ruleParse
							.getRuleName().getSimpleRuleName());
					intent.putExtra("tags" + indexString, ruleParse.getTags());
					VoiceRecognitionHandler mode = (VoiceRecognitionHandler) resultElements[1];
					intent.putExtra("modeName" + indexString, mode.modeName);
				}
			}
		} catch (Exception e) {
			logMessage(e.getLocalizedMessage());
			StringBuffer buffer = new StringBuffer();
			StackTraceElement list[] = e.getStackTrace();
			for (StackTraceElement element : list) {
				buffer.append(element.toString());
				buffer.append("\n");
			}
			logMessage(buffer.toString());
		}
		return intent;
	}

	/**
	 * Blocks the caller while waiting for the named mode: up to 120 polls, one second apart (about
	 * two minutes). When the mode never appears, nothing is recognized. Only the first parse is
	 * reported, with Count "1", and modeName0 echoes the argument.
	 */
	public Intent recognizeInMode(String result, String modeName,
			boolean inContextRecognition) {
		Intent intent = new Intent();
		try {
			Vector parseResults = new Vector();
			try {
				if (modeName != null) {
					VoiceRecognitionHandler mode =  (VoiceRecognitionHandler) modesByName.get(modeName);
					int loopCount = 0;
					// the modes may still be registering on the initialization thread
					while (mode == null) {
						loopCount++;
						if (loopCount <= 120) {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
							mode =  (VoiceRecognitionHandler) modesByName.get(modeName);
						} else {
							break;
						}
					}
					if (mode != null) {
						parseResults = engine.recognizeInMode(result, mode, inContextRecognition);
					}
				} else {
					logMessage("modeName was null in recognizeUsingMode. This should never happen.");
				}
			} catch (Exception e) {
				logMessage(e.getLocalizedMessage());
				StringBuffer buffer = new StringBuffer();
				StackTraceElement list[] = e.getStackTrace();
				for (StackTraceElement element : list) {
					buffer.append(element.toString());
					buffer.append("\n");
				}
				logMessage(buffer.toString());
			}
			if ((parseResults != null) && (parseResults.size() > 0)) {
				if (keepResults == false) {
					parseCache.clear();
				}
				// Here the Vector holds RuleParse objects directly, not the {RuleParse, handler}
				// arrays used by the other recognition methods.
				RuleParse ruleParse = (RuleParse) parseResults.get(0);
				String indexString = Integer.toString(0);
				if (keepResults == false) {
					parseCache.put(ruleParse.getRuleName().getSimpleRuleName(), ruleParse);
				}
				intent.putExtra("Count", "1");
				intent.putExtra("PackageName" + indexString, ruleParse
						.getRuleName().getPackageName());
				intent.putExtra("SimpleGrammarName" + indexString, ruleParse
						.getRuleName().getSimpleGrammarName());
				intent.putExtra("SimpleRuleName" + indexString, ruleParse
						.getRuleName().getSimpleRuleName());
				intent.putExtra("tags" + indexString, ruleParse.getTags());
				intent.putExtra("modeName" + indexString, modeName);
			}
		} catch (Exception e) {
			logMessage(e.getLocalizedMessage());
			StringBuffer buffer = new StringBuffer();
			StackTraceElement list[] = e.getStackTrace();
			for (StackTraceElement element : list) {
				buffer.append(element.toString());
				buffer.append("\n");
			}
			logMessage(buffer.toString());
		}
		return intent;
	}

	/**
	 * Each component is built only while its field is null, so running this again fills only the
	 * gaps. A failed loadGrammars is logged but the engine object is kept, so it is not rebuilt
	 * later. Modes are created only when the list is empty, which is why recognize clears it
	 * before re-initializing.
	 */
	public void initialize() {
		if (engine == null) {
			engine = new GrammarLoader(service);
			try {
				engine.loadGrammars();
			} catch (Exception e) {
				logMessage(e.getLocalizedMessage());
			}
		}
		if (historyDb == null) {
			historyDb = new HistoryDbHelper(this);
		}
		if (settingsStore == null) {
			settingsStore = new SettingsStore(service);
		}
		if (contactDirectory == null) {
			contactDirectory = new ContactDirectory(this);
		}
		if (contactGroupStore == null) {
			contactGroupStore = new ContactGroupStore(this);
		}
		if (appDatabase == null) {
			appDatabase = new AppDatabase(this);
		}

		if (listStore == null) {
			listStore = new ListStore(this);
		}
		if (facebookClient == null) {
			facebookClient = new FacebookClient(this);
		}

		if (this.facebookFriendManager == null) {
			facebookFriendManager = new FacebookFriendManager(this);
		}
		if (facebookGroups == null) {
			facebookGroups = new FacebookGroups(this);
		}
		if (facebookPages == null) {
			facebookPages = new FacebookPages(this);
		}
		if (locationDbHelper == null) {
			locationDbHelper = new LocationFinder(this.service);
		}
		if (deviceStore == null) {
			deviceStore = new DeviceStore(this);
		}
		if (musicController == null) {
			musicController = new MusicController(this);
		}
		if (modes.size() == 0) {
			createModes();
		}
	}

	/**
	 * initialized stays false until every mode is registered. The casts in shouldHoldMessages
	 * require smsMode to be an SmsMode, emailReadMode an EmailReadMode and facebookFeedMode
	 * a FacebookFeedMode.
	 */
	public void createModes() {
		// Progress restarts from zero, and initialized stays false so reportResult ignores results
		// until the last mode is registered.
		modeCount = 0;
		initialized = false;
		settingsMode = new SettingsMode(this, engine);
		registerMode(settingsMode);
		registerMode(new WeatherMode(this, engine));
		appsMode = new AppsVoiceMode(this, engine);
		registerMode(appsMode);
		emailReadMode = new EmailReadMode(this, engine);
		registerMode(emailReadMode);
		friendsMode = new FriendsMode(this, engine);
		registerMode(friendsMode);
		setupMode = new SetupMode(this, engine);
		registerMode(setupMode);
		facebookFeedMode = new FacebookFeedMode(this, engine);
		registerMode(facebookFeedMode);
		registerMode(new FacebookMode(this, engine));
		carMode = new CarModeHandler(this, engine);
		registerMode(carMode);
		switchesMode = new SwitchesMode(this, engine);
		registerMode(switchesMode);
		registerMode(new PhoneCallsMode(this, engine));
		registerMode(new EmailMode(this, engine));
		mathMode = new MathMode(this, engine);
		registerMode(mathMode);
		expenseMode = new ExpenseMode(this, engine);
		registerMode(expenseMode);
		browserMode = new BrowserMode(this, engine);
		registerMode(browserMode);
		diaryMode = new DiaryMode(this, engine);
		registerMode(diaryMode);
		noteMode = new MemoMode(this, engine);
		registerMode(noteMode);
		insteonMode = new InsteonMode(this, engine);
		registerMode(insteonMode);
		musicMode = new MusicMode(this, engine);
		registerMode(musicMode);
		replaceWordMode = new ReplaceWordMode(this, engine);
		registerMode(replaceWordMode);
		profilesMode = new ProfilesMode(this, engine);
		registerMode(profilesMode);
		registerMode(new SearchMode(this, engine));
		smsMode = new SmsMode(this, engine);
		registerMode(smsMode);
		tipsMode = new TipsMode(this, engine);
		registerMode(tipsMode);
		calendarVoiceMode = new CalendarVoiceMode(this, engine);
		registerMode(calendarVoiceMode);
		emailSetupMode = new EmailSetupMode(this, engine);
		registerMode(emailSetupMode);
		photoMode = new PhotoMode(this, engine);
		registerMode(photoMode);
		clockMode = new ClockMode(this, engine);
		registerMode(clockMode);
		registerMode(new TwitterMode(this, engine));
		generalMode = new GeneralMode(this, engine);
		registerMode(generalMode);
		registerMode(new AlarmsMode(this, engine));
		registerMode(new RecognitionModeCityGrid(this, engine));
		registerMode(new ContactVoiceMode(this, engine));
		locationMode = new LocationMode(this, engine);
		registerMode(locationMode);
		registerMode(new WelcomeMode(this, engine));
		listMode = new ListsMode(this, engine);
		registerMode(listMode);
		registerMode(new MapsMode(this, engine));
		conversationMode = new ConversationMode(this, engine);
		registerMode(conversationMode);
		// Sends a final 100, the same value the last registerMode call has already sent.
		service.sendModeMessage(100);
		initialized = true;
	}

	/**
	 * Each message is spoken through the service with a "REC>" prefix and also written to the
	 * Android error log; a null message becomes the text "null".
	 */
	public void logMessage(String message) {
		if (message == null) {
			message = "null";
		}
		service.speakText("REC>" + message);		
		Log.e("bullet", message);
	}

	/**
	 * Writes the static flag, so the change applies to every instance.
	 */
	public void setLoggingEnabled(boolean logging) {
		ContextHolder.loggingEnabled = logging;
	}

	/**
	 * A null grammar name clears this mode's expected grammar and then resets the grammars of all
	 * modes, not only this one. Otherwise the name is stored even if no grammar matches. Each
	 * grammar with that name is enabled, and the last match becomes expectedGrammar. Any exception
	 * yields false.
	 */
	public boolean setExpectedGrammarName(String modeName, String grammarName) {
		try {
			VoiceRecognitionHandler mode = (VoiceRecognitionHandler) modesByName.get(modeName);
			if (mode == null) {
				return false;
			}
			if (grammarName == null) {
				mode.expectedGrammar = null;
				mode.expectedGrammarName = null;
				resetGrammars();
			} else {
				mode.expectedGrammarName = grammarName;
				Vector grammars = mode.ruleGrammars;
				Iterator iter = grammars.iterator();
				while (iter.hasNext()) {
					RuleGrammar grammar = (RuleGrammar) iter.next();
					if (grammar.getName().equals(grammarName)) {
						mode.expectedGrammar = grammar;
						mode.expectedGrammar.setEnabled(true);
					}
				}
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Unknown modes are logged and reported as false; otherwise the mode's own check decides.
	 */
	public boolean checkRuleParse(String modeName, String result) {
		VoiceRecognitionHandler mode =  (VoiceRecognitionHandler) modesByName.get(modeName);
		if (mode == null) {
			logMessage("Failed to find mode in checkRuleParse:" + modeName + ":" + result);
			return false;
		}
		return mode.checkRuleParseRemote(result);
	}

	/**
	 * Returns true when muted or when the phone is not idle. When the phone is idle, it tries SMS,
	 * then email, then the Facebook feed, and returns true as soon as one starts processing; a
	 * null setting or "No" means that category is not held. Every path except those early returns
	 * clears BackgroundService.isRunning.
	 */
	public boolean shouldHoldMessages() {
		boolean hold = false;

		String iamMuted = settingsStore.getValue("IamMuted",true);
		if ((iamMuted != null) && (iamMuted.equals("On"))) {
			hold = true;
			BackgroundService.isRunning = false;
		} else {
			// Uses the static BackgroundService.instance rather than this.service to reach the
			// telephony service.
			TelephonyManager tele = (TelephonyManager) BackgroundService.instance.getSystemService(Context.TELEPHONY_SERVICE);
			if (tele.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				if (smsMode != null) {
					String setting = settingsStore.getValue("HoldTextMessages", true);
					if (((setting == null) || setting.equals("No")) && ((SmsMode) smsMode).tryStartProcessing()) {
						return true;
					}
				}
				if (emailReadMode != null) {
					String setting = settingsStore.getValue("HoldMessages", true);
					if (((setting == null) || setting.equals("No")) && ((EmailReadMode) emailReadMode).tryStartProcessing()) {
						return true;
					}
				}
				if (facebookFeedMode != null) {
					String setting = settingsStore.getValue("HoldFacebookMessages", true);
					if (((setting == null) || setting.equals("No")) && ((FacebookFeedMode) facebookFeedMode).tryStartDelivery()) {
						return true;
					}
				}
				BackgroundService.isRunning = false;
			} else {
				hold = true;
				BackgroundService.isRunning = false;
			}
		}
		return hold;
	}

	/**
	 * Looks up the cached parse by simple rule name; when none was cached, null is passed on to
	 * the engine.
	 */
	public Intent getParseString(String grammar, String ruleName) {
		RuleParse ruleParse = (RuleParse) parseCache.get(ruleName);
		String result = (String) engine.getParseString(grammar, ruleParse);
		Intent intent = new Intent();
		intent.putExtra("getParseString", result);
		return intent;
	}

	/**
	 * Copies the engine's list into a String array element by element; each element must be a
	 * String.
	 */
	public Intent getParseArray(String grammar, String ruleName) {
		RuleParse ruleParse = (RuleParse) parseCache.get(ruleName);
		ArrayList results = engine.getParseArray(grammar, ruleParse);
		String[] strings = new String[results.size()];
		int index = 0;
		Iterator iter = results.iterator();
		while (iter.hasNext()) {
			strings[index] = (String) iter.next();
			index++;
		}
		Intent intent = new Intent();
		intent.putExtra("getParseArray", strings);
		return intent;
	}
	
	/**
	 * Acts on the shared engine, so every instance is affected.
	 */
	public void suspendEngine() {
		engine.suspend();
	}
	
	public void resumeEngine() {
		engine.resume();
	}

	/**
	 * Static, so the setting applies to every instance.
	 */
	public void setKeepResults(boolean keepResults) {
		ContextHolder.keepResults = keepResults;
	}
}
