/*
 * Runs an in-app OAuth sign-in and stores the resulting tokens on an Android account. A WebView
 * loads the server's authorization page, or an account-creation page first. The WebViewClient
 * watches navigations for the redirect URI carrying a "code" query parameter, and
 * ExchangeCodeForTokenTask trades that code for access and refresh tokens before
 * onAuthorizationCompleted stores them. Three intent extras (DynamicsSSOAuth, emailOverOauth,
 * code) skip the WebView and go straight to token handling. When a user name and password arrive
 * in the intent, the page is requested with a Basic Authorization header, or, for SAML, a scripted
 * chain of HTTP requests with NTLM messages yields the URL to continue with. The WebViewClient
 * callbacks, the JavaScript bridge and several AsyncTasks share state through instance fields, and
 * the activity ends with the result codes defined here.
 */
package com.solmetro.valnoro.authenticator.oauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ch.boye.httpclientandroidlib.androidextra.Base64;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.apache.http.NameValuePair;
import com.solmetro.gd.apache.http.client.HttpClient;
import com.solmetro.gd.apache.http.client.entity.UrlEncodedFormEntity;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.client.methods.HttpPost;
import com.solmetro.gd.apache.http.client.methods.HttpRequestBase;
import com.solmetro.gd.apache.http.entity.StringEntity;
import com.solmetro.gd.apache.http.message.BasicNameValuePair;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.AuthConstants;
import com.solmetro.valnoro.authenticator.WDAndroidAccountManager;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.AbstractValnoRoEventListener;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.model.ValnoroNotificationManager;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoSDKComponentManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.api.sdk.json.SubdomainNameJson;
import com.valnoro.good.GDUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every GDStateListener callback below is empty; the listener only matters through
 * GDAndroid.activityInit in onCreate. On the WebView path the result stays
 * OAUTH_ACTIVITY_RESULT_AUTHENTICATION_FAIL until onAuthorizationCompleted sets success.
 */
public class OAuthActivity extends AppCompatActivity implements GDStateListener {

    /**
     * At most one progress dialog is tracked. showProgressDialog makes a new one only when none is
     * showing, and dismissProgressDialog sets the field back to null.
     */
    private Dialog mProgress;
    /**
     * Base server URL. It is used for the reachability check, for building the redirect URI, for
     * finding the account in onAuthorizationCompleted and for the stored account data.
     */
    private String mServerUrl;
    private String mAuthorizationUrl;
    private String mCallbackPackageName;
    private String mCallbackClassName;
    /**
     * Token endpoint handed to OAuthHelper.exchangeCodeForToken. In the "code" launch it is read
     * from shared preferences rather than from the intent.
     */
    private String mAccessTokenUrl;
    private String mLogoutUrl;
    /**
     * Filled from the "username" extra, by the JavaScript bridge's setUser, or from the
     * "emailOAuthEmail" preference when the flow returns from account creation.
     */
    private String mUserEmail;
    private String mUserName;
    /**
     * When both mUserName and mUserPassword are non-null, initWebView takes the credential path
     * (Basic or SAML) instead of showing the sign-in page for the user to fill in.
     */
    private String mUserPassword;
    /**
     * Comes from the "isSAML" extra. In the credential path it selects performSAMLAuthentication
     * over performBasicAuthentication.
     */
    private boolean mIsADFS;
    /**
     * When true, the WebView loads mAuthorizationUrl unchanged instead of the URL built by
     * OAuthHelper.getAuthorizationURL.
     */
    private boolean mIsADFSWebAuth;
    private WebView mWebView;
    /**
     * Only one code exchange may run at a time. Each of the three WebViewClient callbacks that can
     * see the code redirect checks for RUNNING before starting another, and onDestroy cancels a
     * running task.
     */
    protected AsyncTask<Void, Void, ResultCode> mExchangeCodeForTokenTask;
    private WDAndroidAccountManager mAccountManager;
    /**
     * Stays true until a reachability check succeeds or a load error occurs. While it is true,
     * every finished page starts another ServerReachabilityChecker.
     */
    private boolean isLoadingSigninPage = true;
    /**
     * Set to 1 when the Basic Authorization header is sent and to 2 when a code exchange starts.
     * Reachability results and onPageFinished reset it to 0. A page that finishes while it is
     * still 1, with no code redirect, is reported as a wrong user name or password.
     */
    private int mUsernamePassword = 0;
    /**
     * Latest form snapshot from the page's script, as field name to value. shouldInterceptRequest
     * reads its "email" and "password" entries to build the sign-in POST body.
     */
    private Map<String, String> mFormKeyValue = null;
    private boolean mIsDynamicsNgdoxPath = false;
    /**
     * Set only when the activity starts with a "code" extra. onAuthorizationCompleted then
     * restarts the app process after storing a new account.
     */
    private boolean bbAccessAuth = false;

    private LinearLayout btnHome;

    /**
     * The home button just closes the screen, so the result set in onCreate (failure) is what the
     * caller receives.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishActivity();
        }
    };

    /**
     * Tag used only for the client-certificate log line.
     */
    private static final String LOGTAG = "DevOAuthActivity";
    private Toast mAlertToast;
    /**
     * Toggled by onResume and onPause. The sign-out event closes this screen only while it is in
     * the background.
     */
    private boolean isActivityInBackground;

    /**
     * Calls NetworkHelper.isServerReachable off the main thread. onPageFinished starts it while
     * isLoadingSigninPage is still true.
     */
    private class ServerReachabilityChecker extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final Void... params) {
            return NetworkHelper.isServerReachable(mServerUrl, OAuthActivity.this);
        }

        @Override
        protected void onPostExecute(final Boolean isServerReachable) {
            // An unreachable server ends the flow with an error toast. A reachable one reveals the
            // WebView and clears isLoadingSigninPage, so later pages start no new check.
            if (!isServerReachable) {
                dismissProgressDialog();
                showMessage(R.string.authentication_server_error_message);
                finishActivity();
            } else {
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                isLoadingSigninPage = false;
            }
            // The counter is reset whatever the result, so a Basic-auth mark does not outlive the
            // first reachability answer.
            mUsernamePassword = 0;
            super.onPostExecute(isServerReachable);
        }
    }

    private class WDJavaScriptInterface {

        @JavascriptInterface
        public void setUser(String email) {
            mUserEmail = email;
            WDLog.getLog().debug(OAuthActivity.class, email);
        }

        @JavascriptInterface
        public void setPassword(String password) {
            mUserPassword = password;
        }

        /**
         * Parses the script's "name=value###name=value###" string. For example,
         * "email=a###password=b###" loses the trailing "###", splits into two parts and gives
         * {email=a, password=b}. Each part splits at its first "=", so "k=x=y" yields key k and
         * value "x=y". A part with no "=" makes indexOf return -1, and substring then throws
         * StringIndexOutOfBoundsException.
         */
        @JavascriptInterface
        public void onFormData(String str) {
            // The map is replaced on each call, so a field missing from the latest snapshot is no
            // longer present.
            mFormKeyValue = new HashMap<>();
            if (str.equals(null)) {
                return;
            }
            if (str.endsWith("###")) {
                str = str.substring(0, str.length() - 3);
            }
            String[] splits = str.split("###");
            for (int i = 0; i < splits.length; i++) {
                int index = splits[i].indexOf("=");
                String key = splits[i].substring(0, index);
                String value = splits[i].substring(index + 1);
                mFormKeyValue.put(key, value);
            }
        }

    }

    /**
     * While non-null, initWebView opens the account-creation page. It is cleared when the creation
     * redirect or the activation page is seen, so the next initWebView goes to the authorization
     * page.
     */
    private String createAccountUrl;
    private boolean mIsReSignIn = false;

    /**
     * Request code used by the static startActivityForResult helper; the two constants below are
     * the only results this activity sets.
     */
    public static final int OAUTH_ACTIVITY_REQUEST_CODE = 1000;
    public static final int OAUTH_ACTIVITY_RESULT_AUTHENTICATION_FAIL = 1001;
    public static final int OAUTH_ACTIVITY_RESULT_AUTHENTICATION_SUCCESS = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Session-based launch with no UI. The session id is used as the auth token and the
        // literal "DynamicsSSOAuth" as the refresh token, so both pass the non-empty checks in
        // onAuthorizationCompleted. The method returns before setContentView.
        if (getIntent() != null && getIntent().getExtras().getString("DynamicsSSOAuth") != null) {
            try {
                mAccountManager = WDAndroidAccountManager.get(this);
                mServerUrl = getIntent().getExtras().getString("server_url");
                String sessionId = getIntent().getExtras().getString("DynamicsSSOAuth");
                onAuthorizationCompleted(sessionId, "DynamicsSSOAuth");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return;
        }

        // Tokens arrive already issued. Only the URLs that storeOAuthUrls later writes to the
        // account are copied from the extras before completing.
        if (getIntent() != null && getIntent().getExtras().getString("emailOverOauth") != null) {

            String authToken = getIntent().getExtras().getString("token");
            String refreshToken = getIntent().getExtras().getString("refreshToken");
            mServerUrl = getIntent().getExtras().getString("server_url");
            mAuthorizationUrl = getIntent().getExtras().getString("authorizationUri");
            mAccessTokenUrl = getIntent().getExtras().getString("accessTokenUri");
            mAccountManager = WDAndroidAccountManager.get(this);
            try {
                onAuthorizationCompleted(authToken, refreshToken);
            } catch (UnsupportedEncodingException e) {
                WDLog.getLog().printStackTrace(e);
            }

            return;
        }

        // Resumes with a code obtained outside this WebView. The token and server URIs come from
        // the "lastTokenUri" and "lastServerUri" preferences, so they must have been saved before
        // this launch, or null reaches the exchange. No layout or progress dialog exists on this
        // path.
        if (getIntent() != null && getIntent().getExtras().getString("code") != null) {
            String code = getIntent().getExtras().getString("code");
            mAccessTokenUrl = ValnoroSDKUtils.getSharedPreferences(OAuthActivity.this).getString("lastTokenUri", null);
            mServerUrl = ValnoroSDKUtils.getSharedPreferences(OAuthActivity.this).getString("lastServerUri", null);
            mAccountManager = WDAndroidAccountManager.get(OAuthActivity.this);
            bbAccessAuth = true;
            new ExchangeCodeForTokenTask(code).execute();
            return;
        }

        // GDAndroid is initialised for this activity only when GDUtils reports a Dynamics app.
        if (GDUtils.isBlackBerryDynamicsApp(this)) {
            GDAndroid.getInstance().activityInit(this);
        }

        // Prevent screen capturing
        ValnoroSDKUtils.blockScreenshots(this);

        // requestWindowFeature has to run before setContentView or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fields must be filled before initWebView, which chooses its flow from mUserName,
        // mUserPassword, createAccountUrl and mIsADFS.
        populateFromIntent(getIntent());
        setContentView(R.layout.oauth_activity);
        mAccountManager = WDAndroidAccountManager.get(OAuthActivity.this);

        btnHome = (LinearLayout) findViewById(R.id.btnHome);
        btnHome.setOnClickListener(btnClickListener);

        // Load the subdomain logo in the background
        AsyncTask<Void, Void, Bitmap> fetchLogoTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(final Void... params) {
                try {
                    Bitmap bmp = null;
                    URL url = new URL(ValnoRoSDKComponentManager.getValnoRoApiAnonymousClient(mServerUrl, OAuthActivity.this).getSubdomainDefaultCustomization(new SubdomainNameJson())
                            .getSubdomainCustomizations().getLogoUrl());
                    bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    return bmp;
                } catch (IOException | ValnoroSDKException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                super.onPostExecute(bitmap);
                ImageView imgLogo = (ImageView) OAuthActivity.this.findViewById(R.id.imgLogo);
                imgLogo.setImageDrawable(new BitmapDrawable(Resources.getSystem(), bitmap));
                // The logo view is given fixed layout parameters of 700 by 100 pixels.
                imgLogo.setLayoutParams(new LinearLayout.LayoutParams(700, 100));
            }
        };
        // AsyncTask.execute() uses a serial executor, so running on the thread pool keeps the logo
        // fetch from waiting behind the reachability and token tasks started with execute().
        fetchLogoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The failure result is the default; onAuthorizationCompleted replaces it with success.
        setResult(OAUTH_ACTIVITY_RESULT_AUTHENTICATION_FAIL);

        initWebView();

        ValnoRoEventManager.getInstance().addListener(mValnoRoEventListener);
    }


    @Override
    protected void onResume() {
        super.onResume();
        isActivityInBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isActivityInBackground = true;
    }

    @Override
    protected void onDestroy() {
        // Clearing mWebView is what the WebViewClient callbacks and the SAML task's onPostExecute
        // test to return early after destruction.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setWebViewClient(null);
            mWebView = null;
        }
        // cancel(true) interrupts the network work. doInBackground then reports CANCELLED, and
        // onPostExecute checks isCancelled before touching the UI.
        if (mExchangeCodeForTokenTask != null && mExchangeCodeForTokenTask.getStatus() == AsyncTask.Status.RUNNING) {
            mExchangeCodeForTokenTask.cancel(true);
            mExchangeCodeForTokenTask = null;
        }
        dismissProgressDialog();


        super.onDestroy();
    }

    /**
     * Called from onCreate and again after account creation or activation, to restart at the
     * authorization page. In the credential path the WebView is created in code and never added to
     * the layout, so the page loads without being shown.
     */
    private void initWebView() {
        if (mUserName != null && mUserPassword != null) {
            mWebView = new WebView(this);
        } else {
            mWebView = (WebView) findViewById(R.id.oAuthWebView);
        }
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setInitialScale(0);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.requestFocusFromTouch();
        // The bridge name "android" must match the object the injected script calls.
        mWebView.addJavascriptInterface(new WDJavaScriptInterface(), "android");
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Cookies are removed on every setup, so the server cannot reuse an earlier browser
        // session.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();

        // Saved form entries, and on older API levels saved passwords, are cleared so no stored
        // credential is offered in the page.
        settings.setSavePassword(false);
        WebViewDatabase webViewDB = WebViewDatabase.getInstance(this);
        if (webViewDB.hasFormData()) {
            webViewDB.clearFormData();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && webViewDB.hasUsernamePassword()) {
            webViewDB.clearUsernamePassword();
        }


        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // The dialog stays up until onPageFinished or an error dismisses it.
        showProgressDialog(getString(R.string.loading));
        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.clearHistory();
        // Account-creation URL: redirect_uri is the server plus the redirect path, then the
        // URL-encoded email, client id and an optional locale. A language of "en" adds
        // "&locale=en-us"; a language starting with "fr" or "ja" adds "&locale=fr-fr" or
        // "&locale=ja-jp"; any other language adds nothing.
        if (createAccountUrl != null) {
            try {
                String language = Locale.getDefault().getLanguage().toLowerCase();
                String locale = "";
                if (language.equals("en")) {
                    locale = "&locale=en-us";
                } else if (language.startsWith("fr")) {
                    locale = "&locale=fr-fr";
                } else if (language.startsWith("ja")) {
                    locale = "&locale=ja-jp";
                }
                String server = mServerUrl;
                if (GDUtils.isBlackBerryDynamicsApp(this)) {
                    server = mServerUrl.replace("https", "valnoro");
                }

                loadUrl(mWebView, createAccountUrl + "?redirect_uri=" + server +
                        OAuthClientIdentity.getRedirecturi() + "&email=" +
                        URLEncoder.encode(mUserEmail, "utf-8") +
                        "&client_id=" + OAuthClientIdentity.getClientID() +
                        locale, null);
            } catch (Exception e) {
                // Any exception while building the query, for instance a null email passed to
                // URLEncoder, falls back to the bare creation URL.
                loadUrl(mWebView, createAccountUrl, null);
            }
        } else if (mUserName != null && mUserPassword != null) {

            // This URL is used only by the SAML branch; performBasicAuthentication builds its own.
            String authorizationURL = OAuthHelper.getAuthorizationURL(this, mAuthorizationUrl, mUserEmail, mServerUrl);

            if (mIsADFS) {

                // the SAML round trips run in the background; the sign-in goes on when they end
                performSAMLAuthentication(authorizationURL);

            } else {
                //perform basic authentication
                performBasicAuthentication();
            }
        } else {
            // Interactive path: the user signs in inside the visible WebView, and the code
            // redirect is picked up by mWebViewClient.
            loadUrl(mWebView, mIsADFSWebAuth ? mAuthorizationUrl : OAuthHelper.getAuthorizationURL(this, mAuthorizationUrl, mUserEmail, mServerUrl), null);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * The Authorization header is "Basic " plus the Base64 of "user:password"; for example, "u:p"
     * encodes to "dTpw". The value 1 written to mUsernamePassword lets onPageFinished treat a page
     * without a code redirect as a credential failure.
     */
    private void performBasicAuthentication() {

        mUsernamePassword = 1;
        String authorizationString = mUserName + ":" + mUserPassword;
        final String encodedAuth = "Basic " + new String(Base64.encode(authorizationString.getBytes(), Base64.DEFAULT));
        String authorizationURL = OAuthHelper.getAuthorizationURL(this, mAuthorizationUrl, mUserEmail, mServerUrl);

        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", encodedAuth);
        // The header goes through loadUrl, which passes it to WebView.loadUrl(url, headers) after
        // the https check and the probe.
        loadUrl(mWebView, authorizationURL, headers);

    }

    /**
     * Scripted SAML sign-in on a background thread. The steps are: GET the authorization URL and
     * read its Location; GET that and read a second Location if there is one; do the NTLM type-1
     * and type-3 handshake there; post the returned HTML form, and a second one if the reply is
     * 200; post again to the redirect; return the final Location. Any failure returns null, and
     * onPostExecute then falls back to Basic authentication. Every request and response is logged
     * to files/wd/adfs.log.
     */
    private void performSAMLAuthentication(final String authorizationURL) {

        try {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {

                    // One response variable is reused across all the round trips; each step reads
                    // the headers it needs before the next request replaces it.
                    com.solmetro.gd.apache.http.HttpResponse response = null;
                    final StringBuffer stringBuffer = new StringBuffer();
                    try {
                        try {
                            stringBuffer.append(new Date()).append(" Starting ADFS authentication").append("\r\n\r\n");

                            JCIFSEngine jcifsEngine = new JCIFSEngine();
                            // The untrusted-SSL flag comes from the
                            // allow_untrusted_ssl_connections string resource, the same switch
                            // used by onReceivedSslError and loadUrl.
                            HttpClient httpClient = Util.initHttpClient(true, getString(R.string.allow_untrusted_ssl_connections).equals("true"));
                            String resAddress = null;

                            HttpGet httpGet = new HttpGet(new URI(authorizationURL));
                            stringBuffer.append(new Date()).append(addRequestToLog(stringBuffer, httpGet)).append("\r\n\r\n");
                            response = httpClient.execute(httpGet);
                            stringBuffer.append(new Date()).append(addResponseToLog(stringBuffer, response)).append("\r\n\r\n");
                            // A reply without a Location header throws
                            // ArrayIndexOutOfBoundsException here, which lands in the catch below
                            // and ends in the Basic fallback.
                            resAddress = response.getHeaders("Location")[0].getValue();
                            StringWriter writer = new StringWriter();
                            // The body is read to the end and the stream closed so the client's
                            // connection is released before the next request.
                            IOUtils.copy(response.getEntity().getContent(), writer);
                            writer.close();
                            response.getEntity().getContent().close();

                            //Switch to SAML server
                            HttpGet httpGet1 = new HttpGet(new URI(resAddress));
                            stringBuffer.append(new Date()).append(addRequestToLog(stringBuffer, httpGet1)).append("\r\n\r\n");
                            response = httpClient.execute(httpGet1);
                            String samlAddress = resAddress;
                            // This hop may not redirect. Its failure is only logged, and
                            // samlAddress keeps the first redirect target, which then receives the
                            // NTLM messages.
                            try {
                                stringBuffer.append(new Date()).append(addResponseToLog(stringBuffer, response)).append("\r\n\r\n");
                                samlAddress = response.getHeaders("Location")[0].getValue();
                                StringWriter writer1 = new StringWriter();
                                IOUtils.copy(response.getEntity().getContent(), writer1);
                                writer1.close();
                            } catch (Exception ex) {
                                stringBuffer.append(new Date()).append("SAML url didn't redirect, trying to send NTLM to that address")
                                        .append("\r\n").append("\r\n");
                            } finally {
                                try {
                                    response.getEntity().getContent().close();
                                } catch (Exception ex) {
                                    stringBuffer.append(new Date()).append("Couldn't close connection to SAML URL - " + ex.getMessage())
                                            .append("\r\n").append("\r\n");
                                }
                            }

                            // A relative location is resolved against the host of the first redirect
                            if (!samlAddress.startsWith("http")) {
                                samlAddress = resAddress.substring(0, resAddress.indexOf("/", 10)) + samlAddress;
                            }

                            //New SAML Server
                            final HttpGet httpGet2 = new HttpGet(new URI(samlAddress));

                            String userName;
                            String domain;
                            if (mUserName.contains("\\")) {
                                domain = mUserName.split("\\\\")[0];
                                userName = mUserName.split("\\\\")[1];
                            } else if (mUserName.contains("@")) {
                                userName = mUserName.split("@")[0];
                                domain = mUserName.split("@")[1].split("\\.")[0];
                            } else {
                                userName = mUserName;
                                domain = "wd";
                            }
                            // The type-1 message carries only the domain, with no credentials, and
                            // asks the server for a challenge.
                            httpGet2.setHeader("Authorization", "NTLM " + jcifsEngine.generateType1Msg(domain, null));
                            stringBuffer.append(new Date()).append(addRequestToLog(stringBuffer, httpGet2)).append("\r\n\r\n");
                            response = httpClient.execute(httpGet2);
                            stringBuffer.append(new Date()).append(addResponseToLog(stringBuffer, response)).append("\r\n\r\n");
                            // substring(5) drops the five characters "NTLM " from the
                            // WWW-Authenticate value and leaves the encoded type-2 challenge,
                            // which generateType3Msg needs.
                            String responseString2 = response.getHeaders("WWW-Authenticate")[0].getValue().substring(5);

                            StringWriter writer2 = new StringWriter();
                            IOUtils.copy(response.getEntity().getContent(), writer2);
                            String responseString = writer2.toString();
                            writer2.close();
                            response.getEntity().getContent().close();

                            HttpGet httpGet3 = new HttpGet(new URI(samlAddress));
                            // The type-3 message combines user, password, domain and the server's
                            // challenge, and is sent to the same samlAddress.
                            String msgGotResponse1 = jcifsEngine.generateType3Msg(userName, mUserPassword, domain, null, responseString2);
                            httpGet3.setHeader("Authorization", "NTLM " + msgGotResponse1);
                            stringBuffer.append(new Date()).append(addRequestToLog(stringBuffer, httpGet3)).append("\r\n\r\n");
                            response = httpClient.execute(httpGet3);
                            stringBuffer.append(new Date()).append(addResponseToLog(stringBuffer, response)).append("\r\n\r\n");
                            writer2 = new StringWriter();
                            IOUtils.copy(response.getEntity().getContent(), writer2);
                            response.getEntity().getContent().close();
                            responseString = writer2.toString();
                            writer2.close();
                            // The reply is parsed with Jericho. Every input element in the whole
                            // document whose type is not "submit" becomes a form field. The action
                            // is read from the fifth element of the document each time a form
                            // element is met, not from the form element found.
                            Source source = new Source(responseString);
                            List<NameValuePair> postParameters = new LinkedList<>();
                            Iterator<Element> it = source.getAllElements().iterator();
                            String action = null;
                            while (it.hasNext()) {
                                Element element = it.next();
                                if (element.getName().equalsIgnoreCase("form")) {
                                    action = source.getAllElements().get(4).getAttributeValue("action");
                                } else if (element.getName().equalsIgnoreCase("input")) {
                                    if (element.getAttributeValue("type") == null ||
                                            element.getAttributeValue("type") != null && !element.getAttributeValue("type").equals("submit")) {
                                        postParameters.add(new BasicNameValuePair(element.getAttributeValue("name"), element.getAttributeValue("value")));
                                    }
                                }
                            }

                            //Switch to SAML server
                            HttpPost httpPost = new HttpPost(action);
                            // The collected fields are sent form-encoded as UTF-8 to the action
                            // URL; a null action would fail when the HttpPost is built and end in
                            // the catch block.
                            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters, "UTF-8");
                            entity.setContentEncoding("UTF-8");
                            httpPost.setEntity(entity);
                            stringBuffer.append(new Date()).append(addRequestToLog(stringBuffer, httpPost)).append("\r\n\r\n");

                            response = httpClient.execute(httpPost);
                            responseString = null;
                            // A 200 reply is taken as one more auto-posting form page. It is
                            // parsed the same way and posted once more; any other status is used
                            // directly for its Location.
                            if (response.getStatusLine().getStatusCode() == 200) {

                                writer2 = new StringWriter();
                                IOUtils.copy(response.getEntity().getContent(), writer2);
                                response.getEntity().getContent().close();
                                responseString = writer2.toString();
                                writer2.close();
                                source = new Source(responseString);

                                Iterator<Element> iterator = source.getAllElements().iterator();
                                action = null;
                                postParameters = new LinkedList<>();
                                while (iterator.hasNext()) {
                                    Element element = iterator.next();
                                    if (element.getName().equalsIgnoreCase("form")) {
                                        action = source.getAllElements().get(4).getAttributeValue("action");
                                    } else if (element.getName().equalsIgnoreCase("input")) {
                                        if (element.getAttributeValue("type") == null ||
                                                element.getAttributeValue("type") != null && !element.getAttributeValue("type").equals("submit")) {
                                            postParameters.add(new BasicNameValuePair(element.getAttributeValue("name"), element.getAttributeValue("value")));
                                        }
                                    }
                                }

                                httpPost = new HttpPost(action);
                                entity = new UrlEncodedFormEntity(postParameters, "UTF-8");
                                entity.setContentEncoding("UTF-8");
                                httpPost.setEntity(entity);

                                stringBuffer.append(new Date()).append(addRequestToLog(stringBuffer, httpPost)).append("\r\n\r\n");

                                response = httpClient.execute(httpPost);
                            }

                            stringBuffer.append(new Date()).append(addResponseToLog(stringBuffer, response)).append("\r\n\r\n");

                            // The Location of the last reply becomes the new URI of the same
                            // HttpPost, which is sent again with its existing entity; the Location
                            // of that reply is what the task returns.
                            String redirectLocation = response.getHeaders("Location")[0].getValue();
                            writer2 = new StringWriter();
                            IOUtils.copy(response.getEntity().getContent(), writer2);
                            response.getEntity().getContent().close();
                            writer2.close();
                            httpPost.setURI(new URI(redirectLocation));
                            response.getEntity().getContent().close();

                            stringBuffer.append(new Date()).append(addRequestToLog(stringBuffer, httpPost)).append("\r\n\r\n");
                            response = httpClient.execute(httpPost);
                            stringBuffer.append(new Date()).append(addResponseToLog(stringBuffer, response)).append("\r\n\r\n");
                            redirectLocation = response.getHeaders("Location")[0].getValue();
                            httpPost.getEntity().getContent().close();

                            // Only a CloseableHttpClient can be closed; for other client types
                            // nothing is released here.
                            if (httpClient instanceof CloseableHttpClient) {
                                ((CloseableHttpClient) httpClient).close();
                            }

                            return redirectLocation;
                        } catch (Exception e) {
                            // The exception is written into the same buffer, so the log file below
                            // records where the chain stopped.
                            stringBuffer.append(new Date()).append("!!!!!!!!!!!! " + "Exception!!! ").append("\r\n\r\n");
                            stringBuffer.append(new Date()).append(e).append("\r\n\r\n");
                            stringBuffer.append(new Date()).append(e.getMessage()).append("\r\n\r\n");
                            stringBuffer.append(new Date()).append(e.getStackTrace()).append("\r\n\r\n");
                            WDLog.getLog().printStackTrace(e);
                        }
                        return null;
                    } finally {
                        // The finally block runs on success and failure alike; the log file under
                        // the app's files directory is deleted and written again on each attempt.
                        try {
                            String filesDir = getFilesDir().toString();
                            File file = new File(filesDir + "/wd");
                            file.mkdirs();
                            File adfsLog = new File(file, "adfs.log");
                            if (adfsLog.exists()) {
                                adfsLog.delete();
                            }
                            FileOutputStream out = new FileOutputStream(adfsLog);
                            out.write(stringBuffer.toString().getBytes());
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }

                    }
                }

                @Override
                protected void onPostExecute(String samlUrl) {
                    // the screen was closed meanwhile
                    if (mWebView == null) {
                        return;
                    }
                    if (samlUrl != null) {
                        mWebViewClient.shouldOverrideUrlLoading(mWebView, samlUrl);
                    } else {
                        //perform basic authentication
                        performBasicAuthentication();
                    }
                }

                // Appends the status line and every header between asterisk rules, and returns the
                // same buffer the caller passed in.
                private StringBuffer addResponseToLog(StringBuffer stringBuffer, com.solmetro.gd.apache.http.HttpResponse response) {
                    stringBuffer.append("******************").append("\r\n\r\n");
                    stringBuffer.append(new Date()).append(" HTTP response: ").append(response.getStatusLine()).append("\r\n\r\n");
                    for (com.solmetro.gd.apache.http.Header header : response.getAllHeaders()) {
                        stringBuffer.append(new Date()).append(header.getName()).append(" = ").append(header.getValue()).append("\r\n\r\n");
                    }
                    stringBuffer.append("******************").append("\r\n\r\n");
                    return stringBuffer;
                }

                // Appends the URI and headers between dashed rules, plus the body entity for a
                // POST. Authorization values are replaced by "***" before they are written.
                private StringBuffer addRequestToLog(StringBuffer stringBuffer, HttpRequestBase httpRequest) {
                    stringBuffer.append("------------------").append("\r\n\r\n");
                    stringBuffer.append(new Date()).append(" HTTP request: ").append(httpRequest.getURI()).append("\r\n\r\n");

                    stringBuffer.append(new Date()).append(" HTTP headers: ").append("\r\n\r\n");
                    for (com.solmetro.gd.apache.http.Header header : httpRequest.getAllHeaders()) {
                        // Credentials are not written to the log file
                        String headerValue = "Authorization".equalsIgnoreCase(header.getName()) ? "***" : header.getValue();
                        stringBuffer.append(new Date()).append(header.getName()).append(" = ").append(headerValue).append("\r\n\r\n");
                    }

                    if (httpRequest instanceof HttpPost) {
                        HttpPost httpPost = (HttpPost) httpRequest;

                        stringBuffer.append(new Date()).append(" Request Body: ").append("\r\n\r\n");
                        stringBuffer.append(new Date()).append(httpPost.getEntity()).append("\r\n\r\n");
                    }
                    stringBuffer.append("------------------").append("\r\n\r\n");
                    return stringBuffer;
                }
            }.execute();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    private void showProgressDialog(String message) {
        // A dialog that is already showing is reused, so repeated page starts do not stack
        // dialogs.
        if ((mProgress == null) || (!mProgress.isShowing())) {
            mProgress = ProgressDialog.show(this, message, getString(R.string.please_wait),
                    true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog with Back ends the activity. Once a code
                            // exchange starts, the callers make the dialog non-cancelable so it
                            // cannot be interrupted.
                            finishActivity();
                        }
                    });
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setCancelable(true);
        }
    }

    /**
     * The keys match those written by getIntentForAddOAuthAccount. startActivityForResult sets
     * only four of them, so on re-authentication the user name and password stay null and the
     * interactive page is shown. Missing keys read as null or false.
     */
    private void populateFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            mAuthorizationUrl = extras.getString("authorizationUri");
            mAccessTokenUrl = extras.getString("accessTokenUri");
            createAccountUrl = extras.getString("create_account_url");
            mLogoutUrl = extras.getString("logoutUri");
            mServerUrl = extras.getString("server_url");
            mUserEmail = extras.getString("username");
            mUserName = extras.getString("user_name");
            mUserPassword = extras.getString("user_password");
            mIsADFS = extras.getBoolean("isSAML");
            mCallbackPackageName = extras.getString("callback_package_name");
            mCallbackClassName = extras.getString("callback_class_name");
            mIsReSignIn = extras.getBoolean("is_re_sign_in");
            createAccountUrl = extras.getString("create_account_url");
            mIsADFSWebAuth = extras.getBoolean("isSamlAuthUrl");
        }
    }

    /**
     * Finds the account by the user id from the session plus mServerUrl. If that account differs
     * from the active one, it is registered and made active. If it is the active one, its tokens
     * are refreshed and the launch activity restarts. If the token or refresh token is empty, or
     * no account matches, neither branch runs: the result stays as it was and the screen stays
     * open.
     */
    private void onAuthorizationCompleted(final String authToken, final String refreshToken) throws UnsupportedEncodingException {
        Account accountWithSameUsernameAndServer = null;
        if (!TextUtils.isEmpty(authToken)) {
            String partialUserDetails = ValnoRoAccountManager.getUserIdFromSession(authToken);
            accountWithSameUsernameAndServer = ValnoRoAccountManager.getAccountFromUserNameAndServer(this, partialUserDetails, mServerUrl);
        }
        Account activeAccount = ValnoRoAccountManager.getActiveAccount(this);
        NetworkHelper.setServerReachable(this, true);

        // New-account branch: the matching account must exist, must differ from the active account
        // (or there is none), and both tokens must be non-empty.
        if ((activeAccount == null || !activeAccount.equals(accountWithSameUsernameAndServer)) && accountWithSameUsernameAndServer != null && !TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(refreshToken)) {
            String serverName = mServerUrl.trim();
            Account accountWithSameServer = ValnoRoAccountManager.getAccountOfServer(this, serverName);
            // If getAccountOfServer returns an account for the trimmed server URL, the sign-in is
            // rejected with a toast and a failure result.
            if (accountWithSameServer != null) {
                hideKeyboard();
                mAlertToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
                mAlertToast.setText(R.string.error_server_already_used_by_other_account);
                mAlertToast.show();
                setResult(OAUTH_ACTIVITY_RESULT_AUTHENTICATION_FAIL);
                finishActivity();
                return;
            }
            // Notifications and network state of the previous account are reset before the active
            // account changes.
            ValnoroNotificationManager.getInstance(this).unRegisterAccount();
            NetworkHelper.resetState();
            NetworkHelper.setServerReachable(this, true);

            ValnoRoAccountManager.setActiveAccount(accountWithSameUsernameAndServer, this);

            // The refresh token is stored as the account password, and the access token is set as
            // its auth token further down.
            mAccountManager.addAccountExplicitly(accountWithSameUsernameAndServer, refreshToken, null);

            mAccountManager.setUserData(accountWithSameUsernameAndServer, "authType", AuthConstants.AuthType.OAUTH.name());

            // The global "authentication_method" value moves under the account-keyed preference,
            // and the global entry is emptied. For example, a stored "X" ends up under
            // getAccountedPrefKey("authentication_method", …), and the global key holds "".
            String authenticationMethod = ValnoroSDKUtils.getSharedPreferences(this).getString("authentication_method", "");

            SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).edit();
            editor.putString(ValnoRoAccountManager.getAccountedPrefKey("authentication_method", getApplicationContext()), authenticationMethod);
            editor.putString("authentication_method", "");
            editor.commit();

            storeOAuthUrls(mAccountManager, accountWithSameUsernameAndServer);

            // The crypter key is the stored passcode's bytes when a passcode is set, otherwise the
            // account's default passcode. init runs only if the crypter is not yet initialized.
            byte[] defaultPassword = ValnoRoAccountManager.isPasscodeSet(this) ? ValnoRoAccountManager.getStoredPasscode(this).getBytes() : ValnoRoAccountManager.getDefaultPasscode(this, accountWithSameUsernameAndServer);
            ValnoroSecureDataCrypter crypter = ValnoroSecureDataCrypter.getInstance();
            if (!crypter.isInitialized()) {
                crypter.init(this, defaultPassword);
            }

            mAccountManager.setAuthToken(accountWithSameUsernameAndServer, "com.solmetro.valnoro.authenticator", authToken);

            sendAccountVerifiedAction(accountWithSameUsernameAndServer);
            // For the "code" launch, the app's own launch intent is started as a fresh task and
            // the process exits. The setResult call below is never reached on this path.
            if (bbAccessAuth) {
                try {
                    Class.forName("com.solmetro.valnoro.activity.LaunchActivity");
                } catch (ClassNotFoundException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                Toast.makeText(this, getText(R.string.bb_access_auth_successfull), Toast.LENGTH_LONG).show();
                Context context = this;
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
                ComponentName componentName = intent.getComponent();
                Intent mainIntent = Intent.makeRestartActivityTask(componentName);
                context.startActivity(mainIntent);
                Runtime.getRuntime().exit(0);
            }
            setResult(OAUTH_ACTIVITY_RESULT_AUTHENTICATION_SUCCESS);
        } else if (activeAccount != null && activeAccount.equals(accountWithSameUsernameAndServer) && !TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(refreshToken)) {
            dismissProgressDialog();
            setResult(OAUTH_ACTIVITY_RESULT_AUTHENTICATION_SUCCESS);
            mAccountManager.setPassword(activeAccount, refreshToken);
            mAccountManager.setAuthToken(activeAccount, "com.solmetro.valnoro.authenticator", authToken);
            NetworkHelper.resetState();
            NetworkHelper.setServerReachable(this, true);
            NotificationUtils.removeNotification(this, 403);
            if (mIsReSignIn) {
                sendAccountVerifiedAction(activeAccount);
            }
            Class activityClass = null;
            try {
                activityClass = Class.forName("com.solmetro.valnoro.activity.LaunchActivity");
            } catch (ClassNotFoundException e) {
                WDLog.getLog().printStackTrace(e);
            }
            // ValnoRoComponentManager is cleared before the launch activity starts again with the
            // active account and the "oauth_success" extra.
            ValnoRoComponentManager.clear();
            Intent intent = new Intent(this, activityClass);
            intent.putExtra("activeAccount", activeAccount);
            intent.putExtra("oauth_success", "1");
            startActivity(intent);
            finishActivity();
        }
    }

    /**
     * The URLs are saved as account user data. startActivityForResult reads "authorizationUri" and
     * "accessTokenUri" back from here to sign the same account in again.
     */
    private void storeOAuthUrls(WDAndroidAccountManager mAccountManager, Account account) {
        mAccountManager.setUserData(account, "server_url", mServerUrl);
        mAccountManager.setUserData(account, "accessTokenUri", mAccessTokenUrl);
        mAccountManager.setUserData(account, "logoutUri", mLogoutUrl);
        mAccountManager.setUserData(account, "authorizationUri", mAuthorizationUrl);
    }

    /**
     * Send an intent to the launcher in order to resume app
     */
    private void sendAccountVerifiedAction(final Account account) {
        // The target class name is the package followed by "." and the class name. With nothing
        // supplied, the target is com.solmetro.valnoro.activity.LaunchActivity, so
        // callback_class_name must be relative to the package.
        final Intent intent = new Intent();

        if (TextUtils.isEmpty(mCallbackPackageName)) {
            mCallbackPackageName = "com.solmetro.valnoro";
        }

        if (TextUtils.isEmpty(mCallbackClassName)) {
            mCallbackClassName = "activity.LaunchActivity";
        }

        intent.setComponent(new ComponentName(mCallbackPackageName, mCallbackPackageName + "." + mCallbackClassName));

        // The pending document URL is read and then cleared, so it is delivered as intent data at
        // most once.
        String lastDocumentUrl = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("last_document_url", null);
        ValnoroSDKUtils.getSharedPreferences(this).edit().putString("last_document_url", null).commit();

        if (lastDocumentUrl != null) {
            intent.setData(Uri.parse(lastDocumentUrl));
        }
        intent.putExtra("oauth_success", "1");
        startActivity(intent);

        // Store Account Type to SharedPreferences
        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(this).edit();
        // Account-keyed entries record the OAuth type, logout URL and user name; the last used
        // server URL is stored under a global key.
        editor.putString(ValnoRoAccountManager.getAccountedPrefKey("account_type", getApplicationContext()), AuthConstants.AuthType.OAUTH.name());
        editor.putString(ValnoRoAccountManager.getAccountedPrefKey("oauth_logout_url", getApplicationContext()), mLogoutUrl);
        editor.putString("last_used_server_url", mServerUrl);
        editor.putString(ValnoRoAccountManager.getAccountedPrefKey("current_used_user", getApplicationContext()), mUserName);
        editor.commit();

    }

    private void dismissProgressDialog() {
        // The field is nulled only when a showing dialog is dismissed; a dialog that is not
        // showing stays referenced and is replaced by the next showProgressDialog.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * One client serves every page load and is also called directly by the SAML task. Its
     * callbacks return early once onDestroy has cleared mWebView.
     */
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each navigation shows the loading dialog again; onPageFinished or an error hides it.
            showProgressDialog(getString(R.string.loading));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Applies only in a Dynamics app that GDUtils does not report as on the local
            // environment. GET requests under "/ngdox" are fetched by GDUtils, and the sign-in
            // call is replaced by a JSON POST. This method runs on a WebView background thread.
            if (GDUtils.isBlackBerryDynamicsApp(OAuthActivity.this) && !GDUtils.isBlackBerryDynamicsAppOnLocalEnv(OAuthActivity.this)) {
                try {
                    Uri url = request.getUrl();
                    if (request.getMethod().equalsIgnoreCase("get") && url.getPath().contains("/ngdox")) {
                        return GDUtils.makeGetRequest(request, Boolean.valueOf(getString(R.string.allow_untrusted_ssl_connections)));
                    } else if (url.getPath().contains("/authentication/up/signin")) {
                        // Without a form snapshot, empty strings are sent. A key missing from a
                        // snapshot becomes the text "null" through String.valueOf.
                        if (mFormKeyValue == null) {
                            mFormKeyValue = new HashMap<>();
                            mFormKeyValue.put("email", "");
                            mFormKeyValue.put("password", "");
                        }
                        // Form values are quoted so they stay valid JSON
                        String postData = "{\"email\": " + JSONObject.quote(String.valueOf(mFormKeyValue.get("email")))
                                + ",\"password\": " + JSONObject.quote(String.valueOf(mFormKeyValue.get("password")))
                                + ",\"clientId\": \"com.valnoro.android"
                                + "\",\"redirectUri\": \"" + mServerUrl.replace("https", "valnoro") + OAuthClientIdentity.getRedirecturi()
                                + "\",\"unlockUri\": \"\",\"languageCode\": \"\"}";
                        // The body is {"email", "password", "clientId", "redirectUri",
                        // "unlockUri", "languageCode"}. redirectUri is mServerUrl with "https"
                        // replaced by "valnoro", plus the redirect path.
                        return GDUtils.makePostRequest(request, new StringEntity(postData), Boolean.valueOf(getString(R.string.allow_untrusted_ssl_connections)));
                    }
                    return super.shouldInterceptRequest(view, request);
                } catch (Exception e) {
                    // After an exception the request falls through to the default handler, which
                    // returns null so the WebView loads it itself.
                    WDLog.getLog().printStackTrace(e);
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Also reached from the SAML task after the screen may have been destroyed.
            if (mWebView == null) {
                return false;
            }

            // A return to the app redirect with neither "code" nor "oauth-srv" in it ends account
            // creation. The flow restarts at authorization with the saved email, and returning
            // true stops the WebView from following it.
            if (url.contains("/android/oauth/redirect") && !url.contains("code") && !url.contains("oauth-srv")) {
                createAccountUrl = null;
                mUserEmail = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("emailOAuthEmail", "");
                initWebView();

                return true;
            } else if (url.contains("/oauth-srv/login/index.htm?dt=ca&")) {
                // The URL is cut at its first "&", for example "…index.htm?dt=ca&x=1" becomes
                // "…index.htm?dt=ca". Only the checks and the super call below see the shortened
                // value.
                url = url.substring(0, url.indexOf('&'));
            }

            // The redirect URI with a code starts the token exchange: the WebView is hidden, its
            // loading stopped and the dialog made non-cancelable. True is returned even when an
            // exchange is already running, so a repeated redirect is dropped.
            if (url.contains(OAuthClientIdentity.getRedirecturi()) && Uri.parse(url).getQueryParameter("code") != null) {
                String code = Uri.parse(url).getQueryParameter("code");
                if (mExchangeCodeForTokenTask == null || mExchangeCodeForTokenTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mUsernamePassword = 2;
                    dismissProgressDialog();
                    showProgressDialog(getString(R.string.signin_title));
                    mExchangeCodeForTokenTask = new ExchangeCodeForTokenTask(code).execute();
                    view.setVisibility(View.INVISIBLE);
                    // mProgress is non-null here because showProgressDialog just created it after
                    // the dismiss.
                    mProgress.setCancelable(false);
                    view.stopLoading();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The same allow_untrusted_ssl_connections resource decides this; any other value
            // keeps the default WebViewClient handling, which cancels the load.
            if (getString(R.string.allow_untrusted_ssl_connections).equals("true")) {
                handler.proceed(); // Ignore SSL certificate errors
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        // Builds a WebResourceResponse from an Apache response. The first Content-Type header is
        // split at ";": "text/html; charset=UTF-8" gives MIME type "text/html" and encoding
        // "UTF-8", while "image/png" gives that MIME type and an empty encoding. A missing entity
        // or stream throws.
        private WebResourceResponse getWebResourceResponse(HttpResponse httpResponse) throws Exception {
            String encoding = "";
            String mimeType = "";
            String charsetHeader = "Content-Type";
            Header[] charsetHeaders = httpResponse.getHeaders(charsetHeader);

            if ((charsetHeaders != null) && (charsetHeaders.length > 0)) {
                encoding = charsetHeaders[0].getValue();
                int separatorIndex = encoding.indexOf(';');
                if (separatorIndex != -1) {
                    mimeType = encoding.substring(0, separatorIndex).trim();
                    encoding = encoding.substring(separatorIndex + 1).trim();
                    separatorIndex = encoding.indexOf('=');
                    if (separatorIndex != -1) {
                        encoding = encoding.substring(separatorIndex + 1).trim();
                    }
                } else {
                    mimeType = encoding;
                    encoding = "";
                }
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            HttpEntity entity = httpResponse.getEntity();
            if (entity == null) {
                throw new Exception("No entity");
            }
            InputStream is = entity.getContent();
            if (is == null) {
                throw new Exception("No input stream");
            }

            // The body is copied in 8 KB chunks into memory, and the response streams from that
            // in-memory copy.
            byte[] buffer = new byte[8192];
            int count = -1;
            while ((count = is.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            baos.flush();

            Log.v("GDWebViewClient", "getWebResourceResponse: size=" + baos.size() + " bytes");

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

            WebResourceResponse response = new WebResourceResponse(mimeType, encoding, bais);
            return response;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if (mWebView == null) {
                return;
            }

            // On "/ngdox/" pages in a Dynamics app, a script polls every 50 ms. It collects each
            // non-empty input by its first name from all forms as "name=value###" and passes the
            // string to android.onFormData only when it changes. This keeps mFormKeyValue current
            // for shouldInterceptRequest.
            if (GDUtils.isBlackBerryDynamicsApp(OAuthActivity.this) && url.contains("/ngdox/")) {
                mIsDynamicsNgdoxPath = true;
                view.loadUrl("javascript:" +
                        "function getFormData() { " +
                        "  var vars = '';" +
                        "  var forms = document.getElementsByTagName('form');" +
                        "  for(var i=0; i<forms.length; i++) {" +
                        "    var formElement = forms[i];" +
                        "    var formInputs = formElement.getElementsByTagName('input');" +
                        "    for (var x=0; x < formInputs.length; x++) {" +
                        "      if (vars.indexOf(formInputs[x].name + '=') < 0  && formInputs[x].value.length > 0) " +
                        "        vars += formInputs[x].name + '=' + formInputs[x].value + '###';" +
                        "    }" +
                        "  }" +
                        "  return vars;" +
                        "};" +
                        "var lastFormData='';" +
                        "function sendFormDataToAndroidIfNeeded() {" +
                        "  var newFormData = getFormData();" +
                        "  if (newFormData != lastFormData) {" +
                        "    lastFormData = newFormData;" +
                        "    android.onFormData(lastFormData);" +
                        "  }" +
                        "  setTimeout(sendFormDataToAndroidIfNeeded, 50);" +
                        "}" +
                        " sendFormDataToAndroidIfNeeded();");
            }

            // Same code handling as in shouldOverrideUrlLoading. Whichever callback sees the
            // redirect first starts the exchange, and the RUNNING check stops a second one.
            if (url.contains(OAuthClientIdentity.getRedirecturi()) && Uri.parse(url).getQueryParameter("code") != null) {
                String code = Uri.parse(url).getQueryParameter("code");
                if (mExchangeCodeForTokenTask == null || mExchangeCodeForTokenTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mUsernamePassword = 2;
                    dismissProgressDialog();
                    showProgressDialog(getString(R.string.signin_title));
                    mExchangeCodeForTokenTask = new ExchangeCodeForTokenTask(code).execute();
                    view.setVisibility(View.INVISIBLE);
                    mProgress.setCancelable(false);
                    view.stopLoading();
                }
                return;
            } else if (url.contains("/up/activate/") && url.contains("payload=")) {
                createAccountUrl = null;
                mUserEmail = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("emailOAuthEmail", "");
                initWebView();
                return;
            }
            // A page finished while the Basic header mark is still set, and no code redirect
            // arrived, so the credentials are treated as rejected.
            if (mUsernamePassword == 1) {
                dismissProgressDialog();
                showMessage(R.string.authentication_username_password_error_message);
                finishActivity();
            }

            // The dialog stays up while an exchange runs, so the user cannot act on the hidden
            // page.
            if (mExchangeCodeForTokenTask == null || mExchangeCodeForTokenTask.getStatus() != AsyncTask.Status.RUNNING) {
                dismissProgressDialog();
            }

            // Several pages can finish before the first check answers, so more than one checker
            // may be queued.
            if (isLoadingSigninPage) {
                ServerReachabilityChecker task = new ServerReachabilityChecker();
                task.execute();
            }
            mUsernamePassword = 0;

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mWebView == null) {
                return;
            }

            // Links marked "&browser=external" open in an outside browser and this screen stays as
            // it is.
            if (failingUrl.contains("&browser=external")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                startActivity(intent);
                return;
            } else if (failingUrl.contains(OAuthClientIdentity.getRedirecturi()) && Uri.parse(failingUrl).getQueryParameter("code") != null) {
                String code = Uri.parse(failingUrl).getQueryParameter("code");
                if (mExchangeCodeForTokenTask == null || mExchangeCodeForTokenTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mUsernamePassword = 2;
                    dismissProgressDialog();
                    showProgressDialog(getString(R.string.signin_title));
                    mExchangeCodeForTokenTask = new ExchangeCodeForTokenTask(code).execute();
                    view.setVisibility(View.INVISIBLE);
                    mProgress.setCancelable(false);
                    view.stopLoading();
                }
                return;
            }
            // Any other load error stops the reachability checks, shows the server error and ends
            // the activity.
            isLoadingSigninPage = false;
            dismissProgressDialog();
            Toast.makeText(OAuthActivity.this, R.string.authentication_server_error_message, Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
            finishActivity();
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, final ClientCertRequest request) {

            Log.e(LOGTAG, "onReceivedClientCertRequest. KeyType:" + request.getKeyTypes() + " principals:" + request.getPrincipals() + " Host:" + request.getHost() + " Port:" + request.getPort());

            // The user picks a KeyChain alias for the requesting host. No choice cancels the
            // request; a chosen alias is resolved by KeyChainLookup.
            KeyChain.choosePrivateKeyAlias(
                    OAuthActivity.this,
                    new KeyChainAliasCallback() {
                        @Override
                        public void alias(String chosenAlias) {
                            if (chosenAlias == null) {
                                request.cancel();
                                return;
                            }
                            new KeyChainLookup(OAuthActivity.this, request, chosenAlias).execute();
                        }
                    },
                    request.getKeyTypes(),
                    request.getPrincipals(),
                    request.getHost(),
                    request.getPort(),
                    null);
        }

        // KeyChain.getPrivateKey and getCertificateChain must not run on the main thread, so the
        // lookup is done in an AsyncTask. Either failure makes the request ignore the certificate
        // instead of answering it.
        final class KeyChainLookup extends AsyncTask<Void, Void, Void> {
            private final Context mContext;
            private final ClientCertRequest mHandler;
            private final String mAlias;


            KeyChainLookup(Context context, ClientCertRequest request, String alias) {
                // The application context is held rather than the activity, so the task does not
                // keep the destroyed screen alive.
                mContext = context.getApplicationContext();
                mHandler = request;
                mAlias = alias;
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    final PrivateKey privateKey = KeyChain.getPrivateKey(mContext, mAlias);
                    final X509Certificate[] certificates = KeyChain.getCertificateChain(mContext, mAlias);
                    mHandler.proceed(privateKey, certificates);
                } catch (InterruptedException e) {
                    mHandler.ignore();
                } catch (KeyChainException e) {
                    mHandler.ignore();
                }
                return null;
            }
        }
    };

    /**
     * Swaps the authorization code for tokens through OAuthHelper. A network or server exception
     * becomes a ResultCode, and a successful reply fills the two token fields for onPostExecute.
     */
    private class ExchangeCodeForTokenTask extends AsyncTask<Void, Void, ResultCode> {
        private String mRefreshToken;
        private String mAccessToken;
        final String mAuthCode;

        public ExchangeCodeForTokenTask(final String authCode) {
            mAuthCode = authCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultCode doInBackground(final Void... params) {
            JSONObject jsonObject = null;
            ResultCode result = ResultCode.SUCCESS;
            try {
                jsonObject = OAuthHelper.exchangeCodeForToken(OAuthActivity.this, mAccessTokenUrl, mAuthCode, mServerUrl);
            } catch (ValnoroNetworkException e) {
                result = ResultCode.NETWORK_ERROR;
            } catch (ValnoroServerException e) {
                result = ResultCode.SERVER_ERROR;
            }
            if (jsonObject != null) {
                try {
                    // refresh_token is read first. If it is missing, the JSONException skips
                    // access_token too, both stay null, and onAuthorizationCompleted later does
                    // nothing with the SUCCESS result.
                    mRefreshToken = jsonObject.getString("refresh_token");
                    mAccessToken = jsonObject.getString("access_token");
                } catch (JSONException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            // Checked after the network call, so a cancel from onDestroy during the request still
            // yields CANCELLED.
            if (isCancelled()) {
                return ResultCode.CANCELLED;
            }

            return result;
        }

        @Override
        protected void onPostExecute(final ResultCode result) {
            if (isCancelled()) return;

            if (result != null && result.equals(ResultCode.SUCCESS)) {
                try {
                    // The stored tokens are applied on the main thread; an
                    // UnsupportedEncodingException only shows a message and leaves the screen
                    // open.
                    onAuthorizationCompleted(mAccessToken, mRefreshToken);
                } catch (UnsupportedEncodingException e) {
                    dismissProgressDialog();
                    showMessage(R.string.invalid_session_message);
                }
            } else {
                // Any non-success result closes the screen; network and server errors both show
                // the same server message, and other results show nothing.
                dismissProgressDialog();
                finishActivity();
                if (result != null) {
                    if (result.equals(ResultCode.NETWORK_ERROR)) {
                        showMessage(R.string.authentication_server_error_message);
                    }
                    if (result.equals(ResultCode.SERVER_ERROR)) {
                        showMessage(R.string.authentication_server_error_message);
                    }
                }
            }
        }
    }

    private void finishActivity() {
        // Every exit path goes through here, so a callback that arrives after destruction does not
        // call finish again.
        if (!isDestroyed()) {
            finish();
        }
    }

    private final AbstractValnoRoEventListener mValnoRoEventListener = new AbstractValnoRoEventListener() {
        @Override
        public void onValnoRoEventOccurred(final int action, final Bundle extra) {
            // A sign-out closes this screen only while it is in the background; a sign-in event
            // closes it whatever its state.
            if (action == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT && isActivityInBackground) {
                dismissProgressDialog();
                finishActivity();
            }

            if (action == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNED_IN) {
                dismissProgressDialog();
                finishActivity();
            }

        }
    };

    /**
     * Builds the launch intent for adding an account; its extra keys are the ones
     * populateFromIntent reads. create_account_url is set only when isNewToken is true and the
     * server supplies a creation URI, otherwise null, which leads to the authorization page.
     * FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context.
     */
    public static Intent getIntentForAddOAuthAccount(Context context,
                                                     String userEmail,
                                                     AuthenticationParametersJson parametersJson,
                                                     String serverUrl,
                                                     String logoutUrl,
                                                     String packageName,
                                                     String callbackClassName,
                                                     String userName,
                                                     String userPassword,
                                                     boolean isSaml,
                                                     boolean isReSignIn,
                                                     boolean isNewToken,
                                                     boolean isAuthenticaiotnUrlSaml) {
        final Intent intent = new Intent(context, OAuthActivity.class);
        intent.putExtra("authorizationUri", parametersJson.getAuthorizationUri());
        intent.putExtra("accessTokenUri", parametersJson.getAccessTokenUri());
        intent.putExtra("username", userEmail);
        intent.putExtra("server_url", serverUrl);
        intent.putExtra("logoutUri", logoutUrl);
        intent.putExtra("user_name", userName);
        intent.putExtra("user_password", userPassword);
        intent.putExtra("isSAML", isSaml);
        intent.putExtra("is_re_sign_in", isReSignIn);
        intent.putExtra("create_account_url", (isNewToken && parametersJson.getCreateAccountUri() != null) ? parametersJson.getCreateAccountUri() : null);
        intent.putExtra("isSamlAuthUrl", isAuthenticaiotnUrlSaml);
        if (!TextUtils.isEmpty(packageName)) {
            intent.putExtra("androidPackageName", packageName);
            intent.putExtra("callback_package_name", packageName);
        }
        if (!TextUtils.isEmpty(callbackClassName)) {
            intent.putExtra("callback_class_name", callbackClassName);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void showMessage(int stringId) {
        Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
    }

    /**
     * Re-authenticates an existing account. The authorization and token URIs come from the
     * account's user data written by storeOAuthUrls, and the email and server from
     * ValnoRoAccountManager. No credentials are passed, so the user signs in through the visible
     * page, and the result returns under OAUTH_ACTIVITY_REQUEST_CODE.
     */
    public static void startActivityForResult(final AppCompatActivity parentActivity, final Account account) {
        ParameterVerifier.verifyNotNull(parentActivity, "Activity can not be null");
        ParameterVerifier.verifyNotNull(account, "Account can not be null");
        final Intent intent = new Intent(parentActivity, OAuthActivity.class);

        final AccountManager accountManager = AccountManager.get(parentActivity);

        intent.putExtra("authorizationUri", accountManager.getUserData(account, "authorizationUri"));
        intent.putExtra("accessTokenUri", accountManager.getUserData(account, "accessTokenUri"));
        intent.putExtra("username", ValnoRoAccountManager.getMailFromAccountName(parentActivity, account.name));
        intent.putExtra("server_url", ValnoRoAccountManager.getServerURL(parentActivity, account));

        parentActivity.startActivityForResult(intent, OAUTH_ACTIVITY_REQUEST_CODE);
    }


    private void hideKeyboard() {
        // Only a focused view has a window token to hide the keyboard from; with nothing focused
        // the call is skipped.
        final View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Any URL that does not start with "https" (case-insensitive, so "HTTPS" passes) ends the
     * activity. Otherwise a background GET with the User-Agent "Mozilla/5.0" probes the URL first.
     * A status other than 200, for example 302, switches the WebView's user agent to the Apache
     * string before the load; a failed probe counts as 200 and keeps the default agent.
     */
    public void loadUrl(WebView webview, final String url, final Map<String, String> headers) {
        if (!url.toLowerCase().startsWith("https")) {
            Log.i(OAuthActivity.class.getName(), "Trying to load non-https URL. Exiting.");
            finish();
            return;
        }
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(final Void... params) {
                try {

                    final HttpGet httpGetRequest = new HttpGet(new URI(url));
                    httpGetRequest.addHeader("User-Agent", "Mozilla/5.0");

                    HttpClient httpClient = Util.initHttpClient(true, getString(R.string.allow_untrusted_ssl_connections).equals("true"));

                    com.solmetro.gd.apache.http.HttpResponse httpResponse = httpClient.execute(httpGetRequest);
                    return httpResponse.getStatusLine().getStatusCode();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                // Fall back to the default successful status
                return 200;
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                super.onPostExecute(statusCode);
                if (statusCode != 200) {
                    webview.getSettings().setUserAgentString("Apache-HttpClient/UNAVAILABLE (java 1.5)");
                }
                // The load runs on the main thread in onPostExecute, with the extra headers only
                // when the caller supplied them, as the Basic path does.
                if (headers == null) {
                    webview.loadUrl(url);
                } else {
                    webview.loadUrl(url, headers);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The GDStateListener callbacks from here to the end of the class have no bodies;
     * authorization, lock, wipe and configuration updates change nothing on this screen.
     */
    @Override
    public void onAuthorized() {

    }

    @Override
    public void onUpdateConfig(final Map<String, Object> map) {

    }

    @Override
    public void onUpdateEntitlements() {

    }

    @Override
    public void onUpdateServices() {

    }

    @Override
    public void onLocked() {

    }

    @Override
    public void onWiped() {

    }

    @Override
    public void onUpdatePolicy(final Map<String, Object> map) {

    }
}
