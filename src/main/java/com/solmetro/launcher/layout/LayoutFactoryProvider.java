package com.solmetro.launcher.layout;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class LayoutFactoryProvider {

    private static final LayoutFactory FRAME_FACTORY = new LayoutFactory() {
        @Override
        public ViewGroup createContainer(Activity activity) {
            return new FrameLayout(activity);
        }

        @Override
        public ViewGroup.MarginLayoutParams createLayoutParams(int width, int height) {
            return new FrameLayout.LayoutParams(width, height);
        }
    };

    private LayoutFactoryProvider() {
    }

    public static LayoutFactory getFactory(Activity activity) {
        return FRAME_FACTORY;
    }
}
