/*
 * Keeps a Facebook session's two values in the private preferences file named facebook-session.
 * save writes them, restore reads them back into a session, and clear empties the file. After
 * clear, or before any save, restore passes null and 0 to the session because those are the read
 * defaults.
 */
package com.mellano.voicerec.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

public class SessionStore {

    private static final String sessionPrefsName = "facebook-session";
    private static final String accessTokenKey = "access_token";
    private static final String expiresInKey = "expires_in";

    public static void clear(Context context) {
        SharedPreferences.Editor prefsEdit = context.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE).edit();
        prefsEdit.clear();
        prefsEdit.commit();

    }

    /**
     * Returns commit's result, which is true only once both values have been written
     * synchronously.
     */
    public static boolean save(Facebook session, Context context) {

        SharedPreferences.Editor prefsEdit = context.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE).edit();
        prefsEdit.putString(accessTokenKey, session.c());
        prefsEdit.putLong(expiresInKey, session.d());

        return prefsEdit.commit();

    }

    /**
     * Returns whatever session.b() reports after both setters have run with the stored or default
     * values.
     */
    public static boolean restore(Facebook session, Context context) {

        SharedPreferences prefs = context.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);

        session.b(prefs.getString(accessTokenKey, null));
        session.a(prefs.getLong(expiresInKey, 0));

        return session.b();

    }

}
