package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.connectors.common.BaseJson;

public class AddIManageDocumentPermissionRequestJson extends BaseJson {

    private String workspaceGuid;
    private String itemId;
    private PermissionRequestType requestType;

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

    public PermissionRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(PermissionRequestType requestType) {
        this.requestType = requestType;
    }
}
