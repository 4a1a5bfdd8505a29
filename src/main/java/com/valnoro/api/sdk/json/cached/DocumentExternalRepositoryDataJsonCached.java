/*
 * Overrides the external-identifier getter to return the inherited getFromMapAndUpdateAttribute
 * result, cast to ExternalRepositoryIdResultJson.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.DocumentExternalRepositoryDataJson;
import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;

public class DocumentExternalRepositoryDataJsonCached extends DocumentExternalRepositoryDataJson {
    @Override
    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return (ExternalRepositoryIdResultJson) getFromMapAndUpdateAttribute();

    }
}
