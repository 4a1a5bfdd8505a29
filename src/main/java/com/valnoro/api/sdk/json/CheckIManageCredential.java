/*
 * Names the external repository, by UUID, whose iManage credential is to be checked.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CheckIManageCredential extends BaseJson {
    private String externalRepositoryUuid;

    public String getExternalRepositoryUuid() {
        return externalRepositoryUuid;
    }

    public void setExternalRepositoryUuid(String externalRepositoryUuid) {
        this.externalRepositoryUuid = externalRepositoryUuid;
    }
}
