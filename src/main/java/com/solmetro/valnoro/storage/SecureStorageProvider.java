package com.solmetro.valnoro.storage;

import android.content.Context;

import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.solmetro.valnoro.watchdoxapi.impl.ValnoRoAPIType;

/**
 * This interface should be implemented to handle cache for specific URI's
 */
public interface SecureStorageProvider {

    /**
     * This method should return if the specific secure storage manager handled the request specified
     *
     * @param request The request for which we ask if we can handle this.
     * @return True if we handle this specific request, otherwise false.
     */
    public <T> boolean isRequestSupported(Context context, Request<T> request);

    /**
     * Same question as above, answered from the API type alone rather than from a full request.
     */
    public <T> boolean isRequestSupported(Context context, ValnoRoAPIType apiType);


    /**
     * This method should return the result from the internal secure storage manager if it has it
     *
     * @param request The request we want a result for
     * @return the result for this request from the secure storage manager if it has it, otherwise null.
     */
    public <T> T getResultForRequest(Context context, Request<T> request);

    /**
     * This method should save to an internal secure storage manager the result for this request
     *
     * @param request
     * @param result
     */
    public <T> boolean saveResultForRequest(Context context, Request<T> request, Response<T> result);

}
