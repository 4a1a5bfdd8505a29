package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AddIManageFolderPermissionRequestJson extends BaseJson {

    private String workspaceGuid;
    private String itemId;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
