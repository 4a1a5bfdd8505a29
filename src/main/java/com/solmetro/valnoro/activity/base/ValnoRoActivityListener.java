/*
 * Declares the callbacks through which ValnoRoActivityProxyImpl reaches the hosting activity:
 * refresh, sign-in and sign-out, offline, auto-refresh timing, app events and foreground state.
 */
package com.solmetro.valnoro.activity.base;

import android.os.Bundle;

import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;

/**
 * Implemented by the base activities, which pass themselves to ValnoRoActivityProxyImpl.
 */
public interface ValnoRoActivityListener {

    ValnoRoAPIClient getValnoRoAPIClient();
    /**
     * Each base shown leaves this to subclasses and calls it when request 1000 returns result
     * 1002.
     */
    void refreshContent();

    void onUserSignOut();
    void onWorkOfflineClick();
    void onSignInClick();

    void setupAutoRefresh(long time);
    long getAutorefreshInterval();
    void onValnoRoEventOccurred(int event, Bundle bundle);

    boolean isActivityInBackground();
}
