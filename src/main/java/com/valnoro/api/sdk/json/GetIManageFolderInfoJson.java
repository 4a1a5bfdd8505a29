/*
 * Request body locating a folder by workspace guid plus a folder item id string, two values held
 * in plain getter and setter pairs.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetIManageFolderInfoJson extends BaseJson {
    private String workspaceGuid;
    private String folderItemId;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getFolderItemId() {
        return folderItemId;
    }

    public void setFolderItemId(String folderItemId) {
        this.folderItemId = folderItemId;
    }
}
