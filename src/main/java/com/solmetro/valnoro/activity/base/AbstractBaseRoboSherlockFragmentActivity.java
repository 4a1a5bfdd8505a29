/*
 * Gives fragment screens the same proxy-driven lifecycle as the settings base. onCreate builds and
 * initializes a ValnoRoActivityProxyImpl, the lifecycle callbacks forward to it, and onDestroy
 * clears it. A two-argument onCreate passes a flag through to blockScreenshots. While the passcode
 * screen is visible, startActivity and finish park navigation with PasscodeHelper. The
 * invalid-grant dialog appears only when the activity is in the foreground, and a missing action
 * bar is tolerated.
 */
package com.solmetro.valnoro.activity.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.PINLockActivity;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.passcode.PasscodeHelper;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.valnoro.good.GDUtils;

/**
 * Base for fragment screens. It delegates listener calls to a ValnoRoActivityProxyImpl, starts
 * the BlackBerry Dynamics runtime for Dynamics apps and tolerates a missing action bar.
 */
public abstract class AbstractBaseRoboSherlockFragmentActivity extends GoodAppCompatActivity implements ValnoRoActivityListener, GDStateListener{

    /**
     * Valid only between onCreate and onDestroy; the listener methods dereference it unchecked.
     */
    ValnoRoActivityProxyImpl mValnoRoActivityImpl = null;
    /**
     * Cached from getSupportActionBar in onCreate and may be null when the theme has no action
     * bar, so subclasses must check it.
     */
    protected ActionBar mActionBar;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1000 always updates the work-offline time; result 1002 also triggers
        // refreshContent, and other codes do nothing.
        switch (requestCode) {
            case 1000:
                mValnoRoActivityImpl.updateWorkOfflineTime();
                if (resultCode == 1002) {
                    refreshContent();
                }
                break;
            default:
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The plain lifecycle entry always passes false; a subclass that wants true calls the
        // two-argument overload instead of this one.
        onCreate(savedInstanceState, false);
    }

    /**
     * Matches the one-argument path except that performAutoSignInSignOut is passed unchanged to
     * ValnoroSDKUtils.blockScreenshots.
     */
    protected void onCreate(Bundle savedInstanceState, boolean performAutoSignInSignOut) {
        super.onCreate(savedInstanceState);

        // When GDUtils reports a Dynamics app, the GD runtime is told about this activity before
        // the proxy is built.
        if (GDUtils.isBlackBerryDynamicsApp(this)) {
            GDAndroid.getInstance().activityInit(this);
        }
        ValnoroSDKUtils.blockScreenshots(this, performAutoSignInSignOut);
        mActionBar = getSupportActionBar();
        mValnoRoActivityImpl = new ValnoRoActivityProxyImpl(this, this);

        mValnoRoActivityImpl.init(savedInstanceState, getIntent());

        // Skipped when the theme supplies no action bar, so screens without one still start.
        if (mActionBar != null)
            mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mValnoRoActivityImpl.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mValnoRoActivityImpl.resume();
    }

    @Override
    protected void onDestroy() {
        mValnoRoActivityImpl.destroy();
        mValnoRoActivityImpl = null;
        super.onDestroy();
    }

    /**
     * ValnoRoActivityListener implementation
     */

    @Override
    public ValnoRoAPIClient getValnoRoAPIClient() {
        return mValnoRoActivityImpl.getValnoRoAPIClient();
    }

    @Override
    public void onUserSignOut() {
        mValnoRoActivityImpl.handleUserSignOut();
    }

    @Override
    public void setupAutoRefresh(long time) {
        mValnoRoActivityImpl.setupAutoRefresh(time);
    }

    @Override
    public long getAutorefreshInterval() {
        return mValnoRoActivityImpl.getAutorefreshInterval();
    }

    @Override
    public void startActivity (Intent intent) {
        // Same passcode rule as the other bases: a non-PINLockActivity explicit intent is stored
        // as pending instead of started, and the proxy's extras are added in both branches.
        if (PasscodeHelper.isPasscodeScreenVisible(this) && intent.getComponent() != null
                && !PINLockActivity.class.getCanonicalName().equals(intent.getComponent().getClassName())) {
            mValnoRoActivityImpl.addIntentParams(intent);
            PasscodeHelper.setPendingVerificationIntent(intent);
        } else {
            mValnoRoActivityImpl.addIntentParams(intent);
            super.startActivity(intent);
        }
    }

    @Override
    public void finish(){
        // While the passcode screen is visible, PasscodeHelper finishes this activity later
        // instead of now.
        if (PasscodeHelper.isPasscodeScreenVisible(this)) {
            PasscodeHelper.setPendingVerificationFinish(this);
        } else {
            super.finish();
        }
    }

    @Override
    public boolean isActivityInBackground() {
        return mValnoRoActivityImpl.isActivityInBackground();
    }
    /**
     * Lets subclasses ask the proxy whether operations are paused; it needs the proxy to exist.
     */
    protected boolean isOperationPaused() {
        return mValnoRoActivityImpl.isOperationPaused();
    }

    @Override
    public void onValnoRoEventOccurred(int event, Bundle bundle) {
        switch (event) {
            case ValnoRoAppEvents.VALNORO_EVENT_INVALID_OAUTH_GRANT:
                // The dialog is suppressed while the activity is in the background; other event
                // codes are ignored.
                if (!isActivityInBackground()) {
                    mValnoRoActivityImpl.showInvalidGrantDialog();
                }
                break;
        }
    }

    @Override
    public void onWorkOfflineClick() {
        // Records the offline choice time and clears the process-wide invalid-grant flag.
        mValnoRoActivityImpl.updateWorkOfflineTime();
        NetworkHelper.setIsAccountInvalidGrant(false);
    }

    @Override
    public void onSignInClick() {
        // The account is read from the API client rather than ValnoRoAccountManager.
        if (getValnoRoAPIClient().getAccount() != null && !isActivityInBackground()) {
            // Runs only when the client holds an account and the screen is in the foreground.
            ValnoroSDKUtils.SignIn(this);
        }
    }
}
