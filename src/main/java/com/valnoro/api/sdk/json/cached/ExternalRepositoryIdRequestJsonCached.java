/*
 * Reads an external repository id request's id and repository type through the inherited
 * getFromMapAndUpdateAttribute helper, with the type returned as an ExternalRepositoryType value.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.json.ExternalRepositoryIdRequestJson;

public class ExternalRepositoryIdRequestJsonCached extends ExternalRepositoryIdRequestJson {
    @Override
    public String getExternalId() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public ExternalRepositoryType getExternalRepository() {
        return getFromMapAndUpdateAttribute();
    }
}
