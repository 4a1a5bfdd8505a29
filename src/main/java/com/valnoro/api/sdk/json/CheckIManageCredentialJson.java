/*
 * Request body holding a single external repository UUID string, which stays null until the setter
 * runs; nothing here validates it.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CheckIManageCredentialJson extends BaseJson {

    private String externalRepositoryUuid;

    public String getExternalRepositoryUuid() {
        return externalRepositoryUuid;
    }

    public void setExternalRepositoryUuid(String externalRepositoryUuid) {
        this.externalRepositoryUuid = externalRepositoryUuid;
    }
}
