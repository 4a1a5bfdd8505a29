package com.solmetro.launcher.bis.view;

import android.app.Activity;
import android.view.View;

import com.solmetro.launcher.R;

/**
 * The security shield of the single pane launch pad.
 */
public final class BisShieldView {

    private BisShieldView() {
    }

    public static View find(Activity activity) {
        return activity.findViewById(R.id.bisShield);
    }
}
