package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ExternalSiteDataJson extends BaseJson {

    private String name;
    private String siteUrl;
    private String userName;
    private String transientWorkspaceCredentialsUuid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTransientWorkspaceCredentialsUuid() {
        return transientWorkspaceCredentialsUuid;
    }

    public void setTransientWorkspaceCredentialsUuid(String transientWorkspaceCredentialsUuid) {
        this.transientWorkspaceCredentialsUuid = transientWorkspaceCredentialsUuid;
    }
}
