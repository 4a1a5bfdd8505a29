package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SaveTransientWorkspaceCredentialsJson extends BaseJson {

    private String workspaceGuid;
    private String userName;
    private String password;
    private String domain;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
