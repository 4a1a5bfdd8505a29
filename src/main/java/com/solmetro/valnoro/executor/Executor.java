/*
 * Contract that ValnoRoAPIManager uses for each source of a request. execute produces a Response
 * or null, cacheResponse stores a response produced elsewhere, and cancel, getStatus and
 * isCancelled track a run through ExecutorStatus.
 */
package com.solmetro.valnoro.executor;

import android.content.Context;

import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.Response;

public interface Executor {

    enum ExecutorStatus {
        NOT_STARTED,
        EXECUTING,
        FAILED,
        COMPLETED,
        CANCELLED
    }
    
    <T> Response<T> execute(Context ctx, Request<T> request, String serverURL,String token);   
    
    public <T> boolean cacheResponse(Context ctx, Request<T> request, Response<T> response);
    
    public boolean cancel();
    
    public ExecutorStatus getStatus();
    
    public boolean isCancelled();
    
}
