/*
 * Logs how many milliseconds have passed since a shared start time, together with an event name,
 * at debug level. reset sets the start time, startTracking resets it and logs an interval of about
 * zero, and logIntervalForEvent can be called any number of times afterwards.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import com.solmetro.valnoro.WDLog;

public class ValnoRoProfiler {
    /**
     * A single static baseline shared by all callers, so tracking two events at once mixes their
     * intervals. Before any reset it is 0, and the logged interval is then the full epoch time.
     */
    private static long startTimeMillis;
    private static final String TAG = ValnoRoProfiler.class.getCanonicalName();

    public static void startTracking(String eventName) {
        reset();
        logIntervalForEvent(eventName);
    }

    public static void logIntervalForEvent(String eventName) {
        long interval = System.currentTimeMillis() - startTimeMillis;
        WDLog.getLog().debug(ValnoRoProfiler.class, "Time: " + interval + "," + eventName);
    }

    public static void reset() {
        startTimeMillis = System.currentTimeMillis();
    }
}
