package com.solmetro.valnoro;

import android.util.Log;

/**
 * The app's log: every part writes through {@link #getLog()}, which hands on to android.util.Log
 * with the calling class's simple name as the tag.  In the Dynamics (container) app, logging to
 * logcat is off unless the build asks for it (see LaunchActivity).
 */
public class WDLog {

    private static final WDLog LOG = new WDLog();

    private static volatile boolean dynamicsApp;

    public static WDLog getLog() {
        return LOG;
    }

    public static void setDynamicsApp(boolean isDynamicsApp) {
        dynamicsApp = isDynamicsApp;
    }

    public void debug(Class<?> source, String message) {
        if (!dynamicsApp) {
            Log.d(tag(source), String.valueOf(message));
        }
    }

    public void debug(Class<?> source, String message, Throwable error) {
        if (!dynamicsApp) {
            Log.d(tag(source), String.valueOf(message), error);
        }
    }

    public void info(Class<?> source, String message) {
        if (!dynamicsApp) {
            Log.i(tag(source), String.valueOf(message));
        }
    }

    public void error(Class<?> source, String message) {
        if (!dynamicsApp) {
            Log.e(tag(source), String.valueOf(message));
        }
    }

    public void error(Class<?> source, String message, Throwable error) {
        if (!dynamicsApp) {
            Log.e(tag(source), String.valueOf(message), error);
        }
    }

    public void printStackTrace(Throwable error) {
        if (!dynamicsApp && error != null) {
            Log.e("WDLog", Log.getStackTraceString(error));
        }
    }

    private static String tag(Class<?> source) {
        return source == null ? "WDLog" : source.getSimpleName();
    }
}
