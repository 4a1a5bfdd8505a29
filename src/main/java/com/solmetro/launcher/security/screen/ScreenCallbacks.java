package com.solmetro.launcher.security.screen;

public interface ScreenCallbacks {
    void onAppSelected(String packageName);
}
