/*
 * Routes every call on a ValnoRoApiClient proxy through up to four stages that its CacheOption
 * switches on: clearing cached data, reading the cache client, calling the web client, and writing
 * the result back through the updater. invoke runs these stages in that order on the caller's
 * thread and may then start SyncFromServerInBackground. That background task asks the server
 * again, updates the cache and notifies a one-shot handler pulled from the ValnoRoApiManager.
 * Server work goes through apiCallToServer, which keeps it off the Android main thread, and
 * makeApiCall, which handles the recent-result mem cache, token refresh and error routing.
 * Cache-client methods are matched to the proxied method by name and parameter types, and updater
 * methods by name with a clear or update prefix.
 */
package com.solmetro.valnoro.watchdoxapinew;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ErrorCodes;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.valnoro.api.sdk.ValnoRoInternalServerException;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.ValnoroSDKTokenExpiredException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.lang.WordUtils;

/**
 * Dynamic-proxy handler behind every ValnoRoApiClient proxy. Each call is routed through the
 * cache client, the web client and the cache updater, with the order and checks set by the
 * CacheOption.
 */
public class ValnoRoApiInvoctionHandler implements InvocationHandler {
    /**
     * The concrete client that makeApiCall looks methods up on. The token-refresh path casts it to
     * ValnoRoWebApiClientImpl.
     */
    private ValnoRoApiClient webOnlyApiClient;
    private ValnoRoApiClient cacheOnlyApiClient;
    private ValnoRoCacheUpdater cacheUpdater;
    private Context context;
    private Account account;
    private ValnoRoApiManager apiManager;
    private CacheOption cacheOption;
    /**
     * Carries a ValnoroSDKException out of the AsyncTask in apiCallToServer so that the waiting
     * thread can rethrow it.
     */
    private ValnoroSDKException sdkException;
    /**
     * Shared by every handler the same manager creates. makeApiCall locks on it for
     * ReturnFromMemCacheFirst methods.
     */
    private WebMemCache webMemCache = null;

    /**
     * Each constant is eight flags, in the order of the commented header and the constructor. For
     * example, SYNC_NOW sets only lookupServer, invokeUpdate and lookupCacheWhenOffline. It calls
     * the server, writes a non-null result through the updater, and reads the cache only when no
     * data network is available.
     */
    public enum CacheOption {
//        invokeClear, lookupCache, lookupServer, lookupServerOnThread, invokeUpdate, invokeUpdateOnThread, lookupCacheWhenOffline, messageHandler
        WEB_ONLY(false,false,true,false,false,false,false,false),        // web only
        /**
         * With only lookupCache set, a cache miss returns null when online and throws
         * ValnoroSDKCommunicationErrorException when offline.
         */
        CACHE_ONLY(false,true,false,false,false,false,false,false),
        CACHE_WEB(false,true,true,false,false,false,false,false),
        CACHE_SYNC_NOTIFY(false,true,true,true,false,false,false,true),   // cache lookup, then a background server check that notifies the handler when the result differs
        CACHE_SYNC_UPDATE_NOTIFY(false,true,true,true,false,true,false,true),
        CACHE_SYNC_UPDATE(false,true,true,true,false,true,false,false),         // cache lookup, then a background server check that updates the cache when the result differs
        SYNC_UPDATE(false,false,true,true,false,true,false,true),               // same as before but without cache on primary lookup
        SYNC_NOW(false,false,true,false,true,false,true,false),

        CLEAR_WEB_UPDATE(true,false,true,false,true,false,false,false);
        private boolean invokeClear;
        private boolean lookupCache;
        private boolean lookupServer;
        private boolean lookupServerOnThread;
        private boolean invokeUpdate;
        private boolean lookupCacheWhenOffline;

        public boolean isInvokeUpdateOnThread() {
            return invokeUpdateOnThread;
        }

        private boolean invokeUpdateOnThread;
        private boolean messageHandler;
        /**
         * lookupCacheWhenOffline is the seventh argument, although its field is declared before
         * invokeUpdateOnThread.
         */
        CacheOption(boolean invokeClear,boolean lookupCache, boolean lookupServer, boolean lookupServerOnThread, boolean invokeUpdate,
                    boolean invokeUpdateOnThread, boolean lookupCacheWhenOffline, boolean messageHandler) {
            this.invokeClear = invokeClear;
            this.lookupCache = lookupCache;
            this.lookupServer = lookupServer;
            this.lookupServerOnThread = lookupServerOnThread;
            this.invokeUpdate = invokeUpdate;
            this.invokeUpdateOnThread = invokeUpdateOnThread;
            this.messageHandler = messageHandler;
            this.lookupCacheWhenOffline = lookupCacheWhenOffline;
        }
        public boolean isInvokeClear() {
            return invokeClear;
        }
        public boolean isLookupCache() {
            return lookupCache;
        }
        public boolean isLookupServer() {
            return lookupServer;
        }
        public boolean isLookupServerOnThread() {
            return lookupServerOnThread;
        }
        public boolean isInvokeUpdate() {
            return invokeUpdate;
        }
        public boolean isLookupCacheWhenOffline() {
            return lookupCacheWhenOffline;
        }
        public boolean isMessageHandler() {
            return messageHandler;
        }
    }


    /**
     * server is accepted but not stored. The handler keeps the clients, updater and mem cache it
     * is given here rather than reading them from the manager later.
     */
    public ValnoRoApiInvoctionHandler(ValnoRoApiManager apiManager, ValnoRoApiClient webOnlyApiClient, ValnoRoApiClient cacheOnlyApiClient, ValnoRoCacheUpdater cacheUpdater,
                                       Context context, Account account, String server, CacheOption cacheOption, WebMemCache webMemCache) {
        this.apiManager = apiManager;
        this.webOnlyApiClient = webOnlyApiClient;
        this.cacheOnlyApiClient = cacheOnlyApiClient;
        this.cacheUpdater = cacheUpdater;
        this.context = context;
        this.account = account;
        this.cacheOption = cacheOption;
        this.webMemCache = webMemCache;
    }

    /**
     * A one-element array carries the value from each stage to the next. Exceptions from the clear
     * or cache methods, other than GDNotAuthorizedError, are rethrown still wrapped in
     * InvocationTargetException. The outer catch logs every Exception once more before rethrowing
     * it.
     */
    public Object invoke(Object obj, Method method, Object[] args) throws Throwable {

        Object objectFromCache = null;
        Object[] out_objectFromCache = {objectFromCache};
        try {

            Object oldCachedObject = null;

            //if we are doing a clear first
            if (cacheOption.isInvokeClear()) {
                // The updater method name is the prefix plus the capitalized proxied name, so
                // getFolders becomes clearGetFolders. When no such method exists, the clear step
                // is skipped.
                Method clearMethod = findMethod(method.getName(), "clear");
                // Wrapping args in a new array makes the whole argument array the single parameter
                // of the clear method. A GDNotAuthorizedError, thrown directly or as the cause of
                // the reflective call, is only logged, so the lookup continues.
                try {
                    if (clearMethod != null)
                        clearMethod.invoke(cacheUpdater, new Object[]{args});
                } catch(GDNotAuthorizedError ex) {
                    WDLog.getLog().printStackTrace(ex);
                } catch(InvocationTargetException ex) {
                    if (!(ex.getCause() instanceof GDNotAuthorizedError))
                        throw ex;
                    WDLog.getLog().printStackTrace(ex.getCause());
                }
            }
            //another thing to do is see if the network is down and just do a cacheOnly lookup
            if (cacheOption.isLookupCache() || (cacheOption.isLookupCacheWhenOffline() && !NetworkHelper.isDataNetworkAvailable(context))) {
                Method objectFromCacheMethod;
                // getMethod throws NoSuchMethodException when the cache client's class has no
                // public method with this signature, and that exception propagates out of invoke.
                objectFromCacheMethod = cacheOnlyApiClient.getClass().getMethod(method.getName(), method.getParameterTypes());
                try {
                    out_objectFromCache[0] = objectFromCacheMethod.invoke(cacheOnlyApiClient, args);
                } catch(GDNotAuthorizedError ex) {
                    WDLog.getLog().printStackTrace(ex);
                } catch(InvocationTargetException ex) {
                    if (!(ex.getCause() instanceof GDNotAuthorizedError))
                        throw ex;
                    WDLog.getLog().printStackTrace(ex.getCause());
                }
                // Kept so the background sync can tell a cached value (the same reference) from a
                // server value. It stays null when the cache was skipped or missed.
                oldCachedObject = out_objectFromCache[0];
            }
            // Reached only on a cache miss, so apiCallToServer receives null as the value to
            // return on a tolerated error.
            if ((out_objectFromCache[0] == null) && cacheOption.isLookupServer() && (NetworkHelper.isDataNetworkAvailable(context))) {
                out_objectFromCache[0] = apiCallToServer(method, args, out_objectFromCache[0]);
            }
            if (out_objectFromCache[0] != null && cacheOption.isInvokeUpdate()) {
                // The updater receives the result plus a one-element array holding args. Any
                // exception here is only logged, so a failed cache write never fails the call.
                Method updaterMethod = findMethod(method.getName(), "update");
                try {
                    updaterMethod.invoke(cacheUpdater, out_objectFromCache[0], new Object[]{args});
                } catch(Exception ex) {
                    WDLog.getLog().error(ValnoRoApiInvoctionHandler.class, "method.getName() = " + method.getName());
                    WDLog.getLog().printStackTrace(ex);
                }
            }

            // A null result is an error only when offline. Online, a null from the cache or the
            // server is returned as is.
            if (out_objectFromCache[0] == null && !NetworkHelper.isDataNetworkAvailable(context))
                throw new ValnoroSDKCommunicationErrorException();

            // The caller does not wait for this thread, and each qualifying call creates a new
            // one.
            if ((out_objectFromCache[0] != null) && (cacheOption.isLookupServerOnThread()) && (NetworkHelper.isDataNetworkAvailable(context))) {
                SyncFromServerInBackground backgroundSync = new SyncFromServerInBackground(oldCachedObject, out_objectFromCache[0], method, args);
                Thread backgroundSyncThread = new Thread(backgroundSync);
                backgroundSyncThread.start();
            }

            if (cacheOption == CacheOption.SYNC_NOW && cacheOption.isInvokeUpdateOnThread() && method.isAnnotationPresent(ReturnCacheResultOnSyncedApiClient.class)) {
                return cacheOnlyApiClient.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(cacheOnlyApiClient, args);
            }

            return out_objectFromCache[0];
        } catch(Exception ex) {
            WDLog.getLog().printStackTrace(ex);
            throw ex;
        }

    }


    /**
     * Scans the updater's public methods, inherited ones included, and returns the first exact
     * name match or null. Parameter types are ignored, so with overloads the choice depends on the
     * order getMethods returns.
     */
    private Method findMethod (String methodName, String head) {
        Method retMethod = null;
        Method[] methods = this.cacheUpdater.getClass().getMethods();
        for (Method method : methods) {
            if (method.getName().equals (head+ WordUtils.capitalize(methodName))) {
                retMethod = method;
                break;
            }
        }
        return retMethod;
    }


    /**
     * On the main looper the call runs in an AsyncTask on the shared thread pool, and get() blocks
     * this thread until it ends, so the caller still waits. A ValnoroSDKException comes back
     * through the field and is rethrown. Any other Throwable is logged and yields null. On other
     * threads makeApiCall runs directly.
     */
    public Object apiCallToServer(final Method method, final Object[] args, final Object returnedObject) throws Throwable {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncTask<Void, Void, Object> asyncLoader = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... voids) {
                    try {
                        // Reset first so that an exception left from an earlier call is not
                        // rethrown after a successful one.
                        sdkException = null;
                        return makeApiCall(method, args, returnedObject);
                    } catch (ValnoroSDKException e) {
                        sdkException = e;
                    } catch (Throwable e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                    return null;
                }
            };
            asyncLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Object returnObj = asyncLoader.get();
            if (sdkException != null) {
                throw sdkException;
            }
            return returnObj;
        } else {
            return makeApiCall(method, args, returnedObject);
        }
    }


    /**
     * Calls the same-signature method on the concrete web client and turns reflective failures
     * into token refresh with one retry, a short offline period, handler messages, a rethrow, or
     * returnValueOnError. For example, the background sync passes the cached object as
     * returnValueOnError. An internal server error then makes the server appear to return the
     * cached value, so no update or refresh follows.
     */
    public Object makeApiCall(Method method, Object[] args, Object returnValueOnError) throws Throwable {
        Method objectFromServerMethod = webOnlyApiClient.getClass().getMethod(method.getName(), method.getParameterTypes());
        try {
            // The lock is held across the server call, so calls to marked methods through handlers
            // sharing this cache run one at a time. A recent hit skips the server.
            if (method.isAnnotationPresent(ReturnFromMemCacheFirst.class)) {
                synchronized (webMemCache) {
                    Object recentResult = webMemCache.getRecentMethod(method, args);
                    if (recentResult != null) {
                        return recentResult;
                    } else {
                        Object result = objectFromServerMethod.invoke(webOnlyApiClient, args);
                        webMemCache.setRecentMethod(method, args, result);
                        return result;
                    }
                }
            }
            return objectFromServerMethod.invoke(webOnlyApiClient, args);
        } catch (Exception ex) {
            if ((ex instanceof InvocationTargetException) && ex.getCause() instanceof ValnoroSDKTokenExpiredException) {
                // Read from the concrete client's method, not the interface method passed to
                // invoke.
                boolean doNotRefreshToken = objectFromServerMethod.isAnnotationPresent(NoTokenRefresh.class);
                if (doNotRefreshToken)
                    throw ex.getCause();
                // OAuth accounts get a fresh token and the call is retried
                try {
                    boolean oAuthInvolved = ValnoRoAccountManager.isOAuthAccount(context, account);
                    if (oAuthInvolved) {
                        // The new token is set on the shared web client before one retry, which
                        // repeats the mem-cache path. An expiry on the retry is not refreshed
                        // again.
                        String authToken = ValnoRoAccountManager.refreshAuthToken(context, account);
                        if (authToken != null) {
                            ((ValnoRoWebApiClientImpl) webOnlyApiClient).setSsid(authToken);
                            if (method.isAnnotationPresent(ReturnFromMemCacheFirst.class)) {
                                synchronized (webMemCache) {
                                    Object recentResult = webMemCache.getRecentMethod(method, args);
                                    if (recentResult != null) {
                                        return recentResult;
                                    } else {
                                        Object result = objectFromServerMethod.invoke(webOnlyApiClient, args);
                                        webMemCache.setRecentMethod(method, args, result);
                                        return result;
                                    }
                                }
                            }
                            return objectFromServerMethod.invoke(webOnlyApiClient, args);
                        } else {
                            postAsyncErrorIfNeeded(ex);
                            throw ex.getCause();
                        }
                    } else {
                        postAsyncErrorIfNeeded(ex);
                        throw ex.getCause();
                    }
                } catch (Exception e) {
                    // Failures from the refresh or the retry end here and are rethrown unwrapped
                    // when they have a cause, so callers see the SDK exception rather than the
                    // reflection wrapper.
                    postAsyncErrorIfNeeded(e);
                    throw (e.getCause() != null) ? e.getCause() : e;
                }
            } else if (ex.getCause() instanceof ValnoRoInternalServerException){
                // No exception is thrown. The call falls through to return returnValueOnError.
                NetworkHelper.setWorkOfflineForAShortPeriod(context);
            } else if (ex.getCause() instanceof ValnoroSDKException) {
                ValnoroSDKException sdkException = (ValnoroSDKException) ex.getCause();
                // The two denial codes are posted to the static error handler and then also end in
                // returnValueOnError.
                if (((sdkException).getErrorCode() == ErrorCodes.USER_DENIED_IN_ORGANIZATION) || ((sdkException).getErrorCode() == ErrorCodes.USER_DENIED_DEVICE_TYPE)) {
                    postAsyncErrorIfNeeded(sdkException);
                } else {
                    // Error types listed in HandleError are also sent to the manager's one-shot
                    // handler under the key error before the rethrow.
                    if (objectFromServerMethod.isAnnotationPresent(HandleError.class)) {
                        HandleError handleErrorAnnotation = objectFromServerMethod.getAnnotation(HandleError.class);
                        if (Arrays.asList(handleErrorAnnotation.errorTypes()).contains(((ValnoroSDKException) ex.getCause()).getErrorType())) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("error", ex.getCause());
                            msg.setData(bundle);
                            Handler handler = apiManager.pullHandler();
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        }
                    }
                    // This local shadows the sdkException field. The exception is rethrown as a
                    // plain ValnoroSDKException carrying the same type, text and code.
                    sdkException = new ValnoroSDKException(sdkException.getErrorType(), sdkException.getErrorText(), sdkException.getErrorCode());
                    throw sdkException;
                }
            }
            return returnValueOnError;
        }
    }

    /**
     * Posts only for an InvocationTargetException wrapping an expired token, or for a
     * ValnoroSDKException with one of the two denial codes. The exception entry holds the denial
     * code itself, or otherwise the wrapped cause. Nothing is sent when no error handler is set.
     */
    private void postAsyncErrorIfNeeded(Exception ex) {
            if (ex != null &&
                                    ((ex instanceof InvocationTargetException) && (ex.getCause() instanceof ValnoroSDKTokenExpiredException))
                                    || (ex instanceof ValnoroSDKException && ((ValnoroSDKException) ex).getErrorCode() == ErrorCodes.USER_DENIED_IN_ORGANIZATION)
                                    || (ex instanceof ValnoroSDKException && ((ValnoroSDKException) ex).getErrorCode() == ErrorCodes.USER_DENIED_DEVICE_TYPE)) {
                Handler errorHandler = ValnoRoApiManager.getErrorHandler();
                if (errorHandler != null) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    if (ex instanceof ValnoroSDKException && ((ValnoroSDKException) ex).getErrorCode() == ErrorCodes.USER_DENIED_IN_ORGANIZATION){
                        bundle.putSerializable("exception", ErrorCodes.USER_DENIED_IN_ORGANIZATION);
                    } else if (ex instanceof ValnoroSDKException && ((ValnoroSDKException) ex).getErrorCode() == ErrorCodes.USER_DENIED_DEVICE_TYPE){
                        bundle.putSerializable("exception", ErrorCodes.USER_DENIED_DEVICE_TYPE);
                    } else {
                        bundle.putSerializable("exception", ex.getCause());
                    }
                    msg.setData(bundle);
                    errorHandler.sendMessage(msg);
                }
            }
    }


    /**
     * objectFromCache is the cache value invoke saw, or null, and objectFromServer is what invoke
     * returned. Every Throwable is logged and swallowed, since nothing waits on this thread.
     */
    private class SyncFromServerInBackground implements Runnable {
        private Object objectFromCache;
        private Object objectFromServer;
        private Method method;
        private Object[] args;
        public SyncFromServerInBackground(Object objectFromCache, Object objectFromServer, Method method, Object[] args) {
            this.objectFromCache = objectFromCache;
            this.objectFromServer = objectFromServer;
            this.method = method;
            this.args = args;
        }
        @Override
        public void run() {
            try {

            // This is a reference comparison. Off the main thread apiCallToServer calls
            // makeApiCall directly, with the cached object as its error fallback.
            if (objectFromCache == objectFromServer) {
                //the result came from the cache, so fetch it from the server
                objectFromServer = apiCallToServer(method, args, objectFromServer);
            }
            //update the cache when the server result differs from the cached one
            if ( (cacheOption.isInvokeUpdateOnThread()) && (!objectFromServer.equals(objectFromCache)) ||
                (cacheOption == ValnoRoApiInvoctionHandler.CacheOption.CACHE_SYNC_NOTIFY) && objectFromCache == null )  {
                // By operator precedence, the update runs when invokeUpdateOnThread is set and
                // equals reports a difference, or when the option is CACHE_SYNC_NOTIFY and the
                // cache had missed. For example, a CACHE_SYNC_NOTIFY miss answered by the server
                // writes that answer to the cache.
                Method updaterMethod = findMethod(method.getName(), "update");
                try {
                    updaterMethod.invoke(cacheUpdater, objectFromServer, new Object[]{args});
                } catch(Exception ex) {
                    WDLog.getLog().printStackTrace(ex);
                }
            }
            //notify the handler when the server result differs from the cached one
            if (cacheOption.isMessageHandler()) {
                // pullHandler clears the manager's handler even when no message follows, so each
                // handler set on the manager is handed out at most once. No refresh is sent after
                // a cache miss.
                Handler handler = apiManager.pullHandler();
                if (handler != null && !objectFromServer.equals(objectFromCache) && objectFromCache != null) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("refresh",true);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
            } catch(Throwable e) {
                WDLog.getLog().printStackTrace(e);
            }

        }
    }
}
