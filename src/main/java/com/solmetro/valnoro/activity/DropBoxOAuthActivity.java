/*
 * Runs an OAuth authorization-code flow in an embedded WebView and hands the resulting code back
 * to the caller. onCreate posts initWebView, which resets the WebView and calls loadUrl. loadUrl
 * asks the server API for the base URL, client id and redirect URI, probes the composed authorize
 * URL with a GET, and then loads it. The WebViewClient watches each navigation. When one reaches
 * the redirect URI carrying a code and the matching random state, tryToAuthenticate sends the code
 * to the server on a worker thread and finishes with RESULT_OK, or shows a toast and cancels.
 * mRedirectUri and mStateParam are shared by the URL builder and the navigation check, so the
 * redirect check depends on loadUrl having filled mRedirectUri first.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.HttpClient;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.message.BasicHeader;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.GoodActivity;
import com.solmetro.valnoro.events.AbstractValnoRoEventListener;
import com.solmetro.valnoro.events.NetworkStateReceiver;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.CreateDropboxWorkspaceJson;
import com.valnoro.api.sdk.json.DropboxOAuthParamsJson;
import com.valnoro.api.sdk.json.GetDropboxWorkspaceJson;
import com.valnoro.api.sdk.json.TransientWorkspaceJson;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * When notified of connectivity changes, it updates mIsNetworkAvailable, and that flag picks the
 * toast shown after a failed authentication.
 */
public class DropBoxOAuthActivity extends GoodActivity implements NetworkStateReceiver.NetworkStateReceiverListener {

    private static final Class TAG = DropBoxOAuthActivity.class;
    private static final String DROP_BOX_OAUTH_URL_PATH = "/authorize";
    /**
     * Stays null until the background step of loadUrl copies it from the server parameters. It is
     * written on a worker thread and read on the UI thread in shouldOverrideUrlLoading.
     */
    private String mRedirectUri = null;
    /**
     * Created once per activity instance and sent as the state query parameter. The redirect must
     * echo exactly this value, or the flow is aborted.
     */
    private String mStateParam = newStateParam();
    private String mConnectorGUID;
    private Account mAccount;
    private WebView mWebView;
    private Context mContext;
    private Dialog mProgress;
    /**
     * Set to true in onCreate. It is compared by reference with Boolean.TRUE and Boolean.FALSE,
     * which works because autoboxing of true and the two constants are the only values ever
     * assigned.
     */
    private Boolean mIsNetworkAvailable;
    /**
     * Set in onPause and cleared in onResume, and only read by the sign-out branch of the event
     * listener.
     */
    private boolean isActivityInBackground;

    /**
     * Five characters long, which matches the +5 offset used to cut the code out of the redirect
     * URL.
     */
    private static final String CODE_TOKEN = "code=";

    private final AtomicBoolean triedToAuthenticate = new AtomicBoolean(false);

    /**
     * Draws 130 random bits and prints them in base 32 with digits 0-9 and a-v. That gives at most
     * 26 characters, fewer when leading bits are zero.
     */
    private static String newStateParam() {
        return new BigInteger(130, new SecureRandom()).toString(32);
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dropbox_oauth_activity);
        mContext = this;
        mIsNetworkAvailable = true;
        // getExtras() must be non-null, and the extras should hold "connector_guid" and an Account
        // under "account". Both values are later sent to the API manager.
        mConnectorGUID = getIntent().getExtras().getString("connector_guid");
        mAccount = (Account) getIntent().getExtras().get("account");
        // called after finishing onCreate()
        Handler handler = new Handler();
        // Until this 100 ms delay elapses, mWebView is null, so finishActivity does nothing and
        // the WebViewClient callbacks return early.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initWebView();
            }
        }, 100);

        // Registers for app-wide events so that sign-in, and sign-out while paused, close this
        // screen.
        ValnoRoEventManager.getInstance().addListener(mValnoRoEventListener);
    }


    @Override
    protected void onDestroy() {
        // Detaching the client and nulling mWebView makes later callbacks and AsyncTask results
        // skip their work, because they all test mWebView first.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setWebViewClient(null);
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityInBackground = false;

    }

    @Override
    protected void onPause() {
        isActivityInBackground = true;
        super.onPause();
    }

    /**
     * Finishes with a bare RESULT_CANCELED only while mWebView is set, which means after
     * initWebView ran and before onDestroy. Otherwise the call does nothing.
     */
    private void finishActivity() {
        if (mWebView != null) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void showProgressDialog(String title) {
        // Keeps an already visible dialog instead of stacking a second one, so its title is not
        // updated. That is why tryToAuthenticate dismisses first. The back key cancels the dialog
        // and closes the activity, while touches outside it are ignored.
        if (mProgress == null || !mProgress.isShowing()) {
            mProgress = ProgressDialog.show(this, title,
                    getString(R.string.please_wait), true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishActivity();
                }
            });
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setCancelable(true);
        }
    }

    private void dismissProgressDialog() {
        // Nulling the field makes the next showProgressDialog build a fresh dialog.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }


    /**
     * Replays a WebView GET through the SDK HTTP client, copying every request header. It wraps
     * the entity stream with the first Content-Type header value (null if there is none) as the
     * MIME type and a fixed UTF-8 encoding. The response status and the other headers are not
     * passed on to the WebView.
     */
    private static WebResourceResponse makeGetRequest(WebResourceRequest request, boolean allowUntrustedSslConnections) throws IOException {

        HttpClient httpClient = Util.initHttpClient(false, allowUntrustedSslConnections);
        HttpGet httpGet = new HttpGet(request.getUrl().toString());

        int headersSize = request.getRequestHeaders().size();
        BasicHeader[] headers = new BasicHeader[headersSize];
        int i = 0;
        for (Map.Entry<String, String> header:request.getRequestHeaders().entrySet()){
            headers[i] = new BasicHeader(header.getKey(), header.getValue());
            i++;
        }
        // An empty header map leaves the HttpGet with no headers set.
        if (headersSize > 0){
            httpGet.setHeaders(headers);
        }

        HttpResponse response = httpClient.execute(httpGet);
        InputStream responseInputStream = response.getEntity().getContent();

        WebResourceResponse webResourceResponse = new WebResourceResponse(response.containsHeader("Content-Type") ? response.getHeaders("Content-Type")[0].getValue() : null, "UTF-8", responseInputStream);
        return webResourceResponse;

    }

    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressDialog(getString(R.string.loading));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            WDLog.getLog().info(DropBoxOAuthActivity.class, "shouldInterceptRequest. method = " + request.getMethod() + ". url = " + url.toString());
            // Only GET requests whose path contains "/ngdox" go through makeGetRequest.
            // Boolean.valueOf accepts "true" in any case. An IOException falls through to the
            // WebView's own loading below.
            if (request.getMethod().equalsIgnoreCase("get") && url.getPath().contains("/ngdox")) {
                try {
                    return makeGetRequest(request, Boolean.valueOf(getString(R.string.allow_untrusted_ssl_connections)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WDLog.getLog().info(DropBoxOAuthActivity.class, "shouldOverrideUrlLoading. url = " + url);
            // A null mWebView, before init or after destroy, lets the WebView handle the URL
            // itself.
            if (mWebView == null) {
                return false;
            }
            if (!TextUtils.isEmpty(url)) {
                if (url.contains(mRedirectUri) && url.contains(CODE_TOKEN)) {
                    // getQueryParameter returns null when state is absent, so a missing state
                    // counts as a mismatch.
                    if (!mStateParam.equals(Uri.parse(url).getQueryParameter("state"))) {
                        WDLog.getLog().info(TAG, "OAuth state mismatch.");
                        dismissProgressDialog();
                        finishActivity();
                        return true;
                    }
                    final String code = url.substring(url.lastIndexOf(CODE_TOKEN) + 5);
                    if (!TextUtils.isEmpty(code)) {
                        tryToAuthenticate(code);
                    }
                    return true;
                } else if (url.contains("/dropbox_auth_finish") && url.contains("error=access_denied")) {
                    Intent intent = new Intent();
                    intent.putExtra("errorCode", 10600);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    return true;
                } else if (url.contains("/mobile")) {
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Certificate errors are passed only when the resource string is exactly "true".
            // Otherwise the default handler runs, which cancels the load.
            if (getString(R.string.allow_untrusted_ssl_connections).equals("true")) {
                handler.proceed();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WDLog.getLog().info(DropBoxOAuthActivity.class, "onPageFinished. url = " + url);
            // The null check stops callbacks that arrive after onDestroy from touching the dialog.
            if (mWebView == null) {
                return;
            }
            dismissProgressDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            if (mWebView == null) {
                return;
            }
            // Failures on URLs containing "dropboxstatic" or "gstatic" are ignored. A failing URL
            // that asks for "&browser=external" is opened in another app through ACTION_VIEW. Any
            // other failure shows a toast and cancels the flow.
            if (!failingUrl.contains("dropboxstatic") && !failingUrl.contains("gstatic")) {
                if (failingUrl.contains("&browser=external")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                    startActivity(intent);
                } else {
                    dismissProgressDialog();
                    Toast.makeText(DropBoxOAuthActivity.this, R.string.authentication_server_error_message, Toast.LENGTH_SHORT).show();
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    finishActivity();
                }
            }
        }




        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The newer overload also fires for subresources. It forwards to the legacy overload
            // so both share the filtering above.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }


        @Override
        public void onReceivedClientCertRequest(WebView view, final ClientCertRequest request) {
            WDLog.getLog().error(TAG, "onReceivedClientCertRequest.");

            // The system picker offers only aliases that match the request's key types, issuers,
            // host and port. A null alias means none was chosen and cancels the request. Otherwise
            // the key is fetched by KeyChainLookup, because the KeyChain getters must not run on
            // the main thread.
            KeyChain.choosePrivateKeyAlias(DropBoxOAuthActivity.this,
                    new KeyChainAliasCallback() {
                        @Override
                        public void alias(String alias) {
                            if (alias == null) {
                                request.cancel();
                            } else {
                                new KeyChainLookup(DropBoxOAuthActivity.this, request, alias).execute();
                            }
                        }
                    },
                    request.getKeyTypes(),
                    request.getPrincipals(),
                    request.getHost(),
                    request.getPort(),
                    null);
        }

        // Holds the application context rather than the activity. It answers the WebView request
        // with the key and chain, or ignores the request if the lookup is interrupted or fails.
        final class KeyChainLookup extends AsyncTask<Void, Void, Void> {

            private final Context mContext;
            private final ClientCertRequest mHandler;
            private final String mAlias;

            KeyChainLookup(Context context, ClientCertRequest handler, String alias) {
                mContext = context.getApplicationContext();
                mHandler = handler;
                mAlias = alias;
            }

            @Override
            protected Void doInBackground(Void... unused) {

                final PrivateKey privateKey;
                final X509Certificate[] chain;
                try {
                    privateKey = KeyChain.getPrivateKey(mContext, mAlias);
                    chain = KeyChain.getCertificateChain(mContext, mAlias);
                } catch (InterruptedException e) {
                    mHandler.ignore();
                    return null;
                } catch (KeyChainException e) {
                    mHandler.ignore();
                    return null;
                }

                mHandler.proceed(privateKey, chain);
                return null;

            }

        }

    };

    private final View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishActivity();
        }
    };


    /**
     * Swaps the loading dialog for one titled for authentication. The dismiss comes first because
     * showProgressDialog keeps a dialog that is already showing.
     */
    private void tryToAuthenticate(final String oauthCode) {
        new AsyncTask<Void, Void, Boolean>() {

            // Stays 0 unless the SDK throws, and 0 falls through to the invalid-credentials toast.
            private int errorCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dismissProgressDialog();
                showProgressDialog(getString(R.string.authentication_dialog_title));
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                try {
                    final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
                    CreateDropboxWorkspaceJson createDropboxWorkspaceJson = new CreateDropboxWorkspaceJson();

                    createDropboxWorkspaceJson.setExternalRepositoryGuid(mConnectorGUID);
                    createDropboxWorkspaceJson.setOauthCode(oauthCode);
                    WDLog.getLog().info(TAG, "oauthCode = " + oauthCode);

                    TransientWorkspaceJson transientWorkspaceJson = valnoRoApiManager.getWebOnlyApiClient().createDropboxWorkspace(createDropboxWorkspaceJson);

                    // Success requires a returned workspace whose uuid is non-null.
                    return transientWorkspaceJson != null && transientWorkspaceJson.getUuid() != null;

                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                    errorCode = e.getErrorCode();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dismissProgressDialog();
                // The result is set only while mWebView exists, so a task that finishes after
                // onDestroy leaves no result.
                if (result) {
                    if (mWebView != null) {
                        Intent intent = new Intent();
                        intent.putExtra("oauthCode", oauthCode);
                        intent.putExtra("connector_guid", mConnectorGUID);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    // Example: an SDK error with code 10801 while the network flag is true shows
                    // dropbox_invalid_authorization_code and then cancels. When the flag is false,
                    // the code is not consulted.
                    if (mIsNetworkAvailable) {
                        if (errorCode == 10600) {
                            Toast.makeText(mContext, R.string.authentication_server_error_message, Toast.LENGTH_LONG).show();

                        } else if (errorCode == 10801) {
                            Toast.makeText(mContext, R.string.dropbox_invalid_authorization_code, Toast.LENGTH_LONG).show();
                        } else if (errorCode == 364) {
                            Toast.makeText(mContext, R.string.new_workspace_error_name_already_exists_message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, R.string.invalid_login_credentials, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(mContext, R.string.so_upload_after_upload_error, Toast.LENGTH_LONG).show();
                    }
                    finishActivity();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cookies, cache, form data and history are wiped before loading, so the authorize page starts
     * without an earlier session. JavaScript, DOM storage and script-opened windows are enabled
     * for that page.
     */
    private void initWebView() {

        mWebView = (WebView) findViewById(R.id.oAuthWebView);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setInitialScale(0);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.requestFocusFromTouch();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        try {
            // A failure to show the dialog is logged, and loading continues.
            showProgressDialog(getString(R.string.loading));
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.clearHistory();
        try {
            loadUrl(mWebView, null);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    private void showMessage(final int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * In the background step, a failed parameter fetch leaves the values null and yields -1. So
     * does a missing value, or a base URL that does not start with "https" (the check ignores
     * case).
     */
    public void loadUrl(final WebView webview, final Map<String, String> headers) {

        new AsyncTask<Void, Void, Integer>() {
            String url = null;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    String clientId = null;
                    String baseUrl = null;
                    try {
                        final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
                        final GetDropboxWorkspaceJson getDropboxOAuthParamsJson = new GetDropboxWorkspaceJson();
                        getDropboxOAuthParamsJson.setExternalRepositoryGuid(mConnectorGUID);
                        final DropboxOAuthParamsJson dropboxOAuthParameters = valnoRoApiManager.getWebOnlyApiClient().getDropboxOAuthParameters(getDropboxOAuthParamsJson);
                        if (dropboxOAuthParameters != null) {
                            baseUrl = dropboxOAuthParameters.getBaseUrl();
                            clientId = dropboxOAuthParameters.getClientId();
                            mRedirectUri = dropboxOAuthParameters.getRedirectUri();
                        }
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                    if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(mRedirectUri) || !baseUrl.toLowerCase().startsWith("https")) {
                        WDLog.getLog().info(TAG, "Trying to load non-https URL. Exiting.");
                        return -1;
                    }

                    url = baseUrl + DROP_BOX_OAUTH_URL_PATH;
                    url += "?client_id=" + clientId;
                    url += "&redirect_uri=" + URLEncoder.encode(mRedirectUri, "utf-8").replace(".", "%2E");
                    url += "&response_type=code";
                    url += "&state=" + mStateParam;
                    String lang = Locale.getDefault().getLanguage().toLowerCase();
                    if (lang.equals("en") || lang.startsWith("fr") || lang.startsWith("ja")) {
                    }

                    // Probes the finished URL with a GET carrying the User-Agent "Mozilla/5.0".
                    // Only the status code is kept, and the connection manager is shut down
                    // afterwards.
                    HttpGet request = new HttpGet(new URI(url));
                    request.addHeader("User-Agent", "Mozilla/5.0");

                    HttpClient client = Util.initHttpClient(true, getString(R.string.allow_untrusted_ssl_connections).equals("true"));
                    HttpResponse response = client.execute(request);
                    Integer result = response.getStatusLine().getStatusCode();
                    client.getConnectionManager().shutdown();
                    return (result);

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    // An exception here yields 200. If url was assigned before the failure, it
                    // still loads with the default user agent. If the failure came first, url is
                    // null and onPostExecute takes the error branch.
                    return HttpURLConnection.HTTP_OK;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                if ((result != -1) && !TextUtils.isEmpty(url)) {

                    // Any probe status other than 200 replaces the WebView's user agent before the
                    // page loads.
                    if (result != HttpURLConnection.HTTP_OK) {
                        webview.getSettings().setUserAgentString("Apache-HttpClient/UNAVAILABLE (java 1.5)");
                    }
                    if (headers == null) {
                        webview.loadUrl(url);
                    } else {
                        webview.loadUrl(url, headers);
                    }
                } else {
                    // Covers -1 and a missing URL: the dialog is dropped, an error toast is shown
                    // and the activity is cancelled.
                    dismissProgressDialog();
                    showMessage(R.string.authentication_server_error_message);
                    finishActivity();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void networkAvailable() {
        // NetworkHelper is told only on a real change. Because onCreate starts the flag at true, a
        // first availability notice does not call it.
        if (mIsNetworkAvailable != Boolean.TRUE) {
            NetworkHelper.setServerReachable(this, true);
        }
        mIsNetworkAvailable = Boolean.TRUE;
    }

    @Override
    public void networkUnavailable() {
        if (mIsNetworkAvailable != Boolean.FALSE) {
            NetworkHelper.setServerReachable(this, false);
        }
        mIsNetworkAvailable = Boolean.FALSE;
    }

    private final AbstractValnoRoEventListener mValnoRoEventListener = new AbstractValnoRoEventListener() {

        @Override
        public void onValnoRoEventOccurred(final int eventType, final Bundle bundle) {

            // Sign-out closes the screen only while it is paused. Sign-in closes it whether it is
            // paused or not.
            if (eventType == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT && isActivityInBackground) {
                dismissProgressDialog();
                finishActivity();
            }

            if (eventType == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNED_IN) {
                dismissProgressDialog();
                finishActivity();
            }

        }
    };

}
