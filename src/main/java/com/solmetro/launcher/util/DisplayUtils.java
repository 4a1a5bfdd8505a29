package com.solmetro.launcher.util;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
