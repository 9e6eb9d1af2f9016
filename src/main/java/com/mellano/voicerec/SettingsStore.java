/*
 * Keeps the app's settings as rows of one SQLite table, where ParamType holds the setting name and
 * ParamChar its text value, and also reads request suggestions from a History table in the same
 * database. Reads go through getValue, which checks a static Hashtable cache and then the table;
 * writes go through storeValue, which updates the row or inserts it and then refreshes the cache.
 * Profile-specific settings use the name prefixed with currentProfileID and a colon, and reads try
 * that prefixed row before the plain one. Each database operation opens its own connection through
 * DatabaseOpener and closes it before returning. Each constructor sets up the cache and then loads
 * the last-welcome time, the first name and the current profile, and opening the database the
 * first time runs onCreate.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * As an SQLiteOpenHelper, it has onCreate run the first time DatabaseOpener opens the database
 * file on a device.
 */
public class SettingsStore extends SQLiteOpenHelper { //extend the provided base class

    /**
     * Only one of activity and service is set, depending on which constructor ran; the Context
     * constructor leaves both null.
     */
    Context context;
    ActivityMain activity;
    BackgroundService service;

    /**
     * Static, so it is shared by every instance. Null stands for the default profile "1", whose
     * settings use unprefixed names.
     */
    public static String currentProfileID;

    public boolean isLoaded = false;
    /**
     * Cleared by the first shouldShowUpdate call, so only that call on an instance compares
     * versions.
     */
    public boolean versionCheckPending = true;

    /**
     * Set by shouldShowUpdate when no LastKnownVersion row exists yet.
     */
    public boolean isFirstRun = false;

    /**
     * Only values from 1 to 10 are written, under the unprefixed name. For any other value nothing
     * is stored and the current sensitivity is returned instead, so a call with 12 returns the
     * stored value, or 5 if none is stored.
     */
    public int setShakeSensitivity(int sens) {
        if (sens >= 1 && sens <= 10) {
            storeValue("ShakeSensitivity", Integer.toString(sens));
        } else {
            sens = getShakeSensitivity();
        }
        return sens;
    }

    /**
     * Writes under the profile-prefixed name, so for profile "3" the key SMSMessages becomes the
     * row "3:SMSMessages". For the default profile it writes the plain row, which every profile
     * reads as a fallback.
     */
    public long setProfileValue(String key, String value) {
        if (currentProfileID != null)
            return storeValue(currentProfileID + ":" + key, value);
        else
            return storeValue(key, value);
    }

    public void reloadProfile() {
        loadCurrentProfileID();
    }

    public void noOp() {
    }

    /**
     * Maps row names, prefixed ones included, to their last value read or stored. Every
     * constructor replaces it with an empty table, which drops the cached values for all
     * instances.
     */
    private static Hashtable cache;

    //database attributes
    static final String DATABASE_NAME = "BulletProof.db";

    /**
     * Passed to the helper; raising it would make the helper call onUpgrade, which does nothing,
     * so the table would stay as it is.
     */
    public static final int DATABASE_VERSION = 1; //so database can be updated if neccessary
    /**
     * Same table as STATE_TABLE; the code uses both names for it.
     */
    static final String TABLE_NAME = "CurrentState";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_PARAM_TYPE = "ParamType";
    /**
     * Settings rows store an empty string here; Suggestion rows store the request text.
     */
    static final String COLUMN_PARAM_KEY = "ParamKey";
    static final String COLUMN_PARAM_CHAR = "ParamChar";
    /**
     * Holds the score stored by setScore on Suggestion rows.
     */
    static final String COLUMN_PARAM_INT = "ParamInt";
    /**
     * Holds the last-welcome timestamp on the LastWelcome row and the end of a snooze on
     * Suggestion rows.
     */
    static final String COLUMN_PARAM_DATE = "ParamDate";
    private static final String STATE_TABLE = "CurrentState";
    public String pendingValue = null;
    public String lastName = "";
    /**
     * Static, and written into the FirstName row by seedDefaults, so a new database gets whatever
     * value it holds when the table is created.
     */
    public static String firstName = "friend";
    public static final Date BUILD_DATE = new Date(2011,4,11);

    /**
     * Called by onCreate right after the table is created. The other default rows are inserted
     * only when the LastWelcome insert succeeds, since insert returns -1 on failure. The same
     * ContentValues is reused, so the empty ParamDate put for LastWelcome is also written into
     * every later row, while the later puts replace type, key and text.
     */
    public void seedDefaults(SQLiteDatabase db) {

        ContentValues cv = new ContentValues();

        cv.put(SettingsStore.COLUMN_PARAM_TYPE, "LastWelcome");
        cv.put(SettingsStore.COLUMN_PARAM_KEY, "");
        cv.put(SettingsStore.COLUMN_PARAM_DATE, "");

        long val = db.insert(STATE_TABLE, SettingsStore.COLUMN_ID, cv);

        if (val >= 0) {
            // isAvexBuild takes precedence over isEvanBuild when choosing the MyName value.
            String myName = "eeva";

            if (ActivityMain.isAvexBuild) {
                myName = "avex";
            } else {
                if (ActivityMain.isEvanBuild) {
                    myName = "evan";
                }
            }

            cv.put(SettingsStore.COLUMN_PARAM_TYPE, "MyName");
            cv.put(SettingsStore.COLUMN_PARAM_KEY, "");
            cv.put(SettingsStore.COLUMN_PARAM_CHAR, myName);

            db.insert(STATE_TABLE, SettingsStore.COLUMN_ID, cv);

            cv.put(SettingsStore.COLUMN_PARAM_TYPE, "FirstName");
            cv.put(SettingsStore.COLUMN_PARAM_KEY, "");
            cv.put(SettingsStore.COLUMN_PARAM_CHAR, firstName);

            db.insert(STATE_TABLE, SettingsStore.COLUMN_ID, cv);

            cv.put(SettingsStore.COLUMN_PARAM_TYPE, "LastName");
            cv.put(SettingsStore.COLUMN_PARAM_KEY, "");
            cv.put(SettingsStore.COLUMN_PARAM_CHAR, lastName);

            db.insert(STATE_TABLE, SettingsStore.COLUMN_ID, cv);

            cv.put(SettingsStore.COLUMN_PARAM_TYPE, "ShakeActivity");
            cv.put(SettingsStore.COLUMN_PARAM_KEY, "");
            cv.put(SettingsStore.COLUMN_PARAM_CHAR, "On");

            db.insert(STATE_TABLE, SettingsStore.COLUMN_ID, cv);
        }

    }

    /**
     * Makes sure the cache holds a Debug entry, then passes the exception to whichever of activity
     * and service is set. With the Context constructor neither is set, so the exception goes no
     * further.
     */
    public void logError(Exception e) {
        if (cache.get("Debug") == null) {
            cache.put("Debug", "Off");
        }

        if (activity != null) {
            activity.logException(e);
        }

        if (service != null) {
            service.logException(e);
        }
    }

    /**
     * Writes under the profile-prefixed name, unlike storeInt, which writes the plain name.
     */
    public void setInt(String name, int value) {
        setProfileValue(name, Integer.toString(value));
    }

    public void setLong(String name, long value) {
        setProfileValue(name, Long.toString(value));
    }


    /**
     * Writes the unprefixed Debug row, so it applies to every profile.
     */
    public void setDebug(boolean state) {
        storeOnOff("Debug", state);
    }

    /**
     * The cache must be created before the loads below, because getValue and logError use it.
     * getLastWelcomeDate is the first call that opens the database, so on a new install it is the
     * one that creates the table.
     */
    public SettingsStore(BackgroundService service) { //constructor
        super(service, DATABASE_NAME, null, DATABASE_VERSION);

        this.service = service;
        this.context = service;

        //create and initialize member variables
        cache = new Hashtable();
        getLastWelcomeDate();

        loadFirstName();
        loadCurrentProfileID();

    }

    /**
     * loadCurrentProfileID returns null for the default profile; queryProfiles then falls back to
     * currentProfileID, which is also null, and then to "1". Element 1 of the profile array is
     * returned, or null when queryProfiles returns null.
     */
    public String getProfileName() {
        String key = loadCurrentProfileID();
        String[] res = queryProfiles(key);

        return res == null ? null : res[1];
    }

    /**
     * Besides the shared set-up, this constructor writes default values for a few settings, each
     * only when its row is missing, so values already stored are kept.
     */
    public SettingsStore(ActivityMain activity) { //constructor
        super(activity, DATABASE_NAME, null, DATABASE_VERSION);

        this.activity = activity;
        this.context = activity;

        //create and initialize member variables
        cache = new Hashtable();
        getLastWelcomeDate();

        loadFirstName();
        loadLastName();

        isDebugEnabled();

        if (getSetting("SpeakCalendarAlarms") == null) {
            storeValue("SpeakCalendarAlarms", "Off");
        }

        if (getSetting("SpeakBeepSound") == null) {
            storeValue("SpeakBeepSound", "On");
        }

        if (getSetting("IamSilent") == null) {
            storeValue("IamSilent", "Off");
        }

        if (getSetting("LetGoResume") == null) {
            storeValue("LetGoResume", "2");
        }

        String installDateName = "FirstUseDate";

        if (ActivityMain.isAvexBuild) {
            installDateName = "FirstUseDateAVX";
        }

        // The first-use time is stored once as milliseconds since the epoch, under a key that
        // depends on the build flag.
        if (getSetting(installDateName) == null) {
            storeValue(installDateName, Long.toString(System.currentTimeMillis()));
        }

        loadCurrentProfileID();
    }

    /**
     * With neither activity nor service set, logError and showStatus do nothing beyond updating
     * the cache.
     */
    public SettingsStore(Context c) { //constructor
        super(c, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = c;

        //create and initialize member variables
        cache = new Hashtable();
        getLastWelcomeDate();

        loadFirstName();
        loadCurrentProfileID();
    }

    /**
     * Also called directly by getLastWelcomeDate. When the table already exists, CREATE TABLE
     * throws, the catch swallows it and seedDefaults is not reached, so a direct call only helps
     * while the table is missing.
     */
    @Override
    public synchronized void onCreate(SQLiteDatabase db) {

        SQLiteDatabase s = db;

        try {

            // ParamType has no unique constraint, so nothing in the schema stops duplicate names;
            // getValue reads only the first row it finds.
            s.execSQL("CREATE TABLE "
                    + TABLE_NAME + " (_id INTEGER PRIMARY KEY "
                    + ", ParamType TEXT, ParamKey TEXT, ParamChar TEXT, ParamInt INTEGER, ParamDate TEXT)");

            seedDefaults(s);
        } catch (Exception ex) {
        }
    }

    /**
     * All exceptions are swallowed, including the NullPointerException a null database gives.
     */
    public void closeDatabase(SQLiteDatabase database) {
        try {
            database.close();
        } catch (Exception ex) {
        }
    }

    //if we need to make changes to table, can do it here
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Updates the static field as well as the unprefixed FirstName row.
     */
    public void setFirstName(String name) {

        firstName = name;
        storeValue("FirstName", name);
    }

    public void storeInt(String name, int value) {
        storeValue(name, Integer.toString(value));
    }

    public void storeLong(String name, long value) {
        storeValue(name, Long.toString(value));
    }

    //store the key into the db
    public void setShakeActivity(boolean state) {
        // After storing the unprefixed row, it asks the widget to update, passing nulls, when one
        // exists.
        storeOnOff("ShakeActivity", state);

        if (EVAWidget.Widget != null) {
            EVAWidget.Widget.onUpdate(null, null, null);
        }
    }

    /**
     * Null ids become empty strings. Without an activity nothing is stored and 0 is returned. The
     * contact id is stored first, an empty raw id is then looked up through the activity's
     * contactHelper, the contacts mode is told about the choice, and the raw id is stored last.
     * The result of that last storeValue is returned.
     */
    public long selectContact(String contactID, String rawContactID) {
        if (contactID == null) {
            contactID = "";
        }

        if (rawContactID == null) {
            rawContactID = "";
        }

        if (activity == null) {
            return 0;
        } else {
            long val = storeValue("SelectedContactID", contactID);

            if (rawContactID.equals("")) {
                rawContactID = activity.contactHelper.getRawContactId(contactID);
            }

            if (activity.contactsMode != null) {
                activity.contactsMode.selectContact(contactID);
            }

            val = storeValue("SelectedRawContactID", rawContactID);
            return val;
        }
    }

    public void setLastName(String name) {
        lastName = name;
        storeValue("LastName", name);
    }

    //store the key into the db
    public void setOnOff(String name, boolean state) {

        setProfileValue(name, state ? "On" : "Off");
    }

    //return a stored setting.
    public String getSetting(String name) {

        // These five names are always read from the table, skipping the cache; every other name is
        // answered from the cache when a cached value exists.
        if (name.equals("IamMuted") || name.equals("SMSMessages") ||
                name.equals("SpeakCalendarAlarms") || name.equals("ShakeActivity")
                || name.equals("ShakeSensitivity")) {
            return getValue(name, true);
        } else {
            return getValue(name, false);
        }
    }


    /**
     * Profiles are disabled only when UseProfiles is exactly "No"; a missing row or any other
     * value leaves them on. The id falls back from the argument to currentProfileID and then to
     * "1".
     */
    public String[] queryProfiles(String profileID) {
        String useProfileVal = getSetting("UseProfiles");

        if (useProfileVal == null || !useProfileVal.equals("No")) {

            if (profileID == null) {
                profileID = currentProfileID;
            }

            if (profileID == null) {
                profileID = "1";
            }

            ProfileDatabase db = null;

            // Uses the shared BackgroundService instance when this store belongs to a service, and
            // the stored context otherwise.
            if (service == null) {
                db = new ProfileDatabase(context);
            }

            if (service != null) {
                db = new ProfileDatabase(BackgroundService.instance);
            }

            return db.getProfile(profileID);
        } else {
            return null;
        }
    }

    /**
     * Picks the ProfileDatabase context the same way queryProfiles does, but does not check
     * UseProfiles.
     */
    public ArrayList getProfiles() {

        ProfileDatabase db = null;

        if (service == null) {
            db = new ProfileDatabase(context);
        }

        if (service != null) {
            db = new ProfileDatabase(BackgroundService.instance);
        }

        return db.query(null, null);
    }

    //stores an On/Off toggle
    public void storeOnOff(String name, boolean state) {

        storeValue(name, state ? "On" : "Off");
    }

    /**
     * removeValue leaves the cache alone, so a later getValue call that skips the table still gets
     * the old cached value until a constructor replaces the cache.
     */
    public long removeProfileValue(String name) {
        if (currentProfileID != null) {
            return removeValue(currentProfileID + ":" + name);
        } else {
            return removeValue(name);
        }
    }

    /**
     * Returns null, "plain" or a time-of-day label. A welcome less than two hours ago gives
     * "plain". On the same day a greeting is chosen only when a 4, 12 or 17 hour boundary lies
     * between the two times. For example, a last welcome at 09:30 and a call at 13:00 cross 12 and
     * give "afternoon", while 13:00 and then 16:00 cross nothing and give null. A different day,
     * or no stored welcome, always gives a greeting.
     */
    public String getGreeting() {
        boolean showGreeting = false;

        String ret = null;

        Date d = new Date();

        if (lastWelcomeDate == null) {
            showGreeting = true;
        } else {
            long span = d.getTime() - lastWelcomeDate.getTime();

            // 2 * 3600000 ms is 7,200,000 ms, two hours.
            if (span < (2 * 3600000)) {
                showGreeting = false;
                ret = "plain";
            } else {
                // Day of month, month and year of the last welcome are each at least today's,
                // which is true when both times fall on the same day.
                if (lastWelcomeDate.getDate() >= d.getDate() && lastWelcomeDate.getMonth() >= d.getMonth()
                        && lastWelcomeDate.getYear() >= d.getYear()) {
                    if (lastWelcomeDate.getHours() < 4 && d.getHours() >= 4) {
                        showGreeting = true;
                    } else {
                        if (lastWelcomeDate.getHours() < 12 && d.getHours() >= 12) {
                            showGreeting = true;
                        } else {
                            if (lastWelcomeDate.getHours() < 17 && d.getHours() >= 17) {
                                showGreeting = true;
                            }
                        }
                    }
                } else {
                    showGreeting = true;
                }
            }
        }

        // Runs before the label is picked and whatever the outcome, so the next call measures from
        // this one.
        updateLastWelcome();

        if (showGreeting) {
            if (d.getHours() < 4) {
                ret = "earlymorning";
            } else {
                if (d.getHours() < 12) {
                    ret = "morning";
                } else {
                    if (d.getHours() < 17) {
                        ret = "afternoon";
                    } else {
                        ret = "evening";
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns 0 when no check has been stored. Long.valueOf throws NumberFormatException on text
     * that is not a number, including an empty string.
     */
    public long getLastLicenseCheck() {
        String val = getSetting("LastValidLicenseCheck");

        if (val == null) {
            return 0;
        } else {
            return Long.valueOf(val).longValue();
        }
    }

    //deletes a setting row from the database table
    public synchronized long removeValue(String name) {
        ContentValues cv = new ContentValues();
        long rc = 0;

        if (name != null) {
            String delParams[] = {name};

            String table = TABLE_NAME;
            SQLiteDatabase db = DatabaseOpener.openWritable(this);
            int iRtrn = db.delete(table, COLUMN_PARAM_TYPE + "=?", delParams);

            rc = iRtrn;

            closeDatabase(db);
        } else {
            rc = -1;
        }

        return rc;
    }

    //returns an int value for the setting if possible
    public int getInt(String name) {
        String val = getValue(name, true);

        if (val == null || val.equals("")) {
            return 0;
        } else {
            return Integer.parseInt(val);
        }
    }

    public void markLicenseChecked() {
        long val = System.currentTimeMillis();
        storeValue("LastValidLicenseCheck", Long.toString(val));
    }

    //same but for longs
    public long getLong(String name) {
        String val = getValue(name, true);

        if (val == null || val.equals("")) {
            return 0;
        } else {
            return Long.parseLong(val);
        }
    }

    /**
     * A missing or empty value gives the default of 5.
     */
    public int getShakeSensitivity() {

        String res = getSetting("ShakeSensitivity");

        if (res == null || res.equals("")) {
            res = "5";
        }

        return Integer.parseInt(res);
    }

    /**
     * Cached result of getLastWelcomeDate; null means the value has not been read or no valid date
     * is stored. updateLastWelcome clears it so that it is read again.
     */
    Date lastWelcomeDate;

    //tracks Last Welcome
    public synchronized Date getLastWelcomeDate() {
        if (lastWelcomeDate == null) {
            Cursor cursorObj;

            SQLiteDatabase database = DatabaseOpener.openReadable(this);

            try {
                cursorObj = database.query(true, TABLE_NAME, new String[]{COLUMN_PARAM_DATE}, "ParamType = 'LastWelcome'", null, null, null, null, null);
            } catch (Exception ex) {
                try {
                    closeDatabase(database);
                    database = DatabaseOpener.openWritable(this);
                    onCreate(database);
                    closeDatabase(database);
                    database = DatabaseOpener.openReadable(this);
                    cursorObj = database.query(true, TABLE_NAME, new String[]{COLUMN_PARAM_DATE}, "ParamType = 'LastWelcome'", null, null, null, null, null);
                } catch (Exception retryError) {
                    closeDatabase(database);
                    logError(retryError);
                    // Still null at this point, so the caller sees no welcome date.
                    return lastWelcomeDate;
                }
            }

            try {
                //only the first LastWelcome row is read
                boolean hasData = cursorObj.moveToFirst();

                if (!hasData) {
                    cursorObj.close();
                    closeDatabase(database);

                    // onCreate works on the database it is given, so a writable one is opened for
                    // it and closed afterwards.
                    database = DatabaseOpener.openWritable(this);
                    onCreate(database);
                    closeDatabase(database);

                    database = DatabaseOpener.openReadable(this);
                    cursorObj = database.query(true, TABLE_NAME, new String[]{COLUMN_PARAM_DATE}, "ParamType = 'LastWelcome'", null, null, null, null, null);
                }

                // If the repeated query also came back empty, the cursor has no current row and
                // getString throws; the outer catch logs it.
                String value = cursorObj.getString(0);

                // The row seeded by seedDefaults holds an empty string, which leaves the date
                // null, so getGreeting treats it as a first greeting.
                if ((value != null) && !value.equals("")) {
                    String sqlDateFormat = "yyyy-MM-dd HH:mm:ss";

                    SimpleDateFormat dateFormat = new SimpleDateFormat(sqlDateFormat);

                    try {
                        // The text is parsed in the default time zone, and a parse failure leaves
                        // the date null.
                        Date dte = dateFormat.parse(value);
                        lastWelcomeDate = dte;
                    } catch (ParseException pe) {
                    }
                }

                cursorObj.close();


                //close database, return value

                closeDatabase(database);

                if (lastWelcomeDate != null) {
                    // SQLite's datetime('now') writes UTC time, but the text was parsed as local
                    // time, so the zone offset is added back. In a zone at UTC+2, the stored
                    // "10:00:00" parses as 08:00 UTC, and adding two hours gives the real 10:00
                    // UTC.
                    long tm = lastWelcomeDate.getTime();

                    // getOffset includes daylight saving time in effect at that moment.
                    long offset = TimeZone.getDefault().getOffset(tm);

                    tm = tm + offset;

                    lastWelcomeDate = new Date(tm);
                }

            } catch (Exception e) {
                //if there was a problem, make sure to close the db
                closeDatabase(database);
                logError(e);
            }

        }

        return lastWelcomeDate;
    }

    /**
     * Sets the LastWelcome row to SQLite's current UTC time, then reloads the cached date from the
     * row. If that fails it waits a second and tries once more, and a second failure is dropped.
     */
    public synchronized void updateLastWelcome() {
        SQLiteDatabase db = DatabaseOpener.openWritable(this);

        try {
            db.execSQL("update " + STATE_TABLE + " set " + SettingsStore.COLUMN_PARAM_DATE
                    + " = datetime('now') where " + SettingsStore.COLUMN_PARAM_TYPE
                    + " = 'LastWelcome'");

            closeDatabase(db);
            // Cleared so that getLastWelcomeDate queries again instead of returning the old cached
            // date. Both methods synchronize on this object, and the lock is reentrant.
            lastWelcomeDate = null;
            lastWelcomeDate = getLastWelcomeDate();
        } catch (Exception wtf) {
            if (db != null)
                closeDatabase(db);

            //try again a second later

            try {
                Thread.sleep(1000);
                db = DatabaseOpener.openWritable(this);

                db.execSQL("update " + STATE_TABLE + " set " + SettingsStore.COLUMN_PARAM_DATE
                        + " = datetime('now') where " + SettingsStore.COLUMN_PARAM_TYPE
                        + " = 'LastWelcome'");

                closeDatabase(db);
                lastWelcomeDate = null;
                lastWelcomeDate = getLastWelcomeDate();

            } catch (Exception wtf2) {
                if (db != null)
                    closeDatabase(db);
            }
        }
    }


    //setters
    public void setInboundCalls(String value) {
        setProfileValue("InboundCalls", value);
    }

    public void setSMSMessages(String value) {
        setProfileValue("SMSMessages", value);
    }

    /**
     * The first call stores a time 14 days ahead and returns false. Later calls return true once
     * that time has passed, and store "0" so that every call after that returns false. Paid builds
     * use a separate key with the suffix Paid.
     */
    public boolean shouldRequestRating() {

        String googleKey = "";

        if (!ActivityMain.isFreeVersion) {
            googleKey = "Paid";
        }

        String val = getSetting("RequestRatingDateTime" + googleKey);

        if (val == null) {
            // 14 * 24 * 3600 * 1000 is 1,209,600,000, small enough for int arithmetic before it is
            // added to the long time.
            long minTime = System.currentTimeMillis() + (14 * 24 * 3600 * 1000);
            storeValue("RequestRatingDateTime" + googleKey, Long.toString(minTime));
            return false;
        } else {
            if (val.equals("0")) {
                return false; //already asked
            } else {
                long currentVal = Long.valueOf(val);

                if (System.currentTimeMillis() > currentVal) {
                    storeValue("RequestRatingDateTime" + googleKey, "0");
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public void setSMSMessagesGoogle(String value) {
        setProfileValue("SMSMessagesGoogle", value);
    }

    /**
     * Compares the installed versionName with the stored LastKnownVersion and stores the current
     * one whenever they differ. When no version is stored yet, isFirstRun is set and false is
     * returned; otherwise a changed version, such as "2.0" stored and "2.1" installed, returns
     * true. If the package lookup fails the version is "?".
     */
    public boolean shouldShowUpdate() {
        if (versionCheckPending) {
            versionCheckPending = false;
        } else {
            return false; //only check once
        }

        String version = "?";

        try {
            String pkg = context.getPackageName();
            version = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        //load last known version from bullet db
        String lastKnownVersion = getSetting("LastKnownVersion");

        if (lastKnownVersion != null && lastKnownVersion.equals(version)) {
            return false;
        } else {
            if (lastKnownVersion == null) {
                isFirstRun = true;
            }

            storeValue("LastKnownVersion", version);

            return !isFirstRun;
        }
    }

    public void setFacebookMessages(String value) {
        setProfileValue("FacebookMessages", value);
    }

    /**
     * Follows the same schedule-then-ask-once pattern as shouldRequestRating, but with a 72-hour
     * delay. The first call also stores Unknown for two demographic settings.
     */
    public boolean shouldRequestDemographics() {

        String val = getSetting("RequestDemoGraphicsDateTime");

        if (val == null) {
            // 72 * 3600 * 1000 is 259,200,000 ms, which also fits in int arithmetic.
            storeValue("RequestDemoGraphicsDateTime", Long.toString(System.currentTimeMillis() + (72 * 3600 * 1000)));

            storeValue("MaleOrFemaleInterests", "Unknown");
            storeValue("BirthDateApprox", "Unknown");
        } else {
            if (val.equals("0")) {
                return false; //already asked
            } else {
                long currentVal = Long.valueOf(val);

                if (System.currentTimeMillis() > currentVal) {
                    storeValue("RequestDemoGraphicsDateTime", "0");
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }


    //returns the first name of the user
    public String loadFirstName() {
        String res = getSetting("FirstName");

        if (res == null) {
            res = "friend";
        }

        firstName = res;

        return firstName;
    }

    public String readSetting(String key) {
        String val = getSetting(key);
        return val;
    }

    /**
     * Always reads the table. While a profile is set, getValue tries that profile's prefixed row
     * before the plain CurrentProfileID row. A missing value or "1" both map to null, so the
     * default profile uses unprefixed names.
     */
    public String loadCurrentProfileID() {
        String res = getValue("CurrentProfileID", true);

        if (res == null || res.equals("1")) {
            currentProfileID = null;
        } else {
            currentProfileID = res;
        }

        return currentProfileID;
    }

    public String loadLastName() {
        lastName = getSetting("LastName");

        if (lastName == null) {
            lastName = "";
        }

        return lastName;
    }

    /**
     * Returns false only when profiles are disabled by UseProfiles being "No". The key is stored
     * as given, with storeValue turning null into an empty string, which loadCurrentProfileID
     * later reads back as the profile id "". Then status, FormatUtils, the activity and the
     * service are told about the change, in that order.
     */
    public boolean setCurrentProfile(String key, boolean immediateUpdate) {

        String useProfileVal = getSetting("UseProfiles");

        if (useProfileVal != null && useProfileVal.equals("No")) {
            return false;
        }

        if (key == null || key.equals("1")) {
            currentProfileID = null;
        } else {
            currentProfileID = key;
        }

        storeValue("CurrentProfileID", key);

        showStatus("Current Profile is now: " + key);

        FormatUtils.onProfileChanged();

        if (activity != null) {
            activity.onProfileChanged(immediateUpdate);
        }

        if (service != null) {
            service.restartWatchers(immediateUpdate);
        }

        return true;
    }

    /**
     * Always reads the table; only the exact text On counts as true, and a missing row counts as
     * false.
     */
    public boolean isOn(String key) {
        String val = getValue(key, true);

        if (val == null) {
            return false;
        } else {
            return val.equals("On");
        }
    }

    public long storeCustomAppGrammar(String grammar) {
        return storeValue("CustomAppGrammar", grammar);
    }

    /**
     * forceDebug overrides the stored value. A missing Debug row is written as Off before false is
     * returned.
     */
    public boolean isDebugEnabled() {

        if (ActivityMain.forceDebug) {
            return true;
        } else {
            String debugVal = readSetting("Debug");

            if (debugVal == null) {
                setDebug(false);
                debugVal = "Off";
            }

            return debugVal.equals("On");
        }

    }

    public long storeBookmarkGrammar(String grammar) {
        return storeValue("BookmarkGrammar", grammar);
    }

    //checks shake activity on db
    public boolean isShakeActivityOn() {
        // A missing row is stored as On, which also makes the widget update.
        String val = readSetting("ShakeActivity");

        if (val == null) {
            setShakeActivity(true);

            val = "On";
        }

        return val.equals("On");
    }

    /**
     * Works like selectContact without the raw id: without an activity nothing is stored and 0 is
     * returned.
     */
    public long selectFriend(String friendID) {
        if (friendID == null) {
            friendID = "";
        }

        if (activity == null) {
            return 0;
        } else {
            long val = storeValue("SelectedFriendID", friendID);

            if (activity.friendsMode != null) {
                activity.friendsMode.selectFriend(friendID);
            }

            return val;
        }
    }

    //returns the inbound calls setting
    public String getInboundCalls() {
        String res = getSetting("InboundCalls");

        if (res == null) {
            res = "Display";
            setInboundCalls(res);
        }

        return res;
    }

    //relays a status message to the activity and the background service
    public void showStatus(String msg) {
        if (activity != null) {
            activity.logMessage(msg);
        }

        if (service != null) {
            service.speakText(msg);
        }
    }

    //returns sms messages settings
    public String getSMSMessages() {
        // SMSMessages is one of the names getSetting always reads from the table. A missing value
        // is stored under the current profile.
        String res = getSetting("SMSMessages");

        if (res == null) {
            res = "SpeakSoftlyPrompt";

            setSMSMessages(res);
        }

        return res;
    }

    //returns google version of sms message settings
    public String getSMSMessagesGoogle() {
        // A missing value gets SpeakSoftlyPrompt, stored under the current profile.
        String res = getSetting("SMSMessagesGoogle");

        if (res == null) {
            res = "SpeakSoftlyPrompt";

            setSMSMessagesGoogle(res);
        }

        return res;
    }

    //facebook version of sms settings
    public String getFacebookMessages() {
        // A missing value gets SpeakPrompt, stored under the current profile.
        String res = getSetting("FacebookMessages");

        if (res == null) {
            res = "SpeakPrompt";

            setFacebookMessages(res);
        }

        return res;
    }

    //custom grammar
    public String getCustomAppGrammar() {
        // A missing grammar gives an empty string, which is returned but not stored.
        String val = getSetting("CustomAppGrammar");

        if (val == null) {
            val = "";
        }

        return val;
    }

    //bookmark grammar
    public String getBookmarkGrammar() {
        String val = getSetting("BookmarkGrammar");

        if (val == null) {
            val = "";
        }

        return val;
    }

    //helpers for selected contact
    public String getSelectedContactID() {
        // A missing value gives an empty string and nothing is stored; the same holds for the two
        // getters below.
        String val = getSetting("SelectedContactID");

        if (val == null) {
            val = "";
        }

        return val;
    }

    public String getSelectedRawContactID() {
        String val = getSetting("SelectedRawContactID");

        if (val == null) {
            val = "";
        }

        return val;
    }

    public String getSelectedFriendID() {
        String val = getSetting("SelectedFriendID");
        if (val == null) {
            val = "";
        }
        return val;
    }


    //returns a string value for a parameter given a string parameter name
    public synchronized String getValue(String paramName, boolean checkTable) {
        String res = null;

        if (currentProfileID != null) {
            res = (String) cache.get(currentProfileID + ":" + paramName);
        }

        if (res == null) {
            res = (String) cache.get(paramName);
        }

        if (res == null || checkTable) {
            Cursor cursorObj;
            String value = null;

            SQLiteDatabase db = DatabaseOpener.openReadable(this);

            if (db == null) {
                // DatabaseOpener returns null after its retries run out.
                return null;
            } else if (!db.isOpen()) {
                return null;
            }

            try {

                // A failure of the prefixed query is swallowed here, and the lookup falls back to
                // the plain row.
                try {
                    if (currentProfileID != null) {
                        cursorObj = db.query(true, TABLE_NAME, new String[]{COLUMN_PARAM_CHAR}, "ParamType = ?", new String[]{currentProfileID + ":" + paramName},
                                null, null, null, null);
                        boolean hasData = cursorObj.moveToFirst();
                        if (hasData) {
                            value = cursorObj.getString(0);
                            // Hashtable rejects null values, so a row whose ParamChar is NULL
                            // makes put throw; the outer catch logs it.
                            cache.put(currentProfileID + ":" + paramName, value);
                            cursorObj.close();
                            closeDatabase(db);
                            return value;
                        } else {
                            cursorObj.close();
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    cursorObj = db.query(true, TABLE_NAME, new String[]{COLUMN_PARAM_CHAR}, "ParamType = ?", new String[]{paramName},
                            null, null, null, null);
                } catch (Exception e) {
                    logError(e);
                    closeDatabase(db);
                    return null;
                }

                //read the first row (only one) value
                boolean hasData = cursorObj.moveToFirst();

                if (!hasData) {
                    cursorObj.close();
                    closeDatabase(db);
                    return null;
                }

                // The value is cached under the plain name even while a profile is active.
                res = cursorObj.getString(0);
                cache.put(paramName, res);

                cursorObj.close();

            } catch (Exception e) {
                logError(e);
            }

            closeDatabase(db);

            return res;
        } else {
            return res;
        }
    }

    /**
     * Writes under the exact name given, without a profile prefix, with null stored as an empty
     * string. It returns 1 after an update, the new row id after an insert, -1 if the insert
     * fails, and 0 when no database is open or the update keeps failing.
     */
    public synchronized long storeValue(String name, String value) {

        if (value == null) {
            value = "";
        }

        long val = 0;

        SQLiteDatabase db = DatabaseOpener.openWritable(this);

        String[] s = new String[1];

        try {

            ContentValues cv = new ContentValues();
            cv.put(COLUMN_PARAM_CHAR, value);

            s[0] = name;

            // Returns 0 when no database could be opened.
            if (db == null) {
                return val;
            } else if (!db.isOpen()) {
                return val;
            }

            int iRtrn = -1;

            boolean inUpdate = false;
            int iCount = 0;

            //retry the update up to five times, a second apart
            while (inUpdate == false && iCount < 5) {
                iCount++;
                try {

                    // update returns the number of rows changed; only exceptions, not a count of
                    // 0, cause a retry.
                    iRtrn = db.update(TABLE_NAME, cv, COLUMN_PARAM_TYPE + "=?", s);
                    inUpdate = true;
                } catch (Exception ex) {
                    if (iCount == 5) {
                        closeDatabase(db);

                        logError(ex);

                        return val;
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception lkj) {
                        }
                    }
                }
            }

            if (iRtrn >= 0) {
                // Any count other than 1 takes the insert branch, so a name with no row, or with
                // duplicate rows, gets another row.
                if (iRtrn == 1) {
                    cache.put(name, value);
                    closeDatabase(db);
                    return iRtrn;
                } else {
                    // cv already holds the value; the insert adds the name and an empty ParamKey.
                    cv.put(COLUMN_PARAM_TYPE, name);
                    cv.put(COLUMN_PARAM_KEY, "");

                    long res = db.insert(STATE_TABLE, COLUMN_ID, cv);

                    closeDatabase(db);

                    if (res >= 0) {
                        cache.put(name, value);
                        return res;
                    } else {
                        return -1;
                    }
                }
            } else {
                closeDatabase(db);
                return iRtrn;
            }


        } catch (Exception ex) {
            closeDatabase(db);

            logError(ex);
        }

        return val;
    }

    /**
     * Requests from the History table made at about this time of day (within windowMinutes) in
     * the last given days, highest score first, as {key, mode id, request, request, score, last
     * reply, last date}. The score is the number of uses unless setScore stored one; a score of 0
     * or a snooze that has not ended leaves the request out.
     */
    public ArrayList getSuggestions(int windowMinutes, int days) {
        ArrayList res = new ArrayList();
        SQLiteDatabase db = DatabaseOpener.openReadable(this);

        try {
            // The days argument is bound as the modifier text, for example "-7 days" for 7. The
            // time-of-day distance is the julianday difference in days times 1440 minutes, with no
            // wrap at midnight. For example, 08:10 and 08:30 are 20 minutes apart and fit a
            // 30-minute window, while 23:55 and 00:05 count as 1430 minutes apart. IFNULL makes a
            // request with no snooze date compare as an empty string, which is less than any
            // datetime text.
            Cursor c = db.rawQuery("SELECT h.Request, h.ModeId, IFNULL(s.ParamInt, COUNT(*)) AS Score, h.Reply, MAX(h.EntryDate)"
                    + " FROM History h LEFT JOIN " + TABLE_NAME + " s ON s.ParamType = 'Suggestion' AND s.ParamKey = h.Request"
                    + " WHERE h.Request <> '' AND h.EntryDate > datetime('now', 'localtime', ?)"
                    + " AND ABS(julianday(time(h.EntryDate)) - julianday(time('now', 'localtime'))) * 1440 < CAST(? AS INTEGER)"
                    + " AND IFNULL(s.ParamDate, '') < datetime('now', 'localtime')"
                    + " GROUP BY h.Request HAVING Score > 0 ORDER BY Score DESC",
                    new String[]{"-" + days + " days", Integer.toString(windowMinutes)});

            while (c.moveToNext()) {
                // Columns are read by position in the SELECT, and the request text fills three
                // slots of the row array.
                res.add(new String[]{c.getString(0), c.getString(1), c.getString(0), c.getString(0), c.getString(2), c.getString(3), c.getString(4)});
            }

            c.close();
        } catch (Exception e) {
            logError(e);
        }

        // Runs after the catch as well, so the connection is closed on both paths.
        closeDatabase(db);
        return res;
    }

    /**
     * A stored score replaces the use count; a score of 0 makes the HAVING clause leave the
     * request out.
     */
    public void setScore(String key, int score) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PARAM_INT, score);
        storeSuggestion(key, cv);
    }

    //leaves the request out of the suggestions for the given minutes
    public void snooze(String key, int minutes) {
        ContentValues cv = new ContentValues();
        // The long constant keeps the product in long arithmetic; 90 minutes, for example, gives
        // 5,400,000 ms.
        cv.put(COLUMN_PARAM_DATE, FormatUtils.toDbDate(new Date(System.currentTimeMillis() + minutes * 60000L)));
        storeSuggestion(key, cv);
    }

    //one CurrentState row of type Suggestion per request
    synchronized void storeSuggestion(String key, ContentValues cv) {
        SQLiteDatabase db = DatabaseOpener.openWritable(this);

        try {
            if (db.update(TABLE_NAME, cv, "ParamType = 'Suggestion' AND ParamKey = ?", new String[]{key}) == 0) {
                cv.put(COLUMN_PARAM_TYPE, "Suggestion");
                cv.put(COLUMN_PARAM_KEY, key);
                db.insert(TABLE_NAME, COLUMN_ID, cv);
            }
        } catch (Exception e) {
            logError(e);
        }

        closeDatabase(db);
    }

}
