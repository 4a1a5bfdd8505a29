/*
 * Carries two string values, an object URL and a workspace GUID, through plain getters and setters
 * that read and write the fields directly, with no checks.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class TransientDocumentInfoJson extends BaseJson {

    private String objectUrl;
    private String workspaceGuid;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getObjectUrl() {
        return objectUrl;
    }

    public void setObjectUrl(String objectUrl) {
        this.objectUrl = objectUrl;
    }
}
