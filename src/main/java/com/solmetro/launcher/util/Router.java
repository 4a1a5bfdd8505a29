package com.solmetro.launcher.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens another application by its package name.
 */
public final class Router {

    private Router() {
    }

    public static void open(String packageName, Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Logger.warn(Router.class, "LAUNCHER_LIB", "No launchable activity in " + packageName);
            return;
        }
        activity.startActivity(intent);
    }
}
