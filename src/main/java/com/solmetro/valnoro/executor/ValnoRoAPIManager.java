/*
 * Runs a request through the executors it lists, in that order, and stops at the first SUCCESS. It
 * then copies the response into each executor type declared earlier than the one that produced it,
 * which acts as a cache. The account overload first fetches an auth token, turns token failures
 * into error responses and retries once with a fresh token on session expiry. On an invalid OAuth
 * grant it switches to offline work, raises an app event and posts a notification.
 * mCurrentExecutor links the running request to cancelRequestExecution and isCancelled.
 */
package com.solmetro.valnoro.executor;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.TextUtils;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.model.ErrorMessage;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;

import java.io.IOException;
import java.util.EnumSet;

public class ValnoRoAPIManager {

    /**
     * Declaration order acts as a ranking: only types declared before the executor that produced a
     * response receive it as a cache. A web result is therefore cached on disk, but a disk hit is
     * never sent to the web.
     */
    public enum ExecutorType {
        DISKCACHE,
        WEB
        // Add additional providers in this ORDER
    }

    /**
     * The executor currently running, kept so cancelRequestExecution and isCancelled can reach it;
     * each loop step replaces it.
     */
    private Executor mCurrentExecutor;

    private boolean verifyCallInHelperThread(Context ctx) {
        long hThreadID = Thread.currentThread().getId();
        long hMainID = ctx.getMainLooper().getThread().getId();

        return false;
    }

    /**
     * Returns the response of the last executor tried, which may be null if that executor found
     * nothing. For example, with [DISKCACHE, WEB] a disk miss returns null, WEB returns SUCCESS,
     * and that response is then written to the disk cache.
     */
    public <T> Response<T> executeRequest(Context ctx, Request<T> request, String serverURL, String token) {
        // Checked before the parameter checks, so a cancelled request returns CANCELLED even when
        // its arguments are invalid.
        if (request.isCancelled()) {
            return Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
        }

        Response<T> response = null;

        ParameterVerifier.verifyNotNull(ctx, "Context cannot be null");
        ParameterVerifier.verifyNonEmptyString(serverURL, "Server URL cannot be empty");
        ParameterVerifier.verifyNotNull(request, "Request cannot be null");
        ParameterVerifier.verifyNonEmptyString(request.getResourcePath(), "Request API Path must be set");
        ParameterVerifier.verifyNotNull(request.getRequestExecutors(), "Executors for request can not be null");
        ParameterVerifier.verifyBooleanTrue(!request.getRequestExecutors().isEmpty(),
                "At least one executor should be present");

        verifyCallInHelperThread(ctx);

        for (ExecutorType executorType : request.getRequestExecutors()) {
            mCurrentExecutor = getExecutorForType(executorType, ctx);

            // Rechecked before each executor, so a cancel between a disk miss and the web call
            // stops before any network work.
            if (request.isCancelled()) {
                return Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
            }

            response = mCurrentExecutor.execute(ctx, request, serverURL, token);
            if (response != null) {
                response.setExecutor(executorType);
                if (response.getResultCode() == ResultCode.SUCCESS) {
                    break;
                }

                // A web network error does not stop the loop: reachability is refreshed and any
                // later executor in the list still runs.
                if ((response.getResultCode() == ResultCode.NETWORK_ERROR) && (executorType == ExecutorType.WEB)) {
                    // Check network status
                    NetworkHelper.checkAndUpdateReachability(ctx);
                }
            }
        }

        // Dropping the reference makes later cancelRequestExecution calls return false instead of
        // acting on a finished run.
        if ((mCurrentExecutor != null) && (mCurrentExecutor.getStatus() != Executor.ExecutorStatus.EXECUTING)) {
            mCurrentExecutor = null;
        }

        // For user-initiated requests caching runs on a new thread, so the caller gets the
        // response without waiting for storage writes. Otherwise it runs on the calling thread
        // before returning.
        if ((response != null) && (!request.isSkipCache())) {
            if (request.isUserInitiated()) {
                startCacheResponseAsync(ctx.getApplicationContext(), request, response);
            } else {
                startCacheResponse(ctx.getApplicationContext(), request, response);
            }
        }

        return response;
    }

    /**
     * EnumSet iterates in declaration order, so the early return stops at the first type not
     * earlier than the producer. For a WEB response, DISKCACHE (ordinal 0) is cached and the loop
     * then ends; for a DISKCACHE response, the loop returns at once.
     */
    private <T> void startCacheResponse(Context ctx, Request<T> request, Response<T> response) {

        EnumSet<ExecutorType> executorToCache = EnumSet.allOf(ExecutorType.class);
        executorToCache.remove(response.getExecutor());

        for (ExecutorType type : executorToCache) {

            if (type.ordinal() >= response.getExecutor().ordinal()) {
                return;
            }

            if (isRequestNeedtobeCached(ctx, request, type))
            getExecutorForType(type, ctx).cacheResponse(ctx, request, response);
        }
    }

    /**
     * Same walk as startCacheResponse, but on a new background-priority thread that shares the
     * request and response objects with the caller.
     */
    private <T> void startCacheResponseAsync(final Context ctx, final Request<T> request, final Response<T> response) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                EnumSet<ExecutorType> executorToCache = EnumSet.allOf(ExecutorType.class);
                executorToCache.remove(response.getExecutor());

                for (ExecutorType type : executorToCache) {

                    if (type.ordinal() >= response.getExecutor().ordinal()) {
                        return;
                    }

                    if (isRequestNeedtobeCached(ctx, request, type))
                    getExecutorForType(type, ctx).cacheResponse(ctx, request, response);
                }
            }
        });
        thread.start();
    }

    /**
     * A token is fetched only when not working offline and a data network is available; otherwise
     * the request runs with a null token, and a disk cache entry can still answer it. When a
     * server URL exists, a token error is returned without running the request.
     */
    public <T> Response<T> executeRequest(Context context, Request<T> request, Account account) {



        ParameterVerifier.verifyNotNull(account, "Account cannot be null");

        Response<T> response = null;
        String token = null;

        try {
            if (!NetworkHelper.isWorkOffline(true)) {

                if (NetworkHelper.isDataNetworkAvailable(context, true)) {
                    token = ValnoRoAccountManager.getAuthToken(context, account);
                }
            }

        } catch (OperationCanceledException e) {
            // No token
        } catch (AuthenticatorException e) {
            response = Response.createResponseWithResultCode(request, ResultCode.ACCOUNT_ERROR);
        } catch (ValnoRoAccountException e) {
            response = Response.createResponseWithResultCode(request, e.getResultCode());
            if (e.isJSONErrorMessage())
                response.setErrorMessage(ErrorMessage.createErrorMessage(e.getMessage(), 400));
        } catch (IOException e) {
            response = Response.createResponseWithResultCode(request, ResultCode.NETWORK_ERROR);
        }

        // An account with no server URL yields CANCELLED, replacing any token error response built
        // above.
        String serverURL = ValnoRoAccountManager.getServerURL(context, account);
        if (!TextUtils.isEmpty(serverURL)) {
            if (response != null && response.getResultCode() != ResultCode.SUCCESS) {

                if(ResultCode.INVALID_OAUTH_GRANT.equals(response.getResultCode()))
                {
                    handleInvalidGrantException(context);
                }

                return response;
            }

            response = executeRequest(context, request, serverURL, token);

            // Session expiry is retried once: the old token is invalidated and a new one fetched.
            // The request runs again only with a non-empty new token. Otherwise the result stays
            // the expired response, or becomes the error built from the token failure.
            if ((response != null) && (response.getResultCode() == ResultCode.SESSION_EXPIRE_ERROR)) {
                String newToken = null;
                ValnoRoAccountManager.invalidateAuthToken(context, account, token);
                try {
					newToken = ValnoRoAccountManager.getAuthToken(context, account);
				} catch (OperationCanceledException e) {
					// No token
				} catch (AuthenticatorException e) {
					response = Response.createResponseWithResultCode(request, ResultCode.ACCOUNT_ERROR);
				} catch (ValnoRoAccountException e) {
					 response = Response.createResponseWithResultCode(request, e.getResultCode());
					 if (e.isJSONErrorMessage())
						 response.setErrorMessage(ErrorMessage.createErrorMessage(e.getMessage(), 400));
				}  catch (IOException e) {
					    response = Response.createResponseWithResultCode(request, ResultCode.NETWORK_ERROR);
				}
				if (!TextUtils.isEmpty(newToken))
            		response = executeRequest(context, request, ValnoRoAccountManager.getServerURL(context, account), newToken);
            }
            
            // Checked after the retry, so an invalid grant from either run triggers offline mode
            // and the notification.
            if(response != null  && ResultCode.INVALID_OAUTH_GRANT.equals(response.getResultCode()))
            {
                handleInvalidGrantException(context);
            } 

        } else {
            response = Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
        }

        return response;
    }

    /**
     * Cancels only the executor held in mCurrentExecutor. Returns false when there is none or when
     * it has already finished.
     */
    public boolean cancelRequestExecution() {

        if (mCurrentExecutor != null) {

            return mCurrentExecutor.cancel();
        }

        return false;
    }

    /**
     * Builds a new executor on every call, so the instance that caches a response is not the one
     * that ran the request and shares no status with it.
     */
    private Executor getExecutorForType(ExecutorType executorType, Context context) {

        Executor executor = null;

        switch (executorType) {


            case DISKCACHE: {
                executor = new DiskCacheExecutor();
            }
            break;

            case WEB:
                executor = new WebExecutor();
                break;

        }
        return executor;
    }

    public boolean isCancelled() {

        if (mCurrentExecutor != null) {

            return mCurrentExecutor.isCancelled();
        }

        return false;
    }
    
    /**
     * Marks the account as having an invalid grant and forces offline work, which the token step
     * in executeRequest checks before fetching a token. It then notifies event listeners and shows
     * the account error notification.
     */
    private void handleInvalidGrantException(Context context)
    {
        NetworkHelper.setIsAccountInvalidGrant(true);
        NetworkHelper.setWorkOffline(context, true);
        ValnoRoEventManager.getInstance().notifyEvent(context, ValnoRoAppEvents.VALNORO_EVENT_INVALID_OAUTH_GRANT, null);
        
        NotificationUtils.notifyInvalidGrantError(context,
                context.getResources().getString(R.string.invalid_grant_notification_title),
                context.getResources().getString(R.string.invalid_grant_notification_label), NotificationUtils.NOTIFICATION_ACCOUNT_ERROR_INVALID_GRANT_ID);
    }

    /**
     * Every request is currently cached.
     */
    private <T> boolean isRequestNeedtobeCached(Context ctx, Request<T> request, ExecutorType type) {

        return  true;
    }
}
