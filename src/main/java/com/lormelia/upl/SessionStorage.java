/*
 * Stores the login session as four keys in a private preferences file: a flag, plus the user ID,
 * PIN and login time as text. createLoginSession writes them in one edit, and isLoggedIn and
 * getUserDetails read them back. logoutUser wipes the whole file and then sends the user to
 * MainActivity.
 */
package com.lormelia.upl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the logged-in staff member (ID, PIN and login time) in SharedPreferences.
 */
public class SessionStorage {
    private static final String PREF_NAME = "UplSession";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_NAME = "name";
    public static final String KEY_PIN = "pin";
    public static final String KEY_DATE_TIME = "DateTime";

    private final SharedPreferences pref;
    private final Context context;

    public SessionStorage(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String name, String pin, String dateTime) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // read right after sees the new session.
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_NAME, name)
                .putString(KEY_PIN, pin)
                .putString(KEY_DATE_TIME, dateTime)
                .apply();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // A missing key comes back as a null value in the map, not as an absent entry.
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_PIN, pref.getString(KEY_PIN, null));
        user.put(KEY_DATE_TIME, pref.getString(KEY_DATE_TIME, null));
        return user;
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Clears the session and opens MainActivity in a new task. Callers pass the application
     * context, hence the NEW_TASK flag.
     */
    public void logoutUser() {
        // clear removes every key in this file, not only the four written here.
        pref.edit().clear().apply();
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }
}
