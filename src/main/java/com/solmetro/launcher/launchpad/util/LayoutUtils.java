package com.solmetro.launcher.launchpad.util;

import android.content.Context;

import com.solmetro.launcher.R;

public final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * The launch pad's width in pixels, less its side paddings.
     */
    public static int getAvailableWidth(Context context) {
        int padding = context.getResources().getDimensionPixelSize(R.dimen.launchpad_side_padding);
        return context.getResources().getDisplayMetrics().widthPixels - 2 * padding;
    }

    /**
     * How many app tiles fit side by side, at least one.
     */
    public static int getColumnCount(Context context) {
        int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_width);
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_horizontal_spacing);
        return Math.max(1, getAvailableWidth(context) / (itemWidth + 2 * spacing));
    }
}
