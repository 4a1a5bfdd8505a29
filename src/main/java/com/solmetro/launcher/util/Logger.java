package com.solmetro.launcher.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The launcher's log: every line names its source (a class, an object or a name) and a tag.
 * Debug lines are written only for a debuggable host application.
 */
public final class Logger {

    private static boolean debugEnabled = true;

    private Logger() {
    }

    public static void init(Application application) {
        debugEnabled = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void debug(Object source, String message) {
        debug(source, "LAUNCHER_LIB", message);
    }

    public static void debug(Object source, String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, line(source, message));
        }
    }

    public static void log(String source, String tag, String message) {
        debug(source, tag, message);
    }

    public static void info(Object source, String message) {
        info(source, "LAUNCHER_LIB", message);
    }

    public static void info(Object source, String tag, String message) {
        Log.i(tag, line(source, message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(Object source, String tag, String message) {
        Log.w(tag, line(source, message));
    }

    public static void error(Object source, String message) {
        error(source, "LAUNCHER_LIB", message);
    }

    public static void error(Object source, String tag, String message) {
        Log.e(tag, line(source, message));
    }

    public static void error(Object source, String tag, String message, Throwable error) {
        Log.e(tag, line(source, message), error);
    }

    /**
     * Hides personal data in a log line: "john.doe@example.com" becomes "j***@example.com".
     */
    public static String mask(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        int at = value.indexOf('@');
        return value.charAt(0) + "***" + (at > 0 ? value.substring(at) : "");
    }

    private static String line(Object source, String message) {
        String name;
        if (source instanceof Class) {
            name = ((Class<?>) source).getSimpleName();
        } else if (source instanceof String) {
            name = (String) source;
        } else {
            name = source == null ? "" : source.getClass().getSimpleName();
        }
        return name + ": " + message;
    }
}
