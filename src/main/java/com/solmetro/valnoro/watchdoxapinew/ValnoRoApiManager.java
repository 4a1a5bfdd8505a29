/*
 * Builds and hands out ValnoRoApiClient instances for one account: a concrete web client, a
 * database-backed cache client, a cache updater, and dynamic proxies whose
 * ValnoRoApiInvoctionHandler applies a CacheOption. init must run first. It opens the writable
 * database, gets the auth token and wires the clients together, recording token failures instead
 * of stopping. The getters either return a proxy built at init or build a new one, and most throw
 * the recorded init error unless the app works offline. The manager also holds the one-shot
 * handler used for refresh and HandleError messages.
 */
package com.solmetro.valnoro.watchdoxapinew;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.ValnoroSDKTokenExpiredException;

import java.lang.reflect.Proxy;

public class ValnoRoApiManager {

    /**
     * WEB_ONLY proxy built at init and given to the cache updater. getWebOnlyApiClient builds a
     * fresh proxy instead of returning this one.
     */
    private ValnoRoApiClient webOnlyApiClient;
    private ValnoRoApiClient syncedCacheApiClient;
    private ValnoRoApiClient syncingWebResetCacheApiClient;
    private ValnoRoApiClient cacheOnlyApiClient;
    /**
     * The concrete client every handler uses for server work. A handler replaces its session token
     * in place after a refresh.
     */
    private ValnoRoApiClient directWebOnlyApiClient;
    private ValnoRoCacheUpdater cacheUpdater;
    private Context context;
    private Account account;
    private String server;
    /**
     * One-shot handler set by the getters that take a Handler and cleared by pullHandler. Only the
     * most recent one is kept.
     */
    private Handler handler;
    private static Handler errorHandler;
    /**
     * When set, the checked getters throw this unless NetworkHelper reports work-offline mode.
     */
    private ValnoroSDKException mInitExeption = null;
    private WebMemCache webMemCache = null;
    private SQLiteDatabase wdDb;


    /**
     * Returns false when any step fails, after recording an SDK error or mapping an account error
     * to an expired-token error. For an account that fails isGoodAccount, a token failure is
     * recorded but init continues with a tokenless client. With workOffline, no token is
     * requested.
     */
    public boolean init(Context context, Account account, String server, boolean workOffline) {
        this.context = context;
        this.account = account;
        this.server = server;
        webMemCache = new WebMemCache();
        try {
            wdDb = ValnoRoComponentManager.getWdSQL().getWritableDatabase();

            if (ValnoRoAccountManager.isGoodAccount(context,account)) {
                String authToken = null;
                if (!workOffline) {
                    authToken = ValnoRoAccountManager.getAuthToken(context, account);
                }
                // The untrusted-SSL flag is true only when the string resource is exactly the text
                // true.
                directWebOnlyApiClient = new ValnoRoWebApiClientForCMISImpl(
                        authToken, server, ValnoroSDKUtils.getUserAgent(context),
                        context.getString(R.string.allow_untrusted_ssl_connections).equals("true") ? true : false);
            } else {
                try {
                    String authToken = null;
                    if (!workOffline) {
                        authToken = ValnoRoAccountManager.getAuthToken(context, account);
                    }
                    directWebOnlyApiClient = new ValnoRoWebApiClientForCMISImpl(
                            authToken, server, ValnoroSDKUtils.getUserAgent(context),
                            context.getString(R.string.allow_untrusted_ssl_connections).equals("true") ? true : false);
                } catch (Exception ex) {
                    // keep going without a token; the error is reported when a client is requested
                    WDLog.getLog().printStackTrace(ex);
                    if (ex instanceof ValnoroSDKException) {
                        mInitExeption = (ValnoroSDKException) ex;
                    }
                    if (ex instanceof ValnoRoAccountException) {
                        mInitExeption = new ValnoroSDKTokenExpiredException();
                    }
                    directWebOnlyApiClient = new ValnoRoWebApiClientForCMISImpl(
                            null, server, ValnoroSDKUtils.getUserAgent(context),
                            context.getString(R.string.allow_untrusted_ssl_connections).equals("true") ? true : false);
                }
            }
            //create the web-only, cache-only and syncing api clients
            String tmpEmail = account.name;
            if (tmpEmail.indexOf(" ") >= 0) {
                tmpEmail = tmpEmail.substring(0, tmpEmail.indexOf(" ")).trim();
            }
            // domain_user prefix taken from the account e-mail
            String emailPrefix = tmpEmail.split("@")[1] +
                    "_" + tmpEmail.split("@")[0];


            // createProxy copies the current client, updater and mem-cache fields into each
            // handler, so the two cache-using proxies are built only after those fields are set.
            // The WEB_ONLY proxy built here never reads the cache client or the updater.
            webOnlyApiClient = createProxy(context, account, server,
                    ValnoRoApiInvoctionHandler.CacheOption.WEB_ONLY);
            cacheOnlyApiClient = new ValnoRoCacheApiClientImpl(context, account, wdDb);
            cacheUpdater = new ValnoRoCacheUpdater (wdDb, cacheOnlyApiClient, webOnlyApiClient, emailPrefix);
            syncingWebResetCacheApiClient = createProxy(context, account, server,
                    ValnoRoApiInvoctionHandler.CacheOption.CLEAR_WEB_UPDATE);
            syncedCacheApiClient = createProxy(context, account, server,
                    ValnoRoApiInvoctionHandler.CacheOption.SYNC_NOW);

        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
            if (ex instanceof ValnoroSDKException) {
                mInitExeption = (ValnoroSDKException) ex;
            }
            if (ex instanceof ValnoRoAccountException) {
                mInitExeption = new ValnoroSDKTokenExpiredException();
            }
            return false;
        }

        return true;
    }


    /**
     * Each proxy gets a new handler bound to this manager, so all proxies of one manager share
     * pullHandler and the mem cache.
     */
    public ValnoRoApiClient createProxy (Context context, Account account, String server, ValnoRoApiInvoctionHandler.CacheOption cacheOption) {
        return (ValnoRoApiClient) Proxy.newProxyInstance(
                ValnoRoApiManager.class.getClassLoader(),
                new Class[]{ValnoRoApiClient.class},
                new ValnoRoApiInvoctionHandler(this, directWebOnlyApiClient, cacheOnlyApiClient, cacheUpdater, context, account, server, cacheOption, webMemCache));
    }


    public ValnoRoApiClient getWebAndCacheApiClient() throws ValnoroSDKException {
        if (!NetworkHelper.isWorkOffline() && mInitExeption != null)
            throw mInitExeption;

        return createProxy(context, account, server,
                ValnoRoApiInvoctionHandler.CacheOption.CACHE_WEB);
    }

    public ValnoRoApiClient getWebOnlyApiClient() throws ValnoroSDKException {
        if (!NetworkHelper.isWorkOffline() && mInitExeption != null)
            throw mInitExeption;

        return createProxy(context, account, server,
                ValnoRoApiInvoctionHandler.CacheOption.WEB_ONLY);
    }

    /**
     * Skips the init-error check and the proxy, so calls on this client get no caching, token
     * refresh or error posting.
     */
    public ValnoRoApiClient getDirectWebOnlyApiClient() throws ValnoroSDKException {
        return directWebOnlyApiClient;
    }

    public ValnoRoApiClient getCacheOnlyApiClient() throws ValnoroSDKException {
        if (!NetworkHelper.isWorkOffline() && mInitExeption != null)
            throw mInitExeption;

        return cacheOnlyApiClient;
    }

    public ValnoRoApiClient getSyncingWebApiClient(Handler handler) throws ValnoroSDKException {
        // The handler is stored before the check, so it stays set even when this getter throws.
        this.handler = handler;
        if (!NetworkHelper.isWorkOffline() && mInitExeption != null)
            throw mInitExeption;

        return createProxy(context, account, server,
                ValnoRoApiInvoctionHandler.CacheOption.CACHE_SYNC_NOTIFY);
    }

    public ValnoRoApiClient getSyncingWebAndUpdateCacheApiClient(Handler handler) throws ValnoroSDKException {
        this.handler = handler;
        if (!NetworkHelper.isWorkOffline() && mInitExeption != null)
            throw mInitExeption;

        return createProxy(context, account, server,
                ValnoRoApiInvoctionHandler.CacheOption.CACHE_SYNC_UPDATE_NOTIFY);
    }

    public ValnoRoApiClient getSyncingWebAndUpdateApiClient(Handler handler) throws ValnoroSDKException {
        this.handler = handler;
        if (!NetworkHelper.isWorkOffline() && mInitExeption != null)
            throw mInitExeption;

        return createProxy(context, account, server,
                ValnoRoApiInvoctionHandler.CacheOption.SYNC_UPDATE);
    }

    public ValnoRoApiClient getSyncingWebAndUpdateCacheApiClient() throws ValnoroSDKException {
        if (!NetworkHelper.isWorkOffline() && mInitExeption != null)
            throw mInitExeption;

        return createProxy(context, account, server,
                ValnoRoApiInvoctionHandler.CacheOption.CACHE_SYNC_UPDATE);
    }

    public ValnoRoApiClient getSyncingWebResetCacheApiClient() throws ValnoroSDKException {
        if (!NetworkHelper.isWorkOffline() && mInitExeption != null)
            throw mInitExeption;

        // Returns the proxy built once at init instead of creating a new one for each call.
        return syncingWebResetCacheApiClient;
    }

    public ValnoRoApiClient getSyncedCacheApiClient() throws ValnoroSDKException {
        if (!NetworkHelper.isWorkOffline() && mInitExeption != null)
            throw mInitExeption;

        return syncedCacheApiClient;
    }

    public ValnoRoCacheUpdater getCacheUpdater() {
        return this.cacheUpdater;
    }

    /**
     * A second caller gets null until a getter sets a new handler.
     */
    public Handler pullHandler() {
        Handler handIt = this.handler;
        this.handler = null;
        return handIt;
    }

    public void closeDB() {
        if (wdDb != null) {
            wdDb.close();
        }
        // Nulled after closing, so later calls do nothing.
        wdDb = null;
    }

    public static void setErrorHandler(Handler handler) {
        // Static, so one error handler serves every manager and every handler's
        // postAsyncErrorIfNeeded.
        errorHandler = handler;
    }

    public static Handler getErrorHandler() {
        return errorHandler;
    }
}
