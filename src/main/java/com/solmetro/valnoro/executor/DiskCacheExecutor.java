/*
 * Executor that answers a request from secure local storage and writes successful responses back
 * to it. SecureStorageManager picks the storage provider for each request. When no provider exists
 * or the provider holds no result, execute returns null, and ValnoRoAPIManager then moves on to
 * the next executor in the request.
 */
package com.solmetro.valnoro.executor;

import android.content.Context;

import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.storage.SecureStorageManager;
import com.solmetro.valnoro.storage.SecureStorageProvider;
import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.Response;

class DiskCacheExecutor extends BaseExecutor {

    private final SecureStorageManager mStorageManager;

    public DiskCacheExecutor() {

        mStorageManager = new SecureStorageManager();
    }

    @Override
    public <T> Response<T> execute(final Context ctx, final Request<T> request, final String serverURL, final String token) {

        setExecutorStatus(ExecutorStatus.EXECUTING);
        Response<T> response = null;

        final SecureStorageProvider provider = mStorageManager.getStorageForRequest(ctx, request);
        if (provider != null) {
            final T result = provider.getResultForRequest(ctx, request);
            // A miss leaves the status at EXECUTING; only a hit moves it to COMPLETED.
            if (result != null) {
                response = Response.createResponseWithResultCode(request, ResultCode.SUCCESS);
                response.setResult(result);
                setExecutorStatus(ExecutorStatus.COMPLETED);
            }
        }
        // A cancel made during the lookup replaces even a found result with a CANCELLED response.
        if (isCancelled()) {
            response = Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
        }
        return response;
    }

    @Override
    public <T> boolean cacheResponse(Context ctx, Request<T> request, Response<T> response) {


        final SecureStorageProvider provider = mStorageManager.getStorageForRequest(ctx, request);

        // Only SUCCESS responses are stored, so error responses produced by other executors are
        // never written to storage.
        if (provider != null && response != null && (response.getResultCode() == ResultCode.SUCCESS)) {

            return provider.saveResultForRequest(ctx, request, response);
        }

        return false;
    }
}
