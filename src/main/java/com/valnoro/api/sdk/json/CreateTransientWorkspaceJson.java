package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateTransientWorkspaceJson extends BaseJson {

    private String name;
    private String description;
    private String path;
    private String userName;
    private String password;
    private String domain;
    private String externalRepositoryGuid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public String getExternalRepositoryGuid() {
        return externalRepositoryGuid;
    }

    public void setExternalRepositoryGuid(String externalRepositoryGuid) {
        this.externalRepositoryGuid = externalRepositoryGuid;
    }
}
