package com.solmetro.launcher.target_activity_verifier;

import android.app.Activity;

public interface ActivityVerifier {
    /**
     * True when the launcher button must not show on this activity.
     */
    boolean shouldSkip(Activity activity);
}
