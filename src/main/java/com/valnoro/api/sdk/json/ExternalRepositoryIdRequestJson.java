/*
 * Names an object by an external repository id: the repository type as an ExternalRepositoryType,
 * the repository's uuid, and the id inside that repository.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.connectors.common.BaseJson;

public class ExternalRepositoryIdRequestJson extends BaseJson {
    /**
     * Typed as ExternalRepositoryType, while ExternalRepositoryIdResultJson uses
     * ExternalRepositoryShowValue. Copying between the two classes therefore needs a mapping for
     * this field.
     */
    private ExternalRepositoryType externalRepository;
    private String externalRepositoryUuid;
    private String externalId;

    public ExternalRepositoryType getExternalRepository() {
        return externalRepository;
    }

    public void setExternalRepository(ExternalRepositoryType externalRepository) {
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
