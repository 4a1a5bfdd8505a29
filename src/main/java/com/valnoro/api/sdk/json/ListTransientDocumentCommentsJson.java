/*
 * Request bean with a workspace identifier and a path string; both start null, are set only
 * through the setters and are not validated.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListTransientDocumentCommentsJson extends BaseJson {
    private String workspaceGuid;
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

}
