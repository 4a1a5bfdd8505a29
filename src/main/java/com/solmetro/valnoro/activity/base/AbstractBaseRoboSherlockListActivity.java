/*
 * Gives list screens, built on the drawer base, the proxy-driven lifecycle of the other bases plus
 * a lazily found ListView that setListAdapter binds. Several entry points tolerate a missing
 * proxy: onResume, getValnoRoAPIClient, setupAutoRefresh and startActivity check for null, while
 * the others dereference it directly. startActivityForResult goes through the same passcode check
 * as startActivity. finish is also deferred while a HomePageActivity reports that it is loading a
 * workspace. Work-offline clicks additionally switch NetworkHelper into offline mode.
 */
package com.solmetro.valnoro.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.HomePageActivity;
import com.solmetro.valnoro.activity.PINLockActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.passcode.PasscodeHelper;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;

/**
 * Base for list screens on top of the drawer activity. It finds its own ListView and delegates
 * listener calls to a ValnoRoActivityProxyImpl.
 */
public abstract class AbstractBaseRoboSherlockListActivity extends AbstractBaseDrawerActivity implements ValnoRoActivityListener {

	/**
	 * Created in onCreate and set to null in onDestroy; only some methods below guard against
	 * null.
	 */
	ValnoRoActivityProxyImpl mValnoRoActivityImpl = null;
    /**
     * Set once in onCreate from NetworkHelper.isDataNetworkAvailable(this, true); it is public and
     * not refreshed here, so it holds the value from creation time unless a subclass updates it.
     */
    public boolean isServerReachable = false;
    /**
     * Filled on the first getBaseListView call and reused afterwards.
     */
    private ListView mBaseListView = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result for request code 3 or 4 clears the proxy's paused-operation flag and
        // returns before the switch. For example, code 3 with RESULT_CANCELED resumes operations,
        // while code 3 with RESULT_OK falls through to the switch and is ignored.
        if (((requestCode == 3) || (requestCode == 4)) && resultCode == RESULT_CANCELED) {
            if (mValnoRoActivityImpl != null) {
                mValnoRoActivityImpl.setOperationPaused(false);
            }

            return;
        }

        switch (requestCode) {
            case 1000:
                // Request 1000 always updates the work-offline time, and result 1002 also
                // refreshes content.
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
        super.onCreate(savedInstanceState);
        ValnoroSDKUtils.blockScreenshots(this);

        // The action bar is used unchecked here, unlike in the fragment base.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        mValnoRoActivityImpl = new ValnoRoActivityProxyImpl(this, this);
        mValnoRoActivityImpl.init(savedInstanceState, getIntent());

        // Takes a one-time network snapshot after the proxy is initialized.
        isServerReachable = NetworkHelper.isDataNetworkAvailable(this, true);

        if (ValnoRoAccountManager.isPasscodeSet(getApplicationContext())) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mValnoRoActivityImpl.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guarded here, whereas onPause and onDestroy assume the proxy exists.
        if (mValnoRoActivityImpl != null) {
            mValnoRoActivityImpl.resume();
        }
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
        // Returns null when no proxy exists, before onCreate or after onDestroy.
        if (mValnoRoActivityImpl != null) {
            return mValnoRoActivityImpl.getValnoRoAPIClient();
        }
        return null;
    }

    @Override
    public void onUserSignOut() {
        mValnoRoActivityImpl.handleUserSignOut();
    }

    @Override
    public void setupAutoRefresh(long time) {
        // Ignored silently when no proxy exists.
        if (mValnoRoActivityImpl != null) {
            mValnoRoActivityImpl.setupAutoRefresh(time);
        }
    }

    @Override
    public long getAutorefreshInterval() {
        return mValnoRoActivityImpl.getAutorefreshInterval();
    }

    @Override
    public void startActivity (final Intent intent) {
        // With no proxy, the intent is dropped: it is neither started nor deferred.
        if (mValnoRoActivityImpl == null)
            return;

        if (PasscodeHelper.isPasscodeScreenVisible(this) && intent.getComponent() != null
                && !PINLockActivity.class.getCanonicalName().equals(intent.getComponent().getClassName())) {
            mValnoRoActivityImpl.addIntentParams(intent);
            PasscodeHelper.setPendingVerificationIntent(intent);
        } else {
            mValnoRoActivityImpl.addIntentParams(intent);
            // runOnUiThread runs the launch at once on the main thread and posts it from any other
            // thread, so startActivity may be called off the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The qualified super call is needed inside the anonymous Runnable; a plain
                    // startActivity here would re-enter this override and its passcode check.
                    AbstractBaseRoboSherlockListActivity.super.startActivity(intent);
                }
            });
        }

    }

    @Override
    public void startActivityForResult (Intent intent, int requestCode) {
        // Applies the same passcode rule to result-returning launches: a deferred intent goes to
        // PasscodeHelper with the proxy's extras added.
        if (PasscodeHelper.isPasscodeScreenVisible(this) && intent.getComponent() != null
                && !PINLockActivity.class.getCanonicalName().equals(intent.getComponent().getClassName())) {
            mValnoRoActivityImpl.addIntentParams(intent);
            PasscodeHelper.setPendingVerificationIntent(intent);
        } else {
            mValnoRoActivityImpl.addIntentParams(intent);
            super.startActivityForResult(intent, requestCode);
        }
    }


    @Override
    public void finish(){
        if (PasscodeHelper.isPasscodeScreenVisible(this)) {
            PasscodeHelper.setPendingVerificationFinish(this);
        } else if (this instanceof HomePageActivity && ((HomePageActivity)this).getIsLoadingWorkspace()){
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
     * True only for the strings "-2" and "-1". Because equals is called on the literals, a null id
     * gives false instead of throwing.
     */
    public boolean isExchange(String id) {
        return "-2".equals(id)
                || "-1".equals(id);
    }

    public boolean isOperationPaused() {
        return mValnoRoActivityImpl.isOperationPaused();
    }

    @Override
    public void onValnoRoEventOccurred(int event, Bundle bundle) {
        switch (event) {
            case ValnoRoAppEvents.VALNORO_EVENT_INVALID_OAUTH_GRANT:
                // The invalid-grant dialog appears only in the foreground; other event codes are
                // ignored.
                if (!isActivityInBackground()) {
                    mValnoRoActivityImpl.showInvalidGrantDialog();
                }
                break;
        }
    }

    @Override
    public void onWorkOfflineClick() {
        // Unlike the other bases, this switches NetworkHelper to offline mode before recording the
        // time and clearing the invalid-grant flag.
        NetworkHelper.setWorkOffline(this, true);
        mValnoRoActivityImpl.updateWorkOfflineTime();
        NetworkHelper.setIsAccountInvalidGrant(false);
    }

    @Override
    public void onSignInClick() {
        // Needs both an account on the API client and a foreground screen.
        if (getValnoRoAPIClient().getAccount() != null && !isActivityInBackground()) {
            ValnoroSDKUtils.SignIn(this);
        }
    }

    public ListView getBaseListView() {
        // Looked up by android.R.id.list; if the layout lacks that view, the field stays null and
        // the lookup repeats on every call.
        if (mBaseListView == null) {
            mBaseListView = (ListView) findViewById(android.R.id.list);
        }
        return mBaseListView;
    }

    /**
     * The default only logs a debug line; subclasses override it to act on the clicked position.
     */
    protected void onListItemClick(ListView  l, View v, int position, long id) {
        WDLog.getLog().debug(getClass(), "click");
    }

    public void setListAdapter(ListAdapter adapter) {
        // The content view must already contain android.R.id.list, or getBaseListView returns null
        // here.
        getBaseListView().setAdapter(adapter);
    }

    /**
     * Subclasses return their adapter; this base keeps no reference to it.
     */
    public abstract ListAdapter getListAdapter();
}
