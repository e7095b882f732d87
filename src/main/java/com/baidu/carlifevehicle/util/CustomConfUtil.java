/*
 * Reads and writes the user's settings as typed values in the private SharedPreferences file named
 * by Preferences.FILE, the same file that Preferences reads. Each call opens the store again
 * through the application. Every write uses apply, so the value is visible in memory at once and
 * reaches the disk later.
 */
package com.baidu.carlifevehicle.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnezo.carlifevehicle.application.MainApplication;

import util.Preferences;

/**
 * The settings the user sets, kept in the app's settings store (the same file as util.Preferences).
 */
public class CustomConfUtil {

    private static final CustomConfUtil INSTANCE = new CustomConfUtil();

    public static CustomConfUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on each call, so it needs MainApplication.instance set but no earlier setup from
     * this class.
     */
    private SharedPreferences prefs() {
        return MainApplication.instance.getSharedPreferences(Preferences.FILE, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        // A key stored with another type makes SharedPreferences throw rather than return def.
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
