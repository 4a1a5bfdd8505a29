package com.solmetro.launcher.controller;

import android.app.Activity;

/**
 * What tapping a launch pad item does.
 */
public interface ItemAction {
    void perform(Activity activity);
}
