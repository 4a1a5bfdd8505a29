/*
 * Decides where the app goes on launch and routes the incoming intent there. Each path ends in
 * account creation, the first-time tour, a link-info screen, a document or list screen, or an
 * external app. The incoming link is first normalized: shortened links are resolved and "/ngdox"
 * links get a "#" fragment marker. Account and database migrations run next, and the flow then
 * branches on whether an active account exists. onCreate calls init directly, or, when
 * GDUtils.isBlackBerryDynamicsApp is true, leaves it to onAuthorized, which tries ssoLogin first.
 * DocumentLinkHandlerTask resolves links in the background and writes mDocumentUri, mAccount,
 * mUserDetails, mDocumentDetails and the error fields, which its onPostExecute then reads on the
 * UI thread to pick a dialog or a screen.
 */
package com.solmetro.valnoro.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;
import com.solmetro.gd.utility.GDAuthTokenCallback;
import com.solmetro.gd.utility.GDUtility;
import com.solmetro.launcher.HostingApp;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.GoodActivity;
import com.solmetro.valnoro.activity.base.ValnoRoActivityListener;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.authenticator.ValnoRoAuthActivity;
import com.solmetro.valnoro.authenticator.oauth.OAuthActivity;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.AbstractValnoRoEventListener;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.model.DrawerItem;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.ValnoroNotificationManager;
import com.solmetro.valnoro.passcode.PasscodeHelper;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.storage.db.DBMigrator;
import com.solmetro.valnoro.upload.UploadManager;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.CommonMenuHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiAnonymousClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.APIRunner;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.ValnoroSDKTokenExpiredException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.json.AccountCreationStatusRequestJson;
import com.valnoro.api.sdk.json.CreateValnoroTokenFromGoodTokenRequestJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.InvitationMessagesInfoJson;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.ListSimpleDataExternalRepositoriesSettingsJson;
import com.valnoro.api.sdk.json.ListUserAvailableSubdomainsRequestJson;
import com.valnoro.api.sdk.json.ListUserAvailableSubdomainsResponseJson;
import com.valnoro.api.sdk.json.UrlJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Acts as the launcher's command callback, as an activity listener for shared error handling, and
 * as a GD state listener. Several of the listener methods near the end are empty or return fixed
 * values; the real work runs from onCreate, onAuthorized and the activity-result and permission
 * callbacks.
 */
@SuppressWarnings("ALL")
public class LaunchActivity extends GoodActivity implements HostingApp.LauncherCommandCallback,
        ValnoRoActivityListener, GDStateListener {
    /**
     * Request code for starting SelectAccountAfterSubDomainSeparationActivity. onActivityResult
     * resumes link and account handling for any result code that comes back with this request.
     */
    public static final Integer SUBDOMAIN_SEPARATION = 5;

    /**
     * Log tag passed as a Class to WDLog debug calls, including calls made from the error handler
     * thread.
     */
    private static final Class TAG = LaunchActivity.class;

    private Account mAccount;

    /**
     * Result code chosen by DocumentLinkHandlerTask when link handling fails; onPostExecute
     * compares it with several ResultCode values to decide which dialog or screen to show.
     */
    private ResultCode mServerErrrorCode;
    /**
     * Set by DocumentLinkHandlerTask.doInBackground and read in its onPostExecute, which clears it
     * again after reporting. It is also checked mid-task so that a failed short-link resolution
     * skips the folder and document steps that follow.
     */
    private boolean isErrorOccured = false;

    public static final String ADD_USER_ACCOUNT = "ADD_USER_ACCOUNT";
    /**
     * Document details filled in by DocumentLinkHandlerTask for "doc" links. processLink and the
     * navigation-path startListActivity pass them on, the latter as the "document_detail" extra.
     */
    public FolderOrDocument mDocumentDetails = null;
    /**
     * User data cached from the server. Several paths fill it lazily (link task, HOME start,
     * file-share start, permission requests), and every list-screen intent built here adds it as
     * "user_detail" when it is non-null.
     */
    public UserDataJson mUserDetails = null;

    /**
     * Starts true and becomes false only once the crypter is initialized or no passcode is needed.
     * While true, onResume hands control to PasscodeHelper instead of resuming the link task.
     */
    private boolean isOperationPaused = true;

    /**
     * The single link-handling alert; closeAlertDialog dismisses any earlier one before a new one
     * is created, so at most one is tracked.
     */
    private AlertDialog mAlertDialog;
    /**
     * Spinner used by the short-link resolver, the GUID check, the link task and the cached-start
     * task. Every path that creates one calls closeProgessDialog first.
     */
    private ProgressDialog mProgress;
    /**
     * Spinner of the file-copy task; it is dismissed one second after the copy finishes, or by
     * closeProgessDialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Link being handled, taken from the intent data and rewritten in place as it is normalized
     * (short link resolved, scheme swapped, "#" inserted, "cag" parameter removed, sub-domain
     * corrected).
     */
    private Uri mDocumentUri;
    /**
     * Kept so a second link request does not start another task while one is running, and so
     * onPause and onResume can hide and show its spinner.
     */
    private DocumentLinkHandlerTask mDocumentLinkHandlerTask;
    private DocumentLinkHandler mDocumentLinkHandler;
    /**
     * Handler bound to the looper of errorThread. ValnoRoApiManager posts API errors to it, and
     * enableRefreshToken posts refresh-flag updates to it.
     */
    private Handler mErrorHandler;

    /**
     * Set by the link task when the user's abilities require a PIN outside an MDM environment.
     * processLink then demands a passcode before opening anything.
     */
    private boolean mLinkDocumentIsPinRequired = false;
    /**
     * Gate for the token-expired dialog raised by the error handler. It is cleared while
     * startListActivity preloads data and set again before the next screen starts.
     */
    boolean enableRefreshToken = true;
    /**
     * Monitor used to wait until the error thread has created and registered mErrorHandler.
     */
    private Object lockObject = new Object();
    /**
     * Non-null once the error thread has been started, so createAsyncErrorCatcherIfNeeded starts
     * at most one thread per activity instance.
     */
    private Thread errorThread = null;
    /**
     * Set when a file share arrives before the GD library has authorized the app.
     */
    private boolean handlingFileShareInGoodApp = false;
    /**
     * Reset to SUCCESS before switching accounts and checked afterwards to choose between opening
     * the link and showing the invalid-grant error.
     */
    private ResultCode lastResult = ResultCode.SUCCESS;

    /**
     * Request code for the storage permission asked for before shared files are copied.
     * onRequestPermissionsResult reruns handleLinkAndStartList when the permission is granted and
     * finishes otherwise.
     */
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 1111;
    /**
     * Static, so it holds for every instance in the process. ssoLogin sets it after handing a
     * token to OAuthActivity, so a later launch falls through to init.
     */
    private static boolean disableSSO = false;//when set, the automatic SSO sign-in is skipped

    public static void setDisableSSO(boolean value) {
        disableSSO = value;
    }

    /**
     * Opens the preferences screen on the launcher's request. The "fromGDLauncher" extra tells the
     * preferences screen where the request came from, and FLAG_ACTIVITY_NEW_TASK starts it in its
     * own task.
     */
    @Override
    public void onSettingsCommand() {
        final Intent settingsIntent = new Intent(this, ValnoroPreferencesActivity.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsIntent.putExtra("fromGDLauncher", true);
        startActivity(settingsIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * The activity starts with the action bar hidden
         */
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Finish when the authentication screen already runs in another task,
        // unless launched for an OAuth result or a link
        try {
            // The check is skipped for OAuth returns (an "oauth_success" extra) and for link
            // launches (intent data), because those must reach the auth flow or the link handler
            // even while the auth screen is open.
            if (!(getIntent().getExtras() != null
                    && getIntent().getExtras().getString("oauth_success") != null)
                    && getIntent().getData() == null) {
                ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                // Looks at up to 10 running tasks; a task whose base activity is
                // ValnoRoAuthActivity means the sign-in screen already owns a task, so this launch
                // ends.
                List<ActivityManager.RunningTaskInfo> RunningTask = am.getRunningTasks(10);    // argument is the maximum number of tasks to get
                for (ActivityManager.RunningTaskInfo ar : RunningTask) {
                    int id = ar.id;
                    CharSequence description = ar.description;
                    int numberOfRunningActivities = ar.numActivities;

                    if (ar.baseActivity.getShortClassName().equalsIgnoreCase(".authenticator.ValnoRoAuthActivity")) {
                        finish();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        // Under GD, init is deferred until onAuthorized runs, because the secure container must
        // authorize the app before storage or network calls.
        if (GDUtils.isBlackBerryDynamicsApp(this)) {
            return;
        } else {
            init();
        }
    }

    /**
     * Tries a single sign-on handoff on first use under GD. It runs only when there is no active
     * account and the flag is not set; every other outcome falls back to init.
     */
    private void ssoLogin() {

        if (ValnoRoAccountManager.getActiveAccountList(this).length == 0 && !disableSSO) {
            // The server name comes from the GD configuration; a missing or unreachable server
            // skips SSO.
            String tempFinal = GDUtils.getWorkspacesServerFromDynamics();
            if (tempFinal == null || !NetworkHelper.isServerReachable(tempFinal, this)) {
                init();
            } else {
                final String finalWorkspacesServer = tempFinal;
                GDUtility m_AuthUtility = new GDUtility();
                // Asks the GD runtime for a token scoped to the workspaces server; the success
                // callback receives it in the userId parameter.
                m_AuthUtility.getGDAuthToken("", finalWorkspacesServer, new GDAuthTokenCallback() {
                    @Override
                    public void onGDAuthTokenSuccess(String userId) {
                        // A null token ends the flow here without calling init.
                        if (userId == null) {
                            return;
                        }
                        try {
                            // Marks the SDK as running under GD before the anonymous client is
                            // built, so the client is set up for the container.
                            Util.setIsDynamicsApp(true);
                            ValnoRoApiAnonymousClient valnoRoApiAnonymousClient = ValnoRoComponentManager.getValnoRoApiAnonymousClient("https://" + finalWorkspacesServer, LaunchActivity.this);
                            final CreateValnoroTokenFromGoodTokenRequestJson requestJson = new CreateValnoroTokenFromGoodTokenRequestJson();
                            requestJson.setGoodToken(userId);
                            AsyncTask<Void, Void, String> createGoodTokenTask = new AsyncTask<Void, Void, String>() {
                                @Override
                                protected String doInBackground(Void... completionStatus) {
                                    String res = null;
                                    try {
                                        // Exchanges the GD token for a service token; an SDK
                                        // failure is only printed and yields null.
                                        res = valnoRoApiAnonymousClient.createValnoroTokenFromGoodToken(requestJson).getToken();
                                    } catch (ValnoroSDKException e1) {
                                        e1.printStackTrace();
                                    }
                                    return res;
                                }
                            };
                            // get() blocks this callback's thread until the exchange finishes on
                            // the thread pool. A null or empty token falls back to init.
                            String output = createGoodTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
                            if (output != null && !output.equals("")) {
                                final Intent main = new Intent(LaunchActivity.this, OAuthActivity.class);
                                main.putExtra("DynamicsSSOAuth", output);
                                main.putExtra("server_url", "https://" + finalWorkspacesServer);
                                // OAuthActivity completes sign-in with the exchanged token. SSO is
                                // then disabled so the next launch of this activity goes straight
                                // to init, and this instance finishes.
                                startActivity(main);
                                LaunchActivity.setDisableSSO(true);
                                finish();
                            } else {
                                init();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            init();
                        }
                    }

                    @Override
                    public void onGDAuthTokenFailure(int actionFailed, String errorMessage) {
                        init();
                    }
                });
            }
        } else {
            init();
        }
    }

    /**
     * Returns true only for a plain launch (no intent data and no "oauth_success" extra) with at
     * least one active account but no database. Example: one account and
     * ValnoRoComponentManager.dbExists false gives true; no accounts, or any link launch, gives
     * false.
     */
    private boolean deviceSettingsStorageClearDetected() {

        /* Not checked when the app is launched by a link or by a sign-in that just added the account.
         * Otherwise, accounts without a database mean
         * that the app storage was cleared.
         */
        if (getIntent() != null && getIntent().getData() == null && getIntent().getStringExtra("oauth_success") == null) {

            Account[] accounts = ValnoRoAccountManager.getActiveAccountList(this);
            if (accounts != null && accounts.length > 0) {
                if (ValnoRoComponentManager.dbExists(this))
                    return false;

                return true;
            }
        }

        return false;
    }

    private void init() {
        // Marks the app as not yet initialized from cache. handleLinkAndStartListWithAccount sets
        // it when a database exists, and startListActivity shows its spinner only while it is
        // false.
        NetworkHelper.setIsAppInit(false);
        // Runs before any database is opened, since it inspects the databases directory as it was
        // left by a previous install.
        handleWhatsNewOnUpgradeFromOldVersions(this);

        // Holds whether the app runs under GD; it switches SDK behaviour and logging.
        boolean bSdcardAuthenticatorCode = GDUtils.isBlackBerryDynamicsApp(this);
        Util.setIsDynamicsApp(bSdcardAuthenticatorCode);

        // Under GD, logs go to WDLog's own sink unless the use_logcat string resource parses as
        // "true".
        WDLog.setDynamicsApp(bSdcardAuthenticatorCode && !Boolean.valueOf(getString(R.string.use_logcat)));

        Util.setIsDynamicsAppOnLocalEnv(GDUtils.isBlackBerryDynamicsAppOnLocalEnv(this));

        /* Accounts exist without a database: the app storage was cleared,
         * so remove the accounts and start clean.
         */
        if (deviceSettingsStorageClearDetected()) {
            ValnoroSDKUtils.removeAllAccounts(this);
            ValnoroSDKUtils.clearApplicationData(this);
        }

        //Create instance
        ValnoroNotificationManager.getInstance(this);

        /* An OAuth authorization code in the launch data is passed on to the OAuth activity
         */
        if (getIntent() != null && getIntent().getData() != null
                && getIntent().getData().getQueryParameter("code") != null) {
            String authorizationCode = getIntent().getData().getQueryParameter("code");
            try {
                Class<?> activityClass = Class.forName("com.solmetro.valnoro.authenticator.oauth.OAuthActivity");
                Intent activity = new Intent(this, activityClass);
                activity.putExtra("code", authorizationCode);
                startActivity(activity);
                return;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Link handling continues in initAferGetLongUriFromData, either at once or after a
        // shortened link has been resolved on a background thread.
        getLongUriFromData();


    }

    /**
     * Runs once the link is in long form. Unlock and activation links leave the app, first-time
     * and add-account requests start account creation, and otherwise the error catcher is set up
     * before the passcode gate decides whether to handle the link now.
     */
    private void initAferGetLongUriFromData() {
        /* handle Unlock link
         *  if other application accept this link - open it in that application
         *  otherwise open it in the browser
         */
        if (isUnLockLink()) {
            return;
        }

        // Account activation, unlock and forgot-password pages under "/ngdox/oauth" are web flows,
        // so they open in the external browser and this activity ends.
        if (mDocumentUri != null && mDocumentUri.toString().contains("/ngdox/oauth") &&
                (mDocumentUri.toString().contains("/up/activate") || mDocumentUri.toString().contains("/up/unlock") ||
                        mDocumentUri.toString().contains("/forgotPassword"))) {
            ValnoroSDKUtils.openInExternalBrowser(mDocumentUri, this);
            this.finish();
            return;
        }

        // getInt returns 0 for a missing key, so only a negative "firstTimeSelection" enters here.
        // For example, -3 or -4 starts sign-up, -1 or -2 starts sign-in, and any other negative
        // value finishes. There is no return afterwards, so the rest of this method still runs.
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt("firstTimeSelection") < 0) {
            int selection = getIntent().getExtras().getInt("firstTimeSelection");

            switch (selection) {
                case -4:
                case -3:
                    createAccount(true, false);
                    break;
                case -2:
                case -1:
                    createAccount(false, false);
                    break;
                default:
                    finish();
            }
        }

        // An explicit add-account request from inside the app starts sign-in and ends this
        // activity without touching links.
        if ((getIntent().getExtras() != null && getIntent().getExtras().getBoolean(ADD_USER_ACCOUNT))) {
            /*
             *  Adding a new account from within ValnoRo
             */
            createAccount(false, false);
            finish();
            return;
        }
        // Screenshot blocking is applied before any content or list screen is opened from here.
        ValnoroSDKUtils.blockScreenshots(this);

        // The error handler must be registered with ValnoRoApiManager before the API calls that
        // follow, because API errors are reported through it.
        createAsyncErrorCatcherIfNeeded();
        // Uploads are switched to active on each launch that gets this far.
        UploadManager.getUploadManager(this).setUploadState(UploadManager.UploadState.ACTIVE);

        ValnoroSecureDataCrypter wdCrypter = ValnoroSecureDataCrypter.getInstance();
        // Link handling starts now only if the crypter already holds a key or no passcode is
        // needed. Otherwise onResume runs PasscodeHelper, and onActivityResult resumes handling
        // when request 0 or 3 comes back cancelled.
        if (wdCrypter.isInitialized() || !PasscodeHelper.shouldAskForPasscode(this)) {
            isOperationPaused = false;
            handle_Link_Account_List();
        } else {
            isOperationPaused = true;
        }

    }


    /**
     * handle old version migration - sets the what's-new version to null when the
     * databases dir holds a database whose name does not start with "http"
     */

    private void handleWhatsNewOnUpgradeFromOldVersions(Context ctx) {
        if (ValnoroSDKUtils.getSharedPreferences(this).getString(
                "what_is_new_version", null) == null) {
            try {
                File dbPath = new File(ctx.getFilesDir().getAbsolutePath() + "/../databases");
                boolean bIsOldVersion = false;
                if (dbPath.list() != null && new File(ctx.getFilesDir().getAbsolutePath()
                        + "/../databases").list().length > 0) {
                    for (String dbFile : new File(ctx.getFilesDir().getAbsolutePath()
                            + "/../databases").list()) {
                        if (!dbFile.startsWith("http")) {
                            bIsOldVersion = true;
                            break;
                        }
                    }
                }
                if (bIsOldVersion)
                    ValnoroSDKUtils.getSharedPreferences(this).edit().putString(
                            "what_is_new_version", null).commit();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }


    /**
     * Clears app data when there is no active account but a databases directory exists. A failure
     * to read the accounts counts as having no accounts.
     */
    private void cleanAppDataIfRequired() {
        boolean isExist = false;
        try {
            Account[] accounts = ValnoRoAccountManager
                    .getActiveAccountList(this);
            isExist = accounts == null || accounts.length <= 0 ? false : true;
        } catch (Exception e) {
            System.out.print("Couldn't get account info - " + e.getMessage());
        }
        if (!isExist
                && new File(getFilesDir().getParent() + "/databases").exists()) {
            ValnoroSDKUtils.clearApplicationData(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An add-account request on a running instance picks sign-up for a link containing
        // "createAccount=true" and sign-in otherwise. It falls back to the data of the current
        // intent when no link is stored yet.
        if (intent.getExtras() != null && intent.getExtras().getBoolean(ADD_USER_ACCOUNT)) {
            if (mDocumentUri == null)
                mDocumentUri = getIntent().getData();

            if (mDocumentUri != null && mDocumentUri.toString().contains("createAccount=true"))
                createAccount(true, true);
            else
                createAccount(false, false);
        }

        // A share that arrives while no link is stored replaces the activity intent, so later
        // getIntent calls read the shared data and extras.
        if (mDocumentUri == null && Intent.ACTION_SEND.equals(intent.getAction())) {
            mDocumentUri = intent.getData();
            setIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 0 and 3 resume only when cancelled, but SUBDOMAIN_SEPARATION resumes for any
        // result. Each clears the pause flag and reruns the full migration and link routing.
        if ((requestCode == 3 && resultCode == RESULT_CANCELED)
                || (requestCode == 0 && resultCode == RESULT_CANCELED)
                || requestCode == LaunchActivity.SUBDOMAIN_SEPARATION) {
            this.isOperationPaused = false;
            handle_Link_Account_List();
        }

        // result of ShowLinkInfoActivity
        if (requestCode == ShowLinkInfoActivity.LINK_INFO_RESULT) {
            mCalledFromLinkInfo = CallFromLink.AFTER_ON_RESULT;
            switch (resultCode) {
                case ShowLinkInfoActivity.LINK_INFO_RESULT_REGISTER:
                    createAccount(true, mDocumentUri != null);
                    finish();
                    break;
                case ShowLinkInfoActivity.LINK_INFO_RESULT_SIGN_IN:
                    createAccount(false, mDocumentUri != null);
                    finish();
                    break;
                case ShowLinkInfoActivity.LINK_INFO_RESULT_TOUR:
                    startFirstTimeTour(this);
                    break;
                default:
                    finish();
                    break;
            }

        }
    }


    /**
     * Tracks the resume cycles after returning from the link info screen
     */
    private enum CallFromLink {
        NONE, AFTER_ON_RESULT, AFTER_ON_RESUME
    }

    private CallFromLink mCalledFromLinkInfo = CallFromLink.NONE;

    /**
     * Normalizes the link, lets unlock links leave the app, and then routes by whether an active
     * account exists: with one, to handleLinkAndStartListWithAccount; without one, to the tour
     * when there is no link, or to link-based sign-in when there is.
     */
    private void handleLinkAndStartList() {

        //Remove the share document notification
        NotificationUtils.removeNotification(this, 402);

        if (mDocumentUri != null) {

            String url = mDocumentUri.toString();
            /* Links without the "#" fragment marker after /ngdox
             * are rewritten to include it.
             */
            if (url.contains("/ngdox") && !url.contains("/ngdox/s/") && !url.contains("/ngdox/#")) {
                mDocumentUri = Uri.parse(url.replace("/ngdox", "/ngdox/#"));
            }
        }

        if (isUnLockLink()) {
            return;
        }
        mAccount = ValnoRoAccountManager.getActiveAccount(this);
        if (mAccount != null) {
            handleLinkAndStartListWithAccount();
        } else {
            if (mDocumentUri == null) {
                // Outside GD, the document provider roots are told to refresh so the system file
                // picker reflects the account state before the tour opens.
                if (!GDUtils.isBlackBerryDynamicsApp(this)) {
                    this.getContentResolver().notifyChange(DocumentsContract.buildRootsUri(
                            "com.valnoro.android.service.provider.files"), null);
                }
                startFirstTimeTour(this);
            } else {
                handleLinkAndStartListNoAccount();
            }
        }
    }

    /**
     * Handles three cases in order: a file share (copy the files and open the list), a link (start
     * DocumentLinkHandlerTask or a special action), and a plain launch (prime the cache and open
     * the list).
     */
    private void handleLinkAndStartListWithAccount() {
        if (DocumentLinkHandler.isFileLink(getIntent().getAction())) {
            try {
                // A file share is refused when local-storage upload is not allowed, unless the
                // intent came from inside the GD context.
                if (!GDUtils.isUploadFromLocalStorageAllowed(this) && (getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("gdContext", false))) {
                    Toast.makeText(this, getString(R.string.external_repository_user_not_found), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                Uri fileUri = null;
                try {
                    // Single shares carry one EXTRA_STREAM Uri and multiple shares carry a list
                    // under the same key; each read is wrapped because the other type makes it
                    // throw.
                    fileUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                List<Uri> uriList = null;
                try {
                    uriList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                // Sources are tried in this order: the stream list, the single stream, the stored
                // link, then the text of each clip item. Clip items with no text are skipped, and
                // the result can be an empty list.
                if (uriList == null) {
                    uriList = new ArrayList<>();
                    if (fileUri == null) {
                        if (mDocumentUri == null) {
                            if (Build.VERSION.SDK_INT >= 16) {
                                if (getIntent().getClipData() != null) {
                                    for (int i = 0; i < getIntent().getClipData().getItemCount(); i++) {
                                        //skip empty clip items
                                        if (getIntent().getClipData().getItemAt(i) != null && getIntent().getClipData().getItemAt(i).getText() != null) {
                                            uriList.add(Uri.parse(getIntent().getClipData().getItemAt(i).getText().toString()));
                                        }
                                    }
                                }
                            }
                        } else {
                            uriList.add(mDocumentUri);
                        }
                    } else {
                        uriList.add(fileUri);
                    }
                }

                //If the open-in action is used from HomePageActivity
                boolean fromHomePage = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("from_home_page", false);
                startListActivity(fromHomePage, this, mAccount, uriList);
            } catch (GDNotAuthorizedError e) {
                /*
                 * Dynamics is not authorized yet; remember that a file share is pending.
                 */
                handlingFileShareInGoodApp = true;
            }
            return;
        } else if (mDocumentUri != null) {
            // A link handler bound to the active account parses and resolves every link check that
            // follows.
            mDocumentLinkHandler = ValnoRoAPIClientFactory.getValnoRoDocumentLinkHandler(this, mAccount);

            // Permission-request extras (from a notification) go straight to the approval screen,
            // and this activity ends.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("permission_request")) {
                managePermissionRequestAction((BaseJson) getIntent().getExtras().get("permission_request"), (String) getIntent().getExtras().get("workspace"));
                finish();
                return;
            } else if (mDocumentLinkHandler.isPermissionRequestsLink(mDocumentUri)) {
                // Clears the drawer selection when it already shows permission requests, so the
                // list screen selects and reloads it again.
                if (NavigationListAdapter.getItemSelected() != null && NavigationListAdapter.getItemSelected().getItemType() == DrawerItem.DrawerItemType.PERMISSION_REQUESTS) {
                    NavigationListAdapter.resetItemSelected();
                }
                openList("permission_requests_list", mAccount);
                finish();
                return;
            }

            // A task already running means a link is being handled; starting another would run two
            // resolutions against the same shared fields.
            if (mDocumentLinkHandlerTask != null && mDocumentLinkHandlerTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            } else if (mDocumentLinkHandler.validateUri(mDocumentUri) || mDocumentUri.toString().endsWith("/ngdox/#/")) {
                if (mDocumentUri.toString().startsWith("valnoro://")) {
                    mDocumentUri = Uri.parse(mDocumentUri.toString().replace("valnoro://", "https://"));
                }
                // A link for another signed-in account needs confirmation before switching;
                // otherwise the link task runs on the current account.
                Account matchingDifferentAccount = mDocumentLinkHandler.getLinkToDifferentExistingAccount(this, mDocumentUri);
                if (matchingDifferentAccount != null) {
                    String serverUrl = mDocumentLinkHandler.extractServerFromUrl(mDocumentUri);
                    confirmServerSwitch(this, serverUrl, matchingDifferentAccount);
                } else {
                    // When GD blocks copying into the app, links from outside the GD context are
                    // refused.
                    if (GDUtils.isGoodBlockCopyToApp(this) && (getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("gdContext", false))) {
                        Toast.makeText(this, getString(R.string.external_repository_user_not_found), Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    mDocumentLinkHandlerTask = new DocumentLinkHandlerTask();
                    mDocumentLinkHandlerTask.execute();
                }
            } else if (mDocumentUri.toString().endsWith("/invalidShortenUrl/")) {
                // A short link that the server marked invalid shows the invalid-link dialog, whose
                // button opens the plain list.
                new DocumentLinkHandlerTask().showLinkHandlingAlertMessage(this, getString(R.string.short_url_invalid_title), getString(R.string.short_url_invalid_message), true);
            } else if (!mDocumentUri.toString().endsWith("/documents")) {
                if (GDUtils.isBlackBerryDynamicsApp(this)) {
                    if (mDocumentUri.toString().contains("/openInBrowser") || mDocumentUri.toString().contains("/afterPasswordChange")) {
                        ValnoRoAuthActivity.startActivity(this, true);
                    } else {
                        ValnoroSDKUtils.openInExternalBrowser(mDocumentUri, this);
                    }
                } else {
                    Toast.makeText(this, getText(R.string.Invalid_doc_link), Toast.LENGTH_LONG).show();
                    startListActivity(this, mAccount);
                }
            } else {
                startListActivity(this, mAccount);
            }
        } else {
            // Plain launch: cached workspace and repository lists are dropped, so the list screen
            // does not show data from an earlier account.
            ValnoroSingleton.setAllWorkspaces(null);
            NavigationListAdapter.clearSelections();
            ValnoroSingleton.setExternalRepositories(null);
            // A server properties file for the account shows that a cache exists; in that case the
            // cache is opened here, so the list can start without a spinner.
            boolean isDbExist = new File(getFilesDir() + File.separator + (ValnoRoAccountManager.getServerPropertiesFileName(mAccount, this))).exists();
            boolean dbEmpty = false;
            if (isDbExist) {
                NetworkHelper.setIsAppInit(true);
                byte[] passcode;

                ValnoroSecureDataCrypter wdCrypter = ValnoroSecureDataCrypter.getInstance();
                // The crypter needs a key before the encrypted cache can be read: the stored
                // passcode when one is set, otherwise the account's default passcode.
                if (!wdCrypter.isInitialized()) {
                    if (ValnoRoAccountManager.isPasscodeSet(this))
                        passcode = ValnoRoAccountManager.getStoredPasscode(this).getBytes();
                    else
                        passcode = ValnoRoAccountManager.getDefaultPasscode(this, this.mAccount);
                    wdCrypter.init(this, passcode);
                }

                ValnoRoApiClient valnoRoApiClient = null;
                try {
                    ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(this, mAccount, true);
                    if (apiManager != null) {
                        valnoRoApiClient = apiManager.getCacheOnlyApiClient();
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                if (valnoRoApiClient != null) {
                    try {
                        try {
                            // Builds the set of external repository types to list from the cache.
                            // The CMIS and SharePoint variants are requested unconditionally.
                            ValnoRoApiClient externalReposApiClient = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();
                            ListSimpleDataExternalRepositoriesSettingsJson externalRepositorySettingsJson = new ListSimpleDataExternalRepositoriesSettingsJson();
                            Set<ExternalRepositoryType> externalRepositoryTypes = new HashSet<>();
                            externalRepositoryTypes.add(ExternalRepositoryType.CMIS);
                            externalRepositoryTypes.add(ExternalRepositoryType.GEMS_CMIS);
                            externalRepositoryTypes.add(ExternalRepositoryType.GEMS_CMIS_ONLINE);
                            externalRepositoryTypes.add(ExternalRepositoryType.GEMS_ONE_DRIVE);
                            externalRepositoryTypes.add(ExternalRepositoryType.GEMS_SHAREPOINT);
                            externalRepositoryTypes.add(ExternalRepositoryType.GEMS_SHAREPOINT_ONLINE);
                            externalRepositoryTypes.add(ExternalRepositoryType.SHAREPOINT_V30);
                            // The optional types are added only when ServerDependentValues holds a
                            // value for them. For example, with no DROPBOX value the set has 7 or
                            // 9 types instead of 8 or 10.
                            Object externalRepositoriesImanageServices = ServerDependentValues.getValue(
                                    ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE);
                            if (externalRepositoriesImanageServices != null) {
                                externalRepositoryTypes.add(ExternalRepositoryType.IMANAGE);
                            }
                            externalRepositoriesImanageServices = ServerDependentValues.getValue(
                                    ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE_CLOUD);
                            if (externalRepositoriesImanageServices != null) {
                                externalRepositoryTypes.add(ExternalRepositoryType.IMANAGE_CLOUD);
                            }
                            //dropbox is requested only when the server provides a value for it
                            Object externalRepositoriesDropboxService = ServerDependentValues.getValue(
                                    ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_DROPBOX);
                            if (externalRepositoriesDropboxService != null) {
                                externalRepositoryTypes.add(ExternalRepositoryType.DROPBOX);
                            }
                            externalRepositorySettingsJson.setExternalRepositoryTypes(externalRepositoryTypes);
                            ValnoroSingleton.setExternalRepositories(
                                    ValnoroUtils.listExternalRepositories(externalReposApiClient, externalRepositorySettingsJson));
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }

                        // An empty or missing workspace list, or an SDK error, marks the cache as
                        // empty.
                        ItemListJson wdRooms = ValnoroUtils.listRoomsByType(valnoRoApiClient, true, false, true, null);
                        if (wdRooms != null && wdRooms.getItems() != null && wdRooms.getItems().size() > 0) {
                            dbEmpty = false;
                        } else {
                            dbEmpty = true;
                        }
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                        dbEmpty = true;
                    }
                } else {
                    dbEmpty = true;
                }

                // With an empty cache, the app is marked uninitialized and the database,
                // background caching and API components are torn down. startListActivity then
                // rebuilds them from the server behind a spinner.
                if (dbEmpty) {
                    NetworkHelper.setIsAppInit(false);
                    if (ValnoRoComponentManager.getValnoRoApiManager() != null) {
                        ValnoRoComponentManager.getValnoRoApiManager().closeDB();
                    }
                    BackgroundUpdateManager.getBackgroundUpdateManager(this, mAccount, null).stopCaching();
                    ValnoRoComponentManager.clear();
                }
            }

            startListActivity(this, mAccount);
        }
    }

    /**
     * Handles a link when no account can open it. Under GD, "openInBrowser" links go to the auth
     * screen in a fresh task. Otherwise the link and its host are stored for use after sign-in,
     * and the sign-up or sign-in choice follows.
     */
    private void handleLinkAndStartListNoAccount() {
        String mDocumentUriString = mDocumentUri.toString();

        if (GDUtils.isBlackBerryDynamicsApp(this) && mDocumentUriString.contains("openInBrowser")) {
            Intent intent = new Intent(this, ValnoRoAuthActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setData(mDocumentUri);
            startActivity(intent);
            return;
        }

        //If we still don't have account, store the link so we will be able to use it after sign in.
        ValnoroSDKUtils.getSharedPreferences(this).edit().putString("last_document_url", mDocumentUri.toString()).commit();
        String link = mDocumentUri.toString();
        int pos = link.indexOf("//");
        String serverUrl = link.substring(pos + 2, link.indexOf('/', pos + 2));
        String host = serverUrl.split(":")[0];

        ValnoroSDKUtils.getSharedPreferences(this).edit().putString("link_server_host", host).commit();

        handleLinkAndStartListNoAccountAfterSolveShortLink(host);
    }

    /**
     * Reads a "cag" GUID from the link. When it matches the 8-4-4-4-12 hex pattern, it is removed
     * from the link and the server is asked whether that GUID belongs to a registered
     * username/password account.
     */
    private void handleLinkAndStartListNoAccountAfterSolveShortLink(final String host) {

        String guid = null;
        try {
            List<String> sGuid = getUrlParameters(mDocumentUri.toString()).get("cag");
            if (sGuid != null) {

                String linkGuid = sGuid.get(0);
                if (!TextUtils.isEmpty(linkGuid)) {
                    Pattern p = Pattern.compile("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}");
                    Matcher m = p.matcher(linkGuid);
                    if (m.matches()) {
                        // remove the "cag" parameter from the link
                        String link = mDocumentUri.toString();
                        int posOfCag = link.indexOf("cag");
                        if (posOfCag > 0) {
                            link = link.substring(0, posOfCag - 1) + link.substring(posOfCag + 3 + 1 + linkGuid.length());
                            mDocumentUri = Uri.parse(link);
                        }
                        guid = linkGuid;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }

        // The check runs on the thread pool behind a non-cancelable spinner.
        if (guid != null) {
            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    closeProgessDialog();
                    mProgress = ProgressDialog.show(LaunchActivity.this, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true, false, null);
                    mProgress.setCanceledOnTouchOutside(false);
                }

                @Override
                protected Boolean doInBackground(String... args) {
                    String host = args[0];
                    String guid = args[1];

                    // Defaults to registered, so a missing host or GUID, or an SDK error, leads to
                    // the sign-in path.
                    Boolean registerdAccount = true;
                    if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(guid)) {
                        try {
                            AccountCreationStatusRequestJson request = new AccountCreationStatusRequestJson();
                            request.setUsernamePasswordAccountCreationGuid(guid);

                            ValnoRoApiAnonymousClient client = ValnoRoComponentManager.getValnoRoApiAnonymousClient("https://" + host, LaunchActivity.this);
                            registerdAccount = client.getUsernamePasswordAccountCreationStatus(request).getUserPasswordRegisteredAccount().booleanValue();
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }

                    return registerdAccount;
                }

                @Override
                protected void onPostExecute(Boolean registeredAccount) {
                    super.onPostExecute(registeredAccount);
                    closeProgessDialog();

                    // Registered users see the link info screen (forced, so the "createAccount"
                    // flag is ignored) or go straight to sign-in; unregistered users go to sign-up
                    // with the link kept.
                    if (registeredAccount) {
                        if (!ShowLinkInfoActivityIfNeeded(mDocumentUri, true)) {
                            createAccount(false, true);
                        }
                    } else {
                        createAccount(true, true);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host, guid);
        } else {
            if (!ShowLinkInfoActivityIfNeeded(mDocumentUri)) {
                createAccount(false, true);
            }
        }
    }

    /**
     * Same check without force, so a "createAccount=true" link lets the info screen offer
     * registration.
     */
    public boolean ShowLinkInfoActivityIfNeeded(Uri linkUrl) {
        return ShowLinkInfoActivityIfNeeded(linkUrl, false);
    }

    /**
     * Starts ShowLinkInfoActivity for result and returns true only when the link has a "filename"
     * parameter and an "ownerAddress" or "ownerName" one; any other link, or a null one, returns
     * false. The host shown is read from mDocumentUri.
     */
    public boolean ShowLinkInfoActivityIfNeeded(Uri linkUrl, boolean force) {
        if (linkUrl == null) {
            return false;
        } else {
            String link = mDocumentUri.toString();
            int pos = link.indexOf("//");
            String serverUrl = link.substring(pos + 2, link.indexOf('/', pos + 2));
            String host = serverUrl.split(":")[0];

            try {
                Map<String, List<String>> params = getUrlParameters(linkUrl.toString());
                List<String> linkOwnerEmails = params.get("ownerAddress");
                List<String> linkOwnerNames = params.get("ownerName");
                List<String> linkFileName = params.get("filename");
                List<String> linkCreateAccountString = params.get("createAccount");

                if ((linkOwnerEmails != null || linkOwnerNames != null) && linkFileName != null) {
                    Intent intent = new Intent(this, ShowLinkInfoActivity.class);

                    if (linkOwnerEmails != null && linkOwnerEmails.size() > 0)
                        intent.putExtra("link_owner_email", linkOwnerEmails.get(0));

                    intent.putExtra("link_file_name", linkFileName.get(0));

                    if (linkOwnerNames != null && linkOwnerNames.size() > 0)
                        intent.putExtra("link_owner_name", linkOwnerNames.get(0));

                    // Example: "createAccount=TRUE" without force gives true, and any value with
                    // force gives false.
                    intent.putExtra("link_create_account", (linkCreateAccountString != null && linkCreateAccountString.size() > 0 && linkCreateAccountString.get(0).equalsIgnoreCase("true")) && !force);

                    intent.putExtra("link_host", host);
                    startActivityForResult(intent, ShowLinkInfoActivity.LINK_INFO_RESULT);

                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                WDLog.getLog().printStackTrace(e);
            }

            return false;
        }
    }

    /**
     * Starts the add-account flow. onAccountAdded receives the result and passes it to
     * processAddAccountResponse; isSignUp chooses registration, and createAccountFromLink tells
     * the flow that a stored link should be used.
     */
    private void createAccount(boolean isSignUp, boolean createAccountFromLink) {
        ValnoRoAccountManager.createAccount(this, new onAccountAdded(), this.getLocalClassName(), getPackageName(),
                new Handler(new OnError()), isSignUp, createAccountFromLink);
    }

    @Override
    protected void onPause() {
        // Only the spinner of a running link task is hidden; the task keeps running and onResume
        // shows it again.
        if (mDocumentLinkHandlerTask != null && mDocumentLinkHandlerTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDocumentLinkHandlerTask.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the window goes away.
        closeProgessDialog();
        closeAlertDialog();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Walks the CallFromLink states, so link handling reruns only on the second resume after
        // the link info screen returns.
        switch (mCalledFromLinkInfo) {
            case AFTER_ON_RESULT:
                mCalledFromLinkInfo = CallFromLink.AFTER_ON_RESUME;
                break;
            case AFTER_ON_RESUME:
                mCalledFromLinkInfo = CallFromLink.NONE;
                this.handle_Link_Account_List();
                return;
            default:
                break;
        }


        // When not paused, a running link task gets its spinner back. When paused, PasscodeHelper
        // decides whether to show the lock. A GDNotAuthorizedError at that point only means GD has
        // not authorized yet.
        if (!this.isOperationPaused) {
            if (mDocumentLinkHandlerTask != null && mDocumentLinkHandlerTask.getStatus() == AsyncTask.Status.RUNNING) {
                mDocumentLinkHandlerTask.resume();
            }
        } else {
            try {
                PasscodeHelper.onActivityResume(this);
            } catch (GDNotAuthorizedError e) {
                WDLog.getLog().debug(getClass(), "GD not autorized yet");
            }
        }
    }

    /**
     * Builds a navigation path from the room id and folders in a "documents" link, with no
     * document guid, and opens it.
     */
    private void openFile(Uri uri, Account account) {
        try {
            String navigationPath = DocumentLinkHandler.getDocumentPath(mDocumentLinkHandler.getRoomId(uri),
                    mDocumentLinkHandler.getFoldersFromUri(uri), null);

            openFile(navigationPath, account);
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Opens the list at the given path with a forced refresh and ends this activity. An empty path
     * opens the list at its default place.
     */
    private void openFile(String navigationPath, Account account) {
        startListActivity(this, account, navigationPath, true);
        finish();
    }

    /**
     * Opens the list screen in the given section ("workspaces_list", "inbox_list",
     * "sent_item_list", "permission_requests_list") with a forced refresh. finish is posted to the
     * main looper, so it runs after startActivity has returned. A null account does nothing.
     */
    private void openList(String type, Account account) {
        if (account != null) {
            Intent intent = new Intent(LaunchActivity.this, getActivityForDevice());
            intent.putExtra("activeAccount", account);
            if (mUserDetails != null)
                intent.putExtra("user_detail", mUserDetails);
            intent.putExtra("nav_list_type", type);
            intent.putExtra("force_refresh", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * Builds the list intent for a resolved link. mDocumentLinkHandler must already be set,
     * because getLinkAction is called on it even when mDocumentUri is null.
     */
    private void startListActivity(Context mContext, Account account, String navigationPath, boolean refresh) {
        if (account != null) {
            Intent intent = new Intent(mContext, getActivityForDevice());
            intent.putExtra("activeAccount", account);
            if (mUserDetails != null)
                intent.putExtra("user_detail", mUserDetails);
            if (!TextUtils.isEmpty(navigationPath)) {
                intent.putExtra("navigation_path", navigationPath);
            }
            if (mDocumentDetails != null)
                intent.putExtra("document_detail", mDocumentDetails);
            intent.putExtra("force_refresh", refresh);
            intent.putExtra("file_link_action", mDocumentLinkHandler.getLinkAction(mDocumentUri));
            // CMIS flags come from the fragment: "/transient/" or "/iManage/" marks a CMIS link,
            // and "/iManage/" also marks an iManage one.
            intent.putExtra("link_is_link_cmis", mDocumentUri != null
                    && mDocumentUri.getFragment() != null
                    && (mDocumentUri.getFragment().contains("/transient/") || mDocumentUri
                    .getFragment().contains("/iManage/")));
            intent.putExtra("link_is_link_imanage", mDocumentUri != null
                    && mDocumentUri.getFragment() != null
                    && mDocumentUri.getFragment().contains("/iManage/"));
            String documentLinkComments;
            /*
             *  Get the document link comments part of the link.
             */
            if (mDocumentUri != null
                    && mDocumentUri.getFragment() != null) {
                // The fragment is parsed as its own Uri to read its query. Example: fragment
                // "/ws/1/d?comment=5&reply=7" gives comment "5" and reply "7". The reply is added
                // only when a comment exists.
                documentLinkComments = Uri.parse(mDocumentUri.getFragment()).getQueryParameter("comment");
                intent.putExtra("document_link_comments", documentLinkComments);
                if (documentLinkComments != null) {
                    intent.putExtra("document_link_comments_reply", Uri.parse(mDocumentUri.getFragment())
                            .getQueryParameter("reply"));
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Preloads the account's data in the background and then opens the home or list screen. The
     * initialization runs on the thread pool, because it may open the database and contact the
     * server.
     */
    private void startListActivity(Context mContext, Account account) {
        if (account != null) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The token-expired dialog is suppressed during the preload, so the user is
                    // not sent to re-sign-in in the middle of a launch; onPostExecute turns it
                    // back on.
                    enableRefreshToken(false);
                    closeProgessDialog();
                    // No spinner is shown when the cache was already opened in
                    // handleLinkAndStartListWithAccount.
                    if (!NetworkHelper.isAppInit()) {
                        mProgress = ProgressDialog.show(LaunchActivity.this, getResources().getString(R.string.loading),
                                getResources().getString(R.string.please_wait), true, false, null);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                }

                @Override
                protected Boolean doInBackground(Void... args) {
                    byte[] passcode;
                    // Same key choice as the cached-start path: the stored passcode when set,
                    // otherwise the account default, applied only if the crypter has no key yet.
                    if (ValnoRoAccountManager.isPasscodeSet(mContext))
                        passcode = ValnoRoAccountManager.getStoredPasscode(mContext).getBytes();
                    else
                        passcode = ValnoRoAccountManager.getDefaultPasscode(mContext, account);

                    ValnoroSecureDataCrypter wdCrypter = ValnoroSecureDataCrypter.getInstance();

                    if (!wdCrypter.isInitialized()) {
                        wdCrypter.init(mContext, passcode);
                    }

                    try {
                        // Called by ServerDependentValues when the account's server settings
                        // change; it re-registers notifications and refreshes external
                        // repositories.
                        ServerDependentValues.RegisterAccountCallback argA = new ServerDependentValues.RegisterAccountCallback() {
                            public void registerAccountIfChanged(final Context context, final ValnoRoApiManager manager) {
                                ValnoroNotificationManager.getInstance(context).registerAccountIfChanged(manager);
                                ValnoroUtils.updateExternalRepos(true);
                            }
                        };
                        ValnoRoComponentManager.getValnoRoApiManager(mContext, account, NetworkHelper.isAppInit(), argA);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                        return false;
                    }

                    ValnoRoApiClient valnoRoApiClient = null;
                    try {
                        valnoRoApiClient = ValnoRoComponentManager.getValnoRoApiManager(mContext, account).getCacheOnlyApiClient();
                    } catch (ValnoroSDKException e) {
                        e.printStackTrace();
                    }

                    // Stops only when there is no cache client and the external repository refresh
                    // also fails.
                    if (valnoRoApiClient == null && !ValnoroUtils.updateExternalRepos(true)) {
                        return false;
                    }

                    //Load the workspaces.
                    try {

                        ItemListJson wdRooms = null;
                        if (valnoRoApiClient != null) {
                            wdRooms = ValnoroUtils.listRoomsByType(valnoRoApiClient, true, false, true, null);
                        } else {
                            wdRooms = null;
                        }

                        // If the cache has no workspaces, the synced cache client fetches them
                        // from the server.
                        if (wdRooms == null || wdRooms.getItems() == null || wdRooms.getItems().size() == 0) {
                            valnoRoApiClient = ValnoRoComponentManager.getValnoRoApiManager(mContext, account).getSyncedCacheApiClient();
                            wdRooms = ValnoroUtils.listRoomsByType(valnoRoApiClient, true, false, true, null);
                        }
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                    ValnoroUtils.updateWorkspacesInSingleton(mContext, account, true);

                    // When the server supports room separation and no workspaces are known, each
                    // external repository is probed in turn until one returns rooms. Failures are
                    // logged and the next one is tried.
                    if ((ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) == null)) {
                    } else if ((ValnoroSingleton.getAllWorkspaces() == null || ValnoroSingleton.getAllWorkspaces().size() == 0) && ValnoroSdkCmis.getExternalRepos().size() > 0) {
                        //No workspaces found: look for workspaces in the external repositories
                        for (ListExternalConnectorsResultJson repository : ValnoroSdkCmis.getExternalRepos().values()) {
                            try {
                                ValnoRoApiClient lClient = ValnoRoComponentManager.getValnoRoApiManager(mContext, account).getSyncedCacheApiClient();
                                ItemListJson wdRooms = ValnoroUtils.listRoomsByType(lClient, true, false, true, repository.getExternalRepositoryUuid());
                                if (wdRooms.getItems() != null && wdRooms.getItems().size() > 0)
                                    break;
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                        }
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    closeProgessDialog();
                    // Outside GD, the document provider roots are refreshed, so the system picker
                    // sees the signed-in account.
                    if (!GDUtils.isBlackBerryDynamicsApp(LaunchActivity.this)) {
                        getContentResolver().notifyChange(DocumentsContract.buildRootsUri("com.valnoro.android.service.provider.files"), null);
                    }
                    Intent intent;
                    // With a HOME value, the home page opens and user data is read from the cache,
                    // falling back to a web fetch. These calls run on the UI thread inside
                    // onPostExecute.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.HOME) != null) {
                        intent = new Intent(mContext, HomePageActivity.class);
                        ValnoRoAPIClient valnoRoApiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(LaunchActivity.this, mAccount);
                        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, valnoRoApiClient.getAccount());
                        try {
                            ValnoRoApiClient apiClient = apiManager.getCacheOnlyApiClient();
                            mUserDetails = apiClient.getUserData();
                            if (mUserDetails == null) {
                                apiClient = apiManager.getSyncingWebAndUpdateCacheApiClient();
                                mUserDetails = apiClient.getUserData();
                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                        if (mUserDetails != null)
                            intent.putExtra("user_detail", mUserDetails);
                    } else {
                        Class<? extends AppCompatActivity> startActivityClass = getActivityForDevice();
                        intent = new Intent(mContext, startActivityClass);
                    }
                    intent.putExtra("activeAccount", account);
                    // CLEAR_TOP with NEW_TASK removes screens above an existing instance of the
                    // target, so the launch lands on a single list or home screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Turned back on before the next screen starts, so token expiry there is
                    // handled again.
                    enableRefreshToken(true);
                    startActivity(intent);
                    finish();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The tour starts, and this activity stays only while an account exists.
     */
    private void startFirstTimeTour(Context mContext) {
        Intent intent = new Intent(LaunchActivity.this, FirstTimeMobileTourActivity.class);
        startActivity(intent);

        if (ValnoRoAccountManager.getActiveAccount(this) == null) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: link handling runs again and reaches the file copy. Denied, or no result
        // entries: the activity ends.
        if (requestCode == PERMISSION_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleLinkAndStartList();
            } else {
                finish();
            }
        }
    }

    /**
     * Overload for shares that do not come from the home page and have no document to open.
     */
    private void startListActivity(Context mContext, Account account, List<Uri> uri) {
        startListActivity(false, mContext, account, uri);
    }

    private void startListActivity(boolean fromHomePage, Context mContext, Account account, List<Uri> uri) {
        startListActivity(fromHomePage, mContext, account, uri, null);
    }

    /**
     * Gets the file names and copies the files into the upload cache, then opens the list activity
     * with the copied files.
     *
     * @param account      the account to use
     * @param mContext     the context
     * @param uri          a list of the uris to upload
     * @param fileToOpenWith uuid of a document to open, or null
     */
    private void startListActivity(final boolean fromHomePage, final Context mContext, final Account account, final List<Uri> uri,
                                   final String fileToOpenWith) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
            return;
        }

        final AsyncTask<List<Uri>, Void, Boolean> mTask = new AsyncTask<List<Uri>, Void, Boolean>() {
            private ArrayList<String> mFileNames;
            private ArrayList<String> mGoodFiles;
            private AppCompatActivity mAct;

            {
                mAct = LaunchActivity.this;
            }

            @Override
            protected void onPreExecute() {
                // Cancelling the spinner cancels the task and ends this activity. The task checks
                // isCancelled between files and before each step of onPostExecute.
                mProgressDialog = new ProgressDialog(mAct);
                mProgressDialog.setMessage(mAct.getString(uri.size() == 1 ?
                        R.string.open_in_loading_message : R.string.open_in_loading_message_multi));
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                        mAct.finish();
                    }
                });
                mProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(List<Uri>... params) {
                if (isCancelled())
                    return false;

                List<Uri> uriList = params[0];
                mFileNames = new ArrayList<>();
                mGoodFiles = new ArrayList<>();

                ContentResolver cr = mContext.getContentResolver();
                // Each Uri is handled in its own try, so one failed file is logged and the rest
                // are still copied.
                for (int i = 0; i < uriList.size(); i++) {
                    try {
                        Uri currentUri = uriList.get(i);
                        if(isCancelled()) {
                            return false;
                        }
                        String name = "";
                        String goodPath = null;
                        // The name is derived by source: an "/Inbox" path uses its last segment; a
                        // file or scheme-less Uri uses the file name; a dropbox.com link uses the
                        // decoded text between the last "/" and "?"; a .box.com link uses the
                        // quoted part of the share subject; anything else asks the content
                        // provider.
                        if (currentUri.getPath().startsWith("/Inbox")) {
                            name = currentUri.getPath().substring(currentUri.getPath().lastIndexOf("/") + 1);
                        } else if (currentUri.getScheme() == null || currentUri.getScheme().compareToIgnoreCase("file") == 0) {
                            name = new File(currentUri.getPath()).getName();
                        } else if (currentUri.toString().toLowerCase().contains("dropbox.com/")) {
                            // Example: ".../s/ab/My%20File.pdf?dl=0" gives "My File.pdf". A link
                            // without "?" makes lastIndexOf return -1 and substring throw, and
                            // that file is skipped.
                            String temp = currentUri.toString().substring(currentUri.toString().lastIndexOf("/") + 1, currentUri.toString().lastIndexOf("?"));
                            name = URLDecoder.decode(temp, "UTF-8");
                        } else if (currentUri.toString().toLowerCase().contains(".box.com/")) {
                            // the file name is quoted in the shared subject
                            try {
                                name = getIntent().getExtras().getString("android.intent.extra.SUBJECT");
                                // Example: a subject of "Shared 'report.pdf' with you" gives
                                // "report.pdf".
                                name = name.substring(name.indexOf("'") + 1, name.lastIndexOf("'"));
                            } catch (Exception ignored) {
                                WDLog.getLog().printStackTrace(ignored);
                                name = null;
                            }
                        } else {
                            try {
                                Cursor cursor = cr.query(currentUri, null, null, null, null);
                                try {
                                    // The provider's "_display_name" is preferred; "_data" is read
                                    // only when it is null, and then its last path segment is
                                    // used.
                                    if (cursor.moveToFirst()) {
                                        String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                                        String filePath = null;
                                        if (displayName == null) {
                                            filePath = cursor.getString(cursor.getColumnIndex("_data"));
                                        }
                                        if (filePath != null && filePath.contains("/")) {
                                            name = filePath.substring(filePath.lastIndexOf("/") + 1);
                                        } else {
                                            name = displayName;
                                        }
                                    }
                                } finally {
                                    cursor.close();
                                }
                            } catch (Exception queryException) {
                                String[] projection = {"_display_name"};
                                Cursor cursor = getContentResolver().query(currentUri, projection, null, null, null);
                                if (cursor.moveToFirst()) {
                                    name = cursor.getString(cursor.getColumnIndex("_display_name"));
                                    cursor.close();
                                }
                            }
                        }

                        // Keeps only the last path element of the name; "." and ".." throw, and
                        // that file is skipped.
                        name = baseFileName(name);

                        InputStream input;
                        OutputStream output;
                        File file;
                        // GD inbox files are copied into GD secure storage through the
                        // com.solmetro.gd.file streams, and their GD path is recorded instead of a
                        // cache path.
                        if (currentUri.getPath().startsWith("/Inbox")) {
                            input = new FileInputStream(currentUri.getPath());
                            file = new com.solmetro.gd.file.File(name);
                            output = new FileOutputStream((com.solmetro.gd.file.File) file);
                            goodPath = file.getPath();
                        } else {
                            // Web links are downloaded into the cache directory first, and
                            // currentUri is switched to the local file so openInputStream reads
                            // the download.
                            if (currentUri.toString().toLowerCase().startsWith("http")) {
                                String link = currentUri.toString();

                                if (currentUri.toString().toLowerCase().contains("dropbox.com/")) {
                                    // Example: "...?dl=0" becomes "...?dl=1", "...?x=1" gets
                                    // "&dl=1", and a link with no query gets "?dl=1"; this asks
                                    // the host for the raw file instead of a preview page.
                                    if (link.contains("dl=0")) {
                                        link = link.replace("dl=0", "dl=1");
                                    } else if (link.contains("?")) {
                                        link += "&dl=1";
                                    } else {
                                        link += "?dl=1";
                                    }
                                }
                                try {
                                    URL url = new URL(link);
                                    File downloadFile = new File(mContext.getCacheDir(), name);
                                    // Any earlier file with the same name is deleted, so the
                                    // download starts empty.
                                    if (downloadFile.exists()) {
                                        downloadFile.delete();
                                    }
                                    downloadFile.createNewFile();
                                    try (java.io.FileOutputStream fileOutput = new java.io.FileOutputStream(downloadFile);
                                         InputStream inputStream = url.openStream()) {
                                        byte[] buffer = new byte[1024];
                                        int bufferLength;

                                        while ((bufferLength = inputStream.read(buffer)) != -1) {
                                            fileOutput.write(buffer, 0, bufferLength);
                                        }

                                        fileOutput.flush();
                                    }
                                    currentUri = Uri.fromFile(downloadFile);
                                } catch (Exception downloadException) {
                                    WDLog.getLog().printStackTrace(downloadException);
                                }
                            }
                            input = cr.openInputStream(currentUri);
                            // Copies go to "UploadCache" under the cache directory. The directory
                            // is created on first use, and an earlier copy with the same name is
                            // deleted.
                            file = new File(mContext.getCacheDir() + "/UploadCache", name);
                            if (!file.exists()) {
                                file.getParentFile().mkdirs();
                            } else {
                                file.delete();
                            }

                            output = new java.io.FileOutputStream(file);
                        }

                        // Both streams are closed even when the copy fails.
                        try {
                            IOUtils.copy(input, output);
                        } finally {
                            input.close();
                            output.close();
                        }
                        if(isCancelled()) {
                            return  false;
                        }
                        // Only files that exist after the copy are listed: GD copies through
                        // GDUtils.setGoodFile, and others as absolute cache paths.
                        if (!file.exists()) {
                            Log.e("copy", "broke");
                        } else {
                            if (goodPath != null) {
                                mGoodFiles.add(GDUtils.setGoodFile(goodPath));
                            } else {
                                mFileNames.add(mContext.getCacheDir() + "/UploadCache/" + name);
                            }
                        }
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                // True when at least one file was copied.
                return mGoodFiles.size() > 0 || mFileNames.size() > 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(isCancelled()) {
                    return;
                }

                // The spinner is dismissed one second later, and only if the activity is not
                // finishing, so it stays up while the next screen starts.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && !isFinishing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                }, 1000L);

                // Proceeds with an account and either copied files or a document to open.
                // Otherwise the unable-to-open dialog is shown.
                if (account != null && (result || fileToOpenWith != null)) {
                    Intent intent = new Intent(mContext, getActivityForDevice(fromHomePage));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (getIntent().getBooleanExtra("directtosend", false)) {
                        intent.putExtra("directtosend", true);
                    }
                    intent.putExtra("activeAccount", account);
                    // GD files take precedence: when any exist, the plain cache paths are not
                    // sent.
                    if (mGoodFiles.size() == 0) {

                        if (mFileNames.size() > 0) {
                            intent.putExtra("upload_file_path", mFileNames);
                        }
                    } else {
                        intent.putExtra("upload_file_path", mGoodFiles);
                    }
                    if(isCancelled()) {
                        return;
                    }

                    if (fileToOpenWith != null) {
                        intent.putExtra("open_with_document_uuid", fileToOpenWith);
                    }

                    // User data is loaded before the screen opens: cache first; if it is empty,
                    // the synced cache; if it is present, it is refreshed from the web. The screen
                    // starts only when this returns data.
                    if (mUserDetails == null) {
                        new AsyncTask<Intent, Void, UserDataJson>() {
                            Intent intent;

                            @Override
                            protected UserDataJson doInBackground(Intent... intents) {
                                intent = intents[0];
                                mAccount = ValnoRoAccountManager.getActiveAccount(LaunchActivity.this);
                                ValnoRoAPIClientFactory.getValnoRoApiClient(LaunchActivity.this, mAccount);
                                try {
                                    ValnoRoApiClient apiClient = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, ValnoRoAccountManager.getActiveAccount(LaunchActivity.this)).getCacheOnlyApiClient();
                                    mUserDetails = apiClient.getUserData();

                                    if (mUserDetails == null) {
                                        apiClient = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, ValnoRoAccountManager.getActiveAccount(LaunchActivity.this)).getSyncedCacheApiClient();
                                        mUserDetails = apiClient.getUserData();
                                    } else {
                                        apiClient = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, ValnoRoAccountManager.getActiveAccount(LaunchActivity.this)).getSyncingWebAndUpdateCacheApiClient();
                                        mUserDetails = apiClient.getUserData();
                                    }

                                    return mUserDetails;
                                } catch (ValnoroSDKException e) {
                                    WDLog.getLog().printStackTrace(e);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(UserDataJson userDataJson) {
                                if (userDataJson != null) {
                                    intent.putExtra("user_detail", mUserDetails);
                                    // With files to upload, the target opens as a fresh task.
                                    if (mFileNames.size() > 0 || mGoodFiles.size() > 0) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }.execute(intent);
                    } else {
                        if(isCancelled()) {
                            return;
                        }
                        intent.putExtra("user_detail", mUserDetails);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    if(isCancelled()) {
                        return;
                    }
                    CommonExceptionHandler.showMessageDialog(mAct, mAct.getString(R.string.open_in_error_unable_to_open_title),
                            mAct.getString(R.string.open_in_error_unable_to_open_message), true);
                }
            }
        };
        mTask.execute(uri);
    }

    /**
     * Handles the add-account result: an "existing_account" opens the list for it; otherwise an
     * "intent" in the bundle is started and this activity ends. Cancellation, authenticator and
     * I/O errors are only logged.
     */
    private void processAddAccountResponse(AccountManagerFuture<Bundle> future) {
        if (future != null) {
            try {
                Bundle result = future.getResult();
                Account account = (Account) result.getParcelable("existing_account");
                if (account != null) {
                    startListActivity(this, account);
                } else {
                    Intent intent = (Intent) result.get("intent");
                    if (intent != null) {
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (OperationCanceledException e) {
                WDLog.getLog().printStackTrace(e);
            } catch (AuthenticatorException e) {
                WDLog.getLog().printStackTrace(e);
            } catch (IOException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    /**
     * Returns the last path element of a name, or null for null. Example: "a/b/c.pdf" gives
     * "c.pdf" and "../../x.txt" gives "x.txt"; "." or ".." throws IllegalArgumentException.
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        String result = new File(name).getName();
        if (result.equals(".") || result.equals("..")) {
            throw new IllegalArgumentException("Invalid file name: " + name);
        }
        return result;
    }

    /**
     * The home page is used only for shares started from it; every other route opens the workspace
     * list.
     */
    private Class<? extends AppCompatActivity> getActivityForDevice(boolean fromHomePage) {
        if (fromHomePage) {
            return HomePageActivity.class;
        }
        return WorkspaceListActivity.class;
    }

    private Class<? extends AppCompatActivity> getActivityForDevice() {
        return getActivityForDevice(false);
    }

    /**
     * Plain entry point for other screens to restart the launch flow.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        context.startActivity(intent);
    }

    private void closeAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Both spinner fields are dismissed and cleared, because different flows use different fields.
     */
    private void closeProgessDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }

    }

    public static Map<String, List<String>> getUrlParameters(String url) throws UnsupportedEncodingException {
        Map<String, List<String>> params = new HashMap<>();
        String[] urlParts = url.split("[?]");
        if (urlParts.length > 1) {
            String query = urlParts[1];
            for (String param : query.split("&")) {
                String[] pair = param.split("=");
                String key = URLDecoder.decode(pair[0], "UTF-8");
                String value = "";
                if (pair.length > 1) {
                    value = URLDecoder.decode(pair[1], "UTF-8");
                }

                List<String> values = params.get(key);
                if (values == null) {
                    values = new ArrayList<>();
                    params.put(key, values);
                }
                values.add(value);
            }
        }
        return params;
    }

    private void confirmServerSwitch(final AppCompatActivity activity, String link, final Account matchingDifferentAccount) {

        String mailFromAccountName = ValnoRoAccountManager.getMailFromAccountName(activity, matchingDifferentAccount.name);
        String serverForToken = link.indexOf("https://") == 0 ? link.replace("https://", "") : link;
        String destServer = String.format(activity.getResources().getString(R.string.switch_to_link_account_confirm_message), mailFromAccountName, serverForToken);
        String message;
        if (UploadManager.getUploadManager(this).hasUploadTasks())
            message = destServer + activity.getResources().getString(R.string.switch_upload_note);
        else
            message = destServer;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.switch_server)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(activity.getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(activity.getText(R.string.label_signin), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        linkHandleOnOtherAccount(matchingDifferentAccount);
                    }
                })
                .show();
    }

    /**
     * Switches the active account on a background thread and then runs the link task on that
     * account with a new link handler. If lastResult is INVALID_OAUTH_GRANT, the shared error
     * handler runs instead, and this activity ends when it returns no dialog.
     */
    private void linkHandleOnOtherAccount(final Account matchingDifferentAccount) {

        new AsyncTask<Account, Void, Boolean>() {
            Account account;
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = new ProgressDialog(LaunchActivity.this);
                mProgressDialog.setMessage(getString(R.string.switching_accounts));
                lastResult = ResultCode.SUCCESS;
                mProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Account... account) {
                this.account = account[0];
                try {
                    // A failure to set the account is logged, and mAccount still becomes the
                    // chosen account.
                    ValnoRoAccountManager.setActiveAccount(this.account, LaunchActivity.this);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                mAccount = this.account;
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                mProgressDialog.hide();
                mProgressDialog.dismiss();
                mProgressDialog = null;
                if (lastResult != ResultCode.INVALID_OAUTH_GRANT) {
                    mDocumentLinkHandler = ValnoRoAPIClientFactory.getValnoRoDocumentLinkHandler(
                            LaunchActivity.this, mAccount);
                    mDocumentLinkHandlerTask = new DocumentLinkHandlerTask();
                    mDocumentLinkHandlerTask.execute();
                } else {
                    AlertDialog currentActivity = CommonExceptionHandler.handleError(
                            LaunchActivity.this, ResultCode.INVALID_OAUTH_GRANT,
                            LaunchActivity.this);
                    if (null == currentActivity)
                        LaunchActivity.this.finish();
                }
            }
        }.execute(matchingDifferentAccount);
    }

    @Override
    public void onSignInClick() {

        // Sign-in starts only when an account is known; isActivityInBackground returns false here,
        // so that part never blocks.
        if (mAccount != null && !isActivityInBackground()) {
            ValnoroSDKUtils.SignIn(LaunchActivity.this);
        }
    }

    @Override
    public void onWorkOfflineClick() {
        // Working offline opens the list on the current account through the preload path.
        startListActivity(this, mAccount);
    }

    /**
     * Entry point for routing after the passcode gate. A pending notification reply is handled
     * first, then any account or database migration, then the split of a www account into
     * sub-domain accounts, and only then link routing.
     */
    private void handle_Link_Account_List() {

        if (ValnoroNotificationManager.isFcmNotification(getIntent())) {
            // Closing system dialogs collapses the notification shade before the reply is
            // processed.
            this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            ValnoroNotificationManager.getInstance(this).onNotificationRemovedReply(LaunchActivity.this, getIntent());
        }
        if (ValnoRoAccountManager.getIsAccountMigrateFromAccountNeeded(this) || DBMigrator.isMigrationRequired(this)) {

            try {
                // A failed migration signs the active account out and ends this activity.
                handleMigration();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                LogoutActivity.startActivity(this, ValnoRoAccountManager.getActiveAccount(this));
                finish();
            }
        } else if (ValnoRoAccountManager.getWWWAccount(this) != null) {
            migrateToSubDomains();
        } else if (!ValnoRoAccountManager.getIsAccountMigrateFromAccountNeeded(this)) {
            Account account = ValnoRoAccountManager.getActiveAccount(this);
            if (account != null) {
                //Must be done before opening the link in order not to use the incorrect value
                String accountUrl = ValnoRoAccountManager.getServerFromAccountName(this, account.name);
                APIRunner.setApiAddress("https://" + accountUrl + "/api");
            }
            handleLinkAndStartList();
        }
    }


    /**
     * Helper function to help with sub domain migration. This function is to get the subdomains from the wwwAccount and for each one,
     * create a new account and copy the database to the account specific location.
     */
    private void migrateToSubDomains() {
        AsyncTask<Void, Void, ResultCode> asyncTask = new AsyncTask<Void, Void, ResultCode>() {
            private AppCompatActivity mAct;
            private boolean isUpgrade = false;

            {
                mAct = LaunchActivity.this;
            }

            @Override
            protected void onPreExecute() {

                mAct.setContentView(R.layout.switch_account_progress);
                TextView title = (TextView) mAct.findViewById(R.id.please_wait);
                title.setText(getString(R.string.please_wait));
                ActionBar actionBarNew = mAct.getSupportActionBar();
                actionBarNew.hide();
            }

            @Override
            protected ResultCode doInBackground(Void... args) {
                try {
                    Account wwwAccount = ValnoRoAccountManager.getWWWAccount(LaunchActivity.this);
                    try {
                        // Cached user data means an existing install is being upgraded: the text
                        // changes to the updating message on the UI thread, and the picker later
                        // receives "onUpgrade".
                        if (ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, wwwAccount).getCacheOnlyApiClient().getUserData() != null) {
                            LaunchActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    TextView title = (TextView) mAct.findViewById(R.id.please_wait);
                                    title.setText(getString(R.string.updating_pleas_wait));
                                }
                            });
                            isUpgrade = true;
                        }

                        ListUserAvailableSubdomainsRequestJson jsonRequest = new ListUserAvailableSubdomainsRequestJson();
                        ListUserAvailableSubdomainsResponseJson response =
                                ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, wwwAccount).getWebOnlyApiClient().
                                        listUserAvailableSubdomains(jsonRequest);
                        WDLog.getLog().debug(getClass(), response.toString());

                        // Each sub-domain gets its own account, and the www account's database is
                        // copied to the new account's database. Databases are named by the hash of
                        // the account name plus ".db".
                        if (response != null && response.getSubdomainNames() != null && !response.getSubdomainNames().isEmpty()) {
                            for (String subdomain : response.getSubdomainNames()) {
                                Account newAccount = ValnoRoAccountManager.createAccountForSubdomain(LaunchActivity.this, wwwAccount, subdomain);
                                //Copy the database file of the www account to the new account
                                File source = new File(getDatabasePath(String.valueOf(wwwAccount.name.hashCode())).getAbsolutePath() + ".db");
                                File destination = new File(getDatabasePath(String.valueOf(newAccount.name.hashCode())).getAbsolutePath() + ".db");

                                try (java.io.FileInputStream fis = new java.io.FileInputStream(source);
                                     java.io.FileOutputStream fos = new java.io.FileOutputStream(destination)) {
                                    IOUtils.copy(fis, fos);
                                }
                            }

                            // Once all copies are made, the www account and its database are
                            // removed and the first remaining account becomes active.
                            ValnoRoAccountManager.removeAccount(LaunchActivity.this, wwwAccount);
                            ValnoRoComponentManager.clearWdSQL(LaunchActivity.this, wwwAccount);
                            Account[] accounts = ValnoRoAccountManager.getActiveAccountList(LaunchActivity.this);
                            ValnoRoAccountManager.setActiveAccount(accounts[0], LaunchActivity.this);
                        }
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }


                } catch (Exception e) {
                    if (e instanceof ValnoroSDKTokenExpiredException)
                        return ResultCode.INVALID_OAUTH_GRANT;
                    WDLog.getLog().debug(TAG, "Error handleAccountMigration : " + e.toString());
                }
                return ResultCode.SUCCESS;
            }


            // Only SUCCESS opens the picker; the error case shows the invalid-grant handling and
            // leaves the progress layout on screen.
            protected void onPostExecute(ResultCode resultCode) {
                if (resultCode == ResultCode.SUCCESS) {
                    Intent intent = new Intent();
                    intent.setClass(LaunchActivity.this, SelectAccountAfterSubDomainSeparationActivity.class);
                    if (isUpgrade)
                        intent.putExtra("onUpgrade", "true");
                    startActivityForResult(intent, LaunchActivity.SUBDOMAIN_SEPARATION);
                } else if (resultCode == ResultCode.INVALID_OAUTH_GRANT) {
                    try {
                        CommonExceptionHandler.handleError(LaunchActivity.this,
                                ResultCode.INVALID_OAUTH_GRANT, LaunchActivity.this);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

            }
        };
        asyncTask.execute();
    }

    /**
     * Helper function to run the database migration of the active account, then handle the link.
     */
    private void handleMigration() {
        AsyncTask<Void, Void, ResultCode> asyncTask = new AsyncTask<Void, Void, ResultCode>() {
            private AppCompatActivity mAct;

            {
                mAct = LaunchActivity.this;
            }

            @Override
            protected void onPreExecute() {
                mAct.setContentView(R.layout.switch_account_progress);

                ActionBar actionBarNew = mAct.getSupportActionBar();

                actionBarNew.hide();
            }

            @Override
            protected ResultCode doInBackground(Void... args) {
                try {
                    Account account = ValnoRoAccountManager.getActiveAccount(mAct);
                    if (DBMigrator.isMigrationRequired(LaunchActivity.this)) {
                        DBMigrator migrator = new DBMigrator(mAct, account);
                        migrator.migrate();
                    }
                } catch (Exception e) {
                    if (e instanceof ValnoroSDKTokenExpiredException)
                        return ResultCode.INVALID_OAUTH_GRANT;
                    WDLog.getLog().debug(TAG, "Error handleAccountMigration : " + e.toString());
                }
                return ResultCode.SUCCESS;
            }


            protected void onPostExecute(ResultCode resultCode) {
                if (resultCode == ResultCode.SUCCESS) {

                    handleLinkAndStartList();

                } else if (resultCode == ResultCode.INVALID_OAUTH_GRANT) {
                    try {
                        CommonExceptionHandler.handleError(LaunchActivity.this,
                                ResultCode.INVALID_OAUTH_GRANT, LaunchActivity.this);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

            }
        };
        asyncTask.execute();
    }

    /**
     * Starts a looper thread whose handler shows API errors on the foreground activity,
     * and waits until the handler is registered.
     */
    private void createAsyncErrorCatcherIfNeeded() {
        if (errorThread != null) {
            return;
        }
        try {
            errorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    mErrorHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Errors arrive as a Bundle value under "exception": a Throwable for
                            // token expiry, or an Integer code.
                            final Activity foregroundActivity = CommonExceptionHandler.getForgroundActivity();
                            if (foregroundActivity != null && msg != null && msg.getData() != null
                                    && msg.getData().getSerializable("exception") != null) {
                                if (msg.getData().getSerializable("exception") instanceof Throwable) {
                                    final Throwable error = (Throwable) msg.getData().getSerializable("exception");
                                    // Token expiry is shown on the foreground activity's UI
                                    // thread, and only while enableRefreshToken is set and the
                                    // error text names an invalid, expired or failed token.
                                    if (error instanceof ValnoroSDKTokenExpiredException) {
                                        WDLog.getLog().debug(LaunchActivity.TAG, "Launch handle error: " + error.toString());
                                        foregroundActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (foregroundActivity != null) {
                                                    WDLog.getLog().debug(LaunchActivity.TAG,
                                                            "Launch handle error:" + foregroundActivity.getLocalClassName());
                                                } else {
                                                    WDLog.getLog().debug(LaunchActivity.TAG, "Launch handle error: null");
                                                }
                                                try {
                                                    String errorText = ((ValnoroSDKTokenExpiredException) error).getErrorText();
                                                    if (enableRefreshToken && (errorText.contains("invalid_token")
                                                            || errorText.contains("Token expired")
                                                            || errorText.contains("Token validation failed"))) {
                                                        CommonExceptionHandler.handleError((AppCompatActivity) foregroundActivity,
                                                                ResultCode.INVALID_OAUTH_GRANT,
                                                                (ValnoRoActivityListener) foregroundActivity);
                                                    }
                                                } catch (Exception e) {
                                                    WDLog.getLog().printStackTrace(e);
                                                }
                                            }
                                        });
                                    }
                                }
                                // user denied in organization
                                if (!ValnoroSingleton.bDeniedUserDialogIsShown
                                        && Integer.valueOf(419).equals(msg.getData().getSerializable("exception"))) {
                                    WDLog.getLog().debug(LaunchActivity.TAG, "Launch handle error: USER_DENIED_IN_ORGANIZATION");
                                    new AlertDialog.Builder(foregroundActivity)
                                            .setMessage(foregroundActivity.getString(R.string.user_denied_in_organization_message))
                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    CommonMenuHandler.signOut(foregroundActivity,
                                                            ValnoRoAccountManager.getActiveAccount(foregroundActivity));
                                                }
                                            })
                                            .setPositiveButton(foregroundActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    CommonMenuHandler.signOut(foregroundActivity,
                                                            ValnoRoAccountManager.getActiveAccount(foregroundActivity));
                                                }
                                            }).show();
                                    ValnoroSingleton.bDeniedUserDialogIsShown = true;
                                }
                                // user denied on this device type
                                if (Integer.valueOf(207).equals(msg.getData().getSerializable("exception"))) {
                                    WDLog.getLog().debug(LaunchActivity.TAG, "Launch handle error: USER_DENIED_DEVICE_TYPE");
                                    new AlertDialog.Builder(foregroundActivity)
                                            .setMessage(foregroundActivity.getString(R.string.not_permitted_on_device_type))
                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    CommonMenuHandler.signOut(foregroundActivity,
                                                            ValnoRoAccountManager.getActiveAccount(foregroundActivity));
                                                }
                                            })
                                            .setPositiveButton(foregroundActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    CommonMenuHandler.signOut(foregroundActivity,
                                                            ValnoRoAccountManager.getActiveAccount(foregroundActivity));
                                                }
                                            }).show();
                                }
                            }
                            // Refresh-flag messages are applied here on the error thread, so flag
                            // changes and error checks happen in the order they were posted.
                            if (msg != null && msg.getData() != null
                                    && msg.getData().getSerializable("enableRefresh") != null) {
                                enableRefreshToken = Boolean.valueOf(msg.getData().getSerializable("enableRefresh").toString());
                            }
                        }
                    };
                    ValnoRoApiManager.setErrorHandler(mErrorHandler);
                    synchronized (lockObject) {
                        lockObject.notifyAll();
                    }
                    Looper.loop();
                }
            });
            errorThread.start();
            synchronized (lockObject) {
                while (mErrorHandler == null) {
                    try {
                        lockObject.wait();
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            finish();
        }
    }

    /**
     * Before the error thread exists the field is set directly; afterwards the change goes through
     * the handler, as a String in the "enableRefresh" value.
     */
    void enableRefreshToken(boolean enable) {
        if (mErrorHandler == null) {
            enableRefreshToken = enable;
            return;
        }
        Bundle data = new Bundle();
        data.putSerializable("enableRefresh", String.valueOf(enable));
        Message message = new Message();
        message.setData(data);
        mErrorHandler.sendMessage(message);
    }

    /**
     * Resolves a link against the active account in the background. It checks server
     * compatibility, switches sub-domain, loads user data, roles and workspaces, resolves short
     * links and folder UUIDs, and fetches document details; onPostExecute then shows an error,
     * confirms a server switch, or runs processLink.
     */
    class DocumentLinkHandlerTask extends AsyncTask<Void, String, Void> {
        boolean result = true;
        private DocumentLinkHandler.ServerCompatibilityResult mServerCompatibilityResult;
        private String message;

        /**
         * Lets doInBackground wait for the cache thread to stop before changing the account's
         * server. mCleanupDone covers an event that arrives before the wait starts.
         */
        private final Object mCleanupWaiting = new Object();
        private boolean mCleanupDone = false;
        private final AbstractValnoRoEventListener mAbstractValnoRoEventListener = new AbstractValnoRoEventListener() {
            public void onValnoRoEventOccurred(int event_type, Bundle data) {
                // cleanup done
                if (event_type == ValnoRoAppEvents.VALNORO_EVENT_CACHE_THREAD_STOPPED) {
                    synchronized(mCleanupWaiting) {
                        mCleanupDone = true;
                        mCleanupWaiting.notifyAll();
                    }
                }
            }
        };

        /**
         * Hides the spinner without dismissing it, so resume can show the same dialog again.
         */
        public void pause() {
            if (mProgress != null && mProgress.isShowing())
                mProgress.hide();
        }

        public void resume() {
            if (getStatus() == Status.RUNNING && mProgress != null && !mProgress.isShowing()) {
                mProgress.show();
            }
        }

        /**
         * The spinner is cancelable; cancelling it ends this activity and cancels the task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            closeProgessDialog();

            mProgress = ProgressDialog.show(LaunchActivity.this, getResources().getString(R.string.validating_link),
                    getResources().getString(R.string.please_wait), true, true, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LaunchActivity.this.finish();
                            DocumentLinkHandlerTask.this.cancel(true);
                        }
                    });
            mProgress.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (values != null && values.length > 0 && mProgress != null && mProgress.isShowing()) {
                mProgress.setTitle(values[0]);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                isErrorOccured = false;
                /* Map links of the www server to the correct sub-domain */
                handleWWWUris();

                // check if the uri is for valid account
                mServerCompatibilityResult = mDocumentLinkHandler.getServerCompatibility(mDocumentUri);
                mAccount = ValnoRoAccountManager.getActiveAccount(LaunchActivity.this);
                String server = mDocumentLinkHandler.extractServerFromUrl(mDocumentUri);

                if ((mServerCompatibilityResult == DocumentLinkHandler.ServerCompatibilityResult.COMPATIBLE)
                        || (mServerCompatibilityResult == DocumentLinkHandler.ServerCompatibilityResult.SUB_DOMAIN)) {

                    // A link for another sub-domain of the same service: the listener is added
                    // before the stored server changes, so the cache-stopped event is not missed.
                    // The wait lasts up to 50 s, and then the account's server is replaced.
                    if (mServerCompatibilityResult == DocumentLinkHandler.ServerCompatibilityResult.SUB_DOMAIN) {
                        try {


                            ValnoRoEventManager.getInstance().addListener(mAbstractValnoRoEventListener);
                            ValnoroSingleton.setAllWorkspaces(null);

                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }

                        // the link is of another sub-domain: replace the server of the account
                        ValnoroSDKUtils.getSharedPreferences(LaunchActivity.this).edit().putString(
                                "last_used_server_url", server).commit();

                        synchronized(mCleanupWaiting) {
                            if (!mCleanupDone) {
                                mCleanupWaiting.wait(50000);
                            }
                        }

                        ValnoRoEventManager.getInstance().removeListener(mAbstractValnoRoEventListener);

                        mAccount = ValnoRoAccountManager.replaceServerUrlForAccount(LaunchActivity.this,
                                mAccount, server);
                    }

                    // If no syncing client is available, the components are cleared and built once
                    // more. User data comes from the web and updates the cache.
                    ValnoRoApiClient apiClient = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, mAccount).getSyncingWebAndUpdateCacheApiClient();
                    if (apiClient == null) {
                        ValnoRoComponentManager.clear();
                        apiClient = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, mAccount).getSyncingWebAndUpdateCacheApiClient();
                    }
                    mUserDetails = apiClient.getUserData();

                    //Get and store all the needed info
                    ValnoRoApiClient cacheOnlyApiClient = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, mAccount).getCacheOnlyApiClient();
                    ItemListJson organizationWorkspaceRolesListJson = cacheOnlyApiClient.listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson());
                    if (organizationWorkspaceRolesListJson != null && organizationWorkspaceRolesListJson.getItems() != null) {
                        ValnoroSingleton.setOrganizationWorkspaceRoles(organizationWorkspaceRolesListJson);
                    }

                    /* get all the workspaces information and update the singleton. */
                    ValnoroUtils.updateWorkspacesInSingleton(LaunchActivity.this, mAccount, true);
                    // Abilities are read from the link handler only if no earlier run has set
                    // them.
                    if (ValnoroSingleton.abilities == null) {
                        ValnoroSingleton.abilities = mDocumentLinkHandler.getAbilities();
                    }


                    /* Resolve a shortened link to the long link */
                    if (mDocumentUri != null && DocumentLinkHandler.isUriShortenedUrl(mDocumentUri)) {

                        try {
                            UrlJson json = new UrlJson();
                            json.setUrl(mDocumentUri.toString());


                            ValnoRoApiAnonymousClient anoymousApiClient = ValnoRoComponentManager.getValnoRoApiAnonymousClient(server, LaunchActivity.this);
                            UrlJson result = anoymousApiClient.longUrl(json);
                            if (TextUtils.isEmpty(result.getUrl())) {
                                isErrorOccured = true;
                                mServerErrrorCode = ResultCode.URL_DOES_NOT_EXIST;

                            } else {
                                mDocumentUri = Uri.parse(result.getUrl().replace("/ngdox", "/ngdox/#"));
                            }
                        } catch (ValnoroSDKException exp) {
                            isErrorOccured = true;
                            mServerErrrorCode = ResultCode.URL_DOES_NOT_EXIST;
                        }
                    }

                    // Makes sure a workspace named in the link exists in the local database, so
                    // the path lookups that follow can find it. A failure is only logged.
                    String workspaceName = mDocumentLinkHandler.getWorkspaceFromLink(mDocumentUri);
                    if (!TextUtils.isEmpty(workspaceName)) {
                        try {
                            ValnoroUtils.ensureWorkspaceInDb(workspaceName, LaunchActivity.this, mAccount);
                        } catch (ValnoroSDKException exp) {
                            WDLog.getLog().printStackTrace(exp);
                        }
                    }

                    /* Links holding a workspace guid and a folder uuid
                     * are converted into links by room id and full path
                     */
                    if (!isErrorOccured) {
                        String[] workspaceGuidAndFolderUuid = mDocumentLinkHandler.getWorkspaceGuidAndFolderUuidFromLink(mDocumentUri);
                        if (workspaceGuidAndFolderUuid != null && workspaceGuidAndFolderUuid.length == 2) {
                            String workspaceGuid = workspaceGuidAndFolderUuid[0];
                            String folderUuid = workspaceGuidAndFolderUuid[1];

                            if (!TextUtils.isEmpty(workspaceGuid) && !TextUtils.isEmpty(folderUuid)) {
                                FolderJson folderJson = ValnoroUtils.getFolderInfoByUuids(workspaceGuid, folderUuid, LaunchActivity.this, mAccount);
                                if (folderJson != null) {
                                    transformFolderUuidUris(folderJson);
                                }
                            }
                        }
                    }

                    // open document
                    if ((mDocumentUri != null) && (!isErrorOccured)) {
                        if (ValnoroSdkCmis.getAllWorkspaces() == null) {
                            ValnoroUtils.updateWorkspacesInSingleton(LaunchActivity.this, mAccount, true);
                        }

                        mDocumentDetails = mDocumentLinkHandler.handleLinkAndReturnDocumentDetail(mDocumentUri);
                    }

                    /* Checking user is in the MDM environment or not */
                    if (!ValnoroSDKUtils.isMDMEnvironment(LaunchActivity.this) && mUserDetails != null &&
                            mUserDetails.getAbilities() != null && mUserDetails.getAbilities().isPinRequired()) {
                        mLinkDocumentIsPinRequired = true;
                    }
                }
            } catch (ValnoroNetworkException wnne) {
                result = false;
                isErrorOccured = true;
                mServerErrrorCode = ResultCode.NETWORK_ERROR;
            } catch (ValnoroServerException wse) {
                result = false;
                isErrorOccured = true;
                mServerErrrorCode = wse.getResultCode();
            } catch (ValnoRoAccountException waae) {
                result = false;
                isErrorOccured = true;
                mServerErrrorCode = ResultCode.ACCOUNT_ERROR;
            } catch (InterruptedException e) {
                ;
            } catch (ValnoroSDKException exp) {
                result = false;
                isErrorOccured = true;
                try {
                    // PERMISSION_EXPIRED and ACTION_NOT_ALLOWED both mean no permission, and error
                    // code 10608 maps to DOCUMENT_NOT_FOUND. Otherwise the error type is looked up
                    // as a ResultCode name; an unknown or null type throws, and the catch sets
                    // NETWORK_ERROR.
                    if ((exp.getErrorType() != null) && ("PERMISSION_EXPIRED".compareTo(exp.getErrorType())) == 0) {
                        mServerErrrorCode = ResultCode.NO_PERMISSION_FOR_RECIPIENT;
                    } else if ((exp.getErrorType() != null) && ("ACTION_NOT_ALLOWED".compareTo(exp.getErrorType())) == 0) {
                        mServerErrrorCode = ResultCode.NO_PERMISSION_FOR_RECIPIENT;
                    } else if ((exp.getErrorType() != null) && ("INVALID_PARAMETER".compareTo(exp.getErrorType())) == 0) {
                        mServerErrrorCode = ResultCode.INVALID_PARAMETER;
                    }
                    // document not found
                    else if (exp.getErrorCode() == 10608) {
                        mServerErrrorCode = ResultCode.DOCUMENT_NOT_FOUND;
                    } else {
                        mServerErrrorCode = ResultCode.valueOf(exp.getErrorType());
                    }
                } catch (Exception e) {
                    mServerErrrorCode = ResultCode.NETWORK_ERROR;
                }
                WDLog.getLog().printStackTrace(exp);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                result = false;
                isErrorOccured = true;
                mServerErrrorCode = ResultCode.INVALID_OAUTH_GRANT;
            }
            return null;
        }

        private void handleWWWUris() {
            // Handle www server link
            if (mDocumentUri.toString().contains("www.docs.example")) {

                mDocumentUri = mDocumentLinkHandler.getCorrectSubDomainForLink(mDocumentUri);
            }
        }

        /**
         * Converts the folder's room string to an int only to check that it is numeric. Example:
         * "12" is accepted and "abc" leaves -1, which skips the rewrite. The link is rebuilt from
         * room id and full path.
         */
        private void transformFolderUuidUris(FolderJson folderJson) {
            String fullPath = folderJson.getFullPath();

            int roomIdInt = -1;
            String roomId = folderJson.getRoom();
            if (roomId != null) {
                try {
                    roomIdInt = Integer.parseInt(roomId);
                } catch (NumberFormatException nfe) {
                }
            }

            if (fullPath != null && roomIdInt != -1) {
                mDocumentUri = mDocumentLinkHandler.getLinkByRoomIdFullPath(
                        mDocumentUri, roomId, fullPath);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Results are acted on only while the spinner is still showing.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
                if (isErrorOccured) {

                    // The invalid-grant case returns without a dialog or finish here.
                    if (mServerErrrorCode != null
                            && mServerErrrorCode.equals(ResultCode.INVALID_OAUTH_GRANT)) {
                        // Handle as invalid oauth grant for accounts
                        return;

                    } else if ((mServerErrrorCode != null)
                            && (mServerErrrorCode.equals(ResultCode.ACCOUNT_ERROR)
                            || mServerErrrorCode.equals(ResultCode.CREDS_ERROR))
                            && (mAccount != null)) {
                        //Error occured while trying to open the link
                        CommonExceptionHandler.handleInvalidAccount(LaunchActivity.this, mAccount);
                        return;
                    } else if ((mServerErrrorCode != null)
                            && mServerErrrorCode.equals(ResultCode.NO_PERMISSION_FOR_RECIPIENT)
                            && (mAccount != null)) {

                        try {
                            if (mAccount != null) {
                                Intent intent = new Intent(LaunchActivity.this,
                                        getActivityForDevice());
                                intent.putExtra("activeAccount", mAccount);
                                intent.putExtra("doc_uri", mDocumentUri);
                                intent.putExtra("doc_uri_type",
                                        mDocumentLinkHandler.getUriType(mDocumentUri));
                                intent.putExtra("document_guid",
                                        mDocumentLinkHandler.getGuidFromUri(mDocumentUri));
                                intent.putExtra("room_id",
                                        mDocumentLinkHandler.getRoomId(mDocumentUri));
                                intent.putExtra("folders",
                                        mDocumentLinkHandler.getFoldersFromUri(mDocumentUri));
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                            showLinkHandlingAlertMessage(LaunchActivity.this, getString(R.string.view_document_error)
                                    , getString(R.string.unpermitted_user)
                                    , true);
                        }
                        return;
                    } else if (mServerErrrorCode != null
                            && mServerErrrorCode.equals(ResultCode.DOCUMENT_NOT_FOUND)
                            && (mAccount != null)) {

                        showLinkHandlingAlertMessage(LaunchActivity.this, getString(R.string.view_document_error)
                                , getString(R.string.unpermitted_user)
                                , true);
                    } else if (mServerErrrorCode != null
                            && mServerErrrorCode.equals(ResultCode.URL_DOES_NOT_EXIST)
                            && (mAccount != null)) {

                        showLinkHandlingAlertMessage(LaunchActivity.this, getString(R.string.short_url_invalid_title)
                                , getString(R.string.short_url_invalid_message)
                                , true);
                    } else if (mServerErrrorCode != null
                            && mServerErrrorCode.equals(ResultCode.INVALID_PARAMETER)
                            && (mAccount != null)) {

                        showLinkHandlingAlertMessage(LaunchActivity.this, getString(R.string.url_invalid_link_title)
                                , getString(R.string.url_invalid_link_message)
                                , true);
                    } else {
                        // Links from push notifications get a no-connection message; other errors
                        // go to the shared handler, and this activity ends when no dialog is
                        // returned.
                        if (ValnoroNotificationManager.isFcmNotification(getIntent())) {
                            CommonExceptionHandler.showErrorMessage(LaunchActivity.this,
                                    LaunchActivity.this.getResources().getString(R.string.pdf_link_url_failed),
                                    LaunchActivity.this.getResources().getString(R.string.no_connection_available),
                                    true);
                        } else {
                            AlertDialog currentActivity = CommonExceptionHandler.handleError(
                                    LaunchActivity.this, mServerErrrorCode, null);
                            if (null == currentActivity)
                                LaunchActivity.this.finish();
                        }
                    }
                    // Cleared so that a later run of the task starts without the old error.
                    isErrorOccured = false;

                } else if (mServerCompatibilityResult == DocumentLinkHandler.ServerCompatibilityResult.SUB_DOMAIN) {
                    String server = mDocumentLinkHandler.extractServerFromUrl(mDocumentUri);
                    message = getResources().getString(R.string.auto_server_switch_message,
                            server);
                    showSwitchSiteAlertMessage(LaunchActivity.this, message);
                } else if (mServerCompatibilityResult == DocumentLinkHandler.ServerCompatibilityResult.NON_SUB_DOMAIN) {
                    if (mDocumentUri.toString().contains("ngdox/viewer") || mDocumentUri.toString().contains("ngdox/editor")) {
                        CommonMenuHandler.confirmServerSwitchNewAccount(LaunchActivity.this,
                                mDocumentLinkHandler.extractServerFromUrl(mDocumentUri), mAccount, mDocumentUri);
                    } else {
                        String server = mDocumentLinkHandler.extractServerFromUrl(mDocumentUri);
                        confirmServerSwitchNewAccount(server, mAccount, mDocumentUri);
                    }
                } else {
                    processLink();
                }
            }
        }

        /**
         * Decides what to open once the link is resolved, in this order: passcode demand,
         * permission request, push-notification action, invitation messages, and then the link
         * type (document, documents path, workspaces, inbox, outbox).
         */
        private void processLink() {
            if (mLinkDocumentIsPinRequired && !ValnoRoAccountManager.isPasscodeSet(LaunchActivity.this)) {
                new AlertDialog.Builder(LaunchActivity.this)
                        .setMessage(getString(R.string.passcode_required_message))
                        .setTitle(getString(R.string.view_document_error_passcode_required))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Request code 0 sends the result back to onActivityResult, where
                                // a cancelled PIN setup resumes routing.
                                PINLockActivity.startActivityForResult(LaunchActivity.this, 0, true);
                            }
                        })
                        .setNegativeButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LaunchActivity.this.finishAffinity();
                            }
                        }).show();
                return;
            }

            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("permission_request")) {
                final BaseJson permReq = (BaseJson) getIntent().getExtras().get("permission_request");
                final String workspaceId = (String) getIntent().getExtras().get("workspace");
                managePermissionRequestAction(permReq, workspaceId);
                LaunchActivity.this.finish();
                return;
            }

            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("push_notification_action")) {
                final Context context = LaunchActivity.this;
                if (getIntent().getExtras().getString("push_notification_action")
                        .equals(ValnoroNotificationManager.OPEN_WITH_ACTION)) {
                    String documentId = (String) getIntent().getExtras().get("documentId");
                    // An "open with" push opens the home page with no files and the document UUID.
                    // This activity stays open when the storage permission is missing, so it can
                    // receive the permission result.
                    startListActivity(true, context, mAccount, new ArrayList<Uri>(), documentId);
                }
                if (ContextCompat.checkSelfPermission(LaunchActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    LaunchActivity.this.finish();
                }
                return;
            }

            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_json_info")
                    && getIntent().getExtras().get("extra_json_info") instanceof InvitationMessagesInfoJson) {
                InvitationMessagesInfoJson invitationMessages = (InvitationMessagesInfoJson) getIntent().getExtras().get("extra_json_info");
                startActivity(ShowMessageActivity.getActivityIntent(LaunchActivity.this, invitationMessages));
                LaunchActivity.this.finish();
                return;
            }

            String uriType = mDocumentLinkHandler.getUriType(mDocumentUri);
            if(uriType != null) {
                // A "doc" link opens at the path built from the document details, or shows the
                // not-permitted dialog when the details are missing; a "documents" link opens its
                // folder path.
                if (uriType.equals("doc")) {
                    if (mDocumentDetails != null) {
                        // file based on document details
                        openFile(DocumentLinkHandler.getDocumentPath(mDocumentDetails.getRoom(),
                                mDocumentDetails.getFolder(), mDocumentDetails.getGuid()), mAccount);
                    } else if (mDocumentDetails == null) {
                        showLinkHandlingAlertMessage(LaunchActivity.this, getString(R.string.view_document_error)
                                , getString(R.string.unpermitted_user)
                                , true);
                    }
                } else if (uriType.equals("documents")) {
                    openFile(mDocumentUri, mAccount);
                }
            }
            else if (mDocumentLinkHandler.isWorkspacesLink(mDocumentUri)) {
                openList("workspaces_list", mAccount);
            } else if (mDocumentLinkHandler.isInboxLink(mDocumentUri)) {
                openList("inbox_list", mAccount);
            } else if (mDocumentLinkHandler.isOutboxLink(mDocumentUri)) {
                openList("sent_item_list", mAccount);
            }
        }

        /**
         * Shows the site switch message; the link is processed when it is confirmed or cancelled
         *
         * @param context
         * @param message
         */
        private void showSwitchSiteAlertMessage(Context context, String message) {
            // Replaces any earlier alert, so only one is tracked.
            closeAlertDialog();
            mAlertDialog = new AlertDialog.Builder(context).create();
            mAlertDialog.setMessage(message);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    processLink();
                }
            });
            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            processLink();
                        }
                    });
            mAlertDialog.show();
        }

        /**
         * Generic positive button message to open file when link can't be handled
         *
         * @param activity
         * @param title
         * @param message
         * @param cancelable
         */
        public void showLinkHandlingAlertMessage(final AppCompatActivity activity, String title, String message, boolean cancelable) {
            closeAlertDialog();
            mAlertDialog = new AlertDialog.Builder(activity).create();
            mAlertDialog.setTitle(title);
            mAlertDialog.setMessage(message);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getText(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(activity != null) {
                                openFile("", mAccount);
                            }
                        }
                    });
            mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(activity != null) {
                        openFile("", mAccount);
                    }
                }
            });
            mAlertDialog.show();
        }
    }

    /**
     * Passes the account manager's add-account result to processAddAccountResponse.
     */
    private class onAccountAdded implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            processAddAccountResponse(future);
        }
    }

    /**
     * Returns false, so the Handler's own handleMessage runs for every message.
     */
    private class OnError implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    }

    /**
     * Opens unlock and forgot-password links outside the app.
     *
     * @return true when the link was handed to another app
     */
    private boolean isUnLockLink() {
        if (mDocumentUri == null) {
            return false;
        }
        String unLock = mDocumentUri.toString().toLowerCase();
        if (unLock.indexOf("unlock") != -1 || unLock.indexOf("forgotpassword") != -1) {
            if (GDUtils.isBlackBerryDynamicsApp(this)) {
                ValnoroSDKUtils.openInExternalBrowser(mDocumentUri, this);
                return true;
            } else {
                try {
                    PackageManager manager = getPackageManager();
                    Intent testIntent = new Intent(Intent.ACTION_VIEW);
                    testIntent.setData(Uri.parse("http://www.vendor.example"));
                    List<ResolveInfo> list = manager.queryIntentActivities(testIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    String myPackage = getPackageName().toLowerCase();
                    for (ResolveInfo resolveInfo : list) {
                        String lestPackage = resolveInfo.activityInfo.packageName
                                .toLowerCase();
                        if (!myPackage.equals(lestPackage)
                                && lestPackage.indexOf("valnoro") == -1) {
                            testIntent = new Intent(Intent.ACTION_VIEW);
                            testIntent.setData(mDocumentUri);
                            testIntent.setPackage(lestPackage);
                            startActivity(testIntent);
                            this.finish();
                            return true;
                        }
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }
        return false;
    }

    /**
     * Called once GD authorizes the app. The launcher is told it is authorized and gets this
     * activity as its command callback, and the delayed launch runs through ssoLogin.
     */
    @Override
    public void onAuthorized() {
        super.onAuthorized();
        HostingApp.getInstance().setAuthorized(true);
        HostingApp.getInstance().setOnCommandCallback(this);
        ssoLogin();
    }

    @Override
    public boolean isActivityInBackground() {
        // Fixed false, so onSignInClick never treats this screen as backgrounded.
        return false;
    }

    @Override
    public long getAutorefreshInterval() {
        return 0;
    }

    @Override
    public ValnoRoAPIClient getValnoRoAPIClient() {
        return null;
    }

    @Override
    public void onUserSignOut() {

    }

    @Override
    public void onValnoRoEventOccurred(int eventType, Bundle data) {

    }

    @Override
    public void setupAutoRefresh(long interval) {

    }

    @Override
    public void refreshContent() {
    }


    /**
     * Reads the link from the intent and, when it is a short link, resolves it anonymously against
     * its host behind a spinner. initAferGetLongUriFromData runs afterwards whether or not
     * resolution succeeded, so an unresolved short link goes through routing unchanged.
     */
    private void getLongUriFromData() {


        mDocumentUri = getIntent().getData();
        if (mDocumentUri != null && DocumentLinkHandler.isUriShortenedUrl(mDocumentUri)) {

            String link = mDocumentUri.toString();
            int pos = link.indexOf("//");
            String serverUrl = link.substring(pos + 2, link.indexOf('/', pos + 2));
            String host = serverUrl.split(":")[0];

            new AsyncTask<String, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    closeProgessDialog();
                    mProgress = ProgressDialog.show(LaunchActivity.this, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true, false, null);
                    mProgress.setCanceledOnTouchOutside(false);
                }

                @Override
                protected String doInBackground(String... args) {
                    String host = args[0];
                    String shortUrl = args[1];

                    if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(shortUrl)) {
                        try {

                            UrlJson json = new UrlJson();
                            json.setUrl(shortUrl);


                            ValnoRoApiAnonymousClient anoymousApiClient = ValnoRoComponentManager.getValnoRoApiAnonymousClient("https://" + host, LaunchActivity.this);
                            UrlJson result = anoymousApiClient.longUrl(json);

                            return result.getUrl();
                        } catch (ValnoroSDKException exp) {
                            WDLog.getLog().printStackTrace(exp);
                        }
                    }

                    return null;

                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    closeProgessDialog();
                    if (!TextUtils.isEmpty(result)) {
                        // Auth, password, activation, unlock, short, viewer and editor paths are
                        // kept as returned; any other result gets the "#" marker. Example:
                        // ".../ngdox/workspaces" becomes ".../ngdox/#/workspaces".
                        if (result.contains("ngdox/oauth") || result.contains("/up/forgotPassword")
                                || result.contains("/up/activate") || result.contains("/up/unlock")
                                || result.contains("/ngdox/s/") || result.contains("/ngdox/viewer") || result.contains("/ngdox/editor")) {
                            mDocumentUri = Uri.parse(result);
                        } else {
                            mDocumentUri = Uri.parse(result.replace("/ngdox", "/ngdox/#"));
                        }
                    }
                    initAferGetLongUriFromData();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host, mDocumentUri.toString());
        } else {
            initAferGetLongUriFromData();
        }
    }

    /**
     * Offers to open the link on a different site. Cancel opens the list on the current account;
     * switching stores the link and host and goes to account creation through
     * handleLinkAndStartListNoAccount.
     */
    private void confirmServerSwitchNewAccount(final String server, final Account untouchedAccount, final Uri linkUrl) {
        String destServer = getResources().getString(R.string.switch_to_link_non_document_account_confirm_message, server);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(destServer)
                .setCancelable(false)
                .setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startListActivity(LaunchActivity.this, untouchedAccount);
                        finish();
                    }
                })
                .setPositiveButton(getText(R.string.switch_site), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handleLinkAndStartListNoAccount();
                    }
                });
        builder.show();
    }


    /**
     * Opens the approval screen for a permission request with the room id, user data, organization
     * roles and permission templates. Template names are updated before they are passed on; any
     * failure shows a no-connection toast and the screen does not open.
     */
    private void managePermissionRequestAction(final BaseJson permReq, final String workspace) {
        Intent intent = new Intent(LaunchActivity.this, ApprovePermissionRequestActivity.class);
        intent.putExtra("permission_request", permReq);
        if (workspace != null)
            intent.putExtra("room_id", ValnoroSdkCmis.getWorkspaceId(workspace));

        try {
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(this, ValnoRoAccountManager.getActiveAccount(this));
            // User data comes from the cache only when it is not already known.
            if (mUserDetails == null)
                mUserDetails = apiManager.getCacheOnlyApiClient().getUserData();
            ValnoRoApiClient cacheOnlyApiClient = ValnoRoComponentManager.getValnoRoApiManager(this, mAccount).getCacheOnlyApiClient();
            ItemListJson organizationWorkspaceRolesListJson = cacheOnlyApiClient.listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson());
            if (organizationWorkspaceRolesListJson != null && organizationWorkspaceRolesListJson.getItems() != null) {
                ValnoroSingleton.setOrganizationWorkspaceRoles(organizationWorkspaceRolesListJson);
            }
            intent.putExtra("user_details", mUserDetails);

            // Templates come from the client that uses the web and the cache, so the approval
            // screen gets a current list.
            ArrayList permissionTemplateList = (ArrayList) apiManager.getWebAndCacheApiClient().listPermissionTemplates().getItems();
            ValnoroUtils.UpdatePermissionTemplateNames(LaunchActivity.this, permissionTemplateList);
            intent.putExtra("permission_templates_list", permissionTemplateList);

            boolean serverSupportsActiveDirectory = false;
            intent.putExtra("server_supports_active_directory", serverSupportsActiveDirectory);
            intent.putExtra("enterprise_type", ValnoroUtils.getEnterpriseType());
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(LaunchActivity.this, R.string.no_connection_available, Toast.LENGTH_LONG).show();
            WDLog.getLog().printStackTrace(e);
        }
    }
}
