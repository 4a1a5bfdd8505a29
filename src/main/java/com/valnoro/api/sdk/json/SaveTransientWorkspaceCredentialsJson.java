package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SaveTransientWorkspaceCredentialsJson extends BaseJson {

    private String workspaceGuid;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }
}
