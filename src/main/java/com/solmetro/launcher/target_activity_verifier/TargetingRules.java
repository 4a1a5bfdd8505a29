package com.solmetro.launcher.target_activity_verifier;

import com.solmetro.launcher.LauncherButton;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The host's choice of activities: Exclusive names those without the button, Inclusive those with it.
 */
public class TargetingRules {
    private final Collection<Class> activities;
    private final LauncherButton.ActivitiesTargetingMethod method;

    public TargetingRules(Collection<Class> activities, LauncherButton.ActivitiesTargetingMethod method) {
        this.activities = activities == null ? new ArrayList<Class>() : activities;
        this.method = method;
    }

    public boolean isTargeted(Class<?> activityClass) {
        boolean listed = activities.contains(activityClass);
        return method == LauncherButton.ActivitiesTargetingMethod.Inclusive ? listed : !listed;
    }
}
