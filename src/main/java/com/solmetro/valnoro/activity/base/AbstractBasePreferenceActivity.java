/*
 * Gives settings screens the shared activity plumbing: onCreate builds and initializes a
 * ValnoRoActivityProxyImpl, the lifecycle callbacks forward pause, resume and destroy to it, and
 * the listener methods delegate to it while it exists. startActivity and finish check
 * PasscodeHelper, so while the passcode screen is visible, navigation is parked as a pending
 * action instead of running. Subclasses must supply refreshContent, which runs when request 1000
 * returns result 1002.
 */
package com.solmetro.valnoro.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.PINLockActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.passcode.PasscodeHelper;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;

/**
 * Base for settings screens. Listener calls are delegated to a ValnoRoActivityProxyImpl, and the
 * action bar gets the up arrow and the settings title.
 */
public abstract class AbstractBasePreferenceActivity extends GoodAppCompatActivity implements ValnoRoActivityListener {

    /**
     * Created in onCreate and set to null in onDestroy; the methods below dereference it without a
     * check, so they only work between those two calls.
     */
    ValnoRoActivityProxyImpl mValnoRoActivityImpl = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1000 always updates the work-offline time; only result 1002 also refreshes
        // content, and other request codes are ignored here.
        switch (requestCode) {
            case 1000:
                mValnoRoActivityImpl.updateWorkOfflineTime();
                if (resultCode == 1002) {
                    refreshContent();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValnoroSDKUtils.blockScreenshots(this);
        mValnoRoActivityImpl = new ValnoRoActivityProxyImpl(this, this);
        mValnoRoActivityImpl.init(savedInstanceState, getIntent());
        // getSupportActionBar() is used unchecked, so the theme must provide an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_settings);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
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
        // The proxy is destroyed before super.onDestroy, and clearing the field keeps later calls
        // from reaching a destroyed proxy.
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
        // While the passcode screen is visible, an explicit intent for anything but
        // PINLockActivity is stored as the pending verification intent instead of being launched.
        // An implicit intent (null component) or a PINLockActivity intent starts at once. Both
        // branches add the proxy's extras first, so a deferred intent carries the same parameters.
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
        // Finishing is also deferred while the passcode screen shows; PasscodeHelper is handed
        // this activity to finish later.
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

    @Override
    public void onValnoRoEventOccurred(int event, Bundle bundle) {
        switch (event) {
            // Only the invalid-grant event is handled, and here the dialog is shown even when the
            // activity is in the background.
            case ValnoRoAppEvents.VALNORO_EVENT_INVALID_OAUTH_GRANT:
                mValnoRoActivityImpl.showInvalidGrantDialog();
                break;
        }
    }

    @Override
    public void onWorkOfflineClick() {
        // Records the offline choice time through the proxy and clears the process-wide
        // invalid-grant flag in NetworkHelper.
        mValnoRoActivityImpl.updateWorkOfflineTime();
        NetworkHelper.setIsAccountInvalidGrant(false);
    }

    @Override
    public void onSignInClick() {
        // Sign-in starts only with an active account and a foreground screen; otherwise the click
        // does nothing.
        if (ValnoRoAccountManager.getActiveAccount(this) != null && !isActivityInBackground()) {
            ValnoroSDKUtils.SignIn(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and goes through finish(),
        // so it is deferred too while the passcode screen shows.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
