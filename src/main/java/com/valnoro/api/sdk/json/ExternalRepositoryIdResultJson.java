/*
 * Returns an external repository reference: the repository type, the repository uuid and the
 * external id. These are the same three fields as ExternalRepositoryIdRequestJson.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.connectors.common.BaseJson;

public class ExternalRepositoryIdResultJson extends BaseJson {
    /**
     * Uses ExternalRepositoryShowValue instead of the request's ExternalRepositoryType. Code that
     * builds a result from a request must map between the two types.
     */
    private ExternalRepositoryShowValue externalRepository;
    private String externalRepositoryUuid;
    private String externalId;

    public ExternalRepositoryShowValue getExternalRepository() {
        return externalRepository;
    }

    public void setExternalRepository(ExternalRepositoryShowValue externalRepository) {
        this.externalRepository = externalRepository;
    }

    public String getExternalRepositoryUuid() {
        return externalRepositoryUuid;
    }

    public void setExternalRepositoryUuid(String externalRepositoryUuid) {
        this.externalRepositoryUuid = externalRepositoryUuid;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
