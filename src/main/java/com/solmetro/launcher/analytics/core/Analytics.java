package com.solmetro.launcher.analytics.core;

import com.solmetro.launcher.util.Logger;

/**
 * Session side of the launcher's usage analytics: marks the start of an authorized session.
 */
public final class Analytics {

    private static long authorizedAt;

    private Analytics() {
    }

    public static void onAuthorized() {
        authorizedAt = System.currentTimeMillis();
        Logger.info(Analytics.class, "LAUNCHER_LIB", "Analytics session started at " + authorizedAt);
    }

    public static long getAuthorizedAt() {
        return authorizedAt;
    }
}
