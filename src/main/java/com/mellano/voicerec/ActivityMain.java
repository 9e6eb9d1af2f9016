/*
 * Runs the main screen of a voice assistant. Android's SpeechRecognizer hears an utterance, and
 * SpeechListener hands its matches to a worker that ends in dispatchCommand. recognize then asks
 * the bound IBackgroundService to parse each alternative into an Intent, and processResult
 * rebuilds that Intent's extras into RuleParse groups for the matching VoiceRecognitionHandler in
 * voiceModes. Modes answer through the many show, speak and list methods, which mostly funnel into
 * addList/insertRow for FeedAdapter rows and into talk for TextToSpeech; onUtteranceCompleted then
 * decides whether listening starts again. Row taps, swipes and spoken list functions find their
 * mode again through modeRules, keyed by row ids. Much state is static and shared with the service
 * and the modes, and list changes are carried onto the UI thread through onUi.
 */
package com.mellano.voicerec;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.vending.licensing.LicenseChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleParse;

//****************************************************
//Class: ActivityMain
//The main screen: listens, has the background service recognise what was said, hands the parses
//to the mode they belong to and shows and speaks the answers.
//****************************************************
public class ActivityMain extends Activity implements View.OnClickListener {

	// variant settings; a variant subclass sets them before calling onCreate
	protected boolean optionalFeatureEnabled = true;
	protected boolean extraFeatureEnabled = true;
	protected boolean variantFeatureEnabled = false;
	protected boolean additionalFeatureEnabled = true;
	protected boolean brandingEnabled = false;
	/**
	 * applyVariant turns these into the shared names: brandTitle becomes appName, notebookPrefix
	 * and, upper-cased, assistantNameUpper; brandName becomes assistantName; brandId picks the avx
	 * or evan edition flags, but only while brandingEnabled is true.
	 */
	protected String brandName = "Eva";
	protected String brandTitle = "EVA";
	protected String brandId = "eva";

	// lifecycle and state
	public static ActivityMain instance;
	/**
	 * instance is set in onCreate and again in onResume, so static callers reach the live
	 * activity. onPause clears running, and destroyed is set only by onDestroy; shouldAbort and
	 * shouldRetryWakeUp read destroyed.
	 */
	public static boolean running, destroyed, isActive, isInForeground, isPaused, alreadyRunning;
	public static Random random = new Random();
	/**
	 * delayListening, setProcessing, queueResponse, delayListUpdate and onKeyDown post through
	 * this handler, so it has to be assigned before any of them runs.
	 */
	public Handler uiHandler;
	/**
	 * Until onCreate assigns it, ServiceCallback.send finds it null and drops the callback.
	 */
	Handler messageHandler;
	GrammarLoader grammarLoader;

	// edition and licence
	public static boolean addOnUnlocked, altEdition, altVoiceEnabled, avxBuild, avxEdition, avxVersion, avxVoiceEnabled;
	public static boolean evanBuild, fullVersionUnlocked, hasLicense, hasTrial, internEdition, isAvexBuild, isAvx, isAvxBuild;
	public static boolean isAvxEdition, isEvan, isEvanBuild, isEvanEdition, isFreeBuild, isFreeEdition, isFreeVersion;
	/**
	 * isLimited and trialVersion start true and stay so until handleLicenseCode reports a licence.
	 */
	public static boolean isLimited = true, isLimitedVersion, licenseValid, liteVersion, registeredVersion;
	public static boolean restrictedMode, restrictionBypass, restrictionOverride, trialVersion = true;
	public static String appName = "EVA", assistantName = "Eva", assistantNameUpper = "EVA", version = "";

	// settings
	public static boolean actionsEnabled = true, metricValues, useMetric, forceDebug;
	public SettingsStore settings;
	public boolean confirmationsDisabled;

	// response list
	public static FeedAdapter responseAdapter;
	public static int entryCount, lastBatchSize, nextFeedId, scrollPosition;
	public static boolean clicksDisabled;
	public static ClickGuard clickGuard;
	public ListView responseList, listView, resultList;
	/**
	 * ModeRule entries, one per list shown for a mode. priority holds the row id of the list's
	 * first row, flags the row count, commandType the mode and pattern the tag. onClick,
	 * onSwipeGesture and reportResult treat any row id in [priority, priority + flags) as
	 * belonging to that list.
	 */
	public ArrayList modeRules = new ArrayList();
	/**
	 * batchStart of -1 means no batch is recorded; dismissList removes rows only when batchStart
	 * is 0 or more and batchSize is above 0.
	 */
	public int batchSize, batchStart = -1, firstVisibleItem, lastVisibleItem;
	/**
	 * lastListItems is null when no list is on screen, which makes reportResult answer false.
	 */
	public ArrayList lastListItems, results = new ArrayList(), sharedItems = new ArrayList();
	public boolean choiceListActive, choiceListShown, choosingFromList, needsTryAny, pickerShown, recognizedListShown;
	public boolean removalPending, reshowingList, resultsPending, showingAlternatives, showingChoices;

	// views, panels, theme
	public static boolean altTheme, boldText, darkTheme, evaVisible = true, forceCompactLayout, forceSmallLayout;
	public static boolean keyboardMode, largeScreen, mainTextBlue, topButtonLayout;
	public static float captionTextSize, detailTextSize, footerTextSize, socialSmallTextSize, socialTextSize;
	public static float subtitleTextSize, titleTextSize;
	public static ProgressBar progressBar;
	public static View mainPanel;
	View currentPanel;
	/**
	 * refreshSettings overwrites these from the store, raising a font size under 10 to 10 and a
	 * car font size under 10 to 15.
	 */
	public int baseTextSize = 10, fontSize = 10, carFontSize = 15, carTextSize = 15;
	public boolean refreshDisplay, refreshPending, textSizeChanged;
	public Dialog dialog;
	public EditText inputField;
	public ImageButton micButton;
	public KeyboardToggle keyboardButton = new KeyboardToggle();
	public Overlay overlayView;
	public Console console = new Console();

	// speech output
	public static TextToSpeech textToSpeech;
	public static boolean beepSound, hasLastSpeech, isSpeaking, speechMuted;
	public static long lastSpeechTime, lastUtteranceTime;
	public static String lastResponse = "", pendingPrompt, pendingResponse;
	public int pendingSpeakID = -1;
	public String pendingSpeakText;
	/**
	 * Level of spoken answers: 0 makes talk skip the speech engine. setVoiceResponses stores the
	 * level under "VoiceResponses", and refreshSettings reads it back with Integer.parseInt.
	 */
	int voiceResponses = 2;
	/**
	 * talk appends the plain text of every answer here in call order. Only removeSpokenText takes
	 * entries out, so getSpokenText(i) reads the i-th answer spoken since start unless earlier
	 * ones were removed.
	 */
	ArrayList spokenTexts = new ArrayList();

	// recognition and listening
	public static SpeechRecognizer speechRecognizer;
	public static boolean awaitingFollowUp, busy, confirmed, continueListening, continuousListening, enabled;
	public static boolean followUpEnabled, idleListening, ignoreResults, isListening, isProcessing, keepSession;
	public static boolean listeningTimedOut, micOpen, recognitionActive, restartRequested, resumeRequested;
	public static boolean retryPending, voiceLinkUp, wakePhraseEnabled, wakePhraseSuspended, wakeRequested;
	public static boolean wakeUpMode, wakeUpPending;
	public static long lastCheckTime;
	public static int totalWords;
	/**
	 * refreshSettings replaces the wake-up and let-go phrases with the stored ones, lower-cased.
	 */
	public static String defaultWakeUpPhrase = "hello eva", wakeUpPhrase = "hello eva", letGoPhrase = "let go";
	public static SpeechListener speechSession;
	public SpeechListener recognizer;
	public Engine primaryEngine, secondaryEngine;
	public String engineOption;
	public ArrayList alternativeHypotheses = new ArrayList(), alternativeResults = new ArrayList(), alternatives = new ArrayList();
	public ArrayList lastRecognitionChoices = new ArrayList(), lastResults = new ArrayList(), matchCandidates = new ArrayList();
	public ArrayList matchPhrases = new ArrayList(), recognitionChoices = new ArrayList(), recognitionList = new ArrayList();
	public ArrayList recognitionResults = new ArrayList(), recognizedNames = new ArrayList();
	public ArrayList<String> recognizedPhrases = new ArrayList<String>();
	public boolean alternativesShown, followUpStarted, listenerReady, listeningPending, sessionLocked, stopRequested;
	public boolean tryAgainPending, waitingForResult;
	public int firstWordIndex = -1, pendingCount, wordCount;
	/**
	 * Kept so cancelListeningTimeout can interrupt the thread that startListeningTimeout began
	 * last.
	 */
	Thread listeningTimeout;
	Timer sleepTimer;

	// modes
	public List voiceModes = new Vector();
	/**
	 * voiceModes is filled from the UI thread and from the mode-creation thread, which is why it
	 * is a Vector. getMode and getModeByName scan it in order and return the first match.
	 */
	public static boolean modeCreationFinished, modesCreated;
	public static String currentQuery;
	public Request activeRequest;
	// the modes ActivityMain$52 builds (the other modes are reached through voiceModes)
	public WelcomeMode welcomeMode;
	/**
	 * These fields start null and are set once mode creation has run; code that uses them checks
	 * for null first, as ModeStarter, onResume and refreshMode do.
	 */
	public ProfilesMode profilesMode;
	public FriendsMode friendsMode;
	public GeneralMode generalMode;
	public FacebookMode commentMode;
	public LocationMode locationMode;
	public EmailSetupMode emailSetupMode;
	public EmailReadMode emailMode;
	public FacebookFeedMode facebookMode;
	public CarModeHandler carModeHandler;
	public SetupMode setupMode;
	public TipsMode tipsMode;
	public AlarmsMode alarmsMode;
	public TwitterMode twitterMode;
	public ContactVoiceMode contactsMode;
	public WeatherMode weatherMode;
	public SmsMode smsMode;
	public SettingsMode settingsMode;
	public CalendarVoiceMode calendarVoiceMode;
	public MapsMode mapsMode;
	public ConversationMode conversationMode;
	public EmailMode recognitionModeThirty;
	public RecognitionModeCityGrid recognitionModeCityGrid;
	public ListsMode listsMode;
	public ReplaceWordMode replaceWordMode;
	public VoiceRecognitionHandler browserMode, clockMode;
	public MusicMode musicMode;
	public VoiceRecognitionHandler installCallback, installHandler, mainHandler;
	/**
	 * Boxed mode ids in arrival order without duplicates; queueMode adds, clearTask removes, and
	 * runQueuedModes drains them from the front.
	 */
	ArrayList queuedModes = new ArrayList();

	// stores and helpers
	public AnswerFetcher answerService;
	public AppDatabase appDatabase;
	public ContactDirectory contactDirectory, contacts, contactHelper, contactsHelper, contactStore, contactLookup;
	public ContactGroupStore contactGroups, groupStore;
	public ArrayList currentList = new ArrayList();
	public DeviceStore deviceStore;
	public DiaryDatabaseHelper diaryStore;
	public ListItemStore listItemStore;
	public ExpenseStore expenseDb, expenseStore;
	public ListStore listStore;
	public MemoStore memoDatabase, memoStore;
	public MusicController musicPlayer;
	public static String notebookPrefix = "";
	public ReplaceWordDatabase replaceWordCache;
	public HistoryDbHelper historyLog;

	// social
	public FacebookClient facebookClient;
	public FacebookFriendManager friendManager;
	public boolean facebookLoginRequired, feedDisplayed;
	public static boolean feedUpdated;
	public FacebookGroups groupManager;
	public FacebookPages pageManager;
	public static List pendingFacebookBundles = new Vector();
	public TwitterAccessor twitter;

	// audio
	public static boolean audioActive, bluetoothMic, musicPlaying, scoWaiting;
	public static AudioHelper audioHelper;
	public static int savedAudioMode;
	public AudioManager audioManager;
	CallStateListener callStateListener;
	public BluetoothAdapter bluetoothAdapter;
	boolean muted;
	/**
	 * Fraction from 0 to 1 sent to the speech engine as KEY_PARAM_VOLUME; updateVolume sets it
	 * from a 0–100 level and setVolume from a fraction.
	 */
	float volume = 1.0f;

	// car mode
	public static boolean keepAwakeInCar;
	public UiModeManager uiModeManager;
	boolean inCarMode;
	String carModePage;

	// calls, messages
	public static boolean announceCalls = true, callAnnounced, callHandlingEnabled = true, callWaiting;
	public static boolean newEmailReceived, waitingForCall;
	public static List pendingEmailBundles = new Vector();
	public boolean incomingMessageActive, loginRequired;
	public ArrayList pendingMessages, previousEntries = new ArrayList();
	boolean pausedForCall;

	// alarms, reminders
	public static Hashtable activeReminders = new Hashtable();
	public static List pendingReminders = new Vector();
	public AlarmController alarmController;
	public ReminderDbHelper reminderStore;
	public CalendarProvider calendarProvider;
	public Object currentAlarm;

	// location and places
	public boolean awaitingResponse, choicesPending, replyPending, replyReady;
	public ArrayList choiceList = new ArrayList(), recentChoices = new ArrayList();
	public LocationFinder locationFinder;
	public LocationFinder placeFinder, placeHelper;

	// screen, timers, proximity, swipe
	public static boolean keepAwake, skipIdleCheck, swipeEnabled = true;
	public static ProximityMonitor proximityMonitor;
	public TimerTask idleTask;
	public Timer screenTimer;
	public float swipeMinDistance = 120, swipeMinVelocity = 200, swipeTolerance = 250;
	public PowerManager.WakeLock wakeLock;
	boolean shakeActivity;

	// intro, welcome, setup
	public static boolean demographicsEnabled = true, greetingActive, greetingStarted, introListDone, introMode;
	public static boolean introPending, introSentenceSeen, introTimedOut, isDirectMode, quickIntro, setupComplete;
	public static boolean suggestionOffered;
	public static String userTitle = "";
	public boolean interrupted, listPending;

	// intents, other apps
	public static String calendarPackage = "com.android.calendar", voiceSearchInstalled = "false";
	public static boolean ebayAppInstalled, ebayInstalled, isMotorola, kayakInstalled, motorolaParserFound;

	// background service
	public IBackgroundService backgroundService;
	public IBackgroundServiceCallback callback = new ServiceCallback();
	public static boolean serviceBound;
	public boolean serviceConnected;
	/**
	 * Kept so onDestroy can pass the same connection to unbindService.
	 */
	ActivityMain$48 serviceConnection;

	// Evernote items waiting to be sent
	public Counter pendingNotes, pendingTasks, pendingLists;

	/**
	 * -1 means nothing to return to. launchIntent sets it to 10005 for an ACTION_MAIN intent, and
	 * the next onResume hands it to ActivityMain$49 once and resets it.
	 */
	int returnModeId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// instance is set straight after the superclass call, so code started below that reads
		// ActivityMain.instance finds this activity.
		super.onCreate(savedInstanceState);
		instance = this;
		destroyed = false;
		running = true;
		// applyVariant runs before any view or store exists, so the brand and edition flags are
		// settled before anything reads them.
		applyVariant();
		setContentView(R.layout.main);
		responseList = (ListView) findViewById(R.id.responseList);
		// listView, resultList and mainPanel are further names for the same ListView, not separate
		// views.
		listView = responseList;
		resultList = responseList;
		mainPanel = responseList;
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		micButton = (ImageButton) findViewById(R.id.micButton);
		micButton.setOnClickListener(this);
		inputField = (EditText) findViewById(R.id.inputField);
		// The typed-input field starts hidden; KeyboardToggle.setState shows it.
		inputField.setVisibility(View.GONE);
		// ActivityMain$5 runs directly on the UI thread here, so it finishes before the message
		// handler and the stores below are made.
		new ActivityMain$5(this).run();
		messageHandler = new ActivityMain$37(this);
		// onCreate already runs on the UI thread, so runOnUiThread runs ActivityMain$70 at once
		// rather than posting it.
		runOnUiThread(new ActivityMain$70(this));
		// If the package lookup fails, version keeps its initial value and getVersionName returns
		// that.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}

		// The stores must exist before trialDaysLeft and refreshSettings, since both read
		// settings; with settings still null, trialDaysLeft would return 0 and hasTrial would be
		// false.
		createStores();
		hasTrial = trialDaysLeft() > 0;
		// The adapter is set before refreshSettings because its refreshConversation redraws
		// through responseAdapter and responseList.
		responseAdapter = new FeedAdapter(this);
		responseList.setAdapter(responseAdapter);
		responseList.setOnScrollListener(new ActivityMain$6(this));
		responseList.setOnItemClickListener(new ActivityMain$7(this));
		responseList.setOnTouchListener(new SwipeTouch());
		refreshSettings();

		// The speech engine starts asynchronously; TtsInit sets audioActive and the language only
		// when the engine reports SUCCESS, and talk checks only that textToSpeech is not null.
		textToSpeech = new TextToSpeech(this, new TtsInit());
		largeScreen = FormatUtils.isTablet(this);
		createRecognizer();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		callStateListener = new CallStateListener(this);
		uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		// getDefaultAdapter returns null on a device without Bluetooth, so bluetoothAdapter can be
		// null.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		proximityMonitor = new ProximityMonitor(this);
		screenTimer = new Timer();
		// One Timer thread carries MainTimerTask every 60 s after a first 60 s wait,
		// PeriodicUiTask every second, and later the one-shot ScreenTimeoutTask and IdleRetryTask.
		// Cancelling screenTimer in onDestroy drops all of them.
		screenTimer.schedule(new MainTimerTask(this), 60000, 60000);
		screenTimer.schedule(new PeriodicUiTask(this), 1000, 1000);

		// The licence answer arrives later through LicenseCallback, which is expected to end in
		// handleLicenseCode.
		new LicenseChecker(this).checkAccess(new LicenseCallback(this));

		serviceConnection = new ActivityMain$48(this);
		Intent service = new Intent(this, BackgroundService.class);
		// The service is started as well as bound, so unbinding in onDestroy does not by itself
		// end its started state.
		startService(service);
		// The action intent is pinned to this package so the bind resolves to this app's own
		// service.
		bindService(new Intent(IBackgroundService.class.getName()).setPackage(getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(new DockReceiver(), new android.content.IntentFilter(Intent.ACTION_DOCK_EVENT));

		// The loader is made before any mode because every mode constructor takes it.
		grammarLoader = new GrammarLoader(null);
		// the three modes ActivityMain$52 has no slot for
		voiceModes.add(new SwitchesMode(this, grammarLoader));
		// ensureMusicMode creates musicMode only while it is null, so the music mode cannot be
		// added to voiceModes twice.
		voiceModes.add(new PhotoMode(this, grammarLoader));
		ensureMusicMode();
		// Mode creation runs on its own thread; ModeStarter, started below, waits for
		// modeCreationFinished before touching the named mode fields.
		new Thread(new ActivityMain$52(this, this, grammarLoader)).start();
		Thread blink = new Thread(new ActivityMain$4(this));
		blink.setDaemon(true);
		blink.start();
		// A location reminder that launched the app is queued; onResume hands it on once
		// locationMode exists.
		if (getIntent().getIntExtra("LOCseqNum", 0) != 0) pendingReminders.add(getIntent().getExtras());
		new Thread(new ModeStarter()).start();
	}

	// copies the variant settings into the edition flags the modes read
	void applyVariant() {
		// With brandingEnabled true and brandId "avx", every avx alias becomes true and every evan
		// alias false; with brandingEnabled false both groups are false whatever brandId holds.
		boolean avx = brandingEnabled && brandId.equals("avx");
		boolean evan = brandingEnabled && brandId.equals("evan");
		isAvx = isAvxBuild = isAvexBuild = isAvxEdition = avxBuild = avxEdition = avxVersion = avxVoiceEnabled = avx;
		isEvan = isEvanBuild = isEvanEdition = evanBuild = altEdition = altVoiceEnabled = evan;
		appName = brandTitle;
		notebookPrefix = brandTitle;
		assistantName = brandName;
		assistantNameUpper = brandTitle.toUpperCase();
		// liteVersion is the opposite of optionalFeatureEnabled, while the four free-edition
		// aliases copy variantFeatureEnabled unchanged.
		liteVersion = !optionalFeatureEnabled;
		isFreeBuild = isFreeEdition = isFreeVersion = isLimitedVersion = variantFeatureEnabled;
		// The avx brand turns actions on even when additionalFeatureEnabled is false.
		actionsEnabled = additionalFeatureEnabled || avx;
	}

	/**
	 * Builds every store and helper, each given this activity. Several fields are aliases of one
	 * object: the six contact fields share one ContactDirectory, and groupStore, memoDatabase,
	 * expenseDb, placeFinder and placeHelper each repeat another field. Replacing one of these
	 * fields later does not update its aliases.
	 */
	void createStores() {
		settings = new SettingsStore(this);
		appDatabase = new AppDatabase(this);
		deviceStore = new DeviceStore(this);
		diaryStore = new DiaryDatabaseHelper(this);
		listStore = new ListStore(this);
		listItemStore = new ListItemStore(this);
		replaceWordCache = new ReplaceWordDatabase(this);
		answerService = new AnswerFetcher(this);
		twitter = new TwitterAccessor(this);
		musicPlayer = new MusicController(this);
		facebookClient = new FacebookClient(this);
		friendManager = new FacebookFriendManager(this);
		contactDirectory = new ContactDirectory(this);
		contacts = contactDirectory;
		contactHelper = contactDirectory;
		contactsHelper = contactDirectory;
		contactStore = contactDirectory;
		contactLookup = contactDirectory;
		contactGroups = new ContactGroupStore(this);
		groupStore = contactGroups;
		memoStore = new MemoStore(this);
		memoDatabase = memoStore;
		expenseStore = new ExpenseStore(this);
		expenseDb = expenseStore;
		locationFinder = new LocationFinder(this);
		placeFinder = locationFinder;
		placeHelper = locationFinder;
		calendarProvider = new CalendarProvider(this);
		reminderStore = new ReminderDbHelper(this);
		historyLog = new HistoryDbHelper(this);
		groupManager = new FacebookGroups(this);
		pageManager = new FacebookPages(this);
	}

	class ReminderShow implements Runnable {
		public void run() {
			// The extras are read from the activity's current intent when the runnable runs, so an
			// intent set by onNewIntent in the meantime is the one shown.
			showReminder(getIntent().getExtras());
		}
	}

	// waits for the mode creation thread, then fills the named mode fields and runs what waited for the modes
	class ModeStarter implements Runnable {
		public void run() {
			// While it waits, the progress value is voiceModes.size() * 100 / 35 in integer
			// arithmetic: 14 modes give 40 and 35 modes give 100. The poll repeats every 200 ms.
			while (!modeCreationFinished) {
				runOnUiThread(new ActivityMain$58(ActivityMain.this, voiceModes.size() * 100 / 35));
				sleep(200);
			}
			// ActivityMain$57 is queued on the UI thread, while the greeting below runs on this
			// worker thread without waiting for it.
			runOnUiThread(new ActivityMain$57(ActivityMain.this));
			if (welcomeMode != null) welcomeMode.greet();
			// a reminder that started the app is shown once the modes are ready
			if (getIntent().getIntExtra("ReminderSeqNum", 0) != 0) runOnUiThread(new ReminderShow());
			// The locations work starts only if mode creation filled locationMode.
			if (locationMode != null) new Thread(new ActivityMain$54(ActivityMain.this)).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause clears running, so the lifecycle flags are set again on every resume.
		instance = this;
		running = true;
		isActive = true;
		isInForeground = true;
		isPaused = false;
		// The screen-on flag is applied again because it depends on keepAwake and on car mode,
		// which can change while the screen is away.
		updateKeepAwake();
		new Thread(new ActivityMain$40(this)).start();
		// items that arrived while the screen was away
		if (pendingReminders.size() > 0 && locationMode != null) new Thread(new ActivityMain$46(this)).start();
		// Each held queue goes on only once its mode exists; while modes are still being made the
		// bundles stay queued for a later resume.
		if (pendingEmailBundles.size() > 0 && emailMode != null) new Thread(new ActivityMain$45(this)).start();
		if (pendingFacebookBundles.size() > 0 && facebookMode != null) new Thread(new ActivityMain$47(this)).start();
		// returnModeId is cleared right after its thread starts, so one launch hands the return
		// back only once; e.g. after launchIntent with ACTION_MAIN, the next resume passes 10005
		// to ActivityMain$49 and later resumes pass nothing.
		if (returnModeId >= 0) {
			new Thread(new ActivityMain$49(this, returnModeId)).start();
			returnModeId = -1;
		}
	}

	// the Twitter sign-in callback, a text handed over by SMSReceiver, or commands from the service
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes this the intent that getIntent, and so ReminderShow, reads from now on.
		setIntent(intent);
		// An intent the OAuth handler takes ends here; none of the checks below run for it.
		if (twitter.handleOAuthIntent(intent)) return;
		// One intent can carry several of these extras, and each one present is handled in turn;
		// 10011 is the id refreshMode sends to smsMode.
		if (intent.getIntExtra("SMSseqNum", 0) != 0) refreshMode(10011);
		if (intent.getIntExtra("ReminderSeqNum", 0) != 0) showReminder(intent.getExtras());
		// a location reminder from LocationCheckReceiver, spoken by the locations mode on resume
		if (intent.getIntExtra("LOCseqNum", 0) != 0) pendingReminders.add(intent.getExtras());
		// commands only through the app's own entry, which other apps can't start
		ArrayList commands = intent.getStringArrayListExtra(Intent.EXTRA_TEXT);
		// The commands run only when the intent names this activity's class explicitly.
		if (commands != null && intent.getComponent() != null && ActivityMain.class.getName().equals(intent.getComponent().getClassName())) runCommands(commands, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only flags change on pause; the recognizer, the speech engine and the timers keep going
		// until onDestroy.
		isActive = false;
		isInForeground = false;
		isPaused = true;
		running = false;
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		running = false;
		if (screenTimer != null) screenTimer.cancel();
		try {
			// The callback is unregistered while the service is still bound; any failure is
			// swallowed so the rest of the teardown still runs.
			if (backgroundService != null) backgroundService.unregisterCallback(callback);
		} catch (Exception e) {
		}
		if (serviceBound) unbindService(serviceConnection);
		serviceBound = false;
		// speechRecognizer is static, so it is set to null after destroy; startListening recreates
		// one whenever it finds null.
		if (speechRecognizer != null) speechRecognizer.destroy();
		speechRecognizer = null;
		if (textToSpeech != null) textToSpeech.shutdown();
		// A screen wake lock still held from an alarm or an answer is let go with the activity.
		releaseScreenLock();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the map picker (20000) returns to the locations mode
		int id = requestCode == 20000 ? 10026 : requestCode;
		// Any request code other than the map picker is taken as the mode id itself, and the
		// handoff runs on a new thread rather than in the callback.
		new Thread(new ActivityMain$55(this, id)).start();
	}

	public String getVersionName() {
		return version;
	}

	// Licence result from LicenseCallback: "2" licensed, "0" not licensed, else an error text.
	public static void handleLicenseCode(ActivityMain activity, String code) {
		// Example: code "2" sets all licence flags, clears trialVersion and isLimited, and
		// returns. Code "0" with days left keeps hasTrial true and also returns. Only with no
		// licence and no trial days left does the method announce and start ActivityMain$50 for
		// "0" or ActivityMain$51 for any other code.
		boolean licensed = code.equals("2");
		licenseValid = licensed;
		hasLicense = licensed;
		registeredVersion = licensed;
		trialVersion = !licensed;
		isLimited = !licensed;
		hasTrial = !licensed && activity.trialDaysLeft() > 0;
		if (licensed || hasTrial) return;
		// without a licence the app closes once the trial is over
		if (code.equals("0")) {
			activity.showResponse("The trial period has ended.", 0);
			new Thread(new ActivityMain$50(activity)).start();
		} else {
			activity.showResponse("The license could not be checked: " + code, 0);
			new Thread(new ActivityMain$51(activity)).start();
		}
	}

	long trialDaysLeft() {
		// The first-use time is kept as epoch milliseconds, under a key that depends on
		// avxVersion; without settings or a stored value the result is 0.
		String first = settings == null ? null : settings.getSetting(avxVersion ? "FirstUseDateAVX" : "FirstUseDate");
		if (first == null) return 0;
		// Whole elapsed days come from integer division: 10.5 days after first use gives 28 − 10 =
		// 18. From day 28 on the result is 0 or negative, which callers treat as no trial left.
		return 28 - (System.currentTimeMillis() - Long.parseLong(first)) / 86400000;
	}

	class TtsInit implements TextToSpeech.OnInitListener {
		public void onInit(int status) {
			// Only a SUCCESS status sets audioActive and picks the speech locale through
			// FormatUtils; on failure audioActive stays false.
			audioActive = status == TextToSpeech.SUCCESS;
			if (audioActive) textToSpeech.setLanguage(FormatUtils.getSpeechLocale(textToSpeech, ActivityMain.this));
		}
	}

	// service callbacks become messages of the Handler $37
	class ServiceCallback extends Binder implements IBackgroundServiceCallback {
		/**
		 * The callback object is its own binder, so the service can hold and call it.
		 */
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Callbacks arrive on binder threads; send turns each into a Message with the int in arg1
		 * and any text in obj. The handler then works through them in arrival order on its own
		 * thread.
		 */
		void send(int what, int arg, Object obj) {
			if (messageHandler != null) messageHandler.obtainMessage(what, arg, 0, obj).sendToTarget();
		}

		public void onStateChanged(int state) {
			send(1, state, null);
		}

		public void onError(int code) {
			send(3, code, null);
		}

		public void onNotify(String text, int code) {
			send(4, code, text);
		}

		public void onVolume(int volume) {
			send(5, volume, null);
		}

		public void onStatus(int status) {
			send(6, status, null);
		}

		public void onProgress(int state) {
			send(8, state, null);
		}

		public void onCount(int count) {
			send(10, count, null);
		}

		public void onDelay(int value) {
			send(11, value, null);
		}

		public void onMessage(String text) {
			send(12, 0, text);
		}

		public void onStarted() {
			send(13, 0, null);
		}

		public void onWarning(String text) {
			// Warnings bypass the handler and are logged directly on the binder thread.
			logMessage(text);
		}
	}

	class SwipeTouch implements View.OnTouchListener {
		/**
		 * Touches go to SwipeGestureListener through the detector; onTouch returns the detector's
		 * verdict, so touches it does not consume still reach the list's own scrolling and clicks.
		 */
		GestureDetector detector = new GestureDetector(ActivityMain.this, new SwipeGestureListener(ActivityMain.this));

		public boolean onTouch(View v, MotionEvent event) {
			return detector.onTouchEvent(event);
		}
	}

	// Android's recogniser reports here; the results go on as a batch ($43)
	class SpeechListener implements RecognitionListener {
		// drops what the recogniser is doing
		public void reset() {
			// cancel drops the current recognition and its results, and both flags are cleared so
			// the next startListening begins fresh.
			if (speechRecognizer != null) speechRecognizer.cancel();
			isListening = false;
			listenerReady = false;
		}

		public boolean isActive() {
			// The listener counts as active while it listens, while an answer is being spoken, or
			// while a result is being processed.
			return isListening || isSpeaking || isProcessing;
		}

		public void onReadyForSpeech(Bundle params) {
			listenerReady = true;
		}

		public void onBeginningOfSpeech() {
		}

		public void onRmsChanged(float rmsdB) {
		}

		public void onBufferReceived(byte[] buffer) {
		}

		public void onEndOfSpeech() {
			// Once speech ends, the mic shows the processing image until results or an error
			// arrive.
			setMicImage(ResourceIds.micProcessing);
		}

		public void onError(int error) {
			isListening = false;
			// No prompt follows when the user asked to stop or for ERROR_CLIENT. Otherwise a
			// mode's unanswered question in pendingPrompt is asked again, e.g. after a no-match
			// error, and without one the user hears "Try saying again".
			setListeningState(false);
			// a question of a mode that was not answered is asked again
			if (!stopRequested && error != SpeechRecognizer.ERROR_CLIENT) {
				showResponse(pendingPrompt != null ? pendingPrompt : "Try saying again", 0);
			}
		}

		public void onResults(Bundle bundle) {
			isListening = false;
			ArrayList matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			// No matches, or results that arrive while ignoreResults is set, only return the mic
			// to its idle state.
			if (matches == null || matches.size() == 0 || ignoreResults) {
				setListeningState(false);
				return;
			}
			// Processing starts before the handoff so the busy display and its 30 s guard are in
			// place; the matches go to ActivityMain$43 on a new thread, and the recognizer
			// callback returns at once.
			setProcessing(true);
			new Thread(new ActivityMain$43(ActivityMain.this, matches)).start();
		}

		public void onPartialResults(Bundle partialResults) {
		}

		public void onEvent(int eventType, Bundle params) {
		}
	}

	public void onClick(View view) {
		// The mic button does one of three things. In keyboard mode with typed text, it sends the
		// text as a one-item result list to ActivityMain$72 and clears the field. While listening,
		// it stops. Otherwise it silences speech, resets the recognizer and starts listening.
		if (view == micButton) {
			if (keyboardMode && inputField.getText().length() > 0) {
				ArrayList typed = new ArrayList();
				typed.add(inputField.getText().toString());
				inputField.setText("");
				new Thread(new ActivityMain$72(this, typed)).start();
			} else if (isListening) {
				stopListening();
			} else {
				stopSpeaking();
				resetRecognizer();
				stopRequested = false;
				startListening();
			}
			return;
		}
		// row buttons: "C:..." belongs to the places mode, "F:...:<row>" to the mode whose list holds the row
		Object tag = view.getTag();
		// Only a non-empty String tag is a row command; any other view is ignored.
		if (!(tag instanceof String) || ((String) tag).length() == 0) return;
		String command = (String) tag;
		if (command.startsWith("C:")) {
			if (recognitionModeCityGrid != null) recognitionModeCityGrid.buttonClick(view);
			return;
		}
		VoiceRecognitionHandler mode = facebookMode;
		try {
			// The number after the last colon is a row position, turned into a row id to match
			// modeRules. E.g. tag "F:like:7", where row 7 holds id 41, falls in a rule with
			// priority 40 and flags 3, and that rule's mode gets the click. A tag whose tail is
			// not a number returns with nothing done.
			int position = rowId(Integer.parseInt(command.substring(command.lastIndexOf(":") + 1)));
			// The loop does not stop at the first match, so where ranges overlap the rule added
			// last wins; with no match the click goes to facebookMode.
			for (int i = 0; i < modeRules.size(); i++) {
				ModeRule rule = (ModeRule) modeRules.get(i);
				if (position >= rule.priority && position < rule.priority + rule.flags) mode = rule.commandType;
			}
		} catch (NumberFormatException e) {
			return;
		}
		if (mode != null) mode.buttonClick(view);
	}

	ArrayList single(String text) {
		ArrayList list = new ArrayList();
		list.add(text);
		return list;
	}

	public void startRecognizer() {
		startListening();
	}

	public void startListening() {
		// SpeechRecognizer must be driven from the main thread, so a call from any other thread
		// posts ActivityMain$65 to the UI thread and returns.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new ActivityMain$65(this));
			return;
		}
		// After onDestroy, or before any recognizer exists, a fresh one is made with a new
		// SpeechListener.
		if (speechRecognizer == null) createRecognizer();
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Up to five alternatives come back, and recognize tries them in the order given.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
		// The flags are set before the recognizer starts so its first callbacks see a session in
		// progress; stopRequested is cleared so a later error can prompt again.
		isListening = true;
		recognitionActive = true;
		listeningTimedOut = false;
		stopRequested = false;
		setMicImage(ResourceIds.micListening);
		speechRecognizer.startListening(intent);
		// Every start begins a new ActivityMain$64 thread; cancelListeningTimeout interrupts only
		// the latest one.
		startListeningTimeout();
	}

	public void startListeningNow() {
		stopSpeaking();
		startListening();
	}

	public void stopListening() {
		// The stop is posted to the UI thread, so the method returns before listening has ended.
		runOnUiThread(new ActivityMain$63(this));
	}

	public void resetRecognizer() {
		// ActivityMain$35 runs on the caller's thread, not through the UI queue.
		new ActivityMain$35(this).run();
	}

	void createRecognizer() {
		// recognizer and the static speechSession point to the same new listener, which receives
		// this recognizer's callbacks.
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		recognizer = new SpeechListener();
		speechSession = recognizer;
		speechRecognizer.setRecognitionListener(recognizer);
	}

	public void startListeningTimeout() {
		listeningTimeout = new Thread(new ActivityMain$64(this));
		listeningTimeout.start();
	}

	public void cancelListeningTimeout() {
		if (listeningTimeout != null) listeningTimeout.interrupt();
		listeningTimeout = null;
	}

	public void restartListening() {
		runOnUiThread(new ActivityMain$67(this));
	}

	public void resumeListening() {
		// Only continuous listening or a wake phrase brings the mic back after an exchange;
		// otherwise it goes idle.
		if (continuousListening || wakePhraseEnabled) restartListening();
		else setListeningState(false);
	}

	public void delayListening(int ms) {
		// Posts the same runnable that startListening uses off the main thread, ms milliseconds
		// later.
		uiHandler.postDelayed(new ActivityMain$65(this), ms);
	}

	public void prepareListening() {
		stopSpeaking();
		resetRecognizer();
	}

	public boolean shouldRetryWakeUp() {
		// && binds tighter than ||, so the wake phrase counts only when not suspended. E.g.
		// wakePhraseEnabled true and wakePhraseSuspended true with no other reason gives false,
		// and any reason is cancelled by speech or by busy.
		return !destroyed && (continuousListening || awaitingFollowUp || wakePhraseEnabled && !wakePhraseSuspended) && !isSpeaking && !busy;
	}

	public void setKeepListening(boolean keep) {
		continuousListening = keep;
		continueListening = keep;
		// Turning listening off also ends a kept session; turning it on leaves keepSession as it
		// was.
		if (!keep) keepSession = false;
	}

	public void setListeningState(boolean listening) {
		if (listening) {
			setMicImage(ResourceIds.micProcessing);
		} else {
			// true only switches the icon to processing; false posts ActivityMain$76 to the UI
			// thread.
			runOnUiThread(new ActivityMain$76(this));
		}
	}

	public void setListenMode(int mode) {
		// Any non-zero mode keeps listening after each answer; 0 stops that.
		setKeepListening(mode != 0);
	}

	public void setProcessing(boolean processing) {
		isProcessing = processing;
		if (processing) {
			runOnUiThread(new ActivityMain$42(this));
			// still busy after 30 s: start over
			uiHandler.postDelayed(new ActivityMain$41(this), 30000);
		} else {
			runOnUiThread(new ActivityMain$77(this));
		}
	}

	// true once the user has started a new request
	public boolean isBusy() {
		return isListening;
	}

	public void setReady(boolean ready) {
		recognitionActive = ready;
		// Ready starts ActivityMain$39 on a new thread; not ready runs ActivityMain$61 on the UI
		// thread.
		if (ready) new Thread(new ActivityMain$39(this)).start();
		else runOnUiThread(new ActivityMain$61(this));
	}

	public void prepareSession() {
		stopSpeaking();
		cancelListeningTimeout();
		// Speech and the listening timeout stop first, so the session that follows is not cut
		// short by either.
		keepSession = true;
	}

	public void refreshState() {
		try {
			// The service reports its level from 0 to 100, which updateVolume turns into a
			// fraction: 60 gives 0.6. Without a service nothing changes.
			if (backgroundService != null) updateVolume(backgroundService.getStatus());
		} catch (Exception e) {
			logException(e);
		}
	}

	public void resetState() {
		// Clears every in-progress flag, so a pending ignore of results is dropped as well.
		busy = false;
		isProcessing = false;
		ignoreResults = false;
		pendingCount = 0;
	}

	public void startWithoutText() {
		restartRequested = false;
		startListening();
	}

	public void endSession() {
		keepSession = false;
		awaitingFollowUp = false;
		setListeningState(false);
	}

	public void finishSession() {
		followUpStarted = false;
		cancelSleepTimer();
		setListeningState(false);
	}

	public void startSilenceTimer(int ms) {
		// Each call cancels the timer already pending, so only the latest period counts: 5000 ms
		// then 8000 ms leaves one ending 8 s after the second call.
		cancelSleepTimer();
		sleepTimer = new Timer();
		sleepTimer.schedule(new SessionEnd(), ms);
	}

	class SessionEnd extends TimerTask {
		public void run() {
			// Runs on the Timer's own thread, not the UI thread.
			new ActivityMain$66(ActivityMain.this).run();
		}
	}

	public void cancelSleepTimer() {
		if (sleepTimer != null) sleepTimer.cancel();
		sleepTimer = null;
	}

	public boolean shouldAbort() {
		return ignoreResults || destroyed;
	}

	public void startWakeListening() {
		// The flags are set before the service is started so the state is in place by the time the
		// service reports back.
		wakePhraseEnabled = true;
		wakePhraseSuspended = false;
		runOnUiThread(new ActivityMain$74(this));
		try {
			if (backgroundService != null) backgroundService.start();
		} catch (Exception e) {
			logException(e);
		}
	}

	public void stopWakeListening() {
		wakePhraseEnabled = false;
		try {
			if (backgroundService != null) backgroundService.stop();
		} catch (Exception e) {
			logException(e);
		}
	}

	// shows and applies wakeUpMode: the background service listens while it is on
	public void updateWakeIndicator(Object unused) {
		// The mic image and the service state follow wakeUpMode, which callers set first.
		setMicImage(wakeUpMode ? ResourceIds.micReady : ResourceIds.micIdle);
		if (wakeUpMode) startWakeListening();
		else stopWakeListening();
	}

	public void updateWakeUpMode() {
		// Only the exact stored value "On" turns wake-up mode on; anything else, including no
		// value, turns it off.
		wakeUpMode = "On".equals(settings.getSetting("WakeUpMode"));
		updateWakeIndicator(null);
	}

	// what the service says or reads out (Handler $37, msg 4), shown as rows of the type it gives; a mode's list when it names the mode
	public void handleRecognition(ArrayList<String> variants, int code, VoiceRecognitionHandler handler, String extra, int gesture, String trailing) {
		// With a handler, the variants become one list bound to it, with extra as the tag and
		// gesture as the insert position (-1 appends). Without one, each variant is a separate row
		// of type code.
		if (handler != null) addList(variants, code, handler, extra, gesture);
		else for (int i = 0; i < variants.size(); i++) addEntry(variants.get(i), code);
	}

	// $43 hands the cleaned results of one utterance here
	public void dispatchCommand(int modeId, ArrayList variants, boolean inMode) {
		// Recognition runs on the caller's thread, so this blocks until the utterance is handled.
		// With inMode false, or with an id no mode has, the mode is null and the service matches
		// across all modes.
		new Recognition(variants, inMode ? getMode(modeId) : null).run();
	}

	// one utterance (with its alternatives) recognised by the service and handed to its mode
	class Recognition implements Runnable {
		ArrayList variants;
		VoiceRecognitionHandler mode;

		Recognition(ArrayList variants, VoiceRecognitionHandler mode) {
			this.variants = variants;
			this.mode = mode;
		}

		public void run() {
			recognize(variants, mode);
		}
	}

	void recognize(ArrayList variants, VoiceRecognitionHandler mode) {
		// Null or empty input returns before anything is shown or spoken.
		if (variants == null || variants.size() == 0) return;
		// Word replacements are written back into the caller's list, so the caller sees the
		// changed text.
		for (int i = 0; i < variants.size(); i++) variants.set(i, replaceWordCache.applyReplacements((String) variants.get(i)));
		String text = (String) variants.get(0);
		currentQuery = text;
		// Each of these fields ends up pointing at the same list object; recognizedPhrases alone
		// is a separate copy.
		alternativeHypotheses = variants;
		alternativeResults = variants;
		alternatives = variants;
		lastResults = variants;
		lastRecognitionChoices = variants;
		matchCandidates = variants;
		matchPhrases = variants;
		recognitionChoices = variants;
		recognitionList = variants;
		choiceList = variants;
		recentChoices = variants;
		recognitionResults = variants;
		recognizedNames = variants;
		recognizedPhrases = new ArrayList<String>(variants);
		// Waits up to 100 × 100 ms = 10 s for the service connection. If the service is still
		// missing, the first call in the try fails and is logged, and the user is told "Try saying
		// again".
		for (int waited = 0; backgroundService == null && waited < 100; waited++) {
			sleep(100);
		}
		// busy covers only the matching loop; shouldRetryWakeUp reads it to hold back a retry
		// meanwhile.
		busy = true;
		boolean handled = false;
		try {
			// The alternatives are tried in order, and the first one a mode accepts ends the loop.
			// An exception from the service also ends it, leaving handled false.
			for (int i = 0; i < variants.size() && !handled; i++) {
				String variant = (String) variants.get(i);
				// Without a mode, createIntentFor lets the service match any grammar; with one,
				// buildIntent restricts matching to that mode's name.
				Intent result = mode == null ? backgroundService.createIntentFor(variant) : backgroundService.buildIntent(variant, mode.modeName, true);
				handled = processResult(variant, result);
			}
		} catch (Exception e) {
			logException(e);
		}
		busy = false;
		// Processing ends before the fallback answer. An unmatched "help with alarms" gives "with
		// alarms" after the prefix; removing the filler words leaves " alarms", which tipsMode
		// searches as a one-item list. Any other unmatched text is answered with "Try saying
		// again".
		setProcessing(false);
		// "help <words>" that no rule matched searches the quick start lines for the words asked about
		if (!handled && text.startsWith("help ") && tipsMode != null)
			tipsMode.showKeywordResults(new ArrayList(Arrays.asList(text.substring(5).replaceAll("\\b(with|about|on|for|the|a|an|my|me)\\b", ""))));
		else if (!handled) showResponse("Try saying again", 0);
	}

	// rebuilds the parses from the Intent extras and gives them, grouped by mode, to the modes
	boolean processResult(String text, Intent result) {
		// No result, or one without a "Count" extra, means no grammar matched.
		String count = result == null ? null : result.getStringExtra("Count");
		if (count == null) return false;
		ArrayList order = new ArrayList();
		Hashtable parses = new Hashtable();
		// Entry i of the Intent is spread over keys ending in i, from 0 up to Count − 1.
		for (int i = 0; i < Integer.parseInt(count); i++) {
			String modeName = result.getStringExtra("modeName" + i);
			String name = result.getStringExtra("PackageName" + i);
			// The rule name is package, grammar and rule joined by dots: package "p", grammar "g",
			// rule "r" give "p.g.r". A missing or empty package gives "g.r".
			name = (name == null || name.length() == 0 ? "" : name + ".") + result.getStringExtra("SimpleGrammarName" + i) + "." + result.getStringExtra("SimpleRuleName" + i);
			RuleParse parse = new RuleParse(new RuleName(name), result.getStringArrayExtra("tags" + i));
			// Parses are grouped per mode name, and order remembers the mode names in first-seen
			// order.
			Vector list = (Vector) parses.get(modeName);
			if (list == null) {
				list = new Vector();
				parses.put(modeName, list);
				order.add(modeName);
			}
			list.add(parse);
		}
		// Modes get their groups in that order; a name not found in voiceModes is skipped, and the
		// first mode that accepts its parses ends the search with true.
		for (int i = 0; i < order.size(); i++) {
			VoiceRecognitionHandler mode = getModeByName((String) order.get(i));
			if (mode != null && mode.processParseResults(text, (Vector) parses.get(order.get(i)), false)) {
				return true;
			}
		}
		return false;
	}

	VoiceRecognitionHandler getModeByName(String name) {
		for (int i = 0; i < voiceModes.size(); i++) {
			VoiceRecognitionHandler mode = (VoiceRecognitionHandler) voiceModes.get(i);
			// A null name matches no mode.
			if (name != null && name.equals(mode.modeName)) return mode;
		}
		return null;
	}

	/**
	 * An interrupt is swallowed, so an interrupted sleeper just wakes early and carries on.
	 */
	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	void setMicImage(int image) {
		// Posting through the button lets any thread change the image; before micButton is found
		// the call does nothing.
		if (micButton != null) micButton.post(new MicImage(image));
	}

	class MicImage implements Runnable {
		int image;

		MicImage(int image) {
			this.image = image;
		}

		public void run() {
			micButton.setImageResource(image);
		}
	}

	// runs on the UI thread and waits for it (at most 2 s) when called from another thread
	void onUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
			return;
		}
		// After posting, the caller waits under the task's lock. Checking done first covers a task
		// that already finished, whose notify would otherwise be missed and cost the full 2 s.
		// After 2 s the caller moves on even if the task has yet to run.
		UiTask task = new UiTask(r);
		runOnUiThread(task);
		synchronized (task) {
			if (!task.done) {
				try {
					task.wait(2000);
				} catch (Exception e) {
				}
			}
		}
	}

	class UiTask implements Runnable {
		Runnable r;
		boolean done;

		UiTask(Runnable r) {
			this.r = r;
		}

		public void run() {
			// done is set in finally, so a waiting caller is released even when the work throws.
			try {
				r.run();
			} finally {
				synchronized (this) {
					done = true;
					notifyAll();
				}
			}
		}
	}

	// one change of the response list, made on the UI thread
	class ListChange implements Runnable {
		/**
		 * For INSERT the count field carries the row type; for REMOVE it is the number of rows;
		 * SET, SELECT and ALPHA use position, text or alpha.
		 */
		static final int INSERT = 0, REMOVE = 1, SET = 2, CLEAR = 3, SELECT = 4, ALPHA = 5;
		int op, position, count;
		String text;
		float alpha;

		ListChange(int op, int position, int count, String text) {
			this.op = op;
			this.position = position;
			this.count = count;
			this.text = text;
		}

		public void run() {
			if (op == INSERT) {
				// A position below 0 or past the end means append: -1 with 12 rows inserts at 12,
				// and that settled value is what insertRow reads back.
				if (position < 0 || position > responseAdapter.getCount()) position = responseAdapter.getCount();
				FeedItem item = new FeedItem(ActivityMain.this, "", "", "", count, "", 0, 0);
				item.text = text == null ? "" : text;
				item.label = "";
				responseAdapter.addItem(position, item);
				// entryCount counts insertions only; removals and clearing do not lower it here.
				entryCount++;
				responseList.setSelection(position);
			} else if (op == REMOVE) {
				responseAdapter.removeItems(position, count);
			} else if (op == SET) {
				// A SET on a row that does not exist is ignored.
				if (position >= 0 && position < responseAdapter.getCount()) {
					responseAdapter.getEntry(position).text = text;
					responseAdapter.notifyDataSetChanged();
				}
			} else if (op == CLEAR) {
				new ActivityMain$79(ActivityMain.this).run();
			} else if (op == SELECT) {
				responseList.setSelectionFromTop(position, 10);
			} else if (op == ALPHA) {
				responseList.setAlpha(alpha);
			}
		}
	}

	// adds a row of the given type at position (-1 = end) and returns its index
	int insertRow(int position, String text, int type) {
		// The value returned is the position the UI run settled on. If the 2 s wait in onUi runs
		// out first, it is still the value passed in, -1 for an append.
		ListChange change = new ListChange(ListChange.INSERT, position, type, text);
		onUi(change);
		return change.position;
	}

	int addEntry(String text, int type) {
		return insertRow(-1, text, type);
	}

	// response and conversation text
	public void showResponse(String text, int code) {
		// The plain show and respond variants all end here and in speak, which adds a row of type
		// 2 and speaks it with the same code.
		speak(text, code);
	}

	public void respond(String text, int code) {
		showResponse(text, code);
	}

	public void respondQueued(String text, int delay, int type) {
		queueResponse(text, delay, type);
	}

	public void respondAndList(String text, int code, int type) {
		showResponse(text, code);
	}

	// answers and records the request with the answer in the history
	public void respondAndLog(String text, int code, int type) {
		showResponse(text, code);
		// The history keeps currentQuery, the first alternative of the last recognised utterance
		// after word replacement, or an empty string before any utterance.
		historyLog.addEntry(currentQuery == null ? "" : currentQuery, text, 0);
	}

	public void respondWithScreen(String text, int code, int type) {
		// The wake lock comes first, so the answer lands on a lit screen that stays bright for 30
		// s.
		turnScreenOn();
		showResponse(text, code);
	}

	public void showResponseText(String text, int code, int type) {
		showResponse(text, code);
	}

	public void displayResponse(String text, int code, int type) {
		showResponse(text, code);
	}

	public void addResponse(String text, int code, int type) {
		showResponse(text, code);
	}

	// shows and speaks the response after delay ms
	public void queueResponse(String text, int delay, int type) {
		// Reply runs on uiHandler's thread after delay milliseconds and speaks with code 0.
		uiHandler.postDelayed(new Reply(text), delay);
	}

	class Reply implements Runnable {
		String text;

		Reply(String text) {
			this.text = text;
		}

		public void run() {
			showResponse(text, 0);
		}
	}

	public void showMessage(String text, int code) {
		showResponse(text, code);
	}

	public void showResponseWithCallback(String text, int code, int type, int rowType, MathMode handler, String tag) {
		// The answer becomes a one-row list bound to handler under tag, so a tap on it reaches the
		// mode. It is spoken through talk, since speak would add a second row.
		lastResponse = text;
		showList(single(text), rowType, handler, tag);
		talk(text, code);
	}

	public void addImageResponse(String text, int code, int type, int rowType, String key) {
		lastResponse = text;
		// Unlike speak, the row keeps the caller's row type and is added even if its text strips
		// to nothing.
		addEntry(text, rowType);
		talk(text, code);
	}

	public void addStyledResponse(String text, int code, int type, int rowType) {
		lastResponse = text;
		addEntry(text, rowType);
		talk(text, code);
	}

	public void displayStatus(String text, int code, int type, int rowType) {
		addStyledResponse(text, code, type, rowType);
	}

	public void displayMessage(String text, int code, int type, int rowType, String prefix, FacebookFeedMode handler, String tag) {
		lastResponse = text;
		// The prefix appears only on the shown row; the spoken text leaves it out.
		showList(single(prefix == null ? text : prefix + text), rowType, handler, tag);
		talk(text, code);
	}

	public void speakAndDisplay(String text, int code, int type) {
		showResponse(text, code);
	}

	public void speakListResponse(String text, int code, int type) {
		showResponse(text, code);
	}

	public void speakNow(String text, int code, int type, int rowType) {
		// Current speech is cut off, so this answer plays at once instead of queueing behind
		// earlier ones.
		stopSpeaking();
		lastResponse = text;
		addEntry(text, rowType);
		talk(text, code);
	}

	public void showCallMessage(String text, int type) {
		addEntry(text, type);
	}

	public void addConversationEntry(String text, int type) {
		addEntry(text, type);
	}

	public void addUserText(String text, int type) {
		addEntry(text, type);
	}

	public void showUserText(String text, int type) {
		addEntry(text, type);
	}

	public void showUserSpeech(String text, int type) {
		addEntry(text, type);
	}

	public void showCommandText(String text, int type) {
		addEntry(text, type);
	}

	public void showRecognizedText(String text, int type) {
		addEntry(text, type);
	}

	public void showUtterance(String text, int type) {
		addEntry(text, type);
	}

	public void showInput(String text, int type) {
		addEntry(text, type);
	}

	public void showText(String text, int type) {
		addEntry(text, type);
	}

	public void displayText(String text, int type) {
		addEntry(text, type);
	}

	public void displayText(String text, int code, int type) {
		showResponse(text, code);
	}

	public void showHypothesis(String text, int type) {
		// The heard text is logged as well as shown.
		addEntry(text, type);
		logMessage("heard: " + text);
	}

	public void addLogEntry(String text, int type) {
		addEntry(text, type);
	}

	public void clearDisplay() {
		// Rules are cleared before the rows go, so no rule is left pointing at ids of removed
		// rows.
		modeRules.clear();
		onUi(new ListChange(ListChange.CLEAR, 0, 0, null));
	}

	public void clearResponse() {
		clearDisplay();
	}

	public void prepareDisplay() {
		clearDisplay();
	}

	public void resetListDisplay() {
		clearDisplay();
	}

	public void resetListView() {
		clearDisplay();
	}

	public void refreshConversation() {
		// The flag tells later drawing that text sizes may have changed; the redraw itself runs
		// through onUi.
		textSizeChanged = true;
		onUi(new Redraw());
	}

	class Redraw implements Runnable {
		public void run() {
			responseAdapter.notifyDataSetChanged();
			responseList.invalidateViews();
		}
	}

	public void showResults() {
		// Results show as type 6 rows with no handler, so no rule is added; resultsPending is
		// cleared even when there is nothing to show.
		if (results.size() > 0) showList(results, 6, null, "Results");
		resultsPending = false;
	}

	public String getSpokenText(int index) {
		// An index past the end gives null.
		return index < spokenTexts.size() ? (String) spokenTexts.get(index) : null;
	}

	public void removeSpokenText(int index) {
		if (index < spokenTexts.size()) spokenTexts.remove(index);
	}

	// speech output
	// shows the answer as a response row and speaks it
	public void speak(String text, int code) {
		// A row is added only when the text still has visible characters once HTML is stripped:
		// "<b></b>" adds no row, but talk still runs with it.
		if (text == null || text.length() == 0) return;
		if (Html.fromHtml(text).toString().trim().length() > 0) {
			lastResponse = text;
			addEntry(text, 2);
		}
		talk(text, code);
	}

	void talk(String text, int code) {
		if (text == null || text.length() == 0) return;
		// HTML is stripped and "|" becomes a space before FormatUtils shapes the text for speech:
		// "Rain|cold" becomes "Rain cold".
		String plain = FormatUtils.formatForSpeech(Html.fromHtml(text).toString().replace("|", " "), true);
		spokenTexts.add(plain);
		// When speech is off for any of these reasons, the completion path runs at once with the
		// same code, so follow-up listening works as if speaking had finished.
		if (speechMuted || muted || voiceResponses == 0 || textToSpeech == null) {
			onUtteranceCompleted(Integer.toString(code));
			return;
		}
		isSpeaking = true;
		hasLastSpeech = true;
		lastSpeechTime = System.currentTimeMillis();
		HashMap params = new HashMap();
		// The code travels as the utterance id, which onUtteranceCompleted parses back to find the
		// mode.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, Integer.toString(code));
		params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, Float.toString(volume));
		// QUEUE_ADD plays this after any speech already queued rather than cutting it off.
		textToSpeech.speak(plain, TextToSpeech.QUEUE_ADD, params);
		new Thread(new ActivityMain$62(this, params)).start();
	}

	public void say(String text, int code) {
		speak(text, code);
	}

	public void speakText(String text, int code) {
		speak(text, code);
	}

	public void speakResponse(String text, int code) {
		// speak sets lastResponse again, but only when the text has visible characters; setting it
		// here keeps it for text that strips to nothing as well.
		lastResponse = text;
		speak(text, code);
	}

	public void speakWithRepeat(String text, int code, int type) {
		speak(text, code);
	}

	public void sayWithOptions(String text, int code, int type) {
		speak(text, code);
	}

	public void sayWithOptions(String text, int code, int type, int listType, ConversationMode handler, String tag) {
		// Same pattern as showResponseWithCallback: one bound row plus speech through talk, so no
		// second row is added.
		lastResponse = text;
		showList(single(text), listType, handler, tag);
		talk(text, code);
	}

	public void stopSpeaking() {
		// The engine is stopped only while isSpeaking is set, but the flag is cleared either way.
		if (textToSpeech != null && isSpeaking) textToSpeech.stop();
		isSpeaking = false;
	}

	public void setVoiceResponses(int level) {
		voiceResponses = level;
		settings.storeValue("VoiceResponses", Integer.toString(level));
	}

	// the end of a speak call; the id is the code it was spoken with
	public void onUtteranceCompleted(String id) {
		isSpeaking = false;
		lastUtteranceTime = System.currentTimeMillis();
		// An id that is not a number leaves code at 0.
		int code = 0;
		try {
			code = Integer.parseInt(id);
		} catch (Exception e) {
		}
		// The mode whose identifier equals the code hears that its answer has been spoken, before
		// listening is decided.
		VoiceRecognitionHandler mode = getMode(code);
		if (mode != null) mode.speechCompleted(code);
		// Three outcomes. Follow-ups on, a positive code and no follow-up pending start
		// ActivityMain$73 with 5. Otherwise a code of 10000 or more, or continuous listening,
		// posts the runnable startListening uses. Anything else leaves the mic idle. E.g. code
		// 10026 with follow-ups off restarts listening, and code 0 with nothing on stays idle.
		if (followUpEnabled && code > 0 && !awaitingFollowUp) {
			new Thread(new ActivityMain$73(this, 5)).start();
		} else if (code >= 10000 || continuousListening) {
			runOnUiThread(new ActivityMain$65(this));
		} else {
			setListeningState(false);
		}
	}

	// lists: rows at position (-1 = end) that report selections to handler.listItemSelected under tag
	int addList(ArrayList items, int type, VoiceRecognitionHandler handler, String tag, int position) {
		if (items == null) return -1;
		// The start is fixed before inserting, and item i goes to start + i, so the list is
		// contiguous: three items with 10 rows on screen fill rows 10 to 12.
		int start = position < 0 ? responseAdapter.getCount() : position;
		for (int i = 0; i < items.size(); i++) {
			insertRow(start + i, String.valueOf(items.get(i)), type);
		}
		// The rule records the first row's id and the item count. An empty list adds a rule with
		// priority -1 and count 0, which matches no row.
		if (handler != null) modeRules.add(new ModeRule(this, rowId(start), items.size(), handler, tag));
		// reportResult requires this to be non-null before it acts on a spoken list function.
		lastListItems = items;
		sharedItems = currentList = new ArrayList(items); // the list on screen, for "share this list" and "email this list"
		return start;
	}

	public void showList(ArrayList items, int type, VoiceRecognitionHandler handler, String tag) {
		addList(items, type, handler, tag, -1);
	}

	public void showList(String text, int type, VoiceRecognitionHandler handler, String tag) {
		// Each line becomes a row: "Mon\nTue" gives two rows bound to the same rule.
		addList(new ArrayList(java.util.Arrays.asList(text.split("\n"))), type, handler, tag, -1);
	}

	public void displayList(ArrayList items, int type, VoiceRecognitionHandler handler, String tag) {
		showList(items, type, handler, tag);
	}

	public void showChoiceList(ArrayList items, int type, VoiceRecognitionHandler handler, String tag) {
		choiceListShown = true;
		showList(items, type, handler, tag);
	}

	public void showChoices(ArrayList items, int type, VoiceRecognitionHandler handler, String tag) {
		showList(items, type, handler, tag);
	}

	public void showSelectionList(ArrayList items, int type, VoiceRecognitionHandler handler, String tag) {
		showList(items, type, handler, tag);
	}

	public void showPicker(ArrayList items, int type, TwitterMode handler, String tag) {
		showList(items, type, handler, tag);
	}

	public void showListItems(ArrayList items, int type, TipsMode handler, String tag) {
		showList(items, type, handler, tag);
	}

	public void showListPrompt(String text, int type, VoiceRecognitionHandler handler, String tag) {
		showList(text, type, handler, tag);
	}

	public void showItems(ArrayList items, int code) {
		// Each item is a plain row of type 2 with no rule, so taps on these rows reach no mode.
		for (int i = 0; i < items.size(); i++) {
			addEntry(String.valueOf(items.get(i)), 2);
		}
	}

	public void showTimedList(ArrayList items, int code, int type, int listType, ContactVoiceMode handler, String tag) {
		showList(items, listType, handler, tag);
	}

	public void showListWithMode(ArrayList items, int code, int type, int listType, ListsMode handler, String tag) {
		showList(items, listType, handler, tag);
	}

	public void showChoicesAfterResponse(ArrayList items, int code, int type, int listType, CalendarVoiceMode handler, String tag) {
		showList(items, listType, handler, tag);
	}

	public void showDetailList(ArrayList items, ArrayList photos, int code, int type, int listType, String prefix, FriendsMode handler, String tag) {
		showPhotoList(items, photos, listType, handler, tag, -1, prefix);
	}

	public void showPhotoList(ArrayList items, ArrayList photos, int listType, FriendsMode handler, String tag, int position, String prefix) {
		showTaggedSelectionList(items, photos, listType, handler, tag, position, prefix);
	}

	public void showImageSelectionList(ArrayList items, ArrayList images, int listType, FacebookMode handler, String tag, int position, String prefix) {
		showTaggedSelectionList(items, images, listType, handler, tag, position, prefix);
	}

	// rows with an image spec each ("prefix:file" as FeedAdapter reads it)
	public void showTaggedSelectionList(ArrayList items, ArrayList images, int listType, VoiceRecognitionHandler handler, String tag, int position, String prefix) {
		// A position of 0 or less appends. The image spec is written into rows start + i after
		// they are inserted, and specs beyond the item count or empty specs are skipped.
		int start = addList(items, listType, handler, tag, position <= 0 ? -1 : position);
		for (int i = 0; images != null && i < images.size() && i < items.size(); i++) {
			String image = (String) images.get(i);
			if (image != null && image.length() > 0) responseAdapter.getEntry(start + i).path = image;
		}
	}

	public void insertList(ArrayList items, int type, SettingsMode handler, String tag, int position) {
		addList(items, type, handler, tag, position);
	}

	public void insertListItems(ArrayList items, int type, TipsMode handler, String tag, int position) {
		addList(items, type, handler, tag, position);
	}

	public void insertRows(ArrayList items, int type, FacebookFeedMode handler, String tag, int position, String how) {
		addList(items, type, handler, tag, position);
	}

	public void addRow(String text, int type, FacebookFeedMode handler, String tag) {
		addList(single(text), type, handler, tag, -1);
	}

	public void removeListItems(int start, int count) {
		// Rules are visited from the end so removing one does not shift those not yet visited. A
		// rule goes only when its first row's id is among the removed rows: removing rows 5 and 6
		// drops a list that started at row 6 but not one that started at row 4.
		for (int i = modeRules.size() - 1; i >= 0; i--) {
			ModeRule rule = (ModeRule) modeRules.get(i);
			for (int row = start; row < start + count; row++) {
				if (rowId(row) == rule.priority) {
					modeRules.remove(i);
					break;
				}
			}
		}
		// The rule ids are matched before the rows are removed, while rowId can still read them.
		onUi(new ListChange(ListChange.REMOVE, start, count, null));
	}

	public void removeRows(int start, int count) {
		removeListItems(start, count);
	}

	public void removeItem(int position) {
		removeListItems(position, 1);
	}

	// drops the list and the last batch of rows added with it
	public void dismissList(int position) {
		// The rules and lastListItems are dropped at once; the rows of the last batch go only if
		// batchStart and batchSize describe one, through ActivityMain$78 on the UI thread.
		modeRules.clear();
		lastListItems = null;
		if (batchStart >= 0 && batchSize > 0) {
			removalPending = true;
			runOnUiThread(new ActivityMain$78(this));
		}
	}

	// list rules hold the ids of their rows (the row holder's position), which stay put when rows are inserted or removed
	int rowId(int position) {
		// A position outside the list gives -1, an id no rule range starts at.
		FeedItem item = getFeedItem(position);
		return item == null ? -1 : item.id;
	}

	public String getListItem(int position) {
		// Out-of-range positions read as an empty string rather than failing.
		if (position < 0 || position >= responseAdapter.getCount()) return "";
		return responseAdapter.getEntry(position).text;
	}

	public String getListItemText(int position) {
		return getListItem(position);
	}

	public String getItem(int position) {
		return getListItem(position);
	}

	public String getItemText(int position) {
		return getListItem(position);
	}

	public String getRowText(int position) {
		return getListItem(position);
	}

	public FeedItem getFeedItem(int position) {
		if (position < 0 || position >= responseAdapter.getCount()) return null;
		return responseAdapter.getEntry(position);
	}

	public int getLastIndex() {
		// An empty list gives -1.
		return responseAdapter.getCount() - 1;
	}

	public void setListItem(int position, String text) {
		onUi(new ListChange(ListChange.SET, position, 0, text));
	}

	public void setListItemText(int position, String text) {
		setListItem(position, text);
	}

	public void setItemText(int position, String text) {
		setListItem(position, text);
	}

	public void replaceItem(int position, String text) {
		setListItem(position, text);
	}

	public void updateRow(int position, String text) {
		setListItem(position, text);
	}

	public void setTipText(int position, String text) {
		setListItem(position, text);
	}

	public String getTipTitle(int position) {
		return getListItem(position);
	}

	public void expandTip(int position) {
		markLongListItem(position);
	}

	// a row with a long text being read out gets the accent card
	public void markLongListItem(int position) {
		// status 1 is set on the row object directly; the redraw below makes it visible.
		FeedItem item = getFeedItem(position);
		if (item != null) item.status = 1;
		refreshConversation();
	}

	public void setSelection(int position) {
		onUi(new ListChange(ListChange.SELECT, position, 0, null));
	}

	public void setListAlpha(float alpha) {
		// The alpha is set on the change after construction because the constructor has no slot
		// for it.
		ListChange change = new ListChange(ListChange.ALPHA, 0, 0, null);
		change.alpha = alpha;
		onUi(change);
	}

	public void refreshListRange(int start, int count) {
		refreshConversation();
	}

	public void refreshFeed() {
		refreshConversation();
	}

	public void delayListUpdate(float seconds) {
		// Seconds become milliseconds: 1.5 waits 1500 ms before redrawing.
		uiHandler.postDelayed(new Redraw(), (long) (seconds * 1000));
	}

	public void finishSelection(SettingsMode handler, String key) {
		// Finishing a selection drops every list rule, not just the handler's, and returns the mic
		// to idle.
		modeRules.clear();
		setListeningState(false);
	}

	public void listSelectionDone(AppsVoiceMode handler, String selection) {
		modeRules.clear();
		setListeningState(false);
	}

	public void setPendingRule(SetupMode handler, String rule) {
		grammarLoader.setExpectedRule(handler, rule);
	}

	// after an alarm is dismissed the Alarms mode expects nothing: no rule of its grammar is named for the action
	public void setState(AlarmsMode handler, String action) {
		grammarLoader.resetContext(handler, null);
	}

	// the result of a spoken list function (e.g. "select item 2", "delete item 1", counted from 1) on the list on screen
	public boolean reportResult(String listType, String function, int index, ArrayList items) {
		if (lastListItems == null || modeRules.size() == 0) return false;
		ModeRule rule = (ModeRule) modeRules.get(modeRules.size() - 1);
		// The most recently added rule stands for the list on screen, and indexes outside 1..flags
		// fail: with three rows, "select item 4" returns false.
		if (index < 1 || index > rule.flags) return false;
		// "select" hands what a tap hands, the row's position on screen; "delete" hands the word, as the alarm list reads both
		int row = 0;
		while (row < responseAdapter.getCount() - 1 && rowId(row) != rule.priority + index - 1) row++;
		// The walk stops at the first row whose id is priority + index − 1, or at the last row if
		// none matches. E.g. priority 40 and "select item 2" look for id 41; if row 7 holds it,
		// the mode gets "7", while "delete item 2" hands the word "delete".
		boolean word = function.equals("delete") || rule.pattern.equals("DisplayAlarms");
		rule.commandType.listItemSelected(rule.pattern, word ? function : Integer.toString(row), index - 1);
		return true;
	}

	public void clearCommandState() {
		activeRequest = null;
		choiceListActive = false;
		choiceListShown = false;
		choosingFromList = false;
		pickerShown = false;
		showingAlternatives = false;
		showingChoices = false;
	}

	// settings and display
	public void refreshSettings() {
		// Example: a stored font size of 8 becomes 10, and a car font size of 7 becomes 15.
		fontSize = settings.getInt("FontSize");
		if (fontSize < 10) fontSize = 10;
		carFontSize = settings.getInt("CarFontSize");
		if (carFontSize < 10) carFontSize = 15;
		baseTextSize = fontSize;
		carTextSize = carFontSize;
		// Only the exact value "Yes" turns metric units on.
		useMetric = metricValues = "Yes".equals(settings.getSetting("IsMetric"));
		keepAwakeInCar = "On".equals(settings.getSetting("KeepAwakeCar"));
		wakeUpMode = "On".equals(settings.getSetting("WakeUpMode"));
		String phrase = settings.getSetting("WakeUpPhrase");
		if (phrase != null) wakeUpPhrase = phrase.toLowerCase();
		phrase = settings.getSetting("LetGoPhrase");
		if (phrase != null) letGoPhrase = phrase.toLowerCase();
		String level = settings.getSetting("VoiceResponses");
		// A stored voice level is parsed as a whole number and replaces the default of 2.
		if (level != null) voiceResponses = Integer.parseInt(level);
		shakeActivity = settings.isShakeActivityOn();
		// forceDebug turns the console on even when the setting is off.
		console.enabled = settings.isDebugEnabled() || forceDebug;
		FormatUtils.updateTextColors();
		// ActivityMain$8 runs only once both engines are set.
		if (primaryEngine != null && secondaryEngine != null) new ActivityMain$8(this).run();
		textSizeChanged = true;
		refreshConversation();
	}

	public void onProfileChanged(boolean announce) {
		// Settings are reloaded before the announcement, so it is spoken with the new profile's
		// voice level.
		FormatUtils.onProfileChanged();
		refreshSettings();
		if (announce) showResponse("Profile " + settings.getProfileName() + " is active", 0);
		// the commands added to the profile run when it becomes active
		String[] profile = settings.queryProfiles(null);
		// The third profile column holds commands separated by "|": "turn on wifi|read my mail"
		// runs both in order on one thread, without listening again afterwards.
		if (profile != null && profile[2] != null && profile[2].length() > 0) showMessages(0, new ArrayList(Arrays.asList(profile[2].split("\\|"))), false);
	}

	public boolean isEvaVisible() {
		return evaVisible;
	}

	public void setEvaVisible(boolean visible) {
		// refreshPending is set with the change so later drawing knows the layout moved.
		evaVisible = visible;
		refreshPending = true;
		onUi(new Layout());
	}

	public boolean isTopButtonLayout() {
		return topButtonLayout;
	}

	public void setTopButtonLayout(boolean top) {
		topButtonLayout = top;
		onUi(new Layout());
	}

	// applies the picture and button settings to the main screen
	class Layout implements Runnable {
		public void run() {
			// The mic button is taken out and put back at index 0 for the top layout or at the end
			// otherwise, so repeated calls do not duplicate it.
			findViewById(R.id.evaImage).setVisibility(evaVisible ? View.VISIBLE : View.GONE);
			android.view.ViewGroup root = (android.view.ViewGroup) micButton.getParent();
			root.removeView(micButton);
			root.addView(micButton, topButtonLayout ? 0 : root.getChildCount());
		}
	}

	public void refreshLayout() {
		onUi(new Layout());
		refreshConversation();
	}

	// an e-mail account changed: the screen is redrawn and the service's mail poller reloads the accounts
	public void refresh() {
		refreshConversation();
		try {
			if (backgroundService != null) backgroundService.sync();
		} catch (Exception e) {
			logException(e);
		}
	}

	// redraws when a redraw was asked for (refreshDisplay set)
	public void refreshDisplay() {
		// The flag is one-shot: the first call after it is set redraws and clears it, and later
		// calls do nothing.
		if (!refreshDisplay) return;
		refreshDisplay = false;
		refreshConversation();
	}

	public void refreshDisplay(boolean resize) {
		// Setting the flag first means this call always redraws; resize only decides
		// textSizeChanged.
		textSizeChanged = resize;
		refreshDisplay = true;
		refreshDisplay();
	}

	public void refreshView() {
		setListeningState(false);
		refreshConversation();
	}

	// the status shows in the title; null gives the app name back
	public void setStatusText(String text) {
		onUi(new Title(text == null ? appName : text));
	}

	class Title implements Runnable {
		String text;

		Title(String text) {
			this.text = text;
		}

		public void run() {
			setTitle(text);
		}
	}

	public void showPanel(View panel) {
		onUi(new PanelChange(panel, true));
	}

	public void hidePanel() {
		// An overlay is hidden through ActivityMain$60 on the UI thread. PanelChange takes the
		// panel current at call time, so a panel shown later in between stays up.
		if (overlayView != null) runOnUiThread(new ActivityMain$60(this));
		onUi(new PanelChange(currentPanel, false));
	}

	class PanelChange implements Runnable {
		View panel;
		boolean show;

		PanelChange(View panel, boolean show) {
			this.panel = panel;
			this.show = show;
		}

		public void run() {
			// With no panel nothing changes. Showing hides a different visible panel first, so at
			// most one panel set through here is shown, and hiding leaves none current.
			if (panel == null) return;
			if (show && currentPanel != null && currentPanel != panel) currentPanel.setVisibility(View.GONE);
			panel.setVisibility(show ? View.VISIBLE : View.GONE);
			currentPanel = show ? panel : null;
		}
	}

	// text input for a mode; the typed text goes back through setEdittext/setUsername/setPassword
	public void showTextInput(boolean show, VoiceRecognitionHandler handler, String text) {
		// Kind 1 is a user name, 2 a password and 0 plain text; each dialog run builds a fresh
		// field and replaces dialog.
		onUi(new TextDialog(handler, text, 1));
	}

	public void showEditDialog(boolean show, VoiceRecognitionHandler handler, String text) {
		onUi(new TextDialog(handler, text, 0));
	}

	public void showPasswordInput(boolean show, VoiceRecognitionHandler handler) {
		onUi(new TextDialog(handler, "", 2));
	}

	public void requestPassword(boolean show, InsteonMode handler) {
		onUi(new TextDialog(handler, "", 2));
	}

	public void requestUsername(boolean show, InsteonMode handler) {
		onUi(new TextDialog(handler, "", 1));
	}

	class TextDialog implements Runnable, android.content.DialogInterface.OnClickListener {
		VoiceRecognitionHandler handler;
		String text;
		int kind;
		EditText field;

		TextDialog(VoiceRecognitionHandler handler, String text, int kind) {
			this.handler = handler;
			this.text = text;
			this.kind = kind;
		}

		public void run() {
			field = new EditText(ActivityMain.this);
			field.setText(text);
			// The password variation hides the typed characters.
			if (kind == 2) field.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
			dialog = new android.app.AlertDialog.Builder(ActivityMain.this).setView(field).setPositiveButton("OK", this).setNegativeButton("Cancel", this).create();
			dialog.show();
		}

		public void onClick(android.content.DialogInterface d, int which) {
			String value = field.getText().toString();
			// Any button other than OK cancels and hands back what was typed; OK routes the text
			// by kind.
			if (which != android.content.DialogInterface.BUTTON_POSITIVE) handler.setEditCancel(value);
			else if (kind == 1) handler.setUsername(value);
			else if (kind == 2) handler.setPassword(value);
			else handler.setEdittext(value);
		}
	}

	public void updateWidget() {
		// the widget redraws itself with the context, manager and ids of its last update, as SettingsStore has EVAWidget do
		if (AVXWidget.instance != null) AVXWidget.instance.onUpdate(null, null, null);
		if (EVAWidget.Widget != null) EVAWidget.Widget.onUpdate(null, null, null);
	}

	// modes
	public VoiceRecognitionHandler getMode(int id) {
		// Scans voiceModes in order and returns the first mode with that identifier, or null when
		// none has it.
		for (int i = 0; i < voiceModes.size(); i++) {
			VoiceRecognitionHandler mode = (VoiceRecognitionHandler) voiceModes.get(i);
			if (mode.modeIdentifier == id) return mode;
		}
		return null;
	}

	// a command some mode understands (profile commands are spoken phrases)
	public boolean hasCommand(String name) {
		return isValidCommand(name);
	}

	public int resolveCommandId(String phrase) {
		try {
			// Only the mode of the first parse counts. A missing Count, an unknown mode name or
			// any service failure, including no bound service, gives -1.
			Intent result = backgroundService.createIntentFor(phrase);
			if (result.getStringExtra("Count") == null) return -1;
			VoiceRecognitionHandler mode = getModeByName(result.getStringExtra("modeName0"));
			return mode == null ? -1 : mode.modeIdentifier;
		} catch (Exception e) {
			logException(e);
			return -1;
		}
	}

	public boolean isValidCommand(String text) {
		return resolveCommandId(text) >= 0;
	}

	// 1-based row of the response list that shows the phrase, -1 when none does
	public int findActionIndex(String phrase) {
		// The whole row text must match, ignoring case; a match on the third row returns 3.
		for (int i = 0; i < responseAdapter.getCount(); i++) {
			if (phrase.equalsIgnoreCase(getListItem(i))) return i + 1;
		}
		return -1;
	}

	public void queueMode(int id) {
		// Boxed equality keeps an id from being queued twice.
		if (!queuedModes.contains(Integer.valueOf(id))) queuedModes.add(Integer.valueOf(id));
	}

	public void clearTask(int id) {
		// Boxing the id makes remove drop that value, not the element at index id.
		queuedModes.remove(Integer.valueOf(id));
	}

	// runs the held work of the queued modes (mail, text messages, Facebook)
	public void runQueuedModes() {
		// Ids leave in arrival order; ids refreshMode does not know are removed without effect.
		while (queuedModes.size() > 0) {
			int id = ((Integer) queuedModes.remove(0)).intValue();
			refreshMode(id);
		}
	}

	public void refreshMode(int id) {
		// Each held queue starts only if its mode exists: 10034 goes to emailMode, 10011 to
		// smsMode and 10037 to facebookMode.
		if (id == 10034 && emailMode != null) new Thread(new ActivityMain$45(this)).start();
		else if (id == 10011 && smsMode != null) new Thread(new ActivityMain$44(this)).start();
		else if (id == 10037 && facebookMode != null) new Thread(new ActivityMain$47(this)).start();
	}

	// runs saved commands one after another, after any listening in progress
	public void runCommands(ArrayList commands, int code) {
		// While the mic listens, the commands wait in pendingMessages and ActivityMain$53 is
		// started; otherwise code 0 sends them to the UI thread and any other code to
		// ActivityMain$75.
		if (isListening) {
			pendingMessages = commands;
			new Thread(new ActivityMain$53(this)).start();
		} else if (code == 0) {
			runOnUiThread(new ActivityMain$68(this, commands));
		} else {
			new Thread(new ActivityMain$75(this, code, commands, false)).start();
		}
	}

	public void executeCommands(ArrayList commands, int code) {
		new Thread(new ActivityMain$69(this, commands)).start();
	}

	public void showMessages(int code, ArrayList messages, boolean keepOpen) {
		// Null or empty input starts no thread.
		if (messages == null || messages.size() == 0) return;
		new Thread(new CommandRun(messages, keepOpen)).start();
	}

	class CommandRun implements Runnable {
		ArrayList commands;
		boolean keepOpen;

		CommandRun(ArrayList commands, boolean keepOpen) {
			// The list is copied, so changes the caller makes later do not reach the running
			// commands.
			this.commands = new ArrayList(commands);
			this.keepOpen = keepOpen;
		}

		public void run() {
			for (int i = 0; i < commands.size(); i++) {
				// Each command goes through a full recognize with no mode, one after another on
				// this thread, so every command can answer before the next starts.
				recognize(single((String) commands.get(i)), null);
			}
			// keepOpen starts listening again only after the last command has been handled.
			if (keepOpen) restartListening();
		}
	}

	public int resolveWordIndex(String sentence, int type) {
		// Adds the sentence as a row and returns its index as insertRow settled it.
		return addEntry(sentence, type);
	}

	// the first sentence ends the intro; a batch that comes after the intro timed out is dropped
	public boolean handleFirstSentence() {
		// Every call ends the intro; the return value says whether the intro had already timed
		// out.
		introMode = false;
		return introTimedOut;
	}

	public void onBackPressed() {
		// Back while listening only stops listening; the activity stays.
		if (isListening) stopListening();
		else super.onBackPressed();
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// When the settings mode exists, the menu key is consumed and ActivityMain$36 is posted;
		// otherwise the key goes to the default handling.
		if (keyCode == android.view.KeyEvent.KEYCODE_MENU && settingsMode != null) {
			uiHandler.post(new ActivityMain$36(this));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// social
	public void updateFacebook() {
		// Only the exact value "Yes" counts as enabled.
		boolean enabled = "Yes".equals(settings.getSetting("FacebookEnabled"));
		try {
			// The service is told of the change whether the feature is on or off.
			if (backgroundService != null) backgroundService.notifyChanged();
		} catch (Exception e) {
			logException(e);
		}
		if (enabled) {
			scheduleBirthdayAnnouncements();
			friendsMode.resetGrammars2();
		}
	}

	public void scheduleBirthdayAnnouncements() {
		Intent intent = new Intent(this, FacebookReminderReceiver.class);
		// Request code 10037 with the same intent gives the same PendingIntent, so a later call
		// replaces the earlier repeating alarm rather than adding one.
		PendingIntent pending = PendingIntent.getBroadcast(this, 10037, intent, PendingIntent.FLAG_IMMUTABLE);
		Calendar next = Calendar.getInstance();
		// The first alarm falls at 09:00 on the next day, keeping the current seconds: called at
		// 22:30:41, it first fires at 09:00:41 the next day and then daily.
		next.add(Calendar.DAY_OF_YEAR, 1);
		next.set(Calendar.HOUR_OF_DAY, 9);
		next.set(Calendar.MINUTE, 0);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
	}

	// hands held Facebook items to the feed mode, at most max of them; returns how many
	public int checkFacebook(int max) {
		return BackgroundService.bluetoothWatcher.pollFeed(false, max);
	}

	// audio
	public void ensureMusicMode() {
		// Creates and registers the music mode only once; later calls leave the existing one.
		if (musicMode == null) {
			musicMode = new MusicMode(this, grammarLoader);
			voiceModes.add(musicMode);
		}
	}

	public boolean isMuted() {
		// Either the "be quiet" flag or the silent-mode setting counts as muted.
		return muted || speechMuted;
	}

	// "be quiet": answers are shown but not spoken
	public void setMuted(boolean mute) {
		muted = mute;
		if (mute) stopSpeaking();
	}

	public void setVolume(float level) {
		// The fraction is mapped onto the music stream's steps: 0.5 with a maximum of 15 gives
		// (int) 7.5 = 7.
		volume = level;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (level * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
	}

	public void updateVolume(int level) {
		// A level of 75 becomes 0.75, used as the speech volume of the next talk.
		volume = level / 100.0f;
	}

	public void playClickSound(float level) {
		// A new ToneGenerator is made per click with a volume from 0 to 100, so 0.8 gives 80, and
		// a 100 ms beep plays.
		new ToneGenerator(AudioManager.STREAM_MUSIC, (int) (level * 100)).startTone(ToneGenerator.TONE_PROP_BEEP, 100);
	}

	public void playFeedback(float level) {
		if (beepSound) playClickSound(level);
	}

	public void prepareForPlayback() {
		// Speech and listening stop first so neither competes with the music about to play.
		stopSpeaking();
		stopListening();
		musicPlaying = true;
	}

	public void resetAudioRouting() {
		// Routing is reset only when the mic is neither listening nor speaking.
		if (!isListening && !isSpeaking) runOnUiThread(new ActivityMain$38(this));
	}

	public void setAudioRoute(boolean bluetooth) {
		// The headset audio link is used only when asked for and when the Bluetooth mic is on;
		// every other case turns it off.
		if (bluetooth && bluetoothMic) {
			audioManager.startBluetoothSco();
			audioManager.setBluetoothScoOn(true);
		} else {
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
		}
		scoWaiting = false;
	}

	// mode is the IamSilent value: "On" silent, "Bluetooth" spoken only over a Bluetooth headset, "Off" spoken
	public void setAudioMode(String mode) {
		settings.setProfileValue("IamSilent", mode);
		// && binds tighter than ||: "On" always mutes, and "Bluetooth" mutes only while no A2DP
		// device is connected.
		speechMuted = mode.equals("On") || mode.equals("Bluetooth") && !audioManager.isBluetoothA2dpOn();
	}

	public void setBluetoothA2dp(boolean on) {
		audioManager.setBluetoothA2dpOn(on);
	}

	public void updateHeadphoneButton() {
		try {
			if (backgroundService != null) backgroundService.notifyChanged();
		} catch (Exception e) {
			logException(e);
		}
	}

	// waits up to 3 s for the Bluetooth headset's audio link when the Bluetooth mic is used
	public void waitForBluetoothSco() {
		// Nothing to wait for when the Bluetooth mic is off or the link is already up.
		if (!bluetoothMic || audioManager.isBluetoothScoOn()) return;
		scoWaiting = true;
		setAudioRoute(true);
		// Polls up to 30 times at 100 ms; scoWaiting is cleared whether or not the link came up.
		for (int i = 0; i < 30 && !audioManager.isBluetoothScoOn(); i++) {
			sleep(100);
		}
		scoWaiting = false;
	}

	// car mode
	public boolean isInCarMode() {
		return inCarMode;
	}

	public void setInCarMode(boolean on) {
		// The stored value lets car mode be read back from settings; the screen-on flag and the
		// text size follow it.
		inCarMode = on;
		settings.storeValue("InCarMode", on ? "On" : "Off");
		textSizeChanged = true;
		updateKeepAwake();
		refreshConversation();
		onUi(new CarScreen(this));
	}

	// a car dock turns car mode on as "turn on car mode" does, and undocking turns it off, when In Car Mode On when Docked is On
	class DockReceiver extends android.content.BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (!"On".equals(settings.getSetting("InCarModeAuto"))) return;
			// Any dock state other than car, such as undocking, turns car mode off only if it is
			// on.
			if (intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1) == Intent.EXTRA_DOCK_STATE_CAR) showCarModeScreen(true);
			else if (inCarMode) {
				setInCarMode(false);
				hideCarModeScreen(true);
			}
		}
	}

	public void showCarModeScreen(boolean show) {
		setInCarMode(true);
		// With no page chosen yet, the page shown is "Music".
		if (show) showCarModePage(carModePage == null ? "Music" : carModePage);
	}

	public void hideCarModeScreen(boolean resume) {
		new Thread(new ActivityMain$34(this)).start();
	}

	public void showCarModePage(String page) {
		// The whole list is cleared, so the car page starts with only its title row.
		carModePage = page;
		clearDisplay();
		addEntry(page, 0);
		onUi(new CarScreen(this));
	}

	public void updateModeDisplay(boolean refresh) {
		refreshConversation();
	}

	// calls and messages
	public void startCallAnnouncement() {
		callAnnounced = true;
		pauseForCall();
	}

	public void clearCallAnnouncement() {
		callAnnounced = false;
		resumeAfterCall();
	}

	public void pauseForCall() {
		// pausedForCall is set first so resumeAfterCall knows there is something to undo.
		pausedForCall = true;
		stopSpeaking();
		runOnUiThread(new ActivityMain$56(this));
		stopListening();
	}

	public void resumeAfterCall() {
		// Without an earlier pause this does nothing, so held commands run once per call at most.
		if (!pausedForCall) return;
		pausedForCall = false;
		if (pendingMessages != null) {
			runOnUiThread(new ActivityMain$71(this, pendingMessages));
			pendingMessages = null;
		}
	}

	public void prepareForIncomingMessage() {
		// The screen wakes before listening stops so the message shows on a lit screen.
		incomingMessageActive = true;
		turnScreenOn();
		stopListening();
	}

	public void updateMessageState(boolean active) {
		incomingMessageActive = active;
		updateWidget();
	}

	public void discardMessages(int modeId) {
		// Only ids 10034 and 10037 have held bundles here; any id is also taken off queuedModes.
		if (modeId == 10034) pendingEmailBundles.clear();
		else if (modeId == 10037) pendingFacebookBundles.clear();
		clearTask(modeId);
	}

	// alarms and notifications
	public void scheduleReminder(int id, String title, String text) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists does not add a second channel.
		android.app.NotificationChannel channel = new android.app.NotificationChannel("reminders", title, NotificationManager.IMPORTANCE_DEFAULT);
		manager.createNotificationChannel(channel);
		// The id serves as both the PendingIntent request code and the notification id, so a later
		// call with the same id replaces the earlier notification; a tap opens this activity and
		// clears it.
		PendingIntent open = PendingIntent.getActivity(this, id, new Intent(this, getClass()), PendingIntent.FLAG_IMMUTABLE);
		android.app.Notification notification = new android.app.Notification.Builder(this, "reminders").setSmallIcon(ResourceIds.appIcon).setContentTitle(title).setContentText(text).setContentIntent(open).setAutoCancel(true).build();
		manager.notify(id, notification);
	}

	// the user's reply to the post the service read out (a like, comment or post) is done: the service reads on
	public void notifyEvent(int id) {
		BackgroundService.commandProcessor.facebookFeedMode.messageProcessingCompleted();
		try {
			backgroundService.isRunning();
		} catch (Exception e) {
			logException(e);
		}
	}

	// a calendar reminder, action or alarm that ReminderReceiver opened the activity for at its time
	public void showReminder(Bundle b) {
		int seq = b.getInt("ReminderSeqNum");
		// Each reminder sequence number is handled once: the same intent arriving through both
		// onCreate and onNewIntent is shown only the first time.
		if (seq == settings.getInt("lastReminderSeqNum")) return;
		settings.storeInt("lastReminderSeqNum", seq);
		String id = b.getString("reminderRecNumString");
		// A record number given as a string wins over the int extra.
		List reminders = calendarProvider.getReminders(null, id == null ? Integer.toString(b.getInt("reminderRecNum")) : id, 1);
		if (reminders.size() == 0) return;
		Reminder reminder = (Reminder) reminders.get(0);
		if ("Action".equals(reminder.type)) {
			// An action reminder runs its lower-cased description as a spoken command.
			runCommands(single(reminder.description.toLowerCase()), 0);
		} else if ("Alarm".equals(reminder.type)) {
			activeReminders.put(reminder.id, reminder);
			currentAlarm = reminder;
			alarmController = new AlarmController(this, reminder);
			// The alarm row is added first, so getLastIndex names it; that index is also the
			// notification id and the row handed to the controller.
			showList("Alarm " + FormatUtils.formatDate(reminder.date, "hh:mm a") + ", tap to dismiss", 6, alarmsMode, "DismissAlarm");
			scheduleReminder(getLastIndex(), reminder.type, reminder.description);
			acquireScreenLock();
			alarmController.startAlarm(this, getLastIndex());
		} else {
			// A plain reminder shows its description; any other type shows the type with its time,
			// e.g. "Reminder: Meeting at 09:30 AM".
			showMessage("Reminder: " + ("Reminder".equals(reminder.type) ? reminder.description : reminder.type + " at " + FormatUtils.formatDate(reminder.date, "hh:mm a")), 0);
		}
		// Alarms are refreshed after every handled reminder, whatever its type.
		refreshAlarms();
	}

	public void cancelNotification(int id) {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	public void clearNotification(int id) {
		cancelNotification(id);
	}

	public void refreshAlarms() {
		// The broadcast is addressed to RefreshRemindersReceiver by class.
		sendBroadcast(new Intent(this, RefreshRemindersReceiver.class));
		updateWidget();
	}

	public void updateCalendarAlarms() {
		refreshAlarms();
	}

	// screen, power, proximity, gestures
	public void acquireScreenLock() {
		acquireScreenLock(true);
	}

	// bright: wake the screen and keep it on for 30 s; false (the timeout's call): let it sleep unless kept awake
	public void acquireScreenLock(boolean bright) {
		// false lets the lock go and leaves the screen to the keep-awake setting.
		if (!bright) {
			releaseScreenLock();
			updateKeepAwake();
			return;
		}
		// The wake lock is made once; ACQUIRE_CAUSES_WAKEUP turns the screen on when it is
		// acquired.
		if (wakeLock == null) {
			PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, appName + ":screen");
		}
		// Checking isHeld keeps a second acquire off a lock already held.
		if (!wakeLock.isHeld()) wakeLock.acquire();
		// Each bright call schedules its own 30 s ScreenTimeoutTask on the shared timer.
		screenTimer.schedule(new ScreenTimeoutTask(this), 30000);
	}

	public void releaseScreenLock() {
		// Releasing only a held lock keeps release from failing when nothing is held.
		if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
	}

	public void applyScreenLock() {
		// Only the exact value "On" keeps the screen awake; the service applies the same setting
		// on its side.
		keepAwake = "On".equals(settings.getSetting("KeepAwake"));
		updateKeepAwake();
		updateWidget();
		if (BackgroundService.instance != null) BackgroundService.instance.applyScreenLock();
	}

	public void updateKeepAwake() {
		// The screen stays on with keepAwake, or in car mode when keepAwakeInCar is on: keepAwake
		// off, in car and keepAwakeInCar on gives true.
		onUi(new KeepAwake(keepAwake || inCarMode && keepAwakeInCar));
	}

	class KeepAwake implements Runnable {
		boolean on;

		KeepAwake(boolean on) {
			this.on = on;
		}

		public void run() {
			if (on) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void turnScreenOn() {
		acquireScreenLock(true);
	}

	public void wakeScreen() {
		acquireScreenLock(true);
	}

	// retries listening (IdleRetryTask) after ms
	public void setIdleDelay(int ms) {
		// A TimerTask runs once and cannot be scheduled again, so each call cancels the pending
		// task and schedules a new IdleRetryTask.
		stopIdleTimer();
		idleTask = new IdleRetryTask(this);
		screenTimer.schedule(idleTask, ms);
	}

	public void stopIdleTimer() {
		if (idleTask != null) idleTask.cancel();
		idleTask = null;
	}

	public void cancelIdleTimer() {
		stopIdleTimer();
	}

	public void applyProximityDistance(float distance) {
		proximityMonitor.distance = distance;
	}

	public void onProximityNear() {
		// Bringing something near starts listening only when the mic is neither listening nor
		// speaking.
		if (!isListening && !isSpeaking) runOnUiThread(new ActivityMain$65(this));
	}

	public void onProximityFar() {
		// Moving away stops listening only while it is on.
		if (isListening) stopListening();
	}

	public void handleShake() {
		// A shake starts listening only when shaking is enabled and the mic is not listening.
		if (shakeActivity && !isBusy()) runOnUiThread(new ActivityMain$65(this));
	}

	public void setShakeActivity(boolean on) {
		shakeActivity = on;
		// The choice is saved, and the service's shake monitor follows it when it exists.
		settings.setShakeActivity(on);
		if (BackgroundService.voiceController != null) BackgroundService.voiceController.setEnabled(on); // the service's running shake monitor
	}

	public void setShakeSensitivity(int sensitivity) {
		settings.setShakeSensitivity(sensitivity);
		proximityMonitor.setSensitivity(sensitivity);
		updateWidget();
	}

	// a swipe on a row goes to the mode whose list holds it; true when a mode took it
	public boolean onSwipeGesture(int position, String direction) {
		// The first rule whose id range holds the row wins, unlike onClick, where the last one
		// does. Row id 41 in a rule with priority 40 hands index 1 and the row's text to that
		// mode.
		int id = rowId(position);
		for (int i = 0; i < modeRules.size(); i++) {
			ModeRule rule = (ModeRule) modeRules.get(i);
			if (id >= rule.priority && id < rule.priority + rule.flags) {
				return rule.commandType.handleSwipe(direction, rule.pattern, id - rule.priority, getListItem(position));
			}
		}
		return false;
	}

	// intro, setup, suggestions
	public void prepareSetup() {
		introMode = true;
		introPending = true;
		setupComplete = false;
	}

	public void setConfigured(boolean configured) {
		// The saved value "Yes" or "No" records the setup state, and the intro stays on until
		// setup is done.
		setupComplete = configured;
		introMode = !configured;
		settings.storeValue("SetupComplete", configured ? "Yes" : "No");
	}

	// the suggestion shown in a row of the intro list
	public String getSuggestion(int row) {
		return getListItem(row);
	}

	// intents to other apps
	public boolean launchIntent(Intent intent) {
		try {
			// NEW_TASK lets the intent start even when called from a context outside this
			// activity's task; a failure is logged and returns false.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// an app started by the apps mode returns to it
			if (Intent.ACTION_MAIN.equals(intent.getAction())) returnModeId = 10005;
			return true;
		} catch (Exception e) {
			logException(e);
			return false;
		}
	}

	public void startIntent(Intent intent) {
		launchIntent(intent);
	}

	public void startExternalActivity(Intent intent) {
		launchIntent(intent);
	}

	public void startActivityFromMode(Intent intent) {
		launchIntent(intent);
	}

	public void sendIntent(Intent intent) {
		sendBroadcast(intent);
	}

	public void showHomeScreen() {
		// The home intent is an ACTION_MAIN intent, so going home also sets returnModeId and the
		// next resume hands it to 10005.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		launchIntent(home);
	}

	// logging and errors
	public void logMessage(String text) {
		// A null text is logged as "null"; with the console on, the line also goes to
		// ActivityMain$59 on the UI thread.
		Log.i("bullet", text == null ? "null" : text);
		if (console.isEnabled()) runOnUiThread(new ActivityMain$59(this, text));
	}

	public void log(String text) {
		logMessage(text);
	}

	public int logEvent(String text, int code) {
		// Returns the count before increasing it, so the first event gets 0.
		logMessage(code + ": " + text);
		return console.count++;
	}

	// the user's phrase as a row of the conversation
	public void logHistoryEntry(String text, int type) {
		addEntry(text, type);
	}

	public void logException(Exception e) {
		Log.e("bullet", "exception", e);
		if (console.isEnabled()) runOnUiThread(new ActivityMain$59(this, String.valueOf(e)));
	}

	public void logError(Exception e) {
		logException(e);
	}

	public void reportException(Exception e) {
		logException(e);
	}

	public void handleException(Exception e) {
		handleExceptionFlagged(e, true);
	}

	public void handleExceptionFlagged(Exception e, boolean show) {
		// Processing is cleared so the screen leaves its busy state; the error row shows only with
		// show set and the console on.
		logException(e);
		setProcessing(false);
		if (show && console.isEnabled()) showError(String.valueOf(e));
	}

	public void showError(String text) {
		// Errors appear as rows of type 3.
		addEntry(text, 3);
	}

	public void showErrorMessage(String text) {
		showError(text);
		// Toast.makeText needs a thread with a Looper, so this is meant to be called from the UI
		// thread.
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	// the debug console: lines kept while debugging is on
	class Console {
		boolean enabled;
		int count;
		/**
		 * A StringBuffer, whose appends are synchronized, so lines from several threads do not
		 * mix.
		 */
		StringBuffer text = new StringBuffer();

		public boolean isEnabled() {
			return enabled;
		}

		public void print(String line, boolean newLine) {
			text.append(line);
			if (newLine) text.append('\n');
		}
	}

	// the keyboard button shows or hides the typed-input field
	class KeyboardToggle {
		public void setState(boolean on) {
			// Only the field's visibility changes; keyboardMode is not changed here.
			inputField.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	public interface Overlay {
		void hide();
	}

	public interface Request {
		/**
		 * activeRequest holds one of these until clearCommandState drops it.
		 */
		boolean handle(String query, boolean fromList);
	}

	public interface ClickGuard {
		boolean isBlocking();
	}

	public interface Engine {
		/**
		 * refreshSettings runs ActivityMain$8 only when both primaryEngine and secondaryEngine are
		 * set.
		 */
		void applyOption(String option);
	}

	public interface AudioHelper {
		int getAudioMode();

		void release();
	}

	public interface Counter {
		/**
		 * pendingNotes, pendingTasks and pendingLists are held as these.
		 */
		int count();
	}
}
