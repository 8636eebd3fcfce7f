/*
 * Lazily created singleton that reads and writes typed values in one private SharedPreferences
 * file named SharePrefs, using MainApplication's context. Each getter and setter looks the file up
 * again by name. Setters write through commit, which blocks the calling thread until the value is
 * stored on disk.
 */
package com.syranor.nhanhnhuchop.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syranor.nhanhnhuchop.MainApplication;

/**
 * Thin wrapper around SharedPreferences with typed accessors.
 */
public class PrefsManager {
    private static String prefsName = "SharePrefs";
    private static PrefsManager instance;
    private Context context;

    private PrefsManager(Context context) {
        this.context = context;
    }

    /**
     * The first call fixes the context for the rest of the process, so it must come after
     * MainApplication.appContext is assigned; later calls reuse that instance.
     */
    public static PrefsManager getInstance() {
        if (instance == null)
            instance = new PrefsManager(MainApplication.appContext);
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        // The platform caches SharedPreferences per name, so repeated lookups are cheap. Getters
        // return the default for an absent key, and a key stored with another type throws
        // ClassCastException.
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPref.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPref.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPref.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit is synchronous and returns whether the write succeeded; that result is not used
        // here, and calling it on the main thread waits on disk I/O.
        editor.commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
