/*
 * Decides whether a storage provider can serve a request by looking up the request's API type in a
 * set that each subclass fills once, when the provider is constructed. Both isRequestSupported
 * overloads end in that one lookup.
 */
package com.solmetro.valnoro.storage;

import android.content.Context;

import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.ValnoRoAPIType;

import java.util.HashSet;

abstract class BaseStorageProvider implements SecureStorageProvider
{
    private final HashSet<ValnoRoAPIType> mSupportedRequestTypes = new HashSet<ValnoRoAPIType>();

    public BaseStorageProvider()
    {
        // The subclass hook runs here, before the subclass's own field initializers, so an
        // implementation must fill the set without relying on its own fields.
        populateSupportedAPITypes( mSupportedRequestTypes );
    }

    abstract public void populateSupportedAPITypes(HashSet<ValnoRoAPIType> supportedAPITypes);

    @Override
    public <T> boolean isRequestSupported( Context context, ValnoRoAPIType requestType )
    {
        return mSupportedRequestTypes.contains( requestType );
    }

    @Override
    public <T> boolean isRequestSupported( Context context, Request<T> request )
    {
        return isRequestSupported( context, request.getAPIType() );
    }
}
