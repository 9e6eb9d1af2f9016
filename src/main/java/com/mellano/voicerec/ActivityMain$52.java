/*
 * Builds the full set of voice modes in a fixed order, each from the same context and grammar
 * loader. Every mode is appended to activity.voiceModes, and most are also stored in a field of
 * the activity. Two static flags report progress: modeCreationFinished is false while the work
 * runs and true once it stops, and modesCreated is true only if every constructor returned. If a
 * constructor throws, the remaining modes are not built, those already added stay in the list, and
 * the failure is logged and passed to handleException.
 */
package com.mellano.voicerec;

/**
 * Inner class for creating and initializing all voice recognition modes.
 */
class ActivityMain$52 implements Runnable {

    /**
     * Receives the modes: its fields and its voiceModes list are written here.
     */
    final ActivityMain activity;
    /**
     * Shared by every mode constructor below; no mode gets its own loader.
     */
    private final GrammarLoader grammarLoader;
    /**
     * Passed as the first argument to every mode constructor.
     */
    private final ActivityMain context;

    /**
     * Only stores the three references; nothing is built until run is called.
     */
    ActivityMain$52(ActivityMain activity2, ActivityMain activityMain, GrammarLoader grammarLoader2) {
        this.activity = activity2;
        this.context = activityMain;
        this.grammarLoader = grammarLoader2;
    }

    public void run() {
        // Reset initialization flags
        ActivityMain.modeCreationFinished = false;
        // Cleared at the start so that a failed run leaves it false rather than keeping true from
        // an earlier run.
        ActivityMain.modesCreated = false;
        
        // One try wraps every construction, so the first constructor that throws skips all later
        // ones. voiceModes is not cleared here, so new entries go after whatever it already holds.
        try {
            // Create recognition modes with the grammar loader
            this.activity.welcomeMode = new WelcomeMode(this.context, this.grammarLoader);
            // The order of these add calls sets each mode's position in voiceModes.
            this.activity.voiceModes.add(this.activity.welcomeMode);
            
            this.activity.profilesMode = new ProfilesMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.profilesMode);
            
            this.activity.friendsMode = new FriendsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.friendsMode);
            
            this.activity.generalMode = new GeneralMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.generalMode);
            
            // Field names and types differ: commentMode holds a FacebookMode, while facebookMode
            // further down holds a FacebookFeedMode.
            this.activity.commentMode = new FacebookMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.commentMode);
            
            this.activity.locationMode = new LocationMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.locationMode);
            
            // mathMode is held only in voiceModes, not in a field of the activity. The same holds for
            // appsMode, expenseMode, searchMode, phoneCallsMode, diaryMode, insteonMode and memoMode,
            // which are reached through the list.
            MathMode mathMode = new MathMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(mathMode);
            
            this.activity.emailSetupMode = new EmailSetupMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.emailSetupMode);
            
            // emailMode holds an EmailReadMode; the EmailMode instance is stored in
            // recognitionModeThirty instead.
            this.activity.emailMode = new EmailReadMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.emailMode);
            
            this.activity.facebookMode = new FacebookFeedMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.facebookMode);
            
            this.activity.carModeHandler = new CarModeHandler(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.carModeHandler);
            
            this.activity.setupMode = new SetupMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.setupMode);
            
            this.activity.tipsMode = new TipsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.tipsMode);
            // The status text is cleared after tipsMode is added and before alarmsMode is built,
            // while creation is still running.
            this.activity.setStatusText(null);

            this.activity.alarmsMode = new AlarmsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.alarmsMode);
            
            AppsVoiceMode appsMode = new AppsVoiceMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(appsMode);
            
            this.activity.twitterMode = new TwitterMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.twitterMode);
            
            this.activity.contactsMode = new ContactVoiceMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.contactsMode);
            
            this.activity.weatherMode = new WeatherMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.weatherMode);
            
            ExpenseMode expenseMode = new ExpenseMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(expenseMode);
            
            this.activity.smsMode = new SmsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.smsMode);
            
            this.activity.browserMode = new BrowserMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.browserMode);
            
            this.activity.settingsMode = new SettingsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.settingsMode);
            
            this.activity.calendarVoiceMode = new CalendarVoiceMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.calendarVoiceMode);
            
            this.activity.mapsMode = new MapsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.mapsMode);
            
            this.activity.conversationMode = new ConversationMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.conversationMode);
            
            SearchMode searchMode = new SearchMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(searchMode);
            
            // This EmailMode is separate from the EmailReadMode in emailMode and the
            // EmailSetupMode in emailSetupMode.
            this.activity.recognitionModeThirty = new EmailMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeThirty);
            
            PhoneCallsMode phoneCallsMode = new PhoneCallsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(phoneCallsMode);
            
            // CityGrid sits between phoneCallsMode and diaryMode in voiceModes, and anything that
            // depends on list order sees it there.
            this.activity.recognitionModeCityGrid = new RecognitionModeCityGrid(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeCityGrid);
            
            DiaryMode diaryMode = new DiaryMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(diaryMode);
            
            this.activity.clockMode = new ClockMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.clockMode);
            
            InsteonMode insteonMode = new InsteonMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(insteonMode);
            
            this.activity.listsMode = new ListsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.listsMode);
            
            MemoMode memoMode = new MemoMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(memoMode);
            
            this.activity.replaceWordMode = new ReplaceWordMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.replaceWordMode);
            
            // Reached only after the last add succeeds, so true means the list holds every mode
            // built in this run.
            ActivityMain.modesCreated = true;
            
        } catch (Exception e) {
            // On failure, fields for modes not yet built keep their earlier values, and
            // modesCreated stays false.
            this.activity.logMessage("failed to create all recognition modes");
            this.activity.handleException(e);
        }
        // Placed after the try so it is set on success and on a caught Exception. An Error is not
        // caught, and in that case this line does not run.
        ActivityMain.modeCreationFinished = true;
    }
}
