/*
 * Runs the lifecycle work that a hosting AppCompatActivity hands to it: pause, resume and destroy
 * drive an auto-refresh timer, a work-offline reminder and an invalid-grant dialog. init must run
 * before resume so that the active account, the API client and the event listener exist; destroy
 * removes the listener and cancels both timers. Auto-refresh reposts a runnable that calls the
 * host's refreshContent and records its deadline in elapsed realtime, so a resume can fire an
 * overdue refresh at once. While working offline, a static timestamp schedules a reachability
 * check five minutes (300000 ms) after offline mode began; a reachable server leads to the
 * invalid-grant dialog, and an unreachable one reschedules the reminder.
 */
package com.solmetro.valnoro.activity.base;

import android.accounts.Account;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.AbstractValnoRoEventListener;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.passcode.PasscodeHelper;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.CommonMenuHandler;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;

public class ValnoRoActivityProxyImpl {

    /**
     * Kept so that pause can dismiss the invalid-grant dialog and showInvalidGrantDialog does not
     * stack a second one.
     */
    private AlertDialog mAlertDialog;
    private ValnoRoActivityListener mHostActivity = null;
    protected ValnoRoAPIClient mValnoRoAPIClient;
    private Account mAccount = null;

    protected Handler mAutoRefreshHandler;
    /**
     * Refresh period in milliseconds; a value of zero or less means auto-refresh is off.
     */
    protected long mAutorefreshInterval = -1;
    /**
     * Guards setupAutoRefresh so the interval, the handler and the deadline change together.
     */
    private final Object mAutoRefreshLock = new Object();
    /**
     * Elapsed-realtime deadline of the next scheduled refresh, or -1 before the first one; it
     * keeps its value when refresh is turned off.
     */
    private long mNextRefreshSetupTime = -1;
    private AppCompatActivity mActivity;
    private ServerReachabilityChecker mServerReachabilityChecker;
    private Handler mAlertDialoghandler;
    private Handler mWorkOfflineDialogHandler;
    /**
     * Set by pause and cleared by resume; it suppresses the invalid-grant dialog and makes a
     * sign-in event close this activity.
     */
    private boolean isActivityInBackground;
    /**
     * Static, so every proxy instance in the process shares it; -1 means no offline period is
     * being timed.
     */
    private static long mWorkOfflineTime = -1;
    private Object mWorkOfflineLock = new Object();

    /**
     * True after resume found a passcode set, PasscodeHelper.onActivityResume returned true and
     * the secure data crypter not yet initialized; in that case resume skips refresh and dialog
     * handling.
     */
    public boolean isOperationPaused = false;

    public ValnoRoActivityProxyImpl(AppCompatActivity activity, ValnoRoActivityListener hostActivity) {
        mHostActivity = hostActivity;
        mActivity = activity;
        // The no-argument Handler binds to the looper of the constructing thread, so posted
        // dialogs and reminders run on that thread.
        mAlertDialoghandler = new Handler();
        mWorkOfflineDialogHandler = new Handler();
    }

    /**
     * Loads the active account and its API client and registers the listener that destroy removes;
     * savedInstanceState and callingIntent are not read here.
     */
    protected void init(Bundle savedInstanceState, Intent callingIntent) {
        mAccount = ValnoRoAccountManager.getActiveAccount(mActivity);
        mValnoRoAPIClient = ValnoRoAPIClientFactory.getValnoRoApiClient(mActivity, mAccount);

        ValnoRoEventManager.getInstance().addListener(mValnoRoEventListener);
    }

    public void pause() {
        isActivityInBackground = true;
        cleanupAutoRefresh();
        PasscodeHelper.onActivityPause();
        // A dialog still on screen is dismissed and the invalid-grant flag is set, so the next
        // resume calls showInvalidGrantDialog and shows it again.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            if (!NetworkHelper.isAccountInvalidGrant()) {
                NetworkHelper.setIsAccountInvalidGrant(true);
            }
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public void resume() {
        isActivityInBackground = false;
        // An account that is no longer valid is signed out, and resume ends before any timer
        // restarts.
        if (mAccount != null && !ValnoRoAccountManager.isAccountValid(mActivity, mAccount)) {
            CommonMenuHandler.signOut(mActivity, mAccount);
            return;
        }

        if (ValnoRoAccountManager.isPasscodeSet(mActivity) && PasscodeHelper.onActivityResume(mActivity) && !ValnoroSecureDataCrypter.getInstance().isInitialized()) {
            isOperationPaused = true;
        } else {
            isOperationPaused = false;
            // Example: an interval of 60000 set at t=0 gives a deadline of 60000; a resume at
            // t=90000 posts the refresh now. Otherwise setupAutoRefresh keeps the remaining time.
            if (mAutorefreshInterval > 0 && mNextRefreshSetupTime > 0 && (SystemClock.elapsedRealtime() > mNextRefreshSetupTime)) {
                mAutoRefreshHandler.post(mAutoRefreshRunnable);
            } else {
                setupAutoRefresh(mAutorefreshInterval);
            }
            // The invalid grant takes priority; the offline timer is checked only without it.
            if (NetworkHelper.isAccountInvalidGrant() ) {
                showInvalidGrantDialog();
            } else {
                checkWorkOfflineInterval();
            }


        }
    }

    /**
     * cancel(false) lets a running reachability check finish its network call, but AsyncTask then
     * skips onPostExecute.
     */
    public void destroy() {
        ValnoRoEventManager.getInstance().removeListener(mValnoRoEventListener);
        cleanupAutoRefresh();
        cleanupWorkOfflineTimecounter();
        if (mServerReachabilityChecker != null) {
            mServerReachabilityChecker.cancel(false);
        }
    }

    public ValnoRoAPIClient getValnoRoAPIClient() {
        return mValnoRoAPIClient;
    }



    /**
     * Passing -1 turns auto-refresh off and drops its handler.
     */
    public void handleUserSignOut() {
        if (mActivity != null && mActivity instanceof AppCompatActivity) {
            mActivity.finish();
            setupAutoRefresh(-1);
        }
    }
    
    /**
     * Any queued refresh is removed first, so at most one refresh runnable is pending;
     * mAutoRefreshRunnable calls back into this method, so each run schedules the next.
     */
    public void setupAutoRefresh(long autoRefreshInterval) {
        synchronized (mAutoRefreshLock) {
            cleanupAutoRefresh();
            mAutorefreshInterval = autoRefreshInterval;
            if (autoRefreshInterval > 0) {
                if (mAutoRefreshHandler == null) {
                    mAutoRefreshHandler = new Handler();
                }
                // keep the remaining time of an already scheduled refresh
                if (mNextRefreshSetupTime > 0) {
                    // Example: deadline 50000 and now 20000 give a delay of 30000, so the refresh
                    // still fires at 50000; a deadline already passed gives a delay of zero or
                    // less, and the full interval is used.
                    long delay = mNextRefreshSetupTime - SystemClock.elapsedRealtime();
                    if (delay > 0) {
                        autoRefreshInterval = delay;
                    }
                }
                mAutoRefreshHandler.postDelayed(mAutoRefreshRunnable, autoRefreshInterval);
                mNextRefreshSetupTime = SystemClock.elapsedRealtime() + autoRefreshInterval;
            } else {
                mAutorefreshInterval = -1;
                mAutoRefreshHandler = null;
            }
        }
    }
    
    private void cleanupAutoRefresh() {
    	if(mAutoRefreshHandler!=null) {
    		mAutoRefreshHandler.removeCallbacks(mAutoRefreshRunnable);
    	}
    }
    
    protected final Runnable mAutoRefreshRunnable = new Runnable() {
    	@Override
    	public void run() {
    		// Rechecked because refresh may have been turned off after this was posted.
    		if(mAutorefreshInterval > 0) {
    			mHostActivity.refreshContent();
    			setupAutoRefresh(mAutorefreshInterval);
    		}
    		
    	}
    };
    
    /**
     * Sign-out resets network state, stops the offline reminder and tells the host; events other
     * than sign-in and sign-out go to the host unchanged.
     */
    private final AbstractValnoRoEventListener mValnoRoEventListener = new AbstractValnoRoEventListener() {
    	@Override
    	public void onValnoRoEventOccurred(int valnoRoEventId, Bundle data) {
    		switch (valnoRoEventId) {
                case ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT:
                    NetworkHelper.resetState();
                    cleanupWorkOfflineTimecounter();
                    mHostActivity.onUserSignOut();
                    break;
                case ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNED_IN:
                        // A sign-in while this activity is in the background calls onUserSignOut,
                        // so the host handles the stale screen as a sign-out.
                        if (isActivityInBackground) {
                            mHostActivity.onUserSignOut();
                        }
                    break;
                default:
                    mHostActivity.onValnoRoEventOccurred(valnoRoEventId, data);
                    break;
            }
    	}
    };

    public boolean isActivityInBackground() {
        return isActivityInBackground;
    }

    public long getAutorefreshInterval() {
        return mAutorefreshInterval;
    }

    /**
     * Nothing is added when the intent or the account is null.
     */
    public void addIntentParams(Intent intent) {
        if(intent != null && mAccount != null) {
            intent.putExtra("activeAccount", mAccount);
        }
    }

    public boolean isOperationPaused() {
        return isOperationPaused;
    }

    public void setOperationPaused(boolean operationPaused) {
        isOperationPaused = operationPaused;
    }

    /** Async task to check server reachability. Returns TRUE if server is reachable */
    private class ServerReachabilityChecker extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            SystemClock.elapsedRealtime();

            // Runs on the AsyncTask worker thread, away from the main thread.
            Boolean ret = NetworkHelper.isServerReachable(mActivity);
            return ret;
        }
        @Override
        protected void onPostExecute(Boolean serverReachable) {
            // Runs on the main thread; when the server cannot be reached, updateWorkOfflineTime
            // reschedules the reminder.
            if (serverReachable) {
                showInvalidGrantDialog();
            } else {
                updateWorkOfflineTime();
            }
            super.onPostExecute(serverReachable);
        }
    }

    /**
     * Does nothing outside work-offline mode, and starts a new check only when none is running, so
     * checks never overlap.
     */
    public void promptToRenewSession() {
        if (!NetworkHelper.isWorkOffline()) {
            return;
        }
        if (mServerReachabilityChecker == null || mServerReachabilityChecker.getStatus() !=  AsyncTask.Status.RUNNING) {
            mServerReachabilityChecker = new ServerReachabilityChecker();
            mServerReachabilityChecker.execute();
        }
    }

    protected final Runnable mPromptRenewSessionRunnable = new Runnable() {
        @Override
        public void run() {
            promptToRenewSession();
        }
    };


    private void cleanupWorkOfflineTimecounter() {
        if (mWorkOfflineDialogHandler != null) {
                mWorkOfflineDialogHandler.removeCallbacks(mPromptRenewSessionRunnable);
        }
    }
    /**
     * The dialog is built later on the handler's looper, and it is skipped if the activity is in
     * the background or a dialog is already showing.
     */
    public void showInvalidGrantDialog() {
        mAlertDialoghandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isActivityInBackground && ((mAlertDialog == null)
                            || !mAlertDialog.isShowing())) {
                        // Stops the offline reminder while the dialog is up.
                        cleanupWorkOfflineTimecounter();
                        mAlertDialog =  CommonExceptionHandler.handleError
                                (mActivity, ResultCode.INVALID_OAUTH_GRANT, mHostActivity);
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Example: offline since t=100000, a call at t=450000 is past 400000, so the reachability
     * check runs now; at t=250000 the reminder is rescheduled for the remaining 150000 ms.
     */
    public void checkWorkOfflineInterval() {
        if (NetworkHelper.isWorkOffline(true)) {
            if (mWorkOfflineTime > 0 && (mWorkOfflineTime + 300000L <=SystemClock.elapsedRealtime())) {
                promptToRenewSession();
            } else {
                updateWorkOfflineTime();
            }
        } else {
             updateWorkOfflineTime();
        }
    }

    /**
     * Outside offline mode the reminder is cancelled and the timestamp cleared; inside it, any
     * queued reminder is removed first, so only one is pending.
     */
    public void updateWorkOfflineTime() {
        if (NetworkHelper.isWorkOffline()) {
            synchronized (mWorkOfflineLock) {
                if (mWorkOfflineTime > 0) {
                    cleanupWorkOfflineTimecounter();
                    // Example: started at 100000 and now 160000 give a delay of 60000, so the
                    // reminder fires in 240000 ms; a delay of 300000 or more restarts the timing
                    // from now.
                    long delay = SystemClock.elapsedRealtime() - mWorkOfflineTime ;
                    if (delay > 0 && delay < 300000L) {
                        mWorkOfflineDialogHandler.postDelayed(mPromptRenewSessionRunnable, 300000L - delay);
                    } else {
                        mWorkOfflineTime = SystemClock.elapsedRealtime();
                        mWorkOfflineDialogHandler.postDelayed(mPromptRenewSessionRunnable, 300000L);
                    }
                } else {
                    mWorkOfflineTime = SystemClock.elapsedRealtime();
                    mWorkOfflineDialogHandler.postDelayed(mPromptRenewSessionRunnable, 300000L);
                }
            }
        } else {
            cleanupWorkOfflineTimecounter();
            mWorkOfflineTime = -1;
        }
    }
}
