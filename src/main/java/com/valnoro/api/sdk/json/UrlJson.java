package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UrlJson extends BaseJson {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
