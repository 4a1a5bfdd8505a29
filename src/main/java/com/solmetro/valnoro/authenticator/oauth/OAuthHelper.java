/*
 * Drives the OAuth client side: it builds the browser authorization URL, exchanges an
 * authorization code for tokens, refreshes the access token from a refresh token, and signs the
 * user out. Query strings are assembled by hand from OAuthClientIdentity values and sent as GET
 * requests. Refreshes share the static lastRefreshTokenRequests map, so only one refresh runs per
 * account at a time; concurrent callers wait for it, and callers within the following minute reuse
 * the stored token.
 */
package com.solmetro.valnoro.authenticator.oauth;

import android.accounts.Account;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.WDAndroidAccountManager;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.good.GDUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthHelper {

    /**
     * Per-account refresh state, guarded by synchronizing on the map: no value (absent or null)
     * means a refresh may start, false means one is running, and true means one finished less than
     * REFRESH_TOKEN_INTERVAL ago.
     */
    private static Map<Account, Boolean> lastRefreshTokenRequests = new HashMap<>();

    /**
     * Milliseconds a finished refresh blocks new refreshes for the same account.
     */
    public static final int REFRESH_TOKEN_INTERVAL = 60000;

    public static String getAuthorizationURL(Context context, String authorizationUri, String userName, String serverUrl) {

        if (GDUtils.isBlackBerryDynamicsApp(context))
            serverUrl = serverUrl.replace("https", "valnoro");

        StringBuilder appendedUri = new StringBuilder();
        appendedUri.append(authorizationUri);
        appendedUri.append("?response_type=code");
        appendedUri.append("&client_id=" + OAuthClientIdentity.getClientID());
        appendedUri.append("&redirect_uri=" + Uri.encode(serverUrl + OAuthClientIdentity.getRedirecturi()));
        appendedUri.append("&device=" + Uri.encode(OAuthClientIdentity.getDeviceID(context)));
        // The email parameter is added only when a user name is given.
        if (!TextUtils.isEmpty(userName)){
            appendedUri.append("&email=" + Uri.encode(userName));
        }

        // Only the exact language "en" maps to en-us, and languages starting with "fr" or "ja" map
        // to fr-fr or ja-jp; any other language, such as "de", sends no locale parameter.
        String language = Locale.getDefault().getLanguage().toLowerCase();
        String locale = "";
        if (language.equals("en")) {
            locale = "en-us";
        } else if (language.startsWith("fr")) {
            locale = "fr-fr";
        } else if (language.startsWith("ja")) {
            locale = "ja-jp";
        }

        if (!TextUtils.isEmpty(locale)){
            appendedUri.append("&locale=" + Uri.encode(locale));
        }
        return appendedUri.toString();
    }

    /**
     * Sends the authorization-code grant as a GET with its own HTTP client, reads the whole body
     * and parses it as JSON. Any failure, including an error status body that is not JSON, becomes
     * ValnoroNetworkException, so a normal return always holds a parsed object.
     */
    static JSONObject exchangeCodeForToken(Context context, String accessTokenUri, String code, String serverUrl) throws ValnoroNetworkException, ValnoroServerException {
        JSONObject json = null;

        if (GDUtils.isBlackBerryDynamicsApp(context)){
            serverUrl = serverUrl.replace("https", "valnoro");
        }

        try {
            // Only redirect_uri is URL-encoded; code, secret, device and client ID are appended as
            // they are.
            String params = "?redirect_uri=" + Uri.encode(serverUrl + OAuthClientIdentity.getRedirecturi()) +
            				"&grant_type=authorization_code" +
            				"&code=" + code +
            				"&client_secret=" + OAuthClientIdentity.getClientSecret() +
            				"&device=" + OAuthClientIdentity.getDeviceID(context) +
            				"&client_id=" + OAuthClientIdentity.getClientID();

            // The resource string becomes true only when it is exactly "true", and it is passed as
            // the second flag to Util.initHttpClient.
            String allowSSL = context.getString(R.string.allow_untrusted_ssl_connections);

            HttpGet get = new HttpGet(accessTokenUri + params);

            HttpResponse resp = Util.initHttpClient(true, allowSSL.equals("true") ? true : false).execute(get);

            // Lines are joined without separators, which is harmless for JSON because newlines are
            // only whitespace there.
            BufferedReader rd = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
            String line;
            StringBuffer full = new StringBuffer();
            try {
                while ((line = rd.readLine()) != null) {
                    full.append(line);
                }
            } finally {
                rd.close();
            }
            json = new JSONObject(full.toString());

        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
            throw new ValnoroNetworkException();
        }

        return json;
    }

    /**
     * Builds the same code-exchange query as exchangeCodeForToken, but as a Request whose resource
     * path is the query alone; the base URL is supplied when it is executed.
     */
    private static Request<String> createExchangeCodeForTokenRequest(Context context, String code, String serverUrl){
        if (GDUtils.isBlackBerryDynamicsApp(context)){
            serverUrl = serverUrl.replace("https", "valnoro");
        }

        String args = "?redirect_uri=" + Uri.encode(serverUrl + OAuthClientIdentity.getRedirecturi()) +
                "&grant_type=authorization_code" +
                "&code=" + code +
                "&client_secret=" + OAuthClientIdentity.getClientSecret() +
                "&device=" + OAuthClientIdentity.getDeviceID(context) +
                "&client_id=" + OAuthClientIdentity.getClientID();
        Request<String> request = new Request<String>(String.class);
        request.setResourcePath(args);
        request.setRequestType(Request.RequestType.GET);
        request.setEntityBody(null);

        return request;
    }

    /**
     * The two flags start OAuthActivity as a new task and clear any existing task, so it opens on
     * a fresh back stack.
     */
    public Intent getIntentForAddOAuthAccount(Context context, String accountName, AuthenticationParametersJson authParams, String serverUrl){
        Intent intent = new Intent(context, OAuthActivity.class);


        intent.putExtra(OAuthConstants.EXTRA_AUTHORIZATION_URI, authParams.getAuthorizationUri());
        intent.putExtra(OAuthConstants.EXTRA_ACCESS_TOKEN_URI, authParams.getAccessTokenUri());
        intent.putExtra(OAuthConstants.EXTRA_CREATE_ACCOUNT_URL, authParams.getCreateAccountUri());

        intent.putExtra(OAuthConstants.EXTRA_USER_EMAIL, accountName);
        intent.putExtra(OAuthConstants.EXTRA_SERVER_URL, serverUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
    }

    /**
     * The refresh token is appended unencoded, so its characters must already be URL-safe.
     */
    private static Request<String> generateSessionTokenRequest(String refreshToken){

        String args = "?grant_type=refresh_token" + "&client_id=" + OAuthClientIdentity.getClientID()
                + "&client_secret=" + OAuthClientIdentity.getClientSecret() + "&refresh_token=" + refreshToken;
        Request<String> request = new Request<String>(String.class);
        request.setResourcePath(args);
        request.setRequestType(Request.RequestType.GET);
        request.setEntityBody(null);
        return request;
    }

    /**
     * Appends ",device_code=" and the account's device code, so "abc" becomes
     * "abc,device_code=<uuid>", then stores the combined string as the account's auth token and
     * returns it.
     */
    public static String appendDeviceCode(Context context, WDAndroidAccountManager wdAccountManager, Account account, String token){
        token += ",device_code=";
        token += OAuthClientIdentity.getDeviceCode(context, wdAccountManager, account);
        wdAccountManager.setAuthToken(account, "com.solmetro.valnoro.authenticator", token);
        return token;
    }

    public static String generateOAuthSession(final Context context, WDAndroidAccountManager wdAccountManager,
                                              final Account account, String refreshToken) throws NetworkErrorException, ValnoRoAccountException {

        boolean shouldRequestToken = false;
        // Only the caller that finds no value claims the refresh by storing false; every other
        // caller takes the waiting branch.
        synchronized (lastRefreshTokenRequests){
            Boolean lastRequest = lastRefreshTokenRequests.get(account);
            if (lastRequest == null){
                lastRefreshTokenRequests.put(account, false);
                shouldRequestToken = true;
            }
        }

        String tokenResult = null;
        if (shouldRequestToken){
            try{

                Request<String> generateSessionTokenRequest = generateSessionTokenRequest(refreshToken);

                String accessTokenUri = wdAccountManager.getUserData(account, "accessTokenUri");
                Response<String> serverResponse = generateSessionTokenRequest.execute(context, accessTokenUri);
                WDLog.getLog().debug(OAuthHelper.class,  "Refresh Auth");

                if (serverResponse != null && serverResponse.getResultCode() == ResultCode.SUCCESS){
                    String oauthSesionString = serverResponse.getResult();

                    try{
                        JSONObject sessionJson = new JSONObject(oauthSesionString);
                        // getString throws JSONException when access_token is missing, which
                        // leaves tokenResult empty and leads to NetworkErrorException below.
                        tokenResult = sessionJson.getString("access_token");

                        // A missing refresh_token also throws, but after tokenResult is set, so
                        // the catch keeps the new access token and the stored refresh token is
                        // left unchanged.
                        String newRefreshToken = sessionJson.getString("refresh_token");
                        if (!TextUtils.isEmpty(newRefreshToken)){
                            // The rotated refresh token is kept as the account password, where
                            // later refreshes read it.
                            wdAccountManager.setPassword(account, newRefreshToken);
                        }
                    } catch (JSONException e){
                        if (TextUtils.isEmpty(tokenResult)){
                            throw new NetworkErrorException();
                        }
                    }

                } else if (serverResponse != null && serverResponse.getResultCode() == ResultCode.INVALID_OAUTH_GRANT){
                    // A rejected grant becomes an account exception carrying the server's detail
                    // message when an error message is present.
                    if (serverResponse.getErrorMessage() != null){
                        throw new ValnoRoAccountException(serverResponse.getErrorMessage().getDetailMessage(), true, ResultCode.INVALID_OAUTH_GRANT);
                    } else {
                        throw new ValnoRoAccountException(ResultCode.INVALID_OAUTH_GRANT);
                    }
                } else if (serverResponse != null && serverResponse.getResultCode() == ResultCode.ACCOUNT_ERROR){

                    if (serverResponse.getErrorMessage() != null
                            && !TextUtils.isEmpty(serverResponse.getErrorMessage().getDetailMessage())){
                        throw new ValnoRoAccountException(serverResponse.getErrorMessage().getDetailMessage(), true, ResultCode.ACCOUNT_ERROR);
                    } else {
                        throw new ValnoRoAccountException(ResultCode.ACCOUNT_ERROR);
                    }
                } else if (TextUtils.isEmpty(tokenResult)){
                    // Reached for a null response or any other result code, while tokenResult is
                    // still null.
                    throw new NetworkErrorException();
                }
            } finally {
                // Runs whether the request succeeded or threw: setting true releases the waiting
                // callers, and the timer thread then reopens the account for refreshes.
                synchronized (lastRefreshTokenRequests){
                    lastRefreshTokenRequests.put(account, true);
                }
                // After the interval, the entry is set to null, which get reports the same as
                // absent, so the next caller refreshes again.
                Thread refreshTokenTimer = new Thread(){

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(REFRESH_TOKEN_INTERVAL);
                        } catch (InterruptedException e) {
                            // An interrupt ends the sleep early, and the entry is still cleared.
                            WDLog.getLog().printStackTrace(e);
                        }
                        synchronized (lastRefreshTokenRequests){
                            lastRefreshTokenRequests.put(account, null);
                        }
                    }

                };

                refreshTokenTimer.start();
            }
        } else {
            // Polls once a second while a refresh is running (false). For example, a second caller
            // that arrives mid-request sleeps until the first sets true, then reads the stored
            // token without sending its own request.
            boolean waitingForTokenRefresh = true;

            while (waitingForTokenRefresh){
                Boolean lastRequest;
                synchronized (lastRefreshTokenRequests){
                    lastRequest = lastRefreshTokenRequests.get(account);
                }

                if (lastRequest == null || lastRequest){
                    waitingForTokenRefresh = false;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }

            try{
                // Failures reading the stored token are only logged, so this path can return null.
                tokenResult = ValnoRoAccountManager.getAuthToken(context, account);
            } catch (Exception e){
                WDLog.getLog().printStackTrace(e);
            }
        }

        return tokenResult;
    }

    public static Response<String> signoutUser(Context context, String accessTokenUri, String serverUrl){
    	
    	// Clears every WebView cookie before the logout request is sent.
    	CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();	
    	
        // Unlike the authorization and code-exchange paths, serverUrl is used here without the
        // "https" replacement.
        return generateLogoutRequest(context, serverUrl).execute(context, accessTokenUri);
    }

    private static Request<String> generateLogoutRequest(Context context, String serverUrl){
        String logoutParams = "?redirect_uri=" + Uri.encode(serverUrl + OAuthClientIdentity.getRedirecturi())  +
                				"&client_secret=" + OAuthClientIdentity.getClientSecret() +
                				"&device=" + OAuthClientIdentity.getDeviceID(context) +
                				"&client_id=" + OAuthClientIdentity.getClientID();

        Request<String> request = new Request<String>(String.class);
        request.setResourcePath(logoutParams);
        request.setRequestType(Request.RequestType.GET);
        request.setEntityBody(null);
        return request;
    }

    private static String getHost(String url) {
        if (url == null || url.length() == 0)
            return "";

        int doubleslash = url.indexOf("//");
        if (doubleslash == -1){
            doubleslash = 0;
        }
        else{
            doubleslash += 2;
        }

        int end = url.indexOf('/', doubleslash);
        end = end >= 0 ? end : url.length();

        return url.substring(0, end);
    }
}
