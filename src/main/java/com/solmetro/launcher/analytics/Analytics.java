package com.solmetro.launcher.analytics;

import com.solmetro.launcher.util.Logger;

/**
 * Counts the uses of the launcher button; started once the launch pad may be shown.
 */
public final class Analytics {

    private static Analytics instance;

    private int launcherButtonClicks;

    private Analytics() {
    }

    public static synchronized void ensureStarted() {
        if (instance == null) {
            instance = new Analytics();
            Logger.info(Analytics.class, "LAUNCHER_LIB", "Launcher analytics started");
        }
    }

    public static synchronized Analytics getInstance() {
        return instance;
    }

    public synchronized void onLauncherButtonClicked() {
        launcherButtonClicks++;
        Logger.info(Analytics.class, "LAUNCHER_LIB", "Launcher button clicks: " + launcherButtonClicks);
    }

    public synchronized int getLauncherButtonClicks() {
        return launcherButtonClicks;
    }
}
