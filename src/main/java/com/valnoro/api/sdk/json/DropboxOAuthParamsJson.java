package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DropboxOAuthParamsJson extends BaseJson {

    private String baseUrl;
    private String clientId;
    private String redirectUri;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
}
