/*
 * Reads an external repository id result through the inherited helper. Unlike the request form,
 * its repository is an ExternalRepositoryShowValue, the same type that getGuid and getFolder test
 * against.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;

public class ExternalRepositoryIdResultJsonCached extends ExternalRepositoryIdResultJson {
    @Override

    public ExternalRepositoryShowValue getExternalRepository() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getExternalRepositoryUuid() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getExternalId() {
        return getFromMapAndUpdateAttribute();
    }
}
