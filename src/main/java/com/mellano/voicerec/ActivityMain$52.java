package com.mellano.voicerec;

/**
 * Inner class for creating and initializing all voice recognition modes.
 */
class ActivityMain$52 implements Runnable {

    final ActivityMain activity;
    private final GrammarLoader grammarLoader;
    private final ActivityMain context;

    ActivityMain$52(ActivityMain activity2, ActivityMain activityMain, GrammarLoader grammarLoader2) {
        this.activity = activity2;
        this.context = activityMain;
        this.grammarLoader = grammarLoader2;
    }

    /**
     * Builds every recognition mode in a fixed order and appends each to voiceModes, so the list
     * order matches the construction order. All modes share the same context and grammar loader.
     */
    public void run() {
        // Reset initialization flags
        ActivityMain.modeCreationFinished = false;
        // modesCreated turns true only after the last mode is added. modeCreationFinished turns
        // true whether or not creation succeeded, so callers can tell that creation has ended
        // apart from whether it succeeded.
        ActivityMain.modesCreated = false;
        
        // Any constructor that throws stops the sequence at that point. Modes built before it stay
        // in voiceModes and in their fields, so the list can be partial, and later fields keep
        // whatever they held before.
        try {
            // Create recognition modes with the grammar loader
            this.activity.recognitionModeFour = new WelcomeMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeFour);
            
            this.activity.recognitionModeFive = new ProfilesMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeFive);
            
            this.activity.recognitionModeSix = new FriendsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeSix);
            
            this.activity.generalMode = new GeneralMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.generalMode);
            
            this.activity.commentMode = new FacebookMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.commentMode);
            
            this.activity.locationMode = new LocationMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.locationMode);
            
            // Ten is held only in voiceModes, not in a field of the activity. The same holds for
            // Eighteen, TwentyTwo, TwentyNine, ThirtyOne, ThirtyTwo, ThirtyFour and ThirtySix,
            // which are reached through the list.
            MathMode recognitionModeTen = new MathMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(recognitionModeTen);
            
            this.activity.recognitionModeEleven = new EmailSetupMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeEleven);
            
            this.activity.emailMode = new EmailReadMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.emailMode);
            
            this.activity.facebookMode = new FacebookFeedMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.facebookMode);
            
            this.activity.carModeHandler = new CarModeHandler(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.carModeHandler);
            
            this.activity.recognitionModeFifteen = new SetupMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeFifteen);
            
            this.activity.recognitionModeSixteen = new TipsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeSixteen);
            // The status text is cleared after Sixteen is added and before Seventeen is built,
            // while creation is still running.
            this.activity.setStatusText(null);

            this.activity.recognitionModeSeventeen = new AlarmMode2(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeSeventeen);
            
            AppsVoiceMode recognitionModeEighteen = new AppsVoiceMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(recognitionModeEighteen);
            
            this.activity.recognitionModeNineteen = new ReadMailMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeNineteen);
            
            this.activity.recognitionModeTwenty = new ContactVoiceMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeTwenty);
            
            this.activity.recognitionModeTwentyOne = new WeatherMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeTwentyOne);
            
            ExpenseMode recognitionModeTwentyTwo = new ExpenseMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(recognitionModeTwentyTwo);
            
            this.activity.smsMode = new SmsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.smsMode);
            
            this.activity.recognitionModeTwentyFour = new BrowserMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeTwentyFour);
            
            this.activity.settingsMode = new SettingsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.settingsMode);
            
            this.activity.recognitionModeTwentySix = new CalendarVoiceMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeTwentySix);
            
            this.activity.recognitionModeTwentySeven = new MapsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeTwentySeven);
            
            this.activity.recognitionModeTwentyEight = new ConversationMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeTwentyEight);
            
            SearchMode recognitionModeTwentyNine = new SearchMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(recognitionModeTwentyNine);
            
            this.activity.recognitionModeThirty = new EmailMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeThirty);
            
            PhoneCallsMode recognitionModeThirtyOne = new PhoneCallsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(recognitionModeThirtyOne);
            
            // CityGrid sits between ThirtyOne and ThirtyTwo in voiceModes, and anything that
            // depends on list order sees it there.
            this.activity.recognitionModeCityGrid = new RecognitionModeCityGrid(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeCityGrid);
            
            DiaryMode recognitionModeThirtyTwo = new DiaryMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(recognitionModeThirtyTwo);
            
            this.activity.recognitionModeThirtyThree = new ClockMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeThirtyThree);
            
            InsteonMode recognitionModeThirtyFour = new InsteonMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(recognitionModeThirtyFour);
            
            this.activity.recognitionModeThirtyFive = new ListsMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeThirtyFive);
            
            MemoMode recognitionModeThirtySix = new MemoMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(recognitionModeThirtySix);
            
            this.activity.recognitionModeThirtySeven = new ReplaceWordMode(this.context, this.grammarLoader);
            this.activity.voiceModes.add(this.activity.recognitionModeThirtySeven);
            
            // Reached only when every constructor returned normally.
            ActivityMain.modesCreated = true;
            
        } catch (Exception e) {
            // The failure is logged and passed on, and the method does not rethrow. The thread
            // then goes on to mark creation finished.
            this.activity.logMessage("failed to create all recognition modes");
            this.activity.handleException(e);
        }
        // Runs after both success and a caught failure.
        ActivityMain.modeCreationFinished = true;
    }
}
