/*
 * Request body naming an external repository workspace by its guid string, with one getter and
 * setter pair.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetDropboxWorkspaceJson extends BaseJson {
    private String externalRepositoryGuid;

    public String getExternalRepositoryGuid() {
        return externalRepositoryGuid;
    }

    public void setExternalRepositoryGuid(String externalRepositoryGuid) {
        this.externalRepositoryGuid = externalRepositoryGuid;
    }
}
