package com.solmetro.launcher.target_activity_verifier;

import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.bis.security_screen.view.SecurityStatusActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The launcher's own rules: its screens carry no floating button.
 */
public class TargetingRulesProvider {

    private static final TargetingRulesProvider INSTANCE = new TargetingRulesProvider();

    private final List<Class<?>> launcherActivities = Arrays.<Class<?>>asList(LaunchPadActivity.class,
            SecurityStatusActivity.class);

    public static TargetingRulesProvider getInstance() {
        return INSTANCE;
    }

    public boolean isLauncherActivity(Class<?> activityClass) {
        return launcherActivities.contains(activityClass);
    }
}
