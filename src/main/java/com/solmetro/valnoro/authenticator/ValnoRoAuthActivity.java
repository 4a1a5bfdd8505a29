/*
 * Runs the sign-in screen: it takes a site and email address typed by the user, or a URI delivered
 * in the launching intent, and asks the server which sign-in method applies. AuthTaskWorker
 * fetches the authentication parameters and branches to one of several paths: OAuth through
 * OAuthActivity, an emailed code typed into the validation container, a username and password
 * dialog for Kerberos or ADFS sites, or a hand-off to an open-url service provider when the
 * authorization host cannot be reached directly. The instance fields mServerUrl, mUserEmailId and
 * mAuthenticationDetails carry state between the UI thread and the background tasks. Shared
 * preferences such as last_oauth_server_url and emailOAuthEmail are written before a browser round
 * trip and read back by the link handlers when the activity is reopened with a URI. onCreate must
 * populate intent data before initViews, and initViews before initActivity, because each step
 * reads fields the previous one sets.
 */
package com.solmetro.valnoro.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.HttpClient;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.utility.GDAuthTokenCallback;
import com.solmetro.gd.utility.GDUtility;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.email.EmailAuthHelper;
import com.solmetro.valnoro.authenticator.oauth.OAuthActivity;
import com.solmetro.valnoro.authenticator.oauth.OAuthClientIdentity;
import com.solmetro.valnoro.authenticator.oauth.OAuthHelper;
import com.solmetro.valnoro.authenticator.utils.InputValidator;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.AbstractValnoRoEventListener;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiAnonymousClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoSDKComponentManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.AuthenticationMethod;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.api.sdk.json.CreateValnoroTokenFromGoodTokenRequestJson;
import com.valnoro.api.sdk.json.EmailAuthenticationValidateLoginJson;
import com.valnoro.api.sdk.json.EmailAuthenticationValidateLoginResponseJson;
import com.valnoro.api.sdk.json.GetOrRefreshAccessTokenJson;
import com.valnoro.api.sdk.json.GetOrRefreshAccessTokenResponseJson;
import com.valnoro.good.EditText;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.IOUtils;

/**
 * The Authenticator activity.
 */
public class ValnoRoAuthActivity extends AccountAuthenticatorActivity implements GDStateListener {

    // -----------------------------------------
    // Request bundle Constants
    // -----------------------------------------
    private static String RESIGN_IN = "resign_in";

    // -----------------------------------------
    // Instance vars
    // -----------------------------------------
    private AuthenticationParametersJson mAuthenticationDetails;
    /**
     * URI of the current intent, refreshed by initActivity; HandleLinkTask passes it to the
     * validation-link handler, and handleOAuthCreateAccountConfirmation checks it for the IOS_APP
     * redirect suffix.
     */
    private Uri mData = null;
    private String mServerUrl;
    /**
     * Email address the flow runs with. It comes from the email field, the tail of a link path, or
     * the emailOAuthEmail preference, and it may be empty or null.
     */
    private String mUserEmailId;
    /**
     * Set by AuthTaskWorker.onPreExecute and cleared on a failed result or on back press; while it
     * is true, onConfigurationChanged leaves the layout untouched.
     */
    private boolean mIsAuthenticating = false;
    /**
     * True when onCreate triggers the auth button itself for a re-sign-in or a link. It bypasses
     * both account-exists checks in onButtonClick. Together with mHasLink, it makes a non-OAuth
     * site return SUCCESS without requesting a code.
     */
    private boolean mShouldAutoLogin;
    /**
     * Credentials dialog built by showUserNamePasswordDialog during AuthTaskWorker.onPreExecute;
     * it is shown only when the worker publishes progress value -1.
     */
    private AlertDialog mAlertDialog;
    /**
     * One toast reused for every validation and error message through setText then show. It is
     * created in initViews, so it exists only on paths that set the login layout.
     */
    private Toast mAlertToast;
    /**
     * Read from the is_register extra. When the site supplies a create-account URI,
     * openAuthorizationUriInBlackBerryAccess uses that URI instead of the authorization URL; the
     * flag is also forwarded to OAuthActivity.
     */
    private boolean mIsRegister;
    /**
     * Read from the has_link extra; with mShouldAutoLogin it changes how AuthTaskWorker treats
     * non-OAuth sites.
     */
    private boolean mHasLink;

    // used for resignIn account
    private boolean mReSignIn = false;

    /**
     * Package and class of the screen launched after a verified email link.
     * sendAccountVerifiedAction joins them with a dot into a component name.
     */
    private String mCallbackPackageName;
    private String mCallbackClassName;

    // -----------------------------------------
    // UI elements
    // -----------------------------------------

    private EditText mSiteEditText;
    /**
     * Email field. onButtonClick trims its text and accepts it when empty or a valid address.
     */
    private EditText mUserEmailEditText;
    /**
     * Login form container, hidden while a link or a code is being processed and restored by
     * updateView and onBackPressed.
     */
    private LinearLayout mLoginViewContainer;
    /**
     * Bound by initCheckInboxViews to one of two layouts, depending on oldAuthenticationUsed.
     */
    private LinearLayout mCheckInboxMessageContainer;
    /**
     * Bound only in the validation-code branch of initCheckInboxViews, so callers check it for
     * null before hiding it.
     */
    private LinearLayout mEmailAuthFooter;

    /**
     * Label showing the address the code was mailed to, set in AuthTaskWorker.onPostExecute.
     */
    private TextView mEmailToDisplay;

    /**
     * Builder for mAlertDialog, recreated on each call to showUserNamePasswordDialog.
     */
    private AlertDialog.Builder mAlertBuilder;

    /**
     * Title of AuthTaskWorker's progress dialog. onButtonClick picks the plain title when the
     * server equals lastServerUrl, and the check-method title otherwise.
     */
    private String dialogTitle;
    /**
     * Previously used server, read in initViews from link_server_host, last_used_server_url or
     * last_oauth_server_url, and used to prefill the site field.
     */
    private String lastServerUrl;
    /**
     * Selects which pair of views initCheckInboxViews binds; false selects the validation-code
     * container and the footer.
     */
    private boolean oldAuthenticationUsed = false;
    /**
     * Set when the ADFS probe got HTTP 200 with no Set-Cookie header, and forwarded to
     * OAuthActivity with every account intent.
     */
    private boolean isADFSWebAuth = false;
    /**
     * Lets the first onResume on the personal-app path, where no login layout exists, pass without
     * finishing the activity.
     */
    private boolean skipDirectlyToOauthLogin;

    private String mPrivacyPolicyUrl = null;
    private String mTermsConditionsUrl = null;

    /**
     * Finishes the activity on a signed-in event in any state, and on a sign-out event only while
     * paused.
     */
    private final AbstractValnoRoEventListener mValnoRoEventListener = new AbstractValnoRoEventListener() {

        @Override
        public void onValnoRoEventOccurred(int eventType, Bundle eventBundle) {
            if (eventType == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT && isActivityInBackground) {
                finishActivity();
            }
            if (eventType == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNED_IN) {
                finishActivity();
            }
        }
    };
    /**
     * Toggled by onResume and onPause and read by the event listener above.
     */
    private boolean isActivityInBackground;

    // -----------------------------------------
    // Lifecycle methods
    // -----------------------------------------

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The GD activity initialisation below must follow super.onCreate and precede any view
        // work.
        super.onCreate(savedInstanceState);

        // GD integration.
        if (GDUtils.isBlackBerryDynamicsApp(this)) {
            // Registers this activity with GD when isBlackBerryDynamicsApp holds.
            GDAndroid.getInstance().activityInit(this);
        }

        // The personal-app path never calls setContentView. For that reason onResume finds no auth
        // button and relies on skipDirectlyToOauthLogin.
        if (ValnoroSDKUtils.isPersonalApp(this)) {
            // Personal app: go directly to the OAuth login
            skipDirectlyToOauthLogin = true;

            handlePersonalAppAuthentication(getIntent().getData());
            return;
        }

        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.login);
        NotificationUtils.ClearAllNotifications(this);

        // Runs before initViews, because initViews reads mReSignIn and mHasLink to choose the
        // prefilled server.
        populateDataFromIntent(getIntent());

        initViews();

        // Pre-fill fields for create account
        if (GDUtils.isBlackBerryDynamicsApp(this) && ValnoRoAccountManager.getActiveAccountList(this).length == 0) {
            // Prefill happens only with no active accounts. A missing userId makes toString throw,
            // and the catch below logs it and leaves the remaining fields empty.
            try {
                mUserEmailEditText.setText(GDAndroid.getInstance().getApplicationConfig().get("userId").toString());
                // Site lookup order: the top-level workspacesSite policy key, then WorkspacesSite
                // in the nested update map, then workspacesSite in that map. For example,
                // {update:{workspacesSite:"s.example"}} fills the site field with "s.example".
                Map applicationPolicy = GDAndroid.getInstance().getApplicationPolicy();
                if (applicationPolicy != null) {
                    if (applicationPolicy.get("workspacesSite") != null) {
                        mSiteEditText.setText(applicationPolicy.get("workspacesSite").toString());
                    } else {
                        Map updatePolicy = (Map) applicationPolicy.get("update");
                        String site = (String) updatePolicy.get("WorkspacesSite");
                        if (site == null) {
                            site = (String) updatePolicy.get("workspacesSite");
                        }
                        if (site != null) {
                            mSiteEditText.setText(site);
                        }
                    }
                }
            } catch (Exception e) {
                // Any missing map or wrong value type on the lookups above ends here, so prefill
                // is best effort.
                WDLog.getLog().printStackTrace(e);
            }
        }

        // if resignIn is running then do authentication
        if (mReSignIn || mHasLink) {
            // Clicking the auth button programmatically runs onButtonClick with auto-login set,
            // which skips the account-exists checks and starts AuthTaskWorker with no user input.
            mShouldAutoLogin = true;
            findViewById(R.id.authButton).performClick();
        }

        // Handles any URI in the launching intent after the views exist, because several handlers
        // hide mLoginViewContainer.
        initActivity();
        // Registers the listener that finishes this screen on sign-in or sign-out events.
        ValnoRoEventManager.getInstance().addListener(mValnoRoEventListener);
        NetworkHelper.setServerReachable(this, true);
    }

    /**
     * Sets up the personal-app sign-in without a login form. It picks the server from a stored
     * file or a default resource, takes the email from a link path when one is given, then starts
     * AuthTaskWorker.
     */
    private void handlePersonalAppAuthentication(Uri data) {
        mServerUrl = null;
        // A file saved in app storage can override the server; when absent or unreadable,
        // mServerUrl stays null and the default below applies.
        File f = new File(getFilesDir() + File.separator + "wd_personal_server_address.cnf");
        if (f.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                // Sizes the buffer from available() and uses the whole file content as the server
                // URL string.
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();
                mServerUrl = new String(buffer);
            } catch (Exception ex) {
                WDLog.getLog().printStackTrace(ex);
            }

        }

        if (mServerUrl == null) {
            mServerUrl = ("https://" + getString(R.string.lite_server));
        }

        if (data != null && data.getPath().contains("oauth-srv")) {
            // A dt=fpq query opens the link in an external browser, and the sign-in below still
            // continues.
            if (data.getQuery() != null && data.getQuery().contains("dt=fpq")) {
                ValnoroSDKUtils.openInExternalBrowser(data, this);
            }
            mUserEmailId = data.getPath().substring(data.getPath().lastIndexOf("=") + 1);
        } else {
            mUserEmailId = "";
        }

        // Register and link flags are read here because this path skips populateDataFromIntent.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mIsRegister = getIntent().getExtras().getBoolean("is_register");
            mHasLink = getIntent().getExtras().getBoolean("has_link");
        }

        // Runs with the server and email chosen above; the worker decides the authentication
        // method.
        new AuthTaskWorker().execute();
    }

    /**
     * Copies callback target, re-sign-in, register and link flags from the intent. Missing
     * callback values fall back to shared preferences, then to built-in defaults.
     */
    private void populateDataFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Either callback value may be absent; the fallback below runs only when both are
            // empty.
            mCallbackPackageName = extras.getString("callback_package_name");
            mCallbackClassName = extras.getString("callback_class_name");

            // Set through the static startActivity(Context, boolean) overload; defaults to false
            // when the extra is missing.
            mReSignIn = extras.getBoolean(RESIGN_IN);
        }

        // If the intent has no callback package - try to read them from the shared preferences (for
        // example could not be part of the intent when the app is killed by the system)

        if (TextUtils.isEmpty(mCallbackPackageName) && TextUtils.isEmpty(mCallbackClassName)) {
            // Reached only when both callback values are empty. This covers a relaunch whose
            // intent no longer carries them.
            SharedPreferences sp = ValnoroSDKUtils.getSharedPreferences(this);
            mCallbackClassName = sp.getString("callback_class_name", "activity.LaunchActivity");
            mCallbackPackageName = sp.getString("callback_package_name", "com.solmetro.valnoro");
        }

        if (extras != null) {
            mIsRegister = extras.getBoolean("is_register");
            mHasLink = extras.getBoolean("has_link");
        }
    }

    private void initViews() {
        mUserEmailEditText = (EditText) findViewById(R.id.userEmailEditText);
        mSiteEditText = (EditText) findViewById(R.id.siteEditText);
        // The enter-site hint is shown only when the built-in server URL resource is empty.
        if (getString(R.string.valnoro_server_url).equals("")) {
            mSiteEditText.setHint(getString(R.string.enter_site));
        }

        mLoginViewContainer = (LinearLayout) findViewById(R.id.loginLayout);
        // Binds the code-entry views now so later visibility changes have targets.
        initCheckInboxViews();

        mLoginViewContainer.setVisibility(View.VISIBLE);
        dialogTitle = getResources().getString(R.string.authentication_dialog_title);
        // Created with empty text; each caller sets the message before show.
        mAlertToast = Toast.makeText(this, "", Toast.LENGTH_LONG);

        // get last server used:
        if (mReSignIn || mHasLink || (ValnoRoAccountManager.getActiveAccount(this) == null)) {
            // The last server is looked up only for a re-sign-in, a link, or when no account is
            // active; link_server_host takes priority.
            lastServerUrl = ValnoroSDKUtils.getSharedPreferences(this).getString("link_server_host", "");

            // last_used_server_url is consulted only for a re-sign-in or link, and only when
            // link_server_host was empty.
            if ("".equals(lastServerUrl) && (mReSignIn || mHasLink)) {
                lastServerUrl = ValnoroSDKUtils.getSharedPreferences(this)
                    .getString("last_used_server_url", "");
            }
        }

        // use last OAuth server for resignIn for BB Dynamics
        if (GDUtils.isBlackBerryDynamicsApp(this) && mReSignIn) {
            // For a GD re-sign-in, the server saved when OAuth last started wins over both earlier
            // values when non-empty.
            String oauthLastServerUrl = ValnoroSDKUtils.getSharedPreferences(this)
                .getString("last_oauth_server_url", "");
            if (!oauthLastServerUrl.equals("")) {
                lastServerUrl = oauthLastServerUrl;
            }
        }

        // Clears link_server_host on every call, so a host handed over for one link prefills the
        // site field once only.
        ValnoroSDKUtils.getSharedPreferences(this).edit().putString("link_server_host", "").commit();
        if (!TextUtils.isEmpty(lastServerUrl)) {
            if (lastServerUrl.startsWith("https://")) {
                String serverUrl = lastServerUrl.substring(8);
                mSiteEditText.setText(serverUrl);
                mSiteEditText.setHint(serverUrl);
            } else if (lastServerUrl.startsWith("http://")) {
                String serverUrl = lastServerUrl.substring(7);
                mSiteEditText.setText(serverUrl);
                mSiteEditText.setHint(serverUrl);
            } else {
                mSiteEditText.setText(lastServerUrl);
                mSiteEditText.setHint(lastServerUrl);
            }

        }

        TextView dontKnowSite = (TextView) findViewById(R.id.dontKnowSite);
        // Opens the site-finder screen and passes along whatever email is typed so far.
        dontKnowSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent chooseSite = new Intent();
                chooseSite.setClass(ValnoRoAuthActivity.this, WhatsYourSiteActivity.class);
                chooseSite.putExtra("email", mUserEmailEditText.getText().toString());
                startActivity(chooseSite);
            }
        });
    }

    /**
     * Picks which views the code-entry screen uses. Callers run it before touching
     * mCheckInboxMessageContainer or mEmailAuthFooter.
     */
    private void initCheckInboxViews() {
        if (oldAuthenticationUsed) {
            mCheckInboxMessageContainer = (LinearLayout) findViewById(R.id.checkInboxMessageContainer);
            mEmailToDisplay = (TextView) findViewById(R.id.emailToDisplay);
        } else {
            mCheckInboxMessageContainer = (LinearLayout) findViewById(R.id.validationCodeContainer);
            mEmailToDisplay = (TextView) findViewById(R.id.emailToDisplayForVerification);
            mEmailAuthFooter = (LinearLayout) findViewById(R.id.auth_footer);
        }
    }


    /**
     * A new intent reaching the running instance is processed without rebuilding the views.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is required because initActivity reads getIntent(), which otherwise keeps
        // returning the original intent.
        setIntent(intent);
        populateDataFromIntent(intent);
        initActivity();
    }

    /**
     * Dispatches the intent URI to the first handler that claims it. Order matters: OAuth
     * confirmation, email-over-OAuth, after-password-change, and then any remaining URI is treated
     * as an email validation link. A re-sign-in skips all of these, because onCreate has already
     * started the worker.
     */
    private void initActivity() {
        if (mReSignIn) {
            return;
        }
        Intent intent = getIntent();
        mData = intent.getData();

        if (handleOAuthCreateAccountConfirmation(mData)) {
            return;
        }

        if (handleEmailOverOAuthLink(mData)) {
            return;
        }

        if (handleAfterPasswordChange(mData)) {
            return;
        }

        if (mData != null) {
            // Any URI not claimed above is an email validation link; the form is hidden while
            // HandleLinkTask runs.
            mLoginViewContainer.setVisibility(View.GONE);

            new HandleLinkTask().execute();
        }

    }

    private boolean handleAfterPasswordChange(Uri data) {
        if (data != null && data.getPath().contains("/afterPasswordChange")) {
            // use the url that was saved when OAuth authentication started

            mServerUrl = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString(
                "last_oauth_server_url", "https://" + data.getHost());

            // Email saved by onButtonClick before the browser round trip; empty when never saved.
            mUserEmailId = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString(
                "emailOAuthEmail", "");
            new AuthTaskWorker().execute();

            return true;
        }

        return false;
    }

    /**
     * Handles a path containing /auth/android. The server is taken from the link host rather than
     * preferences, and showEmailSentMessage opens the OAuth flow.
     */
    private boolean handleEmailOverOAuthLink(Uri data) {
        if ((data != null) && (data.getPath().contains("/auth/android"))) {
            mServerUrl = "https://" + data.getHost();
            mUserEmailId = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString(
                    "emailOAuthEmail", null);

            // go to check email message.
            showEmailSentMessage();

            return true;
        }
        return false;
    }

    /**
     * Validates an emailed code in three server calls on a background thread: fetch authentication
     * parameters, exchange the code for an authorization code, then trade that for tokens. On
     * success it opens OAuthActivity; the return value is always true.
     */
    private boolean handleEmailOAuthLogin(final String authenticationPin) {

        new AsyncTask<Void, Void, GetOrRefreshAccessTokenResponseJson>() {

            ProgressDialog mProgress;
            // Stays null unless the failure is a ValnoroSDKException, which leads onPostExecute to
            // its generic server-error toast.
            private Integer errorCode = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The form is hidden while the code is checked and is not restored here on
                // failure.
                mLoginViewContainer.setVisibility(View.GONE);
                mProgress = ProgressDialog.show(ValnoRoAuthActivity.this,
                        getResources().getString(R.string.deviceauthorization),
                        getString(R.string.this_may_take),
                        true);
            }

            @Override
            protected GetOrRefreshAccessTokenResponseJson doInBackground(Void... params) {
                EmailAuthenticationValidateLoginJson emailAuthenticationValidateLoginJson = new EmailAuthenticationValidateLoginJson();
                // Device id and candidate email come from preferences written outside this
                // activity; either may be null.
                emailAuthenticationValidateLoginJson.setDeviceId(ValnoroSDKUtils.getSharedPreferences(
                        ValnoRoAuthActivity.this).getString("emailOAuthDevice", null));
                final String emailUserName = ValnoroSDKUtils.getSharedPreferences(ValnoRoAuthActivity.this)
                        .getString("USER_EMAIL_ID_candidate", null);
                emailAuthenticationValidateLoginJson.setEmail(emailUserName);

                emailAuthenticationValidateLoginJson.setRedirectUri(mServerUrl);
                emailAuthenticationValidateLoginJson.setClientId(OAuthClientIdentity.getClientID());
                emailAuthenticationValidateLoginJson.setPinCode(authenticationPin);
                try {

                    ValnoRoApiAnonymousClient apiClient = ValnoRoComponentManager.getValnoRoApiAnonymousClient(
                            mServerUrl, ValnoRoAuthActivity.this);

                    // Get authentication configurations
                    mAuthenticationDetails = apiClient.getAuthenticationParameters(URLEncoder.encode(emailUserName, "utf-8"));

                    EmailAuthenticationValidateLoginResponseJson emailCode = apiClient.emailAuthenticationValidateLogin(
                            emailAuthenticationValidateLoginJson);

                    GetOrRefreshAccessTokenJson getOrRefreshAccessTokenJson = new GetOrRefreshAccessTokenJson();
                    // The token request uses a fixed redirect path, unlike the validate request
                    // above, which sends mServerUrl.
                    getOrRefreshAccessTokenJson.setRedirectUri("/ngdox/auth/android");
                    getOrRefreshAccessTokenJson.setClientId(OAuthClientIdentity.getClientID());
                    getOrRefreshAccessTokenJson.setCode(emailCode.getCode());
                    getOrRefreshAccessTokenJson.setGrantType("authorization_code");
                    getOrRefreshAccessTokenJson.setClientSecret(OAuthClientIdentity.getClientSecret());
                    getOrRefreshAccessTokenJson.setDeviceId(OAuthClientIdentity.getDeviceID(ValnoRoAuthActivity.this));
                    // Returns the token response with an empty second argument; any exception
                    // falls through to return null.
                    return apiClient.getOrRefreshAccessToken(getOrRefreshAccessTokenJson, "");

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    if (e instanceof ValnoroSDKException) {
                        errorCode = ((ValnoroSDKException) e).getErrorCode();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(GetOrRefreshAccessTokenResponseJson result) {
                mProgress.dismiss();
                mProgress = null;
                // If user has successfully negotiated using pin - launch OAuthActivity with necessary email
                // over OAuth parameters.
                if (result != null && result.getAccess_token() != null) {
                    Intent chooseSite = new Intent();
                    chooseSite.setClass(ValnoRoAuthActivity.this, OAuthActivity.class);
                    chooseSite.putExtra("emailOverOauth", "true");
                    chooseSite.putExtra("token", result.getAccess_token());
                    chooseSite.putExtra("refreshToken", result.getRefresh_token());
                    chooseSite.putExtra("server_url", mServerUrl);
                    chooseSite.putExtra("authorizationUri", mAuthenticationDetails.getAuthorizationUri());
                    chooseSite.putExtra("accessTokenUri", mAuthenticationDetails.getAccessTokenUri());
                    chooseSite.putExtra("isSamlAuthUrl", isADFSWebAuth);

                    startActivity(chooseSite);
                } else {
                    // Integer.valueOf(...).equals compares without unboxing, so a null errorCode
                    // reaches the final else. Codes 216 and 128 show short toasts, and 217 shows a
                    // dialog that finishes the activity on OK.
                    if (Integer.valueOf(216).equals(errorCode)) {
                        Toast.makeText(ValnoRoAuthActivity.this, R.string.invalid_verification_code, Toast.LENGTH_SHORT)
                                .show();
                    } else if (Integer.valueOf(217).equals(errorCode)) {
                        showErrorMessage(R.string.verification_code_expired, true);
                    } else if (Integer.valueOf(128).equals(errorCode)) {
                        Toast.makeText(ValnoRoAuthActivity.this, R.string.invalid_login_credentials, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(ValnoRoAuthActivity.this, R.string.serverErrorMessage, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

        }.execute();

        return true;

    }

    /**
     * Claims OAuth account-confirmation URIs, whose path contains oauth-srv or /openInBrowser.
     * When the API app name is IOS_APP, a URI ending in android/oauth/redirect also qualifies; any
     * other URI returns false so the next handler runs. A claimed URI either opens a browser, asks
     * the server for parameters, or restarts AuthTaskWorker.
     */
    private boolean handleOAuthCreateAccountConfirmation(Uri data) {
        if (data == null || (!data.getPath().contains("oauth-srv") && !data.getPath().contains("/openInBrowser"))) {
            // With the IOS_APP app name, a URI lacking both path markers still counts if mData
            // ends with android/oauth/redirect.
            if (!ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME).equals("IOS_APP")) {
                return false;
            } else if (mData == null || !mData.toString().endsWith("android/oauth/redirect")) {
                return false;
            }
        }

        // Open forgot password page in external web browser.
        if (data.getQuery() != null && data.getQuery().contains("dt=fpq")) {
            // dt=fpq marks a link opened in the external browser; nothing else runs for it.
            ValnoroSDKUtils.openInExternalBrowser(data, this);
            return true;
        }

        if (data.getPath().contains("/openInBrowser")) {
            // call authentication config and open in browser if BB Access is needed
            new AsyncTask<Void, Void, AuthenticationParametersJson>() {
                // Progress dialog for the lookup; onPostExecute hides it.
                Dialog progress;
                // Computed on the background thread because isHostReachable blocks for up to 2
                // seconds.
                boolean hostReachable;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progress = ProgressDialog.show(ValnoRoAuthActivity.this, getText(R.string.loading),
                            getText(R.string.please_wait));
                }

                @Override
                protected AuthenticationParametersJson doInBackground(Void... params) {
                    try {
                        mServerUrl = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString(
                            "last_oauth_server_url", "https://" + data.getHost());

                        mUserEmailId = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString(
                            "emailOAuthEmail", null);
                        AuthenticationParametersJson details = ValnoRoComponentManager.getValnoRoApiAnonymousClient(mServerUrl,
                            ValnoRoAuthActivity.this).getAuthenticationParameters(
                            mUserEmailId != null ? URLEncoder.encode(mUserEmailId, "utf-8") : null);
                        // True when no details came back, the app is not GD-managed, or a socket
                        // to the authorization host connects; only a GD app with an unreachable
                        // host takes the hand-off branch below.
                        hostReachable = details == null || !GDUtils.isBlackBerryDynamicsApp(ValnoRoAuthActivity.this)
                            || isHostReachable(details.getAuthorizationUri());
                        return details;
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    } catch (UnsupportedEncodingException e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                    // Returns null for SDK and encoding errors, which leads onPostExecute to show
                    // the invalid-link dialog.
                    return null;
                }

                @Override
                protected void onPostExecute(AuthenticationParametersJson result) {
                    progress.hide();
                    if (result == null) {
                        // finishOnOK is true, so OK closes the activity.
                        showErrorMessage(R.string.authentication_fail_invalid_link, true);
                    } else {
                        // authorization host not reachable directly - go through BB Access
                        if (GDUtils.isBlackBerryDynamicsApp(ValnoRoAuthActivity.this)
                                && !hostReachable) {

                            // save params for authorization callback
                            mAuthenticationDetails = result;
                            try {
                                String decodedUri = URLDecoder.decode(data.toString(), "utf-8");
                                mUserEmailId = URLDecoder.decode(
                                    decodedUri.substring(decodedUri.indexOf("email=") + 6), "utf-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            openAuthorizationUriInBlackBerryAccess();
                        } else {
                            // A reachable host, or a non-GD app, continues OAuth in OAuthActivity
                            // with the looked-up URIs.
                            Intent chooseSite = new Intent();
                            chooseSite.setClass(ValnoRoAuthActivity.this, OAuthActivity.class);
                            chooseSite.putExtra("server_url", mServerUrl);
                            chooseSite.putExtra("username", mUserEmailId);
                            chooseSite.putExtra("accessTokenUri", result.getAccessTokenUri());
                            chooseSite.putExtra("authorizationUri", result.getAuthorizationUri());
                            startActivity(chooseSite);
                        }
                    }
                }

            }.execute();
        } else {
            // Email is the text after the last "=" in the path, as in
            // handlePersonalAppAuthentication.
            mUserEmailId = data.getPath().substring(data.getPath().lastIndexOf("=") + 1);
            if (ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME).equals("IOS_APP")) {
                // For an IOS_APP redirect URI, the saved email replaces the one cut from the path.
                if (mData != null && mData.toString().endsWith("android/oauth/redirect")) {
                    mUserEmailId = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString(
                        "emailOAuthEmail", null);
                }
            }

            // use the url that was saved when OAuth authentication started
            mServerUrl = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString(
                "last_oauth_server_url", "https://" + data.getHost());

            // Restarts the sign-in with the saved server; AuthTaskWorker routes by the site's
            // method.
            new AuthTaskWorker().execute();
        }

        return true;
    }

    /**
     * Verifies an email validation link off the main thread; a non-null account means success and
     * moves on to the callback screen.
     */
    class HandleLinkTask extends AsyncTask<Void, Void, Void> {

        Account account = null;
        ProgressDialog mProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = ProgressDialog.show(ValnoRoAuthActivity.this,
                    getResources().getString(R.string.deviceauthorization),
                    getString(R.string.this_may_take),
                    true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The link URI is read from mData, set by initActivity just before this task starts.
            account = EmailAuthHelper.handleValidationLink(ValnoRoAuthActivity.this, mData);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (account != null) {
                // Launches the callback screen and records the account type before the event is
                // sent.
                sendAccountVerifiedAction(account);
                ValnoRoEventManager.getInstance().notifyEvent(ValnoRoAuthActivity.this, 1, null);
                mProgress.dismiss();
                mProgress = null;

            } else {
                mProgress.dismiss();
                mProgress = null;

                // Email or pin was wrong
                showErrorMessage(R.string.authentication_fail_invalid_link, false);

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Launches the callback screen for a verified email account and stores EMAIL as that account's
     * type. Any saved document URL is attached to the intent.
     */
    @SuppressWarnings("deprecation")
    private void sendAccountVerifiedAction(Account account) {
        Intent intent = new Intent();
        if (TextUtils.isEmpty(mCallbackPackageName)) {
            mCallbackPackageName = "com.solmetro.valnoro";
        }
        if (TextUtils.isEmpty(mCallbackClassName)) {
            mCallbackClassName = "activity.LaunchActivity";
        }
        // The class name is appended to the package with a dot, so a relative class value such as
        // activity.LaunchActivity yields a fully qualified name inside that package.
        intent.setComponent(new ComponentName(mCallbackPackageName, mCallbackPackageName + "." + mCallbackClassName));

        // take from shared preferences instead of from extras
        String lastDocumentUrl = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("last_document_url", null);
        // Cleared right after reading, so a saved document URL is attached to one launch only.
        ValnoroSDKUtils.getSharedPreferences(this).edit().putString("last_document_url", null).commit();

        if (lastDocumentUrl != null) {
            intent.setData(Uri.parse(lastDocumentUrl));
        }

        startActivity(intent);

        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(ValnoRoAuthActivity.this).edit();
        // The preference key is scoped to the account through getAccountedPrefKey.
        final String accountTypeKey = ValnoRoAccountManager.getAccountedPrefKey("account_type",
                getApplicationContext());

        editor.putString(accountTypeKey, AuthConstants.AuthType.EMAIL.name());

        editor.commit();
    }

    /**
     * Replaces the process-wide default socket factory for HttpsURLConnection. Passing null
     * managers to init uses the platform defaults; failures are only printed.
     */
    private void acceptAllSSLCertificates() {
        // Install an SSL context that uses the platform's default trust managers,
        // so server certificate chains are still validated
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private AuthenticationParametersJson getAuthenticationDetails() throws ValnoroSDKException {

        try {
            if ((mUserEmailId != null) && InputValidator.isEmailAddressValid(mUserEmailId)) {
                return ValnoRoSDKComponentManager.getValnoRoApiAnonymousClient(mServerUrl, this)
                        .getAuthenticationParameters(URLEncoder.encode(mUserEmailId, "UTF-8"));
            } else {
                return ValnoRoSDKComponentManager.getValnoRoApiAnonymousClient(mServerUrl, this)
                        .getAuthenticationParameters(null);
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding fails, the lookup is retried without an email.
            return ValnoRoSDKComponentManager.getValnoRoApiAnonymousClient(mServerUrl, this)
                    .getAuthenticationParameters(null);
        }
    }

    /**
     * Sends the authorization URL to the first installed provider of the open-url service so the
     * user signs in there. Server and token URIs are saved to preferences for the later callback.
     * It is called from background threads, so UI work goes through runOnUiThread. With no
     * provider installed, it shows a toast and opens a store listing instead.
     */
    private void openAuthorizationUriInBlackBerryAccess() {
        Vector<GDServiceProvider> serviceProviders = GDAndroid.getInstance().getServiceProvidersFor(
                "com.solmetro.gdservice.open-url.http", "1.0.0.0",
                GDServiceType.GD_SERVICE_TYPE_APPLICATION);

        // A missing provider shows a toast and opens a store listing, and the method returns
        // before saving anything.
        if ((serviceProviders == null) || serviceProviders.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ValnoRoAuthActivity.this, getText(R.string.bb_access_not_installed),
                            Toast.LENGTH_LONG).show();
                }
            });

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solmetro.gdgma"));
            startActivity(intent);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The auth button stays disabled until onResume re-enables it after the user
                // returns.
                ValnoRoAuthActivity.this.findViewById(R.id.authButton).setEnabled(false);
                Toast.makeText(ValnoRoAuthActivity.this, getString(R.string.bb_access_launch), Toast.LENGTH_LONG)
                        .show();
            }
        });

        // save server url to be later retrieved when user performs authorization.
        SharedPreferences preferences = ValnoroSDKUtils.getSharedPreferences(this);
        // These keys let the link handlers find the server and token URI when authorization
        // completes elsewhere.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastServerUri", mServerUrl);
        editor.putString("last_oauth_server_url", mServerUrl);

        editor.putString("lastServerUri", mServerUrl);
        editor.putString("lastTokenUri", mAuthenticationDetails.getAccessTokenUri());
        editor.commit();

        Map<String, String> params = new HashMap<String, String>();
        // if phone is being registered - use create account URI from
        // authentication configuration
        String serviceURL;
        // When registering and the site supplies a create-account URI, the provider opens it with
        // the email appended, for example "…?email=jo%40x.org". An encoding failure falls back to
        // the normal authorization URL.
        if (mIsRegister && mAuthenticationDetails.getCreateAccountUri() != null) {
            try {
                serviceURL = mAuthenticationDetails.getCreateAccountUri() + "?email="
                        + ((mUserEmailId != null) ? URLEncoder.encode(mUserEmailId, "utf-8") : "");
            } catch (UnsupportedEncodingException e) {
                serviceURL = OAuthHelper.getAuthorizationURL(this, mAuthenticationDetails.getAuthorizationUri(),
                        mUserEmailId, mServerUrl);
            }

        } else {
            serviceURL = OAuthHelper.getAuthorizationURL(this, mAuthenticationDetails.getAuthorizationUri(),
                    mUserEmailId, mServerUrl);
        }

        params.put("url", serviceURL);
        try {
            // Only the first provider found is used.
            GDServiceProvider provider = serviceProviders.get(0);
            // A send failure is only logged; the user sees the launch toast either way.
            GDServiceClient.sendTo(provider.getAddress(), "com.solmetro.gdservice.open-url.http",
                    "1.0.0.0", "open", params, null,
                    GDICCForegroundOptions.PreferPeerInForeground);

        } catch (GDServiceException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    private boolean isHostReachable(String authUri) {
        try {
            URI uri = new URI(authUri);
            String host = uri.getHost();
            int port = uri.getPort() != -1 ? uri.getPort() : authUri.startsWith("https") ? 443 : 80;
            InetSocketAddress sockaddr = new InetSocketAddress(host, port);
            Socket sock = new Socket();
            sock.connect(sockaddr, 2000);
            sock.close();
            return true;
        } catch (Exception e) {
            // host not reachable
        }

        return false;
    }

    /**
     * Opens the OAuth account flow for email-over-OAuth. It first makes sure authentication
     * parameters are loaded, blocking the caller until a pool thread fetches them.
     */
    public void showEmailSentMessage() {
        Intent oauthIntent;

        // Get the authentication details before opening email over OAuth confirmation
        if (mAuthenticationDetails == null) {
            try {
                // get() waits for the background lookup to finish before the null check below.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        try {
                            mAuthenticationDetails = getAuthenticationDetails();
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }

                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        if (mAuthenticationDetails == null) {
            mAlertToast.setText(R.string.authentication_server_error_message);
            mAlertToast.show();
            return;
        }

        // The SAML flag is true only when the site reports SAML; credentials are null because none
        // were collected.
        oauthIntent = OAuthActivity.getIntentForAddOAuthAccount(this, mUserEmailId, mAuthenticationDetails, mServerUrl,
                mAuthenticationDetails.getLogoutUri(), mCallbackPackageName, mCallbackClassName, null, null,
                mAuthenticationDetails.getAuthenticationMethod() != null
                        && mAuthenticationDetails.getAuthenticationMethod() == AuthenticationMethod.SAML, mReSignIn,
                mIsRegister, isADFSWebAuth);
        startActivity(oauthIntent);
    }

    /**
     * Handles both the auth button and the validate-code button; the email, site and
     * existing-account checks run before either branch.
     */
    public void onButtonClick(View button) {
        // An empty email passes; a non-empty one must be a valid address.
        mUserEmailId = mUserEmailEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(mUserEmailId) && !InputValidator.isEmailAddressValid(mUserEmailId)) {
            mAlertToast.setText(R.string.setEmailErrorMessage);
            mAlertToast.show();
            return;
        }

        // An empty site, or one containing a space, is rejected before any network call.
        if (mSiteEditText.getText().toString().isEmpty() || mSiteEditText.getText().toString().contains(" ")) {
            mAlertToast.setText(R.string.setSiteErrorMessage);
            mAlertToast.show();
            return;
        }

        String site = mSiteEditText.getText().toString();
        if (TextUtils.isEmpty(site)) {
            site = "" + mSiteEditText.getHint();
        }
        mServerUrl = "https://" + site.trim();

        // Check if account already exist
        Account accountWithServer = null;
        // The account lookup uses the email and full server URL; its name is then used as an id
        // for getAccountFromId.
        String accountType = ValnoRoAccountManager.getAccountFromUserNameAndServer(this, mUserEmailId, mServerUrl).name;
        Account accountFromId = ValnoRoAccountManager.getAccountFromId(this, accountType);
        if (accountFromId != null) {
            accountWithServer = accountFromId;
        }
        // An existing account blocks a manual sign-in but not an auto-login.
        if ((accountWithServer != null) && !mShouldAutoLogin) {
            mAlertToast.setText(R.string.error_account_already_exist);
            mAlertToast.show();
            return;
        }

        // check if user has already signed into the same workspace with a
        // different account.
        accountFromId = ValnoRoAccountManager.getAccountOfServer(this, site.trim());
        // A site already used by any other account also blocks a manual sign-in.
        if ((accountFromId != null) && !mShouldAutoLogin) {
            HideKeyboard();
            mAlertToast.setText(R.string.error_server_already_used_by_other_account);
            mAlertToast.show();
            return;
        }

        // The server and email are saved first, because the link handlers read them back after a
        // browser round trip.
        if (button.getId() == R.id.authButton) {
            // Save all values used in this authentication into shared preferences:
            ValnoroSDKUtils.getSharedPreferences(this).edit().putString("last_oauth_server_url", mServerUrl)
                    .commit();
            ValnoroSDKUtils.getSharedPreferences(this).edit().putString("emailOAuthEmail", mUserEmailId)
                    .commit();
            // if previous server changed - use the check authentication method title
            if (!TextUtils.isEmpty(lastServerUrl) && mServerUrl.equals(lastServerUrl)) {
                // Reusing the last server keeps the plain title; a different server shows the
                // check-method title.
                dialogTitle = getResources().getString(R.string.authentication_dialog_title);
            } else {
                dialogTitle = getResources().getString(R.string.check_auth_method_dialog_title);
            }

            HideKeyboard();


            // In a GD app where the typed email matches the configured userId and the typed site
            // matches the GD-configured server, a GD token is exchanged for a service token and
            // OAuthActivity opens with it. Every failure, empty token or mismatch falls back to
            // AuthTaskWorker.
            if (GDUtils.isBlackBerryDynamicsApp(this)) {
                final String workspacesServer = GDUtils.getWorkspacesServerFromDynamics();
                final String userId = GDAndroid.getInstance().getApplicationConfig().get("userId").toString();
                if (mUserEmailEditText.getText().toString().equals(userId) && mSiteEditText.getText().toString().equals(workspacesServer)) {
                    GDUtility g = new GDUtility();
                    g.getGDAuthToken("", workspacesServer, new GDAuthTokenCallback() {
                        @Override
                        public void onGDAuthTokenSuccess(final String accessToken) {
                            try {
                                final ValnoRoApiAnonymousClient valnoRoApiAnonymousClient = ValnoRoComponentManager
                                        .getValnoRoApiAnonymousClient("https://" + workspacesServer, ValnoRoAuthActivity.this);

                                final CreateValnoroTokenFromGoodTokenRequestJson tokenFromGoodRequest = new CreateValnoroTokenFromGoodTokenRequestJson();
                                tokenFromGoodRequest.setGoodToken(accessToken);

                                // The exchange runs on a pool thread, and get() waits for it
                                // inside the callback.
                                String token = new AsyncTask<Void, Void, String>() {
                                    @Override
                                    protected String doInBackground(Void... params) {
                                        try {
                                            return valnoRoApiAnonymousClient.createValnoroTokenFromGoodToken(tokenFromGoodRequest).getToken();
                                        } catch (ValnoroSDKException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
                                // Only a non-empty token skips the normal flow.
                                if (token != null && !token.equals("")) {
                                    Intent intent = new Intent(ValnoRoAuthActivity.this, OAuthActivity.class);
                                    intent.putExtra("DynamicsSSOAuth", token);
                                    intent.putExtra("server_url", "https://" + workspacesServer);
                                    startActivity(intent);
                                } else {
                                    new AuthTaskWorker().execute();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                new AuthTaskWorker().execute();
                            }
                        }

                        @Override
                        public void onGDAuthTokenFailure(int errorCode, String errorMessage) {
                            new AuthTaskWorker().execute();
                        }
                    });
                } else {
                    new AuthTaskWorker().execute();
                }
            } else {
                new AuthTaskWorker().execute();
            }
        } else if (button.getId() == R.id.validateCodeButton) {
            // The typed code is trimmed and sent by handleEmailOAuthLogin.
            handleEmailOAuthLogin(((TextView) findViewById(R.id.validationCode)).getText().toString().trim());
        }
    }

    /**
     * Hides the soft keyboard only when a view has focus, because the window token comes from that
     * view.
     */
    private void HideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Finds the site's authentication method off the main thread and returns a ResultCode for
     * onPostExecute. OAuth sites end in OAuthActivity, code-based sites in the check-inbox view,
     * Kerberos and ADFS sites may raise the credentials dialog, and failures become toasts.
     */
    class AuthTaskWorker extends AsyncTask<Void, Integer, ResultCode> {

        Dialog progress;
        int errorCode = 0;
        /**
         * Holds "", "MULTI_METHODS", "KERBEROS" or "ADFS"; on an OAuth success it is saved as the
         * authentication_method preference.
         */
        String authenticationProcess = "";

        protected void onPreExecute() {
            super.onPreExecute();
            mIsAuthenticating = true;
            authenticationProcess = "";

            progress = ProgressDialog.show(ValnoRoAuthActivity.this, dialogTitle, getText(R.string.please_wait));

            // Builds mAlertDialog up front without showing it, so onProgressUpdate(-1) has a
            // dialog to show.
            showUserNamePasswordDialog();
        }

        protected ResultCode doInBackground(Void... params) {

            try {
                mAuthenticationDetails = getAuthenticationDetails();

                // A multi-method site is reported as INVALID_EMAIL, so onPostExecute shows the
                // email error toast.
                if (mAuthenticationDetails.getAuthenticationMethod() != null && mAuthenticationDetails.getAuthenticationMethod().equals(AuthenticationMethod.MULTI_METHODS)) {
                    authenticationProcess = "MULTI_METHODS";
                    return ResultCode.INVALID_EMAIL;
                }

                if (mAuthenticationDetails == null) {
                    return null;
                }

                // A GD app whose authorization host fails the socket test hands off to the
                // open-url provider; the null result only dismisses the progress dialog.
                if (GDUtils.isBlackBerryDynamicsApp(ValnoRoAuthActivity.this)
                        && !isHostReachable(mAuthenticationDetails.getAuthorizationUri())) {
                    openAuthorizationUriInBlackBerryAccess();
                    return null;
                }

                // Non-OAuth sites need a valid email. The server then mails a code, unless this is
                // a link's auto-login, which returns SUCCESS for onPostExecute to stop on.
                if (!mAuthenticationDetails.isIsOauth()) {
                    if (InputValidator.isEmailAddressValid(mUserEmailId)) {
                        publishProgress(R.string.authentication_dialog_title);
                        // the site mails this device a sign-in code; a link's own sign-in stops below without one
                        return mHasLink && mShouldAutoLogin ? ResultCode.SUCCESS : EmailAuthHelper.requestDeviceAuthorizationUsingPin(
                                ValnoRoAuthActivity.this, mUserEmailId, mServerUrl, mCallbackClassName, mCallbackPackageName);
                    } else {
                        return ResultCode.INVALID_EMAIL;
                    }
                } else if (isKerberos() || isADFS()) {
                    if (!isADFS()) {
                        authenticationProcess = "KERBEROS";
                    } else {
                        String authorizationURL = null;
                        try {
                            HttpResponse resp;
                            // The untrusted-SSL option comes from a string resource compared with
                            // "true".
                            HttpClient httpClient = Util.initHttpClient(true,
                                    getString(R.string.allow_untrusted_ssl_connections).equals("true"));

                            // An empty email is passed as null to the authorization URL builder.
                            authorizationURL = OAuthHelper.getAuthorizationURL(
                                    ValnoRoAuthActivity.this,
                                    mAuthenticationDetails.getAuthorizationUri(),
                                    mUserEmailId != null && mUserEmailId.length() > 0 ? mUserEmailId : null, mServerUrl);
                            URI urlToGet = new URI(authorizationURL);
                            HttpGet getReq = new HttpGet(urlToGet);

                            // first execute on authorization page to get cookies and location
                            resp = httpClient.execute(getReq);
                            String locationToLogin = null;
                            String samlResponseCookie = null;

                            // Only the first Location and the first Set-Cookie header are kept.
                            if (resp.getHeaders("Location").length > 0) {
                                locationToLogin = resp.getHeaders("Location")[0].getValue();
                            }
                            if (resp.getHeaders("Set-Cookie").length > 0) {
                                samlResponseCookie = resp.getHeaders("Set-Cookie")[0].getValue();
                            }

                            // The body is read fully and then closed, so the client's connection
                            // is freed before the second request.
                            final StringWriter writer = new StringWriter();
                            IOUtils.copy(resp.getEntity().getContent(), writer);
                            writer.close();
                            // need to close to ensure that connection won't stay busy
                            try {
                                resp.getEntity().getContent().close();
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);
                            }

                            // Request the Location URI; fall back to HttpURLConnection on SSL handshake failure
                            int statusCode;

                            // Follows the Location URL once. If the first response had no
                            // Location, the URI constructor throws, the outer catch sets ADFS, and
                            // the credentials dialog follows.
                            try {
                                URI urlToLogin = new URI(locationToLogin);
                                HttpResponse locationResp = httpClient.execute(new HttpGet(urlToLogin));
                                statusCode = locationResp.getStatusLine().getStatusCode();
                                try {
                                    locationResp.getEntity().getContent().close();
                                } catch (Exception e) {
                                    WDLog.getLog().printStackTrace(e);
                                }
                            } catch (SSLHandshakeException sslhse) {
                                WDLog.getLog().printStackTrace(sslhse);
                                statusCode = 0;
                            }

                            // Status 0 marks a handshake failure, and the same URL is retried
                            // through HttpURLConnection.
                            if (statusCode == 0) {
                                URL url = new URL(locationToLogin);
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                statusCode = conn.getResponseCode();
                                conn.disconnect();
                            }

                            // A 200 with no cookie from the first request sends OAuth to the
                            // Location page as web auth. A 200 with a cookie also succeeds but is
                            // recorded as ADFS.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                // response to get ADFS authorization page does not contain any cookies, so user already logged in, straight to Oauth
                                if (samlResponseCookie == null) {
                                    mAuthenticationDetails.setAuthorizationUri(locationToLogin);
                                    isADFSWebAuth = true;
                                } else {
                                    authenticationProcess = "ADFS";
                                }
                                return ResultCode.SUCCESS;
                            }

                            // Any other status, or any error above, routes ADFS to the credentials
                            // dialog below.
                            authenticationProcess = "ADFS";

                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                            authenticationProcess = "ADFS";
                        }

                    }

                    // -1 tells onProgressUpdate to show the credentials dialog; CREDS_ERROR then
                    // shows no toast.
                    publishProgress(-1);
                    return ResultCode.CREDS_ERROR;
                } else {
                    return ResultCode.SUCCESS;
                }

            } catch (ValnoroSDKException e) {
                try {
                    if (e instanceof ValnoroSDKCommunicationErrorException) {
                        return ResultCode.NETWORK_ERROR;
                    }

                    // The SDK error code is used as an index into ResultCode.values(). For
                    // example, code 3 maps to the fourth constant. An out-of-range code throws,
                    // and the catch maps 102 to UNRECOGNIZED_SUBDOMAIN and everything else to
                    // UNKNOWN.
                    return ResultCode.values()[e.getErrorCode()];
                } catch (Exception ex) {
                    if (e.getErrorCode() == 102) {
                        return ResultCode.UNRECOGNIZED_SUBDOMAIN;
                    }
                    return ResultCode.UNKNOWN;
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                // Any other exception is reported as a network error.
                return ResultCode.NETWORK_ERROR;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // -1 is a sentinel; any other value is a string resource id used as the progress
            // title.
            if (values[0] == -1) {
                progress.hide();
                mAlertDialog.show();
                // OK starts disabled; TextValidator enables it once both fields have text.
                mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            } else {
                progress.setTitle(getResources().getString(values[0]));
            }
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);

            // The progress dialog may already be hidden by onProgressUpdate, so it is dismissed
            // only if still showing.
            if ((progress != null) && progress.isShowing()) {
                progress.dismiss();
                progress = null;
            }

            if ((result != null) && result.equals(ResultCode.SUCCESS)) {

                // A link's auto-login on a non-OAuth site stops here without requesting a code,
                // and it clears mShouldAutoLogin so a later press goes the normal way.
                if (mHasLink && mShouldAutoLogin) {
                    if (!mAuthenticationDetails.isIsOauth()) {
                        mShouldAutoLogin = false;
                        return;
                    }
                }
                if (mAuthenticationDetails == null) {
                    return;
                }

                // OAuth sites record the method found above and continue in OAuthActivity with the
                // ADFS and web-auth flags.
                if (mAuthenticationDetails.isIsOauth()) {
                    SharedPreferences preferences = ValnoroSDKUtils.getSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor1 = preferences.edit();
                    editor1.putString("authentication_method", authenticationProcess);
                    editor1.commit();

                    Intent oauthIntent = OAuthActivity.getIntentForAddOAuthAccount(ValnoRoAuthActivity.this,
                            mUserEmailId, mAuthenticationDetails, mServerUrl, mAuthenticationDetails.getLogoutUri(),
                            mCallbackPackageName, mCallbackClassName, null, null, isADFS(), mReSignIn, mIsRegister,
                            isADFSWebAuth);
                    startActivity(oauthIntent);
                } else {
                    // the code mailed is typed into the validation code container (onButtonClick)
                    initCheckInboxViews();
                    // mIsAuthenticating stays true on this path, so rotation keeps this view until
                    // back is pressed.
                    mEmailToDisplay.setText(mUserEmailId);
                    mLoginViewContainer.setVisibility(View.GONE);
                    mCheckInboxMessageContainer.setVisibility(View.VISIBLE);
                }
            } else {
                // Failures reset both flags so rotation and the next press start fresh; null and
                // CREDS_ERROR show no toast.
                mIsAuthenticating = false;
                mShouldAutoLogin = false;
                if (result != null) {
                    if (result.equals(ResultCode.NETWORK_ERROR)) {
                        mAlertToast.setText(R.string.authentication_server_error_message);
                        mAlertToast.show();

                    }
                    if (result.equals(ResultCode.SERVER_ERROR)) {
                        mAlertToast.setText(R.string.authentication_server_error_message);
                        mAlertToast.show();
                    }

                    if (result.equals(ResultCode.INVALID_EMAIL)) {
                        mAlertToast.setText(R.string.setEmailErrorMessage);
                        mAlertToast.show();
                    }

                    if (result.equals(ResultCode.UNKNOWN)) {
                        mAlertToast.setText(R.string.unknown_error_message);
                        mAlertToast.show();
                    }

                    if (result.equals(ResultCode.UNRECOGNIZED_SUBDOMAIN)) {
                        mAlertToast.setText(R.string.invalid_login_address);
                        mAlertToast.show();
                    }

                }
            }

        }

        /**
         * Requires all three conditions: a non-null method, SAML, and AD SSO support reported by
         * the site.
         */
        private boolean isADFS() {
            return mAuthenticationDetails.getAuthenticationMethod() != null
                    && mAuthenticationDetails.getAuthenticationMethod() == AuthenticationMethod.SAML
                    && mAuthenticationDetails.getSupportsAdSso();
        }

        /**
         * Matches "kerberos" anywhere in the authorization URI, ignoring case.
         */
        private boolean isKerberos() {
            return mAuthenticationDetails.getAuthorizationUri().toLowerCase().contains("kerberos");
        }

    }

    /**
     * Shows a message with OK. OK finishes the activity when finishOnOK is set and otherwise
     * restores the login form; cancelling the dialog always restores the form.
     */
    public void showErrorMessage(final int messageStringId, final boolean finishOnOK) {

        String messageString = getResources().getString(messageStringId);
        String okString = getResources().getString(R.string.ok);

        new AlertDialog.Builder(ValnoRoAuthActivity.this).setMessage(messageString)
                .setPositiveButton(okString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateView(finishOnOK);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        updateView(false);
                    }
                }).show();
    }

    @SuppressWarnings("deprecation")
    private void updateView(boolean finishOnOK) {
        if (finishOnOK) {
            finishActivity();
        } else {
            initCheckInboxViews();
            mCheckInboxMessageContainer.setVisibility(View.GONE);
            if (mEmailAuthFooter != null) {
                mEmailAuthFooter.setVisibility(View.GONE);
            }
            mLoginViewContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Re-enables the auth button after a provider hand-off. With no login layout, only the
     * personal-app skip flag lets the first resume pass; later resumes finish the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivityInBackground = false;
        if (findViewById(R.id.authButton) == null) {
            if (skipDirectlyToOauthLogin) {
                skipDirectlyToOauthLogin = false;
            } else {
                finish();
            }
        } else {
            findViewById(R.id.authButton).setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by the event listener, which finishes on sign-out only while paused.
        isActivityInBackground = true;
    }

    // Should be sent when user presses Back, or when he decides to cancel reauthentication by resignIn
    @Override
    public void onBackPressed() {
        // Rebinds the code views so the visibility check below sees the current container.
        initCheckInboxViews();
        mIsAuthenticating = false;
        if (mEmailAuthFooter != null) {
            mEmailAuthFooter.setVisibility(View.GONE);
        }

        // From the code-entry view, back returns to the login form and the activity stays open.
        if (mCheckInboxMessageContainer.getVisibility() == View.VISIBLE) {
            mCheckInboxMessageContainer.setVisibility(View.GONE);
            mLoginViewContainer.setVisibility(View.VISIBLE);

        } else { // user pressed back from login screen, restore my workspaces

            // With an active account, its launch screen opens in a new task with that account
            // attached. Otherwise the launch screen is started by class name, and any failure is
            // logged before finish.
            final Account activeAccount = ValnoRoAccountManager.getActiveAccount(this);
            if(activeAccount!=null){
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.solmetro.valnoro","com.solmetro.valnoro.activity.LaunchActivity"));
                intent.putExtra("activeAccount",activeAccount);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(this, "com.solmetro.valnoro.activity.LaunchActivity");
                    startActivity(intent);
                }catch (Exception e){
                    WDLog.getLog().printStackTrace(e);
                }
                finish();
            }
            super.onBackPressed();
        }
    }

    /**
     * Starts this activity in a fresh task, clearing activities above it; FLAG_ACTIVITY_CLEAR_TASK
     * is added on API level 11 and above.
     */
    public static void startActivity(Context context) {

        Intent intent = new Intent(context, ValnoRoAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= 11) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Same as the overload above, but always clears the task and passes the re-sign-in flag, which
     * makes onCreate start authentication at once.
     */
    public static void startActivity(Context context, boolean resignIn) {

        Intent intent = new Intent(context, ValnoRoAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(RESIGN_IN, resignIn);

        context.startActivity(intent);
    }

    /**
     * Enables the credentials dialog's OK button only when both username and password are
     * non-empty. One instance is attached to each field, so edits in either re-check both.
     */
    public class TextValidator implements TextWatcher {

        EditText userName, password;

        public TextValidator(EditText userName, EditText password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            boolean isButtonEnabled = true;
            if (password.getText().toString().equals("") || userName.getText().toString().equals("")) {
                isButtonEnabled = false;
            }

            // mAlertDialog must already be created, which showUserNamePasswordDialog does before
            // attaching these watchers.
            mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isButtonEnabled);

        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Builds, but does not show, the username and password dialog. Its fields are separated by
     * 1-pixel gray lines, and OK starts OAuthActivity with the typed credentials.
     */
    private void showUserNamePasswordDialog() {
        mAlertBuilder = new AlertDialog.Builder(this);
        String ok = "Ok";
        String title = getString(R.string.auth_credentials_required);

        String cancel = "Cancel";
        mAlertBuilder.setTitle(title);

        float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels; for example, at density 2.0, 25 dp becomes 50 px and 10 dp
        // becomes 20 px.
        int twentyFive = ((int) (25 * scale));

        int ten = ((int) (10 * scale));

        LinearLayout line1 = new LinearLayout(this);
        // Width -1 is LayoutParams.MATCH_PARENT; height 1 px draws a thin divider line.
        LinearLayout.LayoutParams line1LayoutParameters = new LinearLayout.LayoutParams(-1, 1);
        line1LayoutParameters.setMargins(0, twentyFive, 0, ten);
        line1.setLayoutParams(line1LayoutParameters);
        line1.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

        final EditText userName = new EditText(this);

        String emailAddress = this.mUserEmailId;

        if ((emailAddress != null) && (emailAddress.indexOf("@") > 0)) {
            emailAddress = emailAddress.substring(0, emailAddress.indexOf("@"));
        }

        userName.setText(emailAddress);
        userName.setHint(R.string.User_Name);
        userName.setBackgroundColor(Color.TRANSPARENT);
        userName.setPadding(twentyFive, 0, 0, 0);

        final LinearLayout line2 = new LinearLayout(this);
        LinearLayout.LayoutParams line2LayoutParameters = new LinearLayout.LayoutParams(-1, 1);
        line2LayoutParameters.setMargins(twentyFive, ten, 0, ten);
        line2.setLayoutParams(line2LayoutParameters);
        line2.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

        final EditText password = new EditText(this);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setHint(R.string.Password);

        password.setBackgroundColor(Color.TRANSPARENT);
        password.setPadding(twentyFive, 0, 0, 0);
        // Copies the username field's typeface so both fields look the same.
        password.setTypeface(userName.getTypeface());

        LinearLayout line3 = new LinearLayout(this);
        LinearLayout.LayoutParams line3LayoutParameters = new LinearLayout.LayoutParams(-1, 1);
        line3LayoutParameters.setMargins(0, ten, 0, ten);
        line3.setLayoutParams(line3LayoutParameters);
        line3.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

        LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.addView(line1);
        linear.addView(userName);
        linear.addView(line2);
        linear.addView(password);
        linear.addView(line3);

        mAlertBuilder.setView(linear);

        // With a known email, focus starts in the password field.
        if ((this.mUserEmailId != null) && !this.mUserEmailId.equals("")) {
            password.requestFocus();
        }

        // OK records the method as "UP" and passes the typed credentials to OAuthActivity; the
        // SAML flag follows the site's method.
        mAlertBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String userNameStr = userName.getText().toString();
                String passwordStr = password.getText().toString();

                SharedPreferences.Editor editor2 = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).edit();
                editor2.putString("authentication_method", "UP");
                editor2.commit();

                HideKeyboard();
                Intent oauthIntent = OAuthActivity.getIntentForAddOAuthAccount(ValnoRoAuthActivity.this,
                        mUserEmailId, mAuthenticationDetails, mServerUrl, mAuthenticationDetails.getLogoutUri(),
                        mCallbackPackageName, mCallbackClassName, userNameStr, passwordStr,
                        mAuthenticationDetails.getAuthenticationMethod() != null
                                && mAuthenticationDetails.getAuthenticationMethod() == AuthenticationMethod.SAML,
                        mReSignIn, mIsRegister, isADFSWebAuth);
                startActivity(oauthIntent);

            }
        });

        // Cancel only dismisses; the login screen stays as it is.
        mAlertBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        password.addTextChangedListener(new TextValidator(userName, password));
        userName.addTextChangedListener(new TextValidator(userName, password));

        // Only created here; AuthTaskWorker shows it when it publishes -1.
        mAlertDialog = mAlertBuilder.create();

    }

    /**
     * Called by the event listener and by updateView.
     */
    private void finishActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the login layout on a configuration change and restores the typed site and email
     * afterwards. The restore is needed because initViews may overwrite the site field with the
     * last server. Nothing is rebuilt while authentication runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Do not rebuild the layout while authentication is in progress
        if (mIsAuthenticating) {
            return;
        }

        String siteText = "";
        String emailText = "";

        if (mSiteEditText != null) {
            siteText = mSiteEditText.getText().toString();
        }

        if (mUserEmailEditText != null) {
            emailText = mUserEmailEditText.getText().toString();
        }

        // initViews clears link_server_host again, so a second rebuild prefills from the other
        // preference keys.
        setContentView(R.layout.login);
        initViews();

        mSiteEditText.setText(siteText);
        mUserEmailEditText.setText(emailText);
    }

    /**
     * The GD state callbacks below take no action in this activity.
     */
    @Override
    public void onUpdateConfig(Map<String, Object> map) {
    }

    @Override
    public void onUpdatePolicy(Map<String, Object> map) {

    }

    @Override
    public void onUpdateEntitlements() {

    }

    @Override
    public void onUpdateServices() {

    }

    @Override
    public void onAuthorized() {
    }

    @Override
    public void onLocked() {

    }

    @Override
    public void onWiped() {
    }
}
