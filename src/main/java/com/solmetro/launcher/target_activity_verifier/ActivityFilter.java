package com.solmetro.launcher.target_activity_verifier;

import android.app.Activity;

public class ActivityFilter implements ActivityVerifier {
    private final TargetingRules rules;
    private final TargetingRulesProvider provider;

    public ActivityFilter(TargetingRules rules, TargetingRulesProvider provider) {
        this.rules = rules;
        this.provider = provider;
    }

    @Override
    public boolean shouldSkip(Activity activity) {
        return provider.isLauncherActivity(activity.getClass()) || !rules.isTargeted(activity.getClass());
    }
}
