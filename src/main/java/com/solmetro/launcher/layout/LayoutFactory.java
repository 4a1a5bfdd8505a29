package com.solmetro.launcher.layout;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Makes the container that wraps an activity's views and holds the launcher button; its layout
 * params are margin params, by which the button is placed.
 */
public interface LayoutFactory {
    ViewGroup createContainer(Activity activity);

    ViewGroup.MarginLayoutParams createLayoutParams(int width, int height);
}
