package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateiManageWorkspaceCredentialsJson extends BaseJson {

    private String externalRepositoryUuid;
    private String userName;
    private String password;

    public String getExternalRepositoryUuid() {
        return externalRepositoryUuid;
    }

    public void setExternalRepositoryUuid(String externalRepositoryUuid) {
        this.externalRepositoryUuid = externalRepositoryUuid;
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
}
