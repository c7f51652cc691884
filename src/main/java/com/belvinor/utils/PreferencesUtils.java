/*
 * Wraps the default SharedPreferences in static calls. Reads go straight to it, and writes use
 * apply(), which stores to disk later but is seen at once by later reads in the process. The
 * unlocked-app set is changed by copying it, editing the copy and putting it back. In this class
 * only addLastOpenedApp and removeLastOpenedApp write that set.
 */
package com.belvinor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings, in its default shared preferences, and the record of the locked apps that
 * were unlocked since they were last relocked.
 */
public class PreferencesUtils {
    /**
     * The key of the string set holding the package names of apps unlocked since their last
     * relock.
     */
    private static final String LAST_OPENED_APPS = "last_opened_apps";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key) {
        // A missing key gives "", so callers can't tell missing from empty; MainActivity's PIN
        // check treats both as no PIN.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** A copy: the set that preferences hand out must not be changed. */
    private static Set<String> lastOpenedApps(Context context) {
        return new HashSet<>(prefs(context).getStringSet(LAST_OPENED_APPS, new HashSet<String>()));
    }

    public static void addLastOpenedApp(Context context, String packageName) {
        Set<String> apps = lastOpenedApps(context);
        apps.add(packageName);
        // Adding a package that is already present leaves the set as it was.
        prefs(context).edit().putStringSet(LAST_OPENED_APPS, apps).apply();
    }

    public static void removeLastOpenedApp(Context context, String packageName) {
        Set<String> apps = lastOpenedApps(context);
        // Removing a package that isn't there is harmless, so relockApps can call this for every
        // app.
        apps.remove(packageName);
        prefs(context).edit().putStringSet(LAST_OPENED_APPS, apps).apply();
    }
}
