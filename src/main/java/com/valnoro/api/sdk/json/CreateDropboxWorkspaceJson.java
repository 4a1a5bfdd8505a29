/*
 * Request body pairing an external repository GUID with an OAuth code; both are plain strings,
 * null until set, and nothing here checks either.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateDropboxWorkspaceJson extends BaseJson {
    private String externalRepositoryGuid;
    private String oauthCode;

    public String getExternalRepositoryGuid() {
        return externalRepositoryGuid;
    }

    public void setExternalRepositoryGuid(String externalRepositoryGuid) {
        this.externalRepositoryGuid = externalRepositoryGuid;
    }

    public String getOauthCode() {
        return oauthCode;
    }

    public void setOauthCode(String oauthCode) {
        this.oauthCode = oauthCode;
    }
}
