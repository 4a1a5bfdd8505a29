package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GuidJson extends BaseJson {

    private String guid;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
