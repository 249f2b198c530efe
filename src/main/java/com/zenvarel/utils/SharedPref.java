package com.zenvarel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's own preferences file (HomeFragment reads "uid" from it directly).
 */
public class SharedPref {
    private static final String PREF_NAME = "P1m2h3spellbound";
    // Device settings that a log out keeps: the server address, the app language and the seen tour.
    private static final Set<String> KEEP_ON_LOGOUT = new HashSet<String>(Arrays.asList(
            "server_ip", "server_port", "server_db", "isServer", "lang", "isGuideIllustration"));

    private SharedPreferences prefs;

    public SharedPref(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String load(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean load(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int load(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * Clears the login and the cached user data; the server settings and language stay.
     */
    public void logoutapp() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (!KEEP_ON_LOGOUT.contains(key)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
