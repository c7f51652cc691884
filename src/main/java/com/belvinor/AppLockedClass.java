package com.belvinor;

import android.app.Application;

/**
 * The application. showLockScreen is true until the user unlocks the app itself, so a fresh start
 * asks for the PIN before the app list shows.
 */
public class AppLockedClass extends Application {
    /**
     * Static, so it is back to true whenever the process starts again.
     */
    public static boolean showLockScreen = true;
}
